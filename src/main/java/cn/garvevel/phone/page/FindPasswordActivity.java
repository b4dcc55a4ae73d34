/*
 * Resets a forgotten login password through three server calls. Swiping the slider with a valid
 * phone number locks the number and enables the verification-code button. Pressing that button
 * checks the number with register/findMobile, then requests an SMS code with the returned mktoken
 * through register/sendFindCode, which stores smsCode and smsToken in fields. The save button
 * compares the typed code with the stored smsCode on the device and checks that both password
 * entries match. It then posts the number, code, encrypted password and smsToken to
 * register/findPassword and closes the screen on success.
 */
package cn.garvevel.phone.page;

import static com.lzy.okgo.cache.CacheMode.NO_CACHE;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import com.ebanx.swipebtn.SwipeButton;
import com.ebanx.swipebtn.OnStateChangeListener;

import java.util.Map;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText mobileInput;
	private EditText codeInput;
	private CountDownButton countDownButton;
	private EditText passwordInput;
	private SwipeButton swipeButton;
	private EditText passwordConfirmInput;
	private Toolbar toolbar;
	/**
	 * Filled by sendFindCode and read by resetPassword; null until a code has been sent, so saving
	 * before that always fails the code comparison.
	 */
	private String smsCode;
	private String smsToken;
	private Button saveButton;

	private void initView()
	{
		mobileInput = (EditText)findViewById(R.id.mobile);
		swipeButton=(SwipeButton) findViewById(R.id.mSwipeButton);
		countDownButton=(CountDownButton) findViewById(R.id.verifyCode);
		codeInput=(EditText) findViewById(R.id.getcode);
		passwordInput=(EditText) findViewById(R.id.password);
		passwordConfirmInput=(EditText) findViewById(R.id.passwordTwo);
		saveButton=(Button) findViewById(R.id.toSave);
		// Only the save button is wired here; the verification-code button gets its listener once
		// the slider is activated in setupSwipeListener.
		saveButton.setOnClickListener(this);
	}
	private void checkMobile(){

		final String mobile = mobileInput.getText().toString();
		if(TextUtils2.isBlank(mobile)||!TextUtils2.isPhoneNumber(mobile)){
			ToastUtils.showShortToast(FindPasswordActivity.this,"请正确填写您的手机号码！");
			return;
		}
		//先检查手机号是否存在
		if(!swipeButton.isActive()){
			ToastUtils.showShortToast(FindPasswordActivity.this,"请按住滑块，拖动到最右边!");
			return;
		}
		// Server-side check of the number; on code "0" the response's mktoken is passed on to
		// sendFindCode.
		OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("register/findMobile"))
				.tag(this)
				.cacheMode(NO_CACHE)
				.params("mobile", 	mobile)
				.execute(new DialogCallback<Resp<Map<String,Object>>>(this) {
					@Override
					public void onError(Response<Resp<Map<String,Object>>> response) {
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String,Object>>> response) {
						Resp<Map<String,Object>> result = response.body();
						String code = result.getCode();
						if("0".equals(code)){
							Map<String,Object> data = result.getData();
							if(data!=null){
								// String concatenation turns a missing key into the text "null"
								// rather than a null reference.
								String mkToken =""+ data.get("mktoken");
								sendFindCode(mobile,mkToken);
							}

						}else if("201".equals(code)){
							ToastUtils.showShortToast(FindPasswordActivity.this,result.getMsg());
							// Code 201 undoes the lock made in setupSwipeListener. The slider and
							// number field are re-enabled, and the slider is toggled back to
							// inactive, so the user can change the number and swipe again.
							swipeButton.setEnabled(true);
							swipeButton.toggleState();
							mobileInput.setEnabled(true);
						}else{
							ToastUtils.showShortToast(FindPasswordActivity.this,result.getMsg());
						}
					}
				});
	}
	private void initToolbar(){
		StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FindPasswordActivity.this.finish();
			}
		});
		com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
		com.jaeger.library.StatusBarUtil.setLightMode(this);
	}
	/**
	 * 确认重置密码
	 */
	private void resetPassword(){
		final String mobile = mobileInput.getText().toString();
		if(TextUtils2.isBlank(mobile)||!TextUtils2.isPhoneNumber(mobile)){
			ToastUtils.showShortToast(FindPasswordActivity.this,"请正确填写您的手机号码！");
			return;
		}
		//先检查短信验证码和输入的密码
		String code = codeInput.getText().toString();
		if(TextUtils2.isBlank(code)){
			ToastUtils.showShortToast(FindPasswordActivity.this,"请输入收到的验证码");
			return;
		}
		// The typed code is checked on the device against the code returned by sendFindCode.
		// Because code.equals(null) is false, this branch is taken when no code has been sent.
		if(!code.equals(smsCode)){
			ToastUtils.showShortToast(FindPasswordActivity.this,"您输入的验证码错误，请重新输入！");
			return;
		}

		String password = passwordInput.getText().toString();
		if(TextUtils2.isBlank(password)){
			ToastUtils.showShortToast(FindPasswordActivity.this,"请设置新登录密码");
			return;
		}

		String confirm = passwordConfirmInput.getText().toString();
		if(TextUtils2.isBlank(confirm)){
			ToastUtils.showShortToast(FindPasswordActivity.this,"请再次确认登录密码");
			return;
		}

		if(!password.equals(confirm)){
			ToastUtils.showShortToast(FindPasswordActivity.this,"两次输入密码不一致，请重新输入！");
			return;
		}

		//然后提交
		OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("register/findPassword"))
				.tag(this)
				.cacheMode(NO_CACHE)
				.params("mobile", 	mobile)
				.params("smsCode",code)
				.params("password", 	PasswordEncryptor.encrypt(confirm))
				.params("smstoken",smsToken)
				.execute(new DialogCallback<Resp<Map<String,Object>>>(this) {
					@Override
					public void onError(Response<Resp<Map<String,Object>>> response) {
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String,Object>>> response) {
						Resp<Map<String,Object>> result = response.body();
						String resultCode = result.getCode();
						// Only code "0" counts as success; any other code shows the server's
						// message and keeps the screen open.
						if("0".equals(resultCode)){
							ToastUtils.showShortToast(FindPasswordActivity.this,"密码重置成功，请登录！");
							FindPasswordActivity.this.finish();

						}else{
							ToastUtils.showShortToast(FindPasswordActivity.this,result.getMsg());
						}
					}
				});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
		// Order matters: views are looked up only after setContentView, and initView must run
		// before setupSwipeListener, which dereferences swipeButton.
		this.initToolbar();
		this.initView();
		this.setupSwipeListener();
	}

	/**
	 * 获取短信验证码
	 * @param mobile
	 * @param mkToken
	 */
	private void sendFindCode(final String mobile,String mkToken){
		//发生短信验证码
		OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("register/sendFindCode"))
				.tag(this)
				.cacheMode(NO_CACHE)
				.params("mobile", 	mobile)
				.params("mktoken", 	mkToken)
				.execute(new DialogCallback<Resp<Map<String,Object>>>(this) {
					@Override
					public void onError(Response<Resp<Map<String,Object>>> response) {
						handleRequestError(null, response);
					}

					@Override
					public void onSuccess(Response<Resp<Map<String,Object>>> response) {
						Resp<Map<String,Object>> result = response.body();
						String code = result.getCode();
						if("0".equals(code)){
							Map<String,Object> data = result.getData();
							if(data!=null){
								// Stored for the local comparison and the smstoken parameter in
								// resetPassword; the countdown starts only once a code has
								// actually been issued.
								smsCode =""+data.get("smsCode");
								smsToken =""+data.get("smstoken");
								countDownButton.startCountDown();

							}

						}else{
							ToastUtils.showShortToast(FindPasswordActivity.this,result.getMsg());
						}
					}
				});
	}

	private void setupSwipeListener(){
		swipeButton.setOnStateChangeListener(new OnStateChangeListener() {
			@Override
			public void onStateChange(boolean active) {
				// Only the switch to active does work; a change to inactive falls through.
				if(active){
					String mobile = mobileInput.getText().toString();
					if(TextUtils2.isBlank(mobile)||!TextUtils2.isPhoneNumber(mobile)){
						ToastUtils.showShortToast(FindPasswordActivity.this,"请正确填写您的手机号码！");
						swipeButton.toggleState();
						return;
					}
					// Locking the slider and number keeps the number used later equal to the one
					// validated here; the 201 branch in checkMobile is what unlocks them.
					swipeButton.setEnabled(false);
					mobileInput.setEnabled(false);
					// Until this runs the verification-code button has no click listener, so no
					// code can be requested before a valid swipe.
					countDownButton.setOnClickListener(FindPasswordActivity.this);
					countDownButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
				}
			}
		});
	}
	private void requestVerifyCode(){
		checkMobile();
	}

	@Override
	public void onClick(View v) {
		// Both ids route here: toSave is registered in initView and verifyCode in
		// setupSwipeListener.
		switch (v.getId()){
			case  R.id.toSave:{
				this.resetPassword();
				break;
			}
			case R.id.verifyCode:{
				requestVerifyCode();
				break;
			}
		}

	}
}
