// Stand-in for the zero-trust SDK's SFAuthType: the kind of (further) authentication the gateway asks for.
package com.garsadex.sdk.base;

public enum SFAuthType {
    AUTH_TYPE_PASSWORD, AUTH_TYPE_SMS
}
