/*
 * Builds the end-of-test report from the host activity's taskResults map. Each result becomes one
 * list row that shows the phrase, its mark, the learner's translation and spelling answers, and a
 * +1 or +0 reward. onCreateView calls initActivity, initViews, loadRecords and initListView in
 * that order: loadRecords needs jiyidouView from initViews, and initListView binds the records
 * list that loadRecords filled. A record earns a reward only when both its "trans" and "spell"
 * values are "1". That total is counted once for the header text and again in showJiyidouDialog,
 * which opens a reward dialog when the count is above zero. The finish button closes the host
 * activity.
 */
package cn.garvevel.phone.page.study_v4.phrase.test.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 测验报告列表，退出测验
 */
public class PhraseReportFragment extends BaseFragment {

    private View rootView;
    private StudyPhraseTestMemory testActivity;

    private ListView listView;              //报告列表
    /**
     * Data source for reportAdapter. It is filled by loadRecords before the adapter is created, so
     * the list shows every record on its first layout.
     */
    private List<Map<String, Object>> records = new ArrayList<>();
    private QuickAdapter reportAdapter;

    private TextView jiyidouView;           //记忆豆数量
    private Button finishButton;

    /**
     * Counted by loadRecords for the header; showJiyidouDialog keeps its own local count using the
     * same rule.
     */
    private int earnedCount = 0;            //奖励计数器

    /**
     *  初始化Activity
     */
    private void initActivity() {
        testActivity = (StudyPhraseTestMemory) activity;
    }

    /**
     * 加载记忆条目
     */
    private void loadRecords() {
        // Only the map's values are used, and the rows appear in the map's iteration order.
        Map<String, Object> results = testActivity.taskResults;

        // When the map is null or empty, the header keeps its layout text, the list stays empty,
        // and no dialog appears because the count stays 0.
        if (results != null && results.size() > 0) {

            for (Map.Entry<String, Object> entry : results.entrySet()) {
                // Each value must itself be a Map, or this cast throws ClassCastException.
                Map<String, Object> record = (Map<String, Object>) entry.getValue();
                // Concatenating with "" turns a missing flag into "null", which never equals "1",
                // so a missing flag counts as wrong.
                String isRightTrans = "" + record.get("trans");
                String isRightSpell = "" + record.get("spell");

                // For example, trans "1" with spell "0" shows the row but adds nothing to
                // earnedCount.
                if ("1".equals(isRightTrans) && "1".equals(isRightSpell)) {
                    earnedCount++;
                }

                records.add(record);
            }

            jiyidouView.setText("获得" + earnedCount + "个");
            jiyidouView.setTextColor(getResources().getColor(R.color.text_green));
        }
    }

    /**
     *  初始化列表
     */
    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.mListView);

        //实例化适配器，并绑定数据源
        reportAdapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_phrase_test_memory_report_item_v4, records) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> reportItem) {
                bindRecordItem(helper, reportItem);
            }
        };

        listView.setAdapter(reportAdapter);

        //绑定奖励
        showJiyidouDialog(records);
    }

    /**
     * 初始化界面
     */
    private void initViews() {

        finishButton = (Button) rootView.findViewById(R.id.subOk);
        jiyidouView = (TextView) rootView.findViewById(R.id.jiyidouNum);            //获得XX个奖励

        //开启记忆进度
        testActivity.setExamProgress(rootView);
        testActivity.setToolbarTitle("测评考核报告");

        //定义点击事件
        finishButton.setText("结束学习");
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the whole host activity, not just this page.
                testActivity.finish();
            }
        });
    }

    /**
     * 构建报告条目
     * @param helper
     * @param d
     */
    private void bindRecordItem(BaseAdapterHelper helper, Map<String, Object> d) {
        //显示记忆题
        helper.setText(R.id.pname, "" + ((Map<String, Object>) d.get("taskInfo")).get("pname"));
        // "taskInfo" must be a Map, because both the phrase text and its translation are read from
        // it.
        helper.setText(R.id.translation, "" + ((Map<String, Object>) d.get("taskInfo")).get("translation"));

        // markType must hold an integer. A missing value becomes "null" and makes parseInt throw
        // NumberFormatException.
        int markType = Integer.parseInt("" + d.get("markType"));

        // Values outside 1 to 5 match no case, so the label keeps whatever text and color the row
        // view already had.
        switch (markType) {
            case 1:
                helper.setText(R.id.markType, "牢记");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.blue));
                break;

            case 2:
                helper.setText(R.id.markType, "记得");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.green));
                break;

            case 3:
                helper.setText(R.id.markType, "有印象－记对了");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.orange));
                break;

            case 4:
                helper.setText(R.id.markType, "有印象－记错了");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.red));
                break;

            case 5:
                helper.setText(R.id.markType, "去学习");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.yellow));
                break;
        }

        //回答的中文答案
        String trans = "" + d.get("transStr");
        // A blank translation answer is shown as 未完成 (not finished).
        if (TextUtils2.isBlank(trans)) {
            trans = "未完成";
        }
        helper.setText(R.id.transStr, trans);

        String isRightTrans = "" + d.get("trans");
        // Only the exact string "1" counts as right; anything else, including a missing value,
        // gets the wrong mark in red.
        if ("1".equals(isRightTrans)) {
            helper.setText(R.id.trans, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.green));
        }
        else {
            helper.setText(R.id.trans, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.red));
        }

        //回答的英文答案
        String spell = "" + d.get("spellStr");
        // A blank spelling answer is also shown as 未完成.
        if (TextUtils2.isBlank(spell)) {
            spell = "未完成";
        }
        helper.setText(R.id.spellStr, spell);

        String isRightSpell = "" + d.get("spell");
        if ("1".equals(isRightSpell)) {
            helper.setText(R.id.spell, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.green));
        }
        else {
            helper.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.red));
        }

        //显示奖励
        if ("1".equals(isRightTrans) && "1".equals(isRightSpell)) {
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));
        }
        else {
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));
        }
    }

    /**
     * 显示奖励动画
     * @param dateList
     */
    private void showJiyidouDialog(List<Map<String, Object>> dateList) {
        // This local variable shadows the field, so the field filled by loadRecords is left
        // untouched here.
        int earnedCount = 0;

        for (int i = 0; i < dateList.size(); i++) {
            Map<String, Object> record = dateList.get(i);
            String isRightTrans = "" + record.get("trans");
            String isRightSpell = "" + record.get("spell");

            if ("1".equals(isRightTrans) && "1".equals(isRightSpell)) {
                earnedCount++;
            }
        }

        // With no fully correct record, no dialog is created.
        if (earnedCount > 0) {
            //显示奖励
            ShowJiyidouDialog jiyidouDialog = new ShowJiyidouDialog(context, R.style.Dialog);
            jiyidouDialog.show();

            //按照图片的比例来生成一个数据值
            int jiyidouWidth = StatusBarUtil.getScreenWidth(activity);
            // Keeps a 920:1040 width-to-height ratio. For example, a screen 1080 px wide gives
            // 1080 * 1040 / 920 = 1220 after integer division. Multiplying before dividing keeps
            // the precision that dividing first would lose.
            int jiyidouHeight = jiyidouWidth * 1040 / 920;

            //自适应显示奖励对话框
            jiyidouDialog.setSize(jiyidouWidth, jiyidouHeight);

            //显示获得几个奖励的标识
            jiyidouDialog.setCount(earnedCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating with a null parent means the layout's root layout parameters are not applied
        // by a container.
        rootView = inflater.inflate(R.layout.study_phrase_test_memory_report_v4, null);

        initActivity();
        initViews();
        loadRecords();
        initListView();

        return rootView;
    }
}
