/*
 * Payment event kinds for the bus, coded 1 to 5, each with a detail string equal to its constant
 * name.
 */
package com.android.mxt.otto;

public enum OttoPayEnum {


  PAY_WX_SUCCESS(1,"PAY_WX_SUCCESS"),
  PAY_WX_CANCEL(2,"PAY_WX_CANCEL"),
  PAY_WX_FAIL(3,"PAY_WX_FAIL"),
  PAY_SUCCESS(4,"PAY_SUCCESS"),
  PAY_HANDLER_MSG(5,"PAY_HANDLER_MSG");

  private int type;
  private String detail;

  OttoPayEnum(int type, String detail){
    this.type = type;
    this.detail = detail;
  }



  /**
   * Linear scan that returns null for an unmatched code, such as 0 or 6. The setters mutate the
   * constants, which every caller in the process shares.
   */
  public static OttoPayEnum parseSizeEnum(int code) {
    for (OttoPayEnum value : OttoPayEnum.values())
      if (value.getType() == code)
        return value;
    return null;
  }

  public String getDetail() {
    return detail;
  }

  public int getType() {
    return type;
  }

  public void setDetail(String detail) {
    this.detail = detail;
  }

  public void setType(int type) {
    this.type = type;
  }
}
