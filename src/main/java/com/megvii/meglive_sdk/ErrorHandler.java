/*
 * Receives request errors and sorts each DetectionException first by whether it carries a server
 * response, then by failure subclass.
 */
package com.megvii.meglive_sdk;

public class ErrorHandler implements HttpRequest.ErrorListener {
    public ErrorHandler(RequestSender sender) {
    }

    @Override
    public void onError(DetectionException exception) {
        // A null exception is ignored.
        if (exception != null) {
            // A response payload takes priority over the exception's subclass when classifying.
            if (exception.errorInfo != null) {
                int statusCode = exception.errorInfo.statusCode;
                // The body bytes are decoded with the platform default charset.
                String body = new String(exception.errorInfo.data);
            } else if (exception instanceof ConnectionFailure) {
            } else if (exception instanceof NetworkFailure) {
            } else {
                boolean isTimeout = exception instanceof TimeoutFailure;
            }
        }
    }
}
