/*
 * Response type whose BaseResponse payload is a SysVersion.
 */
package app.net.api;

import com.android.mxt.beans.SysVersion;
import com.android.mxt.net.BaseResponse;

public class VersionResponse extends BaseResponse<SysVersion> {
}
