/*
 * Response type whose BaseResponse payload is a list of BrowserEntity.
 */
package app.net.api;

import com.android.mxt.beans.BrowserEntity;
import com.android.mxt.net.BaseResponse;

import java.util.List;

public class BrowserMenuResponse extends BaseResponse<List<BrowserEntity>> {
}
