/*
 * Exposes methods to a WebView's JavaScript. Action calls become Handler messages with what codes
 * 0 to 4, while the two getters answer directly from the license and the app version. JavaScript
 * interface calls arrive on a WebView-owned thread, so posting through the handler moves the work
 * onto the handler's looper thread.
 */
package app.web.bridge;

import android.os.Handler;
import android.webkit.JavascriptInterface;

import app.util.AppUtils;
import app.util.LicenseChecker;

import com.android.mxt.dot.LicenseData;

/**
 * JavaScript Bridge
 */
public class JsBridge {
    public final Handler handler;

    public JsBridge(Handler handler) {
        this.handler = handler;
    }

    /**
     * 关闭,并传递消息文字
     * @param text 消息文字
     */
    @JavascriptInterface
    public void dismiss(String text){
        handler.obtainMessage(0, text).sendToTarget();
    }

    /**
     * 设置是否不能取消
     * @param show 是否不能取消
     */
    @JavascriptInterface
    public void disableCancel(boolean show){
        // The boolean is boxed into a Boolean as the message object, so the receiver must read obj
        // as a Boolean.
        handler.obtainMessage(1, show).sendToTarget();
    }

    /**
     * Toast消息
     * @param text 显示文字
     */
    @JavascriptInterface
    public void toast(String text){
        handler.obtainMessage(2, text).sendToTarget();
    }

    /**
     * 打开微信小程序
     * @param pid 小程序链接
     */
    @JavascriptInterface
    public void openWxMiniByLink(String pid){
        handler.obtainMessage(3, pid).sendToTarget();
    }

    /**
     * 打开抖音用户主页
     * @param homeid 用户主页ID
     */
    @JavascriptInterface
    public void openDouYinUserIndex(String homeid){
        handler.obtainMessage(4, homeid).sendToTarget();
    }

    /**
     * 获取本机UserToken
     * @return UserToken
     */
    @JavascriptInterface
    public String getUserToken(){
        LicenseData data = LicenseChecker.getLicense();
        // Returns null when getLicense yields null; otherwise the license's order id serves as the
        // token.
        return data != null ? data.getOrderId() : null;
    }

    /**
     * 获取应用版本名称
     * @return 版本名称
     */
    @JavascriptInterface
    public String getAppVersionName(){
        return AppUtils.getAppVersion();
    }
}
