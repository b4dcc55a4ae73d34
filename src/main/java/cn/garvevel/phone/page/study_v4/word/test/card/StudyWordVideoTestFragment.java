/*
 * Runs a word-study step that shows a word's spelling, phonetic and translation, plays its stored
 * pronunciation, and lets the learner record up to three spoken attempts that a speech engine
 * scores. Each score is posted to the server, written back into the host activity's current word
 * map under keys oral01 to oral03, and drawn into three result slots. The host activity supplies
 * the word, receives the seconds spent when the view is destroyed, and is told which step to
 * switch to when the learner picks a video or the exercise. A one-second handler timer counts time
 * on the page, and a submitting flag holds step changes while a score is being saved.
 */
package cn.garvevel.phone.page.study_v4.word.test.card;

import android.content.Intent;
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

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.page.study_v4.common.StudyDialogOralOtherResultActivity;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;
import session.UserSession;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.util.List;
import java.util.Map;

public class StudyWordVideoTestFragment extends BaseFragment implements View.OnClickListener {

    public static final String VIDEO_TRANSLATE_TIMES_KEY = "studyVideoTranslateTimes";

    /* 实例对象 */
    private View rootView;
    private LorsaNoUtils lorsaNoUtils;
    private StudyWordTestMemory memoryTest;

    /* 文字信息 */
    private TextView wordName;
    private TextView enPhonetic;
    private TextView translation;

    /* 声波图 */
    private WaveLineView waveLine;

    /* 朗读 */
    private LinearLayout toolsLayout;
    private ImageView toPlayerButton;
    private ImageView toRecordButton;

    private Button exerciseButton;

    private LinearLayout toMasterButton;

    private LinearLayout toSpellButton;

    /* 更多解释 */
    private LinearLayout toMoreButton;
    private ImageView star01;
    private LinearLayout faceLayout01;
    private ImageView fractionFace01;
    private TextView fractionText01;
    private ImageView star02;
    private LinearLayout faceLayout02;
    private ImageView fractionFace02;
    private TextView fractionText02;
    private ImageView star03;
    private LinearLayout faceLayout03;
    private ImageView fractionFace03;
    private TextView fractionText03;

    /* 参数数据对象 */
    private int oralCount = 0;
    /**
     * Holds the host's currentTask map itself, so every put made here, such as a saved score, is
     * also seen by the host activity.
     */
    private Map<String,Object> wordMap = null;
    /**
     * Read from the fragment arguments. The master and spell taps add playVideoType to it before
     * handing it to the next step, so that step can tell which video was asked for.
     */
    private Map<String,Object> paramsMap = null;
    private boolean submitting = false;

    /**
     * Starts at 1 and grows by one per timer tick. Ticking stops once it passes 600: after 600
     * ticks it reads 601 and no further tick is posted, so at most 601 is reported to the host.
     */
    private int elapsedSeconds = 1;
    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * fragment, and the timer ticks run there.
     */
    Handler handler = new Handler();
    /**
     * Each run counts one second and posts itself again, forming a repeating one-second tick that
     * bindWordData starts and onDestroyView cancels.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            // At 600 the check still passes and one more tick is posted; the following tick raises
            // the count to 601 and takes the else branch.
            if(elapsedSeconds <= 600){
                handler.postDelayed(timerTask, 1*1000);
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * Must run before bindWordData and the click handlers, which read both maps. The cast requires
     * the host activity to be a StudyWordTestMemory; any other host throws ClassCastException
     * here.
     */
    private void initParams() {
        memoryTest =(StudyWordTestMemory) activity;
        wordMap = memoryTest.currentTask;
        // 外界传的参数
        Bundle arguments = getArguments();
        if(arguments != null){
            // Stays null when the fragment was created without arguments.
            paramsMap = (Map<String, Object>) arguments.getSerializable("paramsMap");
        }
    }

    /**
     * 加载录音点评功能
     */
    private void initLorsaNo() {
        // The listener is set before any evaluation can start, because startLorsaNo is only
        // reached through a permission callback after the view is built.
        lorsaNoUtils = new LorsaNoUtils(context);
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onVolumeChanged(int volume) {
                com.orhanobut.logger.Logger.d("音量：" + volume);
                // The volume callback may arrive while views are being torn down, so the wave view
                // is checked before use.
                if (waveLine != null) {
                    waveLine.setVolume(volume);
                }
            }

            @Override
            public void onStopped() {
                com.orhanobut.logger.Logger.d("开始给服务器发送数据进行解析，解析数据");
                // Recording has ended and the engine is now scoring; the loading dialog covers
                // that wait and is dismissed in onResult or onError.
                showLoadingDialog();
            }

            @Override
            public void onResult(String rJson, String rUrl) {
                com.orhanobut.logger.Logger.d("评测完成：" + rJson);
                com.orhanobut.logger.Logger.d("评测完成：" + rUrl);
                // Restores the tool bar hidden by startLorsaNo and stops the wave animation before
                // the result is saved, so the page is usable again while the save request runs.
                toolsLayout.setVisibility(View.VISIBLE);
                waveLine.stopAnim();
                dismissLoadingDialog();
                saveOralResult(wordMap, rUrl, rJson);
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine engine, lorsano.core.EvalException error) {
                com.orhanobut.logger.Logger.d("评测失败：" + engine.getName());
                // No save request follows a failed evaluation, so the flag is cleared here instead
                // of in the save callback's onFinish.
                submitting = false;
                toolsLayout.setVisibility(View.VISIBLE);
                waveLine.stopAnim();
                dismissLoadingDialog();
            }

            @Override
            public void onStart() {
                com.orhanobut.logger.Logger.d("开始评测");
                // submitting is set when an evaluation starts and cleared when it fails or in the
                // save request's finish callback. While it is true, the master, spell and exercise
                // buttons ignore taps, so the step cannot change while a result is still being
                // saved.
                submitting = true;
            }
        });
    }

    private void initViews() {
        wordName = (TextView) rootView.findViewById(R.id.wname);
        enPhonetic = (TextView) rootView.findViewById(R.id.enPhonetic);
        translation = (TextView) rootView.findViewById(R.id.translation);
        waveLine = (WaveLineView) rootView.findViewById(R.id.waveLineView);
        toolsLayout = (LinearLayout) rootView.findViewById(R.id.toolsLay);
        toPlayerButton = (ImageView) rootView.findViewById(R.id.toPlayer);
        toRecordButton = (ImageView) rootView.findViewById(R.id.toRecord);
        toMasterButton = (LinearLayout) rootView.findViewById(R.id.toMaster);
        toSpellButton = (LinearLayout) rootView.findViewById(R.id.toSpell);
        toMoreButton = (LinearLayout) rootView.findViewById(R.id.toMore);
        // 打分结果视图
        star01 = (ImageView) rootView.findViewById(R.id.star01);
        faceLayout01 = (LinearLayout) rootView.findViewById(R.id.faceLay01);
        fractionFace01 = (ImageView) rootView.findViewById(R.id.fractionFace01);
        fractionText01 = (TextView) rootView.findViewById(R.id.fractionStr01);
        star02 = (ImageView) rootView.findViewById(R.id.star02);
        faceLayout02 = (LinearLayout) rootView.findViewById(R.id.faceLay02);
        fractionFace02 = (ImageView) rootView.findViewById(R.id.fractionFace02);
        fractionText02 = (TextView) rootView.findViewById(R.id.fractionStr02);
        star03 = (ImageView) rootView.findViewById(R.id.star03);
        faceLayout03 = (LinearLayout) rootView.findViewById(R.id.faceLay03);
        fractionFace03 = (ImageView) rootView.findViewById(R.id.fractionFace03);
        fractionText03 = (TextView) rootView.findViewById(R.id.fractionStr03);
        exerciseButton = (Button) rootView.findViewById(R.id.toExercise);
        // The star and face views of the result slots are not registered here; showOralResults
        // gives each its own listener once that slot has a score.
        waveLine.setOnClickListener(this);
        toPlayerButton.setOnClickListener(this);
        toRecordButton.setOnClickListener(this);
        toMasterButton.setOnClickListener(this);
        toSpellButton.setOnClickListener(this);
        toMoreButton.setOnClickListener(this);
        exerciseButton.setOnClickListener(this);
    }

    /**
     * 停止录音服务
     */
    private void stopLorsaNo() {
        // Only acts once initLorsaNo has created the engine. Besides stopping the engine, it
        // restores the tool bar and stops the wave view, undoing what startLorsaNo changed.
        if (lorsaNoUtils != null) {
            lorsaNoUtils.stopEvaluation();
            toolsLayout.setVisibility(View.VISIBLE);
            waveLine.stopAnim();
        }
    }

    /**
     * 点击开始录音点评
     */
    private void startLorsaNo() {
        // Allows a new recording only while fewer than three scores have been saved; oralCount
        // rises only on a successful save, so a failed attempt does not use up a slot.
        if (lorsaNoUtils != null && wordMap!=null && oralCount<3) {
            // The word text is what the engine scores the recording against, so a blank word
            // starts nothing.
            String wname = wordMap.get("wname") + "";
            if(!TextUtils2.isBlank(wname)){
                // The user's speech grade setting goes to the engine and is sent again with the
                // saved result.
                lorsaNoUtils.startEvaluation(wname, UserSession.getInstance().getSpeechGradeStr());
                // INVISIBLE rather than GONE keeps the tool bar's space, so the layout does not
                // shift while the wave view is shown.
                toolsLayout.setVisibility(View.INVISIBLE);
                waveLine.setVisibility(View.VISIBLE);
                waveLine.startAnim();
                // 录音时停止播放音频
                AudioPlayer.getInstance().stop();
                toPlayerButton.setImageResource(R.mipmap.playbtn_02);
            }
        }
    }

    /**
     * 申请录音权限
     */
    private void checkRecordPermission() {
        // Requests storage and audio-recording access together; the interceptor shows one
        // rationale that joins the storage and microphone texts.
        XXPermissions.with(this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Recording starts only when every requested permission was granted; a
                        // partial grant does nothing.
                        if (all) {
                            // 发起录音评测
                            startLorsaNo();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(context, "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        // When the system will no longer prompt, the app settings page is opened
                        // so the user can grant access by hand.
                        if (never) {
                            XXPermissions.startPermissionActivity(context, permissions);
                        }
                    }
                });
    }

    /**
     * 显示录音评测结果
     */
    private void showOralResults(){
        // Redraws every slot that has a stored result, so calling it after each save refreshes all
        // earlier scores too. Slots with no entry keep their layout defaults.
        if(wordMap==null){
            return;
        }

        /**
         * ------------------------------------------------------
         * 第1次评测结果
         * ------------------------------------------------------
         */
        if(wordMap.get("oral01")!=null){
            // Entries are maps stored by saveOralResult; the first slot shows the first saved
            // attempt.
            final Map<String,Object> oralData = (Map<String, Object>) (wordMap.get("oral01"));
            if(oralData != null){
                // 设置音频播放
                star01.setImageResource(R.mipmap.ic_star);
                star01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String audioUrl = oralData.get("audioUrl") + "";
                        playOralAudio(audioUrl, star01);
                    }
                });
                // 设置等级文字
                int scoreGrade = (int)(((double)oralData.get("scoreGrade")));
                // Grade 1 shows score1 in green, 2 shows score2 in orange, 3 shows score3 in red,
                // and any other value, including 0, shows score0 in black.
                if(scoreGrade==1){
                    fractionFace01.setImageResource(R.mipmap.score1);
                    fractionText01.setTextColor(getResources().getColor(R.color.green));
                } else if(scoreGrade==2){
                    fractionFace01.setImageResource(R.mipmap.score2);
                    fractionText01.setTextColor(getResources().getColor(R.color.orange));
                } else if(scoreGrade==3){
                    fractionFace01.setImageResource(R.mipmap.score3);
                    fractionText01.setTextColor(getResources().getColor(R.color.red));
                } else {
                    fractionFace01.setImageResource(R.mipmap.score0);
                    fractionText01.setTextColor(getResources().getColor(R.color.text_black));
                }
                // 设置分数
                fractionText01.setText(oralData.get("scoreFloat") + "分");
                // 查看更多点评
                faceLayout01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StudyDialogOralOtherResultActivity.class);
                        // The stored id is a Double, so it is cast to int before being turned into
                        // text; an id of 42.0 is passed as "42".
                        intent.putExtra("speechId", "" + (int)((double)oralData.get("speechId")));
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * ------------------------------------------------------
         * 第2次评测结果
         * ------------------------------------------------------
         */
        if(wordMap.get("oral02")!=null){
            // Same handling as the first slot, for the second saved attempt and its own views.
            final Map<String,Object> oralData = (Map<String, Object>) (wordMap.get("oral02"));
            if(oralData != null){
                // 设置音频播放
                star02.setImageResource(R.mipmap.ic_star);
                star02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String audioUrl = oralData.get("audioUrl") + "";
                        playOralAudio(audioUrl, star02);
                    }
                });
                // 设置等级文字
                int scoreGrade = (int)(((double)oralData.get("scoreGrade")));
                if(scoreGrade==1){
                    fractionFace02.setImageResource(R.mipmap.score1);
                    fractionText02.setTextColor(getResources().getColor(R.color.green));
                } else if(scoreGrade==2){
                    fractionFace02.setImageResource(R.mipmap.score2);
                    fractionText02.setTextColor(getResources().getColor(R.color.orange));
                } else if(scoreGrade==3){
                    fractionFace02.setImageResource(R.mipmap.score3);
                    fractionText02.setTextColor(getResources().getColor(R.color.red));
                } else {
                    fractionFace02.setImageResource(R.mipmap.score0);
                    fractionText02.setTextColor(getResources().getColor(R.color.text_black));
                }
                // 设置分数
                fractionText02.setText(oralData.get("scoreFloat") + "分");
                // 查看更多点评
                faceLayout02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StudyDialogOralOtherResultActivity.class);
                        intent.putExtra("speechId", "" + (int)((double)oralData.get("speechId")));
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * ------------------------------------------------------
         * 第3次评测结果
         * ------------------------------------------------------
         */
        if(wordMap.get("oral03")!=null){
            // Same handling again, for the third attempt; no fourth slot exists because
            // startLorsaNo stops at three.
            final Map<String,Object> oralData = (Map<String, Object>) (wordMap.get("oral03"));
            if(oralData != null){
                // 设置音频播放
                star03.setImageResource(R.mipmap.ic_star);
                star03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String audioUrl = oralData.get("audioUrl") + "";
                        playOralAudio(audioUrl, star03);
                    }
                });
                // 设置等级文字
                int scoreGrade = (int)(((double)oralData.get("scoreGrade")));
                if(scoreGrade==1){
                    fractionFace03.setImageResource(R.mipmap.score1);
                    fractionText03.setTextColor(getResources().getColor(R.color.green));
                } else if(scoreGrade==2){
                    fractionFace03.setImageResource(R.mipmap.score2);
                    fractionText03.setTextColor(getResources().getColor(R.color.orange));
                } else if(scoreGrade==3){
                    fractionFace03.setImageResource(R.mipmap.score3);
                    fractionText03.setTextColor(getResources().getColor(R.color.red));
                } else {
                    fractionFace03.setImageResource(R.mipmap.score0);
                    fractionText03.setTextColor(getResources().getColor(R.color.text_black));
                }
                // 设置分数
                fractionText03.setText(oralData.get("scoreFloat") + "分");
                // 查看更多点评
                faceLayout03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StudyDialogOralOtherResultActivity.class);
                        intent.putExtra("speechId", "" + (int)((double)oralData.get("speechId")));
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * Fills the page from wordMap, shows or hides the video and extra-meaning buttons, starts the
     * page timer and plays the word once. Does nothing when the host has no current word.
     */
    private void bindWordData() {
        if (wordMap != null) {
            // 绑定学习进度
            memoryTest.setStudyProgress(rootView);
            // 单词信息
            wordName.setText("" + wordMap.get("wname"));
            enPhonetic.setText("" + wordMap.get("enPhonetic"));
            translation.setText("" + wordMap.get("translation"));
            // 开始计时
            handler.postDelayed(timerTask, 1*1000);
            // Values are turned into strings with "" + value before the blank check. A missing
            // video id counts as blank, so the button for it is not shown.
            if(wordMap.get("videoId") != null && !TextUtils2.isBlank("" + wordMap.get("videoId"))){
                // The master button shows when the word has a video id, or else when it has a
                // method text, as the fallback branch checks.
                toMasterButton.setVisibility(View.VISIBLE);
            } else {
                // Without a video id the button still shows if a method text is present.
                if(!TextUtils2.isBlank("" + wordMap.get("method"))){
                    toMasterButton.setVisibility(View.VISIBLE);
                } else {
                    toMasterButton.setVisibility(View.INVISIBLE);
                }
            }
            // The spell button depends only on the spell video id; it has no fallback.
            if(wordMap.get("spellVideoId") != null && !TextUtils2.isBlank("" + wordMap.get("spellVideoId"))){
                toSpellButton.setVisibility(View.VISIBLE);
            } else {
                toSpellButton.setVisibility(View.INVISIBLE);
            }
            // 更多解释
            if(!TextUtils2.isBlank("" + wordMap.get("extendTranslation"))){
                // Shown only when extra meaning text exists, since the popup from this button
                // shows nothing else.
                toMoreButton.setVisibility(View.VISIBLE);
            } else {
                toMoreButton.setVisibility(View.INVISIBLE);
            }
            // 播放音频
            playAudio();
        }
    }

    /**
     * 录音点评处理
     */
    private void saveOralResult(final Map<String,Object> word, final String audioUrl, String jsonResult){
        // The word id must be stored as a Double for this cast. The request carries the study
        // type, the word id as task id, the speech grade, the recording's URL and the engine's raw
        // JSON.
        int wordId = (int) (((double)word.get("wordId")));
        float speechGrade = UserSession.getInstance().getSpeechGradeStr();
        // Tagged with the fragment and sent without caching, so each save reaches the server.
        final com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("speech/saveForWord"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpRequest.params("studyType", "0");
        httpRequest.params("studyTaskId", wordId + "");
        httpRequest.params("speechGrade", speechGrade + "");
        httpRequest.params("audioUrl", audioUrl);
        httpRequest.params("result", jsonResult);
        httpRequest.execute(new DialogCallback<cn.garvevel.phone.form.Resp<Map<String,Object>>>(context) {
            @Override
            public void onFinish() {
                // Runs after success or error, clearing the flag set in the engine's onStart so
                // step changes are allowed again.
                submitting = false;
                super.onFinish();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<cn.garvevel.phone.form.Resp<Map<String,Object>>> response) {
                // Failures go to the shared request-error handler; oralCount is not raised, so the
                // attempt can be repeated.
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<cn.garvevel.phone.form.Resp<Map<String,Object>>> response) {
                cn.garvevel.phone.form.Resp<Map<String, Object>> resp = response.body();
                // Code "0" marks success; any other code shows the server's message and leaves the
                // saved results unchanged.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        // Counts the attempt and builds its key: after the first success oralCount
                        // is 1 and the data is stored as oral01, the second becomes oral02. The
                        // recording URL is added so the slot's star can replay it.
                        oralCount++;
                        data.put("audioUrl", audioUrl);
                        word.put("oral0" + oralCount, data);
                        showOralResults();
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * 显示更多解释
     */
    private void showMoreWindow() {
        // Builds a popup from its own layout each time the button is tapped and fills it with the
        // extra meaning text.
        View layout = activity.getLayoutInflater().inflate(R.layout.study_plan_word_stat_memory_video_more, null, false);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        int sh = StatusBarUtil.getScreenHeight(activity)/3;
        final PopupWindow popToolsWindow = new PopupWindow(layout, width, height, false);
        // The content is measured with unspecified size before it is shown, so its natural width
        // is known for the offset.
        popToolsWindow.getContentView().measure(0, 0);
        // Passed negated as the x offset, shifting the popup left by its own width from the
        // button's left edge so it opens beside the button.
        int popupWidth = popToolsWindow.getContentView().getMeasuredWidth();
        popToolsWindow.setOutsideTouchable(false);
        // Focusable so the popup takes key events such as back; the transparent background lets it
        // be dismissed without adding a visible frame.
        popToolsWindow.setFocusable(true);
        popToolsWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popToolsWindow.setAnimationStyle(R.style.popup_window_anim); // 显示和消失
        popToolsWindow.update();
        com.orhanobut.logger.Logger.d(popupWidth);
        // 第一个参数为要对齐的View，第二个x轴偏移量，第三个y轴偏移量
        popToolsWindow.showAsDropDown(toMoreButton, -popupWidth, 0);
        // 绑定数据
        TextView translation = (TextView) layout.findViewById(R.id.extendTranslation);
        // Uses the same key that decided whether the button is visible in bindWordData.
        translation.setText("" + wordMap.get("extendTranslation"));
    }

    /**
     * 点击播放
     */
    private void playAudio() {
        // Plays the word's stored pronunciation from a local file. It is called when the page
        // opens and on every play tap.
        if (wordMap != null) {
            // The lesson id must be stored as a Double; it is turned into an int string to build
            // the audio path.
            String lessonId = "" + (int)(((double)wordMap.get("lessonId")));
            String audioName = "";
            // Sound mode 0 selects the US recording, any other value the UK one.
            if (UserSession.getInstance().getSoundMode() == 0) {
                audioName = "" + wordMap.get("usAudio0");
            } else {
                audioName = "" + wordMap.get("enAudio0");
            }
            if (!TextUtils2.isBlank(audioName)) {
                // An empty path means no local file was found, so a toast is shown and nothing
                // plays.
                String absPath = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audioName);
                if (TextUtils2.isBlank(absPath)) {
                    ToastUtils.showShortToast(context, "音频文件不存在!");
                    return;
                }
                // The listener below puts the idle icon back when playback stops or fails.
                AudioPlayer.getInstance().play(absPath);
                AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                    @Override
                    public void onError() {
                        ToastUtils.showShortToast(context, "音频文件播放失败!");
                        toPlayerButton.setImageResource(R.mipmap.playbtn_02);
                    }

                    @Override
                    public void onStop() {
                        toPlayerButton.setImageResource(R.mipmap.playbtn_02);
                    }
                });
                // Swaps in the animated play drawable and starts it to show playback in progress;
                // the listener callbacks replace it with the still image.
                toPlayerButton.setImageResource(R.drawable.play_anim_btn);
                ((AnimationDrawable)toPlayerButton.getDrawable()).start();
            }
        }
    }

    /**
     * Replays a saved attempt from its URL and animates the star of that slot; a blank URL does
     * nothing.
     */
    public void playOralAudio(String mOralAudioPath, final ImageView imageView) {
        if (TextUtils2.isBlank(mOralAudioPath)) {
            return;
        } else {
            // The listener is tied to the given star, so only that slot's icon is reset when
            // playback ends or fails.
            AudioPlayer.getInstance().play(mOralAudioPath);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    imageView.setImageResource(R.mipmap.ic_star);
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                }

                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.ic_star);
                }
            });
            // Uses a separate animated drawable from the word play button, and resets to ic_star,
            // the icon set in showOralResults.
            imageView.setImageResource(R.drawable.play_oral_anim_btn);
            ((AnimationDrawable)imageView.getDrawable()).start();
        }
    }

    @Override
    public void onClick(View view) {
        // All views registered in initViews arrive here; the result slot views use their own
        // listeners.
        switch (view.getId()) {
            case R.id.waveLineView:
                // 停止评测
                stopLorsaNo();
                break;
            case R.id.toPlayer:
                playAudio();
                break;
            case R.id.toRecord:
                // 发起录音评测
                checkRecordPermission();
                break;
            case R.id.toMaster:
                // Both the fast-tap guard and the submitting flag must pass before the step
                // changes.
                if (FastClickGuard.isFastClick()) return;
                if (submitting) return;
                // Type 0 asks the report step for the word's main video, type 1 for the spelling
                // video; both go to the same step with the shared paramsMap.
                paramsMap.put("playVideoType", 0);
                memoryTest.switchStep(StudyWordTestMemory.STEP_REPORT, paramsMap);
                break;
            case R.id.toSpell:
                if (submitting) return;
                paramsMap.put("playVideoType", 1);
                memoryTest.switchStep(StudyWordTestMemory.STEP_REPORT, paramsMap);
                break;
            case R.id.toMore:
                // 显示更多解释
                showMoreWindow();
                break;
            case R.id.toExercise:
                if (FastClickGuard.isFastClick()) return;
                if (submitting) return;
                // Moves on to the result step without adding a video type to the parameters.
                memoryTest.switchStep(StudyWordTestMemory.STEP_RESULT, paramsMap);
                break;
        }
    }

    /**
     * 加载布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each step reads what the one before it set. initParams fetches wordMap from the host
        // activity, initViews binds the views, and bindWordData then uses both. initLorsaNo runs
        // last, so no evaluation callback can arrive before the views exist.
        rootView = inflater.inflate(R.layout.study_word_test_memory_video_no_v4, null);
        initParams();
        initViews();
        bindWordData();
        initLorsaNo();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Hands the time counted on this page to the host before the view goes, then frees the
        // audio player and cancels any evaluation still running.
        memoryTest.addTotalSeconds(elapsedSeconds);
        AudioPlayer.getInstance().release();
        if (lorsaNoUtils != null) {
            lorsaNoUtils.cancelEvaluation();
        }
        if(handler!=null){
            // Removing the pending tick stops the timer, so it does not keep running after the
            // view is gone.
            handler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }
}
