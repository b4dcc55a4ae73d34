/*
 * Runs the spelling step of a word card. The word's letters, reversed and trimmed, appear as
 * tappable tiles in an AnimatedRandomLayout, and each tap appends that letter to the spelling
 * line. A tap that leaves a wrong prefix sets the isFirstSpell flag in paramsMap. When every tile
 * has been used, the result is saved to the host activity and sent to the server as right or
 * wrong, after which the host switches to the word-card step. A Handler counts the seconds spent
 * on the screen, and onDestroyView adds them to the host's study time and stops audio.
 */
package cn.garvevel.phone.page.study_v4.word.plan.card;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import session.UserSession;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.randomLayout.AnimatedRandomLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.RandomResources;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

public class StudyWordSpellFragment extends BaseFragment implements View.OnClickListener{
    public static final String SPELL_SELECT_STR_KEY = "spellSelectStr" ;
    private View contentView;
    private Typeface typeface;
    private AnimatedRandomLayout animatedRandomLayout;
    private ImageView studyPlayer;
    private TextView studySpellContent;
    /**
     * The current word's data, taken from paramsMap. When it is null, startSession, playAudio,
     * setupLetters and both submit methods return early.
     */
    private Map<String, Object> learningTasks = null;
    /**
     * Step state passed in the arguments and handed on to switchStep. It carries markType,
     * impressResult, isFirstTranslant and the isFirstSpell flag, all read back as unboxed ints.
     */
    private Map<String, Object> paramsMap = null;
    private Button studyToRefresh;
    public static final int STATE_IDLE = 0;
    public static final int STATE_ACTIVE = 1;
    private StudyWordMemory activity;
    /**
     * Tile letters in tile order, set by setupLetters; getCount uses their length as the tile
     * count.
     */
    private char[] spellLetters;
    public static final String FIRST_SPELL_KEY = "isFirstSpell";
    /**
     * Seconds counter starting at 1; updateTimer adds one per tick and stops rescheduling once the
     * value passes 600, so it ends at 601.
     */
    private int second = 1;
    Handler handler = new Handler();
    Runnable updateTimer = new Runnable() {
        @Override
        public void run() {
            second ++;
            if(second <=600){
                // 每秒计时一次，最多600秒
                handler.postDelayed(updateTimer, 1000);
            }else{
                // After the tick that makes second 601, no further post is made; this only clears
                // any copy still pending.
                handler.removeCallbacks(updateTimer);
            }
        }};
    /**
     * Runs only when task data is present: it sets the host's title and progress view, starts the
     * one-second timer, plays the word audio and lays out the letter tiles. initViews must have
     * run first, because every step touches views.
     */
    private void startSession() {
        if(learningTasks != null){
            activity.setReportTitle(learningTasks);
            activity.setExamProgress(contentView);
            handler.postDelayed(updateTimer, 1000);
            playAudio();
            setupLetters();
        }
    }

    /**
     * Sends the task as correct. taskId arrives as a Double and is cut to an integer string, so
     * 1024.0 becomes "1024". markType 1, 2 and 4 become "1", "2" and "5"; 3 becomes "3" when
     * impressResult is 0 and "4" otherwise; any other value keeps the default "2".
     */
    private void submitRight() { // 提交正确
        if (learningTasks == null) {
            return;
        }
        final String taskId = (int) ((Double) learningTasks.get("taskId")).doubleValue() + "";
        int markType = (int) paramsMap.get("markType");    // 根据markType确定提交值
        String markTypeStr = "2";
        switch (markType) {
            case 1:
                markTypeStr = "1";
                break;
            case 2:
                markTypeStr = "2";
                break;
            case 3:
                int impressResult = (int) paramsMap.get("impressResult");
                markTypeStr = impressResult == 0 ? "3" : "4";
                break;
            case 4:
                markTypeStr = "5";
                break;
        }
        ((PostRequest)((PostRequest)((PostRequest)((PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/updateForRight")).tag(this)).cacheMode(CacheMode.NO_CACHE)).params("taskId", taskId)).params("markType", markTypeStr)).execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> respBody = response.body();
                // Only code "0" moves the host on to STEP_WORD_CARD with the same paramsMap;
                // otherwise the message is shown and the fragment stays on this step.
                if ("0".equals(respBody.getCode())) {
                    activity.switchStep(StudyWordMemory.STEP_WORD_CARD, paramsMap);
                } else {
                    ToastUtils.showShortToast(context, respBody.getMsg());

                }
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);

            }
        });
    }

    /**
     * Uses the same taskId and markType mapping as submitRight and adds per-part results. trans is
     * "1" when isFirstTranslant is 0, and spell is "1" when isFirstSpell is 0, so a word spelled
     * right but translated wrong still reports spell "1".
     */
    private void submitWrong() {  // 提交错误
        if (learningTasks == null) {
            return;
        }
        final String taskId = (int) ((Double) learningTasks.get("taskId")).doubleValue() + "";
        int markType = (int) paramsMap.get("markType");    // 根据markType确定提交值
        String markTypeStr = "2";
        switch (markType) {
            case 1:
                markTypeStr = "1";
                break;
            case 2:
                markTypeStr = "2";
                break;
            case 3:
                int impressResult = (int) paramsMap.get("impressResult");
                markTypeStr = impressResult == 0 ? "3" : "4";
                break;
            case 4:
                markTypeStr = "5";
                break;
        }
        int isFirstTranslant = (int) paramsMap.get("isFirstTranslant");
        String trans = isFirstTranslant == 0 ? "1" : "0";
        int isFirstSpell = (int) paramsMap.get("isFirstSpell");
        String spell = isFirstSpell == 0 ? "1" : "0";
        ((PostRequest)((PostRequest)((PostRequest)((PostRequest)((PostRequest)((PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studyWordShorthand/updateForWrong")).tag(this)).cacheMode(CacheMode.NO_CACHE)).params("taskId", taskId)).params("markType", markTypeStr)).params("trans", trans)).params("spell", spell)).execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> respBody = response.body();
                if ("0".equals(respBody.getCode())) {
                    activity.switchStep(StudyWordMemory.STEP_WORD_CARD, paramsMap);
                } else {
                    ToastUtils.showShortToast(context, respBody.getMsg());

                }
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);

            }
        });
    }

    /*** 每敲击一个字母，判断拼写是否仍为单词开头，否则记为拼写错误*/
    private void onLetterClicked(TextView tv) {
        String letter = tv.getText().toString();
        String spellContent = studySpellContent.getText().toString();
        String transTitle = String.valueOf(learningTasks.get("wname"));
        String letterStcContent = spellContent+letter;
        // The check uses the text before it is shown, compared against the raw wname. For "cat",
        // tapping c then t gives "ct", which is not a prefix, so the flag becomes 1 and stays set
        // until refresh.
        if(!transTitle.startsWith(letterStcContent)){
            paramsMap.put(FIRST_SPELL_KEY, 1);
        }
        studySpellContent.setText(letterStcContent);
        // The tapped tile is removed from the layout and disabled, so its letter cannot be
        // appended twice.
        animatedRandomLayout.removeItemView(tv);
        tv.setEnabled(false);
        // 不播音的情况播放
       if(!AudioPlayer.getInstance().isPlaying()){
           playAudio();
       }
    }

    /**
     * Chooses the US audio field when the user's sound mode is 0 and the other field otherwise,
     * resolves it to a local path for this lesson, and plays it. A blank field ends quietly, while
     * a missing file shows a toast. The listener returns the player icon to the static image on
     * stop or error.
     */
    private void playAudio() {
        if (learningTasks == null) {
            return;
        }
        String lessonId = (int) ((Double) learningTasks.get("lessonId")).doubleValue() + "";
        String audioFile = "";
        int soundMode = UserSession.getInstance().getSoundMode();
        if (soundMode == 0) {
            audioFile = learningTasks.get("usAudio0") + "";
        } else {
            audioFile = learningTasks.get("enAudio0") + "";
        }
        if (TextUtils2.isBlank(audioFile)) {
            return;
        }
        String audio = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audioFile);
        if (TextUtils2.isBlank(audio)) {
            ToastUtils.showShortToast(context, "音频文件不存在!");
            return;
        }
        AudioPlayer.getInstance().play(audio);
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onError() {
                ToastUtils.showShortToast(context, "音频文件播放失败!");
                studyPlayer.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onStop() {
                studyPlayer.setImageResource(R.mipmap.playbtn_02);
            }
        });
        // The cast below relies on play_anim_btn being an animation-list drawable; the animation
        // runs until the listener swaps the image back.
        this.studyPlayer.setImageResource(R.drawable.play_anim_btn);
        AnimationDrawable animationDrawable = (AnimationDrawable) this.studyPlayer.getDrawable();
        animationDrawable.start();
    }


    /**
     * Casts the host to StudyWordMemory and reads paramsMap from the arguments. It takes the word
     * data from paramsMap and resets the spelling flag to 0, so each new fragment starts as a
     * first attempt. Without arguments both maps stay null.
     */
    private void initArguments() {
        activity = (StudyWordMemory) context;
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            paramsMap = (Map<String, Object>)bundle.getSerializable("paramsMap");
            learningTasks = (Map<String, Object>) paramsMap.get("learningTasks");
            paramsMap.put(FIRST_SPELL_KEY, 0);
        }
    }


    /**
     * Routes the player icon and the refresh button to this fragment's onClick and applies the
     * shared typeface to the spelling line.
     */
    private void initViews() {
        studyPlayer = (ImageView) contentView.findViewById(R.id.studyPlayer);
        studySpellContent = (TextView) contentView.findViewById(R.id.studySpellContent);
        animatedRandomLayout = (AnimatedRandomLayout) contentView.findViewById(R.id.studyAnimatedRandomLayout);
        studyToRefresh = (Button) contentView.findViewById(R.id.studyToRefresh);
        typeface = SpanUtils.getTypeface(context);
        studySpellContent.setTypeface(typeface);
        studyPlayer.setOnClickListener(this);
        studyToRefresh.setOnClickListener(this);
    }

    /**
     * Builds the tiles from wname reversed and then trimmed, so "cat " becomes "tac" and yields
     * three tiles: t, a, c. The layout gets a 15 by 15 grid and a default duration of 1000, and
     * its tile count comes from spellLetters.length.
     */
    private void setupLetters() {
        if ( learningTasks == null) {
            return;
        }
        String transTitle =String.valueOf(learningTasks.get("wname"));
        if (TextUtils2.isBlank(transTitle)) {
            return;
        }
        String title = (new StringBuffer(transTitle)).reverse().toString().trim();
        this.spellLetters = title.toCharArray();
        animatedRandomLayout.setGridSize(15, 15);
        animatedRandomLayout.setDefaultDruation(1000);
        animatedRandomLayout.setOnCreateItemViewListener(new AnimatedRandomLayout.OnCreateItemViewListener() {
            // 所有字母点击完后记录拼写结果并提交
            @Override
            public void onComplete() {
                // Stores the typed string under SPELL_SELECT_STR_KEY and saves a report with spell
                // "1" or "0" from the flag, plus the trimmed text. It submits as right only when
                // both the translation flag and the spelling flag are still 0.
                String spellContent = studySpellContent.getText().toString();
                paramsMap.put(SPELL_SELECT_STR_KEY, spellContent);
                int isFirstTranslant = (int) paramsMap.get("isFirstTranslant");
                int isFirstSpell = (int) paramsMap.get(FIRST_SPELL_KEY);
                if (isFirstSpell == 0) {
                    activity.saveTaskReport(learningTasks, null, null, null, "1", spellContent.trim());
                } else {
                    activity.saveTaskReport(learningTasks, null, null, null, "0", spellContent.trim());
                }
                if (isFirstTranslant == 0 && isFirstSpell == 0) {
                    submitRight();
                } else {
                    submitWrong();
                }
            }

            @Override
            public int getCount() {
                return spellLetters.length;
            }

            @Override
            public View createItemView(int position, View contentView) {
                // Each tile is a 60 dp square with 35 sp bold white text on a random round
                // background; its click goes to onLetterClicked.
                TextView tv = new TextView(context);
                tv.setText(spellLetters[position] + "");
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 35.0F);
                tv.setGravity(Gravity.CENTER);
                tv.getPaint().setFakeBoldText(true);
                tv.setTextColor(Color.parseColor("#ffffff"));
                int minWidth = StatusBarUtil.dp2px(context, 60.0F);
                tv.setWidth(minWidth);
                tv.setHeight(minWidth);
                tv.setBackgroundResource(RandomResources.randomRoundBackground());
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onLetterClicked((TextView) v);
                    }
                });
                tv.setTypeface(typeface);
                return tv;
            }
        });
        animatedRandomLayout.start();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();

        if (i ==  R.id.studyPlayer) {
            playAudio();
        }else if(i == R.id.studyToRefresh){
           // Refresh ignores rapid repeat taps, restarts the tile layout, clears the typed text
           // and resets the spelling flag, so the retry is judged as a first attempt.
           if (FastClickGuard.isFastClick()) {return; }
            animatedRandomLayout.start();
            studySpellContent.setText("");
            paramsMap.put(FIRST_SPELL_KEY, 0);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView = inflater.inflate(R.layout.study_word_memory_spell_v4, null);
        this.initArguments();
        this.initViews();
        this.startSession();
        return this.contentView;
    }

    @Override
    public void onDestroyView() {
        // Hands the elapsed seconds to the host before stopping audio and the timer; removing the
        // callback keeps the counter from running after the view is gone.
        activity.addStudyTime(second);
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(updateTimer);
        }

        super.onDestroyView();
    }
}
