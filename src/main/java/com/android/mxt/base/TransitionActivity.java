/*
 * Base activity that turns the base class's setup hooks into three abstract steps, sends every
 * resumed screen to a lock screen while a stored lock flag is set, offers to import a key found on
 * the clipboard, and wraps asynchronous network requests. On resume, the lock and forget screens
 * are left alone, a set lock flag opens LockActivity, and otherwise, for screens other than the
 * splash screen with the policy flag set, a clipboard check is posted 300 ms later. The check
 * decrypts the text of the first Mxt element in the clipboard and offers a save dialog for a
 * Password not already stored. sendRequestWithProgress shows loading, records whether errors
 * should toast, and routes the three NetUtil callbacks to overridable hooks.
 */
package com.android.mxt.base;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import app.model.message.OttoEnumMessage;
import app.util.AppUtils;
import app.util.ClipboardUtils;
import app.util.CryptoUtils2;
import app.util.ImmersiveHelper;
import app.util.StorageHelper;

import com.android.mxt.App;
import com.android.mxt.act.ForgetActivity;
import com.android.mxt.act.LockActivity;
import com.android.mxt.act.SplashActivity;
import com.android.mxt.config.HawkEnum;
import com.android.mxt.db.tables.Password;
import com.android.mxt.db.tables.PasswordDao;
import com.android.mxt.exception.RiskException;
import com.android.mxt.net.BaseRequest;
import com.android.mxt.net.BaseResponse;
import com.android.mxt.net.Callback;
import com.android.mxt.net.NetUtil;
import com.android.mxt.otto.OttoEnum;
import com.android.mxt.so.SystemNative;
import com.android.mxt.utils.ToastUtils;
import com.android.mxt.R;
import com.google.gson.Gson;

import database.DbManager;

import rx.Observable;
import rx.schedulers.Schedulers;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.android.schedulers.AndroidSchedulers;

import ui.dialog.AlertDialogBuilder;

/**
 * 实现基础事件方法的类
 */
public abstract class TransitionActivity extends BaseActivity {

    /**
     * Set to needProgress by each sendRequestWithProgress call and read only when a callback runs,
     * so a later request overwrites the value an earlier pending request will see.
     */
    public boolean toastOnError;
    /**
     * The shown code only ever sets this to true, from each request callback.
     */
    public boolean requestDone = false;

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * The base's presenter hook runs the subclass's data setup; the Bundle overload above is left
     * empty.
     */
    @Override
    public void initPresenter(Context context) {
        initData();
    }

    /**
     * Views are set up before listeners, so listener code can attach to views that already exist.
     */
    @Override
    public void initView() {
        initViews();
        initListeners();
    }

    @Override
    public void initListener() {

    }

    /**
     * 初始化数据
     */
    public abstract void initData();

    /**
     * 初始化View
     */
    public abstract void initViews();

    /**
     * 初始化Listener
     */
    public abstract void initListeners();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs each screen as it opens.
        AppUtils.log(className);
        // The status bar style is applied after super.onCreate has run the base setup.
        ImmersiveHelper.updateStatusBarStyle(this);

    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The lock and forget screens return early, so resuming them never stacks another
        // LockActivity on top of themselves.
        if (LockActivity.class.equals(this.getClass())) {
            return;
        }
        if (ForgetActivity.class.equals(this.getClass())) {
            return;
        }
        // The lock flag defaults to false when nothing is stored; when it is true, the lock screen
        // opens with a scale animation and the return keeps the clipboard check from running
        // behind it.
        if ((Boolean) StorageHelper.get(OttoEnum.LOCK_ACTIVITY.getDetail(), false)) {
            this.startActivity(
                    new Intent(AppUtils.getContext(), LockActivity.class),
                    ActivityOptions.makeCustomAnimation(TransitionActivity.this,
                            R.anim.scale_in,
                            R.anim
                                    .scale_out).toBundle());
            return;
        }
        if (this instanceof SplashActivity) {
            return;
        }
        // The policy flag also defaults to false, so the clipboard is read only after it has been
        // stored as true.
        if ((Boolean) StorageHelper.get(HawkEnum.POLICY.getDetail(), false)) {
            scheduleClipboardCheck();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void scheduleClipboardCheck() {
        // A no-argument Handler posts to the looper of the current thread, here the main thread
        // running onResume, so the check starts there 300 ms later.
        new Handler().postDelayed(this::checkClipboardPassword, 300);
    }

    /**
     * 检查剪贴板中是否有可导入的新密钥
     */
    private void checkClipboardPassword() {
        if (ClipboardUtils.hasClipboardText()) {
            String clipboard = ClipboardUtils.getClipboardText();
            if (!TextUtils.isEmpty(clipboard)) {
                // Parsing, decryption and the database query run on an IO thread; the result comes
                // back on the main thread for the dialog. A null result means nothing to import
                // and showFoundKeyDialog ignores it.
                Observable.just(clipboard)
                        .map(text -> {
                            try {

                                // Only the text of the first Mxt element is used, so for
                                // "<Mxt>abc</Mxt>" data is "abc"; text without such an element
                                // gives null.
                                Document doc = Jsoup.parse(text);
                                Elements mxtElements = doc.select("Mxt");
                                Element e = mxtElements.first();
                                if (e == null) return null;

                                String data = e.text();
                                if (TextUtils.isEmpty(data)) {
                                    return null;
                                }

                                // Any exception from decryption or JSON mapping lands in the catch
                                // below and yields null, so unusable clipboard text is dropped
                                // without a message.
                                String shareKey = SystemNative.getShareKey(AppUtils.getContext());
                                String json = CryptoUtils2.decrypt(data, shareKey);
                                Password tmp = new Gson().fromJson(json, Password.class);
                                if (tmp != null) {
                                    PasswordDao dao = DbManager.getInstance().getDaoSession().getPasswordDao();
                                    // A record matching a stored row on both Name and Password
                                    // gives a count above 0 and is not offered again.
                                    long count = dao.queryBuilder().where(PasswordDao.Properties.Name.eq(tmp.getName()),
                                            PasswordDao.Properties.Password.eq(tmp.getPassword())).count();
                                    if (count == 0) return tmp;
                                }
                                return null;
                            } catch (Exception e) {
                                e.printStackTrace();
                                return null;
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showFoundKeyDialog);
            }
        }
    }

    private void showFoundKeyDialog(Password password) {
        if (password == null) return;
        // The clipboard is cleared before the dialog appears, so the same text does not raise it
        // again on the next resume, even if the user does not save.
        ClipboardUtils.clearClipboard();

        StringBuilder buffer = new StringBuilder();
        buffer.append("名称: ").append(password.getName()).append("<br/>");
        buffer.append("别名:").append(password.getAlias()).append("<br/>");
        buffer.append("密码:").append(password.getPassword());

        // The Password travels as the dialog's tag and onClick reads it back from the clicked
        // view; the negative button does the save and the positive one has no listener.
        new AlertDialogBuilder(this).build().setTitle("识别到了您复制了密钥")
                .setMessage(buffer.toString())
                .setTag(password)
                .setNegativeButton("保存", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {

                            Password data = (Password) view.getTag();
                            PasswordDao dao = DbManager.getInstance().getDaoSession().getPasswordDao();
                            // The sender's row id is dropped, so the database gives a new one. A
                            // failed insert lands in the catch and shows the failure text.
                            data.set_id(null);
                            dao.insert(data);

                            // After the insert, UPDATE_KEY_FRAGMENT goes out on the event bus so
                            // subscribers can reload their keys; the success text also goes
                            // through showToastError.
                            OttoEnumMessage otto = new OttoEnumMessage(OttoEnum.UPDATE_KEY_FRAGMENT, "");
                            App.getEventBus().post(otto);
                            showToastError("新密钥已保存");
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToastError("新密钥保存失败,可能已存在");
                        }
                    }
                })
                .setPositiveButton("取消", null)
                .show();
    }



    /////////////////////////////////////////////////////////////////////////////
    // 网络请求相关
    /////////////////////////////////////////////////////////////////////////////
    public static boolean shouldToastOnError(TransitionActivity transitionActivity) {
        // Static accessor the anonymous Callback below uses to read the field at the time a
        // callback runs.
        return transitionActivity.toastOnError;
    }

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
        // Each branch hides loading and marks the request done before calling a hook, so hook code
        // already sees requestDone as true.
        NetUtil.sendAsyncRequest(request, response, new Callback<T>() {
            @Override
            public void onSuccess(BaseRequest request, T obj) {
                hideLoading2();
                setRequestDone(true);
                onRequestSuccess(obj);
            }

            @Override
            public void onOther(BaseRequest request, T obj) {
                hideLoading2();
                setRequestDone(true);
                onNonSuccessResponse(request, obj);
                // For a non-success response, the server's message is toasted only when this
                // request asked for progress.
                if (shouldToastOnError(TransitionActivity.this)) {
                    TransitionActivity.this.showToastError(obj.getMsg());
                }
            }

            @Override
            public void OnError(BaseRequest request, Exception e) {
                hideLoading2();
                setRequestDone(true);
                // A RiskException shows a dialog with its message instead of calling
                // onRequestFailed, and is not toasted.
                if (e instanceof RiskException) {
                    RiskException exception = (RiskException) e;

                    new AlertDialogBuilder(TransitionActivity.this).build().setTitle(AppUtils.getString(R.string.key_failed))
                            .setMessage(exception.getMessage())
                            .setNegativeButton(AppUtils.getString(R.string.key_ok), null)
                            .show();
                } else {
                    onRequestFailed(request, e);
                    if (shouldToastOnError(TransitionActivity.this)) {
                        TransitionActivity.this.showToastError(e.getMessage());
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


    /////////////////////////////////////////////////////////////////////////////
    // UI相关
    /////////////////////////////////////////////////////////////////////////////
    /**
     * 设置Loading
     */
    public void showLoading() {
        // Loading maps to the base's loading page.
        showLoadingPage();
    }

    /**
     * 设置进度条消息
     *
     * @param message
     */
    public void showMessage(String message) {
        // Forwards to the base's loading message.
        showLoadingMessage(message);
    }


    /////////////////////////////////////////////////////////////////////////////
    // toast 相关
    /////////////////////////////////////////////////////////////////////////////
    public void setRequestDone(boolean requestDone) {
        this.requestDone = requestDone;
    }

    public void showToastError(final String message) {
        // The message is logged under the class name, and the toast is posted to the UI thread, so
        // this can be called from any thread.
        Log.i(className, "toast-error: " + message);
        runOnUiThread(() -> ToastUtils.INSTANCE.show(message));
    }

    /**
     * The toast under the name TransitionFragment uses.
     */
    public void showToast(String message) {
        showToastError(message);
    }

    public void hideLoading2() {
        // Forwards to the base hideLoading; each request callback above uses it.
        hideLoading();
    }

}
