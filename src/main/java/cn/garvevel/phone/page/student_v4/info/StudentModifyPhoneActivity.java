/*
 * Walks a student through changing the bound mobile number in four panels shown one at a time:
 * confirm the old number, enter the code sent for it, type a new number, then enter the code sent
 * to that number. Each panel's button or re-get link ends up in onClick, which starts an OkGo
 * POST; a successful response stores an SMS code and token in fields and reveals the next panel.
 * Typed codes are compared locally with the stored codes, and the last request sends both
 * code/token pairs with the new mobile. Two Handler countdowns, one per SMS step, tick once a
 * second and swap their label for a re-get link when they run out.
 */
package cn.garvevel.phone.page.student_v4.info;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import cn.garvevel.phone.ui.VerificationCodeViewInput;
import cn.garvevel.phone.ui.PhoneNumberWatcher;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudentModifyPhoneActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Must arrive as a serialised Map under "studentInfoMap"; its "mobile" entry fills the first
     * panel and the first SMS hint.
     */
    private Map<String, Object> studentInfo;//上个页面传入的学生信息

    private Toolbar toolbar;

    /**
     * The four step panels, in flow order; the code switches them so that only the current step is
     * visible.
     */
    private LinearLayout oldPhoneStep, oldCodeLayout, newPhoneLayout, newCodeLayout;

    private EditText oldPhoneInput, newPhoneInput;

    private VerificationCodeViewInput newCodeInput, oldCodeInput;

    private Button getOldCodeButton, getNewCodeButton;

    private TextView oldCountDownText, newCountDownText, reGetOldCodeText, reGetNewCodeText,
            oldSmsHint, newSmsHint;

    /**
     * Filled from the two SMS responses; the codes are checked against typed input and all five
     * values are posted to student/updateMobile.
     */
    private String oldSmsCode, oldSmsToken, newSmsCode, newSmsToken, newMobile;


    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent messageEvent) {

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_modify_phone_v4);

        // 接收数据
        Intent intent = getIntent();
        this.studentInfo = (Map<String, Object>) intent.getSerializableExtra("studentInfoMap");

        // initView must run before fillOldPhone, because fillOldPhone writes to view fields that
        // initView assigns.
        initToolbar();
        initView();
        fillOldPhone();
    }


    @Override
    protected void onDestroy() {
        // Drops pending ticks so neither countdown runnable touches views after the activity is
        // gone.
        oldCountdownHandler.removeCallbacks(oldCountdownTask);
        newCountdownHandler.removeCallbacks(newCountdownTask);
        super.onDestroy();
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void fillOldPhone() {
        // Step one is shown and prefilled only when this text is not blank; otherwise the panels
        // keep whatever visibility the layout gives them.
        String oldMobile = studentInfo.get("mobile") + "";
        if (!TextUtils2.isBlank(oldMobile)) {
            oldPhoneStep.setVisibility(View.VISIBLE);
            oldCodeLayout.setVisibility(View.GONE);
            newPhoneLayout.setVisibility(View.GONE);
            newCodeLayout.setVisibility(View.GONE);
            oldPhoneInput.setText(oldMobile);
        }
    }

    /**
     * Seconds left before the old-number code may be requested again; onClick resets it to 120 for
     * each re-get.
     */
    private int oldCountdown = 120;
    Handler oldCountdownHandler = new Handler();
    /**
     * Each run decrements first and reschedules itself 1000 ms later while the value is still >=
     * 0. Starting from 120, the label reads 119, 118 … 0 over about two minutes, and the next run
     * reaches -1, hides the label and shows the re-get link.
     */
    Runnable oldCountdownTask = new Runnable() {
        @Override
        public void run() {
            oldCountdown--;
            if (oldCountdown >= 0) {
                oldCountdownHandler.postDelayed(oldCountdownTask, 1000);
                oldCountDownText.setText(oldCountdown + "s后重试");
            } else {
                oldCountdownHandler.removeCallbacks(oldCountdownTask);
                oldCountDownText.setVisibility(View.GONE);
                reGetOldCodeText.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Posts to sms/getVcode with no mobile parameter, unlike sendNewVCode. The progress dialog
     * comes from DialogCallback, and the request is tagged with this activity.
     */
    private void sendOldVCode() {
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("sms/getVcode"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Only a response code of "0" counts as success here; any other code shows the
                // server message and leaves the current panel as it is.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> result = resp.getData();
                    if (result != null) {
                        // Kept for two uses: the local check in onInputComplete, and the final
                        // updateMobile request.
                        oldSmsCode = result.get("smsCode") + "";
                        oldSmsToken = result.get("smstoken") + "";
                        // 开启计时器
                        oldCountdownHandler.postDelayed(oldCountdownTask, 1000);

                        oldSmsHint.setText("验证码已发送至手机 +86 " + studentInfo.get("mobile") + "，请查看短信并输入");
                        oldPhoneStep.setVisibility(View.GONE);
                        oldCodeLayout.setVisibility(View.VISIBLE);

                        oldCodeInput.setInputCompleteListener(new VerificationCodeViewInput.InputCompleteListener() {
                            @Override
                            public void onInputChanged() {

                            }

                            @Override
                            public void onInputComplete(String content) {
                                Logger.d("输入原始手机验证码：" + content);
                                // 校验验证码
                                if (!content.equals(oldSmsCode)) {
                                    ToastUtils.showShortToast(StudentModifyPhoneActivity.this, "您输入的验证码有误，请重新输入!");
                                    return;
                                }
                                // Stops the countdown before its panel is hidden, so the re-get
                                // link is not toggled on a step the user has left.
                                oldCountdownHandler.removeCallbacks(oldCountdownTask);
                                oldCodeLayout.setVisibility(View.GONE);
                                newPhoneLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }

        });
    }


    /**
     * Same 120-second rule as oldCountdown, applied to the new-number step.
     */
    private int newCountdown = 120;
    Handler newCountdownHandler = new Handler();
    /**
     * Mirrors oldCountdownTask for the new-number labels: decrement, reschedule in 1000 ms while
     * >= 0, and at -1 swap the label for the re-get link.
     */
    Runnable newCountdownTask = new Runnable() {
        @Override
        public void run() {
            newCountdown--;
            if (newCountdown >= 0) {
                newCountdownHandler.postDelayed(newCountdownTask, 1000);
                newCountDownText.setText(newCountdown + "s后重试");
            } else {
                newCountdownHandler.removeCallbacks(newCountdownTask);
                newCountDownText.setVisibility(View.GONE);
                reGetNewCodeText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Reached only through requestNewVCodeFromInput, so newPhoneNumber has already passed the
     * blank and format checks.
     */
    private void sendNewVCode(String newPhoneNumber) {
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("sms/sendVcode"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("mobile", newPhoneNumber);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> result = resp.getData();
                    if (result != null) {
                        newSmsCode = result.get("smsCode") + "";
                        newSmsToken = result.get("smstoken") + "";
                        // The mobile saved here comes from the response, not from the input field,
                        // and it is the value shown in the hint and sent as newMobile.
                        newMobile = result.get("mobile") + "";

                        // 开启计时器
                        newCountdownHandler.postDelayed(newCountdownTask, 1000);

                        newSmsHint.setText("验证码已发送至手机 +86 " + newMobile + "，请查看短信并输入");
                        newPhoneLayout.setVisibility(View.GONE);
                        newCodeLayout.setVisibility(View.VISIBLE);
                        newCodeInput.setInputCompleteListener(new VerificationCodeViewInput.InputCompleteListener() {
                            @Override
                            public void onInputChanged() {

                            }

                            @Override
                            public void onInputComplete(String content) {
                                Logger.d("输入验证码：" + content);
                                verifyAndUpdateMobile(content);
                            }
                        });
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }

        });
    }


    /**
     * The local code check runs first, so a wrong code never reaches the server. A matching code
     * posts the old and new code/token pairs together with newMobile.
     */
    private void verifyAndUpdateMobile(String content) {
        // 校验验证码
        if (!content.equals(this.newSmsCode)) {
            ToastUtils.showShortToast(this, "您输入的验证码有误，请重新输入!");
            return;
        }

        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("student/updateMobile"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("oldSmsCode", oldSmsCode))
                .params("oldSmsToken", oldSmsToken))
                .params("newMobile", newMobile))
                .params("newSmsCode", newSmsCode))
                .params("newSmsToken", newSmsToken);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    ToastUtils.showShortToast(StudentModifyPhoneActivity.this, "手机号码绑定成功！");
                    // Broadcasts an EventBusEvent carrying 3 so that subscribers elsewhere can
                    // react to the changed number before this screen closes.
                    EventBusUtil.post(new EventBusEvent<>(3));
                    finish();
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }

        });
    }


    private void requestNewVCodeFromInput() {
        // Spaces are stripped before validation, so an entry like "138 1234 5678" is checked as
        // 13812345678.
        String newPhoneNumber = newPhoneInput.getText().toString().replace(" ", "");
        if (TextUtils2.isBlank(newPhoneNumber)) {
            ToastUtils.showShortToast(this, "请输入新手机号码");
        } else if (!TextUtils2.isPhoneNumber(newPhoneNumber)) {
            ToastUtils.showShortToast(this, "请输入正确手机号码");
        } else {
            sendNewVCode(newPhoneNumber);
        }
    }

    /**
     * Binds the widgets of all four panels. A PhoneNumberWatcher is attached to both number
     * fields, and the four clickable controls share this activity as their listener.
     */
    private void initView() {

        oldPhoneStep = findViewById(R.id.modifyPhoneStep01);
        oldPhoneInput = findViewById(R.id.oldPhoneNumber);
        oldPhoneInput.addTextChangedListener(new PhoneNumberWatcher(oldPhoneInput));
        getOldCodeButton = findViewById(R.id.getOldVCode);
        oldCodeLayout = findViewById(R.id.modifyPhoneStep02);
        oldSmsHint = findViewById(R.id.sendOldSmsMsg);
        oldCountDownText = findViewById(R.id.countDownOldMsg);
        reGetOldCodeText = findViewById(R.id.reGetOldVCode);
        oldCodeInput = findViewById(R.id.vCodeOld);

        newPhoneLayout = findViewById(R.id.modifyPhoneStep03);
        newPhoneInput = findViewById(R.id.newPhoneNumber);
        newPhoneInput.addTextChangedListener(new PhoneNumberWatcher(newPhoneInput));
        getNewCodeButton = findViewById(R.id.getNewVCode);
        newCodeLayout = findViewById(R.id.modifyPhoneStep04);
        newSmsHint = findViewById(R.id.sendNewSmsMsg);
        newCountDownText = findViewById(R.id.countDownNewMsg);
        reGetNewCodeText = findViewById(R.id.reGetNewVCode);
        newCodeInput = findViewById(R.id.vCodeNew);


        // 绑定事件
        getOldCodeButton.setOnClickListener(this);
        reGetOldCodeText.setOnClickListener(this);
        getNewCodeButton.setOnClickListener(this);
        reGetNewCodeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids other than the four registered in initView fall through with
        // no effect.
        switch (v.getId()) {
            case R.id.getOldVCode:
                // 发送短信验证码
                sendOldVCode();
                break;
            case R.id.reGetOldVCode:
                // Resets the counter and restores the label before resending, because the
                // countdown task hid the label when it reached -1.
                this.oldCountdown = 120;
                oldCountDownText.setVisibility(View.VISIBLE);
                oldCountDownText.setText(oldCountdown + "s后重试");
                reGetOldCodeText.setVisibility(View.GONE);
                // 重新发送短信验证码
                sendOldVCode();
                break;
            case R.id.getNewVCode:
                // Goes through input validation instead of calling sendNewVCode directly, so an
                // invalid number only shows a toast.
                requestNewVCodeFromInput();
                break;
            case R.id.reGetNewVCode:
                // Same reset as the old-number re-get, but the resend reads newPhoneInput again,
                // so an edited number is validated and used.
                this.newCountdown = 120;
                newCountDownText.setVisibility(View.VISIBLE);
                newCountDownText.setText(newCountdown + "s后重试");
                reGetNewCodeText.setVisibility(View.GONE);
                // 重新发送短信验证码
                requestNewVCodeFromInput();
                break;
        }
    }

}
