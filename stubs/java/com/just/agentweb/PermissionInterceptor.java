package com.just.agentweb;

/**
 * Stand-in of AgentWeb's PermissionInterceptor (com.just.agentweb, not served). Asked before an
 * action that needs permissions the app lacks; true means the host handles it and the action stops.
 */
public interface PermissionInterceptor {

    boolean intercept(String url, String[] permissions, String action);
}
