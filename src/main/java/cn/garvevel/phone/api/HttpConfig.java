/*
 * Holds request identity values for the whole process and sets up the OkGo HTTP stack once at
 * startup. The public static fields are shared mutable state. addCommonParams copies whatever they
 * hold at that moment, so they must be set before a request is built. init picks interceptors by
 * build mode, sets ten-second timeouts and a database-backed cookie store, then hands the client
 * to OkGo.
 */
package cn.garvevel.phone.api;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.http.domain.FallbackInterceptor;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.DBCookieStore;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class HttpConfig {

    private static final String LOG_TAG = "OkGoHttp";
    /**
     * Sent as the mktoken header; an empty string still adds the header, with an empty value.
     */
    public static String token="";
    public static String userId="";
    public static String identityType="0";
    public static String dataType="3";
    public static String clientIp="0.0.0.0";
    public static String reserved="";

    /**
     * Changes and returns the same request so calls can be chained; the four values are read now,
     * not at init time.
     */
    public static Request addCommonParams(Request request){
        request.headers("mktoken",token).params("userId",userId).params("identityType",identityType).params("dataType",dataType);
        Logger.d("请求参数："+"--->  "+request.getParams());
        return request;
    }

    public static void init(Context context, boolean isDebug){

        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        // Milliseconds, used for connect, read and write, so each phase may take up to 10 s.
        long timeout=10000;

        // 注册备用域名拦截器
        if (!isDebug) {
            // Exactly one interceptor is installed: the fallback in release and the body logger in
            // debug, so debug requests go to whatever URL the caller built.
            builder.addInterceptor(new FallbackInterceptor());
        }

        if (isDebug){
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(LOG_TAG);
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.setColorLevel(Level.INFO);
            builder.addInterceptor(loggingInterceptor);
        }

        builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeout,TimeUnit.MILLISECONDS);
        builder.connectTimeout(timeout,TimeUnit.MILLISECONDS);
        builder.cookieJar(new CookieJarImpl(new DBCookieStore(context)));

        // The cast requires an Application context; any other Context throws ClassCastException.
        // The retry count of 3 is OkGo's own and applies in addition to the fallback interceptor.
        OkGo.getInstance()
        .init((Application) context)
        .setOkHttpClient(builder.build())
        .setCacheMode(CacheMode.NO_CACHE)
        .setCacheTime(-1L)
        .setRetryCount(3);
    }
}
