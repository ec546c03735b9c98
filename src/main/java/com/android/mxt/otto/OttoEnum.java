package com.android.mxt.otto;

public enum OttoEnum {

  UPDATE_MXT_FRAGMENT(1,"UPDATE_MXT_FRAGMENT"),
  UPDATE_KEY_FRAGMENT(2,"UPDATE_KEY_FRAGMENT"),
  UPDATE_EMAIL_FRAGMENT(3,"UPDATE_EMAIL_FRAGMENT"),
  UPDATE_REMIND_FRAGMENT(4,"UPDATE_REMIND_FRAGMENT"),
  CLEAR_CACHE(5,"CLEAR_CACHE"),
  /**
   * Its detail is also the storage key of the "app is locked" flag.
   */
  LOCK_ACTIVITY(6,"LOCK_ACTIVITY"),
  UNLOCK_ACTIVITY(7,"UNLOCK_ACTIVITY");

  private int type;
  private String detail;

  OttoEnum(int type, String detail){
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
