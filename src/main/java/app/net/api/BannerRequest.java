/*
 * Describes the banner call as a GET request whose parameters are the caller's map.
 */
package app.net.api;

import com.android.mxt.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class BannerRequest implements BaseRequest {

    public final HashMap<String, Object> params;


    /**
     * Keeps the map by reference with no null check, so later caller edits show in getParams.
     */
    public BannerRequest(HashMap<String, Object> params){
        this.params = params;
    }

    @Override
    public HttpMethod getHttpMethod() {
        return HttpMethod.GET;
    }

    @Override
    public String getApi() {
        return "/mxt-api/mxt/getBanner";
    }

    @Override
    public Map<String, Object> getParams() {
        return this.params;
    }
}
