// Stand-in for OkGo 3.x com.lzy.okgo.request.base.Request<T, R>: collects url, tag, headers and params, then sends
// them (a POST unless the subclass builds another request) asynchronously on OkGo's OkHttpClient (retrying failed
// connections OkGo.setRetryCount times) and hands the result to the Callback on the main thread.
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.exception.HttpException;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {
    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    public R params(String key, double value) {
        return params(key, String.valueOf(value));
    }

    /** NO_CACHE, the one mode the app names: every request goes to the network. */
    @SuppressWarnings("unchecked")
    public R cacheMode(CacheMode cacheMode) {
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) headers.put(key, value);
        return (R) this;
    }

    public HttpParams getParams() {
        return params;
    }

    protected abstract RequestBody generateRequestBody();

    protected okhttp3.Request.Builder generateRequest() {
        return new okhttp3.Request.Builder().url(url).post(generateRequestBody());
    }

    /** Takes any Callback: the decompiled callers lost the type witness of OkGo.<T>post, so T is often Object here. */
    @SuppressWarnings("unchecked")
    public void execute(Callback<?> anyCallback) {
        Callback<T> callback = (Callback<T>) anyCallback;
        // onStart runs right here on the calling thread, before the call is queued; real OkGo
        // posts it to the main thread.
        callback.onStart(this);
        okhttp3.Request.Builder builder = generateRequest().tag(tag);
        for (Map.Entry<String, String> e : headers.entrySet()) builder.header(e.getKey(), e.getValue());
        Call call = OkGo.getInstance().getOkHttpClient().newCall(builder.build());
        enqueue(call, callback, OkGo.getInstance().getRetryCount(), new Handler(Looper.getMainLooper()));
    }

    private void enqueue(Call call, final Callback<T> callback, final int retriesLeft, final Handler main) {
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (call.isCanceled()) return;
                // Any IOException is retried, with the count read from OkGo when execute ran; real
                // OkGo retries only socket timeouts.
                if (retriesLeft > 0) enqueue(call.clone(), callback, retriesLeft - 1, main);
                else deliver(call, callback, Response.<T>error(e), main);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                Response<T> response;
                try {
                    // Every non-2xx status becomes an error without calling convertResponse; real
                    // OkGo treats only 404 and 5xx that way and converts the rest.
                    if (!rawResponse.isSuccessful()) {
                        throw new HttpException("HTTP " + rawResponse.code() + " " + rawResponse.message());
                    }
                    response = Response.success(callback.convertResponse(rawResponse));
                } catch (Throwable t) {
                    response = Response.error(t);
                } finally {
                    rawResponse.close();
                }
                deliver(call, callback, response, main);
            }
        });
    }

    private void deliver(final Call call, final Callback<T> callback, final Response<T> response, Handler main) {
        OkGo.getInstance().setDelivering(call, true);
        main.post(new Runnable() {
            @Override
            public void run() {
                OkGo.getInstance().setDelivering(call, false);
                if (call.isCanceled()) return;
                if (response.getException() == null) callback.onSuccess(response);
                else callback.onError(response);
                callback.onFinish();
            }
        });
    }
}
