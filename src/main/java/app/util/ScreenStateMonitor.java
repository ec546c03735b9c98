/*
 * Relays screen-on, screen-off and unlock broadcasts to a single ScreenListener. setListener
 * stores the listener, registers the inner ScreenReceiver on the constructor's context for the
 * three actions, and then reports the current on/off state at once from PowerManager.
 * unregisterReceiver detaches it from the same context.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

public class ScreenStateMonitor {
    public Context context;
    public ScreenListener listener;
    public ScreenReceiver receiver;

    /**
     * 屏幕状态广播接收器
     */
    public class ScreenReceiver extends BroadcastReceiver {
        /**
         * Holds the action of the latest broadcast. Actions other than the three handled ones are
         * recorded but trigger no callback.
         */
        public String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // listener is read without a null check. setListener assigns it before registering, so
            // broadcasts registered through that path find it set.
            lastAction = intent.getAction();//拿到当前intent里的匹配action
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)){
                //亮屏时
                listener.onScreenOn();
            }else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)){
                //灭屏时
                listener.onScreenOff();
            }else if (Intent.ACTION_USER_PRESENT.equals(lastAction)){
                //解锁时
                listener.onUserPresent();
            }
        }
    }

    public ScreenStateMonitor(Context context) {
        this.context = context;
        // The receiver is created here, but nothing is registered until setListener runs.
        receiver = new ScreenReceiver();
    }

    /**
     * 设置屏幕状态监听器，当前屏幕状态将立即通过回调函数返回
     */
    public void setListener(ScreenListener listener) {
        this.listener = listener;
        registerReceiver();//注册广播
        // The immediate report is only on or off. onUserPresent is triggered only by a later
        // broadcast.
        dispatchScreenState();
    }

    /**
     * 分发屏幕状态事件
     */
    public final void dispatchScreenState() {
        PowerManager powerManager = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        if (powerManager.isScreenOn()) {
            if (listener != null) {
                listener.onScreenOn();
            }
        } else {
            if (listener != null) {
                listener.onScreenOff();
            }
        }

    }

    /**
     * 注册广播接收器来接受系统广播
     */
    public final void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Screen on/off broadcasts are delivered only to receivers registered in code like this
        // one, not through the manifest.
        context.registerReceiver(receiver, filter);
    }

    /**
     * 解注册广播接收器，退出时一定要解注册
     */
    public void unregisterReceiver() {
        // Android throws IllegalArgumentException if this receiver is not registered on the
        // context, e.g. when setListener was never called.
        context.unregisterReceiver(receiver);
    }

    /**
     * 屏幕事件监听接口
     */
    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }
}
