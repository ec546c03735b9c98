package core.kit.app.web;

import com.just.agentweb.MiddlewareWebClientBase;

/**
 * Page client the browser puts in front of AgentWeb's own. Screens override the page hooks they
 * need; whatever they pass to super goes on to AgentWeb.
 */
public class BaseWebClient extends MiddlewareWebClientBase {
}
