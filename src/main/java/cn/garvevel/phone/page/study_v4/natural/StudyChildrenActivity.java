package cn.garvevel.phone.page.study_v4.natural;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.util.StatusBarUtil;

/**
 * 拼读训练：the phonics lesson list, a StudyNaturalPhonicsFragment on its default (study) pager type, with
 * its study, again and report actions.
 */
public class StudyChildrenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_children_v4);
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
        // Shown alone, not in a pager, so the lazy list is told it is visible.
        StudyNaturalPhonicsFragment fragment = new StudyNaturalPhonicsFragment();
        fragment.setUserVisibleHint(true);
        getSupportFragmentManager().beginTransaction().replace(R.id.mFrameLayout, fragment).commit();
    }
}
