/*
 * Shows one phrase card for the host activity's current task and lets the learner rate how well
 * they remember it, with audio and two one-second timers. onCreateView runs loadArguments,
 * bindViews and setupCard in order, and setupCard starts the audio and both timers only when a
 * current task exists. Each rating writes a mark into the shared params map, may save a task
 * report through the activity, and then switches the activity's step, passing that map on. One
 * timer counts down and then shows a timeout message. The other counts elapsed seconds up to ten
 * minutes, and onDestroyView adds that count to the activity's study and memory durations and
 * stops both timers and the player.
 */
package cn.garvevel.phone.page.study_v4.phrase.review.today;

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

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import session.UserSession;

import java.util.Map;

public class MemoryCardFragment extends BaseFragment implements View.OnClickListener {

    // 标记类型
    public static final String MARK_TYPE_KEY = "markType";
    // 标记为空
    public static final int MARK_DEFAULT = 0;
    // 牢记
    public static final int MARK_LAOJI = 1;
    // 记住
    public static final int MARK_REMEMBER = 2;
    // 印象
    public static final int MARK_IMPRESSION = 3;
    // 完全没印象
    public static final int MARK_NEVER = 4;

    /**
     * Taken from the activity, not from the arguments. When it is null the card stays empty, no
     * audio plays and no timer starts.
     */
    private Map<String, Object> currentTask = null;
    /**
     * This is the arguments map itself. It is changed in place through MARK_TYPE_KEY and then
     * handed to switchStep.
     */
    private Map<String, Object> markParams = null;

    private View rootView;
    private StudyPhraseTodayMemory studyActivity;

    //组件
    private ProgressBar progressBar;
    private TextView degreeText;
    private TextView pnameText;
    private Button laojiButton;
    private Button rememberButton;
    private Button impressionButton;
    private Button neverButton;
    private ImageView playerImage;
    private TextView countDownText;
    private TextView countdownMsgText;

    /**
     * 加载参数
     */
    private void loadArguments() {
        studyActivity = (StudyPhraseTodayMemory) activity;
        currentTask = studyActivity.currentTask;
        //获取参数
        Bundle d = this.getArguments();
        if (d != null) {
            markParams = (Map<String, Object>) d.getSerializable("paramsMap");
            // Resets the mark to MARK_DEFAULT each time a card is created, so a mark from an
            // earlier card does not carry over.
            markParams.put(MARK_TYPE_KEY, 0);
        }
    }

    /**
     * 绑定组件
     */
    private void bindViews() {
        progressBar = (ProgressBar) rootView.findViewById(R.id.studyDegreeProgress);
        degreeText = (TextView) rootView.findViewById(R.id.studyDegree);
        pnameText = (TextView) rootView.findViewById(R.id.pname);
        playerImage = (ImageView) rootView.findViewById(R.id.studyPlayer);
        laojiButton = (Button) rootView.findViewById(R.id.studyLaoji);
        rememberButton = (Button) rootView.findViewById(R.id.studyRemember);
        impressionButton = (Button) rootView.findViewById(R.id.studyImpression);
        neverButton = (Button) rootView.findViewById(R.id.studyNever);
        countDownText = (TextView) rootView.findViewById(R.id.studyCountDown);
        countdownMsgText = (TextView) rootView.findViewById(R.id.studyCountdownMsg);
        // The fragment handles all five clicks itself, and onClick picks the action by view id.
        playerImage.setOnClickListener(this);
        laojiButton.setOnClickListener(this);
        rememberButton.setOnClickListener(this);
        impressionButton.setOnClickListener(this);
        neverButton.setOnClickListener(this);
    }

    private void setupCard() {
        if (currentTask != null) {
            studyActivity.setToolbarTitle("记忆筛选");
            studyActivity.setStudyProgress(rootView);
            pnameText.setText(currentTask.get("pname") + "");
            // memoryStrength must be a Double. The bar gets the truncated int while the label
            // shows the raw value, so 45.0 gives progress 45 and text 45.0%.
            progressBar.setProgress((int) (double) (Double) currentTask.get("memoryStrength"));
            degreeText.setText(currentTask.get("memoryStrength") + "%");
            // Each ticker reposts itself, so these two posts only start the chains, and the first
            // tick comes after one second.
            countdownHandler.postDelayed(countdownTicker, 1000);
            elapsedHandler.postDelayed(elapsedTicker, 1000);
            playAudio(currentTask);
            // The laoji button is grey when the user's isLaoji flag is 0 and yellow otherwise.
            // onClick checks the same flag before allowing the mark.
            if (UserSession.getInstance().getIsLaoji() == 0) {
                laojiButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
            } else {
                laojiButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
            }
        }
    }

    private void playAudio(Map<String, Object> item) {
        String enAudioStr = item.get("enAudio") + "";
        // Unlike the report screen, a blank enAudio skips playback with no toast.
        if (!TextUtils2.isBlank(enAudioStr)) {
            String lessonIdStr = (int) (double) (Double) item.get("lessonId") + "";
            //返回state对应的audio路径
            String enAudioPath = AudioPlayer.getInstance().getAudioPath(lessonIdStr, 3, enAudioStr);
            if (TextUtils2.isBlank(enAudioPath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            String audioCode = item.get("audioCode") + "";
            //设置播放语速
            String speedStr = UserSession.getInstance().getListenSpeed();
            float listenSpeed = 1.0f;
            if (!TextUtils2.isBlank(speedStr)) {
                listenSpeed = Float.parseFloat(speedStr);
            }
            AudioPlayer.getInstance().play(enAudioPath, enAudioStr, audioCode, listenSpeed);
            // Both callbacks put the still icon back, which ends the animation started below.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playerImage.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerImage.setImageResource(R.mipmap.playbtn_02);
                }
            });
            playerImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) playerImage.getDrawable();
            animationDrawable.start();
        }

    }


    private void markNever() {
        // Saves the report with code "5" and sends the learner to the study step rather than to
        // the next card.
        markParams.put(MARK_TYPE_KEY, MARK_NEVER);
        //保存标记
        studyActivity.saveTaskReport(currentTask, "5", null, null, null, null, null);
        studyActivity.switchStep(StudyPhraseTodayMemory.STEP_STUDY, markParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.studyLaoji: {
                // Each rating case returns early when FastClickGuard flags a quick repeat, so one
                // tap cannot save or switch twice.
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // With the flag at 0, only a dialog is shown. No mark is saved and the card stays
                // up.
                if (UserSession.getInstance().getIsLaoji() == 0) {
                    //未开通牢记弹框提示对话框
                    new AlertDialog.Builder(context)
                            .setTitle("提示：")
                            .setMessage("请联系所属老师， 开通牢记功能？")
                            .setNegativeButton("我知道了", null)
                            .setCancelable(false)
                            .show();
                } else {
                    markParams.put(MARK_TYPE_KEY, MARK_LAOJI);
                    //保存标记
                    studyActivity.saveTaskReport(currentTask, "1", null, null, null, null, null);
                    studyActivity.switchStep(StudyPhraseTodayMemory.STEP_MEMORY_CARD, markParams);
                }

                break;
            }
            case R.id.studyRemember: {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                markParams.put(MARK_TYPE_KEY, MARK_REMEMBER);
                // Saves code "2" and moves on to the next memory card, as the laoji branch does
                // with code "1".
                studyActivity.saveTaskReport(currentTask, "2", null, null, null, null, null);
                studyActivity.switchStep(StudyPhraseTodayMemory.STEP_MEMORY_CARD, markParams);
                break;
            }
            case R.id.studyImpression: {
                if (FastClickGuard.isFastClick()) {
                    return;
                }
                // Saves no report here. It only records MARK_IMPRESSION and opens the impress
                // step.
                markParams.put(MARK_TYPE_KEY, MARK_IMPRESSION);
                studyActivity.switchStep(StudyPhraseTodayMemory.STEP_IMPRESS, markParams);
                break;
            }
            case R.id.studyNever: {

                if (FastClickGuard.isFastClick()) {
                    return;
                }
                markNever();
                break;
            }
            case R.id.studyPlayer: {
                //播放 重复播放
                if (currentTask != null) {
                    // Replay has no fast-click guard, so each tap restarts playback.
                    playAudio(currentTask);
                }
                break;
            }
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_phrase_today_memory_card_v4, null);
        //获取参数
        loadArguments();
        //绑定组件
        bindViews();
        //设置卡片
        setupCard();
        return rootView;
    }

    //计时
	private int countdownSeconds = 7;
	Handler countdownHandler = new Handler(); 
	Runnable countdownTicker = new Runnable() 
    {       
         public void run() 
          {  
        	 countdownSeconds--;
        	 if(countdownSeconds>=0) {
        		 countdownHandler.postDelayed(countdownTicker, 1000);
        		 countDownText.setText(countdownSeconds+"s");
        	 }else {
        		 countdownHandler.removeCallbacks(countdownTicker); 
        		 countDownText.setVisibility(View.GONE);
        		 countdownMsgText.setText("超时了，下次快点选择哦!");
        	 }
          }  
    };
    
    //计时
   	private int elapsedSeconds = 1;
   	Handler elapsedHandler = new Handler(); 
   	Runnable elapsedTicker = new Runnable() 
       {       
            public void run() 
             {  
           	 elapsedSeconds++;
           	 //最多计时10分钟
           	 if(elapsedSeconds<=10*60) 
           		elapsedHandler.postDelayed(elapsedTicker, 1000);
           	 else 
           		elapsedHandler.removeCallbacks(elapsedTicker); 
             }  
       };    

    @Override
    public void onDestroyView() {
        // Adds the same elapsed count to both totals. If no task was shown the timers never
        // started, and the initial 1 is still added.
        studyActivity.addStudyDuration(elapsedSeconds);
        studyActivity.addMemoryDuration(elapsedSeconds);
        AudioPlayer.getInstance().stop();
        // Removing the pending ticks keeps them from updating views after this fragment's view is
        // destroyed.
        if(countdownHandler!=null) {
            countdownHandler.removeCallbacks(countdownTicker); 
        }
        if(elapsedHandler!=null) {
            elapsedHandler.removeCallbacks(elapsedTicker);
        }

        super.onDestroyView();
    }

}
