/*
 * Response type whose BaseResponse payload is left as a plain Object.
 */
package app.net.api;

import com.android.mxt.net.BaseResponse;

public class ObjectResponse extends BaseResponse<Object> {
}
