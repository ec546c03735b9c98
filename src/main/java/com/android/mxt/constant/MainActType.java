package com.android.mxt.constant;

/**
 * OPEN_TYPE values sent to EncodeActivity; each type equals the EncodeActType of the same name.
 */
public enum MainActType {

  MENU_100(100,"MENU_100");

  private int type;
  private String detail;

  MainActType(int type, String detail){
    this.type = type;
    this.detail = detail;
  }

  public String getDetail() {
    return detail;
  }

  public int getType() {
    return type;
  }
}
