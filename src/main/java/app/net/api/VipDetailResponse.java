/*
 * Response type whose BaseResponse payload is a VipDetail.
 */
package app.net.api;

import com.android.mxt.beans.VipDetail;
import com.android.mxt.net.BaseResponse;

public class VipDetailResponse extends BaseResponse<VipDetail> {
}
