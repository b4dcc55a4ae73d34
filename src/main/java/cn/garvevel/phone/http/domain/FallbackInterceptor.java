/*
 * Rewrites every outgoing request onto the current base domain and switches to a backup domain
 * after a network failure. The static useBackup flag is shared by all requests: once it is set,
 * later requests go to the backup until one of them gets a 2xx response.
 */
package cn.garvevel.phone.http.domain;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 域名故障转移拦截器，主域名失败时自动切换到备用域名
 */
public class FallbackInterceptor implements Interceptor {

    public static boolean useBackup = false;

    private static final String PRIMARY_DOMAIN = "https://learning-service.example";
    private static final String BACKUP_DOMAIN = "http://203.0.113.10:8089";
    // 系统属性 garvevel.host（备用 garvevel.host.backup，缺省同前者）把主/备域名指向本机
    static String domain(boolean backup) {
        String host = System.getProperty("garvevel.host");
        // The system property overrides the constants; if only garvevel.host is set, both primary
        // and backup point at it.
        return host == null ? (backup ? BACKUP_DOMAIN : PRIMARY_DOMAIN) : backup ? System.getProperty("garvevel.host.backup", host) : host;
    }

    // 提取路径部分（保留查询参数），拼接到新域名后
    public static String replaceHost(String url, String newDomain) {

        String path=url.replaceFirst("^https?://[^/]+/", "");
        return newDomain + (path.startsWith("/") ? "" : "/") + path;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        String baseDomain = domain(useBackup);
        Request originalRequest = chain.request();
        String originalHost = originalRequest.url().toString();
        String newUrl = replaceHost(originalHost, baseDomain);

        Request newRequest = originalRequest.newBuilder()
                .url(newUrl)
                .build();

        try {
            Response response = chain.proceed(newRequest);
            // Non-2xx responses are returned as they are and do not trigger the backup; only an
            // IOException does.
            if (response.isSuccessful()) {
                useBackup = false; // 恢复使用主域名
            }
            return response;
        } catch (IOException e) {

            // Already on the backup, so there is no other domain left to try.
            if(useBackup){
                throw e;
            }
            // 第一次主域名失败，切换到备用域名
            useBackup = true;

            String newBackupUrl = replaceHost(originalHost, domain(true));
            Request retryRequest = originalRequest.newBuilder()
                    .url(newBackupUrl)
                    .build();
            // Retried once; a failure here propagates while useBackup stays true.
            return chain.proceed(retryRequest);
        }
    }
}
