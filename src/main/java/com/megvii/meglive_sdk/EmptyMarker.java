/*
 * Declares an interface with no methods, so it can serve only as a type tag.
 */
package com.megvii.meglive_sdk;

public interface EmptyMarker {
}
