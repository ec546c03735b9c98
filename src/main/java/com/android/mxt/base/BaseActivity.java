/*
 * Gives every screen a shared lifecycle. onCreate makes the window draw under a transparent status
 * bar, pushes the activity on ActivityStack and hands the intent extras to initData. The
 * overridden setContentView wraps the subclass layout in a frame that also holds a loading view,
 * then calls initView, setupTitleBar, initListener and initPresenter in that order. The loading
 * helpers switch visibility between contentView and loadingView, both assigned by that
 * setContentView. Runtime permissions go through EasyPermissions with request code 0, and the
 * outcome reaches the single stored PermissionListener through onPermissionsGranted or the dialogs
 * built in onPermissionsDenied.
 */
package com.android.mxt.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import ui.dialog.AlertDialogBuilder;
import app.util.ScreenUtils;
import app.util.AppUtils;
import app.util.AppUtils2;
import app.util.ActivityStack;

import com.android.mxt.views.BaseLoadingView;
import com.android.mxt.R;

import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class BaseActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * The inflated subclass layout, assigned only by setContentView(int); it stays null if a
     * subclass uses another setContentView overload, so the helpers check it before use.
     */
    public View contentView = null;
    /**
     * Found inside the wrapper layout by setContentView and registered as a lifecycle observer
     * there; onDestroy resets it and sets it to null.
     */
    public BaseLoadingView loadingView;
    /**
     * Only one listener is kept: each requestPermissions call replaces it, so an earlier caller
     * stops receiving results once another request starts.
     */
    public PermissionListener permissionListener;
    /**
     * Runtime class name, so the onStart and onResume log lines are tagged with the concrete
     * subclass.
     */
    public final String className = this.getClass().getSimpleName();

    /**
     * 初始化presenter
     *
     * @param context 上下文
     */
    public abstract void initPresenter(Context context);

    /**
     * Called from setContentView after initView and setupTitleBar and before initPresenter, so
     * views are already found when listeners are attached.
     */
    public abstract void initListener();

    /**
     * Runs inside setContentView right after loadingView is assigned, so subclasses may already
     * call the loading helpers here.
     */
    public abstract void initView();

    /**
     * Called from onCreate with getIntent().getExtras(), which is null when the intent carries no
     * extras; it runs before a subclass's setContentView whenever that subclass calls
     * super.onCreate first, so views are not available yet.
     */
    public abstract void initData(Bundle bundle);

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // On API 21 and above the translucent flag is cleared and LAYOUT_FULLSCREEN with
        // LAYOUT_STABLE lets content extend under the transparent status bar; setupTitleBar adds
        // top padding to make room for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int opt = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.clearFlags(opt);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
            // The bar colours below only apply while the window draws the system bar backgrounds.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.BLACK);
        }
        // Registered here and removed in onDestroy, so ActivityStack holds each activity from
        // creation until destruction.
        ActivityStack.push(this);
        // 初始化传来的数据
        initData(getIntent().getExtras());
    }

    /**
     * Read at click time by the dialog listener in onPermissionsDenied, so it returns whichever
     * listener is stored then, not the one present when the dialog was built.
     */
    public static PermissionListener getPermissionListener(BaseActivity activity) {
        return activity.permissionListener;
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // In that state the system prompt is no longer shown, so the dialog's button opens the
        // app's permission settings with request code 123 instead of asking again; the other
        // button has no listener.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // 用户选择了不在询问
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
            alertDialogBuilder.build()
                    .setTitle(AppUtils2.getString(2131690536))
                    .setMessage(AppUtils2.getString(2131690556))
                    .setNegativeButton(AppUtils2.getString(2131690535), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AppUtils.getInstance().openPermissionSettings(BaseActivity.this, 123);
                        }
                    })
                    .setPositiveButton(AppUtils2.getString(2131689786), null)
                    .show();
        } else {
            String[] deniedArray = perms.toArray(new String[perms.size()]);
            // While the denied permissions are not held, a dialog is shown whose button re-checks
            // them and reports them as granted, or asks again. If they are held by now, it asks again.
            if (!EasyPermissions.hasPermissions(this, deniedArray)) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
                alertDialogBuilder.build()
                        .setTag(deniedArray)
                        .setTitle(AppUtils2.getString(2131690536))
                        .setMessage(AppUtils2.getString(2131690534))
                        .setNegativeButton(AppUtils2.getString(2131690538), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String[] perms = (String[]) view.getTag();
                                if (EasyPermissions.hasPermissions(BaseActivity.this, perms)) {
                                    if (getPermissionListener(BaseActivity.this) != null) {
                                        // Passes the captured deniedArray rather than the array
                                        // read from the view tag.
                                        getPermissionListener(BaseActivity.this).onGranted(deniedArray);
                                    }
                                } else {
                                    // Request code 0 matches the check in onPermissionsGranted, so
                                    // a grant from this second prompt still reaches the listener.
                                    EasyPermissions.requestPermissions(BaseActivity.this, AppUtils2.getString(2131690537)
                                            , 0, perms);
                                }
                            }
                        })
                        .setPositiveButton(AppUtils2.getString(2131689786), null)
                        .show();
            } else {

                EasyPermissions.requestPermissions(this, AppUtils2.getString(2131690537),
                        0, deniedArray);
            }

        }
    }

    /**
     * 权限申请成功后需要执行的代码
     *
     * @param requestCode 请求码
     * @param perms       权限列表
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request code 0 with a non-empty list is forwarded; EasyPermissions passes just the
        // granted subset here, so when part of a request is denied the listener receives the rest
        // while onPermissionsDenied handles the others.
        if (requestCode == 0 && perms.size() > 0) {
            String[] permissions = perms.toArray(new String[perms.size()]);
            if (permissionListener != null) {
                permissionListener.onGranted(permissions);
            }
        }
    }

    /**
     * True only when every permission in perms is currently granted.
     */
    public boolean hasPermissions(String[] perms) {
        if (EasyPermissions.hasPermissions(this, perms)) {
            return true;
        }
        return false;
    }


    /**
     * Receives granted permission names: the full requested array at once from requestPermissions
     * when already held, the granted subset from onPermissionsGranted, or the denied array when
     * the dialog's re-check finds them held.
     */
    public interface PermissionListener {
        void onGranted(String[] granted);
    }

    /**
     * Empty hook that setRightText wires to its view's click; subclasses override it to react.
     */
    public void onRightClick() {
    }


    /**
     * Because onCreate lets content draw under the status bar, the view with this id, when the
     * layout has one, gets top padding equal to the status bar height; in multi-window mode on API
     * 24 and above the padding is zero instead. Only in that case is the second view, if present,
     * wired to finish the activity.
     */
    public void setupTitleBar() {
        View view = findViewById(2131231535);
        if (view != null) {
            int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
            if (Build.VERSION.SDK_INT >= 24) {
                if (isInMultiWindowMode()) {
                    view.setPadding(0, 0, 0, 0);
                } else {
                    view.setPadding(0, statusBarHeight, 0, 0);
                }
            } else {
                view.setPadding(0, statusBarHeight, 0, 0);
            }
            View backView = findViewById(2131231534);
            if (backView != null) {
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the replace run even after state has been saved, at the cost
     * that the change can be lost if the activity is later restored from that state.
     */
    public void replaceFragment(@IdRes int id, Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(id, fragment)
                .commitAllowingStateLoss();
    }

    /**
     * The listener is stored before the check so the asynchronous callbacks can reach it; if all
     * permissions are held it is called synchronously with the full array, otherwise the prompt is
     * requested with code 0 and the result arrives via onRequestPermissionsResult.
     */
    public void requestPermissions(String[] perms, PermissionListener listener) {

        this.permissionListener = listener;
        if (EasyPermissions.hasPermissions(this, perms)) {
            // 已经有权限了，不需要申请
            if (permissionListener != null)
                permissionListener.onGranted(perms);
        } else {
            // 没有权限，申请权限
            EasyPermissions.requestPermissions(this, AppUtils2.getString(2131690560),
                    0, perms);
        }


    }

    /**
     * Returns this so calls can chain; does nothing when the layout lacks the view.
     */
    public BaseActivity setBackVisibility(int visibility) {
        View backView = findViewById(2131231534);
        if (backView != null) {
            backView.setVisibility(visibility);
        }
        return this;
    }


    public BaseActivity setRightVisibility(int visibility) {
        View rightView = findViewById(2131231870);
        if (rightView != null) {
            rightView.setVisibility(visibility);
        }
        return this;
    }

    public BaseActivity setRightText(String text) {
        // Same id as setRightVisibility, here assigned to a TextView, so that view must be a
        // TextView; each call replaces its click listener with one that calls onRightClick.
        TextView textView = findViewById(2131231870);
        if (textView != null) {
            textView.setText(text);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightClick();
                }
            });
        }
        return this;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityStack.removeActivity(this);
        if (loadingView != null) {
            loadingView.reset();
            loadingView = null;
        }
    }

    /**
     * EasyPermissions learns the outcome only through this forwarding; without it neither
     * onPermissionsGranted nor onPermissionsDenied would be called.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 将结果转发给EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(className, "onStart: ");

    }

    @Override
    public void onResume() {
        super.onResume();    // The activity has become visible (it is now "resumed").
        Log.i(className, "onResume: ");

    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
    }



    /**
     * Shows both the content and the loading view, which then displays msg with code; an exception
     * is printed rather than thrown.
     */
    public void showLoadingError(int code, String msg) {
        try {
            if (contentView != null)
                contentView.setVisibility(View.VISIBLE);
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showResult(msg, code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same as showLoadingOverlay(false): the loading view appears while the content stays visible
     * behind it.
     */
    public void showLoadingPage() {
        showLoadingOverlay(false);
    }

    public void showLoadingMessage(String msg) {
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoadingMessage(msg);
        }
    }

    public void showLoadingOverlay(boolean showShadow) {
        try {
            // INVISIBLE hides the content but keeps its layout space, so the page does not reflow
            // when hideLoading shows it again.
            if (showShadow) {
                if (contentView != null)
                    contentView.setVisibility(View.INVISIBLE);
            }
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.showLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Calls loadingView without a null check, so it must run after setContentView has assigned it
     * and before onDestroy clears it.
     */
    public void cancelLoading() {
        loadingView.showProgressBar();
    }

    public void setLoadingProgress(int value) {
        if (loadingView != null) {
            loadingView.setProgressValue(value);
        }
    }

    /**
     * Resets the loading view before hiding it with GONE and makes the content visible, undoing
     * either showLoadingOverlay variant.
     */
    public void hideLoading() {
        try {
            if (loadingView != null) {
                loadingView.reset();
                loadingView.setVisibility(View.GONE);
            }
            if (contentView != null) {
                contentView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * 重写setContentView，将布局包裹在带加载视图的容器中
     *
     * @param layoutResID id
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Inflates the wrapper, puts the subclass layout into its container with MATCH_PARENT
        // params (inflating with a null parent drops the layout's own root parameters) and sets
        // the wrapper as window content. Only this int overload is overridden, so the other
        // overloads skip the wrapper, the loading view and the init calls.
        View wrapperView = getLayoutInflater().inflate(2131427357, null);
        contentView = View.inflate(this, layoutResID, null);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
        contentView.setLayoutParams(params);

        FrameLayout container = wrapperView.findViewById(R.id.container);
        container.addView(contentView);

        // 替换Window的内容
        getWindow().setContentView(wrapperView);

        // The lookup runs after the wrapper became window content, so it finds the loading view
        // inside it; registering it lets it follow this activity's lifecycle.
        loadingView = findViewById(2131231132);
        getLifecycle().addObserver(loadingView);
        initView();
        // 如果有title 默认进行设置
        setupTitleBar();
        initListener();
        initPresenter(this);
    }

    public void startActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * Null extras are skipped; the result returns through onActivityResult with requestCode.
     */
    public void startActivityForResult(Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (extras != null)
            intent.putExtras(extras);
        startActivityForResult(intent, requestCode);
    }

    public void startActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (extras != null)
            intent.putExtras(extras);
        startActivity(intent);
    }
}
