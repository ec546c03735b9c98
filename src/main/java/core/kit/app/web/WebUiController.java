package core.kit.app.web;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebUIController;

/**
 * AgentWeb's dialogs for the browser, shown on the given activity.
 */
public class WebUiController extends AbsAgentWebUIController {

    private final Activity activity;

    public WebUiController(Activity activity) {
        this.activity = activity;
    }

    /**
     * No prompt once the activity is going away: its window can no longer show one.
     */
    @Override
    public void onOpenPagePrompt(WebView view, String url, Handler.Callback callback) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        super.onOpenPagePrompt(view, url, callback);
    }
}
