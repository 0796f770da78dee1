/*
 * Abstraction over an item that exposes a label string and a value string.
 */
package com.megvii.meglive_sdk;

public interface KeyValueSource {
    String getLabel();

    String getValue();
}
