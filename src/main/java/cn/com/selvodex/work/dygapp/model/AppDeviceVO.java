/*
 * Carries one flat record of 31 properties as a mutable bean, each a private field with a getter
 * that returns it and a setter that overwrites it, and no validation, conversion or derived
 * values. Twenty-eight properties are Strings, including the ones named as dates, while pdresult,
 * serialnum and done are Integers. With no constructor declared, an object starts with every field
 * null and is filled only through the setters.
 */
package cn.com.selvodex.work.dygapp.model;

public class AppDeviceVO {
    /**
     * A getter called before its setter returns null, so any reader must allow for any property
     * being unset.
     */
    private String devid;

    private String devcode;

    private String devname;

    private String devmodel;

    private String devspec;

    /**
     * Id and name properties come in pairs here and for location, status, cworg and devdept; the
     * bean stores each half on its own, so setting an id never changes or checks the matching
     * name.
     */
    private String devtypeid;

    private String devtypename;

    private String devlocationid;

    private String devlocationname;

    private String devstatusid;

    private String devstatusname;

    private String cworgid;

    private String cworgname;

    private String usercode;

    private String username;

    private String devdeptid;

    private String devdeptname;

    /**
     * Kept as plain text rather than a date type, and nothing parses or checks its format; sorting
     * such values as Strings orders them by characters, not by time.
     */
    private String dstartdate;

    private String billid;

    private String billbid;

    /**
     * Boxed Integer, so null stands for unset; unboxing it to int while it is null, for example in
     * arithmetic or a switch, throws NullPointerException.
     */
    private Integer pdresult;

    private String pdusercode;

    private String pdusername;

    private String pddate;

    private String vnote;

    /**
     * Also boxed and nullable; nothing here keeps serial numbers unique or in sequence across
     * records.
     */
    private Integer serialnum;

    /**
     * orgid and deptid are separate from cworgid and devdeptid, and no setter copies a value from
     * one of these fields to another.
     */
    private String orgid;

    private String deptid;

    private String equipdeptid;

    private String dcheckdate;

    /**
     * Stored as any Integer or null; the bean does not limit it to 0 and 1, so code reading it as
     * a flag must decide what other values mean.
     */
    private Integer done;

    /**
     * Accessors return and assign the same reference with no copying, trimming or null checks.
     */
    public String getDevid() {
        return devid;
    }

    public void setDevid(String devid) {
        this.devid = devid;
    }

    public String getDevcode() {
        return devcode;
    }

    public void setDevcode(String devcode) {
        this.devcode = devcode;
    }

    public String getDevname() {
        return devname;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public String getDevmodel() {
        return devmodel;
    }

    public void setDevmodel(String devmodel) {
        this.devmodel = devmodel;
    }

    public String getDevspec() {
        return devspec;
    }

    public void setDevspec(String devspec) {
        this.devspec = devspec;
    }

    public String getDevtypeid() {
        return devtypeid;
    }

    public void setDevtypeid(String devtypeid) {
        this.devtypeid = devtypeid;
    }

    public String getDevtypename() {
        return devtypename;
    }

    public void setDevtypename(String devtypename) {
        this.devtypename = devtypename;
    }

    public String getDevlocationid() {
        return devlocationid;
    }

    public void setDevlocationid(String devlocationid) {
        this.devlocationid = devlocationid;
    }

    public String getDevlocationname() {
        return devlocationname;
    }

    public void setDevlocationname(String devlocationname) {
        this.devlocationname = devlocationname;
    }

    public String getDevstatusid() {
        return devstatusid;
    }

    public void setDevstatusid(String devstatusid) {
        this.devstatusid = devstatusid;
    }

    public String getDevstatusname() {
        return devstatusname;
    }

    public void setDevstatusname(String devstatusname) {
        this.devstatusname = devstatusname;
    }

    public String getCworgid() {
        return cworgid;
    }

    public void setCworgid(String cworgid) {
        this.cworgid = cworgid;
    }

    public String getCworgname() {
        return cworgname;
    }

    public void setCworgname(String cworgname) {
        this.cworgname = cworgname;
    }

    public String getUsercode() {
        return usercode;
    }

    public void setUsercode(String usercode) {
        this.usercode = usercode;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDevdeptid() {
        return devdeptid;
    }

    public void setDevdeptid(String devdeptid) {
        this.devdeptid = devdeptid;
    }

    public String getDevdeptname() {
        return devdeptname;
    }

    public void setDevdeptname(String devdeptname) {
        this.devdeptname = devdeptname;
    }

    public String getDstartdate() {
        return dstartdate;
    }

    public void setDstartdate(String dstartdate) {
        this.dstartdate = dstartdate;
    }

    public String getBillid() {
        return billid;
    }

    public void setBillid(String billid) {
        this.billid = billid;
    }

    public String getBillbid() {
        return billbid;
    }

    public void setBillbid(String billbid) {
        this.billbid = billbid;
    }

    public Integer getPdresult() {
        return pdresult;
    }

    public void setPdresult(Integer pdresult) {
        this.pdresult = pdresult;
    }

    public String getPdusercode() {
        return pdusercode;
    }

    public void setPdusercode(String pdusercode) {
        this.pdusercode = pdusercode;
    }

    public String getPdusername() {
        return pdusername;
    }

    public void setPdusername(String pdusername) {
        this.pdusername = pdusername;
    }

    public String getPddate() {
        return pddate;
    }

    public void setPddate(String pddate) {
        this.pddate = pddate;
    }

    public String getVnote() {
        return vnote;
    }

    public void setVnote(String vnote) {
        this.vnote = vnote;
    }

    public Integer getSerialnum() {
        return serialnum;
    }

    public void setSerialnum(Integer serialnum) {
        this.serialnum = serialnum;
    }

    public String getOrgid() {
        return orgid;
    }

    public void setOrgid(String orgid) {
        this.orgid = orgid;
    }

    public String getDeptid() {
        return deptid;
    }

    public void setDeptid(String deptid) {
        this.deptid = deptid;
    }

    public String getEquipdeptid() {
        return equipdeptid;
    }

    public void setEquipdeptid(String equipdeptid) {
        this.equipdeptid = equipdeptid;
    }

    public String getDcheckdate() {
        return dcheckdate;
    }

    /**
     * Date-named setters accept any String, including empty text, and store it unchanged.
     */
    public void setDcheckdate(String dcheckdate) {
        this.dcheckdate = dcheckdate;
    }

    public Integer getDone() {
        return done;
    }

    public void setDone(Integer done) {
        this.done = done;
    }
}
