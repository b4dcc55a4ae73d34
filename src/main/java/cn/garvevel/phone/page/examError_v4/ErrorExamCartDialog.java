/*
 * Shows the wrong-answer questions the parent fragment has collected in its cartItems map, grouped
 * by topic key, and turns them into a generated exam. The fragment's cartItems map is shared,
 * mutable state: refreshData rebuilds the list rows from it, a row's delete button removes one key
 * from it, and a successful request clears it entirely. onCreate must run first, because it sets
 * window and binds the views that refreshData fills. Submitting needs at least 10 questions, is
 * confirmed in an AlertDialog, and then POSTs the ids per group. On dismiss, shouldRefresh is
 * reported to the DismissListener, so the fragment knows whether its cart or current topic
 * changed.
 */
package cn.garvevel.phone.page.examError_v4;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 错题组卷
 */

public class ErrorExamCartDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private DismissListener onDismissListener;
    /**
     * Set to true after the current topic's group is deleted or after an exam is generated; it is
     * never reset, so once true it stays true for this dialog.
     */
    private boolean shouldRefresh = false;
    /**
     * Its cartItems map is read and written directly by this dialog, so every change made here is
     * visible to the fragment.
     */
    private ExamErrorFragment fragment;//父组件

    private AliFontIconView closeIcon;//关闭图标
    private TextView totalText;//共*题
    private LinearLayout emptyLayout;//无数据时布局layout
    private LinearLayout errorLayout;//有数据时布局layout
    private ListView listView;//适配器列表
    private Button submitButton;//确定按钮

    /**
     * Compared with a deleted group's key to decide whether the fragment must refresh its current
     * topic.
     */
    private String groupName;//当前专题
    /**
     * Rebuilt from fragment.cartItems on each refreshData; one entry per non-empty group, holding
     * its key, display name and question list.
     */
    private List<Map<String,Object>> questionGroups = new ArrayList();//题组集合
    /**
     * Total questions across non-empty groups, recomputed by refreshData; the submit button checks
     * it before asking for confirmation.
     */
    private int questionCount = 0; //加入组卷的题目数量
    private QuickAdapter adapter; //列表适配器

    /**
     * Null until onCreate runs.
     */
    private Window window;

    public ErrorExamCartDialog(@NonNull Context context,ExamErrorFragment fragment,String groupName) {
        super(context);
        this.context = context;
        this.fragment = fragment;
        this.groupName = groupName;
    }

    public ErrorExamCartDialog(@NonNull Context context, int themeResId,ExamErrorFragment fragment,String groupName) {
        super(context, themeResId);
        this.context = context;
        this.fragment = fragment;
        this.groupName = groupName;
    }

    public interface DismissListener {
        void onDismiss(boolean didRefresh);
    }

    /**
     * Call only after the dialog has been shown, because window is assigned in onCreate.
     */
    public void setDialogSize(int width, int height) {
        window.setLayout(width, height);
    }

    public void setDismissCallback(DismissListener mOnDismissListener) {
        this.onDismissListener = mOnDismissListener;
    }

    public void showDialog() {
        show();
    }




    @Override
    public void dismiss() {
        // The listener runs after the dialog has closed and receives whatever shouldRefresh holds
        // at that moment.
        super.dismiss();
        if (onDismissListener != null) {
            onDismissListener.onDismiss(shouldRefresh);
        }
    }


    /**
     * 点击确定按钮，生成错题卷
     */
    private void generateErrorExam(){
        //题组内容获取
        List<Map<String,Object>> contentList = new ArrayList<>();
        // Recounted from cartItems here, independent of questionCount, so the 10-question minimum
        // is checked again at request time.
        int examSum = 0;
        Set<Map.Entry<String, List<Map<String,Object>>>> entrySet = fragment.cartItems.entrySet();
        for (Map.Entry<String, List<Map<String,Object>>> entry: entrySet) {
            String groupName = entry.getKey();
            List<Map<String,Object>> questionList = entry.getValue();
            String ids = "";
            if (questionList!=null && questionList.size()>0) {
                examSum += questionList.size();
                for (int i=0; i<questionList.size(); i++) {
                    Map<String,Object> vo = questionList.get(i);
                    // Ids arrive as Double values, as from JSON parsing, so they are cast to
                    // double and then to int; for example, 1234.0 becomes "1234,".
                    ids += (int)((double)vo.get("id")) + ",";
                }
                // Drops the trailing comma: "12,34," becomes "12,34". This only runs when the list
                // had at least one id, so ids is never empty here.
                ids = ids.substring(0, ids.length()-1);
            }
            // Groups whose list is null or empty add no entry to examContent.
            if (!TextUtils2.isBlank(ids)) {
                //按题组保存题目Id，以逗号分隔
                Map<String,Object> map = new HashMap<String,Object>();
                map.put("model", groupName);
                map.put("desc", "");
                map.put("ids", ids);
                contentList.add(map);
            }
        }
        // Example: groups of 4, 3 and 2 questions give 9, which shows the toast and sends no
        // request; exactly 10 is accepted.
        if (examSum<10) {
            ToastUtils.showShortToast(getContext(), "生成错题卷最少需要10题！");
            return;
        }
        String teacherId = BaseApplication.getInstance().session.getMemberInfo().getTeacherId();
        // The casts keep each chained OkGo call typed as PostRequest. The body carries examSum,
        // examContent as a JSON array of {model, desc, ids}, and teacherId; tag(this) ties the
        // request to this dialog.
        com.lzy.okgo.request.PostRequest httpRequest = ((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest)((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("exam/genErrorExam"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("examSum", examSum))
                .params("examContent", JsonUtil.toJson(contentList)))
                .params("teacherId", teacherId));
        httpRequest.execute(new DialogCallback<Resp<Map<String,Object>>>(getContext()) {
            @Override
            public void onError(Response<Resp<Map<String,Object>>> response) {
                Throwable throwable = response.getException();
                // Here the exception message is parsed as the server's JSON reply; any other
                // exception type is treated as a network failure.
                if(throwable instanceof IllegalStateException){
                    String message = throwable.getMessage();
                    if (!TextUtils2.isBlank(message)) {
                        Map messageMap = JsonUtil.jsonToMap(message);
                        // This failure path assumes the message is JSON; codes 104 and 107 log
                        // the user out, others and a missing code show nothing.
                        String code = (String) messageMap.get("code");
                        String msg = (String) messageMap.get("msg");
                        if ("104".equals(code) || "107".equals(code)) {
                            BaseApplication.logout(ErrorExamCartDialog.this.getContext(), msg);
                        }
                    }
                }else{
                    ToastUtils.showShortToast(ErrorExamCartDialog.this.getContext(),"网络请求失败，请重试");
                }
            }
            @Override
            public void onSuccess(Response<Resp<Map<String,Object>>> response) {
                final Resp<Map<String,Object>> resp = response.body();
                // Code "0" means success: the cart is emptied and shouldRefresh is set before
                // dismiss, so the listener receives true.
                if ("0".equals(resp.getCode())) {
                    ToastUtils.showShortToast(ErrorExamCartDialog.this.getContext(),"生成成功！");
                    //清空缓存
                    fragment.cartItems.clear();
                    shouldRefresh = true;
                    ErrorExamCartDialog.this.dismiss();
                } else {
                    ToastUtils.showShortToast(ErrorExamCartDialog.this.getContext(), resp.getMsg());
                }
            }
        });
    }

    /**
     * 设置适配器列表
     */
    private void setupListAdapter(){
        //适配器
        adapter = new QuickAdapter<Map<String,Object>>(getContext(), R.layout.exam_error_cart_dialog_item_v4, questionGroups) {
            @Override
            protected void convert(BaseAdapterHelper helper, final Map<String,Object> item) {
                bindGroupItem(helper,item);
            }
        };
        listView.setAdapter(adapter);
    }


    private void bindViews(){
        closeIcon = window.findViewById(R.id.toClose);
        totalText = window.findViewById(R.id.questionTotalNum);
        emptyLayout = window.findViewById(R.id.isEmpty);
        errorLayout = window.findViewById(R.id.errorLay);
        listView = window.findViewById(R.id.mListView);
        submitButton = window.findViewById(R.id.subOk);
        closeIcon.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }


    /**
     * 刷新数据
     */
    private void refreshData(){
        //重置
        questionGroups.clear();
        questionCount = 0;
        //遍历缓存取出数据，给到结果列表
        Set<Map.Entry<String, List<Map<String,Object>>>> entrySet = fragment.cartItems.entrySet();
        for (Map.Entry<String, List<Map<String,Object>>> entry: entrySet) {
            String key = entry.getKey();
            List<Map<String,Object>> value = entry.getValue();
            // Null or empty lists are skipped, so questionCount and the visible rows agree with
            // what generateErrorExam will send.
            if (value!=null && value.size()>0) {
                Map<String, Object> vo = new HashMap<>();
                vo.put("qname", key);
                // The display name is taken from the first question in the group, since the map
                // key is an id rather than a label.
                vo.put("qnameStr", value.get(0).get("qnameStr"));
                vo.put("qlist", value);
                questionGroups.add(vo);
                questionCount += value.size();
            }
        }
        //无数据需要显示空布局
        totalText.setText(questionCount+"题");
        // When there are no groups, the empty layout replaces the list and no adapter is set.
        if (questionGroups!=null && questionGroups.size()>0) {
            emptyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            //设置适配器数据
            setupListAdapter();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 给页面显示列表项赋值的方法
     * @param helper 控件的代理
     * @param group  展现的内容
     */
    private void bindGroupItem(BaseAdapterHelper helper, final Map<String,Object> group){
        List<Map<String,Object>> item = (List<Map<String,Object>>) group.get("qlist");
        //保存的是知识点名称
        helper.setText(R.id.questionType, ""+group.get("qnameStr"));
        //具体题数
        helper.setText(R.id.questionNum, item.size()+"题");
        //删除
        helper.setOnClickListener(R.id.removeQuestion, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //现在使用的是题目本身的专题ID
                String qname = ""+group.get("qname");
                //删除当前项
                fragment.cartItems.remove(qname);
                //刷新数据
                refreshData();
                //重新设置列表适配器
                setupListAdapter();
                //如果删除的是当前专题，需要回调刷新
                if (groupName.equals(qname)) {
                    shouldRefresh = true;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.toClose:
                dismiss();
                break;
            case R.id.subOk:
                // Example: 9 questions only shows a notice; 10 or more opens the confirmation, and
                // its positive button sends the request.
                if(questionCount<10){
                    new AlertDialog.Builder(context)
                            .setTitle("提醒：")
                            .setMessage("手动组卷的数量必须大于10题！")
                            .setNegativeButton("确定",null)
                            .setCancelable(false)
                            .show();
                }else{
                    new AlertDialog.Builder(context)
                            .setTitle("提醒：")
                            .setMessage("您确定要生成错题组卷吗？\n生成后，请到“错题组卷”中进行考试!")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    generateErrorExam();
                                }
                            })
                            .setNegativeButton("取消",null)
                            .setCancelable(false)
                            .show();
                }
                break;
        }
    }

    /**
     * 当Dialog被第一次创建出来时回调
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With both disabled, back presses and outside taps do nothing, so the dialog closes only
        // through the close icon or a successful submit, and both of those go through the
        // overridden dismiss.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setBackgroundDrawableResource(R.color.transparent);
        // The layout must be set before bindViews, because the window's findViewById searches this
        // content.
        window.setContentView(R.layout.exam_error_cart_dialog_v4);

        bindViews() ;

        // Runs after bindViews, because it writes to totalText and to both layouts.
        refreshData();
    }

}
