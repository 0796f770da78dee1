/*
 * Holds one conference's details as twelve String properties behind getters and setters, with no
 * parsing or checks between them. It implements Serializable and every field is a String, so
 * default Java serialization can write and read an instance as a whole.
 */
package cn.com.selvodex.work.dygapp.model;

import java.io.Serializable;

/**
 * 会议的基本信息
 *
 */
public class MeetingInfo implements Serializable {
    /**
     * Every field is null until its setter runs, since no constructor or initialiser sets them.
     */
    private String conferenceID; // 会议的唯一ID
    private String chairJoinUri; // 主持人的连接
    private String audienceJoinUri; // 参会人的连接
    /**
     * State is free text with no enum or fixed set of values enforced, so comparisons must use the
     * exact string the caller stored.
     */
    private String conferenceState; // 会议的状态
    private String scheduserName; // 会议预约人名称
    /**
     * A single String, so several media types, if any, share one text value whose layout this
     * class does not define.
     */
    private String mediaTypes; // 参会类型
    private String accessNumber; // 会议接入号码
    private String generalPassword; // 普通参会密码
    private String chairPassword; // 主持人密码
    /**
     * Start and end are independent Strings; nothing checks their format or that the end comes
     * after the start.
     */
    private String startTime; // 会议开始时间
    private String endTime; // 会议结束时间
    private String subject; // 会议名称

    public String getConferenceID() {
        return conferenceID;
    }

    public void setConferenceID(String conferenceID) {
        this.conferenceID = conferenceID;
    }

    public String getChairJoinUri() {
        return chairJoinUri;
    }

    public void setChairJoinUri(String chairJoinUri) {
        this.chairJoinUri = chairJoinUri;
    }

    public String getConferenceState() {
        return conferenceState;
    }

    public void setConferenceState(String conferenceState) {
        this.conferenceState = conferenceState;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAudienceJoinUri() {
        return audienceJoinUri;
    }

    public void setAudienceJoinUri(String audienceJoinUri) {
        this.audienceJoinUri = audienceJoinUri;
    }

    public String getScheduserName() {
        return scheduserName;
    }

    public void setScheduserName(String scheduserName) {
        this.scheduserName = scheduserName;
    }

    public String getMediaTypes() {
        return mediaTypes;
    }

    public void setMediaTypes(String mediaTypes) {
        this.mediaTypes = mediaTypes;
    }

    public String getAccessNumber() {
        return accessNumber;
    }

    public void setAccessNumber(String accessNumber) {
        this.accessNumber = accessNumber;
    }

    public String getGeneralPassword() {
        return generalPassword;
    }

    public void setGeneralPassword(String generalPassword) {
        this.generalPassword = generalPassword;
    }

    public String getChairPassword() {
        return chairPassword;
    }

    public void setChairPassword(String chairPassword) {
        this.chairPassword = chairPassword;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
