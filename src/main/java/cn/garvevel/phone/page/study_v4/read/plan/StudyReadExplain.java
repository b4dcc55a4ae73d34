/*
 * Replays a finished reading-practice report one question at a time, showing each recorded answer
 * against the right option with its clue and analysis, then loads a passage translation and saves
 * the time spent. onCreate reads the intent extras, binds views and calls fetchStudyResult, whose
 * successful result fills explainData and questionList and starts the timer through startReading.
 * Each press of the next button calls showNextQuestion, until the last question rewires the button
 * to fetchPassageExplain; its result goes to showExplain, whose finish button calls
 * submitExplainRecord. timerTask counts elapsedSeconds on the main thread, and that count is
 * submitted as the duration. Leaving early goes through confirmExit, while a -1 load result and a
 * saved record both post event 56 before closing.
 */
package cn.garvevel.phone.page.study_v4.read.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.read.plan.practice.StudyReadPracticeEssay;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtil;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyReadExplain extends BaseActivity {

    /**
     * Extras from the launching intent; studyCourseId must be a numeric string, because it is
     * parsed with Double.parseDouble whenever the event 56 payload is built.
     */
    private String planId;
    private String studyCourseId;
    private String bookName;
    /**
     * Serialized map from the caller; its readPracticeId and readSelectId values must be Double,
     * since both are unboxed through a (Double) cast before being truncated to int.
     */
    private Map<String, Object> studyPlan;
    /**
     * Upper bound for elapsedSeconds: once timerTask reaches 600 it stops rescheduling, so the
     * shown and submitted duration never exceed 600.
     */
    private int countDownLimit = 600;
    /**
     * Holds the findResult payload after a successful load; it supplies qnameTxt for every
     * question and is handed whole to the essay screen as its studyPlan extra.
     */
    private Map<String, Object> explainData = new HashMap<String, Object>();
    private Map<String, Object> currentQuestion = new HashMap<String, Object>();
    /**
     * Items from the report's itemList, shown in list order; questionIndex points at the next item
     * to draw, not the one on screen, because showNextQuestion increments it after drawing.
     */
    private List<Map<String, Object>> questionList = new ArrayList<Map<String, Object>>();
    private int questionIndex = 0;
    /**
     * Seconds counted by timerTask; startReading resets it to 0 before the first tick, so the
     * initial value is replaced before any count is shown or submitted.
     */
    private int elapsedSeconds= 1;
    /**
     * Created while the activity is constructed, so the no-argument Handler binds to the main
     * thread's looper and timerTask can update countDownText directly.
     */
    Handler timerHandler = new Handler();

    /**
     * Must run before fetchStudyResult, which reads studyPlan; the unchecked cast assumes the
     * serializable extra is a Map.
     */
    private void loadIntentParams() {
        planId = getIntent().getStringExtra("planId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
        bookName = getIntent().getStringExtra("bookName");
        studyPlan = (Map<String, Object>) getIntent().getSerializableExtra("studyPlan");
    }

    private ImageButton backButton;
    private LoadDataLayout loadDataLayout;
    private TextView qnameText;
    private AliFontIconView enlargeIcon;
    private Button nextButton;
    private LinearLayout questionLay;
    private TextView questionNumText;
    private TextView questionText;
    private CardView option1Card;
    private TextView option1Name;
    private TextView option1Code;
    private AliFontIconView option1ResultIcon;
    private CardView option2Card;
    private TextView option2Name;
    private TextView option2Code;
    private AliFontIconView option2ResultIcon;
    private CardView option3Card;
    private TextView option3Name;
    private TextView option3Code;
    private AliFontIconView option3ResultIcon;
    private CardView option4Card;
    private TextView option4Name;
    private TextView option4Code;
    private AliFontIconView option4ResultIcon;
    private LinearLayout analysisLay;
    private TextView clueText;
    private TextView clueTrans;
    private TextView analysisText;
    private LinearLayout explainLay;
    private TextView qnameTrans;

    /**
     * Returns all four option cards to the neutral look: grey card, black text, hidden result
     * icon. It runs before each question is drawn so green or red from the previous question does
     * not carry over, and again through showWrongOption(0).
     */
    private void resetOptionColors() {
        option1Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option1Name.setTextColor(getResources().getColor(R.color.text_black));
        option1Code.setTextColor(getResources().getColor(R.color.text_black));
        option1ResultIcon.setTextColor(getResources().getColor(R.color.white));
        option1ResultIcon.setVisibility(View.GONE);
        option2Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option2Name.setTextColor(getResources().getColor(R.color.text_black));
        option2Code.setTextColor(getResources().getColor(R.color.text_black));
        option2ResultIcon.setTextColor(getResources().getColor(R.color.white));
        option2ResultIcon.setVisibility(View.GONE);
        option3Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option3Name.setTextColor(getResources().getColor(R.color.text_black));
        option3Code.setTextColor(getResources().getColor(R.color.text_black));
        option3ResultIcon.setTextColor(getResources().getColor(R.color.white));
        option3ResultIcon.setVisibility(View.GONE);
        option4Card.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        option4Code.setTextColor(getResources().getColor(R.color.text_black));
        option4Name.setTextColor(getResources().getColor(R.color.text_black));
        option4ResultIcon.setTextColor(getResources().getColor(R.color.white));
        option4ResultIcon.setVisibility(View.GONE);
    }

    /**
     * Both the toolbar back button and the hardware back key route through confirmExit, so a
     * single tap never closes the page.
     */
    private void setupTitleBar() {
        // ------------------顶部栏-----------------------
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        backButton = (ImageButton)findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmExit();
            }
        });
        // ------------沉浸式栏-----------------------
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private ProgressBar progressBar;
    private TextView countDownText;

    /**
     * Switches from the question layout to the translation layout and rewires the shared enlarge
     * icon and next button; each setOnClickListener replaces the listener set by showNextQuestion,
     * so the next button now only submits.
     */
    private void showExplain(Map<String, Object> explain){
        explainLay.setVisibility(View.VISIBLE); // 最后的讲解
        questionLay.setVisibility(View.GONE); //问题显示
        qnameText.setText("" + explain.get("qnameTxt"));
        qnameTrans.setText("" + explain.get("qnameTrans"));
        enlargeIcon.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(StudyReadExplain.this, StudyReadPracticeEssay.class);
                // Writes the translated passage's qnameTxt into the shared explainData map in
                // place, so the essay screen and any later reader of explainData see this text.
                explainData.put("qnameTxt", explain.get("qnameTxt"));
                intent.putExtra("studyPlan", (Serializable)explainData);
                startActivity(intent);
            }
        });
        nextButton.setText("完成");
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitExplainRecord();
            }
        });
    }

    /**
     * Marks option operId (1 to 4) green with white text and the right icon; any other value
     * changes nothing. When the answer was wrong it runs after showWrongOption, so the right
     * option is painted last.
     */
    private void showRightOption(int operId){
        switch (operId){
            case 1:
                option1Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                option1Name.setTextColor(getResources().getColor(R.color.white));
                option1Code.setTextColor(getResources().getColor(R.color.white));
                option1ResultIcon.setVisibility(View.VISIBLE);
                option1ResultIcon.setText(R.string.right_bg);
                break;
            case 2:
                option2Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                option2Code.setTextColor(getResources().getColor(R.color.white));
                option2Name.setTextColor(getResources().getColor(R.color.white));
                option2ResultIcon.setVisibility(View.VISIBLE);
                option2ResultIcon.setText(R.string.right_bg);
                break;
            case 3:
                option3Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                option3Code.setTextColor(getResources().getColor(R.color.white));
                option3Name.setTextColor(getResources().getColor(R.color.white));
                option3ResultIcon.setVisibility(View.VISIBLE);
                option3ResultIcon.setText(R.string.right_bg);
                break;
            case 4:
                option4Card.setCardBackgroundColor(getResources().getColor(R.color.green));
                option4Code.setTextColor(getResources().getColor(R.color.white));
                option4Name.setTextColor(getResources().getColor(R.color.white));
                option4ResultIcon.setVisibility(View.VISIBLE);
                option4ResultIcon.setText(R.string.right_bg);
                break;
        }
    }

    /**
     * Red counterpart of showRightOption, except that operId 0 means no option was chosen and
     * resets every card. Example: rightOption 3 with operId 0 resets all four cards, then
     * showRightOption(3) turns only the third green.
     */
    private void showWrongOption(int operId){
        switch (operId){
            case 1:
                option1Card.setCardBackgroundColor(getResources().getColor(R.color.red));
                option1Name.setTextColor(getResources().getColor(R.color.white));
                option1Code.setTextColor(getResources().getColor(R.color.white));
                option1ResultIcon.setVisibility(View.VISIBLE);
                option1ResultIcon.setText(R.string.wrong_bg);
                break;
            case 2:
                option2Card.setCardBackgroundColor(getResources().getColor(R.color.red));
                option2Code.setTextColor(getResources().getColor(R.color.white));
                option2Name.setTextColor(getResources().getColor(R.color.white));
                option2ResultIcon.setVisibility(View.VISIBLE);
                option2ResultIcon.setText(R.string.wrong_bg);
                break;
            case 3:
                option3Card.setCardBackgroundColor(getResources().getColor(R.color.red));
                option3Code.setTextColor(getResources().getColor(R.color.white));
                option3Name.setTextColor(getResources().getColor(R.color.white));
                option3ResultIcon.setVisibility(View.VISIBLE);
                option3ResultIcon.setText(R.string.wrong_bg);
                break;
            case 4:
                option4Card.setCardBackgroundColor(getResources().getColor(R.color.red));
                option4Code.setTextColor(getResources().getColor(R.color.white));
                option4Name.setTextColor(getResources().getColor(R.color.white));
                option4ResultIcon.setVisibility(View.VISIBLE);
                option4ResultIcon.setText(R.string.wrong_bg);
                break;
            case 0: // 选项都没有选的时候,状态复原
                resetOptionColors();
                break;
        }
    }

    /**
     * Entry point after a successful load. Removing pending callbacks first means a repeated call
     * restarts the count at zero rather than running two ticking chains; the first tick arrives
     * one second later and sets elapsedSeconds to 1.
     */
    private void startReading() {
        timerHandler.removeCallbacks(timerTask);
        elapsedSeconds = 0;
        timerHandler.postDelayed(timerTask, 1000);
        // Shows the plain passage; showNextQuestion then replaces it with the clue-highlighted
        // version and a listener that also passes clueTxt.
        qnameText.setText("" + explainData.get("qnameTxt"));
        enlargeIcon.setOnClickListener(new View.OnClickListener (){
            @Override
            public void onClick(View view){
                Intent intent = new Intent(StudyReadExplain.this, StudyReadPracticeEssay.class);
                intent.putExtra("studyPlan", (Serializable)explainData);
                startActivity(intent);
            }
        });
        // 显示阅读练习的问题和答案
        showNextQuestion();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_read_explain_v4);

        // Order matters: the intent params are read before the request that uses studyPlan, and
        // views are bound before fetchStudyResult, since its callbacks and startReading write to
        // those fields.
        loadIntentParams();
        // ---------------顶部栏-------------------
        setupTitleBar();
        // 获取视图数据
        initView();
        fetchStudyResult();
    }

    /**
     * Loads the finished practice report. Only code 0 with a non-empty itemList starts the replay.
     * Empty data or an empty list shows EMPTY with a toast, code -1 toasts the message, posts
     * event 56 and closes, and any other code shows ERROR.
     */
    private void fetchStudyResult() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        Request httpParams = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadPractice/findResult")).tag(this); //声明网络请求
        httpParams.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        // readPracticeId arrives as a Double, e.g. 123.0, which becomes the string 123; a missing
        // key throws NullPointerException during unboxing.
        httpParams.params("reportId", "" + (int)((double)(Double)studyPlan.get("readPracticeId")));
        httpParams.execute(new JsonCallback<Resp<Map<String,Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String,Object>> result = response.body();
                Logger.d(result);

                final String code = result.getCode();
                if ("0".equals(code)){
                    Map<String, Object> data = result.getData();
                    if (data != null && data.size() > 0){
                        List<Map<String, Object>> itemList = (List<Map<String, Object>>)data.get("itemList");
                        if (itemList != null && itemList.size() > 0) {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // Both fields are replaced before startReading because
                            // showNextQuestion reads questionList and explainData.
                            explainData = data;
                            questionList = itemList;
                            startReading();
                        } else {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            ToastUtils.showShortToast(context,"暂无学习任务!");
                        }
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY); //空数据
                        ToastUtils.showShortToast(context,"暂无学习任务!");
                    }
                } else if ("-1".equals(code)){
                    ToastUtils.showShortToast(context,result.getMsg());
                    // The -1 branch does not change the load layout, because the page closes right
                    // after the event is posted.
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("studyCourseId", Double.parseDouble(studyCourseId));
                    map.put("bookName", bookName);
                    map.put("planId", planId);
                    // Event id 56 carries course, book and plan to subscribers;
                    // submitExplainRecord posts the same payload after a saved record.
                    EventBusUtil.post(new EventBusEvent<>(56, map));
                    finish();
                } else {
                    ToastUtils.showShortToast(context,result.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * Requests the passage translation once the last question has been reviewed. Only code 0 with
     * non-empty data moves on to showExplain. Empty data leaves the last question on screen with
     * no message, and other codes only toast, so the button can be pressed again.
     */
    private void fetchPassageExplain() {
        // Same Double-to-int truncation as readPracticeId, computed before the request is built.
        final String rid = "" + (int)((double)(Double)studyPlan.get("readSelectId"));
        Request httpParams = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadPractice/findTrans")).tag(this); //声明网络请求
        httpParams.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpParams.params("readSelectId", rid);
        httpParams.execute(new DialogCallback<Resp<Map<String,Object>>>(this) { //采用对话框形成的回调
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String,Object>> result = response.body();
                final String code = result.getCode();
                if ("0".equals(code)){
                    Map<String, Object> data = result.getData();
                    if (data != null && data.size() > 0){
                        showExplain(data);
                    }
                } else {
                    ToastUtils.showShortToast(context,result.getMsg());
                }
            }
        });
    }

    /**
     * Stops the timer first so the submitted value is frozen, then captures it in a final local.
     * On code 0 the page posts event 56 and closes. On any other code it only toasts and the timer
     * stays stopped, so a retry sends the same duration.
     */
    private void submitExplainRecord(){
        timerHandler.removeCallbacks(timerTask);
        final int duration = elapsedSeconds;
        Request httpParams = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadPractice/saveReadExplain")).tag(this); //声明网络请求
        httpParams.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpParams.params("studyCourseId", studyCourseId);
        httpParams.params("planId", planId);
        httpParams.params("duration", duration);
        // The report title sent to the server is the book name from the intent.
        httpParams.params("reportTitle", bookName);
        httpParams.execute(new DialogCallback<Resp<Map<String,Object>>>(this) { //采用对话框形成的回调
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String,Object>> result = response.body();
                final String code = result.getCode();
                if ("0".equals(code)){
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("studyCourseId", Double.parseDouble(studyCourseId));
                    map.put("bookName", bookName);
                    map.put("planId", planId);
                    EventBusUtil.post(new EventBusEvent<>(56, map));
                    finish();
                } else {
                    ToastUtils.showShortToast(context,result.getMsg());
                }
            }
        });
    }

    /**
     * Warns that progress will not be recorded. Only the positive button finishes the activity;
     * the null negative listener just dismisses the dialog and leaves the timer running.
     */
    private void confirmExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        String message = "您还未完成阅读精练，系统将不会记录其学习进度，请继续学习！";
        builder.setMessage(message);
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点击"确定退出"按钮之后的操作
                finish();
            }
        });
        builder.setNegativeButton("继续学习", null); //当点取消时不做事
        builder.show();
    }

    /**
     * Removes the pending tick so timerTask cannot run and touch countDownText after the activity
     * is gone.
     */
    @Override
    protected void onDestroy() {
        timerHandler.removeCallbacks(timerTask);
        super.onDestroy();
    }

    /**
     * Runs once a second on the main thread. Example: tick 599 reposts, tick 600 stops the chain,
     * and the text is still updated on that last tick because setText follows the branch.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds = elapsedSeconds + 1;
            if (elapsedSeconds >= countDownLimit) {
                timerHandler.removeCallbacks(timerTask);
            } else {
                timerHandler.postDelayed(timerTask, 1000);
            }
            countDownText.setText("" + DateUtils.formatDuration(elapsedSeconds));
        }
    };

    /**
     * Consumes the back key by returning true, so the activity closes only through the dialog;
     * every other key gets the default handling.
     */
    @Override
    public boolean onKeyDown(int key, KeyEvent event) {
        switch (key) {
            case KeyEvent.KEYCODE_BACK: // 返回键
                confirmExit();
                return true;
            default:
                break;
        }
        return super.onKeyDown(key, event);
    }

    /**
     * Draws questionList[questionIndex], then advances questionIndex; it does nothing when the
     * list is null or empty. The button it wires depends on whether another question follows,
     * which keeps questionIndex inside the list: the last question hands the button to
     * fetchPassageExplain instead of another call here.
     */
    private void showNextQuestion() {
        if (questionList != null && questionList.size() > 0) {
            resetOptionColors();
            questionLay.setVisibility(View.VISIBLE); // 显示各个问题
            explainLay.setVisibility(View.GONE); //最后的讲解
            currentQuestion = questionList.get(questionIndex);
            // --------------要显示的数据-----------------------
            final String qnameTxt = "" + explainData.get("qnameTxt");
            final String clueTxt = "" + currentQuestion.get("clueTxt");
            // Highlights the current question's clue inside the passage text.
            qnameText.setText(TextUtil.highlight(qnameTxt, clueTxt));
            enlargeIcon.setOnClickListener(new View.OnClickListener (){
                @Override
                public void onClick(View view){
                    Intent intent = new Intent(StudyReadExplain.this, StudyReadPracticeEssay.class);
                    intent.putExtra("studyPlan", (Serializable)explainData);
                    // Unlike the listener set in startReading, this one also gives the essay
                    // screen the current clue.
                    intent.putExtra("clueTxt", clueTxt);
                    startActivity(intent);
                }
            });
            // Integer percent of questions shown so far: with 3 questions, 1*100/3 = 33, then 66,
            // then 100 on the last.
            final int progress = (questionIndex + 1) * 100 / questionList.size();
            progressBar.setProgress(progress);
            // 还有下一题时进入下一题,否则进入通篇研读
            if ((questionIndex + 1) < questionList.size()) {
                nextButton.setText("下一题");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showNextQuestion();
                    }
                });
            } else {
                nextButton.setText("通篇研读");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fetchPassageExplain();
                    }
                });
            }
            questionNumText.setText((questionIndex + 1) + "、"); // 数字要从1开始
            // A missing field shows as the text null, because string concatenation turns a null
            // value into that word; the same holds for the clue and analysis fields below.
            questionText.setText("" + currentQuestion.get("sname"));
            // A missing or null option becomes an empty text, so its card is hidden.
            String option1 = currentQuestion.get("option1") == null ? "" : "" + currentQuestion.get("option1");
            if (!TextUtils2.isEmpty(option1)) {
                option1Card.setVisibility(View.VISIBLE);
                option1Name.setText(option1);
            } else {
                option1Card.setVisibility(View.GONE);
            }
            String option2 = currentQuestion.get("option2") == null ? "" : "" + currentQuestion.get("option2");
            if (!TextUtils2.isEmpty(option2)) {
                option2Card.setVisibility(View.VISIBLE);
                option2Name.setText(option2);
            } else {
                option2Card.setVisibility(View.GONE);
            }
            String option3 = currentQuestion.get("option3") == null ? "" : "" + currentQuestion.get("option3");
            if (!TextUtils2.isEmpty(option3)) {
                option3Card.setVisibility(View.VISIBLE);
                option3Name.setText(option3);
            } else {
                option3Card.setVisibility(View.GONE);
            }
            String option4 = currentQuestion.get("option4") == null ? "" : "" + currentQuestion.get("option4");
            if (!TextUtils2.isEmpty(option4)) {
                option4Card.setVisibility(View.VISIBLE);
                option4Name.setText(option4);
            } else {
                option4Card.setVisibility(View.GONE);
            }
            // ----------解析信息的展示-------------------
            analysisLay.setVisibility(View.VISIBLE);
            // Clue, clue translation and analysis appear at once for every question, since the
            // answers are already recorded in the report.
            clueText.setText("" + currentQuestion.get("clueTxt"));
            clueTrans.setText("" + currentQuestion.get("clueTrans"));
            analysisText.setText("" + currentQuestion.get("analysis"));
            // The server sends numbers as Double (JSON parsing), so both values are unboxed to
            // double and truncated to int; a missing key throws NullPointerException here. When
            // the stored answer matches rightOption only that option turns green; otherwise the
            // chosen option turns red and the right one green.
            final int rightOption = (int)((double)(Double)currentQuestion.get("rightOption"));
            final int operId = (int)((double)(Double)currentQuestion.get("operId"));
            if (rightOption == operId) {
                showRightOption(rightOption);
            } else { // 答案不匹配
                showWrongOption(operId);
                showRightOption(rightOption);
            }
            // Advanced only after drawing, so the next call shows the following item.
            questionIndex = questionIndex + 1;
        }
    }

    /**
     * Binds every view used elsewhere; it must run before fetchStudyResult, since the callbacks,
     * showNextQuestion and timerTask all write to these fields.
     */
    private void initView() {
        // --------------加载数据回显--------------------------
        loadDataLayout = (LoadDataLayout)findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() { //错误重试监听
            @Override
            public void onRetry(View v, int status) {
            }
        });
        // progressBar is set by showNextQuestion, and countDownText shows the upward count from
        // timerTask.
        progressBar = (ProgressBar)findViewById(R.id.studyProgress);
        countDownText = (TextView)findViewById(R.id.countDown);
        qnameText = (TextView)findViewById(R.id.qnameTxt);
        enlargeIcon = (AliFontIconView)findViewById(R.id.toEnlarge);
        // 一级问题
        questionLay = (LinearLayout)findViewById(R.id.questionLay);
        questionNumText = (TextView)findViewById(R.id.questionCodenNum);
        questionText = (TextView)findViewById(R.id.question);
        option1Card = (CardView)findViewById(R.id.question01);
        option1Name = (TextView)findViewById(R.id.question01Name);
        option1Code = (TextView)findViewById(R.id.question01Code);
        option1ResultIcon = (AliFontIconView)findViewById(R.id.question01Result);
        option2Card = (CardView)findViewById(R.id.question02);
        option2Name = (TextView)findViewById(R.id.question02Name);
        option2Code = (TextView)findViewById(R.id.question02Code);
        option2ResultIcon = (AliFontIconView)findViewById(R.id.question02Result);
        option3Card = (CardView)findViewById(R.id.question03);
        option3Name = (TextView)findViewById(R.id.question03Name);
        option3Code = (TextView)findViewById(R.id.question03Code);
        option3ResultIcon = (AliFontIconView)findViewById(R.id.question03Result);
        option4Card = (CardView)findViewById(R.id.question04);
        option4Name = (TextView)findViewById(R.id.question04Name);
        option4Code = (TextView)findViewById(R.id.question04Code);
        option4ResultIcon = (AliFontIconView)findViewById(R.id.question04Result);
        analysisLay = (LinearLayout)findViewById(R.id.analysisLay);
        clueText = (TextView)findViewById(R.id.clueTxt);
        clueTrans = (TextView)findViewById(R.id.clueTrans);
        analysisText = (TextView)findViewById(R.id.analysis);
        // 讲解
        explainLay = (LinearLayout)findViewById(R.id.explainLay);
        qnameTrans = (TextView)findViewById(R.id.qnameTrans);
        // The button gets its label and listener only from showNextQuestion and showExplain, which
        // replace each other's listener as the page moves on.
        nextButton = (Button)findViewById(R.id.toNext);
    }
}
