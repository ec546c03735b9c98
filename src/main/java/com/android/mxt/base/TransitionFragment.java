/*
 * Base fragment that maps the base class's setup hooks onto overridable steps, asks for runtime
 * permissions through EasyPermissions with a stored listener, styles a title bar, and wraps
 * asynchronous network requests as TransitionActivity does. The layout id flows from getLayoutId
 * through getLayoutId2 to getLayoutResId; initView runs initData2, and initData runs initViews
 * then initListeners. Each permission request in this class uses request code 0, and granted
 * results for that code go to the listener saved by requestPermissionsWithCallback, while denials
 * lead to a settings dialog or a retry dialog. Request callbacks hide loading, mark the request
 * done and call hooks, with onRequestFinished after both success and non-success responses but not
 * after errors.
 */
package com.android.mxt.base;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ScreenUtils;

import com.android.mxt.exception.RiskException;
import com.android.mxt.net.BaseRequest;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.net.Callback;
import com.android.mxt.net.NetUtil;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

import ui.dialog.AlertDialogBuilder;

public abstract class TransitionFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Receives permission names: from requestPermissionsWithCallback the full requested array,
     * from onPermissionsGranted only the names EasyPermissions reports as granted.
     */
    public interface PermissionListener {
        void onGranted(String[] permissions);
    }

    /**
     * A single slot: each requestPermissionsWithCallback call replaces the listener of any request
     * still pending.
     */
    public PermissionListener permissionCallback;

    /**
     * Set to needProgress by each sendRequestWithProgress call and read when a callback runs.
     */
    public boolean toastOnError;

    /**
     * Screens name their layout here or in getLayoutResId; getLayoutId, which the base inflates,
     * reads this one.
     */
    public int getLayoutId2() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        // With neither this nor getLayoutId2 overridden, 0 reaches the base's getLayoutId.
        return 0;
    }

    public void initData2() {
    }

    @Override
    public int getLayoutId() {
        return getLayoutId2();
    }

    @Override
    public void initView() {
        // The base's initView hook runs initData2, and its initData hook below runs view setup
        // before listener setup.
        initData2();
    }

    @Override
    public void initData() {
        initViews();
        initListeners();
    }

    public void initViews() {
    }

    public void initListeners() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handing the result to EasyPermissions lets it call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }



    /**
     * 设定标题栏
     * 设定状态栏的高度
     * 左边返回
     */
    public void setupTitleBar() {
        View titlebarView = findView(R.id.titlebar);
        if (titlebarView != null) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(context);
            // Multi-window exists only from Android N, so older versions always pad the title bar
            // by the status bar height; on N and later a multi-window host gets no padding.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (getAttachedActivity().isInMultiWindowMode()) {
                    titlebarView.setPadding(0, 0, 0, 0);
                } else {
                    titlebarView.setPadding(0, statusBarHeight, 0, 0);
                }
            } else {
                titlebarView.setPadding(0, statusBarHeight, 0, 0);
            }
            View back = findView(R.id.btn_titlebar_left);
            if (back != null) {
                back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The back button finishes the whole host activity.
                        getAttachedActivity().finish();
                    }
                });
            }
        }
    }

    public boolean isRequestDone() {
        return requestDone;
    }

    /**
     * The shown code only sets this to true, from each request callback.
     */
    public boolean requestDone = false;

    /**
     * The listener is stored first. When the check passes, it runs at once; otherwise a system
     * request is made with request code 0, the only code that onPermissionsGranted forwards.
     */
    public void requestPermissionsWithCallback(String[] permissions, PermissionListener callback) {
        permissionCallback = callback;
        if (EasyPermissions.hasPermissions(getContext(), permissions)) {
            if (permissionCallback != null) {
                permissionCallback.onGranted(permissions);
            }
        } else {
            EasyPermissions.requestPermissions(this, AppUtils.getString(R.string.key_capture_permission_title), 0, permissions);
        }
    }



    public static PermissionListener getPermissionCallback(TransitionFragment transitionFragment) {
        return transitionFragment.permissionCallback;
    }

    public static boolean shouldToastOnError(TransitionFragment transitionFragment) {
        return transitionFragment.toastOnError;
    }

    /**
     * 权限被拒绝
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // When EasyPermissions reports a permanent denial, the dialog sends the user to the
        // permission settings with code 123, which this class does not handle on return.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AlertDialogBuilder(context).build().setTitle(AppUtils.getString(R.string.key_permission_deny_title))
                    .setMessage(AppUtils.getString(R.string.key_permission_deny_ever_message))
                    .setNegativeButton(AppUtils.getString(R.string.key_goto_setting), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.getInstance().openPermissionSettings(TransitionFragment.this.getAttachedActivity(), 123);
                        }
                    })
                    .setPositiveButton(AppUtils.getString(2131689786), null)
                    .show();
        } else {

            // Otherwise the denied names go into an array; if any is still missing, a retry dialog
            // carries the array as its tag and, on retry, checks again, because the user may have
            // granted them since the dialog opened.
            String[] deny = (String[]) perms.toArray(new String[perms.size()]);
            if (!EasyPermissions.hasPermissions(getContext(), deny)) {
                new AlertDialogBuilder(context).build().setTag(deny)
                        .setTitle(AppUtils.getString(R.string.key_permission_deny_title))
                        .setMessage(AppUtils.getString(R.string.key_permission_deny_message))
                        .setNegativeButton(AppUtils.getString(R.string.key_permission_deny_retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String[] deny = (String[]) view.getTag();
                                if (EasyPermissions.hasPermissions(getContext(), deny)) {
                                    if (getPermissionCallback(TransitionFragment.this) != null) {
                                        getPermissionCallback(TransitionFragment.this).onGranted(deny);
                                    }
                                } else {
                                    EasyPermissions.requestPermissions(TransitionFragment.this, AppUtils.getString(R.string
                                            .key_permission_deny_tips), 0, deny);
                                }
                            }
                        }).setPositiveButton(AppUtils.getString(2131689786), null).show();
            } else {
                // If all denied names are held by now, they are requested again with code 0
                // instead of showing the dialog.
                EasyPermissions.requestPermissions(this, AppUtils.getString(R.string.key_permission_deny_tips), 0, deny);
            }
        }
    }

    /**
     * 权限已授予
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

        // Only code 0 with a non-empty list reaches the listener, as an array of the granted
        // names.
        if (requestCode == 0) {
            if (perms.size() > 0) {
                String[] grant = perms.toArray(new String[perms.size()]);
                if (permissionCallback != null) {
                    permissionCallback.onGranted(grant);
                }
            }
        }
    }

    public boolean hasPermissions(String[] permissions) {
        // Returns the EasyPermissions check for the fragment's context.
        if (EasyPermissions.hasPermissions(getContext(), permissions)) {
            return true;
        }
        return false;
    }

    public void setTitle(String title) {
        // Does nothing when the layout has no title text view.
        TextView titlebarView = (TextView) findView(R.id.title_textview);
        if (titlebarView != null) {
            titlebarView.setText(title);
        }
    }

    public void applyWhiteTitleBar() {
        TextView titlebarView = (TextView) findView(R.id.title_textview);
        if (titlebarView != null) {
            // Title text and back arrow are switched to their white variants, each only if present
            // in the layout.
            int color = this.getResources().getColor(R.color.white);
            titlebarView.setTextColor(color);
        }
        ImageView imageView = (ImageView) findView(R.id.btn_titlebar_left);
        if (imageView != null) {
            imageView.setImageResource(R.drawable.ic_backarrow_white);
        }
    }

    public void showLoading(){
        setLoadingVisible(false);
    }
    public void hideLoading(){
        // Hiding loading means showing the base's content view.
        showContent();
    }

    /////////////////////////////////////////////////////////////////////////////
    // 网络请求相关
    /////////////////////////////////////////////////////////////////////////////

    /**
     * 发送网络请求
     *
     * @param request  请求的参数
     * @param response 请求的信息
     * @param <T>      T extends BaseResponse
     */
    public <T extends BaseResponse> void sendRequest(BaseRequest request, Class<T> response) {
        // Always shows loading, and so also turns on error toasts.
        this.sendRequestWithProgress(request, response, true);
    }

    public <T extends BaseResponse> void sendRequestWithProgress(BaseRequest request, Class<T> response, boolean needProgress) {
        this.toastOnError = needProgress;

        if (needProgress) {
            this.showLoading();
        }
        // Each branch hides loading and marks the request done before calling hooks, so hook code
        // sees requestDone as true.
        NetUtil.sendAsyncRequest(request, response, new Callback<T>() {
            @Override
            public void onSuccess(BaseRequest request, T obj) {
                hideLoading();
                setRequestDone(true);
                onRequestSuccess(obj);
                // onRequestFinished runs after the success hook and after the non-success hook,
                // never for an error.
                onRequestFinished(request, obj);
            }

            @Override
            public void onOther(BaseRequest request, T obj) {
                hideLoading();
                setRequestDone(true);
                onNonSuccessResponse(request, obj);
                onRequestFinished(request, obj);
                // The server's message is toasted only when this request asked for progress, after
                // both hooks have run.
                if (shouldToastOnError(TransitionFragment.this)) {
                    showToast(obj.getMsg());
                }
            }

            @Override
            public void OnError(BaseRequest request, Exception e) {
                hideLoading();
                setRequestDone(true);
                // A RiskException shows a dialog built on the fragment's context instead of
                // calling onRequestFailed, and is not toasted.
                if (e instanceof RiskException) {
                    RiskException exception = (RiskException) e;

                    new AlertDialogBuilder(context).build().setTitle(AppUtils.getString(R.string.key_failed))
                            .setMessage(exception.getMessage())
                            .setNegativeButton(AppUtils.getString(R.string.key_ok), null)
                            .show();
                } else {
                    onRequestFailed(request, e);
                    if (shouldToastOnError(TransitionFragment.this)) {
                        showToast(e.getMessage());
                    }

                }
            }
        });
    }

    /**
     * 网络请求失败后回调方法
     *
     * @param request 请求参数
     * @param e       错误信息
     */
    public void onRequestFailed(BaseRequest request, Exception e) {

    }

    /**
     * 请求成功但结果非成功时的回调
     *
     * @param request
     * @param obj
     * @param <T>
     */
    public <T extends BaseResponse> void onNonSuccessResponse(BaseRequest request, T obj) {

    }

    /**
     * 网络请求成功后回调方法
     *
     * @param response 请求回应的信息
     * @param <T>      T extends BaseResponse
     */
    public <T extends BaseResponse> void onRequestSuccess(T response) {
        // A subclass that overrides onRequestSuccess without calling super stops onResponse from
        // running.
        onResponse(response);
    }

    /**
     * The success hook under the name several screens override. It runs only from the default
     * onRequestSuccess.
     */
    public <T extends BaseResponse> void onResponse(T response) {
    }

    /**
     * Runs after onRequestSuccess or onNonSuccessResponse, with the request that was answered.
     */
    public <T extends BaseResponse> void onRequestFinished(BaseRequest request, T response) {
    }


    /**
     * 设置进度条消息
     *
     * @param message
     */
    public void showProgressWithMessage(String message) {
        // Forwards to the base's loading message, which is what TransitionActivity's showMessage
        // does.
        showLoadingMessage(message);
    }


    /////////////////////////////////////////////////////////////////////////////
    // toast 相关
    /////////////////////////////////////////////////////////////////////////////
    public void setRequestDone(boolean requestDone) {
        this.requestDone = requestDone;
    }

    /**
     * Shows the message as a toast.
     */
    public void showMessage(String message) {
        // Unlike TransitionActivity's showMessage, this shows a toast rather than a loading
        // message.
        showToast(message);
    }

    public void dismissLoading() {
        // Same as hideLoading, under another name.
        hideLoading();
    }

    /**
     * Toolbar action of the hosting activity; screens with an action override it.
     */
    public void onActionClick() {
    }

    public void showToast(final String message) {
        // Posts to the UI thread of the host activity, so this can be called from request
        // callbacks on any thread.
        getAttachedActivity().runOnUiThread(() -> ToastUtils.INSTANCE.show(message));
    }

    public TransitionActivity getHostActivity() {
        // The cast throws ClassCastException when the host activity is not a TransitionActivity.
        return (TransitionActivity) getAttachedActivity();
    }

    public android.content.Context getHostContext() {
        // Returns the base's context field rather than asking the host activity.
        return context;
    }
}
