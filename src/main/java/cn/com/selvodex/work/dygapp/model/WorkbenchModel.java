/*
 * One workbench menu entry, with every value kept as a received string. It is Serializable, so
 * entries can be passed between screens. Only the name and category have setters, so only those
 * can change after loading.
 */
package cn.com.selvodex.work.dygapp.model;

import java.io.Serializable;

/**
 * 工作台菜单
 */
public class WorkbenchModel implements Serializable {
    private String id;
    private String menu_name; // 菜单名称
    private String menu_url; // 菜单地址
    private String menu_icon; // 菜单图标（相对地址）
    private String newType; // 菜单分类
    private String base; // 适用基地
    /**
     * A text flag rather than a boolean, so checks compare strings.
     */
    private String showMenu; // Y:显示

    public String getId() {
        return id;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public String getMenu_url() {
        return menu_url;
    }

    public String getMenu_icon() {
        return menu_icon;
    }

    public String getNewType() {
        return newType;
    }

    public void setNewType(String newType) {
        this.newType = newType;
    }

    public String getBase() {
        return base;
    }

    public String getShowMenu() {
        return showMenu;
    }
}
