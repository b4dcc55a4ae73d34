/*
 * Registers a member through three server calls on one screen. Tapping the count-down button reads
 * the number and asks the server whether it may register. On success the returned mktoken goes to
 * sendRegCode, which keeps smsCode and smstoken from its reply and starts the count-down. Tapping
 * save checks the inputs locally, including the entered code against the kept smsCode, then posts
 * them with smstoken and the encrypted password; success closes the screen. smsCode and smsToken
 * are the only state carried between the calls.
 */
package cn.garvevel.phone.page;

import static com.lzy.okgo.cache.CacheMode.NO_CACHE;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.CountDownButton;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.security.password.PasswordEncryptor;

import java.util.Map;

/**
 * 注册：手机号未注册才发送短信验证码，验证码正确后保存账号
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

	private EditText mobileInput;
	private EditText codeInput;
	private CountDownButton countDownButton;
	private EditText nameInput;
	private EditText passwordInput;
	private EditText passwordConfirmInput;
	/**
	 * Null until sendRegCode succeeds, so save rejects every code before then because equals(null)
	 * is false. Each later send overwrites it, so only the latest code matches.
	 */
	private String smsCode;
	/**
	 * Set in the same step as smsCode and posted back unchanged by save.
	 */
	private String smsToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mobileInput = (EditText) findViewById(R.id.mobile);
		countDownButton = (CountDownButton) findViewById(R.id.verifyCode);
		codeInput = (EditText) findViewById(R.id.getcode);
		nameInput = (EditText) findViewById(R.id.sname);
		passwordInput = (EditText) findViewById(R.id.password);
		passwordConfirmInput = (EditText) findViewById(R.id.passwordTwo);
		countDownButton.setOnClickListener(this);
		findViewById(R.id.toSave).setOnClickListener(this);
	}

	/**
	 * Returns the number, or shows a toast and returns null when it is blank or fails
	 * TextUtils2.isPhoneNumber; both callers stop on null.
	 */
	private String readMobile() {
		String mobile = mobileInput.getText().toString();
		if (TextUtils2.isBlank(mobile) || !TextUtils2.isPhoneNumber(mobile)) {
			ToastUtils.showShortToast(this, "请正确填写您的手机号码！");
			return null;
		}
		return mobile;
	}

	/**
	 * 先确认手机号未注册，再发送注册验证码
	 */
	private void validateMobile() {
		final String mobile = readMobile();
		if (mobile == null) {
			return;
		}
		// NO_CACHE, so every tap asks the server instead of reusing a stored reply.
		OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("register/validateMobile"))
				.tag(this)
				.cacheMode(NO_CACHE)
				.params("mobile", mobile)
				.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String, Object>>> response) {
						Resp<Map<String, Object>> result = response.body();
						// Success needs both code "0" and a data map; otherwise the server's msg
						// is shown and no code is sent.
						if ("0".equals(result.getCode()) && result.getData() != null) {
							// The "" + turns the value into a string, so a missing key is passed
							// on as the text "null".
							sendRegCode(mobile, "" + result.getData().get("mktoken"));
						} else {
							ToastUtils.showShortToast(RegisterActivity.this, result.getMsg());
						}
					}
				});
	}

	private void sendRegCode(String mobile, String mkToken) {
		OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("register/sendRegCode"))
				.tag(this)
				.cacheMode(NO_CACHE)
				.params("mobile", mobile)
				.params("mktoken", mkToken)
				.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String, Object>>> response) {
						Resp<Map<String, Object>> result = response.body();
						if ("0".equals(result.getCode()) && result.getData() != null) {
							smsCode = "" + result.getData().get("smsCode");
							smsToken = "" + result.getData().get("smstoken");
							// The count-down begins only after the server has accepted the send.
							countDownButton.startCountDown();
						} else {
							ToastUtils.showShortToast(RegisterActivity.this, result.getMsg());
						}
					}
				});
	}

	/**
	 * Checks run in this order: a valid number, a code equal to the one from the last send, a
	 * non-blank trimmed name, a non-blank password, then a matching confirmation. The first
	 * failure shows its toast and stops, so nothing is posted. The name is trimmed, but both
	 * passwords are compared exactly as typed.
	 */
	private void save() {
		String mobile = readMobile();
		if (mobile == null) {
			return;
		}
		String code = codeInput.getText().toString();
		if (TextUtils2.isBlank(code) || !code.equals(smsCode)) {
			ToastUtils.showShortToast(this, "您输入的验证码错误，请重新输入！");
			return;
		}
		String sname = nameInput.getText().toString().trim();
		if (TextUtils2.isBlank(sname)) {
			ToastUtils.showShortToast(this, "请输入学员姓名");
			return;
		}
		String password = passwordInput.getText().toString();
		if (TextUtils2.isBlank(password)) {
			ToastUtils.showShortToast(this, "请设置登录密码");
			return;
		}
		if (!password.equals(passwordConfirmInput.getText().toString())) {
			ToastUtils.showShortToast(this, "两次输入密码不一致，请重新输入！");
			return;
		}
		// Only the encrypted password is sent; the confirmation field is never posted.
		OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("register/save"))
				.tag(this)
				.cacheMode(NO_CACHE)
				.params("mobile", mobile)
				.params("smsCode", code)
				.params("smstoken", smsToken)
				.params("sname", sname)
				.params("password", PasswordEncryptor.encrypt(password))
				.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String, Object>>> response) {
						Resp<Map<String, Object>> result = response.body();
						// Only the code is checked here, so a reply without data still counts as
						// success.
						if ("0".equals(result.getCode())) {
							ToastUtils.showShortToast(RegisterActivity.this, "注册成功，请登录！");
							finish();
						} else {
							ToastUtils.showShortToast(RegisterActivity.this, result.getMsg());
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Both clickable views share this listener, and any other id does nothing.
		switch (v.getId()) {
			case R.id.verifyCode:
				validateMobile();
				break;
			case R.id.toSave:
				save();
				break;
		}
	}
}
