/*
 * Turns zip listener events into the export flow: start shows the loading view and complete hides
 * it. onZipped, error and cancel each delete the unencrypted export file, so it outlives none of
 * these outcomes. A finished package is shared, while error and cancel show a toast instead.
 */
package support.common.core.callback;

import app.util.ShareUtils;
import app.util.ZipManager;

import com.android.mxt.R;
import com.android.mxt.base.TransitionFragment;
import com.android.mxt.db.tables.Mxt;

import java.io.File;

/**
 * 导出文件加密打包后分享：打包完成后删除未加密的导出文件，再分享生成的压缩包
 */
public class ExportShareCallback implements ZipManager.ZipListener {
    public final TransitionFragment fragment;
    public final File file;

    public ExportShareCallback(TransitionFragment fragment, File file) {
        this.fragment = fragment;
        this.file = file;
    }

    @Override
    public void start() {
        fragment.showLoading();
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onZipped(Mxt mxt) {
        file.delete();
        // Sharing is skipped when there is no package or the fragment is no longer attached to an
        // activity; the export file is deleted either way.
        if (mxt != null && fragment.getAttachedActivity() != null) {
            ShareUtils.shareFile(fragment.getAttachedActivity(), new File(mxt.getPath()));
        }
    }

    @Override
    public void complete() {
        fragment.hideLoading();
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void error(String error) {
        file.delete();
        fragment.showToast(fragment.getString(R.string.pack_in_error));
    }

    @Override
    public void cancel() {
        file.delete();
        fragment.showToast(fragment.getString(R.string.in_pack_cancel));
    }
}
