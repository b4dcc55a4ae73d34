/*
 * Runs a multiple-choice pre-test on the day's words inside a StudyWordTodayMemory host.
 * onCreateView reads the arguments, binds the views and calls startPreTest, which flattens four
 * question banks into reportList and a parallel answerList and then shows the first question. An
 * option click writes op and res into the shared question map and into its answerList entry. The
 * next button counts right and wrong answers and advances; on the last question finishTest either
 * posts a report (no wrong answers) or gives the host a local report, then moves the host to
 * STEP_WORD_LIST. A one-second Handler tick counts seconds per question, and each question's count
 * is added to durationBase.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 今日单词：学前测试页面
 * </p>
 */
public class PreTestFragment extends BaseFragment {
    // 当前页面根视图
    private View rootView;
    // 主页面控制对象
    private StudyWordTodayMemory host;
    // 单词学习的参数数据
    private Map<String, Object> paramsMap = null;
    // 今日默认的单词任务
    private Map<String, Object> wordDateMap = new HashMap<>();
    // 题目列表
    private List<Map<String, Object>> reportList = new ArrayList<>();
    // 答案任务列表
    private List<Map<String, Object>> answerList = new ArrayList<>();
    // 错题数据列表
    private List<Map<String, Object>> wrongList = new ArrayList<>();
    // 当前作答的题目数据
    private Map<String, Object> currentQuestion = new HashMap<>();
    // 题目序号
    private int questionIndex = 0;
    // 答题任务总数
    private int totalTask = 0;
    //学习时长（初始）
    private int durationBase = 0;

    //回答正确的的数量
    private int rightCount = 0;
    //回答错误的的数量
    private int wrongCount = 0;

    //实际操作学习时长（累加计算后作为有效时长）
    private int secondCounter = 1;
    /**
     * Created with no Looper argument, so the Handler uses the Looper of the thread that builds
     * the fragment, and timerTask runs on that thread.
     */
    Handler timerHandler = new Handler();

    // 进度条控制
    private ProgressBar progressBar;

    // 题目标题组件
    private TextView questionTitleView;
    // 题目内容组件
    private TextView questionView;

    //听音图标
    private ImageView listenIcon;
    //第一个选项所在的容器
    private LinearLayout option1Layout;
    //第一个选项的按钮
    private Button option1Button;
    //第一个选项的单选图标
    private RadioButton option1Radio;
    //第一个选项的序号
    private TextView option1Code;
    //第一个选项的内容
    private TextView option1Name;
    //第二个选项所在的容器
    private LinearLayout option2Layout;
    //第二个选项的按钮
    private Button option2Button;
    //第二个选项的单选图标
    private RadioButton option2Radio;
    //第二个选项的序号
    private TextView option2Code;
    //第二个选项的内容
    private TextView option2Name;
    //第三个选项所在的容器
    private LinearLayout option3Layout;
    //第三个选项的按钮
    private Button option3Button;
    //第三个选项的单选图标
    private RadioButton option3Radio;
    //第三个选项的序号
    private TextView option3Code;
    //第三个选项的内容
    private TextView option3Name;
    //第四个选项所在的容器
    private LinearLayout option4Layout;
    //第四个选项的按钮
    private Button option4Button;
    //第四个选项的单选图标
    private RadioButton option4Radio;
    //第四个选项的序号
    private TextView option4Code;
    //第四个选项的内容
    private TextView option4Name;

    //题目的下一题按钮
    private Button nextButton;

    public static final String SPELL_SELECT_KEY="spellSelectStr";

    /**
     * 初始化数据
     */
    private void readArguments() {
        // The cast only succeeds when the hosting activity is a StudyWordTodayMemory. Every later
        // step uses host for the title, the time text and step switching.
        host = (StudyWordTodayMemory) activity;
        Bundle bundle=getArguments();
        if (bundle != null) {
            // paramsMap is passed on to the next step with the test results added. wordDateMap
            // replaces the empty default and must hold the bank lists that loadQuestions reads.
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            wordDateMap = (Map<String, Object>) bundle.getSerializable("dateMapSiwei");
        }
    }

    /**
     * 复位选项样式，保持默认样式
     */
    private void resetOptionStyles(){
        // The fully transparent ARGB colour clears any highlight. Unchecking all four radios
        // before one is set keeps only a single choice marked, and the same call on each new
        // question stops the previous selection carrying over.
        option1Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option2Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option3Layout.setBackgroundColor(Color.parseColor("#00000000"));
        option4Layout.setBackgroundColor(Color.parseColor("#00000000"));

        option1Radio.setChecked(false);
        option2Radio.setChecked(false);
        option3Radio.setChecked(false);
        option4Radio.setChecked(false);
    }

    /**
     * 视图组件绑定
     */
    private void bindViews() {
        progressBar =rootView.findViewById(R.id.mProgressBar);
        questionTitleView = (TextView) rootView.findViewById(R.id.questionTitle);
        questionView = (TextView) rootView.findViewById(R.id.question);
        listenIcon=(ImageView)rootView.findViewById(R.id.questionListen);
        option1Layout=(LinearLayout) rootView.findViewById(R.id.question01);
        option1Button=(Button)rootView.findViewById(R.id.questionBtn01);
        option1Radio=(RadioButton)rootView.findViewById(R.id.question01Select);
        option1Code = (TextView) rootView.findViewById(R.id.question01Code);
        option1Name = (TextView) rootView.findViewById(R.id.question01Name);
        option2Layout=(LinearLayout)rootView.findViewById(R.id.question02);
        option2Button=(Button)rootView.findViewById(R.id.questionBtn02);
        option2Radio=(RadioButton)rootView.findViewById(R.id.question02Select);
        option2Code = (TextView) rootView.findViewById(R.id.question02Code);
        option2Name = (TextView) rootView.findViewById(R.id.question02Name);
        option3Layout=(LinearLayout)rootView.findViewById(R.id.question03);
        option3Button=(Button)rootView.findViewById(R.id.questionBtn03);
        option3Radio=(RadioButton)rootView.findViewById(R.id.question03Select);
        option3Code = (TextView) rootView.findViewById(R.id.question03Code);
        option3Name = (TextView) rootView.findViewById(R.id.question03Name);
        option4Layout=(LinearLayout)rootView.findViewById(R.id.question04);
        option4Button=(Button)rootView.findViewById(R.id.questionBtn04);
        option4Radio=(RadioButton)rootView.findViewById(R.id.question04Select);
        option4Code = (TextView) rootView.findViewById(R.id.question04Code);
        option4Name = (TextView) rootView.findViewById(R.id.question04Name);

        nextButton = (Button) rootView.findViewById(R.id.toNext);
        // Needs host, so readArguments must run before this method.
        host.setTitleText("学前测试");

    }

    /**
     * 解析数据得到题目列表，某类型没有题目时则不生成该类型题目
     */
    private void loadQuestions(Map<String, Object> dateMap){
        // questTitleCode is the section index (0 to 3). n numbers questions within one section,
        // starting at 1. questCardCode is a global index from 0 that never resets. For example,
        // two transCh and three transEn items get questCode 1,2,1,2,3 and questCardCode 0,1,2,3,4.
        Integer questTitleCode=0;
        int n=0;
        //问题一
        int questCardCode = 0;
        // A missing or empty bank adds nothing. Its section number is still used up, so
        // questTitleCode keeps the fixed 0 to 3 mapping per type.
        List<Map<String, Object>> transChList = (List<Map<String, Object>>) dateMap.get("transChBank");
        if (transChList != null && transChList.size() > 0) {
            for (int j = 0; j < transChList.size(); j++) {

                Map<String, Object> dataMap = transChList.get(j);
                dataMap.put("qType", "transCh");
                dataMap.put("questTitleCode", questTitleCode);
                dataMap.put("questTitle", "一、看义选词");
                dataMap.put("questCode", ++n);
                // Because reportList and answerList get exactly one entry each, in the same order,
                // questCardCode equals the index of the matching entry in both lists. recordAnswer
                // relies on this.
                dataMap.put("questCardCode", questCardCode++);
                reportList.add(dataMap);
                HashMap<String ,Object> wrongMap = new HashMap<>();
                // qid and tid must arrive as Double values, as JSON numbers usually do after
                // parsing; any other type fails the cast. op 0 marks the entry as not yet
                // answered.
                wrongMap.put("qid", (int) ((Double) dataMap.get("qid")).doubleValue());
                wrongMap.put("taskId", (int) ((Double) dataMap.get("tid")).doubleValue());
                wrongMap.put("model", "TransChBank");
                wrongMap.put("op", 0);
                answerList.add(wrongMap);
            }

        }
        //问题二
        questTitleCode++;
        // Restarts the per-section numbering; questCardCode keeps counting across sections.
        n=0;
        List<Map<String, Object>> transEnList = (List<Map<String, Object>>) dateMap.get("transEnBank");
        if (transEnList != null && transEnList.size() > 0) {
            for (int j = 0; j < transEnList.size(); j++) {

                Map<String, Object> dataMap = transEnList.get(j);
                dataMap.put("qType", "transEn");
                dataMap.put("questTitleCode", questTitleCode);
                dataMap.put("questTitle", "二、看词选义");
                dataMap.put("questCode", ++n);
                dataMap.put("questCardCode", questCardCode++);
                reportList.add(dataMap);
                HashMap<String ,Object> wrongMap = new HashMap<>();
                wrongMap.put("qid", (int) ((Double) dataMap.get("qid")).doubleValue());
                wrongMap.put("taskId", (int) ((Double) dataMap.get("tid")).doubleValue());
                wrongMap.put("model", "TransEnBank");
                wrongMap.put("op", 0);
                answerList.add(wrongMap);

            }

        }
        //问题三
        questTitleCode++;
        n=0;
        List<Map<String, Object>> wordPatchList = (List<Map<String, Object>>) dateMap.get("wordPatchBank");
        if (wordPatchList != null && wordPatchList.size() > 0) {
            for (int j = 0; j < wordPatchList.size(); j++) {

                Map<String, Object> dataMap = wordPatchList.get(j);
                dataMap.put("qType", "wordPatch");
                dataMap.put("questTitleCode", questTitleCode);
                dataMap.put("questTitle", "三、补全选择");
                dataMap.put("questCode", ++n);
                dataMap.put("questCardCode", questCardCode++);
                reportList.add(dataMap);
                HashMap<String ,Object> wrongMap = new HashMap<>();
                wrongMap.put("qid", (int) ((Double) dataMap.get("qid")).doubleValue());
                wrongMap.put("taskId", (int) ((Double) dataMap.get("tid")).doubleValue());
                wrongMap.put("model", "WordPatchBank");
                wrongMap.put("op", 0);
                answerList.add(wrongMap);
            }

        }
        //问题四
        questTitleCode++;
        n=0;
        List<Map<String, Object>> listenChList = (List<Map<String, Object>>) dateMap.get("listenChBank");
        if (listenChList != null && listenChList.size() > 0) {
            for (int j = 0; j < listenChList.size(); j++) {

                Map<String, Object> dataMap = listenChList.get(j);
                dataMap.put("qType", "listenCh");
                dataMap.put("questTitleCode", questTitleCode);
                dataMap.put("questTitle", "四、听音选义");
                dataMap.put("questCode", ++n);
                dataMap.put("questCardCode", questCardCode++);
                reportList.add(dataMap);
                HashMap<String ,Object> wrongMap = new HashMap<>();
                wrongMap.put("qid", (int) ((Double) dataMap.get("qid")).doubleValue());
                wrongMap.put("taskId", (int) ((Double) dataMap.get("tid")).doubleValue());
                wrongMap.put("model", "ListenChBank");
                wrongMap.put("op", 0);
                answerList.add(wrongMap);
            }

        }
        //答题任务总数
        totalTask=questCardCode;
        //测试数据
        com.orhanobut.logger.Logger.d(reportList);
        // By now totalTask equals the number of items in all four banks, the same as
        // reportList.size().
        com.orhanobut.logger.Logger.d(answerList);
    }

    /**
     * 在答案清单中记录作答信息
     * @param questCardCode 题目序号
     * @param op 作答结果
     * @param rightOption 正确答案
     */
    private void recordAnswer(int questCardCode,Integer op,Integer rightOption){
        // questCardCode is used directly as the answerList index (see loadQuestions).
        Map<String,Object> wrongMap=answerList.get(questCardCode);
        // A null op leaves the stored op unchanged but still records the result below.
        if(op!=null){
            //记录点击的选项标识
            wrongMap.put("op",op);

        }
        //记录该题目是否作答正确的字段
        if(op==rightOption){
            // res goes into both maps. currentQuestion is the same object held in reportList, so
            // the result also reaches learningTasksReport and the next-button check. Clicking
            // again overwrites op and res, so the last choice wins.
            wrongMap.put("res",1);
            currentQuestion.put("res",1);
        }else{
            wrongMap.put("res",0);
            currentQuestion.put("res",0);
        }
        com.orhanobut.logger.Logger.d(answerList);
    }
    /**
     * 检测启动
     */
    private void startPreTest() {
        //启动计时器
        timerHandler.postDelayed(timerTask, 1000);
        //计时器按钮显示初始化
        host.setTimeText("00:00:00");
        // Trace: durationBase becomes 0+1=1 here, and showNextQuestion then adds the reset counter
        // of 1, giving 2 when the first question appears.
        durationBase=0;
        //累计学习时长
        durationBase += secondCounter;
        host.setTimeText(DateUtils.formatDuration(durationBase));
        //重置计时器
        timerHandler.removeCallbacks(timerTask);
        // The counter restarts at 1 after removing any pending tick, so only one timerTask chain
        // runs.
        secondCounter = 1;
        timerHandler.postDelayed(timerTask, 1000);
        //加载首页测试题
        loadQuestions(wordDateMap);
        // Questions must be loaded first, because showNextQuestion reads reportList at
        // questionIndex 0.
        showNextQuestion();
    }

    /**
     * 实现计时器功能
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            // Counts seconds for the current question. Once it reaches 601 the task is not
            // reposted, so one question adds at most 601 seconds until showNextQuestion restarts
            // it.
            secondCounter = secondCounter + 1;
            //单题计时超过10分钟（以秒为单位）则停止计时
            if (secondCounter <= 600) {
                timerHandler.postDelayed(timerTask, 1000);
            } else {
                //超过10分钟，则计时暂停
                timerHandler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * 学习报告提交
     */
    private void submitReport() {
        // Only called when wrongCount is 0, so both wrong counts are sent as "0" and the memory
        // right count equals rightCount.
        String studyType = "3";
        String mode = "" + host.studyMode;
        // durationBase holds every finished question's seconds; secondCounter adds the seconds of
        // the last question, which showNextQuestion never folded in.
        String duration = "" + (durationBase + secondCounter);
        String total = "" + totalTask;

        String rightNum = "" + rightCount;
        String wrongNum = "0";

        String memRightNum = "" + rightCount;
        String memoryWrongNum = "0";
        // answerList is sent as JSON, one entry per question holding qid, taskId, model, op and
        // res.
        String reportContent = JsonUtil.toJson(answerList);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordReview/saveReportForExamRight"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("studyType", studyType)
                .params("studyGrade", mode)
                .params("totalTask", total)
                .params("studyDuration", duration)
                .params("rightNum", rightNum)
                .params("wrongNum", wrongNum)
                .params("memoryRightNum", memRightNum)
                .params("memoryWrongNum", memoryWrongNum)
                .params("reportContent", reportContent)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> httpResponse) {
                        // Errors go to the shared handler. The submit button stays active, so the
                        // user can press it again.
                        handleRequestError(null, httpResponse);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> res = response.body();
                        // Moves on only when the code is "0" and the data is non-empty; an empty
                        // success leaves the page as it is.
                        if ("0".equals(res.getCode())) {
                            Map<String, Object> dataMap = res.getData();
                            if (dataMap != null && dataMap.size() > 0) {
                                // The same keys are filled in finishTest's local branch, so the
                                // word-list step gets the same shape either way.
                                paramsMap.put("learningTasksReport", reportList);
                                paramsMap.put("effectiveTime", durationBase + secondCounter);
                                paramsMap.put("totalTask", totalTask);
                                paramsMap.put("wrongDataMapList", wrongList);
                                host.switchStep(StudyWordTodayMemory.STEP_WORD_LIST, paramsMap);
                            }
                        } else {
                           // After a failed submit the last answer is already counted; the submit
                           // handler removes it before counting again.
                           ToastUtils.showShortToast(app, res.getMsg());
                        }
                    }
                });
    }
    /**
     * 显示下一个问题
     */
    private void showNextQuestion() {
       // With no questions nothing is shown and the next button gets no listener.
       if(reportList!=null&&reportList.size()>0){
           //将下一个题目放在当前题目数据中
           currentQuestion = reportList.get(questionIndex);
           //累计学习时长
           durationBase += secondCounter;
           // Adds the previous question's seconds to the running total. The display shows the
           // total up to the question just finished.
           host.setTimeText(DateUtils.formatDuration(durationBase));
           //重置计时器
           timerHandler.removeCallbacks(timerTask);
           // Restarts the per-question count at 1 with a single pending tick.
           secondCounter = 1;
           timerHandler.postDelayed(timerTask, 1000);

           //刷新进度条状态
           progressBar.setProgress((questionIndex+1)*100/reportList.size());
           //动态调整下一题按钮文字与点击行为
           if ((questionIndex+1) < reportList.size()) {
               // questionIndex still points at the question just shown. For 3 questions, index 0
               // and 1 show "下一题" and index 2 shows "提交". The progress is 33, 66 and 100.
               nextButton.setText("下一题");
               nextButton.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       // Ignores rapid repeat taps, which would otherwise count one answer twice.
                       if(FastClickGuard.isFastClick()) {
                           return;
                       }
                       // op is only put into the question map by an option click, so null means
                       // unanswered. The op 0 default lives only in answerList.
                       Object op= currentQuestion.get("op");
                       if(op!=null){
                           // res was set by recordAnswer in the same click that set op, so it is
                           // present whenever op is.
                           if((int)currentQuestion.get("res")==0){
                               wrongList.add(currentQuestion);
                               wrongCount++;
                            }else{
                                rightCount++;
                            }
                           // Reads reportList at the already advanced questionIndex.
                           showNextQuestion();
                       }else{
                           ToastUtils.showShortToast(context, "请先完成答题！");
                       }

                   }
               });
           } else {
               // The last question gets the submit action, and it may run more than once if a
               // submit fails.
               nextButton.setText("提交");
               nextButton.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       if(FastClickGuard.isFastClick()) {
                           return;
                       }
                       Object op= currentQuestion.get("op");
                       if(op!=null){
                           //提交失败后再次提交：最后一题上次已计为正确，先撤回
                           if(rightCount+wrongCount==totalTask){
                               // Normally the sum is totalTask-1 here. Equality means a previous
                               // press already counted this question, and since a submit only
                               // happens with no wrong answers, it was counted as right. Example:
                               // 5 questions all right; the first press gives rightCount 5; after
                               // a failure the next press drops it to 4 and counts again to 5.
                               rightCount--;
                           }
                           // The answer may have changed since the failed submit, so it is counted
                           // again from the current res. A wrong answer now sends finishTest down
                           // the local-report branch.
                           if((int)currentQuestion.get("res")==0){
                               wrongList.add(currentQuestion);
                               wrongCount++;
                           }else{
                               rightCount++;
                           }
                           // Counts are final here, so finishTest can decide from wrongCount.
                           finishTest();
                       }else{
                           ToastUtils.showShortToast(context, "请先完成答题！");
                       }

                   }
               });

           }
           //读取题目类型，以便准确显示方式与设置交互反应
           //显示题目标题
           questionTitleView.setText(currentQuestion.get("questTitle") + "");
           //-读取问题类型
           String qType =  (currentQuestion.get("qType")+"");

           // The listening type shows only the number in questionView; the word itself is heard,
           // not shown.
           if("listenCh".equals(qType)){
               //听音选义类型
               //显示听音图标与题目序号

               listenIcon.setVisibility(View.VISIBLE);
               questionView.setVisibility(View.VISIBLE);
               questionView.setText(currentQuestion.get("questCode")+"、");
               //初始化并播放
               String mediaUrl = "";
               // qname is URL-encoded as the filePath query value of the media download endpoint,
               // together with the current userId.
               mediaUrl = ApiEndpoints.buildApiUrl("download/media")+ "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(currentQuestion.get("qname")));
                final String audNm = mediaUrl;
               //点击图标重新播放
               listenIcon.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       playAudio(listenIcon, audNm);
                   }
               });
               // The audio plays as soon as the question appears; the icon listener allows
               // replays.
               playAudio( listenIcon, audNm);
           }else{
                // Hides the icon and removes the listener, so a previous listening question's
                // audio cannot be replayed on this question.
                listenIcon.setVisibility(View.GONE);
                listenIcon.setOnClickListener(null);
                questionView.setVisibility(View.VISIBLE);
               // The completion type adds the translation in brackets after the partial word to
               // give the meaning as a hint.
               if("wordPatch".equals(qType)){
                   questionView.setText(currentQuestion.get("questCode")+"、"+currentQuestion.get("qname")+"  ("+currentQuestion.get("wordTranslate")+")");
               }else{
                   questionView.setText(currentQuestion.get("questCode")+"、"+currentQuestion.get("qname"));
               }
            }
           //初始化所有选项的标识状态
           resetOptionStyles();
           //设置选项1内容与点击事件
           option1Name.setText(currentQuestion.get("option1")+"");
           // Each handler reads the field currentQuestion when clicked, so it always acts on the
           // question on screen. questCardCode was stored as an Integer by loadQuestions;
           // rightOption comes from the bank data as a Double.
           option1Button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   //初始化所有选项的标识状态
                   resetOptionStyles();
                   // Marks this choice only; right and wrong counts change later, in the next or
                   // submit handler.
                   option1Radio.setChecked(true);
                   //标识作答选项
                   currentQuestion.put("op",1);
                   //记录作答结果(将该题目数据填入作答结果清单中)
                   recordAnswer((Integer)currentQuestion.get("questCardCode"),1,(int) ((Double) currentQuestion.get("rightOption")).doubleValue());
               }
           });
           //设置选项2内容与点击事件
           option2Name.setText(currentQuestion.get("option2")+"");
           // Same as option 1, recording choice 2.
           option2Button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   //初始化所有选项的标识状态
                   resetOptionStyles();
                   option2Radio.setChecked(true);
                   //标识作答选项
                   currentQuestion.put("op",2);
                   //记录作答结果(将该题目数据填入作答结果清单中)
                   recordAnswer((Integer)currentQuestion.get("questCardCode"),2,(int) ((Double) currentQuestion.get("rightOption")).doubleValue());
               }
           });
           //设置选项3内容与点击事件
           option3Name.setText(currentQuestion.get("option3")+"");
           // Same as option 1, recording choice 3.
           option3Button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   //初始化所有选项的标识状态
                   resetOptionStyles();
                   option3Radio.setChecked(true);
                   //标识作答选项
                   currentQuestion.put("op",3);
                   //记录作答结果(将该题目数据填入作答结果清单中)
                   recordAnswer((Integer)currentQuestion.get("questCardCode"),3,(int) ((Double) currentQuestion.get("rightOption")).doubleValue());
               }
           });
           //设置选项4内容与点击事件
           option4Name.setText(currentQuestion.get("option4")+"");
           // Same as option 1, recording choice 4.
           option4Button.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   //初始化所有选项的标识状态
                   resetOptionStyles();
                   option4Radio.setChecked(true);
                   //标识作答选项
                   currentQuestion.put("op",4);
                   //记录作答结果(将该题目数据填入作答结果清单中)
                   recordAnswer((Integer)currentQuestion.get("questCardCode"),4,(int) ((Double) currentQuestion.get("rightOption")).doubleValue());
               }
           });
           // Advanced last, so questionIndex now names the question the next button will show.
           questionIndex++;
         }
    }

    /**
     * 检测结束
     */
    private void finishTest() {
        // No wrong answers sends the report to the server; any wrong answer skips the request and
        // moves on with a local report.
        if(wrongCount==0){
            submitReport();
        }else{
            // The fields match submitReport's parameters, but this map holds answerList as a list,
            // not JSON, and has no memory counts.
            Map<String, Object> report = new HashMap<>();
            report.put("studyType", "3");
            report.put("studyGrade", host.studyMode);
            report.put("studyDuration", "" + (durationBase + secondCounter));
            report.put("totalTask", "" + totalTask);
            report.put("rightNum", "" + rightCount);
            report.put("wrongNum", ""+wrongCount);
            report.put("reportContent", answerList);
            report.put("learningTasksReport", reportList);
            // The host keeps this report; this page never sends it.
            host.setTodayReportMap(report);
            paramsMap.put("learningTasksReport", reportList);
            paramsMap.put("effectiveTime", durationBase + secondCounter);
            paramsMap.put("totalTask", totalTask);
            paramsMap.put("wrongDataMapList", wrongList);
            // Same switch as a successful submit, with wrongDataMapList carrying the wrong
            // questions.
            host.switchStep(StudyWordTodayMemory.STEP_WORD_LIST, paramsMap);
        }
    }

    /**
     * Plays the clip and animates the icon; both listener callbacks restore the static icon. An
     * empty URL does nothing.
     */
    private void playAudio( ImageView icon, String aud) {
        if (!TextUtils2.isEmpty(aud)) {
            //播放音频
            AudioPlayer.getInstance().play(aud);
            // The listener is set after play is called. onError reports the failure, and both
            // callbacks put back the static play icon.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context,"音频文件播放失败!");
                    icon.setImageResource(cn.garvevel.phone.R.mipmap.playbtn_02);
                  }

                @Override
                public void onStop() {
                    //播放完毕后恢复图标状态
                    icon.setImageResource(cn.garvevel.phone.R.mipmap.playbtn_02);
                }
            });
            //图标切换为播放动画
            icon.setImageResource(R.drawable.play_anim_btn);
            // The cast relies on play_anim_btn being an animation drawable; starting it runs the
            // playing animation.
            AnimationDrawable animationDrawable = (AnimationDrawable) icon.getDrawable();
            animationDrawable.start();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied
        // against a container.
        rootView = inflater.inflate(R.layout.study_word_memory_siwei_before_v4, null);
        // The order matters: host is needed by bindViews, and the views are needed by
        // startPreTest.
        readArguments();
        bindViews();
        startPreTest();
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removing the pending tick stops the timer chain, which would otherwise keep rescheduling
        // for up to 600 seconds after the page is gone.
        timerHandler.removeCallbacks(timerTask);
        // 页面销毁时停止音频播放
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }
}
