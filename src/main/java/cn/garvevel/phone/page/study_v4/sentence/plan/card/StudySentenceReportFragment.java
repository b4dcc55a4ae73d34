/*
 * Builds the end-of-round report from the activity's taskReports map. Each entry becomes a list
 * row showing the sentence, its mark label, the typed answer and a +1 or +0 reward, and entries
 * whose "spell" is "1" are counted as correct. When that count is above zero, a reward dialog
 * shows it. A POST to studySentenceShorthand/studyNum with the plan id decides the bottom button:
 * a positive number restarts StudySentenceMemory for the same plan, lesson and course, and zero or
 * blank only finishes. initViews must run before countCorrect, which writes to jiyidouNumView, and
 * countCorrect before setupList, since the list and dialog read what it fills.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan.card;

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
import com.lzy.okgo.cache.CacheMode;
import com.orhanobut.logger.Logger;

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
import java.util.List;
import java.util.Map;

public class StudySentenceReportFragment extends BaseFragment {
    private View rootView;
    private StudySentenceMemory studySentenceMemory; //当前activity
    /**
     * Gets its text and click action only in loadStudyCount's success path; until then, or after a
     * failed request, this fragment sets no listener on it.
     */
    private Button okButton;
    private TextView jiyidouNumView;


    /**
     * Filled with the taskReports values in map iteration order; the adapter shows this same list.
     */
    private List<Map<String, Object>> reportList = new ArrayList<>();
    private QuickAdapter<Map<String, Object>> adapter;
    private ListView listView;

    /**
     * Number of entries whose "spell" is "1"; the same number goes to the reward dialog.
     */
    private int correctCount = 0; //得分


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_sentence_memory_report_v4, null);
        loadArguments();
        initViews();

        countCorrect();
        setupList();
        loadStudyCount();
        return this.rootView;
    }

    private void loadArguments() {
        studySentenceMemory = ((StudySentenceMemory) activity);
    }

    private void countCorrect() {
        Map<String, Object> taskReports = this.studySentenceMemory.taskReports;
        // A null or empty taskReports leaves the list empty, the count at 0 and the label as the
        // layout set it, so no dialog appears.
        if (taskReports != null && taskReports.size() > 0) {
            for (Map.Entry<String, Object> entry : taskReports.entrySet()) {
                Map<String, Object> map = (Map<String, Object>) entry.getValue();
                // Only the exact string "1" counts; a missing value becomes "null" and does not.
                // For example, spells 1, 0, 1 give 2 and the label "获得2个".
                String markStr = "" + map.get("spell");
                if ("1".equals(markStr)) {
                    correctCount++;
                }
                reportList.add(map);
            }
            jiyidouNumView.setText("获得" + correctCount + "个");
            jiyidouNumView.setTextColor(getResources().getColor(R.color.text_green));
        }
    }


    private void setupList() {
        listView = (ListView) rootView.findViewById(R.id.mListView);
        // QuickAdapter inflates the item layout for each row and hands the row's map to bindItem
        // through convert.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_sentence_memory_report_item_v4, reportList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
        showJiyidouDialog(reportList);

    }

    private void initViews() {
        okButton = (Button) rootView.findViewById(R.id.subOk);
        jiyidouNumView = (TextView) rootView.findViewById(R.id.jiyidouNum);
        studySentenceMemory.setExamProgress(rootView);
    }

    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        // Each report entry holds a nested "taskInfo" map that carries the sentence and its
        // translation.
        helper.setText(R.id.sname, ((Map<String, Object>) item.get("taskInfo")).get("sname") + "");
        helper.setText(R.id.translation, ((Map<String, Object>) item.get("taskInfo")).get("translation") + "");
        // markType must be an integer string such as "3"; a form like "3.0" makes Integer.parseInt
        // throw NumberFormatException.
        int markType = Integer.parseInt(item.get("markType") + "");

        // Codes 1 to 5 pick the label and colour; any other value leaves the markType view
        // unchanged.
        switch (markType) {
            case 5:
                helper.setText(R.id.markType, "去学习");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.yellow));
                break;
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
        }

        helper.setText(R.id.spellStr, TextUtils2.isBlank(item.get("spellStr") + "") ? "未完成" : item.get("spellStr") + "");
        String markStr = item.get("spell") + "";
        // Uses the same "1" test as countCorrect, so the rows showing +1 add up to correctCount.
        if ("1".equals(markStr)) {
            helper.setText(R.id.spell, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.red));
        }

        if ("1".equals(markStr)) {
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));
        }


    }

    private void showJiyidouDialog(List<Map<String, Object>> dateList) {
        if (correctCount > 0) {
            final ShowJiyidouDialog dialog = new ShowJiyidouDialog(context, R.style.Dialog);
            dialog.show();
            int width = StatusBarUtil.getScreenWidth(activity);
            // Keeps a 920:1040 width-to-height ratio with integer division, e.g. a width of 1080
            // gives 1123200 / 920 = 1220.
            int height = width * 1040 / 920;
            dialog.setSize(width, height);
            dialog.setCount(correctCount);
        }

    }

    public void loadStudyCount() {
        // Tagged with this fragment and sent without cache, so each report asks the server afresh.
        String url = ApiEndpoints.buildApiUrl("studySentenceShorthand/studyNum");
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(url)
                .tag(this)).cacheMode(CacheMode.NO_CACHE)).params("planId", this.studySentenceMemory.planId))
                .execute(new DialogCallback<Resp<String>>(context) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<String>> response) {
                        Resp<String> resp = response.body();
                        String code = resp.getCode();
                        // Code "0" means success; any other code only shows the server's message
                        // and leaves the button without an action.
                        if ("0".equals(code)) {
                            // Blank data counts as zero, giving the end-study button; "5" gives
                            // continue. Non-numeric data makes parseInt throw.
                            String nextNum = TextUtils2.isBlank(resp.getData()) ? "0" : resp.getData();
                            int num = Integer.parseInt(nextNum);
                            if (num > 0) {
                                okButton.setText("继续学习");
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Starts a new round with the same plan, lesson and course
                                        // ids, then finishes the current activity.
                                        Intent intent = new Intent(context, StudySentenceMemory.class);
                                        intent.putExtra("planId", studySentenceMemory.planId);
                                        intent.putExtra("lessonId", studySentenceMemory.lessonId);
                                        intent.putExtra("studyCourseId", studySentenceMemory.studyCourseId);
                                        startActivity(intent);
                                        studySentenceMemory.finish();
                                        // Both branches post event 35 after finishing, so
                                        // listeners get the same signal either way.
                                        EventBusUtil.post(new EventBusEvent<>(35, ""));
                                    }
                                });
                            } else {
                                okButton.setText("结束学习");
                                okButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        studySentenceMemory.finish();
                                        EventBusUtil.post(new EventBusEvent<>(35, ""));
                                    }
                                });
                            }

                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<String>> response) {
                        // Logs the exception, then hands the response to BaseFragment's
                        // handleRequestError.
                        Logger.d("失败-->" + response.getException());
                        StudySentenceReportFragment.this.handleRequestError(null, response);
                    }
                });
    }

}
