package com.just.agentweb;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

/**
 * Stand-in of AgentWeb's AbsAgentWebUIController (com.just.agentweb, not served): the dialogs
 * AgentWeb shows. A host subclasses it to change them.
 */
public abstract class AbsAgentWebUIController {

    /** Asks whether to leave the page for another app; the callback gets what 1 for yes, 0 for no. */
    public void onOpenPagePrompt(WebView view, String url, final Handler.Callback callback) {
        new AlertDialog.Builder(view.getContext())
                .setMessage("是否离开当前页面，前往其他应用？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.handleMessage(Message.obtain(null, 1));
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.handleMessage(Message.obtain(null, 0));
                    }
                })
                .show();
    }
}
