// Stand-in for the zero-trust SDK's SFAuthResultListener: told how an authentication ended, or that
// the gateway asks for a further step.
package com.garsadex.sdk.base;

public interface SFAuthResultListener {
    void onAuthSuccess(SFBaseMessage message);

    void onAuthFailed(SFBaseMessage message);

    void onAuthProgress(SFAuthType nextAuthType, SFBaseMessage message);
}
