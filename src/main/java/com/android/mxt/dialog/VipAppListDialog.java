/*
 * A full-screen picker for editing the saved App list. The top grid shows App rows from the
 * database, and the bottom grid shows InstallPackage entries with a check mark. newInstance stores
 * both lists in a static pair, which onViewCreated reads to fill the grids. Checking an entry
 * inserts an App row and appends it to the top grid; unchecking it deletes every row with that
 * package name and removes the first matching tile. Deleting a tile removes its row and unchecks
 * the first matching entry. Each adapter records item positions at bind time and reaches the other
 * grid's adapter through the outer fields.
 */
package com.android.mxt.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;

import database.DbManager;
import app.util.AppUtils;
import app.util.AppUtils2;

import com.android.mxt.base.BaseRecyclerHolder;
import com.android.mxt.base.BaseRecyclerViewAdapter;
import com.android.mxt.beans.InstallPackage;
import com.android.mxt.db.tables.App;
import com.android.mxt.db.tables.AppDao;
import com.android.mxt.views.RecyclerViewSupport;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.android.mxt.R;

import java.util.List;

public class VipAppListDialog extends DialogFragment {
    /**
     * Static, so it is shared by all instances, and a later newInstance replaces it for any picker
     * that is still open.
     */
    public static Pair<List<App>, List<InstallPackage>> dataPair;
    public DismissListener dismissListener;
    public Context context;
    public AppAdapter appAdapter;
    public InstallPackageAdapter installAdapter;

    public static VipAppListDialog newInstance(Pair<List<App>, List<InstallPackage>> dataPair) {
        VipAppListDialog.dataPair = dataPair;
        VipAppListDialog dialog = new VipAppListDialog();
        return dialog;
    }

    /**
     * Untyped wrapper over findViewOrNull, so callers cast the result themselves.
     */
    public View findView(int id) {
        return findViewOrNull(id);
    }

    /**
     * Returns null before the fragment's view exists or after it is destroyed; the generic return
     * type lets callers skip the cast.
     */
    public <T extends View> T findViewOrNull(int id) {
        View rootView = getView();
        if (rootView == null) {
            return null;
        }
        return getView().findViewById(id);
    }

    /**
     * Runs from onViewCreated after the null check, so the root view exists and dataPair is set.
     * The top grid's adapter keeps a reference to its RecyclerView so that candidate clicks can
     * scroll it.
     */
    public void setupLists() {
        context = getContext();
        RecyclerViewSupport appListView = (RecyclerViewSupport) findView(2131231928);
        appListView.setLayoutManager(new GridLayoutManager(context, 4));
        appAdapter = new AppAdapter(context, 2131427603);
        appListView.setAdapter(appAdapter);
        appAdapter.setRecyclerView(appListView);
        appAdapter.setItems(dataPair.first);

        RecyclerViewSupport installListView = (RecyclerViewSupport) findView(2131231122);
        installListView.setLayoutManager(new GridLayoutManager(context, 4));
        // Only the candidate grid registers an empty-state view.
        installListView.setEmptyView(findView(2131231612));
        installAdapter = new InstallPackageAdapter(context, 2131427601);
        installListView.setAdapter(installAdapter);
        installAdapter.setItems(dataPair.second);

        findView(2131231151).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because DialogFragment must have it before it creates the
        // dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFullScreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removing the decor padding lets MATCH_PARENT fill the whole screen, and on Android P and
        // later the window also extends into short-edge display cutouts.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        attributes.windowAnimations = 2131755288;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        window.setAttributes(attributes);
        return inflater.inflate(2131427529, container, false);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // The listener is called after the superclass has handled the dismissal; nothing more
        // happens when no listener is set.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A picker restored after its process was restarted has lost the lists newInstance held,
        // so it closes; the add tile opens it again.
        if (dataPair == null) {
            dismissAllowingStateLoss();
            return;
        }
        setupLists();
    }

    public interface DismissListener {
        void onDismiss();
    }

    public class InstallPackageAdapter extends BaseRecyclerViewAdapter<InstallPackage> {
        public InstallPackageAdapter(Context context, int layoutRes) {
            super(context, layoutRes);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            InstallPackage installPackage = (InstallPackage) getItems().get(position);
            // The position stored here is what this entry's click handler and the top grid's
            // delete handler use to refresh this tile.
            installPackage.setPosition(position);
            TextView nameView = (TextView) holder.getView(2131231800);
            ImageView iconView = (ImageView) holder.getView(2131231419);
            ImageView checkView = (ImageView) holder.getView(2131231142);
            nameView.setText(installPackage.getName());
            Glide.with(VipAppListDialog.this.context).load(installPackage.getIcon())
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(iconView);
            // The icon reflects the in-memory isCheck flag, which the click handler toggles before
            // it refreshes the tile.
            if (installPackage.isCheck()) {
                checkView.setImageResource(2131492920);
            } else {
                checkView.setImageResource(2131492877);
            }

            holder.itemView.setTag(installPackage);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InstallPackage item = (InstallPackage) v.getTag();
                    AppDao appDao = DbManager.getInstance().getDaoSession().getAppDao();
                    // Unchecking deletes every App row with this package name in one transaction,
                    // then removes only the first matching tile from the top grid. Checking
                    // inserts one new row, appends it to the top grid and scrolls that grid toward
                    // its end.
                    if (item.isCheck()) {
                        // 已经选中了，取消选中
                        item.setCheck(false);
                        notifyItemChanged(item.getPosition());
                        appDao.deleteInTx(appDao.queryBuilder()
                                .where(AppDao.Properties.PackageName.eq(item.getPackageName())).list());
                        List<App> appList = appAdapter.getItems();
                        if (AppUtils2.isNotEmpty(appList)) {
                            for (int i = 0; i < appList.size(); i++) {
                                App it = appList.get(i);
                                if (it.getPackageName().equals(item.getPackageName())) {
                                    appAdapter.removeItem(i);
                                    break;
                                }
                            }
                        }
                    } else {
                        // 选中更新数据状态
                        item.setCheck(true);
                        notifyItemChanged(item.getPosition());
                        App app = new App();
                        app.setName(item.getName());
                        app.setPackageName(item.getPackageName());
                        appDao.insert(app);
                        appAdapter.addItem(app);
                        // Passing getItemCount() aims the scroll at the end of the grid, so the
                        // newly appended tile comes into view.
                        appAdapter.getRecyclerView().smoothScrollToPosition(appAdapter.getItemCount());
                    }
                }
            });
        }
    }

    public class AppAdapter extends BaseRecyclerViewAdapter<App> {
        public AppAdapter(Context context, int layoutRes) {
            super(context, layoutRes);
        }

        @Override
        public void bindItem(BaseRecyclerHolder holder, int position) {
            App app = (App) getItems().get(position);
            app.setPosition(position);
            TextView nameView = (TextView) holder.getView(2131231800);
            ImageView iconView = (ImageView) holder.getView(2131231419);
            ImageView deleteView = (ImageView) holder.getView(2131231161);

            nameView.setText(app.getName());
            // The icon is taken from the installed package itself rather than from a stored URL.
            Drawable appIcon = AppUtils.getAppIcon(VipAppListDialog.this.context, app.getPackageName());
            Glide.with(VipAppListDialog.this.context).load(appIcon)
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(iconView);
            deleteView.setTag(app);
            deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the row and removes the tile by its bound position. It then unchecks
                    // the first candidate with the same package name and refreshes it by the
                    // position recorded at that candidate's last bind; if nothing matches, the
                    // candidate grid is left untouched.
                    App app = (App) v.getTag();
                    DbManager.getInstance().getDaoSession().getAppDao().delete(app);
                    removeItem(app.getPosition());
                    List<InstallPackage> packageList = installAdapter.getItems();
                    if (AppUtils2.isNotEmpty(packageList)) {
                        for (InstallPackage installPackage : packageList) {
                            if (installPackage.getPackageName().equals(app.getPackageName())) {
                                installPackage.setCheck(false);
                                installAdapter.notifyItemChanged(installPackage.getPosition());
                                break;
                            }
                        }
                    }
                }
            });
        }
    }
}
