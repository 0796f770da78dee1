// Stand-in for the zero-trust SDK's SFOnlineState: whether the app is online through the gateway.
package com.garsadex.sdk.base;

public enum SFOnlineState {
    ONLINE_STATE_OFFLINE, ONLINE_STATE_ONLINE
}
