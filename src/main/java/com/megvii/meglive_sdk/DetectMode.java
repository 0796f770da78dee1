/*
 * Enumerates three detection modes, declared in the order RECT, LMK, ACTION.
 */
package com.megvii.meglive_sdk;

public enum DetectMode {
    RECT,
    LMK,
    ACTION
}
