/*
 * Describes one app release record. It holds identity, display name, package, version code and
 * name, icon and splash strings, share and file links, a message count, a force-update flag, a
 * deletion marker and audit fields. Numeric fields are boxed Long and Integer, so each reads null
 * when absent. Callers that unbox them into primitives must check for null first, or a
 * NullPointerException follows. It is a plain data holder with a getter and setter per field.
 */
package com.android.mxt.beans;

public class SysVersion {

    /**
     * Boxed id that reads null until set, unlike the primitive ids in SysDic and UserComplaint,
     * which read 0.
     */
    private Long id;
    private String versionTitle;
    private String name;
    private String packageName;
    private String remark;
    /**
     * Comparing this with an int, for example verCode > 12, unboxes it and throws if it is null.
     */
    private Integer verCode;
    private String verCodeName;
    private String icon;
    private String splash;
    private String shareUrl;
    /**
     * Held as plain text; no URL parsing or checks happen in this class.
     */
    private String verFileUrl;
    /**
     * A nullable count; assigning it to an int throws when it is null.
     */
    private Integer msgCount;
    /**
     * A nullable Integer flag; this class fixes no meaning for its values.
     */
    private Integer ifForceUpdate;
    private String createBy;
    private String createTime;
    private String updateTime;
    /**
     * A nullable Integer; as with ifForceUpdate, its values carry no meaning inside this class.
     */
    private Integer del;

    public String getCreateBy() {
        return createBy;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Integer getDel() {
        return del;
    }

    public String getIcon() {
        return icon;
    }

    public Long getId() {
        return id;
    }

    public Integer getIfForceUpdate() {
        return ifForceUpdate;
    }

    public Integer getMsgCount() {
        return msgCount;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getRemark() {
        return remark;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getSplash() {
        return splash;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public Integer getVerCode() {
        return verCode;
    }

    public String getVerCodeName() {
        return verCodeName;
    }

    public String getVerFileUrl() {
        return verFileUrl;
    }

    public String getVersionTitle() {
        return versionTitle;
    }

    public void setCreateBy(String createBy) {
        this.createBy = createBy;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDel(Integer del) {
        this.del = del;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIfForceUpdate(Integer ifForceUpdate) {
        this.ifForceUpdate = ifForceUpdate;
    }

    public void setMsgCount(Integer msgCount) {
        this.msgCount = msgCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setSplash(String splash) {
        this.splash = splash;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVerCode(Integer verCode) {
        this.verCode = verCode;
    }

    public void setVerCodeName(String verCodeName) {
        this.verCodeName = verCodeName;
    }

    public void setVerFileUrl(String verFileUrl) {
        this.verFileUrl = verFileUrl;
    }

    public void setVersionTitle(String versionTitle) {
        this.versionTitle = versionTitle;
    }
}
