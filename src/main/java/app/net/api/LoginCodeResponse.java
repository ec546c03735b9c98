package app.net.api;

import com.android.mxt.net.BaseResponse;

/**
 * Description: LoginCodeResponse
 */
public class LoginCodeResponse extends BaseResponse<String> {
}
