/*
 * Shows the end-of-round report for a word-memory session. It reads the host StudyWordMemory
 * activity's taskReports, lists each entry with its mark, translation result and spelling result,
 * and counts the entries that earn a jiyidou, meaning both trans and spell equal "1". onCreateView
 * fixes the order: the host activity is cast, views are looked up, the entries are gathered into
 * dateList, and the adapter and reward dialog are built from that list. Last, the server is asked
 * how many words remain, so the bottom button either restarts the activity or only closes it.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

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

public class StudyWordMemoryReportFragment extends BaseFragment {

    private View reportView;
    private ListView mListView;
    private TextView jiyidouNum;
    /**
     * Rows for the list, filled by initDate in taskReports iteration order and read both by the
     * adapter and by showJiyidouDialog.
     */
    private List<Map<String, Object>> dateList = new ArrayList<>();
    private QuickAdapter<Map<String, Object>> mAdapter;
    private  StudyWordMemory activity;
    private Button subOk;
    /**
     * Running count of entries whose trans and spell are both "1"; it starts at zero and only
     * initDate adds to it.
     */
    private int jydSum = 0;

    /**
     * The fragment must be attached to a StudyWordMemory, or this cast fails. Every other method
     * reaches the activity through this field, so this must run first.
     */
    private void initParentActivity(){

        activity = (StudyWordMemory) context;

    }


    /**
     * Walks taskReports, casts each value to a map, appends it to dateList and counts it into
     * jydSum when trans and spell both read "1". Values are compared as strings, so a missing key
     * becomes "null" and counts as not passed. With a null or empty map nothing is added and the
     * jiyidouNum text keeps whatever the layout set.
     */
    private void initDate() {
        Map<String, Object> reports = activity.taskReports;
        if(reports!=null && reports.size()>0){
            Iterator<Map.Entry<String, Object>> it = reports.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                Map<String,Object> params = (Map<String,Object>) entry.getValue();
                String trans = params.get("trans")+"";
                String spell = params.get("spell")+"";
                if("1".equals(trans) && "1".equals(spell)){
                    jydSum = jydSum + 1 ;
                }
                dateList.add(params);
            }
            jiyidouNum.setText("获得"+jydSum+"个");
            jiyidouNum.setTextColor(getResources().getColor(R.color.text_green));

        }


    }

    /**
     * Binds dateList through a QuickAdapter whose rows are filled by bindItem, then offers the
     * reward dialog; it relies on initDate having already filled the list.
     */
    private void setListView() {
        mListView = (ListView) reportView.findViewById(R.id.mListView);
        mAdapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_word_memory_report_item_v4, dateList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };

        mListView.setAdapter(mAdapter);
        showJiyidouDialog(dateList);
    }

    /**
     * Must run before initDate and refreshContinueButton, which write to jiyidouNum and subOk. The
     * activity's setExamProgress is handed this fragment's root view.
     */
    private void initView(){

        subOk = (Button) reportView.findViewById(R.id.subOk);
        jiyidouNum = (TextView) reportView.findViewById(R.id.jiyidouNum);
        activity.setExamProgress(reportView);
    }

    /**
     * Fills one report row. wname and translation come from the nested taskInfo map. markType is
     * parsed from its string form and picks one of five label and colour pairs; any other value
     * sets nothing.
     */
    private void bindItem(BaseAdapterHelper holder, Map<String, Object> item) {

        holder.setText(R.id.wname, ((Map) item.get("taskInfo")).get("wname") + "");
        holder.setText(R.id.translation, ((Map) item.get("taskInfo")).get("translation") + "");
        int markType = Integer.parseInt(item.get("markType")+"");
        switch (markType){
            case 1:
                holder.setText(R.id.markType,"牢记");
                holder.setBackgroundColor(R.id.markType,getResources().getColor(R.color.blue));
                break;
            case 2:
                holder.setText(R.id.markType,"记得");
                holder.setBackgroundColor(R.id.markType,getResources().getColor(R.color.green));
                break;
            case 3:
                holder.setText(R.id.markType,"有印象－记对了");
                holder.setBackgroundColor(R.id.markType,getResources().getColor(R.color.orange));
                break;
            case 4:
                holder.setText(R.id.markType,"有印象－记错了");
                holder.setBackgroundColor(R.id.markType,getResources().getColor(R.color.red));
                break;
            case 5:
                holder.setText(R.id.markType,"去学习");
                holder.setBackgroundColor(R.id.markType,getResources().getColor(R.color.yellow));
                break;
        }
        // A blank transStr shows "未完成"; otherwise the stored answer text is shown.
        String transStr = TextUtils2.isBlank(item.get("transStr")+"")?"未完成":item.get("transStr")+"";
        holder.setText(R.id.transStr, transStr);
        // Only the string "1" counts as correct; anything else, including a missing value, shows
        // the wrong marker in red.
        String trans = item.get("trans")+"";
        if("1".equals(trans)){
            holder.setText(R.id.trans, getResources().getString(R.string.right_bg));
            holder.setTextColor(R.id.trans,getResources().getColor(R.color.green));
        }else{
            holder.setText(R.id.trans, getResources().getString(R.string.wrong_bg));
            holder.setTextColor(R.id.trans,getResources().getColor(R.color.red));
        }
        // The spelling row is hidden when the activity's initialStudyMode is 2 or 3 and shown for
        // every other mode, though the spell result below is still bound.
        int initialMode = activity.initialStudyMode;
        if(initialMode!=2 && initialMode!=3 ){
            holder.setVisible(R.id.spellLay,true);
        }else{
            holder.setVisible(R.id.spellLay,false);
        }

        String spellStr = TextUtils2.isBlank(item.get("spellStr")+"")?"未完成":item.get("spellStr")+"";
        holder.setText(R.id.spellStr, spellStr);
        String spell =item.get("spell")+"";
        if("1".equals(spell)){
            holder.setText(R.id.spell, getResources().getString(R.string.right_bg));
            holder.setTextColor(R.id.spell,getResources().getColor(R.color.green));

        }else{
            holder.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            holder.setTextColor(R.id.spell,getResources().getColor(R.color.red));
        }
        // Same rule as initDate and showJiyidouDialog: +1 only when trans and spell are both "1".
        if("1".equals(trans) && "1".equals(spell)){
            holder.setText(R.id.jiyidou, "+1");
            holder.setTextColor(R.id.jiyidou,getResources().getColor(R.color.text_green));
        }else{
            holder.setText(R.id.jiyidou, "+0");
            holder.setTextColor(R.id.jiyidou,getResources().getColor(R.color.text_red));
        }
    }

    /**
     * Recounts the passing entries without using jydSum and shows ShowJiyidouDialog only when at
     * least one passed. The dialog is as wide as the screen, and its height is scaled by 1040/920
     * in integer arithmetic: a 1080-pixel-wide screen gives 1080*1040/920 = 1220 pixels.
     */
    private void showJiyidouDialog(List<Map<String, Object>> dateList) {
        int sum = 0;
        for (int i = 0; i < dateList.size(); i++) {
            Map<String, Object> params = dateList.get(i);
            String trans = params.get("trans")+"";
            String spell = params.get("spell")+"";
            if("1".equals(trans) && "1".equals(spell)){
                sum = sum + 1;
            }
        }
        if (sum > 0) {
            final ShowJiyidouDialog myDialog = new ShowJiyidouDialog(context, R.style.Dialog);
            myDialog.showDialog();
            // 得到当前屏幕的宽像素值
            int width = StatusBarUtil.getScreenWidth(context);
            // 自适应高度
            int height = width * 1040 / 920;
            // 设置Window宽高
            myDialog.setSize(width, height);
            // 显示自定义Dialog界面内容
            myDialog.setCount(sum);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params come only from the layout file's root. The
        // calls below run in a fixed order because each one uses fields set by the calls before
        // it.
        reportView = inflater.inflate(R.layout.study_word_memory_report_v4, null);
        initParentActivity();
        initView();
        initDate();
        setListView();
        refreshContinueButton();
        return reportView;
    }
    // 根据剩余学习数设置继续或结束按钮
    public void refreshContinueButton() {

        ((PostRequest)((PostRequest)((PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/studyNum")).tag(this)).cacheMode(CacheMode.NO_CACHE)).params("planId", activity.planId)).execute(new DialogCallback<Resp<String>>(context) {
            @Override
            public void onError(Response<Resp<String>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<String>> response) {
                // On code "0", blank data counts as zero words remaining. A positive count makes
                // the button restart the study activity, and any other count makes it only finish.
                // Any other code shows the server message and leaves the button as it was.
                Resp<String> respBody = response.body();
                if ("0".equals(respBody.getCode())) {
                    // 获取到正确值
                    String studyNumVal = TextUtils2.isBlank(respBody.getData()) ? "0" : respBody.getData();
                    int studyNum = Integer.parseInt(studyNumVal);
                    if (studyNum > 0) {
                        subOk.setText("继续学习");
                        subOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Starts a fresh StudyWordMemory with the same plan, lesson and
                                // course and the activity's initialStudyMode, then finishes the
                                // current one. Both button branches post the same EventBus event
                                // with code 31.
                                Intent intent = new Intent(context, StudyWordMemory.class);
                                intent.putExtra("planId",activity.planId);
                                intent.putExtra("lessonId", activity.lessonId);
                                intent.putExtra("studyCourseId", activity.studyCourseId);
                                intent.putExtra("studyMode", activity.initialStudyMode);
                                startActivity(intent);
                                activity.finish();
                                EventBusUtil.post(new EventBusEvent(31, ""));
                            }
                        });
                    }else {
                        subOk.setText("结束学习");
                        subOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                activity.finish();
                                EventBusUtil.post(new EventBusEvent(31, ""));
                            }
                        });
                    }

                } else {
                    ToastUtils.showShortToast(context, respBody.getMsg());

                }
            }
        });
    }
}
