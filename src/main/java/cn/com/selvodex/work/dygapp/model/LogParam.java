/*
 * Carries the login request and the login reply in one object. The client fills account, password,
 * device details, app version and SMS code. The reply supplies token, name, login type and the
 * nested person info. UserPersenter turns it into JSON with Gson, so the field names are the JSON
 * keys, and renaming a field changes what is sent and read.
 */
package cn.com.selvodex.work.dygapp.model;

/**
 * 登录参数，也是登录返回的用户信息（加密保存在本地）
 */
public class LogParam {
    private String user_code; // 账号
    private String user_password; // 密码
    private String user_name; // 姓名
    private String user_deptname; // 部门
    private String token;
    /**
     * Held as a string, so checks compare text, not numbers.
     */
    private String loginType; // 0:无限制 1:新设备 2:首次登录
    private PersonInfo personInfo; // 人员信息
    /**
     * Boxed, so it is null when the reply omits it. Unboxing a null at a call site throws
     * NullPointerException.
     */
    private Boolean isGoToMain;
    private Boolean isSFUemAuth; // 是否做零信任认证
    /**
     * Primitive, so it is always serialized and defaults to false.
     */
    private boolean remember; // 记住密码
    private String device_uuid;
    private String device_brand;
    private String device_model;
    private String device_type;
    private String device_os_version;
    private String app_version;
    private String code; // 新设备登录的短信验证码

    /**
     * Has no setters, so its fields are filled only when a reply is deserialized.
     */
    public static class PersonInfo {
        private String mobile;
        private String base; // 所属基地

        public String getMobile() {
            return mobile;
        }

        public String getBase() {
            return base;
        }
    }

    public String getUser_code() {
        return user_code;
    }

    public void setUser_code(String user_code) {
        this.user_code = user_code;
    }

    public String getUser_password() {
        return user_password;
    }

    public void setUser_password(String user_password) {
        this.user_password = user_password;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_deptname() {
        return user_deptname;
    }

    public void setUser_deptname(String user_deptname) {
        this.user_deptname = user_deptname;
    }

    public String getToken() {
        return token;
    }

    public String getLoginType() {
        return loginType;
    }

    public PersonInfo getPersonInfo() {
        return personInfo;
    }

    /**
     * Returns the wrapper, which may be null, not a plain boolean.
     */
    public Boolean isGoToMain() {
        return isGoToMain;
    }

    public void setIsGoToMain(Boolean isGoToMain) {
        this.isGoToMain = isGoToMain;
    }

    public Boolean isSFUemAuth() {
        return isSFUemAuth;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

    public String getDevice_uuid() {
        return device_uuid;
    }

    public void setDevice_uuid(String device_uuid) {
        this.device_uuid = device_uuid;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_os_version() {
        return device_os_version;
    }

    public void setDevice_os_version(String device_os_version) {
        this.device_os_version = device_os_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
