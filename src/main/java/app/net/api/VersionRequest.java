/*
 * Describes the version call as a GET request whose parameters are the caller's map.
 */
package app.net.api;

import com.android.mxt.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class VersionRequest implements BaseRequest {

    public final HashMap<String, Object> params;


    /**
     * Keeps the map by reference with no null check, so caller edits after construction show in
     * getParams.
     */
    public VersionRequest(HashMap<String, Object> params){
        this.params = params;
    }

    @Override
    public BaseRequest.HttpMethod getHttpMethod() {
        return BaseRequest.HttpMethod.GET;
    }

    @Override
    public String getApi() {
        return "/mxt-api/mxt/getVersion";
    }

    @Override
    public Map<String, Object> getParams() {
        return this.params;
    }
}
