/*
 * Configures the analytics and social-share SDK. preInitUmeng sets logging from the debug flag and
 * pre-initializes with the app key. initUmeng initializes for a phone device and then registers an
 * id and secret for each of three share platforms, each with a file provider authority.
 */
package cn.garvevel.phone.util;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;

public class UmengConfig {

    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    public static final String WEIXIN_APP_ID =  "YOUR_WEIXIN_APP_ID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

    public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    public static final String WEIBO_APP_SECRET = "YOUR_WEIBO_APP_SECRET";

    public static void initUmeng(Context context) {
        UMConfigure.init(context, UMENG_APP_KEY, "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE, "");

        PlatformConfig.setWeixin(WEIXIN_APP_ID, WEIXIN_APP_SECRET);//微信
        // All three platforms get the same provider authority string, so that string has to match
        // in all three setters.
        PlatformConfig.setWXFileProvider("cn.garvevel.phone.fileprovider");

        PlatformConfig.setQQZone(QQ_APP_ID, QQ_APP_KEY);
        PlatformConfig.setQQFileProvider("cn.garvevel.phone.fileprovider");

        PlatformConfig.setSinaWeibo(WEIBO_APP_KEY, WEIBO_APP_SECRET, "http://sns.whalecloud.com");//新浪微博
        PlatformConfig.setSinaFileProvider("cn.garvevel.phone.fileprovider");//新浪
    }

    public static void preInitUmeng(Context context, boolean debug) {
        // Logging follows the debug flag, so release builds can pass false to keep SDK logs quiet.
        UMConfigure.setLogEnabled(debug);//调试模式
        UMConfigure.preInit(context, UMENG_APP_KEY, "Umeng");
    }
}
