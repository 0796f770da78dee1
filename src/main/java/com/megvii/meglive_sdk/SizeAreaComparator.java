/*
 * Sorts preview sizes by how close their area is to the target area in ConfigUtils, closest first.
 */
package com.megvii.meglive_sdk;

import android.hardware.Camera;

import java.util.Comparator;

public final class SizeAreaComparator implements Comparator<Camera.Size> {
    @Override
    public int compare(Camera.Size size1, Camera.Size size2) {
        int area1 = size1.width * size1.height;
        int targetArea = ConfigUtils.targetPreviewHeight * ConfigUtils.targetPreviewWidth;
        int area2 = size2.width * size2.height;
        // With a 640×480 target, 640×480 scores 0 and 1280×720 scores 614400, so 640×480 sorts
        // first.
        return Math.abs(area1 - targetArea) - Math.abs(area2 - targetArea);
    }
}
