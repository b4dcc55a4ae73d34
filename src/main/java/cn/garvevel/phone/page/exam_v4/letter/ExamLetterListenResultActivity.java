/*
 * Shows the answer review for the listening section of a letter test. It fetches per-question
 * results for the report id from the intent, keeps them in allItems, and lists them under one of
 * four filter tabs. onCreate wires the toolbar, tabs and loading layout, sets the section title
 * from reportType, then calls loadData. A successful load stores the payload in reportData and
 * calls applyFilter(0). applyFilter stops audio, highlights a tab, filters allItems through
 * filterByType and hands the result to showList, which builds a new adapter whose rows bindItem
 * draws as choice or fill-in questions. The report button opens a dialog over reportData.
 */
package cn.garvevel.phone.page.exam_v4.letter;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import cn.garvevel.phone.util.StatusBarUtil;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamReportDialog;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamLetterListenResultActivity extends BaseActivity implements View.OnClickListener{

    // 加载数据的容器
    private LoadDataLayout loadLayout;

    private Toolbar toolbar;

    /**
     * Tabs for filterType 0 to 3 in this order: all, right, wrong, not answered.
     */
    private TextView allTab;
    private TextView rightTab;
    private TextView wrongTab;
    private TextView notTab;
    private ImageButton reportButton;

    // 显示题型界面组建
    private LinearLayout emptyView;
    /**
     * Holds the list. showList swaps it with emptyView when the filtered list has no rows.
     */
    private LinearLayout pagerView;
    private TextView questionTitle;

    // 列表
    private ListView listView;
    /**
     * Replaced by showList on every filter change, so it always covers only the rows of the
     * current filter.
     */
    private QuickAdapter adapter;
    /**
     * Intent map whose Double "id" entry becomes the reportId request parameter.
     */
    private Map<String, Object> reportMap;
    /**
     * The full response payload, null until a load succeeds. showReport passes it to the report
     * dialog.
     */
    private Map<String, Object> reportData;
    /**
     * 3 means choose-the-word questions and 6 means write-the-word questions. It picks both the
     * section title and the row binder. The intent default is also 3.
     */
    private int reportType = 3;

    // 测试类别
    // 0: 全部
    // 1: 正确
    // 2: 错误
    // 3: 未做
    private int filterType = 0;
    // 切换过滤期间为 false, 列表显示后恢复
    private boolean canLoad = true;
    /**
     * Reset to -1 by every filter change.
     */
    public int selectedIndex = -1;

    /**
     * Unfiltered rows from the server. Each filter pass reads from this list and builds its result
     * separately, so returning to the all tab shows every row again.
     */
    private List<Map<String, Object>> allItems = new ArrayList<Map<String, Object>>();

    // 设置标题
    private void updateTitle(){
        // Any other reportType leaves the title text from the layout.
        switch (reportType){
            case 3:
                questionTitle.setText("一、听录音, 选出正确的单词。 每题发音一次");
                break;
            case 6:
                questionTitle.setText("一、听录音, 写出正确的单词。 每题发音一次");
                break;
        }
    }

    private void loadData(){
        // The Double id is narrowed before it becomes text, so 27.0 is sent as "27".
        String reportId = "" + (int) ((Double) this.reportMap.get("id")).doubleValue();

        this.loadLayout.setStatus(LoadDataLayout.LOADING);
        OkGo.post(ApiEndpoints.buildApiUrl("studyLetterReport/findListenResult"))
                .tag(this)
                .params("reportId", reportId)
                .params("reportType", this.reportType)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(ExamLetterListenResultActivity.this.loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();

                        // Code "0" with a non-empty data map is success. Empty data and non-"0"
                        // codes both show the server message and the error state.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                ExamLetterListenResultActivity.this.loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                ExamLetterListenResultActivity.this.reportData = data;

                                // The rows are appended to allItems. applyFilter(0) then shows all
                                // of them and highlights the all tab. A missing or empty
                                // "listenEnList" shows the empty state.
                                ArrayList<Map<String, Object>> listenEnList = (ArrayList<Map<String, Object>>) data.get("listenEnList");
                                if(listenEnList != null && listenEnList.size() > 0){
                                    ExamLetterListenResultActivity.this.allItems.addAll(listenEnList);

                                    if(allItems != null && allItems.size() > 0){
                                        applyFilter(0);
                                    }else{
                                        ExamLetterListenResultActivity.this.loadLayout.setStatus(LoadDataLayout.EMPTY);
                                    }
                                }else {
                                    ExamLetterListenResultActivity.this.loadLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            } else {
                                ToastUtils.showShortToast(this.context, resp.getMsg());
                                ExamLetterListenResultActivity.this.loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        } else {
                            ToastUtils.showShortToast(this.context, resp.getMsg());
                            ExamLetterListenResultActivity.this.loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    private void showReport(Map<String,Object> dataMap) {
        // reportData stays null until the first successful load, so tapping the report button
        // before then does nothing.
        if(dataMap == null){
            return;
        }

        ExamReportDialog dialog = ExamReportDialog.newInstance();
        // The dialog is shown first and then given this activity and the data map.
        dialog.show(getSupportFragmentManager(), "CHANNEL01");
        // The scope label is written into reportData itself, so the stored map keeps this key
        // after the dialog closes.
        dataMap.put("examScope", "魔法字母 测试卷");
        dialog.setData(this, dataMap);
    }

    private void playAudio(String enUrl, final ImageView imageView) {
        // A blank audio path only shows a toast. The play button keeps its static icon.
        if (!TextUtils2.isBlank(enUrl)) {
            String parseUrl = ApiEndpoints.buildWebUrl(enUrl);
            AudioPlayer.getInstance().play(parseUrl);
            // 播放错误则停止动画效果
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(ExamLetterListenResultActivity.this, "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }
                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // The button image becomes the animated drawable. getDrawable is cast to
            // AnimationDrawable, so play_anim_btn must be an animation-list resource.
            imageView.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable1 = (AnimationDrawable) imageView.getDrawable();
            animationDrawable1.start();
        }else {
            ToastUtils.showShortToast(this.getApplicationContext(), "音频文件不存在!");
        }
    }

    private void initView() {
        this.loadLayout = (LoadDataLayout) this.findViewById(R.id.mLoadDataLayout);
        // Retry reissues the same request with the same reportId and reportType.
        this.loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener(){
            @Override
            public void onRetry(View v, int status) {
                loadData();
            }
        });

        this.reportButton = (ImageButton) this.findViewById(R.id.toReport);

        emptyView = (LinearLayout) this.findViewById(R.id.isEmpty);
        pagerView = (LinearLayout) this.findViewById(R.id.isPager);

        questionTitle = (TextView) this.findViewById(R.id.questionName);

        this.reportButton.setOnClickListener(this);
    }

    private void resetFilterTabs(){
        // All four tabs go grey here so that applyFilter can then turn exactly one green.
        allTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
        allTab.setTextColor(this.getResources().getColor(R.color.text_grey));

        rightTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
        rightTab.setTextColor(this.getResources().getColor(R.color.text_grey));

        wrongTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
        wrongTab.setTextColor(this.getResources().getColor(R.color.text_grey));

        notTab.setBackgroundResource(R.drawable.bg_btn_gray_light_rect);
        notTab.setTextColor(this.getResources().getColor(R.color.text_grey));
    }

    private void showList(List<Map<String, Object>> dataList){
        // 加载列表
        if(dataList.size() <= 0){
            this.emptyView.setVisibility(View.VISIBLE);
            this.pagerView.setVisibility(View.GONE);
            ExamLetterListenResultActivity.this.canLoad = true;

            return;
        }else {
            this.emptyView.setVisibility(View.GONE);
            this.pagerView.setVisibility(View.VISIBLE);
        }

        this.listView = (ListView) this.findViewById(R.id.mListView);
        // A new adapter over the filtered rows on every call. Row numbers come from adapter
        // positions, so numbering restarts at 1 within each filter.
        this.adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.exam_letter_listen_result_item_v4, dataList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        this.listView.setAdapter(adapter);

        // Ends the filter pass that applyFilter started, so the next tab tap is accepted.
        ExamLetterListenResultActivity.this.canLoad = true;
    }

    private void setupFilterTabs(){
        this.allTab = (TextView) this.findViewById(R.id.toAll);
        this.rightTab = (TextView) this.findViewById(R.id.toRight);
        this.wrongTab = (TextView) this.findViewById(R.id.toWrong);
        this.notTab = (TextView) this.findViewById(R.id.toNot);
        this.reportButton = (ImageButton) this.findViewById(R.id.toReport);

        this.allTab.setOnClickListener(this);
        this.rightTab.setOnClickListener(this);
        this.wrongTab.setOnClickListener(this);
        this.notTab.setOnClickListener(this);
        this.reportButton.setOnClickListener(this);
    }

    private void setupToolbar(){
        // Sets up the fake status bar, makes the toolbar's navigation button close the screen, and
        // gives the status bar a white colour with light mode.
        StatusBarUtil.initFakeStatusBar(this, this.findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        int color = this.getResources().getColor(R.color.white);
        com.jaeger.library.StatusBarUtil.setColor(this, color, 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    // 绑定单个条目组件
    private void bindChoiceItem(final BaseAdapterHelper helper, final Map<String, Object> item){
        // Choice and fill-in rows share one layout, so each binder shows its own answer widget and
        // hides the other.
        helper.setVisible(R.id.questionAnswerSelect, true);
        helper.setVisible(R.id.questionAnswerFill, false);

        helper.setOnClickListener(R.id.questionListen, new View.OnClickListener(){
            @Override
            public void onClick(View view){
                // Choice rows take their audio from "enAudio", and fill-in rows from "audio".
                playAudio(item.get("enAudio") + "", (ImageView)helper.getView(R.id.questionListen));
            }
        });

        RadioButton checkRadio;

        // 选择1
        String option1 = item.get("option1") + "";
        option1 = "" + option1;
        checkRadio = (RadioButton) helper.getView(R.id.option1);
        // A blank option hides its radio button, so a question with fewer options shows fewer
        // rows. Visible buttons are made non-clickable, so the recorded answer cannot be changed.
        if(!TextUtils2.isBlank(option1)){
            checkRadio.setText("A. " + option1);
            checkRadio.setVisibility(View.VISIBLE);
            checkRadio.setClickable(false);
        }else {
            checkRadio.setVisibility(View.GONE);
        }

        // 选择2
        String option2 = item.get("option2") + "";
        option2 = "" + option2;
        checkRadio = (RadioButton) helper.getView(R.id.option2);
        if(!TextUtils2.isBlank(option2)){
            checkRadio.setText("B. " + option2);
            checkRadio.setVisibility(View.VISIBLE);
            checkRadio.setClickable(false);
        }else {
            checkRadio.setVisibility(View.GONE);
        }

        // 选择3
        String option3 = item.get("option3") + "";
        option3 = "" + option3;
        checkRadio = (RadioButton) helper.getView(R.id.option3);
        if(!TextUtils2.isBlank(option3)){
            checkRadio.setText("C. " + option3);
            checkRadio.setVisibility(View.VISIBLE);
            checkRadio.setClickable(false);
        }else {
            checkRadio.setVisibility(View.GONE);
        }

        // 选择4
        String option4 = item.get("option4") + "";
        option4 = "" + option4;
        checkRadio = (RadioButton) helper.getView(R.id.option4);
        if(!TextUtils2.isBlank(option4)){
            checkRadio.setText("D. " + option4);
            checkRadio.setVisibility(View.VISIBLE);
            checkRadio.setClickable(false);
        }else {
            checkRadio.setVisibility(View.GONE);
        }

        // 0 means not answered: the group is cleared and the result reads 未做. Values 1 to 4 check
        // option A to D and echo the letter. For example, 3 checks option3 and shows "C".
        int selectedOption = (int) ((Double)item.get("selectedOption")).doubleValue();
        RadioGroup radioGroup = (RadioGroup) helper.getView(R.id.questionAnswerSelect);
        TextView selectedOptionResult = (TextView) helper.getView(R.id.selectedOptionResult);
        switch (selectedOption){
            case 0:
                radioGroup.clearCheck();
                selectedOptionResult.setText("未做");
                break;
            case 1:
                ((RadioButton) helper.getView(R.id.option1)).setChecked(true);
                selectedOptionResult.setText("A");
                break;
            case 2:
                ((RadioButton) helper.getView(R.id.option2)).setChecked(true);
                selectedOptionResult.setText("B");
                break;
            case 3:
                ((RadioButton) helper.getView(R.id.option3)).setChecked(true);
                selectedOptionResult.setText("C");
                break;
            case 4:
                ((RadioButton) helper.getView(R.id.option4)).setChecked(true);
                selectedOptionResult.setText("D");
                break;
        }

        // 结果回显
        // 正确答案
        String rightOption = item.get("rightOptionStr") + "";
        rightOption = "" + rightOption;
        // A blank correct answer is shown as empty text.
        rightOption = TextUtils2.isBlank(rightOption) ? "" : rightOption;
        TextView rightOptionResult = (TextView) helper.getView(R.id.rightOptionResult);
        rightOptionResult.setText(rightOption);
    }

    private void bindFillItem(final BaseAdapterHelper helper, final Map<String, Object> item){
        helper.setVisible(R.id.questionAnswerSelect, false);
        helper.setVisible(R.id.questionAnswerFill, true);

        helper.setOnClickListener(R.id.questionListen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio(item.get("audio") + "", (ImageView)helper.getView(R.id.questionListen));
            }
        });

        EditText questionAnswerFill = (EditText) helper.getView(R.id.questionAnswerFill);
        // Disabled so the learner's written word is shown but cannot be edited.
        questionAnswerFill.setEnabled(false);

        TextView selectedOptionResult = (TextView) helper.getView(R.id.selectedOptionResult);

        String writeWord = item.get("writeWord") + "";
        writeWord = "" + writeWord;
        questionAnswerFill.setText(writeWord);
        // The written word appears both in the answer field and in the "your answer" result view.
        selectedOptionResult.setText(writeWord);

        // 写入正确的结果
        String capitalName = item.get("capitalName") + "";
        capitalName = "" + capitalName;
        TextView rightOptionResult = (TextView) helper.getView(R.id.rightOptionResult);
        // For fill-in rows, capitalName is shown as the correct answer.
        rightOptionResult.setText(capitalName);
    }

    // 绑定单个条目组件
    private void bindItem(final BaseAdapterHelper helper, final Map<String, Object> item){
        // 序号
        int index = helper.getPosition() + 1;
        // Position 0 is shown as "1、". Positions count within the filtered list.
        helper.setText(R.id.questionCode, index + "、");

        // 答题状态
        AliFontIconView resultIconResult = (AliFontIconView) helper.getView(R.id.resultIconResult);
        TextView resultTextResult = (TextView) helper.getView(R.id.resultTextResult);

        // Status codes are 0 for not answered (yellow), 1 for right (green) and 2 for wrong (red).
        // filterByType tests the same codes.
        int examResult = (int) ((Double)item.get("examResult")).doubleValue();
        switch (examResult){
            case 0:
                resultIconResult.setText(R.string.ask_bg);
                resultIconResult.setTextColor(getResources().getColor(R.color.yellow));
                resultTextResult.setText("未做");
                resultTextResult.setTextColor(getResources().getColor(R.color.yellow));
                break;
            case 1:
                resultIconResult.setText(R.string.right_bg);
                resultIconResult.setTextColor(getResources().getColor(R.color.green));
                resultTextResult.setText("正确");
                resultTextResult.setTextColor(getResources().getColor(R.color.green));
                break;
            case 2:
                resultIconResult.setText(R.string.wrong_bg);
                resultIconResult.setTextColor(getResources().getColor(R.color.red));
                resultTextResult.setText("错误");
                resultTextResult.setTextColor(getResources().getColor(R.color.red));
                break;
        }

        // A reportType other than 3 or 6 leaves only the number and the status filled in the row.
        switch (this.reportType){
            case 3:
                bindChoiceItem(helper, item);
                break;
            case 6:
                bindFillItem(helper, item);
                break;
        }
    }

    // 选项过滤
    private void applyFilter(int filterType){
        // Ignores taps while a filter pass has not yet reached showList.
        if(!this.canLoad){
            return;
        }

        // 重置播放
        AudioPlayer.getInstance().stop();
        AliyunPlayerManager.getInstance().release();
        this.selectedIndex = -1;

        // This must be set before filterByType runs, because that method reads this field rather
        // than the argument.
        this.filterType = filterType;

        // 重置样式
        this.resetFilterTabs();

        // 选项卡处理
        switch (filterType)
        {
            case 0:
                // 全部
                this.allTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
                this.allTab.setTextColor(this.getResources().getColor(R.color.white));
                break;
            case 1:
                // 正确
                this.rightTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
                this.rightTab.setTextColor(this.getResources().getColor(R.color.white));
                break;
            case 2:
                // 错误
                this.wrongTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
                this.wrongTab.setTextColor(this.getResources().getColor(R.color.white));
                break;
            case 3:
                // 未做
                this.notTab.setBackgroundResource(R.drawable.bg_btn_green_rect);
                this.notTab.setTextColor(this.getResources().getColor(R.color.white));
                break;
        }

        // Cleared before filtering and set back by showList on both its empty and non-empty paths.
        canLoad = false;

        // 根据数据过滤
        List<Map<String, Object>> dataList = filterByType(this.allItems);
        showList(dataList);
    }

    private List<Map<String, Object>> filterByType(List<Map<String, Object>> workModels){
        // Loops over the list returned by copyList, and the Logger call dumps it for debugging.
        List<Map<String, Object>> models = StatusBarUtil.copyList(workModels);
        Logger.d(models);

        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

        for(int i=0;i<models.size();i++){
            Map<String, Object> stringObjectMap = models.get(i);
            int examResult = (int) ((Double)stringObjectMap.get("examResult")).doubleValue();

            // Tab 1 keeps examResult 1, tab 2 keeps 2, and tab 3 keeps 0. With results [1, 0, 2,
            // 1], tab 1 keeps the first and fourth rows and tab 3 keeps only the second.
            switch (this.filterType){
                case 0:
                    // 全部
                    result.add(stringObjectMap);
                    break;
                case 1:
                    // 正确
                    if(1 == examResult){
                        result.add(stringObjectMap);
                    }
                    break;
                case 2:
                    // 错误
                    if(2 == examResult){
                        result.add(stringObjectMap);
                    }
                    break;
                case 3:
                    // 未做
                    if(0 == examResult){
                        result.add(stringObjectMap);
                    }
                    break;
            }
        }

        return result;
    }

    @Override
    public void onClick(View view) {
        // Tapping the tab that is already active does nothing. The report button bypasses the
        // filter check.
        switch (view.getId()) {
            case R.id.toAll:
                if(this.filterType != 0){
                    applyFilter(0);
                }
                break;
            case R.id.toRight:
                if(this.filterType != 1){
                    applyFilter(1);
                }
                break;
            case R.id.toWrong:
                if(this.filterType != 2){
                    applyFilter(2);
                }
                break;
            case R.id.toNot:
                if(this.filterType != 3){
                    applyFilter(3);
                }
                break;
            case R.id.toReport:
                showReport(this.reportData);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_letter_listen_result_v4);
        // Defaults to 3, the choice layout, when the intent carries no reportType.
        reportType = this.getIntent().getIntExtra("reportType", 3);
        reportMap = (Map<String, Object>) this.getIntent().getSerializableExtra("reportMap");

        // The tabs and the loading layout must be found before loadData, because its success path
        // calls applyFilter, which styles the tabs, and loadData itself sets the layout status.
        setupToolbar();
        setupFilterTabs();
        initView();
        // 设置标题
        updateTitle();
        // 加载数据
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared player so audio does not keep playing after the screen closes.
        AudioPlayer.getInstance().stop();
    }
}
