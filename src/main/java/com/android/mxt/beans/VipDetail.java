/*
 * Holds one membership purchase and activation record. It stores an activation code and expiry, an
 * activation state, an order id, the amount, payment state and type, a title and timestamps.
 * Fields are public and also have getters and setters; nothing is validated, parsed or converted.
 */
package com.android.mxt.beans;

public class VipDetail {
    public String activationCode;
    /**
     * Expiry is text; this class does no date parsing or comparison.
     */
    public String activationExpire;
    /**
     * The only primitive field, so it reads 0 when unset; every other field is a String and reads
     * null.
     */
    public int activationState;
    public String createTime;
    public String orderId;
    /**
     * The amount is text, so no numeric parsing or rounding happens here.
     */
    public String payMoney;
    /**
     * Payment state is a String while activationState is an int, so callers compare the two
     * differently.
     */
    public String payState;
    public String payType;
    public String updateTime;
    public String vipTitle;

    public String getActivationCode() {
        return activationCode;
    }

    public String getActivationExpire() {
        return activationExpire;
    }

    public int getActivationState() {
        return activationState;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPayMoney() {
        return payMoney;
    }

    public String getPayState() {
        return payState;
    }

    public String getPayType() {
        return payType;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getVipTitle() {
        return vipTitle;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public void setActivationExpire(String activationExpire) {
        this.activationExpire = activationExpire;
    }

    public void setActivationState(int activationState) {
        this.activationState = activationState;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public void setPayState(String payState) {
        this.payState = payState;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setVipTitle(String vipTitle) {
        this.vipTitle = vipTitle;
    }
}
