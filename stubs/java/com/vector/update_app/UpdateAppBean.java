package com.vector.update_app;

import java.io.Serializable;

/**
 * Stand-in for the update-app library's version-info bean (com.vector.update_app.UpdateAppBean):
 * the new version's facts that the app fills in parseJson and the update manager reads.
 */
public class UpdateAppBean implements Serializable {

    private String update;
    private String new_version;
    private String apk_file_url;
    private String target_size;

    /** "Yes" when a newer version is offered. */
    public boolean isUpdate() {
        return "Yes".equals(update);
    }

    public void setUpdate(String update) {
        this.update = update;
    }

    public String getNewVersion() {
        return new_version;
    }

    public void setNewVersion(String new_version) {
        this.new_version = new_version;
    }

    public String getApkFileUrl() {
        return apk_file_url;
    }

    public void setApkFileUrl(String apk_file_url) {
        this.apk_file_url = apk_file_url;
    }

    /**
     * Never set here, so always null; the library's bean has setTargetSize.
     */
    public String getTargetSize() {
        return target_size;
    }
}
