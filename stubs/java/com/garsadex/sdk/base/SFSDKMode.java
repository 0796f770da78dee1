// Stand-in for the zero-trust SDK's SFSDKMode: the four ways the SDK can run.
package com.garsadex.sdk.base;

public enum SFSDKMode {
    MODE_VPN, MODE_SANDBOX, MODE_VPN_SANDBOX, MODE_SUPPORT_MUTABLE
}
