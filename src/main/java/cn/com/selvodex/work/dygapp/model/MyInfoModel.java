/*
 * Read-only personal profile with only getters, no setters and no constructor arguments. Its
 * values therefore arrive only through reflective deserialization, such as Gson, keyed by these
 * field names. It is Serializable, so it can travel whole in an Intent or Bundle.
 */
package cn.com.selvodex.work.dygapp.model;

import java.io.Serializable;

/**
 * 个人信息
 */
public class MyInfoModel implements Serializable {
    private String username; // 姓名
    private String corpname; // 公司
    private String deptname; // 部门
    private String postname; // 岗位
    private String pinji; // 职级
    private String psnclname; // 人员类别
    private String mobile; // 手机
    private String officephone; // 办公电话
    private String shortTel; // 短号

    public String getUsername() {
        return username;
    }

    public String getCorpname() {
        return corpname;
    }

    public String getDeptname() {
        return deptname;
    }

    public String getPostname() {
        return postname;
    }

    public String getPinji() {
        return pinji;
    }

    public String getPsnclname() {
        return psnclname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOfficephone() {
        return officephone;
    }

    public String getShortTel() {
        return shortTel;
    }
}
