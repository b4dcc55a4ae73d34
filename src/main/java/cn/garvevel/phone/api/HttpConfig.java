package cn.garvevel.phone.api;

import android.app.Application;
import android.content.Context;

import c.e.a.n.i.e_2;
import c.f.a.j;

import cn.garvevel.phone.http.domain.FallbackInterceptor;

import com.lzy.okgo.cookie.store.DBCookieStore;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

public class HttpConfig {

    private static final String LOG_TAG = "OkGoHttp";
    public static String token="";
    public static String userId="";
    public static String identityType="0";
    public static String dataType="3";
    public static String clientIp="0.0.0.0";
    public static String reserved="";

    public static e_2 addCommonParams(e_2 request){
        request.X("mktoken",token).e0("userId",userId).e0("identityType",identityType).e0("dataType",dataType);
        j.c("请求参数："+"--->  "+request.P());
        return request;
    }

    public static void init(Context context, boolean isDebug){

        OkHttpClient.Builder builder=new OkHttpClient.Builder();
        long timeout=10000;

        // 注册备用域名拦截器
        if (!isDebug) {
            builder.addInterceptor(new FallbackInterceptor());
        }

        if (isDebug){
            c.e.a.l.a_2 loggingInterceptor = new c.e.a.l.a_2(LOG_TAG);
            loggingInterceptor.h(c.e.a.l.a_2.a_3.BODY);
            loggingInterceptor.g(Level.INFO);
            builder.addInterceptor(loggingInterceptor);
        }

        builder.readTimeout(timeout, TimeUnit.MILLISECONDS);
        builder.writeTimeout(timeout,TimeUnit.MILLISECONDS);
        builder.connectTimeout(timeout,TimeUnit.MILLISECONDS);
        builder.cookieJar(new c.e.a.h.a_2(new DBCookieStore(context)));

        c.e.a.b_2.p()
        .t((Application) context)
        .A(builder.build())
        .y(c.e.a.e.b_2.NO_CACHE)
        .z(-1L)
        .B(3);
    }
}
