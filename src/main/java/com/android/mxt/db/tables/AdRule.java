package com.android.mxt.db.tables;

/**
 * 数据库的实体类，定义数据库中表的字段
 * An ad-block rule of the browser.
 */
public class AdRule {

    private Long _id;
    //规则类型，如 DOMAIN
    private String type;
    private String rule;
    private int state;

    /**
     * The argument order follows the column order, which AdRuleDao.readEntity relies on.
     */
    public AdRule(Long _id, String type, String rule, int state) {
        this._id = _id;
        this.type = type;
        this.rule = rule;
        this.state = state;
    }

    public AdRule() {
    }

    public Long get_id() {
        return this._id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRule() {
        return this.rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
