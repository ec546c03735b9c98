/*
 * Describes the ali pay check call as a POST_JSON request carrying the caller's parameter map.
 */
package app.net.api;

import com.android.mxt.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class AliPayCheckRequest implements BaseRequest {

    public final HashMap<String, Object> params;

    /**
     * Keeps the map by reference with no null check, so later caller edits show in getParams.
     */
    public AliPayCheckRequest(HashMap<String, Object> params){
        this.params = params;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.POST_JSON;
    }

    @Override
    public String getApi() {
        return "/mxt-api/pay/ali/check";
    }

    @Override
    public Map<String, Object> getParams() {
        return this.params;
    }
}
