/*
 * Runs a timed phrase-building test. It fetches an exam by examId, then for each phrase it shows
 * the translation, a row of blanks built from the phrase, and a shuffled pool of the phrase's
 * words plus extra words from addSynonyms; the learner taps these to fill the blanks left to
 * right. pagerType (3 or 2, taken from the intent) chooses the load and save endpoints, the title,
 * whether bankId or tid is sent, and which event code and result screen follow. Loading starts a
 * countdown and an elapsed-seconds timer and creates one answerList entry per phrase; each Next or
 * Submit press compares the joined blanks with the phrase and stores 1 or 0 in that entry.
 * QuestionAdapter and AnswerAdapter share state through the activity: a filled blank keeps the
 * index of the candidate it used, so clearing that blank makes the same candidate tappable again.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import session.UserSession;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.phrase.test.card.StudyPhraseTestMemory;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyPhraseTestActivity extends BaseActivity{

    private LoadDataLayout loadDataLayout;//自定义的加载,失败状态
    private ImageButton backButton;//返回按钮
    private TextView titleView;//标题
    private Typeface typeface;//自定义字体

    private TextView countDownView;//计时器
    private ImageButton lookCardButton;//答题卡
    private ProgressBar progressBar;//进度条
    private TextView questionCodeView;//题号
    private TextView questionView;//问题
    private AliFontIconView resetButton;//重置按钮
    private AnswerAdapter answerAdapter;//备选单词适配器
    private RecyclerView questionRecycler;//题目单词显示控件
    private QuestionAdapter questionAdapter;//单词填空框适配器
    private RecyclerView answerRecycler;//备选单词显示控件
    private Button nextButton;//下一题

    private Map<String, Object> planInfo;//考试安排信息
    /**
     * Only 3 (sync test) and 2 (memory test) have branches below. The value is read from the
     * pager_type extra, and 3 is the default when the extra is absent.
     */
    private int pagerType = 3;//验收来源
    /**
     * Replaced with the loaded map by applyExamData. submitResult reads bankId, examTitle and
     * examDuration from it, and it can only be reached after a load, because the timers, the Next
     * button handlers and confirmExit's submit branch all depend on loaded data.
     */
    private Map<String, Object> examData = new HashMap<>();//保存服务器返回的考试内容数据
    /**
     * Items from the server carry pid, pname and translation, and also tid in the memory test.
     * pname is the expected answer.
     */
    private List<Map<String, Object>> phraseList = new ArrayList<>();//短语列表
    /**
     * Holds one entry per phrase, in the same order. pid (and tid for pagerType 2) is set at load.
     * res is added on answering (1 right, 0 wrong), and input is added only for wrong answers. An
     * entry with no res is unanswered, which is what both the timeout and confirmExit count.
     */
    private List<Map<String, Object>> answerList = new ArrayList<>();//答案列表集合

    private Map<String, Object> currentPhrase = new HashMap<>();//当前短语数据 {pid,pname,translation}
    /**
     * Once showCurrentQuestion has run, this points one past the question on screen, because that
     * method increments it at the end. The button handlers therefore record to currentIndex-1, and
     * the answer card receives this advanced value.
     */
    private int currentIndex = 0;//当前做题编号
    private int remainingSeconds = 0;//剩余时间

    //定时器 倒计时
    Handler countDownHandler = new Handler();
    /**
     * Re-posts itself every 1000 ms while the count is not negative, updating the clock text on
     * each tick. It is first posted by applyExamData and removed by submitResult and onDestroy.
     */
    Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            // The decrement comes before the check. For example, with examDuration 60, ticks 1 to
            // 60 show 59 down to 0 and re-post, and tick 61 reaches -1 and ends the test, roughly
            // 61 seconds after loading.
            remainingSeconds--;
            if (remainingSeconds >=0){
                //循环
                countDownHandler.postDelayed(countDownTask,1000);
                //更换显示文字
                countDownView.setText(DateUtils.formatDuration(remainingSeconds));
                return;
            }
            //终止
            countDownHandler.removeCallbacks(countDownTask);
            countDownView.setText("00:00");
            //检测未做的题目
            int countNull = 0;
            // Entries without res were never answered. If at least one question was answered, the
            // partial sheet is submitted; otherwise the screen closes without saving anything.
            for (int i=0; i<answerList.size(); i++){
                if (answerList.get(i).get("res") == null){
                    countNull++;
                }
            }
            if (countNull<answerList.size()){
                //有做过的题目 提交答题结果
                submitResult();
            }else {
                //没有数据
                finish();
            }
        }
    };

    /**
     * Starts at 1 and grows by one each second from load, so after t seconds it reads about t+1.
     * It is sent as actualDuration. submitResult does not stop this timer; only onDestroy does.
     */
    private int elapsedSeconds = 1;//实用时间
    //定时器 正计时
    Handler timerHandler = new Handler();
    /**
     * Re-posts itself every 1000 ms with no end condition, so onDestroy has to remove it.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            //循环
            timerHandler.postDelayed(timerTask,1000);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }

    /**
     * 加载考试数据
     */
    private void loadExamData(){
        // Without the planInfo extra, no request is made.
        if(planInfo == null) return;

        //根据模式拼接URL
        String url = "";
        if (pagerType == 3){
            url = "examPhrase/exam";
        }else if(pagerType == 2){
            url = "studentLaojiExam/readPhraseExam";
        }

        // Numbers in planInfo are held as Double, so the value is unboxed and truncated to an int
        // before becoming text. For example, 1024.0 is sent as "1024" rather than "1024.0".
        String examId = (int)(double)(Double)planInfo.get("examId") + "";

        //控制状态
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // tag(this) links the request to this activity so it can be cancelled by tag, and NO_CACHE
        // makes each load fetch a fresh exam instead of a stored response.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(url))
            .tag(this)
            .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)//可以设置缓存模式
            .params("examId", examId)//name/value 格式
            .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                @Override
                public void onError(Response<Resp<Map<String, Object>>> response) {
                    handleRequestError(loadDataLayout, response); //默认显示错误页
                }

                @Override
                public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resultData = response.body();
                    // A code of "0" means success. The data map must also be non-empty before any
                    // timer starts or any question appears.
                    if ("0".equals(resultData.getCode())){
                        Map<String, Object> examData = resultData.getData();
                        if (examData!=null && examData.size()>0){
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            //加载数据
                            applyExamData(examData);
                        }else {
                            // An empty map only shows a toast; no question, timer or answer entry
                            // is created.
                            ToastUtils.showShortToast(context,"暂无学习任务!");
                        }
                    }else {
                        ToastUtils.showShortToast(context,resultData.getMsg());
                        // Any other code shows the server message and the error view, whose retry
                        // listener calls loadExamData again.
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            });
    }

    /**
     * 读取传入参数
     */
    private void readIntentExtras(){
        // This is an unchecked cast, so the extra must be a serializable map that contains examId
        // as a number. A missing extra leaves planInfo null, and loadExamData then returns early.
        planInfo = (Map<String, Object>)getIntent().getSerializableExtra("planInfo");
        pagerType = getIntent().getIntExtra("pager_type", 3);
    }

    /**
     * 结果选择区域 自定义流式显示控件
     */
    private void setupAnswerRecycler(String[] words){
        //流式显示控件 自定义控件
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        //间距
        SpaceItemDecoration spaceDecoration = new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5));
        //单词选择区域
        answerRecycler = (RecyclerView) findViewById(R.id.mRecyclerViewAnswer);
        // FlowLayoutManager wraps the candidate words like running text. The spacing here is 5 dp,
        // against 2 dp for the blank row.
        answerRecycler.addItemDecoration(spaceDecoration);//间距
        answerRecycler.setLayoutManager(flowLayoutManager);
        answerAdapter = new AnswerAdapter(words);
        answerRecycler.setAdapter(answerAdapter);
    }

    /**
     * 题目区域 自定义流式显示控件
     */
    private void setupQuestionRecycler(List<Map<String, Object>> phrases){
        //流式显示控件 自定义控件
        FlowLayoutManager flowLayoutManager = new FlowLayoutManager();
        //间距
        SpaceItemDecoration spaceDecoration = new SpaceItemDecoration(StatusBarUtil.dp2px(this, 2));
        //需要填空的单词
        questionRecycler = (RecyclerView) findViewById(R.id.mRecyclerViewQuestion);
        // Called only for the first question. Later questions swap the data on the same adapter,
        // so this decoration is added once.
        questionRecycler.addItemDecoration(spaceDecoration);//间距
        questionRecycler.setLayoutManager(flowLayoutManager);
        questionAdapter = new QuestionAdapter(phrases);
        questionRecycler.setAdapter(questionAdapter);
    }

    /**
     * 提交考核结果数据
     */
    private void submitResult(){
        countDownHandler.removeCallbacks(countDownTask); // handed in: time running out later must not save it again
        //根据模式拼接URL
        String url = "";
        if (pagerType == 3){
            url = "examPhrase/saveResult";
        }else if(pagerType == 2){
            url = "studentLaojiExam/savePhraseResult";
        }

        Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(url));//设置访问数据URL
        request.tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);//可以设置缓存模式
        String bankId = "";
        if (pagerType == 3){
            // Only the sync test sends bankId. The memory test instead carries tid inside each
            // answer entry.
            bankId = (int)(double)(Double)examData.get("bankId") + "";
            request.params("bankId",bankId);//单词库ID
        }
        String examId = (int)(double)(Double)planInfo.get("examId") + "";
        String teacherId = UserSession.getInstance().getTeacherId();//教师ID
        String studentId = UserSession.getInstance().getId();//学生ID
        String examTitle = examData.get("examTitle")+"";
        // examSum is the total number of questions, unanswered ones included, not the number that
        // were answered.
        String examSum = answerList.size()+"";
        // examDuration is the allowed time in seconds as the server gave it. actualDuration is the
        // elapsedSeconds counter.
        String examDuration = (int)(double)(Double)examData.get("examDuration") + "";
        String actualDuration = elapsedSeconds + "";

        // The content parameter is answerList written as a JSON array of the per-question maps.
        // Unanswered entries carry only pid, plus tid in the memory test.
        String content = JsonUtil.toJson(answerList);//答案数据
        Logger.d(content);

        request.params("id", examId);//name/value 格式
        request.params("studentId", studentId);//name/value 格式
        request.params("teacherId", teacherId);//name/value 格式
        request.params("examTitle", examTitle);//name/value 格式
        request.params("examDuration", examDuration);//name/value 格式
        request.params("actualDuration", actualDuration);//name/value 格式
        request.params("examSum", examSum);//name/value 格式
        request.params("content", content);//name/value 格式
        // On success, navigation happens only when the returned map is non-empty. A code other
        // than "0" shows the server message and leaves the learner on this screen with the
        // countdown already stopped.
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response); //默认显示错误页
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resultData = response.body();
                if ("0".equals(resultData.getCode())){
                    Map<String, Object> examData = resultData.getData();
                    if (examData!=null && examData.size()>0){

                        //同步检测
                        if (pagerType == 3){
                            //发送通知
                            EventBusUtil.post(new EventBusEvent<Object>(48,""));

                            // A non-blank phraseIds in the result leads to the review prompt
                            // instead of the result screen. The prompt then handles navigation and
                            // finishing.
                            String phraseIds = examData.get("phraseIds")+"";
                            if (!TextUtils2.isBlank(phraseIds)){
                                showReviewDialog(examData);
                                return;
                            }

                            // The result screen receives the returned map together with the study
                            // and pager type constants for this mode. This activity finishes so
                            // that Back does not return to a completed test.
                            Intent testResult = new Intent(StudyPhraseTestActivity.this, StudyExamResultActivity.class);
                            testResult.putExtra("dataMap", (Serializable) examData);
                            testResult.putExtra("study_type", StudyExamResultActivity.STUDY_EXAM_PHRASE);
                            testResult.putExtra("pager_type", StudyExamResultActivity.PAGER_SYNC_TEST);
                            startActivity(testResult);
                            finish();
                            return;
                        }

                        //牢记测试
                        if (pagerType == 2){
                            //发送通知
                            EventBusUtil.post(new EventBusEvent<Object>(51,""));

                            // Mirrors the sync-test branch with the memory-test constants.
                            String phraseIds = examData.get("phraseIds")+"";
                            if (!TextUtils2.isBlank(phraseIds)){
                                showReviewDialog(examData);
                                return;
                            }

                            Intent testResult = new Intent(StudyPhraseTestActivity.this, StudyExamResultActivity.class);
                            testResult.putExtra("dataMap", (Serializable) examData);
                            testResult.putExtra("study_type", StudyExamResultActivity.STUDY_LAOJI_PHRASE);
                            testResult.putExtra("pager_type", StudyExamResultActivity.PAGER_MEMORY_CHECK);
                            startActivity(testResult);
                            finish();
                        }
                    }
                }else {
                    ToastUtils.showShortToast(context,resultData.getMsg());
                }
            }
        });
    }

    /**
     * 退出提示
     */
    private void confirmExit(){
        // An empty answerList means no exam has been applied yet (the load is pending, failed or
        // returned nothing). There are no answers to lose, so the screen closes at once.
        if (answerList.isEmpty()) {
            finish();
            return;
        }

        //未作答的题目数量
        int countNull = 0;
        for (int i=0; i<answerList.size(); i++){
            if (answerList.get(i).get("res") == null){
                countNull++;
            }
        }

        // If any questions are unanswered, the choices are to quit without saving or to keep
        // answering. If all are answered, the second button submits instead of continuing.
        if (countNull>0){
            //未做完的题目确认
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您还有 "+countNull+" 题未做完!"+"\n您确定要退出考试吗？"+"\n退出考试则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            // A null listener only dismisses the dialog and returns to the test.
            builder.setNegativeButton("继续答题", null);
            builder.show();
        }else {
            //全做完的题目确认
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示：");
            builder.setMessage("您的考题已经作答完毕!"+"\n请先交卷再退出考试，否则将不记录您的作答结果！");
            builder.setPositiveButton("退出考试", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            // Submitting from here relies on submitResult's success handler to leave the screen.
            // On failure, the dialog is already gone and the test stays open.
            builder.setNegativeButton("交卷退出", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    submitResult();
                }
            });
            builder.show();
        }
    }

    /**
     * 初始化顶部栏
     */
    private void initTopBar(){
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        //返回
        backButton = (ImageButton)findViewById(R.id.toBack);
        // The back arrow and the hardware Back key (onKeyDown) both go through confirmExit.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        //标题
        titleView = (TextView)findViewById(R.id.title);
        // The title depends on pagerType, so readIntentExtras must run before this, as onCreate
        // ensures.
        if (pagerType == 3){
            titleView.setText("同步检测");
        }else if (pagerType == 2){
            titleView.setText("牢记测试");
        }
        //答题卡
        lookCardButton = (ImageButton)findViewById(R.id.toLookCard);
        lookCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //答题卡
                LookCardDialog dialog = new LookCardDialog(StudyPhraseTestActivity.this, phraseList, currentIndex, 1);
                dialog.toggle(getWindow().getDecorView());
                dialog.setOnSelectedListener(new LookCardDialog.ExamCardListener() {
                    @Override
                    public void onSelected(Map<String, Object> dateMap) {
                        dialog.dismiss();
                    }
                });
            }
        });

        //状态栏
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0); //全局设置状态栏颜色
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    /**
     * 刷新备选动态数组
     */
    private void refreshAnswerWords(String phrase){
        // Candidates come from the same phrase as the blanks: its space-separated words, plus the
        // extra words from addSynonyms, in shuffled order. Each word of the phrase therefore
        // appears at least once among the candidates.
        phrase = phrase.trim();//去掉前后空格
        //原始数据
        String[] words = phrase.split(" ");
        //干扰项
        words = TextUtils2.addSynonyms(words);
        //打乱顺序
        words = TextUtils2.shuffle(words);

        // Creates the list for the first question and otherwise replaces the words. setWords also
        // clears every used flag, so each new question starts with all candidates visible.
        if (answerRecycler == null){
            setupAnswerRecycler(words);
        }else {
            answerAdapter.setWords(words);
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新题目动态数组
     */
    private void refreshQuestionWords(String phrase){
        // Builds the blank row. Each space-separated token is split into leading punctuation, word
        // and trailing punctuation; the punctuation is shown as fixed text, the word becomes an
        // empty blank, and a hidden space entry follows every token. For example, "look after"
        // gives word, space, word, space, and getAnswerText later joins the filled row into "look
        // after ", which the caller trims.
        String[] data = phrase.trim().split(" ");
        //需要填空的单词动态数组 名称、输入、是否单词
        List<Map<String,Object>> phrases = new ArrayList<>();
        String item = "";
        Map<String,Object> value;
        for (int i=0; i<data.length; i++){
            //前后标点拆分
            List<String> words = TextUtils2.splitPunctuation(data[i]);
            // A token for which splitPunctuation does not return exactly three parts adds only its
            // space entry and no blank.
            if (words.size()==3){
                //标点 前
                if (!TextUtils2.isBlank(words.get(0))){
                    value = new HashMap<>();
                    value.put("name",words.get(0));
                    value.put("isPunctuate",true);
                    phrases.add(value);
                }
                //单词
                value = new HashMap<>();
                value.put("name",words.get(1));
                value.put("input","");
                value.put("isWord",true);
                phrases.add(value);
                //标点 后
                if (!TextUtils2.isBlank(words.get(2))){
                    value = new HashMap<>();
                    value.put("name",words.get(2));
                    value.put("isPunctuate",true);
                    phrases.add(value);
                }
            }
            //空格
            value = new HashMap<>();
            value.put("name",item);
            value.put("isSpace",true);
            phrases.add(value);
        }

        // The check uses answerRecycler, not questionRecycler, so on the first question this must
        // run before refreshAnswerWords. showCurrentQuestion keeps that order; the other way
        // round, questionAdapter would still be null here.
        if (answerRecycler == null){
            setupQuestionRecycler(phrases);
        }else {
            questionAdapter.setPhrases(phrases);
            questionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 保存答案数据
     * @param index 所属题目索引号
     * @param res 作答结果 1-正确 0-错误
     * @param input 错误作答的答案记录
     */
    private void recordAnswer(int index, int res, String input){
        // index must be a valid position in answerList. res is stored as an Integer, and the built
        // text is kept only for wrong answers.
        Map<String,Object> answer = answerList.get(index);
        answer.put("res",res);
        if (res == 0){
            answer.put("input",input);
        }
        Logger.d(answerList);//展示答题卡数据
    }

    /**
     * 保存下载到的数据
     */
    private void applyExamData(Map<String, Object> exam){
        //保存数据
        examData = exam;
        // The allowed time in seconds. Both timers fire for the first time one second from now.
        remainingSeconds = (int)(double)(Double)exam.get("examDuration");
        countDownHandler.postDelayed(countDownTask,1000);
        timerHandler.postDelayed(timerTask,1000);

        //短语列表
        phraseList = (ArrayList<Map<String,Object>>)exam.get("phraseList");
        //显示试题
        showCurrentQuestion();

        //根据题数初始化验收数据表
        for (int i=0; i<phraseList.size(); i++){
            Map<String,Object> item = new HashMap<>();
            item.put("pid",(int)(double)(Double)phraseList.get(i).get("pid"));

            if (pagerType == 2){
                item.put("tid",(int)(double)(Double)phraseList.get(i).get("tid"));
            }

            answerList.add(item);
        }
    }

    /**
     * 显示试题
     */
    private void showCurrentQuestion(){
        // Does nothing when the list is null or empty. Each call shows phraseList[currentIndex],
        // rebinds the Next button, refreshes both word areas and then advances currentIndex, so it
        // must run exactly once per question.
        if (phraseList!=null && phraseList.size()>0){
            resetButton.setVisibility(View.GONE);
            currentPhrase = phraseList.get(currentIndex);

            //进度
            progressBar.setProgress((currentIndex+1)*100/phraseList.size());
            //判断是否最后一道题目
            if (currentIndex+1 < phraseList.size()){
                nextButton.setText("下一题");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignores quick repeated taps, so one press cannot record an answer and
                        // advance twice.
                        if (FastClickGuard.isFastClick()) return;

                        //答题结果判断
                        String phrase = currentPhrase.get("pname")+"";
                        String right = (""+phrase).trim();//去掉前后空格
                        // getAnswerText returns empty while any blank is unfilled, so an
                        // incomplete row shows the toast and records nothing.
                        String answer = questionAdapter.getAnswerText().trim();
                        if (TextUtils2.isBlank(answer)){
                            ToastUtils.showShortToast(StudyPhraseTestActivity.this,"请先完成答题！");
                            return;
                        }

                        // The comparison is exact and case-sensitive against the trimmed phrase,
                        // including any punctuation carried into the blank row. For example, with
                        // phrase "look after", blanks filled as "after" then "look" give "after
                        // look", so res is 0 and that text is saved as input.
                        int res = 1;
                        if (!right.equals(answer)){
                            res = 0;
                        }
                        //保存答题结果
                        recordAnswer(currentIndex-1,res,res==0?answer:"");
                        //显示下一题
                        showCurrentQuestion();
                    }
                });
            }else {
                nextButton.setText("提交");
                nextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FastClickGuard.isFastClick()) return;

                        //答题结果判断
                        String phrase = currentPhrase.get("pname")+"";
                        String right = (""+phrase).trim();//去掉前后空格
                        String answer = questionAdapter.getAnswerText().trim();
                        if (TextUtils2.isBlank(answer)){
                            ToastUtils.showShortToast(StudyPhraseTestActivity.this,"请先完成答题！");
                            return;
                        }

                        int res = 1;
                        if (!right.equals(answer)){
                            res = 0;
                        }
                        //保存答题结果
                        recordAnswer(currentIndex-1,res,res==0?answer:"");
                        //提交
                        submitResult();
                    }
                });
            }
            questionCodeView.setText((currentIndex+1)+"/"+phraseList.size());
            // The translation is the prompt. pname, the expected answer, feeds both the blanks and
            // the candidates.
            questionView.setText(currentPhrase.get("translation")+"");

            //刷新标准答案
            refreshQuestionWords(currentPhrase.get("pname")+"");
            refreshAnswerWords(currentPhrase.get("pname")+"");

            //重置按钮
            resetButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //清除所以输入过的数据
                    questionAdapter.resetInputs();
                    //显示所有待选数据
                    answerAdapter.resetRevealed();
                    //隐藏重新作答按钮
                    resetButton.setVisibility(View.GONE);
                }
            });

            currentIndex++;
        }
    }

    /**
     * 显示到查看结果的提示框
     */
    private void showReviewDialog(Map<String,Object> resultData){
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);
        // With both cancel options off, Back and taps outside are ignored, so the learner must
        // press one of the two buttons, and both of them finish this activity.
        dialog.setCancelable(false);
        //设置宽度
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Window window = dialog.getWindow();

        //设置内容布局
        window.setContentView(R.layout.study_phrase_test_toreview_dialog_v4);

        TextView textView = (TextView) window.findViewById(R.id.dialogMsg);
        // scoreDetail from the save response is placed into HTML text, and the bracketed label is
        // coloured with a font tag.
        textView.setText(Html.fromHtml("您的短语检测已完成，"+resultData.get("scoreDetail")+"，点击<font color='#FBB26A'>[立刻复习]</font>！可立刻学习错误单词！"));

        //按钮
        Button button01 = (Button) window.findViewById(R.id.mButton01);
        Button button02 = (Button) window.findViewById(R.id.mButton02);

        //立刻复习
        button01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Review opens the memory screen with studyType 2 for the sync test or 3 for the
                // memory test, passing along the same result map.
                if (pagerType == 3){
                    Intent intent = new Intent(StudyPhraseTestActivity.this, StudyPhraseTestMemory.class);
                    intent.putExtra("studyType", 2);//学习模式
                    intent.putExtra("dataMap", (Serializable) resultData);//数据
                    startActivity(intent);
                }else if (pagerType == 2){
                    Intent intent = new Intent(StudyPhraseTestActivity.this, StudyPhraseTestMemory.class);
                    intent.putExtra("studyType", 3);//学习模式
                    intent.putExtra("dataMap", (Serializable) resultData);//数据
                    startActivity(intent);
                }
                finish();
            }
        });

        //查看结果
        button02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Viewing the result uses the same extras as the direct path in submitResult.
                if (pagerType == 3){
                    Intent testResult = new Intent(StudyPhraseTestActivity.this, StudyExamResultActivity.class);
                    testResult.putExtra("dataMap", (Serializable) resultData);
                    testResult.putExtra("study_type", StudyExamResultActivity.STUDY_EXAM_PHRASE);
                    testResult.putExtra("pager_type", StudyExamResultActivity.PAGER_SYNC_TEST);
                    startActivity(testResult);
                }else if (pagerType == 2){
                    Intent testResult = new Intent(StudyPhraseTestActivity.this, StudyExamResultActivity.class);
                    testResult.putExtra("dataMap", (Serializable) resultData);
                    testResult.putExtra("study_type", StudyExamResultActivity.STUDY_LAOJI_PHRASE);
                    testResult.putExtra("pager_type", StudyExamResultActivity.PAGER_MEMORY_CHECK);
                    startActivity(testResult);
                }
                finish();
            }
        });
    }

    /**
     * 初始化视图
     */
    private void initView(){
        //加载、失败 布局
        loadDataLayout = (LoadDataLayout)findViewById(R.id.mLoadDataLayout);
        // Retry from the error view repeats the load request.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int flag) {
                loadExamData();
            }
        });

        //计时器
        countDownView = (TextView) findViewById(R.id.countDown);
        //答题卡
        lookCardButton = (ImageButton)findViewById(R.id.toLookCard);
        //进度条
        progressBar = (ProgressBar)findViewById(R.id.mProgressBar);
        //题号
        questionCodeView = (TextView)findViewById(R.id.questionCode);
        //中文问题
        questionView = (TextView)findViewById(R.id.question);
        //单词填空框
        questionRecycler = (RecyclerView) findViewById(R.id.mRecyclerViewQuestion);
        //重置按钮
        resetButton = (AliFontIconView)findViewById(R.id.toReset);
        //下一题按钮
        nextButton = (Button) findViewById(R.id.toNext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        // Order matters here. readIntentExtras sets pagerType before initTopBar picks the title,
        // and initView binds the views that loadExamData and showCurrentQuestion later use.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_test_v4);
        //自定义字体
        typeface = SpanUtils.getTypeface(this);

        //基础参数
        readIntentExtras();
        //顶部栏
        initTopBar();
        //初始化视图
        initView();
        //获取数据
        loadExamData();
    }

    @Override
    protected void onDestroy() {
        //取消计时器
        countDownHandler.removeCallbacks(countDownTask);
        timerHandler.removeCallbacks(timerTask);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 是否触发按键为back键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        } else { // 如果不是back键盘，则交给系统执行
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    //选择词适配器类
    class AnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Candidate words, which may have punctuation attached. onBindViewHolder shows only the
         * middle part returned by splitPunctuation.
         */
        private String[] words;//单词
        /**
         * revealed[i] true means candidate i has been placed in a blank and is hidden. The indexes
         * match words, and they are the code values stored in QuestionAdapter.
         */
        private boolean[] revealed;//逐一选中

        //条目构造函数
        public AnswerAdapter(String[] words) {
            this.words = words;
            revealed = new boolean[words.length];
            for (int i=0; i<revealed.length; i++){
                revealed[i] = false;
            }
        }

        //重置所有为可选
        public void resetRevealed() {
            for (int i=0; i<revealed.length; i++){
                revealed[i] = false;
            }
            //刷新布局
            notifyDataSetChanged();
        }

        //根据code恢复被填入的备选单词
        public void removeAnswer(int code){
            // code is the candidate index saved by fillBlank. After this candidate is freed, the
            // reset button stays visible only if some other candidate is still in use.
            revealed[code] = false;
            //刷新布局
            notifyDataSetChanged();
            resetButton.setVisibility(View.GONE);
            for (boolean bool:revealed){
                if (bool){
                    //显示重置按钮
                    resetButton.setVisibility(View.VISIBLE);
                    break;
                }
            }
        }

        /**
         * 更新选词数组
         */
        public void setWords(String[] words) {
            // Does not notify; the caller calls notifyDataSetChanged after swapping.
            this.words = words;
            revealed = new boolean[words.length];
            for (int i=0; i<revealed.length; i++){
                revealed[i] = false;
            }
        }

        @Override
        public int getItemCount() {
            return words.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(StudyPhraseTestActivity.this, R.layout.study_phrase_exam_word_answer_item_v4, null);
            return new AnswerHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final TextView letterView = ((AnswerHolder) holder).letterView;
            //正常单词不做改变代码，即获取第二个元素
            //标点陷阱则进行拆分获取第二个元素
            List<String> words = TextUtils2.splitPunctuation(this.words[position]);
            // The middle part is both shown and later copied into a blank, so punctuation on a
            // candidate never reaches a blank from here.
            letterView.setText(words.get(1));
            letterView.setTypeface(typeface);//自定义字体
            //正常单词
            if(!revealed[position]) {
                letterView.setVisibility(View.VISIBLE);
                letterView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //检测答题区域是否存在空白填空框
                        if (TextUtils2.isBlank(questionAdapter.getAnswerText())){
                            letterView.setVisibility(View.INVISIBLE);
                            revealed[position] = true;
                            //显示重置按钮
                            resetButton.setVisibility(View.VISIBLE);
                            //填补空白
                            questionAdapter.fillBlank(letterView.getText().toString(), position);
                        }
                    }
                });
            }else{
                // Used candidates are INVISIBLE rather than GONE, so they keep their space in the
                // flow layout and the other candidates do not shift.
                letterView.setVisibility(View.INVISIBLE);
                letterView.setOnClickListener(null);
            }
        }

        //选择词条目
        class AnswerHolder extends RecyclerView.ViewHolder {
            private TextView letterView;
            public AnswerHolder(View itemView) {
                super(itemView);
                letterView = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }

    //单词填空适配器类
    class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        //数据 name、input、isWord
        private List<Map<String,Object>> phrases;//待显示的单词包含空白填空框

        //条目构造函数
        public QuestionAdapter(List<Map<String,Object>> phrases) {
            // Items are maps with name plus one of isWord, isPunctuate or isSpace. Word items also
            // hold input and, once filled, code.
            this.phrases = phrases;
        }

        /**
         * 重置代填入文本
         */
        public void resetInputs() {
            Map<String,Object> phrase;
            for (int i=0; i<phrases.size(); i++){
                phrase = phrases.get(i);
                // Only word items are cleared; punctuation and spaces stay. answerAdapter is
                // redrawn here, but its used flags are cleared separately by resetRevealed.
                boolean isWord = phrase.get("isWord")==null?false:(Boolean)phrase.get("isWord");
                if (isWord){
                    //清空填空文字
                    phrase.put("input","");
                    //清除条目所属对应答案键值
                    phrase.put("code",null);
                }
            }
            //刷新显示
            notifyDataSetChanged();
            answerAdapter.notifyDataSetChanged();
        }

        /**
         * 获取填空数据拼接结果 用于结果比较
         */
        public String getAnswerText() {
            String text = "";
            Map<String,Object> phrase;
            for (int i=0; i<phrases.size(); i++){
                phrase = phrases.get(i);
                //是否是空格
                boolean space = phrase.get("isSpace")==null?false:(Boolean)phrase.get("isSpace");
                //是否是标点
                boolean punctuate = phrase.get("isPunctuate")==null?false:(Boolean)phrase.get("isPunctuate");
                //是否是单词
                boolean isWord = phrase.get("isWord")==null?false:(Boolean)phrase.get("isWord");

                // Space entries add " " even though they are hidden on screen, which restores the
                // gaps between tokens. Punctuation adds its name, and a word adds its input.
                if (space){
                    text += " ";
                }else if(punctuate){
                    String name = phrase.get("name")+"";
                    text = text + name;
                }else if(isWord){
                    String input = phrase.get("input")+"";
                    if (TextUtils2.isBlank(input)){
                        // An empty result means the row is incomplete. The button handlers treat
                        // it as not finished, and AnswerAdapter treats it as a blank still being
                        // open.
                        return "";//有空值 为非完成状态
                    }
                    text = text + input;
                }
            }
            return text;
        }

        /**
         * 填补空白 目标数组为移除时的对应答案选择索引
         */
        public void fillBlank(String name, int code){
            Map<String,Object> phrase;
            for (int i=0; i<phrases.size(); i++){
                phrase = phrases.get(i);
                //是否是单词
                boolean isWord = phrase.get("isWord")==null?false:(Boolean)phrase.get("isWord");
                if (isWord){
                    //匹配到第一个空白填空框则填入文字
                    String input = phrase.get("input")+"";
                    // Only the first empty blank from the left is filled, one per call. So after
                    // clearing a middle blank, the next tap fills that one before any later blank.
                    if (TextUtils2.isBlank(input)){
                        phrase.put("input",name);
                        phrase.put("code",code);//移除操作代码
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        /**
         * 更新单词数组
         */
        public void setPhrases(List<Map<String,Object>> phrases) {
            // Does not notify; the caller does.
            this.phrases = phrases;
        }

        @Override
        public int getItemCount() {
            return phrases.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = View.inflate(StudyPhraseTestActivity.this, R.layout.study_phrase_exam_word_question_item_v4, null);
            return new QuestionHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            TextView letterView = ((QuestionHolder) holder).letterView;
            //数据 name、input、isWord
            Map<String, Object> phrase = phrases.get(position);
            final String name = phrase.get("name")+"";
            //是否是空格
            boolean space = phrase.get("isSpace")==null?false:(Boolean)phrase.get("isSpace");
            //是否是标点
            boolean punctuate = phrase.get("isPunctuate")==null?false:(Boolean)phrase.get("isPunctuate");
            //是否是单词
            boolean isWord = phrase.get("isWord")==null?false:(Boolean)phrase.get("isWord");

            //空格
            if (space){
                // Space entries are GONE, so the visible gap comes from the item decoration. They
                // matter only to getAnswerText.
                letterView.setVisibility(View.GONE);
                return;
            }

            //标点 直接显示不做改变
            if (punctuate){
                letterView.setVisibility(View.VISIBLE);
                letterView.setBackgroundColor(getResources().getColor(R.color.transparent));
                letterView.setText(name);
                letterView.setOnClickListener(null);
                return;
            }

            //单词
            if (isWord){
                letterView.setVisibility(View.VISIBLE);
                letterView.setTypeface(typeface);//自定义字体
                // A filled blank shows its text and asks before clearing it. An empty blank gets a
                // minimum width of 20 dp so that it still has visible width with no text in it.
                letterView.setBackgroundResource(R.drawable.bg_edittext_line);

                final String input = phrase.get("input")+"";
                if (!TextUtils2.isBlank(input)){
                    letterView.setText(input);
                    //点击事件
                    letterView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(StudyPhraseTestActivity.this)
                            .setTitle("提示：")
                            .setMessage("是否清除["+input+"]？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //清空输入文字
                                    phrase.put("input","");
                                    //刷新显示
                                    notifyDataSetChanged();
                                    //填回选词数组
                                    int code = (Integer)phrase.get("code");
                                    answerAdapter.removeAnswer(code);
                                }
                            })
                            .setNegativeButton("取消", null)
                            .setCancelable(false)
                            .show();
                        }
                    });
                }else {
                    letterView.setText("");
                    letterView.setOnClickListener(null);
                    //空白填空框最小宽度，方便点击
                    letterView.setMinWidth(StatusBarUtil.dp2px(StudyPhraseTestActivity.this,20));//最小宽度
                }
                return;
            }
        }

        //单词填空条目
        class QuestionHolder extends RecyclerView.ViewHolder {
            private TextView letterView;
            public QuestionHolder(View itemView) {
                super(itemView);
                letterView = (TextView) itemView.findViewById(R.id.letter);
            }
        }
    }
}
