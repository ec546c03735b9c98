/*
 * Plain holder for one bookmark row, which LinkDao reads and writes through these accessors and
 * the all-argument constructor. The no-argument constructor leaves _id, name, link and icon null
 * and sets check and position to 0.
 */
package com.android.mxt.db.tables;

/**
 * 数据库的实体类，定义数据库中表的字段
 * A bookmark of the private browser.
 */
public class Link {

    /**
     * A null id means the row has no key yet; LinkDao leaves it unbound so that the database
     * assigns one on insert.
     */
    private Long _id;
    private String name;
    private String link;
    //图标地址或本地路径
    private String icon;
    //选中 0/1
    private int check;
    /**
     * Stored in the NOT NULL POSITION column; it is 0 unless set.
     */
    private int position;

    /**
     * The argument order follows the column order, which LinkDao.readEntity relies on.
     */
    public Link(Long _id, String name, String link, String icon, int check, int position) {
        this._id = _id;
        this.name = name;
        this.link = link;
        this.icon = icon;
        this.check = check;
        this.position = position;
    }

    public Link() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return this.link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCheck() {
        return this.check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
