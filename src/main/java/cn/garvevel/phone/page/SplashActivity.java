/*
 * Shows a full-screen splash and then moves on once. On the first run ("showPolicy" unset or
 * true), a consent dialog must be accepted before the delay starts; otherwise the delayed step is
 * posted at once. After SPLASH_DELAY, nextPage opens the home screen when a session exists and the
 * login screen otherwise. It then finishes the splash, so back does not return to it.
 */
package cn.garvevel.phone.page;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.ui.PolicyAlertDialog;
import cn.garvevel.phone.util.PrefUtil;
import cn.garvevel.phone.util.TextUtils2;

/**
 * 启动页：首次启动先征得用户对协议和隐私政策的同意（"showPolicy"，AppInitializer 读取），
 * 停留片刻后，已登录的学员进入首页，否则进入登录页
 */
public class SplashActivity extends BaseActivity {
    /**
     * In milliseconds, giving a 1.5 second pause after launch or after consent.
     */
    private static final long SPLASH_DELAY = 1500;
    /**
     * Bound to the main looper, so nextPage runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable nextPage = new Runnable() {
        @Override
        public void run() {
            // Both conditions are required, saved member info and a non-blank token; if either is
            // missing, the user goes to login.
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
        if (PrefUtil.getBoolean("showPolicy", true)) {
            showPolicyDialog();
        } else {
            handler.postDelayed(nextPage, SPLASH_DELAY);
        }
    }

    /** The consent step, as LoginActivity asks it: agreeing is stored, declining leaves the app. */
    private void showPolicyDialog() {
        final PolicyAlertDialog dialog = new PolicyAlertDialog(this);
        dialog.setTitle("用户协议和隐私政策概要");
        dialog.setMessage("请务必认真阅读《用户协议》和《隐私政策》内所有条款！您点击“同意”即表示您已阅读完毕并同意以上协议的全部内容。");
        dialog.setOnPolicyClickListener(new PolicyAlertDialog.OnPolicyClickListener() {
            @Override
            public void onProtocolTwoClick() {
                startActivity(new Intent(SplashActivity.this, PolicyActivity.class).putExtra("policy_name", PolicyActivity.TYPE_PRIVACY_POLICY));
            }

            @Override
            public void onProtocolOneClick() {
                startActivity(new Intent(SplashActivity.this, PolicyActivity.class).putExtra("policy_name", PolicyActivity.TYPE_USER_AGREEMENT));
            }
        });
        dialog.setPositiveButton("同意", new PolicyAlertDialog.OnPositiveClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                // Stored before the delay is posted, so the dialog is skipped on later launches
                // even if this one is closed before moving on.
                PrefUtil.putBoolean("showPolicy", false);
                handler.postDelayed(nextPage, SPLASH_DELAY);
            }
        });
        dialog.setNegativeButton("不同意", new PolicyAlertDialog.OnNegativeClickListener() {
            @Override
            public void onClick() {
                dialog.dismiss();
                // Declining stores nothing, so the dialog appears again on the next launch.
                finish();
            }
        });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Removes a pending nextPage, so a splash destroyed during the delay does not open the
        // next screen afterwards.
        handler.removeCallbacks(nextPage);
        super.onDestroy();
    }
}
