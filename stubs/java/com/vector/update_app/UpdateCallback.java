package com.vector.update_app;

/**
 * Stand-in for the update-app library's UpdateCallback (com.vector.update_app): what
 * UpdateAppManager.checkNewApp reports. parseJson turns the server's answer into the bean;
 * noNewApp gets "没有新版本" when the bean offers no update, else the error.
 */
public abstract class UpdateCallback {

    protected abstract UpdateAppBean parseJson(String json);

    protected abstract void hasNewApp(UpdateAppBean updateApp, UpdateAppManager updateAppManager);

    protected void onBefore() {
    }

    protected void onAfter() {
    }

    protected void noNewApp(String error) {
    }
}
