/*
 * One node of the contact tree, either a department or a person. Its children sit in childs, so a
 * whole subtree can be held and passed around as a single Serializable object.
 */
package cn.com.selvodex.work.dygapp.model;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录节点：部门或人员
 */
public class MeetingPersonModel implements Serializable {
    private String id;
    private String code; // 编码
    private String name; // 名称
    private String parentCode; // 上级部门编码
    private String parentName; // 上级部门名称
    private String phone;
    private String type; // 0:部门
    /**
     * Null when a reply omits it, so leaves may carry null instead of an empty list. Serializing a
     * node walks its whole subtree, so the list implementation must be Serializable too.
     */
    private List<MeetingPersonModel> childs; // 下级

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getPhone() {
        return phone;
    }

    public String getType() {
        return type;
    }

    public List<MeetingPersonModel> getChilds() {
        return childs;
    }
}
