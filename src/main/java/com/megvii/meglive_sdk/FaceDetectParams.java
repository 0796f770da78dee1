/*
 * Plain holder for detect items, a label and a type; without a constructor argument, type stays 0.
 */
package com.megvii.meglive_sdk;

public class FaceDetectParams {
    public DetectItem[] items;
    public String label;
    public int type;

    public FaceDetectParams(int type) {
        this.type = type;
    }

    public FaceDetectParams() {
    }
}
