/*
 * Describes the VIP plan call as a GET request that sends no parameters.
 */
package app.net.api;

import com.android.mxt.net.BaseRequest;

import java.util.Map;

public class VipPlanRequest implements BaseRequest {

    public VipPlanRequest(){

    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getApi() {
        return "/mxt-api/mxt/getVipPlan";
    }

    /**
     * Returns null rather than an empty map.
     */
    @Override
    public Map<String, Object> getParams() {
        return null;
    }
}
