/*
 * Describes the feedback list call as a GET request that sends no parameters.
 */
package app.net.api;

import com.android.mxt.net.BaseRequest;

import java.util.Map;

public class FeedbackListRequest implements BaseRequest {
    public FeedbackListRequest(){

    }

    @Override
    public BaseRequest.HttpMethod getHttpMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public String getApi() {
        return "/mxt-api/mxt/getFeedbackList";
    }

    /**
     * Returns null rather than an empty map, so anything that reads the parameters receives null.
     */
    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
