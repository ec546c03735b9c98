/*
 * Response type whose BaseResponse payload is a list of SysDic.
 */
package app.net.api;

import com.android.mxt.beans.SysDic;
import com.android.mxt.net.BaseResponse;

import java.util.List;

public class DicListResponse extends BaseResponse<List<SysDic>> {
}
