/*
 * Holds one row of the RemindMain table, with fields in the table's column order. RemindMainDao
 * builds instances through the all-argument constructor when reading a row and reads the getters
 * when binding one.
 */
package com.android.mxt.db.tables;

/**
 * 数据库的实体类，定义数据库中表的字段
 * The summary of one plan period.
 */
public class RemindMain {

    /**
     * Null until the object is inserted, when RemindMainDao stores the generated row id here.
     */
    private Long _id;
    //0 日 / 1 周 / 2 月
    private int type;
    private int year;
    private int month;
    private int day;
    /**
     * hour and week are Strings and may be null, matching the nullable HOUR and WEEK text columns;
     * the int fields map to NOT NULL columns.
     */
    private String hour;
    private String week;
    private int position;
    /**
     * total and progress are plain ints, and nothing here checks their range or links one to the
     * other.
     */
    private int total;
    private int progress;

    /**
     * The argument order follows the column order, which RemindMainDao.readEntity relies on.
     */
    public RemindMain(Long _id, int type, int year, int month, int day, String hour, String week, int position, int total, int progress) {
        this._id = _id;
        this.type = type;
        this.year = year;
        this.month = month;
        this.day = day;
        this.hour = hour;
        this.week = week;
        this.position = position;
        this.total = total;
        this.progress = progress;
    }

    /**
     * Leaves every int at 0 and _id, hour and week null, so an object built this way and then
     * inserted gets a new key.
     */
    public RemindMain() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getYear() {
        return this.year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return this.month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return this.day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public String getHour() {
        return this.hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getWeek() {
        return this.week;
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTotal() {
        return this.total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
