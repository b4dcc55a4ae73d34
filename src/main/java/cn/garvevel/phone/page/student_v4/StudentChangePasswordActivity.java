/*
 * Lets a student change the password: the old, new and confirmation fields are checked locally in
 * a fixed order, and only then are the old and new passwords encrypted and posted to the server. A
 * "0" reply logs the user out with a message to sign in again; any other reply shows the server's
 * message, and transport failures go to the shared error handler. The save button is the only view
 * routed to onClick, which calls submitChangePassword.
 */
package cn.garvevel.phone.page.student_v4;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.security.password.PasswordEncryptor;

import java.util.Map;

public class StudentChangePasswordActivity extends BaseActivity implements View.OnClickListener {
    public Toolbar toolbar;
    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    private Button saveButton;

    private void initView(){
        oldPassword=(EditText)findViewById(R.id.oldPassWord);
        newPassword=(EditText)findViewById(R.id.newPassWord01);
        confirmPassword=(EditText)findViewById(R.id.newPassWord02);
        saveButton=(Button)findViewById(R.id.toSave);

        saveButton.setOnClickListener(this);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Each failed check shows a toast and returns, so the first failing rule in this order is the
     * one the user sees: old password blank, new password blank, confirmation blank, mismatch, too
     * short.
     */
    private void submitChangePassword(){
        String oldPass=oldPassword.getText().toString();
        if(TextUtils2.isBlank(oldPass)){
            ToastUtils.showShortToast(StudentChangePasswordActivity.this, "请输入原始密码！");
            return;
        }
        String newPass01=newPassword.getText().toString();
        if(TextUtils2.isBlank(newPass01)){
            ToastUtils.showShortToast(StudentChangePasswordActivity.this, "请输入新密码！");
            return;
        }
        String newPass02=confirmPassword.getText().toString();
        if(TextUtils2.isBlank(newPass02)){
            ToastUtils.showShortToast(StudentChangePasswordActivity.this, "请再次输入新密码！");
            return;
        }
        if(!newPass01.equals(newPass02)){
            ToastUtils.showShortToast(StudentChangePasswordActivity.this, "两次密码输入不一致请重新输入！");
            return;
        }
        // The length check runs after the equality check, so testing the confirmation is the same
        // as testing the new password; length counts UTF-16 chars, e.g. "12345" (5) is rejected
        // and "123456" passes.
        if(newPass02.length()<6){
            ToastUtils.showShortToast(StudentChangePasswordActivity.this, "密码不能小于6位");
            return;
        }
        // Both passwords are run through PasswordEncryptor before they are added as form
        // parameters, and NO_CACHE makes OkGo always send the request rather than serve a stored
        // reply.
        com.lzy.okgo.request.PostRequest request= com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("student/updatePsw"))
                .tag(StudentChangePasswordActivity.this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("oldPassword", PasswordEncryptor.encrypt(oldPass))
                .params("newPassword", PasswordEncryptor.encrypt(newPass02));

        request.execute(new DialogCallback<Resp<Map<String,Object>>>(StudentChangePasswordActivity.this) {
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp=response.body();
                // The server signals success with the string code "0"; on success the user is
                // logged out and must sign in with the new password.
                if("0".equals(resp.getCode())){
                    BaseApplication.logout(StudentChangePasswordActivity.this, "密码修改完成功，请重新登录！");
                }else{
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // A null first argument is passed on to the shared handler together with the
                // failed response.
                handleRequestError(null, response);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Only the save button registers this activity as its listener, so other ids fall through
        // with no action.
        int vId=view.getId();
        if(vId==R.id.toSave){
            submitChangePassword();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The toolbar and views are bound once here; no request is made until the save button is
        // pressed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_change_password_v4);
        initToolbar();
        initView();
    }
}
