package cn.garvevel.phone.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.util.TextUtils2;

/**
 * 启动页：停留片刻后，已登录的学员进入首页，否则进入登录页
 */
public class SplashActivity extends BaseActivity {
    private static final long SPLASH_DELAY = 1500;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            boolean signedIn = app.session.hasMemberInfo() && !TextUtils2.isBlank(HttpConfig.token);
            startActivity(new Intent(SplashActivity.this, signedIn ? MainActivity.class : LoginActivity.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(nextPage, SPLASH_DELAY);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(nextPage);
        super.onDestroy();
    }
}
