/*
 * Holds the integer resource ids of thirteen xml resources, with consecutive values starting at
 * 2131886080, so code can refer to each xml file by a constant.
 */
package com.android.mxt;

public final class R$xml {
  public static final int anythink_bk_gdt_file_path = 2131886080;
  
  public static final int anythink_bk_tt_file_path = 2131886081;
  
  public static final int anythink_file_paths = 2131886082;
  
  public static final int download_files_public = 2131886083;
  
  public static final int file_paths = 2131886084;
  
  public static final int gdt_file_path = 2131886085;
  
  public static final int network_security_config = 2131886086;
  
  /**
   * The four standalone_badge_ entries after this one continue the sequence, and each id is one
   * greater than the one before it.
   */
  public static final int standalone_badge = 2131886087;
  
  public static final int standalone_badge_gravity_bottom_end = 2131886088;
  
  public static final int standalone_badge_gravity_bottom_start = 2131886089;
  
  public static final int standalone_badge_gravity_top_start = 2131886090;
  
  public static final int standalone_badge_offset = 2131886091;
  
  public static final int web_files_public = 2131886092;
}
