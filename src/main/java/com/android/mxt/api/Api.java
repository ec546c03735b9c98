/*
 * Collects the server endpoint paths as string constants; as interface fields they are implicitly
 * public static final, so callers read them as Api.checkUpdate and similar. Paths under
 * /mxt-api/mxt serve app features such as version, feedback, help, VIP and banner data, and those
 * under /mxt-api/pay create and check orders.
 */
package com.android.mxt.api;

public interface Api {

    String checkUpdate = "/mxt-api/mxt/getVersion";
    String addComplaint="/mxt-api/mxt/addComplaint";//问题反馈
    String getHelpList = "/mxt-api/mxt/getHelpList";
    String getFeedbackList = "/mxt-api/mxt/getFeedbackList";
    String getComplaint = "/mxt-api/mxt/getComplaint";

    String findVipLicense = "/mxt-api/mxt/findVipLicense";//获取vip
    String getVipDetail = "/mxt-api/mxt/getVipDetail";//获取vip详情
    String getVipPlan = "/mxt-api/mxt/getVipPlan";
    String activate = "/mxt-api/mxt/activate";
    String getBrowserMenu = "/mxt-api/mxt/getBrowserMenu";
    //创建支付宝订单
    String createAlipayOrder = "/mxt-api/pay/createAliOrder";
    String createWxOrder = "/mxt-api/pay/createWxOrder";
    //查询订单接口
    String checkAliOrder = "/mxt-api/pay/ali/check";
    String checkWxOrder = "/mxt-api/pay/wx/check";
    String getLoginCode = "/mxt-api/mxt/getLoginCode";
    String getBanner = "/mxt-api/mxt/getBanner";

}
