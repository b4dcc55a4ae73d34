/*
 * Sets up storage directories, logging, crash handling, preferences, HTTP, analytics, the API
 * environment, update checking, Umeng and Tencent consent, and sound playback from one
 * process-wide instance. getInstance creates that instance once. setDebugMode changes the shared
 * debug flag, and init then runs each setup step in a fixed order. Every step reads the flag as it
 * stands at that moment, so setDebugMode must be called before init for its value to reach the
 * libraries.
 */
package cn.garvevel.phone.base;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.update.UpdateChecker;
import cn.garvevel.phone.util.AnalyticsUtil;
import cn.garvevel.phone.util.CrashHandler;
import cn.garvevel.phone.util.FilePaths;
import cn.garvevel.phone.util.LogUtil;
import cn.garvevel.phone.util.PrefUtil;
import cn.garvevel.phone.util.SoundPlayer;
import cn.garvevel.phone.util.UmengConfig;

import com.tencent.tauth.Tencent;

/**
 * 用于初始化系统中各种第三方平台需求
 */
public final class AppInitializer {

    /**
     * Static, so setDebugMode on the instance and getDebugMode both read and write this one shared
     * value; it starts as true.
     */
    public static boolean debugMode = true;

    private Context appContext;

    private static volatile AppInitializer instance;

    private AppInitializer(Context context) {
        this.appContext = context;
    }

    /**
     * Uses double-checked locking on the volatile field, so only the first call builds the
     * instance; the context passed by any later call is ignored.
     */
    public static AppInitializer getInstance(@NonNull Context context) {
        if (instance == null) {
            synchronized (AppInitializer.class) {
                if (instance == null) {
                    instance = new AppInitializer(context);
                }
            }
        }
        return instance;
    }

    private void initStorage(){
        initDirectories(this.appContext.getPackageName());
    }

    /**
     * local cache directory设定
     */
    private void initDirectories(@NonNull String localDirName){
        FilePaths.setRootDirName(localDirName);
        FilePaths.initDirs();
    }

    /**
     * 错误上传设定
     */
    private void initErrorReporting(){
        if(!debugMode) {
            // 非debugmode下自动上传错误
            CrashHandler.getInstance(this.appContext);
        }
    }

    /**
     * 统计初始化
     */
    private void initAnalytics(){
        AnalyticsUtil.init(this.appContext);
    }

    /**
     * 日志控制初始化
     */
    private void initLogger(){
        LogUtil.setDebug(debugMode);
    }

    /**
     * Http访问配置设定
     */
    private void initHttp(){
        HttpConfig.init(this.appContext, debugMode);
    }

    /**
     * 环境设定
     */
    private void initStatistics(){
        ApiEndpoints.switchEnvironment(debugMode);
    }

    /**
     * Preferences初期化
     */
    private void initPreferences(){
        PrefUtil.init(this.appContext, this.appContext.getPackageName());
    }

    /**
     * 声音设置
     */
    private void initSocial(){
        SoundPlayer.getInstance(this.appContext);
    }

    /**
     * 隐私策略弹出初始化以及友盟初始化
     */
    private void initPrivacyPolicy(){
        //基础组件库初始化
        UmengConfig.preInitUmeng(this.appContext, debugMode);
        // showPolicy defaults to true, so the device-level Umeng init and the Tencent permission
        // flag run only once the stored value is false. This read needs PrefUtil to be set up,
        // which is why init calls initPreferences before initPrivacyPolicy.
        if(!PrefUtil.getBoolean("showPolicy", true)) {

            //设备信息相关库初始化
            UmengConfig.initUmeng(this.appContext);

            Tencent.setIsPermissionGranted(true);
        }
    }

    private void initUpdater(){
        UpdateChecker.init(appContext, debugMode);
    }

    public boolean getDebugMode(){
        return debugMode;
    }
    /**
     * Storage and logging come first and preferences come before the steps that read them. Calling
     * init twice repeats every step.
     */
    public void init() {
        this.initStorage();
        this.initLogger();
        this.initErrorReporting();
        this.initPreferences();
        this.initHttp();
        this.initAnalytics();
        this.initStatistics();
        this.initUpdater();
        this.initPrivacyPolicy();
        this.initSocial();
    }

    public AppInitializer setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }
}
