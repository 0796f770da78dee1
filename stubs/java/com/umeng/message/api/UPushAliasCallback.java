// Stand-in for Umeng push's alias callback: told whether an alias call succeeded.
package com.umeng.message.api;

public interface UPushAliasCallback {
    void onMessage(boolean isSuccess, String message);
}
