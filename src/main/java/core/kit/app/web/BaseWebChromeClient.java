package core.kit.app.web;

import com.just.agentweb.MiddlewareWebChromeBase;

/**
 * Chrome client the browser puts in front of AgentWeb's own (progress, icon). Screens override the
 * hooks they need; whatever they pass to super goes on to AgentWeb.
 */
public class BaseWebChromeClient extends MiddlewareWebChromeBase {
}
