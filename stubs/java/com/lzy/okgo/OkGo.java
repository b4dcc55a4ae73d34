// Stand-in for OkGo 3.x (com.lzy.net:okgo) class com.lzy.okgo.OkGo, as HttpConfig sets it up: the client
// and retry count every request uses, the get and post factories, and cancelling a caller's requests by tag.
// Every request goes to the network (the one cache mode the app names), so the cache settings keep nothing.
package com.lzy.okgo;

import android.app.Application;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.util.HashSet;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private OkHttpClient okHttpClient;
    private int retryCount;
    private final Set<Call> delivering = new HashSet<>();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    public OkGo setCacheMode(CacheMode cacheMode) {
        return this;
    }

    public OkGo setCacheTime(long cacheTime) {
        return this;
    }

    /** How many times a failed connection is tried again. */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    /** The client HttpConfig set, or a plain one before that. */
    public synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) okHttpClient = new OkHttpClient();
        return okHttpClient;
    }

    public int getRetryCount() {
        return retryCount;
    }

    /** Keeps a finished call whose reply waits for the main thread within reach of cancelTag, until it is handed over. */
    public synchronized void setDelivering(Call call, boolean waiting) {
        if (waiting) delivering.add(call);
        else delivering.remove(call);
    }

    /** Cancels every queued, running or delivering call whose request carries this tag; they get no callbacks. */
    public synchronized void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : delivering) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : getOkHttpClient().dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : getOkHttpClient().dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
