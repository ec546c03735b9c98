/*
 * Response type whose BaseResponse payload is a UnifiedOrderResponse.
 */
package app.net.api;

import com.android.mxt.dot.UnifiedOrderResponse;
import com.android.mxt.net.BaseResponse;

public class WxOrderResponse extends BaseResponse<UnifiedOrderResponse> {
}
