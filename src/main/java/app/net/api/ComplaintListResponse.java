/*
 * Response type whose BaseResponse payload is a list of UserComplaint.
 */
package app.net.api;

import com.android.mxt.beans.UserComplaint;
import com.android.mxt.net.BaseResponse;

import java.util.List;

public class ComplaintListResponse extends BaseResponse<List<UserComplaint>> {
}
