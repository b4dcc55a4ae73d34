/*
 * Runs a timed vocabulary exam screen. It reads an exam id and a display mode from the launching
 * intent, fetches the exam, and flattens up to four question banks into three lists: one ordered
 * question list, a per-section answer list for upload, and an answer-card catalog.
 * showCurrentQuestion shows one question at a time; its option listeners write the chosen option
 * into the current question map and, through recordAnswer, into the matching section entry and
 * catalog row. A countdown handler and an elapsed-time handler start ticking once per second when
 * the data arrives, and the countdown submits or closes the screen when it runs out. submitExam
 * sends the section answers as JSON, then opens either the result page or a dialog that offers
 * review of wrong words.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import session.UserSession;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.word.test.card.StudyWordTestMemory;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单词测试——考试页面
 */
public class StudyWordTestExamSiweiActivity extends BaseActivity {
    /**
     * Display mode. initData replaces this initial 3 with the "pager_type" extra (0 if absent),
     * and only mode 0 shows the hand-in bar.
     */
    private int pagerType = 3;

    /**
     * Switches between loading, error and success states; its retry callback reruns loadExam.
     */
    private LoadDataLayout loadDataLayout;//页面全局加载
    //顶部
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton lookCardButton;
    /**
     * Shows the remaining time through DateUtils.formatDuration, and "00:00" once the countdown
     * has run out.
     */
    private TextView countDownView;
    //答题进度
    private ProgressBar progressBar;
    /**
     * Raw exam map from the server. submitExam reads "bankId", "examTitle" and "examDuration" from
     * it, so onExamLoaded must have stored it before any submission.
     */
    private Map<String, Object> examData = new HashMap<>();
    /**
     * Plan map passed in by the launcher. Its "examId" is read as a Double both when loading and
     * when submitting, and a null plan stops loadExam from sending any request.
     */
    private Map<String, Object> planInfo;
    //题目数据
    private List<Map<String, Object>> questionList = new ArrayList<>();
    //题型
    private List<Map<String, Object>> sectionList = new ArrayList<>();
    //答题卡目录
    private List<Map<String, Object>> catalogList = new ArrayList<>();
    //当前题目数据
    private Map<String, Object> currentQuestion = new HashMap<>();
    //当前考试进度
    private int currentIndex = 0;
    //设置倒计时
    private int remainingSeconds = 0;// 剩余时间（秒）
    //答题实际时间
    private int elapsedSeconds = 1;// 实际时间（秒）

    //题目标题
    private TextView questionTitleView;
    //题目内容
    private TextView questionView;
    //题目听力播放
    private ImageView listenIcon;
    //选项A
    private LinearLayout option1Layout;
    private Button option1Button;
    private RadioButton option1Radio;
    private TextView option1Code;
    private TextView option1Text;
    //选项B
    private LinearLayout option2Layout;
    private Button option2Button;
    private RadioButton option2Radio;
    private TextView option2Code;
    private TextView option2Text;
    //选项C
    private LinearLayout option3Layout;
    private Button option3Button;
    private RadioButton option3Radio;
    private TextView option3Code;
    private TextView option3Text;
    //选项D
    private LinearLayout option4Layout;
    private Button option4Button;
    private RadioButton option4Radio;
    private TextView option4Code;
    private TextView option4Text;
    //下一题(提交按钮)
    private Button nextButton;
    //交卷
    private LinearLayout submitLayout;

    /**
     * 考试初始化数据
     */
    private void initData() {
        // Unchecked cast: the extra must be a serializable Map or this throws, and a missing extra
        // leaves planInfo null.
        this.planInfo = (Map<String, Object>) this.getIntent().getSerializableExtra("planInfo");
        this.pagerType = this.getIntent().getIntExtra("pager_type", 0);
    }

    /**
     * 选项切换
     */
    private void resetOptionStates() {
        // Clears every option's highlight and check, so the listener that runs next can check
        // exactly one radio.
        this.option1Layout.setBackgroundColor(Color.parseColor("#00000000"));
        this.option2Layout.setBackgroundColor(Color.parseColor("#00000000"));
        this.option3Layout.setBackgroundColor(Color.parseColor("#00000000"));
        this.option4Layout.setBackgroundColor(Color.parseColor("#00000000"));

        this.option1Radio.setChecked(false);
        this.option2Radio.setChecked(false);
        this.option3Radio.setChecked(false);
        this.option4Radio.setChecked(false);
    }

    /**
     * 初始化顶部数据
     */
    private void initToolbar() {
        // The toolbar arrow and the hardware back key both lead to showExitDialog, and the card
        // button opens the answer-card dialog.
        this.backButton = this.findViewById(R.id.toBack);
        this.backButton.setOnClickListener(view -> {
            this.onBackClicked(view);
        });
        this.titleView = this.findViewById(R.id.title);
        this.lookCardButton = this.findViewById(R.id.toLookCard);
        this.lookCardButton.setOnClickListener(view -> {
            this.onLookCardClicked(view);
        });

        //设置状态栏颜色
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }


    //region 点击事件
    /**
     * 顶部返回
     *
     * @param view
     */
    private void onBackClicked(View view) {
        // Leaving always goes through the confirmation dialog, which may finish the screen without
        // submitting.
        this.showExitDialog();
    }

    /**
     * 顶部答题卡
     *
     * @param view
     */
    private void onLookCardClicked(View view) {
        // Builds a new dialog over the shared catalogList each time, so it reflects the
        // numSelected flags that recordAnswer has written so far.
        CatalogDialog answerDialog = new CatalogDialog(this, this.catalogList);
        answerDialog.toggle(this.getWindow().getDecorView());
        answerDialog.setOnSelectedListener(new CatalogDialog.CardClickListener() {
            @Override
            public void onSelected(Map<String, Object> dateMap) {
                // Picking an entry only closes the dialog; the displayed question does not change.
                answerDialog.dismiss();
            }
        });
    }

    /**
     * 重新加载数据
     *
     * @param v
     * @param status
     */
    private void onLoadRetry(View v, int status) {
        // Retrying from the error layout repeats the full exam request.
        this.loadExam();
    }

    /**
     * 提交答案
     *
     * @param view
     */
    private void onSubmitClicked(View view) {
        this.confirmSubmit();
    }

    //endregion


    //region 创建相关的Runnable
    Handler countDownHandler = new Handler();

    /**
     * Countdown tick, first posted one second after the data loads; each run removes one second
     * before deciding whether to repost itself.
     */
    Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            // Example: with remainingSeconds at 2, the first two runs show 1 and then 0, and the
            // third run reaches -1 and takes the timeout branch below.
            if (remainingSeconds >= 0) {
                countDownHandler.postDelayed(countDownTask, 1 * 1000);
                countDownView.setText(DateUtils.formatDuration(remainingSeconds));
            } else {
                // Stops further countdown ticks; the elapsed-time task keeps running until
                // onDestroy.
                countDownHandler.removeCallbacks(countDownTask);
                countDownView.setText("00:00");
                //提交考试结果
                int sizeNull = 0;
                // Counts sections in which no entry carries a "res" key, meaning no option was
                // picked anywhere in that section. recordAnswer is the only place that writes
                // "res".
                for (int i = 0; i < sectionList.size(); i++) {
                    Map<String, Object> section = sectionList.get(i);
                    List<Map<String, Object>> sectionContext = (List<Map<String, Object>>) section.get("context");
                    boolean answered = false;
                    for (Map<String, Object> item : sectionContext) {
                        if (item.get("res") != null) answered = true;
                    }
                    if (!answered) {
                        sizeNull++;
                    }
                }
                // Submits when at least one section has an answer, and simply closes the screen
                // when nothing was answered. Example: with 3 sections and answers only in the
                // second, sizeNull is 2, which is below 3, so it submits.
                if (sizeNull < sectionList.size()) {
                    //提交考试结果
                    submitExam();
                } else {
                    //直接关闭
                    finish();
                }
            }
        }
    };

    Handler elapsedHandler = new Handler();

    /**
     * Counts the seconds actually spent. It starts from 1, reposts itself every second, is removed
     * only in onDestroy, and its value is sent as actualDuration.
     */
    Runnable elapsedTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            elapsedHandler.postDelayed(elapsedTask, 1 * 1000);
        }
    };
    //endregion


    /**
     * 考试数据加载完成
     */
    private void onExamLoaded(Map<String, Object> dateMap) {
        // Starts both timers before parsing the questions. "examDuration" must be a Double holding
        // seconds; a missing value makes the unboxing cast throw.
        this.examData = dateMap;
        //设置倒计时
        this.remainingSeconds = (int) ((double) dateMap.get("examDuration"));
        //开始倒计时
        countDownHandler.postDelayed(countDownTask, 1 * 1000);
        //开始计时
        elapsedHandler.postDelayed(elapsedTask, 1 * 1000);

        //解析数据
        this.parseQuestionData(dateMap);

        // Only mode 0 shows the hand-in bar, which goes through confirmSubmit. Other modes hide
        // the bar and drop its listener, which leaves the last question's "提交" button as the only
        // way to submit.
        if (this.pagerType == 0) {
            this.submitLayout.setVisibility(View.VISIBLE);
            this.submitLayout.setOnClickListener(view -> {
                onSubmitClicked(view);
            });
        } else {
            this.submitLayout.setVisibility(View.GONE);
            this.submitLayout.setOnClickListener(null);
        }

        //显示第一题
        showCurrentQuestion();
    }

    /**
     * 解析考试数据
     */
    private void parseQuestionData(Map<String, Object> dateData) {
        // Flattens the banks in a fixed order (transChBank, transEnBank, wordPatchBank,
        // listenChBank) and skips any that are null or empty. Each server question map is tagged
        // in place and then appended to questionList.
        Map<String, Object> wordList = (Map<String, Object>) dateData.get("wordList");
        // Running index into catalogList. It advances once for each section header and once per
        // question, so a question's questCardCode is the position of its own catalog row. Example:
        // with 3 questions in the first bank, its header is row 0 and the questions are rows 1 to
        // 3; the second bank's header lands at row 4 and its first question gets 5.
        int cardCode = 0;
        // An empty or absent wordList leaves all three lists empty. showCurrentQuestion then shows
        // nothing, and the back key exits directly.
        if (wordList != null && wordList.size() > 0) {
            //看义选词
            List<Map<String, Object>> transChBank = (List<Map<String, Object>>) wordList.get("transChBank");
            if (transChBank != null && transChBank.size() > 0) {
                //++
                cardCode++;
                // Section header row in the answer card, marked by catalogType 0.
                Map<String, Object> catalog = new HashMap<>();
                catalog.put("catalogType", 0);
                catalog.put("catalogName", "一、看义选词");
                catalogList.add(catalog);
                // Upload entries for this section, one per question in the same order. Each starts
                // with op 0 until an option is chosen.
                List<Map<String, Object>> sectionContext = new ArrayList<>();
                for (int i = 0; i < transChBank.size(); i++) {
                    Map<String, Object> question = transChBank.get(i);
                    // qType selects the display layout in showCurrentQuestion. questTitleCode is
                    // the section's index in sectionList. questCode is the 1-based number within
                    // the section, and recordAnswer uses it minus one as the index into
                    // sectionContext.
                    question.put("qType", "transCh");
                    // The first bank, when present, is always at sectionList index 0, consistent
                    // with the later banks that use sectionList.size().
                    question.put("questTitleCode", 0);
                    question.put("questTitle", "一、看义选词");
                    question.put("questCode", (i + 1));
                    question.put("questCardCode", (cardCode++));
                    Map<String, Object> section = new HashMap<>();
                    // qid and wid arrive as Doubles in the JSON map and are stored as ints; the
                    // word id is uploaded under the key tid.
                    section.put("qid", ((Double) question.get("qid")).intValue());
                    section.put("tid", ((Double) question.get("wid")).intValue());
                    section.put("op", 0);
                    sectionContext.add(section);
                    // Question row in the answer card, marked by catalogType 1; recordAnswer later
                    // flags it through questCardCode.
                    Map<String, Object> catalog2 = new HashMap<>();
                    catalog2.put("catalogType", 1);
                    catalog2.put("numSelected", false);
                    catalog2.put("questionId", ((Double) question.get("qid")).intValue());
                    catalog2.put("questionCode", (i + 1));
                    catalogList.add(catalog2);
                }
                // questionList follows the same order as sectionList and the catalog rows, which
                // keeps currentIndex, questTitleCode and questCardCode pointing at matching
                // entries.
                questionList.addAll(transChBank);
                // model names the bank and becomes the JSON key for this section's answers in
                // submitExam.
                Map<String, Object> section = new HashMap<>();
                section.put("model", "transChBank");
                section.put("context", sectionContext);
                sectionList.add(section);
            }

            //看词选义
            List<Map<String, Object>> transEnBank = (List<Map<String, Object>>) wordList.get("transEnBank");
            // Built with the same steps as the first bank; only the qType tag, the titles and the
            // model key differ.
            if (transEnBank != null && transEnBank.size() > 0) {
                //++
                cardCode++;
                Map<String, Object> catalog = new HashMap<>();
                catalog.put("catalogType", 0);
                catalog.put("catalogName", "二、看词选义");
                catalogList.add(catalog);

                List<Map<String, Object>> sectionContext = new ArrayList<>();
                for (int i = 0; i < transEnBank.size(); i++) {
                    Map<String, Object> question = transEnBank.get(i);
                    question.put("qType", "transEn");
                    // sectionList.size() before the add below is this section's future index: 1
                    // when the first bank was present, 0 when it was skipped.
                    question.put("questTitleCode", sectionList.size());
                    question.put("questTitle", "二、看词选义");
                    question.put("questCode", (i + 1));
                    question.put("questCardCode", (cardCode++));
                    Map<String, Object> section = new HashMap<>();
                    section.put("qid", ((Double) question.get("qid")).intValue());
                    section.put("tid", ((Double) question.get("wid")).intValue());
                    section.put("op", 0);
                    sectionContext.add(section);
                    Map<String, Object> catalog2 = new HashMap<>();
                    catalog2.put("catalogType", 1);
                    catalog2.put("numSelected", false);
                    catalog2.put("questionId", ((Double) question.get("qid")).intValue());
                    catalog2.put("questionCode", (i + 1));
                    catalogList.add(catalog2);
                }
                questionList.addAll(transEnBank);
                Map<String, Object> section = new HashMap<>();
                section.put("model", "transEnBank");
                section.put("context", sectionContext);
                sectionList.add(section);
            }
            //补全选择
            List<Map<String, Object>> wordPatchBank = (List<Map<String, Object>>) wordList.get("wordPatchBank");
            // Completion questions; for this qType, showCurrentQuestion appends wordTranslate in
            // brackets after the word.
            if (wordPatchBank != null && wordPatchBank.size() > 0) {
                //++
                cardCode++;
                Map<String, Object> catalog = new HashMap<>();
                catalog.put("catalogType", 0);
                catalog.put("catalogName", "三、补全选择");
                catalogList.add(catalog);

                List<Map<String, Object>> sectionContext = new ArrayList<>();
                for (int i = 0; i < wordPatchBank.size(); i++) {
                    Map<String, Object> question = wordPatchBank.get(i);
                    question.put("qType", "wordPatch");
                    question.put("questTitleCode", sectionList.size());
                    question.put("questTitle", "三、补全选择");
                    question.put("questCode", (i + 1));
                    question.put("questCardCode", (cardCode++));
                    Map<String, Object> section = new HashMap<>();
                    section.put("qid", ((Double) question.get("qid")).intValue());
                    section.put("tid", ((Double) question.get("wid")).intValue());
                    section.put("op", 0);
                    sectionContext.add(section);

                    Map<String, Object> catalog2 = new HashMap<>();
                    catalog2.put("catalogType", 1);
                    catalog2.put("numSelected", false);
                    catalog2.put("questionId", ((Double) question.get("qid")).intValue());
                    catalog2.put("questionCode", (i + 1));
                    catalogList.add(catalog2);
                }
                questionList.addAll(wordPatchBank);
                Map<String, Object> section = new HashMap<>();
                section.put("model", "wordPatchBank");
                section.put("context", sectionContext);
                sectionList.add(section);
            }
            //听音选义
            List<Map<String, Object>> listenChBank = (List<Map<String, Object>>) wordList.get("listenChBank");
            // Listening questions. Their qname is a media path that showCurrentQuestion turns into
            // a download URL and plays.
            if (listenChBank != null && listenChBank.size() > 0) {
                //++
                cardCode++;
                Map<String, Object> catalog = new HashMap<>();
                catalog.put("catalogType", 0);
                catalog.put("catalogName", "四、听音选义");
                catalogList.add(catalog);

                List<Map<String, Object>> sectionContext = new ArrayList<>();
                for (int i = 0; i < listenChBank.size(); i++) {
                    Map<String, Object> question = listenChBank.get(i);
                    question.put("qType", "listenCh");
                    question.put("questTitleCode", sectionList.size());
                    question.put("questTitle", "四、听音选义");
                    question.put("questCode", (i + 1));
                    question.put("questCardCode", (cardCode++));
                    Map<String, Object> section = new HashMap<>();
                    section.put("qid", ((Double) question.get("qid")).intValue());
                    section.put("tid", ((Double) question.get("wid")).intValue());
                    section.put("op", 0);
                    sectionContext.add(section);

                    Map<String, Object> catalog2 = new HashMap<>();
                    catalog2.put("catalogType", 1);
                    catalog2.put("numSelected", false);
                    catalog2.put("questionId", ((Double) question.get("qid")).intValue());
                    catalog2.put("questionCode", (i + 1));
                    catalogList.add(catalog2);
                }
                questionList.addAll(listenChBank);
                Map<String, Object> section = new HashMap<>();
                section.put("model", "listenChBank");
                section.put("context", sectionContext);
                sectionList.add(section);
            }

            Logger.d(questionList);
            Logger.d(sectionList);
            Logger.d(catalogList);
        }
    }

    /**
     * 记录答题数据
     */
    private void recordAnswer(String catalog, int typeCode, int questCode, int sectionCode,
                              Integer op, Integer result) {
        //记录记录结果
        //sectionList
        Map<String, Object> section = sectionList.get(typeCode);
        // typeCode selects the section, questCode is already zero-based here, and sectionCode is
        // the catalog row. All three come from the current question's tags, and the catalog string
        // argument is not read.
        List<Map<String, Object>> sectionContext = (List<Map<String, Object>>) section.get("context");
        Map<String, Object> sectionItme = sectionContext.get(questCode);
        // Overwrites any earlier choice, so tapping another option replaces both op and res for
        // the same entry.
        if (op != null)
            sectionItme.put("op", op);
        // res is 1 when the chosen option equals rightOption and 0 otherwise. Its presence also
        // tells the countdown timeout that the section was answered.
        if (op == result)
            sectionItme.put("res", 1);
        else
            sectionItme.put("res", 0);

        Logger.d(sectionList);
        // Marks the card row as answered; nothing in this class sets it back to false.
        Map<String, Object> catalogItem = catalogList.get(sectionCode);
        catalogItem.put("numSelected", true);
    }

    /**
     * 加载考试数据
     */
    private void loadExam() {
        // Without planInfo no request is sent, and the layout keeps its current state.
        if (this.planInfo == null) return;
        // examId arrives as a Double, and the int cast avoids the ".0" that plain string
        // conversion would add, e.g. 12.0 becomes "12".
        String examId = "" + (int) ((double) this.planInfo.get("examId"));
        //加载中
        this.loadDataLayout.setStatus(LoadDataLayout.LOADING);

        // Posts to the exam-question endpoint with caching disabled, tagged with this activity.
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("examWord/examQuestion")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("examId", examId);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Only code "0" counts as success. Empty data then shows a toast and leaves the
                // layout status unchanged. Any other code shows the server message and switches to
                // the error layout, which offers retry.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    // Non-empty data marks success and hands the map to onExamLoaded, which starts
                    // the timers and shows the first question.
                    if (data != null && data.size() > 0) {
                        //加载成功
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        //数据初始化;
                        onExamLoaded(data);
                    } else
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    //加载失败
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * 提交考试结果
     */
    private void submitExam() {
        // Builds the form from planInfo, the loaded exam map and the user session. It relies on
        // onExamLoaded having stored examData.
        String id = "" + (int) ((double) this.planInfo.get("examId"));
        String bankId = "" + (int) ((double) this.examData.get("bankId"));
        String teacherId = UserSession.getInstance().getTeacherId();
        String studentId = UserSession.getInstance().getId();
        String examTitle = "" + this.examData.get("examTitle");
        // examSum is the number of non-empty sections, not the number of questions; e.g. two banks
        // of 10 questions give "2".
        String examSum = "" + sectionList.size();
        String examDuration = "" + (int) ((double) this.examData.get("examDuration"));
        // The elapsed timer began at 1 and gains one per tick, so this is roughly the seconds
        // since loading plus one.
        String actualDuration = "" + this.elapsedSeconds;
        // Maps each model key to its list of {qid, tid, op} entries, with res added once an option
        // was picked. Unanswered entries keep op 0. Example shape:
        // {"transChBank":[{"qid":5,"tid":9,"op":2,"res":1}]}.
        Map<String, Object> sectionData = new HashMap<>();
        for (int i = 0; i < sectionList.size(); i++) {
            Map<String, Object> section = sectionList.get(i);
            sectionData.put(section.get("model") + "", section.get("context"));
        }
        //json...
        String content = JsonUtil.toJson(sectionData);
        // Logs the JSON string that is sent as the content parameter.
        Logger.d(content);

        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("examWord/saveResultForQuestion")).tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("id", id);//考试id
        request.params("bankId", bankId);//考试bankId
        request.params("studentId", studentId);//考试studentId
        request.params("teacherId", teacherId);//考试teacherId
        request.params("examTitle", examTitle);//考试名称
        request.params("examDuration", examDuration);//考试设置时间
        request.params("actualDuration", actualDuration);//考试实际用时
        request.params("examSum", examSum);//考试题型数量
        request.params("content", content);//考试答题数据
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && !data.isEmpty()) {
                        // Stops the countdown only after a successful save, so after a failed save
                        // the timer keeps running and its timeout can submit again.
                        countDownHandler.removeCallbacks(countDownTask);
                        // Posts an EventBus event with code 47 and an empty payload before leaving
                        // this screen.
                        EventBusUtil.post(new EventBusEvent<>(47, ""));
                        //是否存在错词
                        String wordIds = ("" + data.get("wordIds"));
                        // A blank wordIds means no wrong words, so the screen opens the result
                        // page and closes. Otherwise the review dialog lets the user choose
                        // between review and results.
                        if (TextUtils2.isBlank(wordIds)) {
                            //跳转至考试结果页面
                            Intent mIntent = new Intent(StudyWordTestExamSiweiActivity.this, StudyExamSiweiResultActivity.class);
                            mIntent.putExtra("dataMap", (Serializable) data);
                            mIntent.putExtra("study_type", StudyExamSiweiResultActivity.EXAM_WORD_TYPE);
                            mIntent.putExtra("pager_type", StudyExamSiweiResultActivity.PAGER_SYNC_TEST_ALT);
                            startActivity(mIntent);

                            finish();
                        } else {
                            //复习错词——弹窗
                            showReviewDialog(data);
                        }

                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * 退出——提示弹窗
     */
    private void showExitDialog() {
        // With no questions loaded, the screen closes without asking.
        if (this.questionList.isEmpty()) {
            finish();
            return;
        }
        // Counts questions without an op, the same test the next button applies to the visible
        // question.
        int number = this.countUnanswered();
        // Unanswered questions produce a warning that leaving discards the answers; "继续答题" simply
        // dismisses the dialog.
        if (number > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + number + " 题未做完!\n您确定要退出考试吗？\n退出考试则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StudyWordTestExamSiweiActivity.this.finish();
                }
            });
            builder.setNegativeButton("继续答题", null);
            builder.show();
        } else {
            // When everything is answered, the dialog offers two choices: leave without saving, or
            // submit through the negative button.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您的考题已经作答完毕!\n请先交卷再退出考试，否则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StudyWordTestExamSiweiActivity.this.finish();
                }
            });
            builder.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StudyWordTestExamSiweiActivity.this.submitExam();
                }
            });
            builder.show();
        }
    }

    /**
     * 显示下一题
     */
    private void showCurrentQuestion() {
        // Shows questionList[currentIndex], then increments currentIndex at the end, so afterwards
        // currentIndex points to the next question rather than the visible one. Progress is
        // (currentIndex+1)*100/size with integer division: with 3 questions the bar reads 33, 66,
        // 100.
        if (questionList == null || questionList.size() <= 0) return;
        //当前题目
        this.currentQuestion = this.questionList.get(currentIndex);
        //设置答题进度
        this.progressBar.setProgress(((currentIndex + 1) * 100) / this.questionList.size());
        //按钮
        if ((currentIndex + 1) < this.questionList.size()) {
            // While more questions remain, the button advances only if the visible question has an
            // op. It reads currentQuestion at click time, which is still the visible question
            // because currentQuestion changes only on the next call.
            this.nextButton.setText("下一题");
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //防连点
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    // The guard drops rapid repeat taps, so one tap cannot skip past a question.
                    if (currentQuestion.get("op") != null) {
                        showCurrentQuestion();
                    } else {
                        ToastUtils.showShortToast(StudyWordTestExamSiweiActivity.this, "请先完成答题！");
                    }
                }
            });
        } else {
            // On the last question the same button calls submitExam directly, without the
            // unanswered-count prompt in confirmSubmit.
            this.nextButton.setText("提交");
            this.nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //防连点
                    if (FastClickGuard.isFastClick()) {
                        return;
                    }
                    if (currentQuestion.get("op") != null) {
                        submitExam();
                    } else {
                        ToastUtils.showShortToast(StudyWordTestExamSiweiActivity.this, "请先完成答题！");
                    }
                }
            });
        }

        //加载当前题目数据
        this.questionTitleView.setText("" + this.currentQuestion.get("questTitle"));
        // qType chooses how the question is shown: listening items show only the number and play
        // audio, completion items add the translation, and the rest show the number and the word.
        String qType = ("" + this.currentQuestion.get("qType"));
        if ("listenCh".equals(qType)) {
            this.listenIcon.setVisibility(View.VISIBLE);
            this.questionView.setVisibility(View.VISIBLE);

            this.questionView.setText(this.currentQuestion.get("questCode") + "、");

            // The media URL carries the user id and the URL-encoded qname path as query
            // parameters.
            String qname = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(this.currentQuestion.get("qname")));

            this.listenIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playAudio(listenIcon, qname);
                }
            });
            // Plays once as soon as the question appears; tapping the icon replays the same URL.
            playAudio(this.listenIcon, qname);

        } else {
            // Hiding the icon and clearing its listener stops a previous listening question's URL
            // from being replayed.
            this.listenIcon.setVisibility(View.GONE);
            this.listenIcon.setOnClickListener(null);

            this.questionView.setVisibility(View.VISIBLE);
            if ("wordPatch".equals(qType)) {
                this.questionView.setText(this.currentQuestion.get("questCode") + "、" + this.currentQuestion.get("qname") + "  (" + this.currentQuestion.get("wordTranslate") + ")");
            } else {
                this.questionView.setText(this.currentQuestion.get("questCode") + "、" + this.currentQuestion.get("qname"));
            }
        }

        //答题选项
        this.resetOptionStates();
        //选项A
        this.option1Text.setText(this.currentQuestion.get("option1") + "");
        // Each option listener holds a fixed option number from 1 to 4. On tap it checks only its
        // own radio, stores the number as op on the current question, and records it with the
        // question's section, zero-based position and card row, compared against rightOption read
        // as a Double.
        this.option1Button.setOnClickListener(new View.OnClickListener() {
            //当前选中的选项
            int op = 1;

            @Override
            public void onClick(View v) {
                resetOptionStates();
                option1Radio.setChecked(true);
                //记录记录结果
                currentQuestion.put("op", op);
                recordAnswer(currentQuestion.get("qType") + "",
                        (int) currentQuestion.get("questTitleCode"),
                        ((int) currentQuestion.get("questCode")) - 1,
                        (int) currentQuestion.get("questCardCode"),
                        op,
                        //参考答案
                        (int) ((double) currentQuestion.get("rightOption")));
            }
        });

        //选项B
        this.option2Text.setText(this.currentQuestion.get("option2") + "");
        // Same steps as option A, with op 2.
        this.option2Button.setOnClickListener(new View.OnClickListener() {
            //当前选中的选项
            int op = 2;

            @Override
            public void onClick(View v) {
                resetOptionStates();
                option2Radio.setChecked(true);

                currentQuestion.put("op", op);
                //记录记录结果
                recordAnswer(currentQuestion.get("qType") + "",
                        (int) currentQuestion.get("questTitleCode"),
                        ((int) currentQuestion.get("questCode")) - 1,
                        (int) currentQuestion.get("questCardCode"),
                        op,
                        //参考答案
                        (int) ((double) currentQuestion.get("rightOption")));
            }
        });

        //选项C
        this.option3Text.setText(this.currentQuestion.get("option3") + "");
        // Same steps as option A, with op 3.
        this.option3Button.setOnClickListener(new View.OnClickListener() {
            //当前选中的选项
            int op = 3;

            @Override
            public void onClick(View v) {
                resetOptionStates();
                option3Radio.setChecked(true);

                currentQuestion.put("op", op);
                //记录记录结果
                recordAnswer(currentQuestion.get("qType") + "",
                        (int) currentQuestion.get("questTitleCode"),
                        ((int) currentQuestion.get("questCode")) - 1,
                        (int) currentQuestion.get("questCardCode"),
                        op,
                        //参考答案
                        (int) ((double) currentQuestion.get("rightOption")));
            }
        });
        //选项D
        this.option4Text.setText(this.currentQuestion.get("option4") + "");
        // Same steps as option A, with op 4.
        this.option4Button.setOnClickListener(new View.OnClickListener() {
            //当前选中的选项
            int op = 4;

            @Override
            public void onClick(View v) {
                resetOptionStates();
                option4Radio.setChecked(true);
                //记录记录结果
                currentQuestion.put("op", op);
                //记录记录结果
                recordAnswer(currentQuestion.get("qType") + "",
                        (int) currentQuestion.get("questTitleCode"),
                        ((int) currentQuestion.get("questCode")) - 1,
                        (int) currentQuestion.get("questCardCode"),
                        op,
                        //参考答案
                        (int) ((double) currentQuestion.get("rightOption")));
            }
        });

        //++
        currentIndex++;
    }

    /**
     * 显示复习错词弹窗
     */
    private void showReviewDialog(Map<String, Object> dataMap) {
        // Creates the dialog, shows it, and only then replaces the window content, because
        // AlertDialog installs its own layout when first shown.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);//背景透明
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // Taps outside and the back key cannot dismiss it, so the user has to choose one of the
        // two buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The custom layout must provide dialogMsg, mButton01 and mButton02, which are looked up
        // on the window below.
        window.setContentView(R.layout.study_word_test_toreview_dialog_v4);
        TextView dialogMsg = window.findViewById(R.id.dialogMsg);
        // Inserts scoreDetail from the save response as-is into HTML text, with the review hint
        // shown in color.
        dialogMsg.setText(Html.fromHtml("您的单词检测已完成，"
                + dataMap.get("scoreDetail")
                + "，点击<font color='#FBB26A'>[立刻复习]</font>！可立刻学习错误单词！"));
        //按钮01【确定，立刻复习】
        Button mButton01 = window.findViewById(R.id.mButton01);
        // Opens the wrong-word memory screen with studyType 2 and the save response, then closes
        // the exam.
        mButton01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至错词复习页面
                Intent intent = new Intent(StudyWordTestExamSiweiActivity.this, StudyWordTestMemory.class);
                intent.putExtra("studyType", 2);
                intent.putExtra("dataMap", (Serializable) dataMap);
                startActivity(intent);
                finish();
            }
        });
        //按钮02 【跳转至考试结果页面】
        Button mButton02 = window.findViewById(R.id.mButton02);
        // Same navigation as the no-wrong-words path in submitExam: the result page receives the
        // save response, and the exam screen closes.
        mButton02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转至考试结果页面
                Intent mIntent = new Intent(StudyWordTestExamSiweiActivity.this, StudyExamSiweiResultActivity.class);
                mIntent.putExtra("dataMap", (Serializable) dataMap);
                mIntent.putExtra("study_type", StudyExamSiweiResultActivity.EXAM_WORD_TYPE);
                mIntent.putExtra("pager_type", StudyExamSiweiResultActivity.PAGER_SYNC_TEST_ALT);
                startActivity(mIntent);

                finish();
            }
        });
    }

    /**
     * 交卷处理
     */
    private void confirmSubmit() {
        // Asks for confirmation only when some questions have no op; a fully answered exam is
        // submitted immediately.
        int number = this.countUnanswered();
        if (number > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 " + number + " 题未做完!\n是否确定要交卷吗？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //提交结果
                    submitExam();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            //直接提交
            submitExam();
        }
    }

    /**
     * 计算未答题的数量
     */
    private int countUnanswered() {
        // Counts entries in questionList whose map has no "op" key. Only the option listeners
        // write "op", so a question counts as answered once any option has been tapped.
        int size = 0;
        for (int i = 0; i < this.questionList.size(); i++) {
            Map<String, Object> question = this.questionList.get(i);
            if (question.get("op") == null) size++;
        }
        return size;
    }

    /**
     * 播放音频
     */
    private void playAudio(ImageView img, String playUrlMp3) {
        // A blank URL does nothing and leaves the icon unchanged.
        if (!TextUtils2.isBlank(playUrlMp3)) {
            AudioPlayer.getInstance().play(playUrlMp3);
            // The listener is set on the shared player instance after each play call and replaces
            // the previous one; both error and stop restore the static play icon.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyWordTestExamSiweiActivity.this, "音频文件播放失败!");
                    img.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    img.setImageResource(R.mipmap.playbtn_02);
                }
            });

            // Swaps in the animated drawable and starts it; the cast requires play_anim_btn to be
            // an animation drawable.
            img.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable ad = (AnimationDrawable) img.getDrawable();
            ad.start();
        }
    }


    //初始化view
    private void initView() {
        // Must run after setContentView and before any response arrives, because onExamLoaded and
        // showCurrentQuestion use these fields.
        this.loadDataLayout = this.findViewById(R.id.mLoadDataLayout);
        this.loadDataLayout.setOnRetryListener((view, i) -> {
            this.onLoadRetry(view, i);
        });
        this.countDownView = this.findViewById(R.id.countDown);
        this.lookCardButton = this.findViewById(R.id.toLookCard);
        this.progressBar = this.findViewById(R.id.mProgressBar);
        //题目标题
        this.questionTitleView = this.findViewById(R.id.questionTitle);
        //题目内容
        this.questionView = this.findViewById(R.id.question);
        //题目听力播放
        this.listenIcon = this.findViewById(R.id.questionListen);
        //选项A
        this.option1Layout = this.findViewById(R.id.question01);
        this.option1Button = this.findViewById(R.id.questionBtn01);
        this.option1Radio = this.findViewById(R.id.question01Select);
        this.option1Code = this.findViewById(R.id.question01Code);
        this.option1Text = this.findViewById(R.id.question01Name);
        //选项B
        this.option2Layout = this.findViewById(R.id.question02);
        this.option2Button = this.findViewById(R.id.questionBtn02);
        this.option2Radio = this.findViewById(R.id.question02Select);
        this.option2Code = this.findViewById(R.id.question02Code);
        this.option2Text = this.findViewById(R.id.question02Name);
        //选项C
        this.option3Layout = this.findViewById(R.id.question03);
        this.option3Button = this.findViewById(R.id.questionBtn03);
        this.option3Radio = this.findViewById(R.id.question03Select);
        this.option3Code = this.findViewById(R.id.question03Code);
        this.option3Text = this.findViewById(R.id.question03Name);
        //选项D
        this.option4Layout = this.findViewById(R.id.question04);
        this.option4Button = this.findViewById(R.id.questionBtn04);
        this.option4Radio = this.findViewById(R.id.question04Select);
        this.option4Code = this.findViewById(R.id.question04Code);
        this.option4Text = this.findViewById(R.id.question04Name);
        //下一题
        this.nextButton = this.findViewById(R.id.toNext);
        //交卷
        this.submitLayout = this.findViewById(R.id.toSavePager);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initData runs first so loadExam has planInfo, and the views exist
        // before the response is delivered.
        this.setContentView(R.layout.study_word_test_exam_siwei_v4);
        this.initData();
        this.initToolbar();
        this.initView();
        this.loadExam();
    }

    //页面销毁
    @Override
    protected void onDestroy() {
        //移除实时倒计时
        this.countDownHandler.removeCallbacks(countDownTask);
        //移除实时计时
        this.elapsedHandler.removeCallbacks(elapsedTask);
        // Both callbacks are removed before the base teardown, so no tick touches the views after
        // destruction.
        super.onDestroy();
    }


    // 监听返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key is consumed and routed to the same exit dialog as the toolbar
        // arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * Subscribed for main-thread events, but the body is empty and ignores every message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent message) {
    }
}
