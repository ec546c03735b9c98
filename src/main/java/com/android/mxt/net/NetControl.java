/*
 * Static helpers that cancel OkHttp calls, either every call or only those whose request tag
 * equals a given object. Each can use a given client or the one HttpWrapper supplies. The
 * dispatcher keeps queued and running calls in separate lists, so both lists are scanned.
 */
package com.android.mxt.net;

import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public final class NetControl {

    private NetControl() {
    }

    /**
     * A null client or tag makes this a no-op. Matching uses tag.equals, so a call with no tag
     * never matches.
     */
    private static void cancel(OkHttpClient client, Object tag) {
        if (client == null || tag == null)
            return;
        List<Call> queuedCalls = client.dispatcher().queuedCalls();
        List<Call> runningCalls = client.dispatcher().runningCalls();

        for (Call call : queuedCalls) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }

        for (Call call : runningCalls) {
            if (tag.equals(call.request().tag()))
                call.cancel();
        }
    }

    public static void cancelAll() {
        cancelAll(HttpWrapper.getOkHttpClient());
    }

    private static void cancelCalls(List<Call> calls) {
        for (Call call : calls) {
            call.cancel();
        }
    }

    public static void cancelTag(Object tag) {
        cancel(HttpWrapper.getOkHttpClient(), tag);
    }

    public static void cancelTag(OkHttpClient client, Object tag) {
        cancel(client, tag);
    }

    /**
     * A null client is ignored. Queued calls are cancelled before running calls.
     */
    public static void cancelAll(OkHttpClient client) {
        if (client == null)
            return;
        List<Call> queuedCalls = client.dispatcher().queuedCalls();
        List<Call> runningCalls = client.dispatcher().runningCalls();

        cancelCalls(queuedCalls);
        cancelCalls(runningCalls);


    }
}
