/*
 * Models a tree of dictionary entries. Each node carries a code, name, description, two value
 * strings, a sort number, a type, an enabled flag and audit times. A node points to its parent by
 * parentId and holds its own children in a list of the same type. hasMore tells a caller whether a
 * node has children, so a recursive walk can stop at leaves. All other members are plain get/set.
 */
package com.android.mxt.beans;

import java.util.List;

public class SysDic {
    /**
     * Null or empty at a leaf; hasMore treats both cases alike.
     */
    private List<SysDic> children;
    private String createTime;
    private String dicCode;
    private String dicDesc;
    private String dicName;
    private String dicValue;
    private String dicValue2;
    /**
     * Primitive long, so an unset id reads 0.
     */
    private long id;
    /**
     * Enabled flag stored as an int; no value is interpreted in this class.
     */
    private int ifEnabled;
    /**
     * Links upward by id only. Nothing here checks that it matches a node whose children list
     * contains this one.
     */
    private long parentId;
    /**
     * Sort key; nothing in this class orders children by it.
     */
    private int sortNum;
    private int type;
    private String updateTime;

    public List<SysDic> getChildren() {
        return children;
    }



    public String getCreateTime() {
        return createTime;
    }

    public String getDicCode() {
        return dicCode;
    }

    public String getDicDesc() {
        return dicDesc;
    }

    public String getDicName() {
        return dicName;
    }

    public String getDicValue() {
        return dicValue;
    }

    public String getDicValue2() {
        return dicValue2;
    }

    public long getId() {
        return id;
    }

    public int getIfEnabled() {
        return ifEnabled;
    }

    public long getParentId() {
        return parentId;
    }

    public int getSortNum() {
        return sortNum;
    }

    public int getType() {
        return type;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * Guards against null before calling size. A null list gives false, an empty list gives false,
     * and one or more children give true.
     */
    public boolean hasMore() {
        return children != null && children.size() > 0;
    }

    /**
     * Replaces the whole list; it is not merged with any previous children.
     */
    public void setChildren(List<SysDic> children) {
        this.children = children;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDicCode(String dicCode) {
        this.dicCode = dicCode;
    }

    public void setDicDesc(String dicDesc) {
        this.dicDesc = dicDesc;
    }

    public void setDicName(String dicName) {
        this.dicName = dicName;
    }

    public void setDicValue(String dicValue) {
        this.dicValue = dicValue;
    }

    public void setDicValue2(String dicValue2) {
        this.dicValue2 = dicValue2;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIfEnabled(int ifEnabled) {
        this.ifEnabled = ifEnabled;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setSortNum(int sortNum) {
        this.sortNum = sortNum;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
