/*
 * Holds one private contact as a greenDAO entity with thirteen fields. A full constructor sets
 * them all at once, while a no-argument constructor plus setters fills them in step by step. Every
 * field has a plain getter and setter with no checks, so any value, including null strings, is
 * stored as given.
 */
package com.android.mxt.db.tables;

/**
 * 数据库的实体类，定义数据库中表的字段
 * A private e-mail contact.
 */
public class Email {

    /**
     * Boxed Long, so a contact that has not been inserted yet can have no id.
     */
    private Long _id;
    //姓名
    private String f_name;
    //邮箱
    private String f_email;
    //备注
    private String f_desc;
    //公司
    private String f_company;
    //部门
    private String f_dep;
    //职位
    private String f_pos;
    //电话
    private String f_phone;
    //地址
    private String f_address;
    //重要联系人 0/1
    private int f_important;
    //拼音
    private String pinyin;
    //拼音缩写
    private String jianpin;
    //首字母
    private String word;

    /**
     * The argument order follows the column order, which EmailDao.readEntity relies on.
     */
    public Email(Long _id, String f_name, String f_email, String f_desc, String f_company, String f_dep, String f_pos, String f_phone, String f_address, int f_important, String pinyin, String jianpin, String word) {
        // Strings are kept exactly as passed, null included; nothing here trims or validates them.
        this._id = _id;
        this.f_name = f_name;
        this.f_email = f_email;
        this.f_desc = f_desc;
        this.f_company = f_company;
        this.f_dep = f_dep;
        this.f_pos = f_pos;
        this.f_phone = f_phone;
        this.f_address = f_address;
        // Any int is accepted; nothing here limits f_important to 0 or 1, so callers must keep
        // that rule.
        this.f_important = f_important;
        // pinyin, jianpin and word are stored apart from f_name, so setF_name does not recompute
        // them; callers must update them together with the name.
        this.pinyin = pinyin;
        this.jianpin = jianpin;
        this.word = word;
    }

    /**
     * Leaves _id and all strings null and f_important 0, as the starting state before setters run.
     */
    public Email() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getF_name() {
        return this.f_name;
    }

    public void setF_name(String f_name) {
        this.f_name = f_name;
    }

    public String getF_email() {
        return this.f_email;
    }

    public void setF_email(String f_email) {
        this.f_email = f_email;
    }

    public String getF_desc() {
        return this.f_desc;
    }

    public void setF_desc(String f_desc) {
        this.f_desc = f_desc;
    }

    public String getF_company() {
        return this.f_company;
    }

    public void setF_company(String f_company) {
        this.f_company = f_company;
    }

    public String getF_dep() {
        return this.f_dep;
    }

    public void setF_dep(String f_dep) {
        this.f_dep = f_dep;
    }

    public String getF_pos() {
        return this.f_pos;
    }

    public void setF_pos(String f_pos) {
        this.f_pos = f_pos;
    }

    public String getF_phone() {
        return this.f_phone;
    }

    public void setF_phone(String f_phone) {
        this.f_phone = f_phone;
    }

    public String getF_address() {
        return this.f_address;
    }

    public void setF_address(String f_address) {
        this.f_address = f_address;
    }

    public int getF_important() {
        return this.f_important;
    }

    public void setF_important(int f_important) {
        this.f_important = f_important;
    }

    public String getPinyin() {
        return this.pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getJianpin() {
        return this.jianpin;
    }

    public void setJianpin(String jianpin) {
        this.jianpin = jianpin;
    }

    public String getWord() {
        return this.word;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
