// Stand-in for the zero-trust SDK's SFBaseMessage: the text that comes with an authentication result.
package com.garsadex.sdk.base;

public class SFBaseMessage {
    public String mErrStr;

    public SFBaseMessage(String errStr) {
        mErrStr = errStr;
    }
}
