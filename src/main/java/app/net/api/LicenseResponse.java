/*
 * Response type whose BaseResponse payload is a License.
 */
package app.net.api;

import com.android.mxt.beans.License;
import com.android.mxt.net.BaseResponse;

public class LicenseResponse extends BaseResponse<License> {
}
