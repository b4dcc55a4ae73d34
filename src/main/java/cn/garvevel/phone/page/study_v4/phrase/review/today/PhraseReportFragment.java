/*
 * Builds the end-of-session report from the host activity's taskReportMap. Each reviewed phrase
 * gets one list row with its mark type and its translation and spelling results, and a header
 * shows how many phrases passed both checks. A phrase passes only when both trans and spell equal
 * "1"; a total above zero also opens a reward dialog. onCreateView must bind the views before
 * loadReportData writes the header, and it must fill reportItems before initListView gives the
 * list to the adapter and the dialog.
 */
package cn.garvevel.phone.page.study_v4.phrase.review.today;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PhraseReportFragment extends BaseFragment {
    private View rootView;
    private Button finishButton;
    private QuickAdapter reportAdapter;
    /**
     * Backing list handed to the adapter, filled by loadReportData before the adapter is created.
     */
    private List<Map<String, Object>> reportItems = new ArrayList<>();
    private StudyPhraseTodayMemory studyActivity;
    private ListView listView;
    private TextView jiyidouView;
    /**
     * Number of reports whose trans and spell are both "1", shown in the header.
     */
    private int correctCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_today_memory_report_v4, null);
        initActivity();
        initViews();
        loadReportData();
        initListView();
        return rootView;
    }

    private void initActivity() {
        studyActivity = ((StudyPhraseTodayMemory) activity);
    }

    private void loadReportData() {
        Map<String, Object> taskReportMap = studyActivity.taskReportMap;
        // A null or empty map leaves the list empty and the header text unchanged. Row order
        // follows the map's iteration order.
        if (taskReportMap != null && taskReportMap.size() > 0) {
            Iterator<Map.Entry<String, Object>> iterator = taskReportMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                // Each value must be a Map, or this cast throws ClassCastException.
                Map<String, Object> report = (Map<String, Object>) entry.getValue();
                String trans = "" + report.get("trans");
                String spell = "" + report.get("spell");
                // For example, trans "1" with spell "0" does not count, and a missing key becomes
                // "null" through concatenation, so it does not count either.
                if ("1".equals(trans) && "1".equals(spell)) {
                    correctCount++;
                }
                reportItems.add(report);
            }
            jiyidouView.setText("获得" + correctCount + "个");
            jiyidouView.setTextColor(getResources().getColor(R.color.text_green));
        }
    }

    private void initListView() {
        listView = rootView.findViewById(R.id.mListView);
        // convert sends each row to bindReportItem.
        reportAdapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_phrase_today_memory_report_item_v4, reportItems) {
            @Override
            protected void convert(BaseAdapterHelper holder, Map<String, Object> model) {
                bindReportItem(holder, model);
            }
        };
        listView.setAdapter(reportAdapter);
        showScoreDialog(reportItems);
    }

    private void initViews() {
        finishButton = rootView.findViewById(R.id.subOk);
        jiyidouView = rootView.findViewById(R.id.jiyidouNum);
        studyActivity.setExamProgress(rootView);
        studyActivity.setToolbarTitle("测评考核报告");
        finishButton.setText("结束学习");
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the activity, then posts EventBus events 22 and 21 in that order for
                // other subscribers.
                studyActivity.finish();
                EventBusUtil.post(new EventBusEvent<>(22, ""));
                EventBusUtil.post(new EventBusEvent<>(21, ""));
            }
        });
    }


    private void bindReportItem(BaseAdapterHelper holder, Map<String, Object> model) {
        // taskInfo must be a map; if it is missing, get throws NullPointerException.
        holder.setText(R.id.pname, "" + ((Map<String, Object>) model.get("taskInfo")).get("pname"));
        holder.setText(R.id.translation, "" + ((Map<String, Object>) model.get("taskInfo")).get("translation"));

        // markType must print as a whole number: "3" parses, but null or 3.0 makes parseInt throw
        // NumberFormatException. Values outside 1 to 5 set no text or color here.
        int markType = Integer.parseInt("" + model.get("markType"));
        switch (markType) {
            case 1:
                holder.setText(R.id.markType, "牢记");
                holder.setTextColor(R.id.markType, getResources().getColor(R.color.blue));
                break;
            case 2:
                holder.setText(R.id.markType, "记得");
                holder.setTextColor(R.id.markType, getResources().getColor(R.color.green));
                break;
            case 3:
                holder.setText(R.id.markType, "有印象－记对了");
                holder.setTextColor(R.id.markType, getResources().getColor(R.color.orange));
                break;
            case 4:
                holder.setText(R.id.markType, "有印象－记错了");
                holder.setTextColor(R.id.markType, getResources().getColor(R.color.red));
                break;
            case 5:
                holder.setText(R.id.markType, "去学习");
                holder.setTextColor(R.id.markType, getResources().getColor(R.color.yellow));
                break;
        }

        boolean isBlankStr = TextUtils2.isBlank("" + model.get("transStr"));
        // A blank transStr shows a not-finished placeholder instead of the text.
        holder.setText(R.id.transStr, isBlankStr ? "未完成" : "" + model.get("transStr"));

        String trans = "" + model.get("trans");
        // Any value other than "1", a missing key included, is shown as wrong.
        if ("1".equals(trans)) {
            holder.setText(R.id.trans, getResources().getString(R.string.right_bg));
            holder.setTextColor(R.id.trans, getResources().getColor(R.color.green));
        } else {
            holder.setText(R.id.trans, getResources().getString(R.string.wrong_bg));
            holder.setTextColor(R.id.trans, getResources().getColor(R.color.red));
        }

        isBlankStr = TextUtils2.isBlank("" + model.get("spellStr"));
        holder.setText(R.id.spellStr, isBlankStr ? "未完成" : "" + model.get("spellStr"));

        String spell = "" + model.get("spell");
        if ("1".equals(spell)) {
            holder.setText(R.id.spell, getResources().getString(R.string.right_bg));
            holder.setTextColor(R.id.spell, getResources().getColor(R.color.green));
        } else {
            holder.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            holder.setTextColor(R.id.spell, getResources().getColor(R.color.red));
        }

        // The +1 follows the same rule used for the header count and the dialog count.
        if ("1".equals(trans) && "1".equals(spell)) {
            holder.setText(R.id.jiyidou, "+1");
            holder.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));
        } else {
            holder.setText(R.id.jiyidou, "+0");
            holder.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));
        }
    }


    private void showScoreDialog(List<Map<String, Object>> dateList) {
        // Recounts from the list instead of reusing correctCount; the rule is the same, so both
        // totals agree for the same data.
        int count = 0;
        for (int i = 0; i < dateList.size(); i++) {
            Map<String, Object> reportItem = dateList.get(i);
            String trans = "" + reportItem.get("trans");
            String spell = "" + reportItem.get("spell");
            if ("1".equals(trans) && "1".equals(spell)) {
                count++;
            }
        }

        if (count > 0) {
            ShowJiyidouDialog dialog = new ShowJiyidouDialog(context, R.style.Dialog);
            dialog.showDialog();
            int screenWidth = StatusBarUtil.getScreenWidth(activity);
            // The height keeps a 920 to 1040 ratio to the screen width. Multiplying before
            // dividing avoids integer truncation: a width of 1080 gives 1080*1040/920 = 1220,
            // while 1040/920 on its own would be 1.
            dialog.setSize(screenWidth, screenWidth * 1040 / 920);
            dialog.setCount(count);
        }
    }
}
