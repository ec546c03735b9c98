/*
 * Response type whose BaseResponse payload is a list of BannerEntity.
 */
package app.net.api;

import com.android.mxt.beans.BannerEntity;
import com.android.mxt.net.BaseResponse;

import java.util.List;

public class BannerResponse extends BaseResponse<List<BannerEntity>> {
}
