/*
 * Builds the end-of-session report for phrase study from the hosting StudyPhraseMemory's
 * taskResults. onCreateView binds the button and count label, walks every result once to fill the
 * list data and count entries whose "trans" and "spell" both equal "1", then binds the list and
 * shows a dialog with that count when it is above zero. Finally it posts planId to the server to
 * learn how many phrases are left, and only then gives the bottom button its text and action:
 * restart the study screen or just close it. The list adapter, the summary and the dialog all read
 * the same dataList.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan.card;

import android.content.Intent;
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
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StudyPhraseReportFragment extends BaseFragment {

    private View rootView;
    private StudyPhraseMemory studyActivity;
    // 列表
    private ListView listView;
    private QuickAdapter adapter;
    /**
     * Filled once by showSummary and shared with the adapter and the dialog count, so it must be
     * filled before initList runs.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();
    // 界面控件
    private TextView jiyidouNumView;  // 获得的记忆豆数量
    private Button okButton;

    /**
     * Counted by showSummary; showJiyidouDialog recomputes its own local count with the same rule.
     */
    private int correctCount = 0; // 本次练习正确数量

    private void initData() {
        studyActivity = (StudyPhraseMemory) activity;
    }

    /**
     * Each value in taskResults is itself a map for one phrase, and rows follow the map's entry
     * order. An entry counts only when both trans and spell are the string "1", so e.g. trans "1"
     * with spell "0" is listed but not counted. With no results the list stays empty, the label
     * keeps its layout text and no dialog follows.
     */
    private void showSummary() {
        if(studyActivity.taskResults != null && studyActivity.taskResults.size()>0) {
            Iterator iter = studyActivity.taskResults.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Object> entry = (Map.Entry<String, Object>) iter.next();
                Map<String, Object> e = (Map<String, Object>) entry.getValue();
                String trans = "" + e.get("trans");
                String spell = "" + e.get("spell");
                if ("1".equals(trans) && "1".equals(spell)) {
                    correctCount++;
                }
                dataList.add(e);
            }
            jiyidouNumView.setText("获得" + correctCount + "个");
            jiyidouNumView.setTextColor(getResources().getColor(R.color.text_green));
        }
    }

    private void initList() {
        listView = (ListView) rootView.findViewById(R.id.mListView);
        // Rows are drawn from dataList through bindItem; the dialog is shown only after the
        // adapter is set.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_phrase_memory_report_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        showJiyidouDialog(dataList);
    }

    private void initButtons() {
        okButton = (Button) rootView.findViewById(R.id.subOk);
        // Must be bound here, before showSummary writes the count into it.
        jiyidouNumView = (TextView) rootView.findViewById(R.id.jiyidouNum);  // 获得的记忆豆数量

        studyActivity.setExamProgress(rootView);
    }

    private void bindItem(BaseAdapterHelper helper, Map<String, Object> dataItem) {
        // Phrase text comes from the nested "taskInfo" map, while the results sit on the outer
        // entry.
        Map<String, Object> taskInfo = (Map)dataItem.get("taskInfo");
        helper.setText(R.id.pname, taskInfo.get("pname") + "");
        helper.setText(R.id.translation, taskInfo.get("translation") + "");

        // markType must print as a whole number such as "3"; values 1 to 5 set a label and colour,
        // and any other value leaves the label as the recycled row had it.
        int markType = Integer.parseInt(dataItem.get("markType") + "");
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

        String transStr = ""+dataItem.get("transStr");
        // A blank result string shows "未完成" in its place.
        helper.setText(R.id.transStr, TextUtils2.isBlank(transStr) ? "未完成" : transStr);
        String trans = ""+dataItem.get("trans");
        // Anything but exactly "1", including a missing value printed as "null", is shown as
        // wrong.
        if("1".equals(trans)) {
            helper.setText(R.id.trans, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.trans, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.red));
        }

        String spellStr = ""+dataItem.get("spellStr");
        helper.setText(R.id.spellStr, TextUtils2.isBlank(spellStr) ? "未完成" : spellStr);
        String spell = ""+dataItem.get("spell");
        if("1".equals(spell)) {
            helper.setText(R.id.spell, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.red));
        }

        // The +1 follows the same both-"1" rule used for the summary count.
        if("1".equals(trans) && "1".equals(spell)) {
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));
        }
        else {
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));
        }
    }

    // 本次练习获得记忆豆时显示提示框
    private void showJiyidouDialog(List<Map<String,Object>> dataList){
        // Shadows the field with a fresh count taken from the list passed in.
        int correctCount=0;
        for(int i=0;i<dataList.size();i++) {
            Map<String,Object> d = dataList.get(i);
            String trans = ""+d.get("trans");
            String spell = ""+d.get("spell");
            if("1".equals(trans) && "1".equals(spell)) {
                correctCount++;
            }
        }

        if (correctCount > 0) {
            ShowJiyidouDialog medialDialog = new ShowJiyidouDialog(context, R.style.Dialog);
            medialDialog.showDialog();
            // 设置Dialog的宽高
            int w = StatusBarUtil.getScreenWidth(activity);
            // Height keeps a 920 by 1040 proportion to the screen width using integer math; e.g.
            // width 1080 gives 1080*1040/920 = 1220.
            int h = w*1040/920;
            medialDialog.setSize(w, h);
            medialDialog.setCount(correctCount);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_memory_report_v4, null);

        initData();
        // Order matters: initButtons binds the label that showSummary writes to, and showSummary
        // fills dataList before initList hands it to the adapter and dialog.
        initButtons();
        showSummary();
        initList();

        loadStudyNum();
        return rootView;
    }

    /**
     * Until this request answers, okButton has no click action set by this fragment.
     */
    public void loadStudyNum() {
        String url = ApiEndpoints.buildApiUrl("studyPhraseShorthand/studyNum");
        // The request is tagged with the fragment and skips the cache, so each report asks the
        // server anew.
        com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest)com.lzy.okgo.OkGo.post(url)
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId",studyActivity.planId);

        httpRequest.execute(new DialogCallback<Resp<String>>(context) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<String>> response) {
                Resp<String> responseResult = response.body();
                // Only code "0" counts as success; any other code shows the server message and
                // leaves the button without an action.
                if ("0".equals(responseResult.getCode())) {
                    String resultData = responseResult.getData();
                    // Blank data is treated as 0 phrases left.
                    int studyNum = Integer.parseInt(!TextUtils2.isBlank(resultData) ? resultData : "0");

                    // With phrases left, the button opens a new StudyPhraseMemory for the same
                    // plan, lesson and course, closes the current one and posts event 33;
                    // otherwise it only closes it and posts the same event.
                    if(studyNum>0) {
                        okButton.setText("继续学习");
                        okButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                Intent intent = new Intent(context, StudyPhraseMemory.class);
                                intent.putExtra("planId", studyActivity.planId);
                                intent.putExtra("lessonId", studyActivity.lessonId);
                                intent.putExtra("studyCourseId", studyActivity.studyCourseId);
                                startActivity(intent);
                                studyActivity.finish();
                                EventBusUtil.post(new EventBusEvent<String>(33, ""));
                            }
                        });
                    } else {
                        okButton.setText("结束学习");
                        okButton.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View view) {
                                studyActivity.finish();
                                EventBusUtil.post(new EventBusEvent<String>(33, ""));
                            }
                        });
                    }
                } else {
                    ToastUtils.showShortToast(context, responseResult.getMsg());
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<String>> response) {
                // Failures go to the base class handler with no extra context.
                handleRequestError(null,response);
            }
        });
    }
}
