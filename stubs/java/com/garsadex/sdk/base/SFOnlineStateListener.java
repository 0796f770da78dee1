// Stand-in for the zero-trust SDK's SFOnlineStateListener: told each change of the online state.
package com.garsadex.sdk.base;

public interface SFOnlineStateListener {
    void onOnlineStateChanged(SFOnlineState state);
}
