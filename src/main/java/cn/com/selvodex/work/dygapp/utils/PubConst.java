/*
 * Holds the debug flag and picks server addresses either by build type or by the dygapp.base_url
 * system property.
 */
package cn.com.selvodex.work.dygapp.utils;

import cn.com.selvodex.work.dygapp.BuildConfig;

/**
 * 公共常量：环境与服务器地址
 */
public class PubConst {

    public static final boolean isDebug = BuildConfig.DEBUG;

    // 正式环境地址
    private static final String RELEASE_URL = "https://m.portal.example";

    /**
     * 服务器地址（不以/结尾），可由系统属性dygapp.base_url指定
     */
    public static String getBaseUrl() {
        // The property, when set, replaces the release address without any check.
        return System.getProperty("dygapp.base_url", RELEASE_URL);
    }

    /**
     * 调试时用测试地址，否则用正式地址
     */
    public static String getEnvironment(String testUrl, String releaseUrl) {
        return isDebug ? testUrl : releaseUrl;
    }
}
