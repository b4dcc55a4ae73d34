/*
 * Shows the reading passage full screen in a word-tappable text view, highlighting a clue string
 * when one is supplied, and opens a word-info popup for any tapped word. onCreate reads the extras
 * first because initView needs both studyPlan and clueTxt.
 */
package cn.garvevel.phone.page.study_v4.read.plan.practice;

import android.os.Bundle;
import android.view.View;

import cn.garvevel.phone.util.StatusBarUtil;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.page.study_v4.common.WordInfoPopup;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.getWordTextView.GetWordTextView;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.util.Map;

/**
 * 阅读文章全屏展示
 * **/
public class StudyReadPracticeEssay extends BaseActivity {

    private AliFontIconView toBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_read_practice_essay_v4);

        readIntentExtras();

        setupTopBar();

        initView();
    }

    private GetWordTextView qnameTxt;

    private void initView() {

        qnameTxt = findViewById(R.id.qnameTxt);

        // Without a clue, the passage is shown as is; with one, TextUtil.highlight marks the clue
        // within the passage. A missing qnameTxt shows as the text "null".
        if(TextUtils2.isBlank(clueTxt)){
            qnameTxt.setText(studyPlan.get("qnameTxt") + "");
        }else {
            String qnameStr = studyPlan.get("qnameTxt") + "";
            qnameTxt.setText(TextUtil.highlight(qnameStr, clueTxt));
        }

        qnameTxt.setOnWordClickListener(word -> {
            showWordPopup(word);
        });
    }

    private Map<String, Object> studyPlan;

    private String clueTxt;

    /**
     * 学习任务信息
     **/
    private void readIntentExtras() {
        studyPlan = (Map<String, Object>) getIntent().getSerializableExtra("studyPlan");

        clueTxt = getIntent().getStringExtra("clueTxt");
    }

    /** 顶部操作栏 **/
    private void setupTopBar() {

        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        // The back action is bound to the view with id toEnlarge and simply closes this screen.
        toBack = findViewById(R.id.toEnlarge);
        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * 弹出单词弹窗
     **/
    private void showWordPopup(String word) {

        // Each tap builds a new popup and toggles it against the window's decor view.
        WordInfoPopup popup = new WordInfoPopup(this, app, word);

        popup.toggle(getWindow().getDecorView());
    }
}
