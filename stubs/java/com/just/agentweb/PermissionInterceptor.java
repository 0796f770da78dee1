package com.just.agentweb;

/**
 * Stand-in for AgentWeb's PermissionInterceptor (com.just.agentweb): asked before an action that
 * needs the given permissions; true means it takes the action over.
 */
public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}
