/*
 * Serializable snapshot of one liveness result: quality and detection codes, progress, failure
 * score, per-step values and extra data.
 */
package com.megvii.meglive_sdk;

import java.io.Serializable;

public class LivenessDetectResult implements Serializable {
    public int qualityResult;
    public int detectResult;
    public float progress;
    public String failedScore;
    public int[] stepValues;
    public String extraData;
    /**
     * Starts at -1 until a step is assigned.
     */
    public int currentStep = -1;

    /**
     * Prints only currentStep, the two codes, progress and failedScore, plus a fixed
     * isChangeBadImage=false, so a fresh object prints FMPLivenessDetectResult{currentStep=-1,
     * qualityResult=0, detectResult=0, progress=0.0, failedScore='null', isChangeBadImage=false}.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("FMPLivenessDetectResult{currentStep=");
        sb.append(this.currentStep);
        sb.append(", qualityResult=");
        sb.append(this.qualityResult);
        sb.append(", detectResult=");
        sb.append(this.detectResult);
        sb.append(", progress=");
        sb.append(this.progress);
        sb.append(", failedScore='");
        sb.append(this.failedScore);
        sb.append('\'');
        sb.append(", isChangeBadImage=false");
        sb.append('}');
        return sb.toString();
    }
}
