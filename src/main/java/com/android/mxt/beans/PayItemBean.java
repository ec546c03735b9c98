/*
 * Describes one purchasable plan: its title, description, price texts, tag and tip, plus int flags
 * for lifetime and default selection and a position. Fields are public and are mirrored by getters
 * and setters. The seven-argument constructor sets neither id, position nor planTip, so those read
 * 0 or null until assigned. Nothing is validated or converted; prices stay as text.
 */
package com.android.mxt.beans;

public class PayItemBean {


    /**
     * id : 商品id
     * vipTitle : 商品标题
     * vipDesc : 商品描述
     * isForever : 是否终身会员
     * isSelect : 是否默认选中
     * planTip :  计划提示
     * hotTag : 标签
     */

    public int id;
    public String vipTitle;
    public String vipDesc;
    /**
     * Price is text, so no arithmetic or currency formatting happens in this class.
     */
    public String price;
    /**
     * Text shown next to price; it is set only by the long constructor or setPriceDesc.
     */
    public String priceDesc;
    /**
     * A flag kept in an int, per the note above; this class gives no meaning to specific values.
     */
    public int isForever;
    /**
     * Like isForever, an int flag whose values this class does not interpret.
     */
    public int isSelect;
    /**
     * Neither constructor sets it, so it reads 0 until setPosition or direct assignment.
     */
    public int position;
    public String planTip;
    public String hotTag;

    /**
     * Leaves every field at its default: ints 0, strings null.
     */
    public PayItemBean() {
    }

    public String getHotTag() {
        return hotTag;
    }

    public int getId() {
        return id;
    }

    public int getIsForever() {
        return isForever;
    }

    public int getIsSelect() {
        return isSelect;
    }

    public String getPlanTip() {
        return planTip;
    }

    public int getPosition() {
        return position;
    }

    public String getPrice() {
        return price;
    }

    public String getPriceDesc() {
        return priceDesc;
    }

    public String getVipDesc() {
        return vipDesc;
    }

    public String getVipTitle() {
        return vipTitle;
    }

    public void setHotTag(String hotTag) {
        this.hotTag = hotTag;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsForever(int isForever) {
        this.isForever = isForever;
    }

    public void setIsSelect(int isSelect) {
        this.isSelect = isSelect;
    }

    public void setPlanTip(String planTip) {
        this.planTip = planTip;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceDesc(String priceDesc) {
        this.priceDesc = priceDesc;
    }

    public void setVipDesc(String vipDesc) {
        this.vipDesc = vipDesc;
    }

    public void setVipTitle(String vipTitle) {
        this.vipTitle = vipTitle;
    }

    /**
     * id, position and planTip are left at 0, 0 and null.
     */
    public PayItemBean(String vipTitle, String vipDesc, String price, String priceDesc, int isForever, int isSelect, String hotTag) {
        this.vipTitle = vipTitle;
        this.vipDesc = vipDesc;
        this.price = price;
        this.priceDesc = priceDesc;
        this.isForever = isForever;
        this.isSelect = isSelect;
        this.hotTag = hotTag;
    }


}
