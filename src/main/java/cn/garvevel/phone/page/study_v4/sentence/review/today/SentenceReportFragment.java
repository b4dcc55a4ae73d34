/*
 * Builds an end-of-session report from the activity's taskResultMap, one row per recorded task
 * showing its sentence, mark type, spelling result and reward. Each result whose "spell" reads "1"
 * earns one bean. The total appears in a header label and, when non-zero, in a reward dialog.
 * onCreateView must find the views before buildDateList writes the count label, and must fill the
 * list before renderDateList hands it to the adapter and checks the reward.
 */
package cn.garvevel.phone.page.study_v4.sentence.review.today;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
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

public class SentenceReportFragment extends BaseFragment {

    private View view;
    private StudySentenceTodayMemory memory;

    private Button subOk;
    private TextView jiyidouNum;

    private ListView mListView;
    private QuickAdapter adapter;
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    private int jiyidou = 0;

    //初始化memory
    private void initMemory() {
        memory = (StudySentenceTodayMemory) activity;
    }

    //构建上报结果数据
    private void buildDateList() {
        //构建列表数据
        Map<String, Object> taskResultMap = memory.taskResultMap;
        if (null != taskResultMap && taskResultMap.size() > 0) {
            // Rows appear in taskResultMap's iteration order.
            for (Map.Entry<String, Object> entry : taskResultMap.entrySet()) {
                Map<String, Object> taskResult = (Map<String, Object>) entry.getValue();
                // The value is compared in string form. A String "1" or an Integer 1 both count,
                // but a Double 1.0 becomes "1.0" and earns nothing; bindItem uses the same test,
                // so its +1/+0 marks agree with this total.
                if ("1".equals("" + taskResult.get("spell"))) {
                    jiyidou++;
                }
                list.add(taskResult);
            }
            jiyidouNum.setText("获得" + jiyidou + "个");
            jiyidouNum.setTextColor(getResources().getColor(R.color.text_green));
        }
    }

    //构建报告列表
    private void renderDateList() {
        mListView = (ListView) view.findViewById(R.id.mListView);
        // The adapter calls convert for every visible row, and convert delegates to bindItem with
        // that row's result map.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_sentence_today_memory_report_item_v4, list) {
            @Override
            protected void convert(final BaseAdapterHelper holder, Map<String, Object> item) {
                bindItem(holder, item);
            }
        };
        mListView.setAdapter(adapter);
        showReward(list);
    }

    private void bindSubOkPresent() {
        memory.setTitleText("测评考核报告");

        subOk = (Button) view.findViewById(R.id.subOk);
        jiyidouNum = (TextView) view.findViewById(R.id.jiyidouNum); //奖励几个记忆豆

        memory.setExamProgress(view);

        subOk.setText("结束学习");
        subOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity.finish only schedules the close, so both event-bus posts still run
                // after it.
                memory.finish();
                EventBusUtil.post(new EventBusEvent<>(23, ""));
                EventBusUtil.post(new EventBusEvent<>(24, ""));
            }
        });
    }

    private void bindItem(BaseAdapterHelper holder, Map<String, Object> item) {
        //展示句子
        holder.setText(R.id.sname, "" + ((Map<String, Object>) item.get("taskInfo")).get("sname"));
        holder.setText(R.id.translation, "" + ((Map<String, Object>) item.get("taskInfo")).get("translation"));
        //判断当前Item的类型
        int taskType = Integer.parseInt("" + item.get("markType"));

        // Codes other than 1 to 5 leave the label untouched by this method.
        switch (taskType) {
            case 1: //牢记
                holder.setText(R.id.markType, "牢记");
                holder.setBackgroundColor(R.id.markType, getResources().getColor(R.color.blue));
                break;
            case 2: //记得
                holder.setText(R.id.markType, "记得");
                holder.setBackgroundColor(R.id.markType, getResources().getColor(R.color.green));
                break;
            case 3: //有印象－记对了
                holder.setText(R.id.markType, "有印象－记对了");
                holder.setBackgroundColor(R.id.markType, getResources().getColor(R.color.orange));
                break;
            case 4: //有印象－记错了
                holder.setText(R.id.markType, "有印象－记错了");
                holder.setBackgroundColor(R.id.markType, getResources().getColor(R.color.red));
                break;
            case 5: //去学习
                holder.setText(R.id.markType, "去学习");
                holder.setBackgroundColor(R.id.markType, getResources().getColor(R.color.yellow));
                break;
        }

        String spellStr = "" + item.get("spellStr");
        holder.setText(R.id.spellStr, TextUtils2.isBlank(spellStr) ? "未完成" : "" + item.get("spellStr"));

        String spell = "" + item.get("spell");
        // Only the exact string "1" counts as a correct spelling. Anything else, including a
        // missing value, shows the wrong mark in red and +0.
        if ("1".equals(spell)) {
            holder.setText(R.id.spell, getResources().getString(R.string.right_bg));
            holder.setTextColor(R.id.spell, getResources().getColor(R.color.green));
        } else {
            holder.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            holder.setTextColor(R.id.spell, getResources().getColor(R.color.red));
        }
        if ("1".equals(spell)) {
            holder.setText(R.id.jiyidou, "+1");
            holder.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));
        } else {
            holder.setText(R.id.jiyidou, "+0");
            holder.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));
        }
    }

    private void showReward(List<Map<String, Object>> dateList) {
        if (this.jiyidou > 0) {
            ShowJiyidouDialog jiyidouDialog = new ShowJiyidouDialog(context, R.style.Dialog);
            jiyidouDialog.showDialog();
            int width = StatusBarUtil.getScreenWidth(activity);
            // Keeps the dialog at a 920:1040 width-to-height ratio, multiplying before dividing to
            // limit integer loss. For example, width 1080 gives 1123200 / 920 = 1220.
            int height = width * 1040 / 920;
            jiyidouDialog.setSize(width, height);
            jiyidouDialog.setCount(this.jiyidou);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.study_sentence_today_memory_report_v4, null);
        initMemory();
        bindSubOkPresent(); //按钮
        buildDateList();
        renderDateList(); //列表
        return view;
    }
}
