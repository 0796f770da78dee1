/*
 * Write-only request body for a password change. Gson serializes the fields under these names, so
 * renaming one changes the JSON keys that are sent.
 */
package cn.com.selvodex.work.dygapp.model;

/**
 * 修改密码参数
 */
public class ModifyPwdParam {
    private String usercode;
    private String phone;
    private String code; // 短信验证码
    private String password; // 新密码

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
