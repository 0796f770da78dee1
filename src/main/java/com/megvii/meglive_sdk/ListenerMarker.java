/*
 * Empty interface with no methods, so implementers provide nothing.
 */
package com.megvii.meglive_sdk;

public interface ListenerMarker {
}
