/*
 * Builds the end-of-session report from the activity's taskReportMap: one list row per reviewed
 * word with its mark, translation answer, spelling answer and bean reward. A word counts as fully
 * correct only when both its "trans" and "spell" values are "1", and that count feeds both the
 * score text and a reward dialog. The button at the bottom closes the activity and posts two
 * EventBus events. Setup runs in a fixed order because later steps read views and data prepared by
 * earlier ones.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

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
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyWordReportFragment extends BaseFragment {

    private StudyWordTodayMemory memory;
    private View rootView;
    private ListView listView;
    private Button finishButton;
    private QuickAdapter adapter;
    private List<Map<String, Object>> reportList = new ArrayList<>();
    /**
     * Number of report entries with both translation and spelling correct; filled once by
     * loadReport.
     */
    private int correctCount = 0;
    private TextView scoreText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupButtons must run before loadReport, which writes into scoreText found there;
        // setupList comes last because its adapter shows the reportList that loadReport fills.
        rootView = inflater.inflate(R.layout.study_word_today_memory_report_v4, null);
        //初始化参数
        initMemory();
        //初始化按钮
        setupButtons();
        //加载数据
        loadReport();
        //显示报告
        setupList();
        return rootView;
    }

    private void initMemory() {
        memory = (StudyWordTodayMemory) activity;
    }

    private void loadReport() {
        // Each value in taskReportMap is itself a map for one word, holding its results, answers,
        // markType and a nested taskInfo map; rows follow that map's iteration order.
        Map<String, Object> sourceMap = memory.taskReportMap;
        if (sourceMap != null && sourceMap.size() > 0) {
            for (Map.Entry<String, Object> entry : sourceMap.entrySet()) {
                Map<String, Object> item = (Map<String, Object>) entry.getValue();
                String trans = item.get("trans") + "";
                String spell = item.get("spell") + "";
                // Only a "1" in both fields scores; with three entries of (1,1), (1,0) and (1,1)
                // the count is 2.
                if ("1".equals(trans) && "1".equals(spell)) {
                    correctCount++;
                }
                reportList.add(item);
            }
            // Runs only when there is at least one entry; with an empty or null report the score
            // text keeps its layout default.
            scoreText.setText("获得" + correctCount + "个");
            scoreText.setTextColor(getResources().getColor(R.color.text_green));
        }
    }

    private void setupList() {
        listView = rootView.findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_word_today_memory_report_item_v4, reportList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindReportItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        // The dialog recounts the same rows loadReport counted, so it shows the same number as the
        // score text.
        showScoreDialog(reportList);
    }

    private void setupButtons() {
        memory.setTitleText("测评考核报告");
        finishButton = rootView.findViewById(R.id.subOk);
        scoreText = rootView.findViewById(R.id.jiyidouNum);
        memory.setExamProgress(rootView);
        finishButton.setText("结束学习");
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is finished first, and then events 19 and 18 are posted in that
                // order.
                memory.finish();
                EventBusUtil.post(new EventBusEvent(19, ""));
                EventBusUtil.post(new EventBusEvent(18, ""));
            }
        });
    }

    /**
     * 展现单条内容
     */
    private void bindReportItem(BaseAdapterHelper helper, Map<String, Object> item) {
        // Word name and meaning come from the nested taskInfo map, not from the entry itself.
        helper.setText(R.id.wname, "" + ((Map) item.get("taskInfo")).get("wname"));
        helper.setText(R.id.translation, "" + ((Map) item.get("taskInfo")).get("translation"));
        // markType is read through its string form and must parse as an int; values 1 to 5 map to
        // the labels and colours below, and any other value sets neither.
        int markType = Integer.parseInt("" + item.get("markType"));
        //1：牢记 2：记得 3：有印象-记对了 4:有印象-记错了 5：去学习
        switch (markType) {
            case 1: {
                helper.setText(R.id.markType, "牢记");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.blue));
                break;
            }
            case 2: {
                helper.setText(R.id.markType, "记得");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.green));
                break;
            }
            case 3: {
                helper.setText(R.id.markType, "有印象－记对了");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.orange));
                break;
            }
            case 4: {
                helper.setText(R.id.markType, "有印象－记错了");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.red));
                break;
            }
            case 5: {
                helper.setText(R.id.markType, "去学习");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.yellow));
                break;
            }
        }
        // A blank translation answer is shown as "未完成" (not done).
        boolean isBlankTransStr = TextUtils2.isBlank(item.get("transStr") + "");
        helper.setText(R.id.transStr, isBlankTransStr ? "未完成" : item.get("transStr") + "");
        String trans = item.get("trans") + "";
        if ("1".equals(trans)) {
            helper.setText(R.id.trans, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.trans, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.red));
        }

        // Study modes 2 and 3 hide the spelling row, yet the spelling result still decides the +1
        // below and the totals.
        if (memory.studyMode == 3 || memory.studyMode == 2) {
            helper.setVisible(R.id.spellLay, false);
        } else {
            helper.setVisible(R.id.spellLay, true);
        }
        boolean isBlankSpellStr = TextUtils2.isBlank(item.get("spellStr") + "");
        helper.setText(R.id.spellStr, isBlankSpellStr ? "未完成" : item.get("spellStr") + "");
        String spell = item.get("spell") + "";
        if ("1".equals(spell)) {
            helper.setText(R.id.spell, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.red));
        }
        // Same rule as the count in loadReport: +1 only when translation and spelling are both
        // "1".
        if ("1".equals(trans) && "1".equals(spell)) {
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));
        }
    }

    private void showScoreDialog(List<Map<String, Object>> dateList) {
        int count = 0;
        // Counts fully correct rows in the list passed in, applying the same test as loadReport.
        for (int i = 0; i < dateList.size(); i++) {
            Map<String, Object> item = dateList.get(i);
            String trans = item.get("trans") + "";
            String spell = item.get("spell") + "";
            if ("1".equals(trans) && "1".equals(spell)) {
                count++;
            }
        }
        // With no fully correct word, no dialog is shown.
        if (count > 0) {
            ShowJiyidouDialog messageDialog = new ShowJiyidouDialog(context, R.style.Dialog);
            messageDialog.showDialog();
            int standardWidth = StatusBarUtil.getScreenWidth(activity);
            // Height keeps a 920:1040 shape with integer division; a 1080-pixel-wide screen gives
            // 1080 * 1040 / 920 = 1220.
            int standeardHeight = standardWidth * 1040 / 920;
            messageDialog.setSize(standardWidth, standeardHeight);
            // The dialog is shown first, then sized and given the count.
            messageDialog.setCount(count);
        }
    }

}
