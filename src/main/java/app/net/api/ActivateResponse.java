/*
 * Response type whose BaseResponse payload is a String.
 */
package app.net.api;

import com.android.mxt.net.BaseResponse;

public class ActivateResponse extends BaseResponse<String> {
}
