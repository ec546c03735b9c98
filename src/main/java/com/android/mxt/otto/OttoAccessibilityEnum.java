/*
 * Event kinds posted on the app's Otto bus, each with an int code and a detail string.
 * parseSizeEnum maps a code back to its constant.
 */
package com.android.mxt.otto;

public enum OttoAccessibilityEnum {

  MSG(100,""),
  FINISH(101,"");

  private int type;
  private String detail;

  OttoAccessibilityEnum(int type, String detail){
    this.type = type;
    this.detail = detail;
  }



  /**
   * Linear scan that returns null for an unknown code, such as 102. Because setType changes the
   * constant itself, it also changes what every later lookup matches.
   */
  public static OttoAccessibilityEnum parseSizeEnum(int code) {
    for (OttoAccessibilityEnum value : OttoAccessibilityEnum.values())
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
