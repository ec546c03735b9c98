/*
 * Describes the login code call as a POST_JSON request carrying the caller's parameter map.
 */
package app.net.api;

import com.android.mxt.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class LoginCodeRequest implements BaseRequest {

    public final HashMap<String, Object> params;


    /**
     * Keeps the map by reference with no null check, so caller edits after construction show in
     * getParams.
     */
    public LoginCodeRequest(HashMap<String, Object> params){
        this.params = params;
    }

    @Override
    public BaseRequest.HttpMethod getHttpMethod() {
        return BaseRequest.HttpMethod.POST_JSON;
    }

    @Override
    public String getApi() {
        return "/mxt-api/mxt/getLoginCode";
    }

    @Override
    public Map<String, Object> getParams() {
        return this.params;
    }
}
