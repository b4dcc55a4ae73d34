/*
 * Runs a timed reading-comprehension quiz: it fetches a passage and its multiple-choice questions
 * from the server, shows the passage as a list header above one row per question, and submits a
 * report when the learner finishes or time runs out. After onCreate reads the intent extras,
 * loadData fills readSelectData and questions. It then calls initAnswers, which builds the
 * parallel answers list and starts the one-second timer, before initList binds the rows. Each tap
 * writes the chosen option into both the question map and the matching answers entry, and
 * calculateScore and the submitted JSON read answers by the same index as questions. A successful
 * save posts an EventBus event with code 56 and shows a score dialog whose button closes the
 * screen.
 */
package cn.garvevel.phone.page.study_v4.read.plan.practice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.util.StatusBarUtil;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读精练
 */
public class StudyReadPractice extends BaseActivity {

    /**
     * Switches between loading, empty, error and content states; its retry hook reruns loadData.
     */
    private LoadDataLayout mLoadDataLayout;

    private ImageButton toBack;

    /**
     * Set by selectOption to the percentage of questions answered, from 0 to 100.
     */
    private ProgressBar studyProgress;
    /**
     * Shows the elapsed seconds counted up by timerTask, formatted by DateUtils.formatDuration,
     * not the time left.
     */
    private TextView countDown;

    private ListView mListView;

    /**
     * Bound to questions; selectOption refreshes it after each choice so rows redraw their
     * highlighted option.
     */
    private QuickAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_read_practice_v4);

        // Must run before loadData, which reads readSelectId from studyPlan; a missing studyPlan
        // extra fails there with a NullPointerException.
        readIntentExtras();

        setupTopBar();

        initView();

        loadData();
    }

    /**
     * Found in initView but only given a click listener in initAnswers, so tapping it does nothing
     * until questions have loaded.
     */
    private Button subOk;

    /** 学习任务信息 **/
    private String planId, lessonId, studyCourseId, bookName;

    /**
     * Plan map from the intent; loadData and submitReport read readSelectId from it as a Double,
     * and submitReport also reads bookmark.
     */
    private Map<String, Object> studyPlan;

    /** 学习任务信息 **/
    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId");

        lessonId = getIntent().getStringExtra("lessonId");

        // Must be numeric text, since both the -1 branch of loadData and a successful submit parse
        // it with Double.parseDouble.
        studyCourseId = getIntent().getStringExtra("studyCourseId");

        bookName = getIntent().getStringExtra("bookName");

        studyPlan = (Map<String, Object>) getIntent().getSerializableExtra("studyPlan");
    }

    /** 顶部操作栏 **/
    private void setupTopBar() {

        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toBack = findViewById(R.id.toBack);
        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showExitConfirm();
            }
        });

        // Paints the status bar white with zero alpha and switches to dark status-bar icons so
        // they stay visible on the white bar.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key routes it through the same exit confirmation as the toolbar
        // button instead of closing at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitConfirm();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void showExitConfirm() {

        AlertDialog.Builder dialog = new AlertDialog.Builder(StudyReadPractice.this);
        dialog.setTitle("提示：");
        dialog.setMessage("您还未完成阅读精练，系统将不会记录其学习进度，请继续学习！");
        dialog.setPositiveButton("确定退出",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Leaving here sends no report; onDestroy then stops the timer.
                        finish();
                    }
                });
        // A null listener only dismisses the dialog, so the quiz and timer keep running.
        dialog.setNegativeButton("继续学习", null);
        dialog.show();
    }

    private void initView() {

        mLoadDataLayout = findViewById(R.id.mLoadDataLayout);

        mLoadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData();
            }
        });

        studyProgress = findViewById(R.id.studyProgress);
        countDown = findViewById(R.id.countDown);

        subOk = findViewById(R.id.subOk);
    }

    /** 规定好考试时间要做完题目哟 **/
    private int examDuration = 10 * 60;

    /**
     * 阅读文章及题目数据
     **/
    private Map<String, Object> readSelectData = new HashMap<String, Object>();

    /** 存储题目列表 **/
    private List<Map<String, Object>> questions = new ArrayList<Map<String, Object>>();

    /** 考试结果统计数据 **/
    private List<Map<String, Object>> answers = new ArrayList<Map<String, Object>>();

    /**
     * 加载阅读精练题目
     */
    private void loadData() {

        // Stays in the loading state until a callback picks SUCCESS, EMPTY or ERROR; on network
        // failure handleRequestError receives the layout.
        mLoadDataLayout.setStatus(LoadDataLayout.LOADING);

        Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadPractice/findReadSelect")).tag(this);

        // NO_CACHE makes every load fetch fresh questions.
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        // readSelectId is expected as a Double and is truncated to an int before being sent as
        // text: 12.0 becomes "12".
        String readSelectId = "" + (int) ((Double) studyPlan.get("readSelectId")).doubleValue();

        request.params("readSelectId", readSelectId);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> error) {
                handleRequestError(mLoadDataLayout, error);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {

                Resp<Map<String, Object>> re = response.body();

                Logger.d(re);

                String recode = re.getCode();

                // Code "0" means success. Code "-1" notifies listeners and closes the screen. Any
                // other code shows the server message with the error state.
                if ("0".equals(recode)) {

                    Map<String, Object> dataMap = re.getData();

                    if (dataMap != null && dataMap.size() > 0) {

                        List<Map<String, Object>> selectItemList = (List<Map<String, Object>>) dataMap.get("readSelectItemList");

                        // An empty payload and an empty question list both fall to the EMPTY
                        // state, so questions is never replaced with an empty list.
                        if (selectItemList != null && selectItemList.size() > 0) {

                            mLoadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                            // readSelectData keeps the whole payload, including the passage text
                            // qnameTxt used by the header and the essay screen.
                            readSelectData = dataMap;
                            questions = selectItemList;
                            // initAnswers must follow the assignment of questions because it
                            // builds one answers entry per question; initList then binds the same
                            // list to the adapter.
                            initAnswers();
                            initList();

                        } else {
                            mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            ToastUtils.showShortToast(app, "暂无学习任务!");
                        }

                    } else {
                        mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(app, "暂无学习任务!");
                    }

                } else if ("-1".equals(recode)) {

                    ToastUtils.showShortToast(app, re.getMsg());

                    // Same payload as after a successful submit: studyCourseId as a Double plus
                    // bookName and planId, posted under event code 56 before the screen closes.
                    Map<String, Object> c = new HashMap<String, Object>();

                    c.put("studyCourseId", Double.parseDouble(studyCourseId));

                    c.put("bookName", bookName);

                    c.put("planId", planId);

                    EventBusUtil.post(new EventBusEvent<Map<String, Object>>(56, c));

                    finish();

                } else {
                    ToastUtils.showShortToast(app, re.getMsg());

                    mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

        });
    }

    /**
     * Seconds counted by timerTask; initAnswers resets it to 0 before the first tick, and
     * submitReport sends it as actualDuration.
     */
    private int elapsedSeconds = 1;

    /**
     * Created on the main thread along with the activity, so timerTask runs there and may update
     * views.
     */
    Handler handler = new Handler();

    /** 每秒计时，超时后自动交卷 **/
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Incremented before the check: starting from 0, the 600th tick, about ten minutes
            // after initAnswers, reaches examDuration and ends the quiz.
            elapsedSeconds++;

            if (elapsedSeconds >= examDuration) {

                // Stops further ticks before deciding how to end.
                handler.removeCallbacks(timerTask);

                int unNum = countUnanswered();

                // With nothing answered, the screen just closes without a report. Otherwise the
                // partial answers are submitted, and calculateScore counts each unanswered
                // question as wrong unless its rightOption is 0.
                if (unNum == questions.size()) {
                    finish();
                } else {
                    submitReport();
                }

                return;
            }

            // Reposts itself one second later. The chain continues until time runs out,
            // submitReport runs or onDestroy removes it.
            handler.postDelayed(timerTask, 1000);

            countDown.setText("" + DateUtils.formatDuration(elapsedSeconds));
        }
    };

    private void initList() {

        mListView = findViewById(R.id.mListView);

        // The header holds the passage text and sits above the question rows; it is added before
        // setAdapter, as older Android versions require for addHeaderView.
        View v = getLayoutInflater().inflate(R.layout.study_read_practice_top_v4, null);

        mListView.addHeaderView(v);

        TextView qnameTxt = v.findViewById(R.id.qnameTxt);

        // String concatenation turns a missing qnameTxt into the text "null" rather than failing.
        qnameTxt.setText("" + readSelectData.get("qnameTxt"));

        AliFontIconView toEnlarge = v.findViewById(R.id.toEnlarge);

        toEnlarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(StudyReadPractice.this, StudyReadPracticeEssay.class);

                // Passes the whole loaded data map under the key studyPlan, which the essay screen
                // reads for qnameTxt; no clueTxt extra is sent from here.
                intent.putExtra("studyPlan", (Serializable) readSelectData);

                startActivity(intent);
            }
        });

        // Rows map one-to-one onto questions, so an adapter position also indexes answers.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_read_practice_item_v4, questions) {

            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };

        mListView.setAdapter(adapter);
    }

    /**
     * Redraws one question row from its map: the number label, the question text from sname, up to
     * four options and the highlight for the stored op. Because ListView reuses row views, every
     * branch sets both visibility and click listener, and each highlight case first calls
     * resetOptionColors so a recycled row never keeps an earlier selection.
     */
    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {

        // Adds one to the helper's position so questions are numbered from 1.
        helper.setText(R.id.questionCode, (helper.getPosition() + 1) + "、");

        helper.setText(R.id.question, "" + item.get("sname"));

        CardView question01 = helper.getView(R.id.question01);
        TextView question01Code = helper.getView(R.id.question01Code);
        TextView question01Name = helper.getView(R.id.question01Name);

        // A missing option becomes an empty string and a blank option hides its card, so questions
        // with fewer than four choices show only the filled ones.
        String option1 = item.get("option1") == null ? "" : "" + item.get("option1");

        if (!TextUtils2.isBlank(option1)) {

            question01.setVisibility(View.VISIBLE);
            question01Name.setText(option1);
            question01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the card is tapped, not when it was bound. The
                    // value "1" is the option number that calculateScore compares with
                    // rightOption.
                    selectOption(item, helper.getPosition(), "1");
                }
            });

        } else {

            question01.setVisibility(View.GONE);
            // Clearing the listener keeps a recycled card from holding a handler for another row's
            // question.
            question01.setOnClickListener(null);
        }

        CardView question02 = helper.getView(R.id.question02);
        TextView question02Code = helper.getView(R.id.question02Code);
        TextView question02Name = helper.getView(R.id.question02Name);

        String option2 = item.get("option2") == null ? "" : "" + item.get("option2");

        if (!TextUtils2.isBlank(option2)) {

            question02.setVisibility(View.VISIBLE);

            question02Name.setText(option2);

            question02.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectOption(item, helper.getPosition(), "2");
                }
            });

        } else {
            question02.setVisibility(View.GONE);
            question02.setOnClickListener(null);
        }

        CardView question03 = helper.getView(R.id.question03);
        TextView question03Code = helper.getView(R.id.question03Code);
        TextView question03Name = helper.getView(R.id.question03Name);

        String option3 = item.get("option3") == null ? "" : "" + item.get("option3");

        if (!TextUtils2.isBlank(option3)) {

            question03.setVisibility(View.VISIBLE);

            question03Name.setText(option3);
            question03.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectOption(item, helper.getPosition(), "3");
                }
            });
        } else {
            question03.setVisibility(View.GONE);
            question03.setOnClickListener(null);
        }

        CardView question04 = helper.getView(R.id.question04);
        TextView question04Code = helper.getView(R.id.question04Code);
        TextView question04Name = helper.getView(R.id.question04Name);

        String option4 = item.get("option4") == null ? "" : "" + item.get("option4");

        if (!TextUtils2.isBlank(option4)) {

            question04.setVisibility(View.VISIBLE);
            question04Name.setText(option4);
            question04.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectOption(item, helper.getPosition(), "4");
                }
            });
        } else {
            question04.setVisibility(View.GONE);
            question04.setOnClickListener(null);
        }

        // A blank op falls back to "0", meaning unanswered. A value outside "0" to "4" matches no
        // case and leaves the row's colors as they were.
        String op = TextUtils2.isBlank("" + item.get("op")) ? "0" : "" + item.get("op");

        switch (op) {
            case "0":
                resetOptionColors(helper);
                break;
            case "1":
                resetOptionColors(helper);

                // The chosen card turns green with white text; the other three stay in the gray
                // reset colors.
                question01.setCardBackgroundColor(getResources().getColor(R.color.green));

                question01Code.setTextColor(getResources().getColor(R.color.white));

                question01Name.setTextColor(getResources().getColor(R.color.white));

                break;
            case "2":

                resetOptionColors(helper);

                question02.setCardBackgroundColor(getResources().getColor(R.color.green));

                question02Code.setTextColor(getResources().getColor(R.color.white));

                question02Name.setTextColor(getResources().getColor(R.color.white));

                break;
            case "3":

                resetOptionColors(helper);

                question03.setCardBackgroundColor(getResources().getColor(R.color.green));

                question03Code.setTextColor(getResources().getColor(R.color.white));

                question03Name.setTextColor(getResources().getColor(R.color.white));

                break;
            case "4":

                resetOptionColors(helper);

                question04.setCardBackgroundColor(getResources().getColor(R.color.green));

                question04Code.setTextColor(getResources().getColor(R.color.white));

                question04Name.setTextColor(getResources().getColor(R.color.white));

                break;
        }
    }

    /**
     * Puts all four option cards back to gray with black text and hides their result icons;
     * bindItem calls it before applying any highlight.
     */
    private void resetOptionColors(BaseAdapterHelper helper) {
        CardView question01 = helper.getView(R.id.question01);
        TextView question01Code = helper.getView(R.id.question01Code);
        TextView question01Name = helper.getView(R.id.question01Name);
        AliFontIconView question01Result = helper.getView(R.id.question01Result);

        question01.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question01Code.setTextColor(getResources().getColor(R.color.text_black));
        question01Name.setTextColor(getResources().getColor(R.color.text_black));
        question01Result.setTextColor(getResources().getColor(R.color.white));
        question01Result.setVisibility(View.GONE);

        CardView question02 = helper.getView(R.id.question02);
        TextView question02Code = helper.getView(R.id.question02Code);
        TextView question02Name = helper.getView(R.id.question02Name);
        AliFontIconView question02Result = helper.getView(R.id.question02Result);

        question02.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question02Code.setTextColor(getResources().getColor(R.color.text_black));
        question02Name.setTextColor(getResources().getColor(R.color.text_black));
        question02Result.setTextColor(getResources().getColor(R.color.white));
        question02Result.setVisibility(View.GONE);

        CardView question03 = helper.getView(R.id.question03);
        TextView question03Code = helper.getView(R.id.question03Code);
        TextView question03Name = helper.getView(R.id.question03Name);
        AliFontIconView question03Result = helper.getView(R.id.question03Result);

        question03.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question03Code.setTextColor(getResources().getColor(R.color.text_black));
        question03Name.setTextColor(getResources().getColor(R.color.text_black));
        question03Result.setTextColor(getResources().getColor(R.color.white));
        question03Result.setVisibility(View.GONE);

        CardView question04 = helper.getView(R.id.question04);
        TextView question04Code = helper.getView(R.id.question04Code);
        TextView question04Name = helper.getView(R.id.question04Name);
        AliFontIconView question04Result = helper.getView(R.id.question04Result);

        question04.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question04Code.setTextColor(getResources().getColor(R.color.text_black));
        question04Name.setTextColor(getResources().getColor(R.color.text_black));
        question04Result.setTextColor(getResources().getColor(R.color.white));
        question04Result.setVisibility(View.GONE);
    }

    /**
     * 选择答案
     * **/
    public void selectOption(Map<String, Object> item, int position, String level) {

        // The item map's op drives the highlight in bindItem, while the answers entry at the same
        // position is what scoring and the report use, so both must be set.
        item.put("op", level);

        adapter.notifyDataSetChanged();

        answers.get(position).put("op", level);
        Logger.d(answers);

        int unNum = countUnanswered();

        int count = answers.size();

        // Percentage answered, using integer division: 5 questions with 3 unanswered gives
        // (5-3)*100/5 = 40. count is never zero here, because rows exist only after at least one
        // question loaded.
        studyProgress.setProgress(((count - unNum) * 100) / count);
    }

    /** 初始化答题卡 **/
    private void initAnswers() {

        // Clears any pending tick before posting a new one, so only one timer chain runs and the
        // count restarts from 0.
        handler.removeCallbacks(timerTask);
        elapsedSeconds = 0;

        handler.postDelayed(timerTask, 1000);

        // The submit button only becomes active here, after questions exist.
        subOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSubmitClick();
            }
        });

        for (int i = 0; i < questions.size(); i++) {
            Map<String, Object> answer = new HashMap<String, Object>();

            // Each entry starts with op "0", meaning unanswered, and the question id truncated
            // from its Double value (305.0 becomes 305). Entries are added in question order.
            int id = (int) ((Double) questions.get(i).get("id")).doubleValue();
            answer.put("id", id);
            answer.put("op", "0");

            answers.add(answer);
        }
    }

    /**
     * 计算还有多少道题目未做
     */
    private int countUnanswered() {
        // Counts answers still holding op "0"; an empty answers list gives 0.
        int count = 0;

        for (int i = 0; i < answers.size(); i++) {
            String op = "" + answers.get(i).get("op");
            if ("0".equals(op)) {
                count++;
            }
        }

        return count;
    }

    /**
     * 点击提交试卷
     */
    private void onSubmitClick() {

        // Manual submission needs every question answered; otherwise a dialog says how many remain
        // and the quiz continues. Only timerTask submits with gaps.
        int count = countUnanswered();

        if (count > 0) {

            AlertDialog.Builder dialog = new AlertDialog.Builder(this);

            dialog.setTitle("提示：");

            dialog.setMessage("您还有" + count + "题未做，请继续答题！");
            dialog.setNegativeButton("确定", null);

            dialog.show();

        } else {
            submitReport();
        }
    }

    /**
     * 提交考试结果报告
     */
    private void submitReport() {

        // Stops the timer first so its expiry cannot start a second submit while this request is
        // in flight; elapsedSeconds stays at this value.
        handler.removeCallbacks(timerTask);

        int readSelectId = (int) ((Double) studyPlan.get("readSelectId")).doubleValue();

        int examSum = questions.size();

        // The counts come back as strings under the keys right and worng; the second key must
        // match calculateScore's spelling or wrongNum would be null.
        Map<String, String> score = calculateScore();
        String rightNum = score.get("right");
        String wrongNum = score.get("worng");

        int actualDuration = elapsedSeconds;

        String studentId = app.session.getMemberInfo().getId() + "";

        String reportTitle = "" + studyPlan.get("bookmark");

        // The report body is the answers list as JSON, one object per question with its id and
        // chosen op, "0" meaning unanswered.
        String reportContent = JsonUtil.toJson(answers);

        Logger.d("提交报告：" + reportContent);

        Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadPractice/saveReadPractice")).tag(this);

        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        request.params("readSelectId", readSelectId + "");

        request.params("examSum", examSum);

        request.params("actualDuration", actualDuration);

        request.params("rightNum", rightNum);

        request.params("wrongNum", wrongNum);

        request.params("studentId", studentId);

        request.params("lessonId", lessonId);

        request.params("studyCourseId", studyCourseId);

        request.params("studyPlanId", planId);

        // The allowed time, 600 seconds, is sent alongside the time actually used.
        request.params("examDuration", examDuration);

        request.params("reportTitle", reportTitle);

        request.params("reportContent", reportContent);

        request.params("studyType", 6);

        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> error) {
                // No layout is passed, so the question list stays on screen. The timer is already
                // stopped, so after a failure only the submit button can send the report again.
                handleRequestError(null, error);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> re = response.body();

                String recode = re.getCode();

                if ("0".equals(recode)) {

                    Map<String, Object> c = new HashMap<String, Object>();

                    c.put("studyCourseId", Double.parseDouble(studyCourseId));

                    c.put("bookName", bookName);

                    c.put("planId", planId);

                    // Same event and payload as the -1 branch of loadData, sent before the score
                    // dialog opens.
                    EventBusUtil.post(new EventBusEvent<Map<String, Object>>(56, c));

                    showResultDialog(re.getData());
                } else {
                    ToastUtils.showShortToast(app, re.getMsg());
                }
            }
        });
    }

    /** 成绩弹窗 **/
    private void showResultDialog(Map<String, Object> data) {

        // The dialog is shown before its window content is replaced, because AlertDialog installs
        // its own layout when first shown and would otherwise override the custom one.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        // Neither outside taps nor the back key close it, so its button is the only way out.
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Window window = dialog.getWindow();
        window.setContentView(R.layout.study_read_practice_dialog_v4);

        TextView sname = window.findViewById(R.id.sname);

        // The score is concatenated as a Double, so it shows with a decimal such as 80.0. The
        // right and wrong counts are truncated to whole numbers, and Html.fromHtml applies the red
        // font colors.
        String snameStr = "亲爱的 " + app.session.getMemberInfo().getSname() + " 同学您好，您本轮测试成绩为<font color='#E20000'>" + data.get("score")
                + "</font>分！正确<font color='#E20000'>" + (int) ((Double) data.get("rightNum")).doubleValue()
                + "</font>题、错误<font color='#E20000'>" + (int) ((Double) data.get("wrongNum")).doubleValue() + "</font>题。您还需要继续加油哦！";

        sname.setText(Html.fromHtml(snameStr));

        Button subOk = window.findViewById(R.id.subOk);
        subOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // A score below 100 opens the detailed result screen for the saved report; 99.9
                // truncates to 99 and still opens it. A full score just closes, and both paths
                // finish this activity.
                if ((int) ((Double) data.get("score")).doubleValue() < 100) {
                    Intent intent = new Intent(StudyReadPractice.this, StudyReadPracticeResult.class);

                    int reportId = (int) ((Double) data.get("reportId")).doubleValue();
                    intent.putExtra("reportId", reportId + "");
                    intent.putExtra("planId", planId);
                    intent.putExtra("studyCourseId", studyCourseId);

                    startActivity(intent);
                }

                finish();
            }
        });
    }

    /**
     * 计算成绩
     */
    private Map<String, String> calculateScore() {
        // Walks answers and questions by the same index and compares each rightOption, truncated
        // from a Double, with the chosen op as text. For example, rightOption 2.0 becomes "2" and
        // matches op "2". Every question lands in exactly one count, so right plus worng equals
        // the number of answers.
        int right = 0, worng = 0;

        for (int i = 0; i < answers.size(); i++) {

            Map<String, Object> item = questions.get(i);
            Map<String, Object> op = answers.get(i);

            int rightOption = (int) ((Double) item.get("rightOption")).doubleValue();

            String stuOp = "" + op.get("op");

            if (("" + rightOption).equals(stuOp)) {
                right++;
            } else {
                worng++;
            }
        }

        Map<String, String> score = new HashMap<String, String>();
        score.put("right", "" + right);
        score.put("worng", "" + worng);

        return score;
    }

    @Override
    protected void onDestroy() {
        // Removing the pending tick keeps timerTask from finishing or submitting after the
        // activity is gone.
        handler.removeCallbacks(timerTask);
        super.onDestroy();
    }
}
