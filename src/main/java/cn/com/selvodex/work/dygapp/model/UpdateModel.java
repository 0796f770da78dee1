/*
 * Adds the server's own version fields to the update library's UpdateAppBean. One object can then
 * be handed to that library while still carrying app_url, version_code and version_message.
 */
package cn.com.selvodex.work.dygapp.model;

import com.vector.update_app.UpdateAppBean;

/**
 * 版本更新信息
 */
public class UpdateModel extends UpdateAppBean {
    private String app_url; // 安装包相对地址
    private String version_code; // 版本号
    private String version_message; // 更新说明

    public String getApp_url() {
        return app_url;
    }

    public String getVersion_code() {
        return version_code;
    }

    public String getVersion_message() {
        return version_message;
    }
}
