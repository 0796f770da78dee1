/*
 * Request whose response body is decoded to a String and handed to a listener.
 */
package com.megvii.meglive_sdk;

import java.io.UnsupportedEncodingException;

public class TextRequest extends Request {
    public final Response.Listener<String> listener;

    public TextRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public Response<String> parseResponse(NetworkResponse networkResponse) {
        String str;
        try {
            // Decodes the body as UTF-8, falling back to the platform default charset only if
            // UTF-8 is reported unsupported; the cache metadata comes from
            // SdkUtils.parseCacheHeaders.
            str = new String(networkResponse.data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            str = new String(networkResponse.data);
        }
        return new Response<>(str, SdkUtils.parseCacheHeaders(networkResponse));
    }

    @Override
    public void deliverResult(Object obj) {
        String result = (String) obj;
        Response.Listener<String> listener2 = this.listener;
        // With no listener set, the result is simply dropped.
        if (listener2 != null) {
            listener2.onResult(result);
        }
    }
}
