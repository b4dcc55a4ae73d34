/*
 * Runs one study step for a phrase: it plays the phrase's audio, fetches three or four candidate
 * translations from the server, lets the user highlight one card and submit it. onCreateView reads
 * the arguments, binds the views, starts the session and then requests the list. Each card tap
 * records that item's taskId and text. Submit compares the recorded taskId with the current
 * task's, reports the result to the hosting StudyPhraseMemory, writes the choice into paramsMap
 * and moves to the test stage. A one-second timer counts study time while the view exists, and
 * that time is added to the host when the view is destroyed.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan.card;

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

public class PhraseTranslateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Keys into the shared paramsMap. The first-attempt key is reset to FLAG_NO on entry and set
     * to FLAG_YES after a wrong submit. The select key carries the trimmed chosen text to the next
     * stage.
     */
    public static final String FIRST_TRANSLANT_KEY="isFirstTranslant";
    /**
     * These flags are stored as ints in paramsMap and also passed to saveTaskResult as the strings
     * "0" and "1".
     */
    public static final int FLAG_NO=0;
    public static final int FLAG_YES=1;
    public static final String SELECT_STR_KEY="translantSelectStr";

    private View rootView;
    /**
     * This is the hosting activity, cast in initArguments. It receives the report title, progress
     * view, task result, study duration and stage switch.
     */
    private StudyPhraseMemory phraseMemory;
    /*音频播放*/
    private ImageView playerIcon;
    /**
     * Card slots 01 to 04 line up with translationList indexes 0 to 3.
     */
    private CardView question01Card,question02Card,question03Card,question04Card;
    private TextView question01Code,question02Code,question03Code,question04Code;
    private TextView question01Name,question02Name,question03Name,question04Name;
    /*提交*/
    private Button submitButton;
    /*加载loading*/
    private LoadDataLayout loadDataLayout;
    /*翻译分组*/
    private LinearLayout translateGroup;

    /**
     * This is the "learningTasks" entry of paramsMap. While it is null, the session, list loading,
     * submit and replay do nothing.
     */
    private Map<String,Object> learningTask=null;
    private Map<String,Object> paramsMap=null;
    /*翻译列表*/
    private List<Map<String,Object>> translationList=null;
    /* 选中的taskId */
    private int selectedTaskId=-1;

    /**
     * This holds the displayed text of the last tapped card, which is trimmed before it is saved
     * or passed on.
     */
    private String selectedText="";
    /* 学习计时（秒） */
    private int computeTime = 1;
    /**
     * Both the timer callback and its removal go through this one handler.
     */
    Handler handler = new Handler();

    /**
     * computeTime starts at 1 and the first tick comes after one second, so after n seconds it
     * holds n+1. At 600 the tick raises it to 601, which exceeds 10*60, so rescheduling stops and
     * the count is capped at 601.
     */
    Runnable timerRunnable = new Runnable() {
        public void run() {
            computeTime++;
            if (computeTime <= 10 * 60) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * The bundle must carry a serializable "paramsMap". The map is modified in place and later
     * handed to switchStage.
     */
    private void initArguments(){
        phraseMemory = (StudyPhraseMemory)activity;
        Bundle bundle = this.getArguments();
        if (bundle!=null){
            paramsMap=(Map<String, Object>) bundle.getSerializable("paramsMap");
            learningTask=(Map<String, Object>) paramsMap.get("learningTasks");
            // This marks the current attempt as a first try until a wrong answer flips it.
            paramsMap.put(PhraseTranslateFragment.FIRST_TRANSLANT_KEY,PhraseTranslateFragment.FLAG_NO);
        }
    }

    /**
     * This returns all four cards to the unselected grey/black look so that only the card
     * highlighted afterwards stands out.
     */
    private void resetCardColors(){
        question01Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        question01Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question01Name.setTextColor(context.getResources().getColor(R.color.text_black));

        question02Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        question02Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question02Name.setTextColor(context.getResources().getColor(R.color.text_black));

        question03Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        question03Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question03Name.setTextColor(context.getResources().getColor(R.color.text_black));

        question04Card.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        question04Code.setTextColor(context.getResources().getColor(R.color.text_black));
        question04Name.setTextColor(context.getResources().getColor(R.color.text_black));
    }

    private void bindViews(){
        loadDataLayout=rootView.findViewById(R.id.mLoadDataLayout);
        // Retry from the error or empty state simply repeats the list request.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View layout, int status) {
                loadTranslateList();
            }
        });

        playerIcon=rootView.findViewById(R.id.studyPlayer);
        translateGroup=rootView.findViewById(R.id.studyTranslateGp);
        question01Card=rootView.findViewById(R.id.question01);
        question01Code=rootView.findViewById(R.id.question01Code);
        question01Name=rootView.findViewById(R.id.question01Name);
        question02Card=rootView.findViewById(R.id.question02);
        question02Code=rootView.findViewById(R.id.question02Code);
        question02Name=rootView.findViewById(R.id.question02Name);
        question03Card=rootView.findViewById(R.id.question03);
        question03Code=rootView.findViewById(R.id.question03Code);
        question03Name=rootView.findViewById(R.id.question03Name);
        question04Card=rootView.findViewById(R.id.question04);
        question04Code=rootView.findViewById(R.id.question04Code);
        question04Name=rootView.findViewById(R.id.question04Name);
        submitButton=rootView.findViewById(R.id.submit);

        playerIcon.setOnClickListener(this);
        question01Card.setOnClickListener(this);
        question02Card.setOnClickListener(this);
        question03Card.setOnClickListener(this);
        question04Card.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must be read before anything else, because every later step depends on
        // learningTask and the views must exist before loading changes their visibility.
        rootView = inflater.inflate(R.layout.study_phrase_momory_translate_v4, null);
        initArguments();
        bindViews();
        startStudySession();
        loadTranslateList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The elapsed seconds are handed to the host before teardown. Removing the callback stops
        // the timer from ticking after the view is gone.
        phraseMemory.addStudyDuration(computeTime);
        AudioPlayer.getInstance().stop();
        if (handler!=null){
            handler.removeCallbacks(timerRunnable);
        }
        super.onDestroyView();
    }

    /**
     * The timer and auto-play start only when a task was supplied. The first timer tick is
     * scheduled one second out.
     */
    private void startStudySession(){
        if (learningTask!=null) {
            phraseMemory.setReportTitle(learningTask);
            phraseMemory.setExamProgress(rootView);
            handler.postDelayed(timerRunnable, 1000);
            playAudio(learningTask);
        }
    }

    private void loadTranslateList(){
        if (learningTask!=null) {
            // JSON numbers arrive as Double, so the taskId is cast to int before becoming text,
            // for example 1234.0 becomes "1234".
            String taskId=""+(int)((double)learningTask.get("taskId"));
            // A study grade of "0" asks for three candidates and any other value asks for four.
            String num="0".equals(UserSession.getInstance().getStudyPhraseGrade())?"3":"4";
            // The answer area and submit button stay hidden until a successful response fills
            // them.
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
            translateGroup.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
            com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseShorthand/translateList"))
                    .tag(this)
                    .params("num",num)
                    .params("taskId",taskId)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                            handleRequestError(loadDataLayout, response);
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                            Resp<List<Map<String, Object>>> result = response.body();
                            // Only the response code "0" counts as success. Any other code shows
                            // the server message and switches to ERROR, which offers the retry.
                            if ("0".equals(result.getCode())) {
                                // 处理业务数据
                                translationList = result.getData();
                                // Three items are the minimum because the first three cards are
                                // filled unconditionally. Fewer items, or a null list, show the
                                // EMPTY state.
                                if(translationList != null && translationList.size()>=3) {
                                    showTranslations();
                                }else{
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            }else{
                                ToastUtils.showShortToast(context,result.getMsg());
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    });
        }
    }

    /**
     * Cards 01 to 03 take items 0 to 2. Card 04 is shown only when a fourth item exists and is
     * removed from layout otherwise.
     */
    private void showTranslations(){
        question01Name.setText(""+translationList.get(0).get("translation"));
        question02Name.setText(""+translationList.get(1).get("translation"));
        question03Name.setText(""+translationList.get(2).get("translation"));
        if(translationList.size()>=4){
            question04Card.setVisibility(View.VISIBLE);
            question04Name.setText(""+translationList.get(3).get("translation"));
        }else{
            question04Card.setVisibility(View.GONE);
        }
        // Submit is enabled and the answer area revealed only after the cards have text.
        submitButton.setEnabled(true);
        translateGroup.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * The answer is correct when the chosen item's taskId equals the current task's taskId. For
     * example, with task 57, choosing the card whose item has taskId 57 saves result "1". Any
     * other card saves "0" and sets the first-attempt key to FLAG_YES. Both outcomes then store
     * the text and switch to STEP_TEST.
     */
    private void submitAnswer(){
        if(learningTask!=null) {
            int taskId = (int)((double)learningTask.get("taskId"));
            // A value of -1 means no card has been tapped yet, so the user is prompted and nothing
            // is saved.
            if(selectedTaskId==-1){
                ToastUtils.showShortToast(context,"请选择该短语的中文翻译！");
                return;
            }
            if(taskId == selectedTaskId){
                phraseMemory.saveTaskResult(learningTask, null, null, null, FLAG_YES+"", selectedText.trim());
            }else{
                paramsMap.put(FIRST_TRANSLANT_KEY,FLAG_YES);
                phraseMemory.saveTaskResult(learningTask, null, null, null, FLAG_NO+"",selectedText.trim());
            }
            paramsMap.put(SELECT_STR_KEY,selectedText.trim());
            phraseMemory.switchStage(StudyPhraseMemory.STEP_TEST,paramsMap);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.studyPlayer:
                // 声音播放
                if (learningTask!=null) {
                    playAudio(learningTask);
                }
                break;
            // Each card branch repaints all cards, turns the tapped card green with white text,
            // and records its item's taskId and displayed text. A later tap on another card
            // replaces both.
            case R.id.question01:
                resetCardColors();
                question01Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question01Code.setTextColor(context.getResources().getColor(R.color.white));
                question01Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId=(int)((double)translationList.get(0).get("taskId"));
                selectedText=question01Name.getText().toString();
                break;
            case R.id.question02:
                resetCardColors();
                question02Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question02Code.setTextColor(context.getResources().getColor(R.color.white));
                question02Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId=(int)((double)translationList.get(1).get("taskId"));
                selectedText=question02Name.getText().toString();
                break;
            case R.id.question03:
                resetCardColors();
                question03Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question03Code.setTextColor(context.getResources().getColor(R.color.white));
                question03Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId=(int)((double)translationList.get(2).get("taskId"));
                selectedText=question03Name.getText().toString();
                break;
            case R.id.question04:
                resetCardColors();
                question04Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question04Code.setTextColor(context.getResources().getColor(R.color.white));
                question04Name.setTextColor(context.getResources().getColor(R.color.white));
                // This reads index 3, which exists only when a fourth item was returned.
                selectedTaskId=(int)((double)translationList.get(3).get("taskId"));
                selectedText=question04Name.getText().toString();
                break;
            case R.id.submit:
                submitAnswer();
                break;
        }
    }

    /**
     * 播放音频
     */
    private void playAudio(Map<String,Object> dataMap){
        // Nothing plays unless the task names an audio file. The lessonId is converted from Double
        // to an int string, just like the taskId.
        String audioName = ""+dataMap.get("enAudio");
        if(!TextUtils2.isBlank(audioName)){
            String lessonId=""+(int)((double)dataMap.get("lessonId"));
            String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId,3, audioName);
            // When no local path is resolved, the user is told the audio file is missing and the
            // icon is left unchanged.
            if(TextUtils2.isBlank(audioPath)){
                ToastUtils.showShortToast(context,"音频文件不存在!");
                return;
            }
            String audioCode=""+dataMap.get("audioCode");
            String audioSpeed = UserSession.getInstance().getListenSpeed();
            // The session's listen speed is used as the playback rate, and a blank value falls
            // back to normal speed (1.0).
            float audioSpeedFloat = TextUtils2.isBlank(audioSpeed) ? 1.0f:Float.parseFloat(audioSpeed);
            AudioPlayer.getInstance().play(audioPath, audioName, audioCode, audioSpeedFloat);
            // Both the error and stop callbacks put back the static play icon, which ends the
            // animation started below.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context,"音频文件播放失败!");
                    playerIcon.setImageResource(R.mipmap.playbtn_02);
                }
                @Override
                public void onStop() {
                    playerIcon.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The animated drawable must be set before getDrawable so that the cast to
            // AnimationDrawable receives the animation and can start it.
            playerIcon.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) playerIcon.getDrawable();
            animationDrawable.start();
        }
    }
}
