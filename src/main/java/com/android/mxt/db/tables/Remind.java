/*
 * Plain holder for one plan entry, with a nullable Long key and fifteen further fields. Only guid
 * and content are references; the other thirteen are int or long primitives, so each of them is 0
 * rather than null when not set. The all-argument constructor takes every field in declared order.
 */
package com.android.mxt.db.tables;

/**
 * 数据库的实体类，定义数据库中表的字段
 * A plan entry.
 */
public class Remind {

    /**
     * Null until a key has been assigned.
     */
    private Long _id;
    //0 日 / 1 周 / 2 月
    private int type;
    //重要 0/1
    private int important;
    private String guid;
    private String content;
    private int position;
    private int index;
    //完成 0/1
    private int state;
    //模板 0/1
    private int isMould;
    /**
     * Year, month and day are kept as three separate ints, and this class does no range check on
     * them; for example, month 13 is stored as given.
     */
    private int year;
    private int month;
    private int day;
    private long planTime;
    private long update;
    private long time;
    //日历事件 id
    private long eventId;

    /**
     * The argument order follows the column order, which RemindDao.readEntity relies on.
     */
    public Remind(Long _id, int type, int important, String guid, String content, int position, int index, int state, int isMould, int year, int month, int day, long planTime, long update, long time, long eventId) {
        // Assigns each argument to the field of the same name without checks. Because most of the
        // sixteen parameters are ints or longs, a swapped pair still compiles, so callers must
        // follow the declared order.
        this._id = _id;
        this.type = type;
        this.important = important;
        this.guid = guid;
        this.content = content;
        this.position = position;
        this.index = index;
        this.state = state;
        this.isMould = isMould;
        this.year = year;
        this.month = month;
        this.day = day;
        this.planTime = planTime;
        this.update = update;
        this.time = time;
        this.eventId = eventId;
    }

    /**
     * Leaves _id, guid and content null and every int and long field at 0. By the field comments,
     * that reads as a daily, not important, unfinished, non-template entry.
     */
    public Remind() {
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

    public int getImportant() {
        return this.important;
    }

    public void setImportant(int important) {
        this.important = important;
    }

    public String getGuid() {
        return this.guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getPosition() {
        return this.position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getIsMould() {
        return this.isMould;
    }

    public void setIsMould(int isMould) {
        this.isMould = isMould;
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

    public long getPlanTime() {
        return this.planTime;
    }

    public void setPlanTime(long planTime) {
        this.planTime = planTime;
    }

    public long getUpdate() {
        return this.update;
    }

    public void setUpdate(long update) {
        this.update = update;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getEventId() {
        return this.eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }
}
