/*
 * Shows the app's name and version and links to two policy pages, each opened in PolicyActivity
 * with a different "policy_name" extra; the toolbar's navigation button closes the screen.
 */
package cn.garvevel.phone.page.student_v4;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.page.PolicyActivity;
import cn.garvevel.phone.util.StatusBarUtil;

public class StudentAboutActivity extends BaseActivity {
    private Toolbar toolbar;
    private TextView appName;

    private TextView versionName;
    private TextView policyOne;
    private TextView policyTwo;

    /**
     * Views must be looked up here before bindData runs, since bindData writes to them directly.
     */
    private void initView(){
        appName=(TextView)findViewById(R.id.appName);
        versionName=(TextView)findViewById(R.id.versionName);

        policyOne=(TextView)findViewById(R.id.policyOne);
        policyTwo=(TextView)findViewById(R.id.policyTwo);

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

    private void bindData(){
        appName.setText(StatusBarUtil.getAppName(this));
        // The version string from StatusBarUtil is shown with a "Version " prefix, e.g. "1.2"
        // becomes "Version 1.2".
        versionName.setText("Version " + StatusBarUtil.getVersionName(this));
        policyOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(StudentAboutActivity.this, PolicyActivity.class);
                // The two links launch the same activity and differ only by this extra: 0 here, 1
                // for the second link.
                intent.putExtra("policy_name",0);
                startActivity(intent);
            }
        });

        policyTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(StudentAboutActivity.this, PolicyActivity.class);
                intent.putExtra("policy_name",1);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_about_v4);
        initToolbar();
        initView();
        bindData();
    }
}
