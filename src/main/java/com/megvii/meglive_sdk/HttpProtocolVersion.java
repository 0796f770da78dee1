/*
 * Protocol version whose name is fixed to "HTTP", passing the given major and minor numbers on to
 * ProtocolVersion. The static initializer runs its SdkUtils.checkArgument calls before it builds
 * the shared HTTP_1_1 constant as version 1.1.
 */
package com.megvii.meglive_sdk;

import java.io.Serializable;

public final class HttpProtocolVersion extends ProtocolVersion implements Serializable
{
    public static final HttpProtocolVersion HTTP_1_1;
    
    public HttpProtocolVersion(final int major, final int minor) {
        super("HTTP", major, minor);
    }
    
    static {
        SdkUtils.checkArgument("HTTP", "Protocol name");
        SdkUtils.checkArgument(0, "Protocol minor version");
        SdkUtils.checkArgument(9, "Protocol minor version");
        SdkUtils.checkArgument("HTTP", "Protocol name");
        SdkUtils.checkArgument(1, "Protocol minor version");
        SdkUtils.checkArgument(0, "Protocol minor version");
        HTTP_1_1 = new HttpProtocolVersion(1, 1);
    }
}
