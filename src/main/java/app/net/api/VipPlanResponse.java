/*
 * Response type whose BaseResponse payload is a list of PayItemBean.
 */
package app.net.api;

import com.android.mxt.beans.PayItemBean;
import com.android.mxt.net.BaseResponse;

import java.util.List;

public class VipPlanResponse extends BaseResponse<List<PayItemBean>> {
}
