/*
 * A pushed to-do message kept as plain strings and a flag. It is Serializable, so it can travel
 * whole in an Intent or Bundle. Most fields have setters, so it can be built locally as well as
 * read.
 */
package cn.com.selvodex.work.dygapp.model;

import java.io.Serializable;

/**
 * 推送的待办消息
 */
public class MessageModel implements Serializable {
    /**
     * Has a setter but no getter here.
     */
    private int id;
    /**
     * time and receiveTime are stored as given, with no parsing or format check.
     */
    private String time;
    private String type;
    private String title;
    private String content;
    private String receiveTime; // 接收时间
    /**
     * Defaults to false, so a newly built message counts as unread until setCheck(true).
     */
    private boolean check; // 是否已查看
    private String openurl; // 点击打开的地址

    public void setId(int id) {
        this.id = id;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(String receiveTime) {
        this.receiveTime = receiveTime;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getOpenurl() {
        return openurl;
    }

    public void setOpenurl(String openurl) {
        this.openurl = openurl;
    }
}
