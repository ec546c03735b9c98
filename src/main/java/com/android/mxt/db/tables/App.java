/*
 * Holds one row of the App table as AppDao reads and writes it, with one getter and one setter per
 * column and no checks.
 */
package com.android.mxt.db.tables;

/**
 * 数据库的实体类，定义数据库中表的字段
 * An app added to the private app launcher.
 */
public class App {

    /**
     * Stays null until the row is inserted; AppDao.updateKeyAfterInsert then sets the generated
     * row id.
     */
    private Long _id;
    private String name;
    private String packageName;
    //选中 0/1
    private int check;
    /**
     * Primitive int like check, so an App from the no-argument constructor has position 0 and
     * check 0.
     */
    private int position;

    /**
     * The argument order follows the column order, which AppDao.readEntity relies on.
     */
    public App(Long _id, String name, String packageName, int check, int position) {
        this._id = _id;
        this.name = name;
        this.packageName = packageName;
        this.check = check;
        this.position = position;
    }

    public App() {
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

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getCheck() {
        return this.check;
    }

    /**
     * Accepts any int; only callers keep the 0/1 convention noted on the field.
     */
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
