/*
 * Holds one person entry as six String properties (member name, id type and number, an image
 * string, a check value and a new house address), each with a plain getter and setter and no
 * validation.
 */
package cn.com.selvodex.work.dygapp.model;

public class FamilyInfoModel {
    private String member_name;
    private String idtype;
    private String idno;
    /**
     * Only the text is held here; nothing encodes, decodes or checks it.
     */
    private String imagebase64;
    /**
     * A String, not a boolean, so any text or null can be stored.
     */
    private String ischeck;
    private String new_houseaddr;

    public String getIdno() {
        return idno;
    }

    public void setIdno(String idno) {
        this.idno = idno;
    }

    public String getIdtype() {
        return idtype;
    }

    public void setIdtype(String idtype) {
        this.idtype = idtype;
    }

    public String getImagebase64() {
        return imagebase64;
    }

    public void setImagebase64(String imagebase64) {
        this.imagebase64 = imagebase64;
    }

    public String getIscheck() {
        return ischeck;
    }

    public void setIscheck(String ischeck) {
        this.ischeck = ischeck;
    }

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getNew_houseaddr() {
        return new_houseaddr;
    }

    public void setNew_houseaddr(String new_houseaddr) {
        this.new_houseaddr = new_houseaddr;
    }
}
