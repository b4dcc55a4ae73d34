// Stand-in for OkGo 3.x com.lzy.okgo.callback.Callback<T>: the steps of a call. onStart on the caller's thread,
// convertResponse on the worker thread, onSuccess or onError and then onFinish on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public interface Callback<T> {
    void onStart(Request<T, ? extends Request> request);

    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);

    void onFinish();
}
