/*
 * Holds the integer resource id of the single plurals resource.
 */
package com.android.mxt;

public final class R$plurals {
  public static final int mtrl_badge_content_description = 2131558400;
}
