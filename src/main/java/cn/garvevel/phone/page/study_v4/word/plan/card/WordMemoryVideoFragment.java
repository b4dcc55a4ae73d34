/*
 * Shows one word card in a word memory study flow: it renders the host's current word task, plays
 * the word's audio, lets the learner record up to three read-along takes and replay each one, and
 * hands off to other steps of the host. onCreateView reads the task map and arguments from the
 * host StudyWordMemory, binds the views, renders the word and starts its audio. Recording runs
 * from the permission request to startRecording, then onRecordFinished, then showOralRecords, with
 * recordRound counting finished takes and wordData storing their file paths. A one-second Handler
 * timer counts study time, and onDestroyView reports that total to the host.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import session.UserSession;
import com.orhanobut.logger.Logger;
import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FilePaths;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;
import cn.garvevel.phone.util.record.RecordUtils;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;
import java.util.Map;

public class WordMemoryVideoFragment
        extends BaseFragment
        implements View.OnClickListener {

    /**
     * 音频播放器
     **/
    private ImageView playerButton;
    /**
     * 录音
     **/
    private ImageView recordButton;
    /**
     * 录音动画
     **/
    private WaveLineView waveView;
    /**
     * Holds the recorder for the take in progress; it is null before the first recording and again
     * once a take has been finished, and the click handler treats a non-null, non-idle recorder as
     * recording in progress.
     */
    private RecordUtils recorder;

    /**
     * 第一次跟读
     **/
    private ImageView firstStar;
    private LinearLayout firstFaceLayout;
    private ImageView firstFaceImage;
    private TextView firstScoreText;

    /**
     * 第二次跟读
     **/
    private ImageView secondStar;
    private LinearLayout secondFaceLayout;
    private ImageView secondFaceImage;
    private TextView secondScoreText;

    /**
     * 第三次跟读
     **/
    private ImageView thirdStar;
    private LinearLayout thirdFaceLayout;
    private ImageView thirdFaceImage;
    private TextView thirdScoreText;

    /**
     * 工具按钮栏
     **/
    private LinearLayout toolsLayout;

    private LinearLayout masterLayout;
    private LinearLayout spellLayout;
    private LinearLayout quickSpellLayout;
    private LinearLayout moreLayout;

    /**
     * 单词信息
     **/
    private TextView wordNameText;
    private TextView phoneticText;
    private TextView translationText;

    private Button toExerciseButton;
    /**
     * Number of finished takes, from 0 to 3; startRecording names the next file after recordRound
     * + 1 and refuses to start once it reaches 3.
     */
    private int recordRound = 0;

    /**
     * The host's current task map, shared with the host rather than copied here; showOralRecords
     * also writes the oral01 to oral03 recording paths into it.
     */
    private Map<String, Object> wordData = null;
    private View rootView;


    /**
     * Parameters passed in the "paramsMap" argument; the click handler adds playVideoType to them
     * and forwards them to the host's switchStep.
     */
    private Map<String, Object> extraParams = null;
    private StudyWordMemory wordMemory;

    public static final String TRANSLATE_TIMES_KEY = "studyVideoTranslateTimes";

    /**
     * Study seconds reported to the host on view destruction; it starts at 1 and the timer adds
     * one per tick.
     */
    private int elapsedSeconds = 1;
    // 启动定时器
    Handler timerHandler = new Handler();
    // 计时任务，每秒累加学习时长
    Runnable timerTask = new Runnable(){
        @Override
        public void run() {
            // Each tick adds a second and re-posts itself while the total is at most 600; for
            // example, the tick that raises it from 600 to 601 does not re-post, so the count
            // stops at 601.
            elapsedSeconds++;
            if (elapsedSeconds <= 10 * 60) {//10分钟
                timerHandler.postDelayed(timerTask, 1000);//延迟1000ms
            } else {
                timerHandler.removeCallbacks(timerTask);
            }
        }
    };

    public WordMemoryVideoFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.study_word_memory_video_no_v4,null);
        // initData must run first because renderWord reads wordData and wordMemory, and initViews
        // must run before renderWord because renderWord writes into the bound views.
        initData();
        initViews();
        renderWord();
        return rootView;
    }


    /**
     * 获取当前模式传递过来的数据
     */
    private void initData(){
        // The hosting activity must be a StudyWordMemory, otherwise this cast throws; its
        // currentTask becomes the word shown here.
        wordMemory = (StudyWordMemory)activity;
        wordData = wordMemory.currentTask;
        Bundle bundle = getArguments();
        if(null != bundle){
            // Without a "paramsMap" argument extraParams stays null.
            extraParams = (Map)bundle.getSerializable("paramsMap");
        }
    }

    /**
     * 初始化组件
     **/
    private void initViews() {
        wordNameText        = (TextView) rootView.findViewById(R.id.wname);
        phoneticText        = (TextView) rootView.findViewById(R.id.enPhonetic);
        translationText     = (TextView) rootView.findViewById(R.id.translation);
        waveView            = (WaveLineView) rootView.findViewById(R.id.waveLineView);
        toolsLayout         = (LinearLayout) rootView.findViewById(R.id.toolsLay);

        playerButton        = (ImageView) rootView.findViewById(R.id.toPlayer);
        recordButton        = (ImageView) rootView.findViewById(R.id.toRecord);

        masterLayout        = (LinearLayout) rootView.findViewById(R.id.toMaster);
        spellLayout         = (LinearLayout) rootView.findViewById(R.id.toSpell);
        quickSpellLayout    = (LinearLayout) rootView.findViewById(R.id.toQuickSpell);
        moreLayout          = (LinearLayout) rootView.findViewById(R.id.toMore);

        firstStar           = (ImageView) rootView.findViewById(R.id.star01);
        firstFaceLayout     = (LinearLayout) rootView.findViewById(R.id.faceLay01);
        firstFaceImage      = (ImageView) rootView.findViewById(R.id.fractionFace01);
        firstScoreText      = (TextView) rootView.findViewById(R.id.fractionStr01);

        secondStar          = (ImageView) rootView.findViewById(R.id.star02);
        secondFaceLayout    = (LinearLayout) rootView.findViewById(R.id.faceLay02);
        secondFaceImage     = (ImageView) rootView.findViewById(R.id.fractionFace02);
        secondScoreText     = (TextView) rootView.findViewById(R.id.fractionStr02);

        thirdStar           = (ImageView) rootView.findViewById(R.id.star03);
        thirdFaceLayout     = (LinearLayout) rootView.findViewById(R.id.faceLay03);
        thirdFaceImage      = (ImageView) rootView.findViewById(R.id.fractionFace03);
        thirdScoreText      = (TextView) rootView.findViewById(R.id.fractionStr03);

        toExerciseButton    = (Button) rootView.findViewById(R.id.toExercise);

        // Tapping the wave view, which is shown only while recording, ends the current take
        // through onClick.
        waveView.setOnClickListener(this);
        playerButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        masterLayout.setOnClickListener(this);
        spellLayout.setOnClickListener(this);
        quickSpellLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        toExerciseButton.setOnClickListener(this);
    }

    /**
     * 渲染单词数据
     */
    private void renderWord(){
        if(null != wordData){

            wordMemory.setReportTitle(wordData);
            wordMemory.setStudyProgress(rootView);

            // Shows breakName when it is non-empty and falls back to wname otherwise;
            // concatenating with "" turns each map value into a string for display.
            wordNameText.setText((TextUtils2.isEmpty(""+wordData.get("breakName"))? wordData.get("wname"):wordData.get("breakName"))+"");
            phoneticText.setText(""+wordData.get("enPhonetic"));
            translationText.setText(""+wordData.get("translation"));

            // The study timer starts only when there is a word to render, so a missing task leaves
            // elapsedSeconds at 1.
            timerHandler.postDelayed(timerTask, 1000);
            /**
             * 以下代码是为了判断右侧突显的几个按钮状态，如果右侧的几个标签 没有视频文件以及扩展翻译信息则隐藏
             */
            if("81".equals(wordMemory.textbookId)){
                masterLayout.setVisibility(View.GONE);
                spellLayout.setVisibility(View.GONE);
                quickSpellLayout.setVisibility(View.VISIBLE);
            }else{
                quickSpellLayout.setVisibility(View.GONE);
                // The master entry is shown when the word has a non-empty videoId or, failing
                // that, a non-empty method.
                if(wordData.get("videoId") != null && !TextUtils2.isEmpty(""+wordData.get("videoId"))) {
                    masterLayout.setVisibility(View.VISIBLE);
                }else if(!TextUtils2.isEmpty(""+wordData.get("method"))) {
                    masterLayout.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE rather than GONE keeps the entry's space in the tool bar so the
                    // other entries do not shift.
                    masterLayout.setVisibility(View.INVISIBLE);
                }

                if(wordData.get("spellVideoId") != null && !TextUtils2.isEmpty(""+wordData.get("spellVideoId"))) {
                    spellLayout.setVisibility(View.VISIBLE);
                }else {
                    spellLayout.setVisibility(View.INVISIBLE);
                }
            }

            // The more entry is shown when extendTranslation is non-empty; showMorePopup displays
            // that text.
            if(!TextUtils2.isEmpty(""+wordData.get("extendTranslation"))) {
                moreLayout.setVisibility(View.VISIBLE);
            }else {
                moreLayout.setVisibility(View.INVISIBLE);
            }

            // The word's audio plays automatically once the card is rendered.
            playWordAudio();
        }
    }

    /**
     * 播放单词音频
     */
    private void playWordAudio(){
        if(null != wordData) {
            // lessonId is stored as a floating-point number and is cut to an integer string for
            // the audio path; for example 12.0 becomes "12".
            String lessonId = "" + (int) ((double) wordData.get("lessonId"));
            String currentWordFileName = "";
            // Sound mode 0 picks the usAudio0 file name and any other mode picks enAudio0.
            if (UserSession.getInstance().getSoundMode() == 0){
                currentWordFileName = "" + wordData.get("usAudio0");
            }else{
                currentWordFileName = "" + wordData.get("enAudio0");
            }

            // No audio name means no playback and no animation; a name whose file path cannot be
            // resolved shows a toast instead.
            if(!TextUtils2.isEmpty(currentWordFileName)) {

                String sentenceAudioPath = AudioPlayer.getInstance().getAudioPath(lessonId, 0, currentWordFileName);
                if(TextUtils2.isEmpty(sentenceAudioPath)){
                    ToastUtils.showShortToast(context, "音频文件不存在!");
                    return;
                }

                AudioPlayer.getInstance().play(sentenceAudioPath);

                // Both listener callbacks restore the static play icon that replaced the animated
                // one started below.
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener()
                {

                    @Override
                    public void onError() {
                        ToastUtils.showShortToast(context, "音频文件播放失败!");
                        playerButton.setImageResource(R.mipmap.playbtn_02);
                        return;
                    }

                    @Override
                    public void onStop() {
                        playerButton.setImageResource(R.mipmap.playbtn_02);
                    }
                });

                // The play button's image is swapped to an animation drawable, which is then read
                // back and started so the button animates during playback.
                playerButton.setImageResource(R.drawable.play_anim_btn);
                // 取出动画资源
                AnimationDrawable animDrawable = (AnimationDrawable) playerButton.getDrawable();
                // 播放帧动画
                animDrawable.start();
            }
        }
    }

    /**
     * 第一个跟读
     */
    private void onOral01Click(final String mOralAudioFile, View v) {

        // Each read-along slot plays its own recording and animates its own star; the three
        // handlers differ only in which star they pass.
        playOralAudio(mOralAudioFile, firstStar);
    }

    /**
     * 第二个跟读
     */
    private void onOral02Click(final String mOralAudioFile, View v) {

        playOralAudio(mOralAudioFile, secondStar);
    }

    /**
     * 第三个跟读
     */
    private void onOral03Click(final String mOralAudioFile, View v) {

        playOralAudio(mOralAudioFile, thirdStar);
    }

    /**
     * 播放录音
     **/
    public void playOralAudio(String mOralAudioPath, final ImageView oralImage) {
        // An empty path does nothing; a path whose file is not on disk asks the learner to record
        // first.
        if (!TextUtils2.isEmpty(mOralAudioPath)) {

            File oralAudioFile = new File(mOralAudioPath);

            if (!oralAudioFile.exists()) {
                ToastUtils.showShortToast(getContext(), "请先进行语音测评，然后再播放录音！");
                return ;
            }
            AudioPlayer.getInstance().play(mOralAudioPath);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {

                @Override
                public void onError() {
                    oralImage.setImageResource(R.mipmap.ic_star);
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                }

                @Override
                public void onStop() {
                    oralImage.setImageResource(R.mipmap.ic_star);
                }
            });
            // The star animates while the take plays and the listener sets it back to the plain
            // star on stop or error.
            oralImage.setImageResource(R.drawable.play_oral_anim_btn);
            AnimationDrawable animDrawable = (AnimationDrawable) oralImage.getDrawable();
            animDrawable.start();
        }
    }

    /**
     * 请求录音权限
     **/
    private void requestRecordPermission() {

        // Storage and microphone access are requested together, with one rationale text built from
        // both permission descriptions.
        XXPermissions.with(this)
        .permission(Permission.READ_EXTERNAL_STORAGE)
        .permission(Permission.WRITE_EXTERNAL_STORAGE)
        .permission(Permission.RECORD_AUDIO)
        .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe)))
        .request(new OnPermissionCallback() {

            @Override
            public void onGranted(List<String> permissions, boolean allGranted) {
                // Recording starts only when every requested permission was granted.
                if (allGranted) {
                    startRecording();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                ToastUtils.showShortToast(context, "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                // When the user chose not to be asked again, the permission settings page is
                // opened so access can be granted by hand.
                if (doNotAskAgain) {
                    XXPermissions.startPermissionActivity(context, permissions);
                }
            }
        });
    }

    private void startRecording(){

        // At most three takes are allowed; after the third, tapping record does nothing.
        if(recordRound >= 3){
            return ;
        }

        String basePath = FilePaths.getRecordDir();
        // Take names are 1-based: with recordRound 0 the file is recordFileName1, matching the
        // oral01 key written after it finishes.
        String audioFileName = "recordFileName" + (recordRound + 1);

        // A new recorder is created per take; its volume callback drives the wave view and its
        // stop callback finishes the take.
        recorder = new RecordUtils(getContext());

        recorder.prepare().startRecord(audioFileName, basePath, 20, new RecordUtils.RecordVolumeListener() {

            @Override
            public void onVolumeChanged(int v) {
                if (waveView != null) {
                    waveView.setVolume(v);
                }
            }

            @Override
            public void onStop() {
                onRecordFinished();
            }
        });

        // Hiding the tool bar during recording keeps its buttons from being used until
        // onRecordFinished shows it again.
        toolsLayout.setVisibility(View.INVISIBLE);

        waveView.setVisibility(View.VISIBLE);
        waveView.startAnim();

        // Any word audio still playing is stopped so it is not recorded, and the play icon is
        // reset.
        AudioPlayer.getInstance().stop();
        playerButton.setImageResource(R.mipmap.playbtn_02);
    }

    /**
     * 录音完成
     **/
    private void onRecordFinished() {

        // This method runs from the recorder's own stop callback and also when the wave view is
        // tapped. The null check covers a tap before any recording has started or after it has
        // already finished.
        if (recorder != null) {
            // Clearing the field before stopping means a second call, whether from the tap or from
            // the recorder's stop callback, finds null and does nothing.
            RecordUtils finishedRecorder = recorder;
            recorder = null;
            finishedRecorder.stopRecord();

            toolsLayout.setVisibility(View.VISIBLE);
            waveView.stopAnim();

            // recordRound is raised before showOralRecords, which uses the new value to name the
            // just finished take.
            recordRound++;
            showOralRecords();
        }
    }

    /**
     * 显示录音附件信息
     */
    private void showOralRecords() {

        if (wordData != null) {
            // Rebuilds the path of the take just finished; it must match the directory and name
            // startRecording gave the recorder, with ".wav" appended, e.g. round 2 gives
            // recordFileName2.wav under oral02.
            String oralFileName = "recordFileName" + recordRound;
            String oralFilePath = FilePaths.getRecordDir() + File.separator + oralFileName + ".wav";
            wordData.put("oral0" + recordRound, oralFilePath);

            // All three slots are refreshed on every call, so earlier takes keep their stars and
            // listeners while the new slot turns on.
            if (wordData.get("oral01") != null) {
                final String mOralAudioFile = "" + wordData.get("oral01");
                if (mOralAudioFile != null) {
                    firstStar.setImageResource(R.mipmap.ic_star);
                    // The path is captured when the listener is set, so the star keeps playing the
                    // file stored for that slot.
                    firstStar.setOnClickListener(v -> {
                        onOral01Click(mOralAudioFile, v);
                    });
                    firstFaceImage.setImageResource(R.mipmap.score1);
                    firstScoreText.setTextColor(getResources().getColor(R.color.green));
                    firstScoreText.setText("已跟读");
                }
            }

            if (wordData.get("oral02") != null) {
                final String mOralAudioFile = "" + wordData.get("oral02");
                if (mOralAudioFile != null) {
                    secondStar.setImageResource(R.mipmap.ic_star);
                    secondStar.setOnClickListener(v -> {
                        onOral02Click(mOralAudioFile, v);
                    });
                    secondFaceImage.setImageResource(R.mipmap.score1);
                    secondScoreText.setTextColor(getResources().getColor(R.color.green));
                    secondScoreText.setText("已跟读");
                }
            }

            if (wordData.get("oral03") != null) {
                final String mOralAudioFile = "" + wordData.get("oral03");
                if (mOralAudioFile != null) {
                    thirdStar.setImageResource(R.mipmap.ic_star);
                    thirdStar.setOnClickListener(v -> {
                        onOral03Click(mOralAudioFile, v);
                    });
                    thirdFaceImage.setImageResource(R.mipmap.score1);
                    thirdScoreText.setTextColor(getResources().getColor(R.color.green));
                    thirdScoreText.setText("已跟读");
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toPlayer:
                playWordAudio();
                break;
            case R.id.toMore:
                showMorePopup();
                break;
            case R.id.waveLineView:
                onRecordFinished();
                break;
            case R.id.toRecord:
                requestRecordPermission();
                break;
            case R.id.toMaster:
                if(FastClickGuard.isFastClick())
                {
                    return;
                }
                // Leaving this card is blocked while a recorder exists and is not idle, so a take
                // in progress is not cut off by a step switch.
                if(recorder != null && recorder.isIdle() == false){
                    return ;
                }
                // playVideoType tells the next step which video to play: 0 for the master entry, 1
                // for spell and 2 for quick spell.
                extraParams.put("playVideoType", 0);
                wordMemory.switchStep(StudyWordMemory.STEP_DONE, extraParams);
                break;
            case R.id.toSpell:
                if(recorder != null && recorder.isIdle() == false){
                    return ;
                }
                extraParams.put("playVideoType", 1);
                wordMemory.switchStep(StudyWordMemory.STEP_DONE, extraParams);
                break;
            case R.id.toQuickSpell:
                if(recorder != null && recorder.isIdle() == false){
                    return ;
                }
                extraParams.put("playVideoType", 2);//2 单词闪拼专用
                wordMemory.switchStep(StudyWordMemory.STEP_DONE, extraParams);
                break;
            case R.id.toExercise:
                if(FastClickGuard.isFastClick()){
                    return;
                }
                if(recorder != null && recorder.isIdle() == false){
                    return ;
                }
                // The exercise step gets extraParams unchanged, without a playVideoType.
                wordMemory.switchStep(StudyWordMemory.STEP_TEST, extraParams);
                break;
        }
    }

    private void showMorePopup(){

        View contentView = activity.getLayoutInflater().inflate(R.layout.study_plan_word_stat_memory_video_more, null, false);

        int width = StatusBarUtil.getScreenWidth(activity) / 3 ;
        // The popup is created non-focusable, then made focusable with a transparent background
        // below so taps outside and back presses can reach it.
        final PopupWindow popWindow = new PopupWindow(contentView,  WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, false);
        //获取popWindow宽度
        popWindow.getContentView().measure(0, 0);
        // measure(0, 0) measures the content unconstrained so its natural width is known before
        // the popup is shown.
        int popWidth = popWindow.getContentView().getMeasuredWidth();
        popWindow.setOutsideTouchable(false);
        popWindow.setFocusable(true);
        popWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popWindow.setAnimationStyle(R.style.popup_window_anim);
        popWindow.update();
        Logger.d(popWidth);

        // Offsetting by minus the popup width moves it left by its own width, so it opens below
        // and to the left of the more entry instead of under it.
        popWindow.showAsDropDown(moreLayout, - popWidth, 0);

        ((TextView) contentView.findViewById(R.id.extendTranslation)).setText(wordData.get("extendTranslation") + "");
    }

    @Override
    public void onDestroyView() {
        // The accumulated study time is handed to the host before the shared audio player is
        // released.
        wordMemory.addStudyTime(elapsedSeconds);
        AudioPlayer.getInstance().release();
        // Removing pending ticks stops the timer from running after the view is gone.
        if(null != timerHandler){
            timerHandler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }
}
