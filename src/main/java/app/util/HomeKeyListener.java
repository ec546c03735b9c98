/*
 * Turns the system's close-system-dialogs broadcast into callbacks for the home key and the
 * recent-apps key. setListener must run before register, because it creates the receiver; without
 * it register and unregister do nothing. The receiver reads the broadcast's reason extra and calls
 * the stored callback.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

public class HomeKeyListener {
    public Context context;
    public IntentFilter filter;

    /**
     * Static accessor the inner receiver uses to reach the outer instance's callback.
     */
    public static HomeKeyCallback getListener(HomeKeyListener listener) {
        return listener.listener;
    }
    //广播接收者
    public SystemDialogReceiver receiver;

    public HomeKeyCallback listener;
    public HomeKeyListener(Context context) {
        this.context = context;
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    /**
     * Each call creates a new receiver; unregister acts only on the receiver from the latest call,
     * so call this before register.
     */
    public void setListener(HomeKeyCallback listener) {
        this.listener = listener;
        this.receiver = new SystemDialogReceiver();
    }

    //注册监听
    public void register() {
        if (receiver != null){
            this.context.registerReceiver(receiver, filter);
        }
    }
    //取消注册
    public void unregister() {
        if (receiver != null){
            this.context.unregisterReceiver(receiver);
        }
    }

    //按键回调接口
    public interface HomeKeyCallback {
        void onHomeKey();
        void onRecentApps();
    }


    //广播接收者
    public class SystemDialogReceiver extends BroadcastReceiver {

        public final String reasonKey = "reason";

        public final String globalActionsReason = "globalactions";

        public final String recentAppsReason = "recentapps";

        public final String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            //判断: action为 系统意图-android.intent.action.CLOSE_SYSTEM_DIALOGS
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonKey);//获取窗口关闭方式
                // A broadcast without a reason produces nothing; other reasons, such as the
                // global-actions one, are logged but trigger no callback.
                if (reason != null) {
                    Log.i("onReceive", "action:" + action + ",reason:" + reason);
                    if (HomeKeyListener.getListener(HomeKeyListener.this) != null) {
                        if (reason.equals(homeKeyReason)) {
                            listener.onHomeKey();
                        } else if (reason.equals(recentAppsReason)) {
                            listener.onRecentApps();
                        }
                    }
                }
            }
        }
    }
}
