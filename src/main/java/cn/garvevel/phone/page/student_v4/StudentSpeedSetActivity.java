/*
 * Lets the student pick a listening speed from a radio group whose button tags hold the speed
 * strings. onCreate checks the button whose tag matches the session's stored speed before
 * attaching the change listener, so that first check sends no request. Each later change posts the
 * new tag to student/updateListenSpeed and, on code "0", stores it in UserSession.
 */
package cn.garvevel.phone.page.student_v4;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

import session.UserSession;

/**
 * 听力语速设置：每个选项的tag是播放倍速，保存后写入当前学员信息，供各学习页播放音频时读取
 */
public class StudentSpeedSetActivity extends BaseActivity {
    private RadioGroup speedGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_speed_set_v4);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        speedGroup = (RadioGroup) findViewById(R.id.speedGroup);
        // findViewWithTag compares with equals, so the stored speed has to match a tag exactly.
        // With no match, or a null speed, no button is checked.
        RadioButton current = (RadioButton) speedGroup.findViewWithTag(UserSession.getInstance().getListenSpeed());
        if (current != null) {
            current.setChecked(true);
        }
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked button's tag, turned into a string, is the value that is sent and
                // later stored.
                updateListenSpeed("" + group.findViewById(checkedId).getTag());
            }
        });
    }

    /**
     * The session speed changes only after the server answers with code "0"; an error or another
     * code leaves it as it was.
     */
    private void updateListenSpeed(final String listenSpeed) {
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("student/updateListenSpeed"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("listenSpeed", listenSpeed)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            UserSession.getInstance().setListenSpeed(listenSpeed);
                            ToastUtils.showShortToast(StudentSpeedSetActivity.this, "设置成功");
                        } else {
                            ToastUtils.showShortToast(StudentSpeedSetActivity.this, resp.getMsg());
                        }
                    }
                });
    }
}
