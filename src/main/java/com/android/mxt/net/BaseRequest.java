/*
 * Contract for a request: which of four HTTP method kinds it uses, its API string and its
 * parameter map, plus one shared key constant.
 */
package com.android.mxt.net;

import java.util.Map;

public interface BaseRequest {

    String OBJECT_KEY = "OBJECT_KEY";


    enum HttpMethod {
        GET,
        POST,
        POST_JSON,
        POST_XML
    }



    HttpMethod getHttpMethod();

    String getApi();

    Map<String,Object> getParams();

}
