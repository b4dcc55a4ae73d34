/*
 * Binds a phone number to the student account in two steps. The user types a number, which is
 * stripped of spaces and validated, then posted to the SMS endpoint. On a success code the layout
 * switches to the second step, a countdown starts and a code-entry listener is attached. When the
 * entered code matches the code from the SMS response, the number, code and token from that
 * response are posted to the bind endpoint. On success the cached member info is updated, an event
 * is posted and the screen closes. The canBack flag from the launching intent decides whether the
 * user may leave before binding.
 */
package cn.garvevel.phone.page.student_v4.info;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.PhoneNumberWatcher;
import cn.garvevel.phone.ui.VerificationCodeViewInput;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click listener, so the get-code button and the re-get link share one switch in
 * onClick.
 */
public class StudentBindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;

    private LinearLayout stepOneLayout;
    private EditText phoneInput;
    private Button getVCodeButton;

    private LinearLayout stepTwoLayout;
    private TextView sendSmsText;
    private TextView countDownText;
    private TextView reGetText;
    private VerificationCodeViewInput vCodeInput;

    /**
     * Filled from the SMS response's data map; bindPhone checks the typed code against smsCode and
     * sends all three. Because each is built by string concatenation, a missing key becomes the
     * text "null" rather than a null reference.
     */
    private String smsCode;
    private String smsToken;
    private String mobile;

    /**
     * Taken from the isCanBack intent extra in onCreate, defaulting to true. When false, both the
     * toolbar navigation and the back key show a toast instead of closing.
     */
    private boolean canBack = true;

    /**
     * Seconds left before the re-get link appears, 120 at the start; onClick resets it to 120 when
     * the user asks for a new code.
     */
    private int countDownSeconds = 2 * 60;
    /**
     * Created with the activity, so it posts to the thread that built the activity, and runnables
     * can update views.
     */
    Handler handler = new Handler();
    /**
     * Each run decrements and then decides whether to repost. Starting at 120, the first run one
     * second after posting shows 119. The run that reaches 0 still reposts, and the next one drops
     * to -1, hides the countdown and shows the re-get link. The link therefore appears about 121
     * seconds after the first post.
     */
    Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            countDownSeconds--;

            if (countDownSeconds >= 0) {
                handler.postDelayed(this, 1000);
                countDownText.setText(countDownSeconds + "s后重试");
            } else {
                handler.removeCallbacks(this);
                countDownText.setVisibility(View.GONE);
                reGetText.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canBack) {
                    ToastUtils.showShortToast(getApplication(), "你还未绑定手机号码，请立即绑定，谢谢！");
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Posts the number uncached and tagged with this activity. A failed request or a non-success
     * code keeps the user on the current step, hides the countdown and shows the re-get link so
     * they can ask again.
     */
    private void sendVerificationCode(String phoneNumber) {
        com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("sms/sendVcode"));
        httpRequest.tag(this);
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpRequest.params("mobile", phoneNumber);
        httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("失败-->" + response.getException());
                handleRequestError(null, response);
                countDownText.setVisibility(View.GONE);
                reGetText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // 响应中含验证码和短信令牌，只记录返回码
                Logger.d("成功-->" + resp.getCode());

                // Only the code "0" counts as success; any other code shows the server's message.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // With null data, none of the fields, views or listeners change.
                    if (data != null) {
                        smsCode = "" + data.get("smsCode");
                        smsToken = "" + data.get("smstoken");
                        mobile = "" + data.get("mobile");

                        countDownText.setVisibility(View.VISIBLE);
                        reGetText.setVisibility(View.GONE);
                        // The countdown is posted only here, after a successful send, so a failed
                        // send never starts the ticks.
                        handler.postDelayed(countDownRunnable, 1000);

                        // Shows the number echoed back in the response, not the raw input.
                        sendSmsText.setText("验证码已发送至手机 +86 " + mobile + "，请查看短信并输入");

                        stepOneLayout.setVisibility(View.GONE);
                        stepTwoLayout.setVisibility(View.VISIBLE);

                        // The listener is set again on each successful send. Whichever was set
                        // last calls bindPhone when the input reports completion.
                        vCodeInput.setInputCompleteListener(new VerificationCodeViewInput.InputCompleteListener() {
                            @Override
                            public void onInputChanged() {

                            }

                            @Override
                            public void onInputComplete(String content) {
                                Logger.d("输入验证码：" + content);

                                bindPhone(content);
                            }
                        });
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                    countDownText.setVisibility(View.GONE);
                    reGetText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Compares the typed code with smsCode before any request is made. On a mismatch it only shows
     * a toast and returns. On a match it sends mobile, smsCode and smsToken, all taken from the
     * last SMS response.
     */
    private void bindPhone(String verificationCode) {
        if (!verificationCode.equals(smsCode)) {
            ToastUtils.showShortToast(this, "您输入的验证码有误，请重新输入!");
            return;
        }

        com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("student/bindMobile"));
        httpRequest.tag(this);
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpRequest.params("bindMobile", mobile);
        httpRequest.params("smsCode", smsCode);
        httpRequest.params("smsToken", smsToken);
        httpRequest.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                Logger.d("失败-->" + response.getException());
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                Logger.d("成功-->" + resp.toString());

                // Success updates the session's cached member info before finishing, so screens
                // that read it afterwards see the new number.
                if ("0".equals(resp.getCode())) {
                    ToastUtils.showShortToast(StudentBindPhoneActivity.this, "手机号码绑定成功！");

                    // 更新缓存中的手机号码
                    app.session.getMemberInfo().setMobile(mobile);

                    // 不用弹出绑定手机窗口
                    app.session.getMemberInfo().setIsTipBind(0);

                    // Broadcasts an event carrying 3 on the event bus before the screen closes;
                    // subscribers elsewhere decide what to do with it.
                    EventBusUtil.post(new EventBusEvent<>(3));

                    StudentBindPhoneActivity.this.finish();
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }
        });
    }

    /**
     * Spaces are removed before the checks, so "138 0013 8000" is tested as "13800138000". A blank
     * field gets its own message before the format check runs.
     */
    private void requestVerificationCode() {
        String phoneNumber = phoneInput.getText().toString();
        phoneNumber = phoneNumber.replace(" ", "");
        if (TextUtils2.isBlank(phoneNumber)) {
            ToastUtils.showShortToast(this, "请输入手机号码");
            return;
        }

        if (!TextUtils2.isPhoneNumber(phoneNumber)) {
            ToastUtils.showShortToast(this, "请输入正确手机号码");
            return;
        }

        sendVerificationCode(phoneNumber);
    }

    private void initView() {
        stepOneLayout = findViewById(R.id.bindPhoneStep01);
        phoneInput = findViewById(R.id.phoneNumber);
        phoneInput.addTextChangedListener(new PhoneNumberWatcher(phoneInput));

        getVCodeButton = findViewById(R.id.getVCode);

        stepTwoLayout = findViewById(R.id.bindPhoneStep02);
        sendSmsText = findViewById(R.id.sendSmsMsg);
        countDownText = findViewById(R.id.countDownMsg);
        reGetText = findViewById(R.id.reGetVCode);
        vCodeInput = findViewById(R.id.vCode);

        getVCodeButton.setOnClickListener(this);
        reGetText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Re-get does the same request as the button, but first restores the countdown display.
        switch (v.getId()) {
            case R.id.getVCode:
                requestVerificationCode();
                break;
            case R.id.reGetVCode:
                // Resets to 120 and shows the countdown text at once, before the request. If the
                // send then fails, sendVerificationCode hides it again and brings the link back.
                countDownSeconds = 2 * 60;
                countDownText.setVisibility(View.VISIBLE);
                countDownText.setText(countDownSeconds + "s后重试");
                reGetText.setVisibility(View.GONE);
                requestVerificationCode();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.student_bind_phone_v4);

        // Missing extra means true, so the screen can be left freely unless the caller passes
        // false.
        canBack = getIntent().getBooleanExtra("isCanBack", true);

        initToolbar();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick, so the runnable does not touch this activity's views after it
        // is destroyed.
        handler.removeCallbacks(countDownRunnable);

        super.onDestroy();
    }

    /**
     * 处理点击返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key by returning true only when canBack is false. Other keys, and back
        // when leaving is allowed, go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && !canBack) {
            ToastUtils.showShortToast(this, "你还未绑定手机号码，请立即绑定，谢谢！");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Receives any EventBusEvent on the main thread and does nothing with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }
}
