/*
 * Holds two study settings, pronunciation and word video, each shown as a radio group whose button
 * tags are the integer values, plus an entry to the listening speed page. initGroup checks the
 * button matching the session value and then attaches a listener. saveSetting posts the chosen
 * value under the group's key to the group's action and, on code "0", writes it back to
 * UserSession. The key string decides which session setter runs, so the keys passed in onCreate
 * must match the branch in saveSetting.
 */
package cn.garvevel.phone.page.student_v4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.MemberInfo;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

import session.UserSession;

/**
 * 学习设置：发音（0美音，1英音）、单词视频（0大师，1拼读），以及听力语速入口
 */
public class StudentStudySetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_study_set_v4);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Session values are read once, when the page opens; later changes reach the session
        // through saveSetting.
        MemberInfo member = UserSession.getInstance();
        initGroup(R.id.soundModeGroup, member.getSoundMode(), "student/updateSoundMode", "soundMode");
        initGroup(R.id.videoGroup, member.getIsVideo(), "student/updateIsVideo", "isVideo");
        findViewById(R.id.toSpeedSet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(StudentStudySetActivity.this, StudentSpeedSetActivity.class));
            }
        });
    }

    /**
     * The options' tags are the setting values; the current one is checked before the listener is set.
     */
    private void initGroup(int groupId, int value, final String action, final String key) {
        RadioGroup group = (RadioGroup) findViewById(groupId);
        // The int becomes a string because tags are compared with equals, so value 1 finds the
        // button tagged "1"; with no match, no button is checked.
        RadioButton current = (RadioButton) group.findViewWithTag("" + value);
        if (current != null) {
            current.setChecked(true);
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag is parsed back to int, so every button's tag has to be a number string;
                // "0" sends 0.
                saveSetting(action, key, Integer.parseInt("" + group.findViewById(checkedId).getTag()));
            }
        });
    }

    /**
     * Any key other than "soundMode" updates isVideo, so a third group set up through initGroup
     * would also need its own branch here.
     */
    private void saveSetting(String action, final String key, final int value) {
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(action))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params(key, value)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            if ("soundMode".equals(key)) {
                                UserSession.getInstance().setSoundMode(value);
                            } else {
                                UserSession.getInstance().setIsVideo(value);
                            }
                            ToastUtils.showShortToast(StudentStudySetActivity.this, "设置成功");
                        } else {
                            ToastUtils.showShortToast(StudentStudySetActivity.this, resp.getMsg());
                        }
                    }
                });
    }
}
