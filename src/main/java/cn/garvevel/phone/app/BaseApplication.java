/*
 * Holds the process-wide application instance and member session, installs HTTPS defaults at
 * startup and handles logout. The static block runs on class load, before onCreate, enabling
 * vector resources and setting the default pull-to-refresh header. onCreate stores the instance,
 * installs the HTTPS defaults, then runs the app initializer. logout clears HTTP credentials and
 * the session, then opens the login screen and finishes the tracked activities.
 */
package cn.garvevel.phone.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.AppInitializer;
import cn.garvevel.phone.base.MemberSession;
import cn.garvevel.phone.page.LoginActivity;
import cn.garvevel.phone.util.AppActivityStack;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.TextUtils2;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class BaseApplication extends Application {

    /**
     * Set in onCreate; getInstance returns null before then.
     */
    private static BaseApplication instance;
    public MemberSession session = new MemberSession();



    /**
     * Clears token, user id and session first, toasts msg unless blank, starts the login screen,
     * then asks the activity stack to finish all.
     */
    public static void logout(Context context, String msg) {
        HttpConfig.token = "";
        HttpConfig.userId = "";
        BaseApplication.getInstance().session.clear();
        if (!TextUtils2.isBlank(msg))
            ToastUtils.showShortToast(context, msg);
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
        AppActivityStack.getInstance().finishAll();
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * Every check is delegated: the installed trust manager wraps the platform default one and the
     * hostname verifier wraps the default verifier, both becoming process-wide HTTPS defaults. Any
     * exception is swallowed, leaving earlier defaults in place.
     */
    public static void trustAllCertificates() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            // Takes the first manager the default factory returns, cast to X509TrustManager.
            final X509TrustManager defaultTm = (X509TrustManager) tmf.getTrustManagers()[0];
            // Captured before the new default is installed, so the wrapper below calls the
            // original verifier rather than itself.
            final HostnameVerifier defaultHv = HttpsURLConnection.getDefaultHostnameVerifier();
            //创建一个使用系统默认证书校验的TrustManger
            TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
                    defaultTm.checkClientTrusted(x509Certificates, authType);
                }
                @Override
                public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
                    defaultTm.checkServerTrusted(x509Certificates, authType);
                }
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return defaultTm.getAcceptedIssuers();
                }
            }};
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            // Applies to HttpsURLConnections created afterwards that set no factory of their own.
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    return defaultHv.verify(hostname, sslSession);
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Installed before AppInitializer runs, so connections created during initialization
        // already get these defaults.
        trustAllCertificates();
        AppInitializer.getInstance(this).setDebugMode(false).init();
    }

    static {

        //矢量图支持
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // Every SmartRefreshLayout without its own header gets a ClassicsHeader that moves with
        // the content, colored with the primary color and white.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            @NonNull
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                //全局设置主题颜色
                layout.setPrimaryColorsId(R.color.colorPrimary, android.R.color.white);
                return new ClassicsHeader(context).setSpinnerStyle(SpinnerStyle.Translate);
            }
        });
    }
}
