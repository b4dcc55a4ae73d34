/*
 * Shows a study item's grammar explanation in a window that spans the full width and is only as
 * tall as its content. The text comes from the serialized "learningTasks" map in the intent, and
 * the close button finishes the page.
 */
package cn.garvevel.phone.page.study_v4.common;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;

import java.util.Map;

/**
 * 学习项的语法讲解：显示学习项（studyType 3 为词组，其余为句子）、释义和它的 grammar 内容
 */
public class StudyDialogGrammarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_dialog_grammar_v4);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Map<String, Object> learningTasks = (Map<String, Object>) getIntent().getSerializableExtra("learningTasks");
        // A missing studyType defaults to 1, so "sname" is read. Each value is joined to "", so a
        // missing key shows the text "null".
        int studyType = getIntent().getIntExtra("studyType", 1);
        ((TextView) findViewById(R.id.sample)).setText("" + learningTasks.get(studyType == 3 ? "pname" : "sname"));
        ((TextView) findViewById(R.id.translation)).setText("" + learningTasks.get("translation"));
        ((TextView) findViewById(R.id.grammar)).setText("" + learningTasks.get("grammar"));
        findViewById(R.id.toClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
