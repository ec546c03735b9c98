/*
 * Holds integer resource ids for the three raw resources below.
 */
package com.android.mxt;

public final class R$raw {
  public static final int keep = 2131623936;
  
  public static final int mn_scan_beep = 2131623937;
  
  public static final int zeus_keep_res_live = 2131623938;
}
