/*
 * Declares no methods, so implementing it only adds the type.
 */
package com.megvii.meglive_sdk;

public interface TaskMarker {
}
