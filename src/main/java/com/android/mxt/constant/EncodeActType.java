package com.android.mxt.constant;

/**
 * Screens of EncodeActivity, picked by the OPEN_TYPE extra; getDetail() is the tracked page name.
 */
public enum EncodeActType {

  MENU_100(100,"新建文件包");

  private int type;
  private String detail;

  EncodeActType(int type, String detail){
    this.type = type;
    this.detail = detail;
  }

  /**
   * Never returns null, since EncodeActivity reads getDetail() before it checks the type: a code
   * without a constant gives MENU_100.
   */
  public static EncodeActType parseSizeEnum(int code) {
    for (EncodeActType value : EncodeActType.values())
      if (value.getType() == code)
        return value;
    return MENU_100;
  }

  public String getDetail() {
    return detail;
  }

  public int getType() {
    return type;
  }
}
