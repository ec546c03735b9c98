/*
 * A plain holder for one row of the PassWord table, read and written by PasswordDao. PasswordDao's
 * readEntity fills it through the nine-argument constructor, whose parameters follow the table's
 * column order. Its other overload starts from an existing object and uses the setters.
 */
package com.android.mxt.db.tables;

/**
 * 数据库的实体类，定义数据库中表的字段
 */
public class Password {

    /**
     * Stays null until the row is inserted; PasswordDao.updateKeyAfterInsert then stores the id
     * SQLite assigned.
     */
    private Long _id;
    //表中的字段
    public String name;
    public String alias;
    public String password;
    private String pinyin;  //拼音
    private String jianpin; //拼音缩写
    private String word;
    /**
     * A primitive, stored in a NOT NULL column, so an object built with the no-argument
     * constructor saves 0 here and in type.
     */
    public long time;
    public int type;

    /**
     * Parameter order must stay in step with PasswordDao.readEntity, which passes column values in
     * table order.
     */
    public Password(Long _id, String name, String alias, String password, String pinyin, String jianpin, String word, long time, int type) {
        this._id = _id;
        this.name = name;
        this.alias = alias;
        this.password = password;
        this.pinyin = pinyin;
        this.jianpin = jianpin;
        this.word = word;
        this.time = time;
        this.type = type;
    }

    public Password() {
    }

    public String getAlias() {
        return this.alias;
    }

    public String getJianpin() {
        return this.jianpin;
    }

    public String getName() {
        return this.name;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public long getTime() {
        return this.time;
    }

    public int getType() {
        return this.type;
    }

    public String getWord() {
        return this.word;
    }

    public Long get_id() {
        return this._id;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setJianpin(String jianpin) {
        this.jianpin = jianpin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }
}
