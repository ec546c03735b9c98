/*
 * Names each stored setting once, so callers pass a constant instead of a raw string key.
 */
package com.android.mxt.config;

/**
 * Storage keys: getDetail() is the key passed to StorageHelper.get/put.
 */
public enum HawkEnum {

  /**
   * Each detail matches its constant's name, and types run 1 to 13. Since detail is the stored
   * key, renaming one loses any value saved under the old key.
   */
  POLICY(1,"POLICY"),
  POLICY_STATE(2,"POLICY_STATE"),
  VIP_LICENSE(3,"VIP_LICENSE"),
  VIP_AC_TIME(4,"VIP_AC_TIME"),
  VIP_AC_TIP_TIME(5,"VIP_AC_TIP_TIME"),
  VIP_ACTIVATION_CODE(6,"VIP_ACTIVATION_CODE"),
  ENCRYPT_CHAT_PSW(7,"ENCRYPT_CHAT_PSW"),
  ENCRYPT_CHAT_PSW_STATE(8,"ENCRYPT_CHAT_PSW_STATE"),
  ENCRYPT_MXT_PSW(9,"ENCRYPT_MXT_PSW"),
  ENCRYPT_MXT_PSW_STATE(10,"ENCRYPT_MXT_PSW_STATE"),
  LOAD_APPS_POLICY(11,"LOAD_APPS_POLICY"),
  BROWSER_ENGINE(12,"BROWSER_ENGINE"),
  LOCK(13,"LOCK");

  private int type;
  private String detail;

  HawkEnum(int type, String detail){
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
