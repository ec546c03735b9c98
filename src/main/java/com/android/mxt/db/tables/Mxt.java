/*
 * Plain holder for one Mxt row: a file's name, path, type, password, size, time and day, with a
 * nullable Long key. MxtDao copies it to and from the table in the constructor's parameter order.
 * A null _id means the row has not been inserted yet, while size and time are primitives that are
 * never null and default to 0.
 */
package com.android.mxt.db.tables;

/**
 * 数据库的实体类，定义数据库中表的字段
 * A password package (.zip) and the password it was made with.
 */
public class Mxt {

    private Long _id;
    //文件名
    private String name;
    //文件路径
    private String path;
    //扩展名，不带点
    private String type;
    //解压密码
    private String password;
    //文件大小
    private long size;
    /**
     * Stored in the NOT NULL TIME column; it is 0 unless set.
     */
    private long time;
    //导入日期，按天分组
    private String day;

    /**
     * The argument order follows the column order, which MxtDao.readEntity relies on.
     */
    public Mxt(Long _id, String name, String path, String type, String password, long size, long time, String day) {
        this._id = _id;
        this.name = name;
        this.path = path;
        this.type = type;
        this.password = password;
        this.size = size;
        this.time = time;
        this.day = day;
    }

    /**
     * Leaves _id and every String null and sets size and time to 0, so the setters must fill in
     * the fields before the object holds a meaningful row.
     */
    public Mxt() {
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

    public String getPath() {
        return this.path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDay() {
        return this.day;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
