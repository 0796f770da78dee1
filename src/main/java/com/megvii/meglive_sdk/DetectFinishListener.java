package com.megvii.meglive_sdk;

/**
 * 检测监听
 */

public interface DetectFinishListener {
    /**
     * @param bizToken 业务id
     * @param error_code 错误码
     * @param reason 原因
     * @param detail 详情
     */
    void onDetectFinish(String bizToken, final int error_code, final String reason, final String detail);
}
