/*
 * Shows the result page for one model-essay writing exercise. On create it reads "reportId" from
 * the intent and posts it to the teachResult endpoint, with loadDataLayout showing the loading,
 * empty and error states. A successful reply goes to showReport, which renders the subject HTML in
 * a WebView, builds one card per sentence group with its sentence rows, and starts a one-second
 * study timer. A tap on a row's analysis button opens a dialog with that sentence's analysis text.
 * onDestroy removes the timer's pending callbacks.
 */
package cn.garvevel.phone.page.study_v4.write.plan;

import android.app.AlertDialog;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class StudyWriteModelEssayReport extends BaseActivity {
    private WebView subjectWebView;
    private LinearLayout endSentenceContainer;
    private TextView studyTimeView;

    private ImageButton backButton;
    private int reportId;

    private LoadDataLayout loadDataLayout;
    /**
     * Incremented before each display, so the first tick, one second after showReport, shows 2
     * seconds.
     */
    private int elapsedSeconds =  1;    // 当前计数

    Handler timerHandler = new Handler();
    /**
     * Reschedules itself every second while the count is at most 600. When the count reaches 601
     * it stops without updating the label, so the display freezes at formatDuration(600).
     */
    Runnable timerTask = new Runnable() {
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {
                timerHandler.postDelayed(timerTask, 1000);
                studyTimeView.setText(DateUtils.formatDuration(elapsedSeconds));
            } else {
                timerHandler.removeCallbacks(timerTask);
            }
        }
    };
    private void initView(){
        loadDataLayout = findViewById(R.id.mLoadDataLayout);// 加载控件
        // 设置重试
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int currentStatus) {
                loadTeachResult();
            }
        });

        studyTimeView = findViewById(R.id.studyTime);
        subjectWebView = findViewById(R.id.subjectTxt);
        endSentenceContainer = findViewById(R.id.endSentenceList);
    }
    private void readReportId(){
        // A missing extra yields 0, and 0 is still sent as the reportId.
        reportId = getIntent().getIntExtra("reportId",0);
    }
    private void initTitleBar(){
        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 修改字体颜色
        com.jaeger.library.StatusBarUtil.setColor(StudyWriteModelEssayReport.this,getResources().getColor(R.color.white),0);
        // 设置android沉浸式
        com.jaeger.library.StatusBarUtil.setLightMode(StudyWriteModelEssayReport.this);

    }
    /**
     * Called only after a successful, non-empty response. It starts the timer, so the clock counts
     * from the moment the report is shown, not from activity creation.
     */
    private void showReport(Map<String,Object> dataMap){
        timerHandler.postDelayed(timerTask, 1000);
        // 试题内容
        loadHtml(subjectWebView, dataMap.get("subjectTxt")+"");

        // Unchecked cast: a value that is not a list throws ClassCastException. A null or empty
        // list hides the whole section.
        List<Map<String,Object>>showItemList = (List<Map<String,Object>>)dataMap.get("showItemList");
        if(showItemList!=null&&showItemList.size()>0){
            endSentenceContainer.setVisibility(View.VISIBLE);
            renderEndSentences(showItemList);
        }else{
            endSentenceContainer.setVisibility(View.GONE);
        }
    }
    // 渲染范文列表
    private void renderEndSentences(List<Map<String,Object>>showItemList){
        // Clears earlier cards so a repeated render does not stack duplicates.
        endSentenceContainer.removeAllViews();
        for(Map<String,Object>item:showItemList){
            // 加载句子结构
            View view = LayoutInflater.from(StudyWriteModelEssayReport.this).inflate(R.layout.study_write_model_essay_endsentence_01_v4, null);
            LinearLayout layout  = (LinearLayout)view.findViewById(R.id.endSentence);
            CardView templateCardView = view.findViewById(R.id.templateCardView);
            TextView templateTextView = view.findViewById(R.id.template);
            // 判断是否显示句式结构
            int isAdd = (int)((double)item.get("isAdd"));
            if(isAdd==1){
                // 显示句式结构
                templateCardView.setVisibility(View.VISIBLE);
                // 显示前置文字
                templateTextView.setText(item.get("template")+"");
            }else{
                // 隐藏句式结构
                templateCardView.setVisibility(View.GONE);
            }
            // 迭代句子列表
            List<Map<String,Object>>sentList = (List<Map<String,Object>>)item.get("sentList");
            // A group whose sentence list is null or empty is never added to the container, so its
            // template card is not shown either.
            if(sentList!=null&&sentList.size()>0){
                // Drops any children the inflated item layout declares inside endSentence, so only
                // the sentence rows built below remain.
                layout.removeAllViews();
                for(Map<String,Object>sentItem:sentList){
                    View endSentenceItemView = LayoutInflater.from(StudyWriteModelEssayReport.this).inflate(R.layout.study_write_model_essay_endsentence_02_v4, null);
                    TextView translate = endSentenceItemView.findViewById(R.id.translate);
                    TextView sentence = endSentenceItemView.findViewById(R.id.sentence);
                    CardView toAnalysis = endSentenceItemView.findViewById(R.id.toAnalysis);
                    // 显示中文
                    translate.setText(sentItem.get("translate")+"");
                    sentence.setText(sentItem.get("sentence")+"");
                    String analysis = sentItem.get("analysis")+"";
                    // With blank analysis the button is hidden and its listener cleared, so a row
                    // cannot open an empty dialog.
                    if(TextUtils2.isBlank(analysis)){
                        toAnalysis.setVisibility(View.GONE);
                        toAnalysis.setOnClickListener(null);
                    }else {
                        toAnalysis.setVisibility(View.VISIBLE);
                        // Each row's listener captures its own analysis string, so every button
                        // opens the text of its own sentence.
                        toAnalysis.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAnalysisDialog(analysis);
                            }
                        });
                    }
                    layout.addView(endSentenceItemView);
                }
                endSentenceContainer.addView(view);
            }
        }
    }
    /**
     * Wraps the fragment in a full HTML page with a UTF-8 meta, a non-zoomable viewport and inline
     * styles. The img rule scales every image to the WebView's width.
     */
    private void loadHtml(WebView webView,String txt){
        txt = "" +
                "<!DOCTYPE HTML html>\n" +
                "<head><meta charset=\"utf-8\"/>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n" +
                "</head>\n" +
                "<body>\n" +
                "<style> \n" +
                "body{background: #3fbf7f; color: #FFF;}\n" +
                "img{width:100%!important;height:auto!important}\n" +
                " </style>" +
                txt +
                "</body></html>";
        // 变更地址
        String[] paths = TextUtils2.extractImageSrcs(txt);
        // The image sources are taken from the wrapped page. Each one that does not start with
        // "http" is passed through ApiEndpoints.buildWebUrl, and String.replace swaps every
        // occurrence of it. This is needed because the base URL below is null, so relative paths
        // would not resolve against the server.
        if(paths!=null){
            for(int i = 0 ;i<paths.length;i++){
                String path = paths[i];
                if(!path.startsWith("http")){
                    String new_path = ApiEndpoints.buildWebUrl(path);
                    txt = txt.replace(path,new_path);
                }
            }
        }
        webView.loadDataWithBaseURL(null, txt, "text/html; charset=UTF-8", "UTF-8", null);
        // Returning true consumes the long press, so the WebView does not start text selection or
        // show its context menu.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The SSL override only calls the default WebViewClient behaviour, which cancels the load
        // on a certificate error.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书错误时取消加载
                super.onReceivedSslError(view,handler,error);
            }
            @Override
            public void onPageFinished(final WebView view, String url){
            }
        });
        webView.setHorizontalScrollBarEnabled(false);//水平不显示
        webView.setVerticalScrollBarEnabled(false); //垂直不显示
        //禁止初始获取焦点
        webView.getSettings().setNeedInitialFocus(false);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_write_model_essay_report_v4);
        // Order matters: the request needs reportId, and loadTeachResult uses loadDataLayout,
        // which initView assigns.
        readReportId();
        initTitleBar();
        initView();
        loadTeachResult();
    }
    @Override
    protected void onDestroy() {
        // 清除计时器
        timerHandler.removeCallbacks(timerTask);
        super.onDestroy();
    }
    /**
     * Issues an uncached POST tagged with this activity. onError leaves the failure handling to
     * handleRequestError in the base class.
     */
    public void loadTeachResult(){
        // 加载中
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("studyWriteTeach/teachResult"))
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("reportId",reportId)
                .execute(new JsonCallback<Resp<Map<String,Object>>>(this){
                    @Override
                    public void onError(Response<Resp<Map<String,Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }
                    @Override
                    public void onSuccess(Response<Resp<Map<String,Object>>> response) {
                        Resp<Map<String,Object>> rs = response.body();
                        Logger.d(rs);
                        // Only the code string "0" counts as success. Any other code shows the
                        // server message and switches to the error state, where retry is offered.
                        if("0".equals(rs.getCode())){
                            Map<String,Object>dataMap =  rs.getData();
                            // A null or empty data map is treated as "no study task" and shows the
                            // empty state instead of rendering.
                            if(dataMap!=null&&dataMap.size()>0){
                                // 有学习任务
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                showReport(dataMap);
                            }else{
                                // 暂无学习任务
                                ToastUtils.showShortToast(context,"暂无学习任务!");
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        }else{
                            ToastUtils.showShortToast(context,rs.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }
    // 范文解析
    public void showAnalysisDialog(String msgContent) {
        // The dialog window is styled directly: a transparent background lets the custom layout's
        // rounded corners show through.
        AlertDialog dialog = new AlertDialog.Builder(StudyWriteModelEssayReport.this).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);//自定义弹出框圆角
        // show() runs before setContentView and setLayout. The AlertDialog installs its own
        // content when shown, and the custom layout then replaces it.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Taps outside do not close the dialog; the close button or the back key does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        Window window = dialog.getWindow();
        window.setContentView(R.layout.student_super_content_dialog_v4);
        // 显示内容标题
        TextView title = (TextView)window.findViewById(R.id.title);
        title.setText("考点解析");

        // 关闭按钮
        ImageButton toClose = window.findViewById(R.id.toClose);
        toClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView msgTxt = (TextView) window.findViewById(R.id.msg);
        // A blank message is shown as an empty string.
        msgTxt.setText(TextUtils2.isBlank(msgContent) ? "" : msgContent);
    }
}
