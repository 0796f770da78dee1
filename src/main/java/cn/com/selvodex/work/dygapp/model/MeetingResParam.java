/*
 * Collects the values for creating a meeting: a subject, media types, start time and length as
 * Strings, and a list of attendee entries built from the nested JoinPersonsParam type.
 */
package cn.com.selvodex.work.dygapp.model;

import java.util.List;

/**
 * 创建会议的参数实体对象
 *
 */
public class MeetingResParam {
    private String subject;//会议召开名称
    private String mediaTypes;//参会方式
    private String startTime;//会议开始时间
    /**
     * Length is text, so no unit or numeric range is checked here.
     */
    private String length;//会议持续时长
    private List<JoinPersonsParam> attendees;//参会人信息

    public List<JoinPersonsParam> getAttendees() {
        return attendees;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getAttendees;
     * null is accepted.
     */
    public void setAttendees(List<JoinPersonsParam> attendees) {
        this.attendees = attendees;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getMediaTypes() {
        return mediaTypes;
    }

    public void setMediaTypes(String mediaTypes) {
        this.mediaTypes = mediaTypes;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Static nested, so entries can be created without an outer MeetingResParam.
     */
    public static class JoinPersonsParam {
        private String userUUID;//参会人用户编号
        /**
         * A String, not a boolean; the values it takes are left to the caller.
         */
        private String sms;//是否自动发送短信

        public String getSms() {
            return sms;
        }

        public void setSms(String sms) {
            this.sms = sms;
        }

        public String getUserUUID() {
            return userUUID;
        }

        public void setUserUUID(String userUUID) {
            this.userUUID = userUUID;
        }
    }
}
