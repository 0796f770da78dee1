/*
 * Carries a caught Throwable as the cause of a RequestException.
 */
package com.megvii.meglive_sdk;

public class WrappedRuntimeException extends RequestException {

    public WrappedRuntimeException(Throwable cause)	{
        super(cause);
    }

}
