/*
 * Builds the end-of-test report, with one row per entry in the host's taskReports showing the
 * sentence, its mark type, the spelled answer and whether it earned a point. onCreateView binds
 * the footer first, because loadItems writes the earned count into its jiyidouView. loadItems then
 * walks the reports once to fill items and to count entries whose spell is "1". setupList attaches
 * the adapter and, if anything was earned, shows the reward dialog with that count. The finish
 * button ends the host activity.
 */
package cn.garvevel.phone.page.study_v4.sentence.test.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SentenceReportFragment extends BaseFragment {
    private View rootView;
    private StudySentenceTestMemory host;
    private TextView jiyidouView;
    private Button finishButton;

    private ListView reportList;
    /**
     * Row data in the iteration order of taskReports; loadItems fills it once and the adapter
     * reads the same list.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    private QuickAdapter adapter;
    /**
     * Number of reports whose spell reads "1"; it matches the "+1" labels shown on the rows.
     */
    private int earnedCount = 0;

    private void readHost() {
        host = (StudySentenceTestMemory) activity;
    }

    private void loadItems() {
        Map<String, Object> reports = host.taskReports;
        // With no reports the list stays empty and the earned label keeps its layout text.
        if (reports != null && reports.size() > 0) {
            Map<String, Object> item;
            for (Map.Entry<String, Object> entry : reports.entrySet()) {
                item = (Map<String, Object>) entry.getValue();
                // The value is made into text first, so a missing spell reads "null" and is not
                // counted.
                if ("1".equals("" + item.get("spell"))) {
                    earnedCount++;
                }
                items.add(item);
            }
            jiyidouView.setText("获得" + earnedCount + "个");
            jiyidouView.setTextColor(getResources().getColor(R.color.text_green));
        }
    }

    private void setupList() {

        reportList = (ListView) rootView.findViewById(R.id.mListView);
        // The adapter wraps the same items list that loadItems filled; bindItem draws each row.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_sentence_today_memory_report_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        reportList.setAdapter(adapter);

        // Must run after loadItems, because the dialog appears only when earnedCount is above
        // zero.
        showRewardDialog(items);
    }

    private void setupFooter() {
        host.setToolbarTitle("测评考核报告");

        finishButton = (Button) rootView.findViewById(R.id.subOk);
        jiyidouView = (TextView) rootView.findViewById(R.id.jiyidouNum);
        host.setExamProgress(rootView);

        finishButton.setText("结束学习");
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the host activity, leaving the test.
                host.finish();
            }
        });
    }

    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        // Each report must hold a taskInfo map that carries the sentence and its translation.
        helper.setText(R.id.sname, "" + ((Map<String, Object>) item.get("taskInfo")).get("sname"));
        helper.setText(R.id.translation, "" + ((Map<String, Object>) item.get("taskInfo")).get("translation"));

        String markType = "" + item.get("markType");
        // markType must be a numeric string or parseInt throws; a value outside 1 to 5 sets no
        // label.
        switch (Integer.parseInt(markType)) {
            case 5:// 去学习
                helper.setText(R.id.markType, "去学习");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.yellow));
                break;
            case 2:// 记得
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
            case 1:// 牢记
                helper.setText(R.id.markType, "牢记");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.blue));
                break;
        }

        String sName = "" + item.get("spellStr");
        // A blank spellStr is shown as "未完成".
        helper.setText(R.id.spellStr, TextUtils2.isBlank(sName) ? "未完成" : "" + item.get("spellStr"));
        String spell = "" + item.get("spell");

        // Only spell "1" counts as right; any other value, including a missing one, shows the
        // wrong mark in red.
        if ("1".equals(spell)) {
            helper.setText(R.id.spell, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.red));
        }

        // Uses the same test as above to give a "+1" or "+0" point label, in line with
        // earnedCount.
        if ("1".equals(spell)) {
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));
        }
    }

    private void showRewardDialog(List<Map<String, Object>> dateList) {

        if (earnedCount > 0) {
            ShowJiyidouDialog dialog = new ShowJiyidouDialog(context, R.style.Dialog);
            dialog.showDialog();
            int dWidth = StatusBarUtil.getScreenWidth(activity);
            // Width is the screen width and height keeps a 920:1040 ratio with integer division,
            // e.g. a width of 1080 gives 1080*1040/920 = 1220.
            dialog.setSize(dWidth, dWidth * 1040 / 920);
            dialog.setCount(earnedCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_sentence_test_memory_report_v4, null);

        // Order matters: host first, then the footer views, then the items and count, then the
        // list and dialog.
        readHost();
        setupFooter();
        loadItems();
        setupList();
        return rootView;
    }
}
