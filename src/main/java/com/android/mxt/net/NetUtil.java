/*
 * Turns a BaseRequest into an OkHttp request, sends it on the shared client's background threads,
 * parses the JSON body with Gson into the caller's BaseResponse subclass and routes the result by
 * its code. init must run before any send, because every send reads the context for the base URL
 * and the main-thread Handler that posts each callback. Build errors, transport failures, non-2xx
 * statuses, bodies that cannot be parsed or are empty, and code 403 all end in OnError. Code 200
 * goes to onSuccess and every other code to onOther.
 */
package com.android.mxt.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.mxt.exception.RiskException;
import com.android.mxt.so.SystemNative;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends a BaseRequest to the server (SystemNative.getApi + request.getApi()) and hands the parsed
 * answer to the Callback on the main thread.
 */
public final class NetUtil {

    /**
     * Result codes of the server: 200 is success, 403 marks a request refused by risk control
     * (delivered as a RiskException to OnError); any other code goes to onOther.
     */
    public static final int CODE_SUCCESS = 200;
    public static final int CODE_RISK = 403;

    /**
     * The charset in each media type sets how RequestBody.create encodes the string body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType XML = MediaType.parse("application/xml; charset=utf-8");

    /**
     * Gson instances are thread-safe, so one instance serves every worker-thread callback.
     */
    private static final Gson GSON = new Gson();

    private static Context appContext;
    private static Handler mainHandler;

    private NetUtil() {
    }

    public static void init(Context context) {
        // Keeping the application context rather than the caller's context avoids holding an
        // Activity alive in a static field.
        appContext = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
        // Builds the client up front so that the first request does not pay for its creation.
        HttpWrapper.getOkHttpClient();
    }

    public static <T extends BaseResponse> void sendAsyncRequest(final BaseRequest request, final Class<T> responseClass,
                                                                 final Callback<T> callback) {
        Request httpRequest;
        // An exception while building, such as a malformed base URL, is reported through OnError
        // rather than thrown to the caller, and the return stops anything from being sent.
        try {
            httpRequest = buildRequest(request);
        } catch (Exception e) {
            postError(request, callback, e);
            return;
        }
        // enqueue runs the callbacks below on OkHttp's dispatcher threads, which is why each
        // outcome is posted to mainHandler.
        HttpWrapper.getOkHttpClient().newCall(httpRequest).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                postError(request, callback, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the body on every path, including throws, releases the connection.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    // Gson returns null for an empty body, which the next check turns into an
                    // error.
                    final T res = GSON.fromJson(body.string(), responseClass);
                    if (res == null) {
                        throw new IOException("empty response");
                    }
                    // This is the code inside the JSON body. An HTTP 403 status fails isSuccessful
                    // above and arrives at OnError as an IOException, not as a RiskException.
                    if (res.getCode() == CODE_RISK) {
                        postError(request, callback, new RiskException(res.getMsg()));
                    } else if (res.getCode() == CODE_SUCCESS) {
                        mainHandler.post(() -> callback.onSuccess(request, res));
                    } else {
                        mainHandler.post(() -> callback.onOther(request, res));
                    }
                } catch (Exception e) {
                    postError(request, callback, e);
                }
            }
        });
    }

    /**
     * The callback is typed with a wildcard because OnError takes no response object.
     */
    private static void postError(final BaseRequest request, final Callback<?> callback, final Exception e) {
        mainHandler.post(() -> callback.OnError(request, e));
    }

    /**
     * GET puts the params in the query, POST sends them as a form, POST_JSON and POST_XML as a
     * JSON object or an &lt;xml&gt; element with one child per param. Null params send none.
     */
    private static Request buildRequest(BaseRequest request) {
        // The two parts are joined as they are, with no slash added between them.
        String url = SystemNative.getApi(appContext) + request.getApi();
        Map<String, Object> params = request.getParams();
        Request.Builder builder = new Request.Builder();
        switch (request.getHttpMethod()) {
            case GET:
                // HttpUrl.parse returns null for a malformed URL. The resulting exception is
                // caught by sendAsyncRequest as a build error.
                HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // String.valueOf writes a null value as the text "null". addQueryParameter
                        // percent-encodes both key and value.
                        urlBuilder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                return builder.url(urlBuilder.build()).get().build();
            case POST:
                FormBody.Builder form = new FormBody.Builder();
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        form.add(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                return builder.url(url).post(form.build()).build();
            case POST_XML:
                StringBuilder xml = new StringBuilder("<xml>");
                if (params != null) {
                    for (Map.Entry<String, Object> entry : params.entrySet()) {
                        // Each value is wrapped in CDATA so that markup characters in it are not
                        // parsed, while keys are written as they are. For example, {a=1} becomes
                        // <xml><a><![CDATA[1]]></a></xml>.
                        xml.append('<').append(entry.getKey()).append("><![CDATA[")
                                .append(entry.getValue()).append("]]></").append(entry.getKey()).append('>');
                    }
                }
                xml.append("</xml>");
                return builder.url(url).post(RequestBody.create(XML, xml.toString())).build();
            case POST_JSON:
            // Any other method also falls through to JSON. For example, {a=1} is sent as {"a":1}.
            default:
                String json = params == null ? "{}" : GSON.toJson(params);
                return builder.url(url).post(RequestBody.create(JSON, json)).build();
        }
    }
}
