/*
 * Shows one word from the host activity's current task, plays its pronunciation when the view is
 * created, and lets the learner record up to three read-aloud takes, each marked by a star that
 * replays it. initData takes the activity's currentTaskMap and the "paramsMap" argument, initViews
 * binds the widgets and updateView fills them, so onCreateView must call them in that order.
 * Recording runs requestRecordPermission, then startRecording, then onRecordStop, then
 * refreshOralStars, and these steps share the recorder field and recordCount. The navigation
 * buttons hand params back through switchStep, and a one-second timer's count is added to the
 * activity's total when the view is destroyed.
 */
package cn.garvevel.phone.page.study_v4.word.review.today;

import android.Manifest;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.FilePaths;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;
import cn.garvevel.phone.util.record.RecordUtils;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Serves as the single click listener for every bound widget except the stars; onClick dispatches
 * by view id.
 */
public class TodayMemoryVideoFragment extends BaseFragment implements View.OnClickListener {

    public final static String STUDY_VIDEO_TRANSLATE_TIMES = "studyVideoTranslateTimes";

    /**
     * Host activity, cast in initData; it supplies the word data, the progress display, step
     * switching and the time total.
     */
    private StudyWordTodayMemory memoryActivity;

    private View rootView;

    private TextView wordNameView;
    private TextView phoneticView;
    private TextView translationView;

    private WaveLineView waveLineView;//录音视图
    private LinearLayout toolsLayout;//录音相关视图

    private ImageView toPlayer;
    private ImageView toRecord;

    private LinearLayout toMaster;//教一教
    private LinearLayout toSpell;//智能拼读
    private LinearLayout toQuickSpell;//快速拼读
    private LinearLayout toMore;//更多

    private ImageView star01;
    private LinearLayout faceLay01;
    private ImageView fractionFace01;
    private TextView fractionStr01;

    private ImageView star02;
    private LinearLayout faceLay02;
    private ImageView fractionFace02;
    private TextView fractionStr02;

    private ImageView star03;
    private LinearLayout faceLay03;
    private ImageView fractionFace03;
    private TextView fractionStr03;

    private Button toExerciseButton;//跟我做


    /**
     * Finished takes, from 0 to 3. startRecording names the next file with recordCount + 1 and
     * refuses at 3, and onRecordStop raises it first, so refreshOralStars sees the number of the
     * take that just ended.
     */
    private int recordCount = 0;//当前录音次数（三次为限）

    /**
     * Same map object as the activity's currentTaskMap, not a copy, so the oral0N entries that
     * refreshOralStars writes land in the activity's task data too.
     */
    private Map<String,Object> wordData = null;//当前播放单词数据
    /**
     * Passed on to switchStep; the video buttons add a playVideoType entry before handing it over.
     * Stays null when the fragment has no arguments.
     */
    private Map<String,Object> params = null;//页面之间跳转需要的参数map

    /**
     * Non-null only while a take runs: startRecording sets it and onRecordStop clears it. The
     * navigation buttons check it to refuse leaving mid-recording.
     */
    private RecordUtils recorder;


    /**
     * Asks for storage read, storage write and microphone together, behind one rationale that
     * joins the storage and audio descriptions.
     */
    private void requestRecordPermission() {
        XXPermissions permissionRequest = XXPermissions.with(this);
        permissionRequest.permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.RECORD_AUDIO)
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean allGranted) {
                        // A partial grant does nothing, so recording starts only once all three
                        // permissions are held.
                        if (allGranted) {
                            //start recording
                            startRecording();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean doNotAskAgain) {
                        ToastUtils.showShortToast(context, "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        if (doNotAskAgain) {
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }

    /**
     * Stores the file of the take just finished under key oral0N, then marks every take present in
     * wordData. The path repeats the name startRecording passed, "recordFileName" + N in the
     * record directory, with a .wav extension; e.g. after the second take recordCount is 2, so
     * oral02 points to recordFileName2.wav. All three keys are checked on each call, so earlier
     * stars stay set and any oral0N already in the shared map shows too.
     */
    private void refreshOralStars(){
        if (wordData != null) {
            String fileName = "recordFileName" + recordCount;
            String filePath = FilePaths.getRecordDir() + File.separator + fileName + ".wav";
            wordData.put("oral0" + recordCount, filePath);

            if (wordData.get("oral01") != null) {
                String oral01 = "" + wordData.get("oral01");
                if (oral01 != null) {
                    star01.setImageResource(R.mipmap.ic_star);
                    // The lambda captures this slot's path, so the star keeps replaying its own
                    // take after later recordings.
                    star01.setOnClickListener(v -> onOral01Click(oral01, v));

                    fractionFace01.setImageResource(R.mipmap.score1);
                    fractionStr01.setTextColor(getResources().getColor(R.color.green));
                    fractionStr01.setText("已跟读");
                }
            }
            if (wordData.get("oral02") != null) {
                String oral02 = "" + wordData.get("oral02");
                if (oral02 != null) {
                    star02.setImageResource(R.mipmap.ic_star);
                    star02.setOnClickListener(v -> onOral02Click(oral02, v));

                    fractionFace02.setImageResource(R.mipmap.score1);
                    fractionStr02.setTextColor(getResources().getColor(R.color.green));
                    fractionStr02.setText("已跟读");
                }
            }
            if (wordData.get("oral03") != null) {
                String oral03 = "" + wordData.get("oral03");
                if (oral03 != null) {
                    star03.setImageResource(R.mipmap.ic_star);
                    star03.setOnClickListener(v -> onOral03Click(oral03, v));

                    fractionFace03.setImageResource(R.mipmap.score1);
                    fractionStr03.setTextColor(getResources().getColor(R.color.green));
                    fractionStr03.setText("已跟读");
                }
            }
        }
    }

    /**
     * Fills the word texts, starts the session timer, chooses which study buttons show, then plays
     * the word once. With wordData null it does nothing, and the timer never starts.
     */
    private void updateView(){
        if (wordData != null) {
            memoryActivity.setStudyProgress(rootView);

            wordNameView.setText(""+wordData.get("wname"));
            phoneticView.setText(""+wordData.get("enPhonetic"));
            translationView.setText(""+wordData.get("translation"));

            // First tick comes one second after display; timerTask reposts itself from there.
            handler.postDelayed(timerTask,1000);

            //有快速拼读视频时只显示快速拼读
            if (wordData.get("quickSpellVideoId") != null && !TextUtils2.isBlank(""+wordData.get("quickSpellVideoId"))) {
                // GONE takes teach and smart spelling out of the layout, so quick spelling is the
                // only video button.
                toMaster.setVisibility(View.GONE);
                toSpell.setVisibility(View.GONE);
                toQuickSpell.setVisibility(View.VISIBLE);
            }else {
                toQuickSpell.setVisibility(View.GONE);

                //有视频或讲解方法即显示，都没有不显示
                if(wordData.get("videoId") != null && !TextUtils2.isBlank(""+wordData.get("videoId"))){
                    toMaster.setVisibility(View.VISIBLE);
                }else if(!TextUtils2.isBlank(""+wordData.get("method"))){
                    toMaster.setVisibility(View.VISIBLE);
                }else {
                    // INVISIBLE keeps the slot's space in the layout, unlike the GONE used in the
                    // quick-spelling branch.
                    toMaster.setVisibility(View.INVISIBLE);
                }

                if (wordData.get("spellVideoId") != null && !TextUtils2.isBlank(""+wordData.get("spellVideoId"))) {
                    toSpell.setVisibility(View.VISIBLE);
                }else {
                    toSpell.setVisibility(View.INVISIBLE);
                }
            }

            //有扩展翻译才有更多
            if (!TextUtils2.isBlank(""+wordData.get("extendTranslation"))) {
                toMore.setVisibility(View.VISIBLE);
            }else {
                toMore.setVisibility(View.INVISIBLE);
            }

            //自己播放一次
            playWordAudio();
        }
    }


    /**
     * 展现更多菜单
     */
    private void showMoreMenu(){
        // Opens a popup holding the extended translation beside the More button; it reads wordData
        // directly.
        View menuLayout = activity.getLayoutInflater().inflate(R.layout.study_plan_word_stat_memory_video_more, null, false);

        int screenHeight = StatusBarUtil.getScreenHeight(activity);
        int popQuestionHeight = screenHeight / 3;

        PopupWindow mModeGuidePopup = new PopupWindow(menuLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        //测量弹框宽度，使其显示在更多按钮左侧下方
        mModeGuidePopup.getContentView().measure(0,0);
        // measure(0,0) passes UNSPECIFIED specs, giving the content's natural width before the
        // popup is shown.
        int measuredWidth = mModeGuidePopup.getContentView().getMeasuredWidth();
        //设置外部点击消失问题
        mModeGuidePopup.setOutsideTouchable(false);
        // Being focusable lets the popup take focus and key events such as back while it is shown.
        mModeGuidePopup.setFocusable(true);
        mModeGuidePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mModeGuidePopup.setAnimationStyle(R.style.popup_window_anim);
        mModeGuidePopup.update();

        Logger.d(measuredWidth);
        // A drop-down anchors at the button's bottom-left corner; an x offset of minus the width
        // puts the popup's right edge on the button's left edge, e.g. a 240px menu starts 240px
        // left of the button.
        mModeGuidePopup.showAsDropDown(toMore, -measuredWidth, 0);

        TextView extendTranslation = (TextView) menuLayout.findViewById(R.id.extendTranslation);
        extendTranslation.setText(""+wordData.get("extendTranslation"));
    }

    /**
     * 播放音频
     */
    private void playWordAudio() {
        if (wordData != null) {
            // The cast requires lessonId to be stored as a Double and truncates it, e.g. 12.0
            // gives folder "12"; a missing value or another type throws here.
            String fileFolder = "" + (int) ((double) wordData.get("lessonId"));
            String audioName = "";

            //音标
            if (UserSession.getInstance().getSoundMode() == 0) {
                //美音
                audioName = ""+wordData.get("usAudio0");
            } else {
                //英音
                audioName = ""+wordData.get("enAudio0");
            }
            // Sound mode 0 picks the US file and any other value the UK one; a blank name for that
            // accent ends here without a toast.
            if (TextUtils2.isBlank(audioName)) return;

            //加载音频
            String wavePath = AudioPlayer.getInstance().getAudioPath(fileFolder, 0, audioName);
            // A blank path is reported to the learner as a missing audio file, and nothing plays.
            if (TextUtils2.isBlank(wavePath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }

            //播放音频
            AudioPlayer.getInstance().play(wavePath);
            // The listener lives on the AudioPlayer singleton, so setting it replaces the one
            // playOralAudio left; only the word play icon is reset when this playback ends.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    toPlayer.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    //播放停止
                    toPlayer.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The animated drawable stays until onStop or onError swaps the static icon back.
            toPlayer.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable)toPlayer.getDrawable()).start();
        }
    }


    //初始化数据
    private void initData(){
        // Requires the host to be StudyWordTodayMemory; any other activity fails this cast.
        memoryActivity = (StudyWordTodayMemory)activity;
        //从activity 中拿到传递过来的数据
        wordData = memoryActivity.currentTaskMap;
        //从fragment 中拿取跳转参数
        Bundle bundle = getArguments();
        if(bundle != null){
            // Unchecked cast: the "paramsMap" argument must be a serializable Map<String,Object>.
            params = (Map<String,Object>)bundle.getSerializable("paramsMap");
        }
    }

    //初始化视图
    private void initViews(){
        // Needs rootView already inflated by onCreateView, since every widget is looked up from
        // it.
        wordNameView = (TextView)rootView.findViewById(R.id.wname);
        phoneticView = (TextView)rootView.findViewById(R.id.enPhonetic);
        translationView = (TextView)rootView.findViewById(R.id.translation);

        waveLineView = (WaveLineView)rootView.findViewById(R.id.waveLineView);//录音视图
        toolsLayout = (LinearLayout)rootView.findViewById(R.id.toolsLay);//录音相关视图

        toPlayer = (ImageView)rootView.findViewById(R.id.toPlayer);
        toRecord = (ImageView)rootView.findViewById(R.id.toRecord);

        toMaster = (LinearLayout)rootView.findViewById(R.id.toMaster);//教一教
        toSpell = (LinearLayout)rootView.findViewById(R.id.toSpell);//智能拼读
        toQuickSpell = (LinearLayout)rootView.findViewById(R.id.toQuickSpell);//快速拼读
        toMore = (LinearLayout)rootView.findViewById(R.id.toMore);//更多

        star01 = (ImageView)rootView.findViewById(R.id.star01);
        faceLay01 = (LinearLayout)rootView.findViewById(R.id.faceLay01);
        fractionFace01 = (ImageView)rootView.findViewById(R.id.fractionFace01);
        fractionStr01 = (TextView)rootView.findViewById(R.id.fractionStr01);

        star02 = (ImageView)rootView.findViewById(R.id.star02);
        faceLay02 = (LinearLayout)rootView.findViewById(R.id.faceLay02);
        fractionFace02 = (ImageView)rootView.findViewById(R.id.fractionFace02);
        fractionStr02 = (TextView)rootView.findViewById(R.id.fractionStr02);

        star03 = (ImageView)rootView.findViewById(R.id.star03);
        faceLay03 = (LinearLayout)rootView.findViewById(R.id.faceLay03);
        fractionFace03 = (ImageView)rootView.findViewById(R.id.fractionFace03);
        fractionStr03 = (TextView)rootView.findViewById(R.id.fractionStr03);

        toExerciseButton = (Button) rootView.findViewById(R.id.toExercise);//跟我做

        //单击事件处理
        waveLineView.setOnClickListener(this);

        // Stars get no listener here; refreshOralStars gives each one its own once its take
        // exists.
        toPlayer.setOnClickListener(this);
        toRecord.setOnClickListener(this);

        toMaster.setOnClickListener(this);
        toSpell.setOnClickListener(this);
        toQuickSpell.setOnClickListener(this);
        toMore.setOnClickListener(this);

        toExerciseButton.setOnClickListener(this);
    }


    //跟读音点击事件处理
    private void onOral01Click(final String oral01,View v){
        // The star is passed in so playOralAudio can animate and then reset that icon; v is not
        // used.
        playOralAudio(oral01,star01);
    }

    private void onOral02Click(final String oral02,View v){
        playOralAudio(oral02,star02);
    }

    private void onOral03Click(final String oral03,View v){
        playOralAudio(oral03,star03);
    }

    //停止录音
    private void onRecordStop(){
        // Null before a recording starts and after it has stopped; a tap on the wave view then changes nothing.
        if(recorder != null){
            // Clearing the field before stopRecord means that if stopping reports back through the
            // listener's onStop, the nested onRecordStop sees null and recordCount rises once, not
            // twice.
            RecordUtils stopping = recorder;
            recorder = null;
            stopping.stopRecord();

            // Brings back the record controls that startRecording hid.
            toolsLayout.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();//停止波形动画

            //录音次数加1
            recordCount++;

            //刷新声音视图
            refreshOralStars();
        }
    }

    /**
     * 开始录音（讲单词）
     *
     */
    private void startRecording(){
        // From the fourth request on, this returns silently, even after the permission prompt.
        if (recordCount >= 3) {
            return;
        }

        // Takes are numbered from 1, matching the oral0N key refreshOralStars writes after the
        // increment.
        String fileName = "recordFileName" + (recordCount + 1);
        String folder = FilePaths.getRecordDir();//录音文件夹
        // A new recorder for each take; its reference is what the navigation guards and
        // onRecordStop check.
        recorder = new RecordUtils(getContext());
        recorder.prepare()
                .startRecord(fileName, folder, 20, new RecordUtils.RecordVolumeListener() {
                    @Override
                    public void onVolumeChanged(int volume) {
                        if (waveLineView != null) {
                            waveLineView.setVolume(volume);
                        }
                    }

                    @Override
                    public void onStop() {
                        // When the recorder ends a take itself, it goes through the same path as
                        // tapping the wave view.
                        onRecordStop();
                    }
                });

        //录音控制
        toolsLayout.setVisibility(View.INVISIBLE);
        waveLineView.setVisibility(View.VISIBLE);
        waveLineView.startAnim();

        //停止播放
        AudioPlayer.getInstance().stop();
        // Stops any word audio so it is not playing during the take, and shows the idle play icon.
        toPlayer.setImageResource(R.mipmap.playbtn_02);
    }


    /**
     * 播放音频
     */
    public void playOralAudio(String mOralAudioPath,ImageView icon) {
        // A blank path does nothing; a path whose file does not exist gets a toast asking for a
        // recording first.
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            if (!(new File(mOralAudioPath)).exists()) {
                ToastUtils.showShortToast(getContext(), "请先进行语音测评，然后再播放录音！");
                return;
            }
            AudioPlayer.getInstance().play(mOralAudioPath);
            // Replaces the singleton listener, so when this playback ends only the given star
            // returns to its static icon.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    icon.setImageResource(R.mipmap.ic_star);
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                }

                @Override
                public void onStop() {
                    icon.setImageResource(R.mipmap.ic_star);
                }
            });
            icon.setImageResource(R.drawable.play_oral_anim_btn);
            ((AnimationDrawable)icon.getDrawable()).start();
        }
    }


    @Override
    public void onClick(View v) {
        // The three video buttons and the exercise button refuse to leave while recorder is
        // non-null and not idle.
        switch (v.getId()){
            case R.id.waveLineView://结束录音
                onRecordStop();
                break;
            case R.id.toPlayer://播放
                playWordAudio();
                break;

            case R.id.toRecord://录音
                //开始录音
                requestRecordPermission();
                break;

            case R.id.toMaster://教一教
                if(FastClickGuard.isFastClick()) return;//防快速点击机制

                if(recorder != null && !recorder.isIdle()) return;

                // Values 0, 1 and 2 mark teach, smart spelling and quick spelling; the entry is
                // written into params itself before the step switch.
                params.put("playVideoType",0);
                memoryActivity.switchStep(StudyWordTodayMemory.STEP_FINISH,params);
                break;

            case R.id.toSpell://智能拼读
                if(recorder != null && !recorder.isIdle()) return;

                params.put("playVideoType",1);
                memoryActivity.switchStep(StudyWordTodayMemory.STEP_FINISH,params);
                break;

            case R.id.toQuickSpell://快速拼读
                if(recorder != null && !recorder.isIdle()) return;

                params.put("playVideoType",2);
                memoryActivity.switchStep(StudyWordTodayMemory.STEP_FINISH,params);
                break;

            case R.id.toMore:
                showMoreMenu();
                break;

            case R.id.toExercise://跟我做
                if(FastClickGuard.isFastClick()) return;//防快速点击机制

                if(recorder != null && !recorder.isIdle()) return;

                // Passes params unchanged to the extreme-review step.
                memoryActivity.switchStep(StudyWordTodayMemory.STEP_EXTREME_REVIEW,params);
                break;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root ignores the layout root's layout_* attributes; initData runs
        // before initViews and updateView because both rely on the data and views it prepares.
        rootView = inflater.inflate(R.layout.study_word_today_memory_video_no_v4, null);

        //初始化数据
        initData();
        //初始化视图
        initViews();
        //更新视图
        updateView();

        return  rootView;
    }


    /**
     * Seconds on screen: starts at 1 and timerTask adds one per tick, up to a cap of 601.
     */
    private int elapsedSeconds=1;//经过的时间
    Handler handler = new Handler();
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // Reposts while the count is at most 600; the tick that brings it to 601 ends the
            // chain. E.g. a view destroyed 5.5 seconds after display saw five ticks and reports 6.
            if(elapsedSeconds <= (10 * 60)){
                handler.postDelayed(this,1000);
            }else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    @Override
    public void onDestroyView() {
        //累计经过的时间
        memoryActivity.addTotalTime(elapsedSeconds);

        AudioPlayer.getInstance().release();

        if (handler!= null){
            // Dropping the pending tick keeps the timer from running after the view is gone; the
            // total was already handed over above.
            handler.removeCallbacks(timerTask);
        }

        super.onDestroyView();
    }
}
