/*
 * Describes the VIP detail call as a GET request whose parameters are the caller's map.
 */
package app.net.api;

import com.android.mxt.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class VipDetailRequest implements BaseRequest {

    public final HashMap<String, Object> params;


    /**
     * Keeps the map by reference with no null check, so later caller edits show in getParams.
     */
    public VipDetailRequest(HashMap<String, Object> params){
        this.params = params;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getApi() {
        return "/mxt-api/mxt/getVipDetail";
    }

    @Override
    public Map<String, Object> getParams() {
        return this.params;
    }
}
