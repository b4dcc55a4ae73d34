/*
 * Runs one quiz step: the user hears a word and picks its Chinese translation from three or four
 * cards loaded from the server. onCreateView reads the task map from the arguments, binds the
 * views, starts a one-second timer and the audio, then requests the options. Tapping a card stores
 * that option's taskId and text, and submit compares it with the task's own taskId. The result is
 * recorded through the hosting StudyWordTodayMemory activity, flags are written into paramsMap,
 * and the activity is told which step comes next. onDestroyView reports the elapsed seconds and
 * stops the timer and the player.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import session.UserSession;
import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.List;
import java.util.Map;

/**
 * 【中文翻译】
 *
 */
public class StudyWordTodayTranslateFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated in onCreateView; every findViewById in initViews runs against it, so initViews must
     * come after inflation.
     */
    private View rootView;
    /**
     * Cast from the base activity in initArgs, so this fragment only works when hosted by
     * StudyWordTodayMemory; any other host throws ClassCastException.
     */
    private StudyWordTodayMemory memory;   //所属Activity

    private LoadDataLayout loadDataLayout;  //界面加载布局

    private ImageView playButton;  //播放按钮

    /**
     * Set INVISIBLE while a request is loading and made VISIBLE again by showTranslations.
     */
    private LinearLayout translateGroup; //选项栏布局

    //四个问题视图
    private CardView question01Card; //问题卡片
    /**
     * Only the colour of the Code views changes in this code; their text is never set here.
     */
    private TextView question01Code;
    private TextView question01Name; //中文释义

    private CardView question02Card; //问题卡片
    private TextView question02Code;
    private TextView question02Name; //中文释义

    private CardView question03Card;
    private TextView question03Code;
    private TextView question03Name; //中文释义

    private CardView question04Card; //问题卡片
    private TextView question04Code;
    private TextView question04Name; //中文释义

    //确定按钮
    private Button submitButton;

    //学习任务相关
    private Map<String,Object> taskParams = null;

    /**
     * The map from the arguments bundle; this fragment adds the two flag keys to it and then hands
     * it to memory.switchStep.
     */
    private Map<String,Object> paramsMap = null;

    //请求返回的列表
    private List<Map<String, Object>> translationList = null;

    /**
     * A value of -1 means no card has been tapped yet; submitAnswer stops with a toast while it
     * stays -1.
     */
    private int selectedTaskId = -1; //保存被选择的翻译对应的 taskId
    private String selectedStr = ""; //保存被用户选择的翻译

    /**
     * Keys this fragment writes into paramsMap before passing it to the next step.
     */
    public static final String IS_FIRST_TRANSLANT_KEY = "isFirstTranslant"; //是否第一次从翻译开始
    public static final String TRANSLANT_SELECT_STR_KEY = "translantSelectStr"; //选择的翻译结果
    /**
     * initArgs stores FLAG_OFF under IS_FIRST_TRANSLANT_KEY, and a wrong answer in submitAnswer
     * overwrites it with FLAG_ON.
     */
    public static final int FLAG_OFF = 0;
    public static final int FLAG_ON = 1;

    /**
     * Starts at 1 and gains 1 per tick, and the first tick comes one second after startExam, so
     * after 3 seconds it reads 4. It stops growing at 601.
     */
    private int elapsedSeconds = 1;  // 计时器已经走过的秒数
    Handler handler = new Handler(); //声明一个Handler对象
    /**
     * Reschedules itself once per second, which makes elapsedSeconds a rough count of seconds
     * spent on this screen.
     */
    Runnable timerRunnable = new Runnable(){ //定义一个任务
        @Override
        public void run() {
            elapsedSeconds++;
            // Caps the timer at ten minutes. The tick that raises the value to 601 fails this test
            // and does not post again.
            if(elapsedSeconds <= 60 * 10){
                handler.postDelayed(this,1000); //设定延迟时间
            }else{
                // Nothing reschedules after this branch, so the timer is finished; onDestroyView
                // also removes it in case it is still pending.
                handler.removeCallbacks(timerRunnable);
            }
        }
    };

    /**
     * 初始化参数
     */
    private void initArgs(){
        // activity is inherited from BaseFragment.
        memory = (StudyWordTodayMemory)activity;
        Bundle bundle = getArguments();
        if(bundle!=null){
            // If a bundle is present it must hold "paramsMap"; otherwise the get on the next line
            // has no map to read.
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            // When "learningTasks" is absent, taskParams stays null and startExam, submitAnswer,
            // requestTranslations and playAudio all do nothing.
            taskParams = (Map<String, Object>) paramsMap.get("learningTasks");

            // The flag is reset to FLAG_OFF every time the view is created, before any answer is
            // given.
            paramsMap.put(IS_FIRST_TRANSLANT_KEY,FLAG_OFF);  //从翻译出发“是否第一次从翻译开始”的标记置成从“是”
        }
    }

    /**
     * 设置选中或不选中后的控件颜色值
     */
    private void resetCardColors(){
        //第1个问题
        question01Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        // Clears every card back to grey and black so that, after the click handler highlights one
        // card, only that card appears selected.
        question01Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question01Name.setTextColor(context.getResources().getColor(R.color.text_black));

        //第2个问题
        question02Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        question02Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question02Name.setTextColor(context.getResources().getColor(R.color.text_black));

        //第3个问题
        question03Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        question03Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question03Name.setTextColor(context.getResources().getColor(R.color.text_black));

        //第4个问题
        question04Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        question04Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question04Name.setTextColor(context.getResources().getColor(R.color.text_black));
    }

    /**
     * 初始化view
     */
    private void initViews(){
        // The retry callback issues the same translation request again.
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Retry uses the same request path as the first load, so it resets the loading state and
        // hides the options again.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                //加载数据
                requestTranslations();
            }
        });

        playButton = rootView.findViewById(R.id.studyPlayer);
        translateGroup = rootView.findViewById(R.id.studyTranslateGp);

        //第1个问题
        question01Card = rootView.findViewById(R.id.question01);
        question01Code = rootView.findViewById(R.id.question01Code);
        question01Name = rootView.findViewById(R.id.question01Name);

        //第2个问题
        question02Card = rootView.findViewById(R.id.question02);
        question02Code = rootView.findViewById(R.id.question02Code);
        question02Name = rootView.findViewById(R.id.question02Name);

        //第3个问题
        question03Card = rootView.findViewById(R.id.question03);
        question03Code = rootView.findViewById(R.id.question03Code);
        question03Name = rootView.findViewById(R.id.question03Name);

        //第4个问题
        question04Card = rootView.findViewById(R.id.question04);
        question04Code = rootView.findViewById(R.id.question04Code);
        question04Name = rootView.findViewById(R.id.question04Name);

        //确定按钮
        submitButton = rootView.findViewById(R.id.submit);

        //注册监听器
        playButton.setOnClickListener(this);
        // The four cards, the play button and submit all route to this fragment's onClick.
        question01Card.setOnClickListener(this);
        question02Card.setOnClickListener(this);
        question03Card.setOnClickListener(this);
        question04Card.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 显示中文翻译
     */
    private void showTranslations(){
        // Reads indexes 0 to 2 without checking; requestTranslations only calls here when the list
        // holds at least 3 items. The "" + concatenation turns a missing translation into the text
        // "null".
        question01Name.setText(""+translationList.get(0).get("translation"));
        question02Name.setText(""+translationList.get(1).get("translation"));
        question03Name.setText(""+translationList.get(2).get("translation"));

        // The fourth card is shown only when there are four or more options; any items after index
        // 3 are ignored. Example: 3 items hides card 4, and 5 items shows cards 1 to 4.
        if(translationList.size()>=4){
            question04Card.setVisibility(View.VISIBLE);
            question04Name.setText(""+translationList.get(3).get("translation"));
        }else{
            question04Card.setVisibility(View.GONE);
        }

        // Enabled here after the options have arrived.
        submitButton.setEnabled(true);  //确定按钮可以点击

        //三组显示情况
        translateGroup.setVisibility(View.VISIBLE); //翻译区域显示
        submitButton.setVisibility(View.VISIBLE);  //确定按钮显示
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS); //加载成功
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * 开始考试
     */
    private void startExam(){
        // Without a task nothing starts: no title, no timer and no audio.
        if(taskParams!=null){
            memory.setTitleText("测评考核");
            memory.setExamProgress(rootView);
            // The first tick runs one second later, moving elapsedSeconds from 1 to 2.
            handler.postDelayed(timerRunnable,1000); //延迟一秒钟调用任务
            //播放语音
            playAudio();
        }
    }

    /**
     * 用户提交选择结果
     */
    private void submitAnswer(){
        if(taskParams!=null){
            //正确答案的taskId
            int taskId = (int)((Double)taskParams.get("taskId")).doubleValue();
            // Blocks submission until a card has been tapped.
            if(selectedTaskId==-1){
                ToastUtils.showShortToast(context,"请选择该单词的中文翻译！");
                return;
            }
            // A wrong choice sets the flag to FLAG_ON and records "0" in the third argument; a
            // right choice records "1". The trimmed text of the chosen option goes with both.
            if(taskId!=selectedTaskId){
                paramsMap.put(IS_FIRST_TRANSLANT_KEY,FLAG_ON); //出发翻译填错了,对“是否第一次从翻译开始”的标记置成从“否”
                memory.recordTaskResult(taskParams,null,"0",selectedStr.trim(),null,null,null);  //翻译答错
            }else{
                memory.recordTaskResult(taskParams,null,"1",selectedStr.trim(),null,null,null);
            }
            // Stored for the next step whether the answer was right or wrong.
            paramsMap.put(TRANSLANT_SELECT_STR_KEY,selectedStr.trim()); //选择的翻译结果字符串
            // Only in study mode 3 is a second result recorded, in the fifth argument, and the
            // flow moves to STEP_EXTREME_MEMORY. Every other mode goes to STEP_REVIEW without that
            // record.
            if (memory.studyMode==3){
                //第一次答题是否正确
                if(taskId!=selectedTaskId){
                    memory.recordTaskResult(taskParams,null,null,null,"0",null,null);  //第一次翻译答错
                }else{
                    memory.recordTaskResult(taskParams,null,null,null,"1",null,null);  //第一次翻译答对
                }
                memory.switchStep(StudyWordTodayMemory.STEP_EXTREME_MEMORY, paramsMap);
            }else{
                memory.switchStep(StudyWordTodayMemory.STEP_REVIEW, paramsMap);
            }
        }
    }

    /**
     *请求翻译
     */
    private void requestTranslations() {
        if (taskParams != null){
            //请求翻译列表数据
            String taskId = ""+(int)((Double)taskParams.get("taskId")).doubleValue();
            // Shows the loading state and hides the options and submit until the response arrives.
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
            translateGroup.setVisibility(View.INVISIBLE);  //隐藏翻译区域
            submitButton.setVisibility(View.INVISIBLE); //隐藏确定按钮
            // Asks for 4 options for this taskId with no cache, so each retry reaches the server.
            // tag(this) links the request to this fragment.
            com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/translateList")).tag(this) //添加当前对象的请求标记到该次请求中
                    .params("num", "4")
                    .params("taskId", taskId).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
            httpRequest.execute(
                    new JsonCallback<Resp<List<Map<String,Object>>>>(context) {
                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String,Object>>>> response) {
                            com.orhanobut.logger.Logger.d("失败-->"+response.getException());  //这里可以判断错误类型
                            // Error display is delegated to BaseFragment, which is given the
                            // loading layout.
                            handleRequestError(loadDataLayout,response);
                        }
                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String,Object>>>> response) {
                            Resp<List<Map<String,Object>>> resp = response.body();
                            // A code of "0" marks success; any other code shows the server message
                            // and sets the ERROR status.
                            if ("0".equals(resp.getCode())){
                                translationList = resp.getData();
                                // Fewer than 3 options shows EMPTY, because showTranslations reads
                                // indexes 0 to 2 without a check.
                                if(translationList==null||translationList.size()<3){
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                }else{
                                    showTranslations();
                                }
                            }else{
                                ToastUtils.showShortToast(context,resp.getMsg());
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
            );
        }
    }

    /**
     * 单词发音
     */
    private void playAudio(){
        if(taskParams!=null){
            // Part of the key used to find the local audio file.
            String lessonId = ""+(int)((Double)taskParams.get("lessonId")).doubleValue();

            String currAudio;
            //播放音频的音标类型
            if(UserSession.getInstance().getSoundMode()==0){
                currAudio = ""+taskParams.get("usAudio0");
            }else{
                currAudio = ""+taskParams.get("enAudio0");
            }
            if (!TextUtils2.isBlank(currAudio)){
                // The audio is looked up as a local file, and a blank path means the file is not
                // present.
                String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 0,""+currAudio);
                if(TextUtils2.isBlank(filePath)){
                    ToastUtils.showShortToast(context,"音频文件不存在!");
                } else {
                    // The listener is set after play is called; its error and stop handlers both
                    // put back the static play icon over the animation that is started below.
                    AudioPlayer.getInstance().play(filePath);
                    AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                        @Override
                        public void onError() {
                            ToastUtils.showShortToast(context,"音频文件播放失败!");
                            playButton.setImageResource(R.mipmap.playbtn_02);
                        }

                        @Override
                        public void onStop() {
                            playButton.setImageResource(R.mipmap.playbtn_02);
                        }
                    });
                    //播放动画
                    playButton.setImageResource(R.drawable.play_anim_btn);
                    ((AnimationDrawable) playButton.getDrawable()).start();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view group.
        rootView = inflater.inflate(R.layout.study_word_today_momory_translate_v4, null);
        // The order matters: the task map and the views must exist before startExam and
        // requestTranslations use them.
        initArgs(); //初始化参数
        initViews();   //初始化控件
        startExam();  // 开始考试
        requestTranslations();  // 加载数据
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Cards can only be tapped once translateGroup is visible after a successful load. Card 4
        // is visible only with four options, so get(3) is reached only in that case.
        switch (view.getId()) {
            case R.id.question01:   //第1个问题
                resetCardColors();
                question01Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question01Code.setTextColor(context.getResources().getColor(R.color.white));
                question01Name.setTextColor(context.getResources().getColor(R.color.white));
                // The option's own taskId is stored; submitAnswer treats it as correct when it
                // equals the task's taskId.
                selectedTaskId = (int)((Double)translationList.get(0).get("taskId")).doubleValue();
                selectedStr = question01Name.getText().toString();
                break;
            case R.id.question02:   //第2个问题
                resetCardColors();
                question02Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question02Code.setTextColor(context.getResources().getColor(R.color.white));
                question02Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int)((Double)translationList.get(1).get("taskId")).doubleValue();
                selectedStr = question02Name.getText().toString();
                break;
            case R.id.question03:   //第3个问题
                resetCardColors();
                question03Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question03Code.setTextColor(context.getResources().getColor(R.color.white));
                question03Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int)((Double)translationList.get(2).get("taskId")).doubleValue();
                selectedStr = question03Name.getText().toString();
                break;
            case R.id.question04:    //第4个问题
                resetCardColors();
                question04Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question04Code.setTextColor(context.getResources().getColor(R.color.white));
                question04Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int)((Double)translationList.get(3).get("taskId")).doubleValue();
                selectedStr = question04Name.getText().toString();
                break;
            case R.id.studyPlayer:    //播放
                playAudio();
                break;
            case R.id.submit:    //确定
                submitAnswer();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The timer's count is added both to the total study time and to this word's answer time.
        memory.addTotalTime(elapsedSeconds); //学习时长记录
        memory.addTaskTime(elapsedSeconds); //单词答题花费时间
        // Releases the shared player so audio does not continue past this screen.
        AudioPlayer.getInstance().release();
        // Removes any pending tick so the runnable stops once the view is gone.
        if(handler!=null){
            handler.removeCallbacks(timerRunnable);
        }
        super.onDestroyView();
    }
}
