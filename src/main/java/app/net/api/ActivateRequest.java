/*
 * Describes the activate call as a POST_JSON request whose parameters are the caller's map,
 * returned as given.
 */
package app.net.api;

import com.android.mxt.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class ActivateRequest implements BaseRequest {

    public final HashMap<String, Object> params;


    /**
     * Keeps the map by reference with no null check, so caller edits after construction show in
     * getParams.
     */
    public ActivateRequest(HashMap<String, Object> params){
        this.params = params;
    }

    @Override
    public BaseRequest.HttpMethod getHttpMethod() {
        return BaseRequest.HttpMethod.POST_JSON;
    }

    @Override
    public String getApi() {
        return "/mxt-api/mxt/activate";
    }

    @Override
    public Map<String, Object> getParams() {
        return this.params;
    }
}
