/*
 * Plain holder for one note row: a title, content, state, creation day and modification time, with
 * a nullable Long key. The all-argument constructor takes these in column order for the DAO that
 * reads the row. The no-argument constructor leaves _id and the Strings null and sets state and
 * time to 0.
 */
package com.android.mxt.db.tables;

/**
 * 数据库的实体类，定义数据库中表的字段
 * A private note.
 */
public class Note {

    /**
     * Null until a key has been assigned.
     */
    private Long _id;
    //标题
    private String hintTitle;
    //内容
    private String content;
    /**
     * A primitive int, so it is 0 unless set; no values are defined in this class.
     */
    private int state;
    //创建日期
    private String day;
    //修改时间
    private long time;

    /**
     * The argument order follows the column order, which NoteDao.readEntity relies on.
     */
    public Note(Long _id, String hintTitle, String content, int state, String day, long time) {
        this._id = _id;
        this.hintTitle = hintTitle;
        this.content = content;
        this.state = state;
        this.day = day;
        this.time = time;
    }

    public Note() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getHintTitle() {
        return this.hintTitle;
    }

    public void setHintTitle(String hintTitle) {
        this.hintTitle = hintTitle;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDay() {
        return this.day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public long getTime() {
        return this.time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
