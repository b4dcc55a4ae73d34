/*
 * Shows one word card with its spelling, phonetic, translation and memory strength, plays its
 * pronunciation and asks the learner to rate it with one of four buttons. Each choice writes a
 * mark constant into the shared paramsMap under MARK_TYPE_KEY and tells the host StudyWordMemory
 * activity which step to show next. Three of the four choices also save a task report. A countdown
 * that runs while the fragment is resumed picks the never option automatically when it runs out. A
 * separate per-second timer measures study time, which onDestroyView reports to the host.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import session.UserSession;
import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

public class StudyWordMemoryCard extends BaseFragment implements View.OnClickListener {

    /**
     * Key in paramsMap under which the chosen mark is passed to the host's next step; loadParams
     * resets it to MARK_UNKNOWN for each new card.
     */
    public static final String MARK_TYPE_KEY = "markType";
    /**
     * Mark values written under MARK_TYPE_KEY; each button writes its own value, and MARK_UNKNOWN
     * is the starting value.
     */
    public static final int MARK_UNKNOWN=0; // 未知
    public static final int MARK_LAOJI = 1;
    public static final int MARK_REMEMBER = 2;
    public static final int MARK_IMPRESSION = 3;
    public static final int MARK_NEVER = 4;

    private View rootView;
    private StudyWordMemory studyMemory;
    /**
     * Taken from studyMemory.currentTask rather than from the arguments.
     */
    private Map<String,Object> wordData=null;
    /**
     * Shared argument map that is changed here and passed to switchStep with the chosen mark.
     */
    private Map<String, Object> paramsMap = null;

    //view
    private TextView wordText;
    private TextView phoneticText;
    private TextView translationText;
    private ImageView playerButton;
    private ProgressBar degreeProgress;
    private TextView degreeText;
    private TextView countDownText;
    private TextView countDownMsgText;
    private Button laojiButton;
    private Button rememberButton;
    private Button impressionButton;
    private Button neverButton;

    /**
     * Seconds left in the choice countdown; onResume does not reset it, so a paused countdown
     * continues from where it stopped.
     */
    private int countDown=5;
    Handler countDownHandler = new Handler();
    /**
     * Each tick decrements first: starting at 5 it shows 4s, 3s, 2s, 1s and 0s. The sixth tick
     * reaches -1, hides the counter, shows the timeout message and calls submitNever. onResume
     * posts it, and onPause, onDestroyView and the laoji and remember choices remove it.
     */
    Runnable countDownTask = new Runnable(){
        @Override
        public void run() {
            countDown--;
            if(countDown>=0){
                countDownHandler.postDelayed(countDownTask,1000);
                countDownText.setText(countDown+"s");
            }else{
                countDownHandler.removeCallbacks(countDownTask);
                countDownText.setVisibility(View.GONE);
                countDownMsgText.setText("超时了，下次快点选择哦!");
                submitNever();
            }
        }
    };


    //学习总时长
    private int elapsedSeconds=1;
    Handler elapsedHandler = new Handler();
    /**
     * Study timer that counts from 1 and stops reposting once the count passes 600.
     */
    Runnable elapsedTask = new Runnable(){
        @Override
        public void run() {
            elapsedSeconds++;
            if(elapsedSeconds<=10*60){
                elapsedHandler.postDelayed(elapsedTask,1000);
            }else{
                elapsedHandler.removeCallbacks(elapsedTask);
            }
        }
    };

    /**
     * If currentTask is null, showWord and playAudio do nothing.
     */
    private void loadParams(){
        studyMemory=(StudyWordMemory) activity;
        wordData=studyMemory.currentTask;

        Bundle args=getArguments();
        if(args!=null){
            paramsMap=(Map<String,Object>)args.getSerializable("paramsMap");
            // Resets the mark for this card so the host sees MARK_UNKNOWN until a choice is made.
            paramsMap.put(MARK_TYPE_KEY,MARK_UNKNOWN);
        }
    }

    //bind view components
    private void bindViews(){
        degreeProgress=rootView.findViewById(R.id.studyDegreeProgress);
        degreeText=rootView.findViewById(R.id.studyDegree);
        wordText=rootView.findViewById(R.id.wname);
        translationText=rootView.findViewById(R.id.translation);
        playerButton=rootView.findViewById(R.id.studyPlayer);
        phoneticText=rootView.findViewById(R.id.enPhonetic);
        laojiButton=rootView.findViewById(R.id.studyLaoji);//标记牢记
        rememberButton=rootView.findViewById(R.id.studyRemember);
        impressionButton=rootView.findViewById(R.id.studyImpression);
        neverButton=rootView.findViewById(R.id.studyNever);
        countDownText=rootView.findViewById(R.id.studyCountDown);
        countDownMsgText=rootView.findViewById(R.id.studyCountdownMsg);

        playerButton.setOnClickListener(this);
        laojiButton.setOnClickListener(this);
        rememberButton.setOnClickListener(this);
        impressionButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
    }

    private void showWord(){
        if(wordData!=null){

            studyMemory.setReportTitle(wordData);
            studyMemory.setStudyProgress(rootView);

            wordText.setText(""+wordData.get("wname"));

            phoneticText.setText(""+wordData.get("enPhonetic"));
            translationText.setText(""+wordData.get("translation"));
            // memoryStrength must be a Double. The bar gets the truncated value while the label
            // shows the raw one, so 67.5 sets the bar to 67 and the label to "67.5%".
            degreeProgress.setProgress((int)(double)wordData.get("memoryStrength"));
            degreeText.setText(wordData.get("memoryStrength")+"%");

            // Starts the study timer; the countdown is started separately in onResume.
            elapsedHandler.postDelayed(elapsedTask,1000);
            playAudio();

            //老基按钮灰色或黄色
            int isLaoji=UserSession.getInstance().getIsLaoji();
            // An isLaoji value of 0 greys out the laoji button, but the button stays clickable and
            // onClick shows a dialog instead of marking the word.
            if(isLaoji==0){
                laojiButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);//不可用
            }else{
                laojiButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);//可用
            }

        }
    }

    /**
     * lessonId must be a Double. Sound mode 0 selects "usAudio0" and any other mode selects
     * "enAudio0", and a path that cannot be resolved gives a toast instead of playback.
     */
    private void playAudio(){
        if(wordData!=null){
            String lessonId=""+((int)(double)wordData.get("lessonId"));
            String audioName="";

            int soundMode=UserSession.getInstance().getSoundMode();//美音:0 ; 英音:1
            if(soundMode==0){
                audioName=""+wordData.get("usAudio0");
            }else{
                audioName=""+wordData.get("enAudio0");
            }
            if(!TextUtils2.isEmpty(audioName)){
                String audioPath= AudioPlayer.getInstance().getAudioPath(lessonId,0,audioName);
                if(TextUtils2.isEmpty(audioPath)){ToastUtils.showShortToast(context,"音频文件不存在!");return;}
                AudioPlayer.getInstance().play(audioPath);
                // The listener restores the static play icon when playback stops or fails.
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener(){
                    @Override
                    public void onError(){
                        ToastUtils.showShortToast(context,"音频文件播放失败!");
                        playerButton.setImageResource(R.mipmap.playbtn_02);
                    }
                    @Override
                    public void onStop() {
                        playerButton.setImageResource(R.mipmap.playbtn_02);
                    }
                });

                playerButton.setImageResource(R.drawable.play_anim_btn);
                ((AnimationDrawable) playerButton.getDrawable()).start();

            }
        }
    }

    /**
     * Used by both the never button and the countdown timeout: it marks MARK_NEVER, saves report
     * code "5" and moves to STEP_STUDY_TYPE.
     */
    private void submitNever(){
        paramsMap.put(MARK_TYPE_KEY,MARK_NEVER);
        studyMemory.saveTaskReport(wordData,"5",null,null,null,null);
        studyMemory.switchStep(StudyWordMemory.STEP_STUDY_TYPE,paramsMap);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.studyLaoji:
                if(FastClickGuard.isFastClick()){return;}
                // With isLaoji 0, the dialog is shown and the method returns before any mark or
                // report is made, so the card stays open and the countdown keeps running.
                int isLaoji=UserSession.getInstance().getIsLaoji();
                if(isLaoji==0){
                    new AlertDialog.Builder(context)
                        .setTitle("提示：")
                        .setMessage("请联系所属老师， 开通牢记功能？")
                        .setNegativeButton("我知道了", null)
                        .setCancelable(false)
                        .show();
                    return;
                }

                // Laoji and remember save report codes "1" and "2" and both go to STEP_LEARN; they
                // stop both timers here, after switchStep has been called.
                paramsMap.put(MARK_TYPE_KEY,MARK_LAOJI);//标记牢记词
                studyMemory.saveTaskReport(wordData,"1",null,null,null,null);
                studyMemory.switchStep(StudyWordMemory.STEP_LEARN, paramsMap);
                if(countDownHandler!=null){ countDownHandler.removeCallbacks(countDownTask); }
                if(elapsedHandler!=null){ elapsedHandler.removeCallbacks(elapsedTask); }
                break;

            case R.id.studyRemember:
                if(FastClickGuard.isFastClick()){return;}
                paramsMap.put(MARK_TYPE_KEY,MARK_REMEMBER);
                studyMemory.saveTaskReport(wordData,"2",null,null,null,null);
                studyMemory.switchStep(StudyWordMemory.STEP_LEARN, paramsMap);
                if(countDownHandler!=null){ countDownHandler.removeCallbacks(countDownTask); }
                if(elapsedHandler!=null){ elapsedHandler.removeCallbacks(elapsedTask); }
                break;

            case R.id.studyImpression:
                if(FastClickGuard.isFastClick()){return;}
                // Impression saves no report and moves to STEP_INTRO; its timers are removed only
                // when onDestroyView runs.
                paramsMap.put(MARK_TYPE_KEY,MARK_IMPRESSION);
                studyMemory.switchStep(StudyWordMemory.STEP_INTRO, paramsMap);
                break;

            case R.id.studyNever:
                if(FastClickGuard.isFastClick()){return;}
                submitNever();
                break;

            case R.id.studyPlayer:
                playAudio();
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before showWord fills the views, and loadParams must set wordData and
        // studyMemory before showWord reads them.
        rootView = inflater.inflate(R.layout.study_word_memory_card_v4, null);
        loadParams();
        bindViews();
        showWord();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Adds the seconds counted so far, at most 601, to the host's study time.
        studyMemory.addStudyTime(elapsedSeconds);
        AudioPlayer.getInstance().stop();
        if(countDownHandler!=null){ countDownHandler.removeCallbacks(countDownTask); }
        if(elapsedHandler!=null){ elapsedHandler.removeCallbacks(elapsedTask); }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Pausing stops the countdown without resetting countDown.
        if(countDownHandler!=null){ countDownHandler.removeCallbacks(countDownTask); }
        super.onPause();
    }

    @Override
    public void onResume() {
        // Each resume posts a tick one second later, so the countdown starts when the fragment
        // first resumes and continues after a pause.
        if(countDownHandler!=null){ countDownHandler.postDelayed(countDownTask,1000); }
        super.onResume();
    }

}
