package com.android.mxt.config;

/**
 * Tool screens: getType() is the OPEN_TYPE extra of ToolsActivity, getDetail() the screen title.
 */
public enum ToolsEnum {

  //计划页签，type 即页签下标
  PLAN_IMPORTANT(0,"重要计划"),
  PLAN_DAY(1,"日计划"),
  PLAN_WEEK(2,"周计划"),
  PLAN_MONTH(3,"月计划"),
  PLAN_NEW(4,"新建计划"),

  REGISTER(10,"注册"),
  RESET(11,"重置密码"),
  FORGET(12,"忘记密码"),
  CREATE_KEY(13,"创建密匙"),
  MANAGER_PSW(14,"管理密码"),
  MXT_ENCRYPT(15,"MXT 加密"),
  CHAT_ENCRYPT(16,"聊天加密"),
  APK_BACKUP(17,"APK 备份"),
  ICON_CHANGE(18,"图标更改"),
  SHARE_APP(19,"分享应用"),
  FAQ(20,"常见问题"),
  ABOUT_US(21,"关于我们"),
  VIP_IMG(22,"保密图片"),
  VIP_IMG_DETAIL(23,"保密图片详情"),
  VIP_VIDEO(24,"保密视频"),
  VIP_VIDEO_DETAIL(25,"保密视频详情"),
  VIP_NOTE(26,"保密笔记"),
  PREVIEW_NOTE(27,"笔记预览"),
  PDF_PREVIEW(28,"PDF 预览"),
  VIP_APP(29,"保密应用"),
  VIP_EMAIL(30,"保密邮箱"),
  VIP_EMAIL_ADD_USER(31,"添加账户"),
  VIP_EMAIL_USER_DETAIL(32,"账户详情"),
  VIP_BROWSER(33,"保密浏览器"),
  BROWSER(34,"浏览器"),
  PREVIEW_IMAGE(35,"大图预览"),
  PREVIEW_VIDEO(36,"视频预览"),
  PREVIEW_IMAGE_PUBLIC(37,"大图预览"),
  PREVIEW_VIDEO_PUBLIC(38,"视频预览"),
  PAY(39,"支付"),
  PAY_DETAIL(40,"支付详情"),
  PAY_FORGET_VIP(41,"找回会员"),
  FEEDBACK_LIST(42,"反馈列表"),

  //工具列表的分组标题，不对应页面
  BASE_TITLE(100,"基础工具"),
  VIP_TITLE(101,"保密工具");

  private int type;
  private String detail;

  ToolsEnum(int type, String detail){
    this.type = type;
    this.detail = detail;
  }

  /**
   * Never returns null: a code without a constant gives BASE_TITLE, a group title that opens no
   * screen.
   */
  public static ToolsEnum parseSizeEnum(int code) {
    for (ToolsEnum value : ToolsEnum.values())
      if (value.getType() == code)
        return value;
    return BASE_TITLE;
  }

  public String getDetail() {
    return detail;
  }

  public int getType() {
    return type;
  }
}
