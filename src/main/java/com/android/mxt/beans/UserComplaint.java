/*
 * Holds one complaint record. It stores the complaint description, contact text, a type reference,
 * handling details (who, when, status, notes), an id, a hash string, a deletion marker and audit
 * times. It is a plain data holder with one getter and one setter per field and no other logic.
 */
package com.android.mxt.beans;

public class UserComplaint {
    private String complaintDesc;
    private String concatInfo;
    private String createTime;
    /**
     * Boxed Integer, so it can be null, unlike handlerStatus, which defaults to 0.
     */
    private Integer del;
    private String handlerBy;
    private String handlerDesc;
    /**
     * Primitive int, so an unset status reads 0; this class defines no status values.
     */
    private int handlerStatus;
    private String handlerTime;
    /**
     * Primitive long that reads 0 until set.
     */
    private long id;
    /**
     * Kept as an opaque string; nothing here computes or checks it.
     */
    private String oaidHash;
    /**
     * The type reference is a String, while the other ids in this package are numeric.
     */
    private String typeDicId;
    private String updateTime;

    public String getComplaintDesc() {
        return complaintDesc;
    }

    public String getConcatInfo() {
        return concatInfo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getDel() {
        return del;
    }

    public String getHandlerBy() {
        return handlerBy;
    }

    public String getHandlerDesc() {
        return handlerDesc;
    }

    public int getHandlerStatus() {
        return handlerStatus;
    }

    public String getHandlerTime() {
        return handlerTime;
    }

    public long getId() {
        return id;
    }

    public String getOaidHash() {
        return oaidHash;
    }

    public String getTypeDicId() {
        return typeDicId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setComplaintDesc(String complaintDesc) {
        this.complaintDesc = complaintDesc;
    }

    public void setConcatInfo(String concatInfo) {
        this.concatInfo = concatInfo;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDel(Integer del) {
        this.del = del;
    }

    public void setHandlerBy(String handlerBy) {
        this.handlerBy = handlerBy;
    }

    public void setHandlerDesc(String handlerDesc) {
        this.handlerDesc = handlerDesc;
    }

    public void setHandlerStatus(int handlerStatus) {
        this.handlerStatus = handlerStatus;
    }

    public void setHandlerTime(String handlerTime) {
        this.handlerTime = handlerTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOaidHash(String oaidHash) {
        this.oaidHash = oaidHash;
    }

    public void setTypeDicId(String typeDicId) {
        this.typeDicId = typeDicId;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
