/*
 * Runs the translation quiz for the current word: it plays the word's audio, fetches up to four
 * candidate meanings from the server and lets the user pick one. Each candidate carries a taskId,
 * and the pick is correct when that id equals the current task's taskId; a correct pick moves the
 * host activity to the learn step with the same params map, a wrong one plays an error sound and
 * leaves the user to try again. A LoadDataLayout shows loading, empty and error states, and its
 * retry repeats the request. A one-second timer counts time on the page and adds it to the
 * activity's total time when the view is destroyed.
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

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.SoundPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class StudyWordTranslateFragment extends BaseFragment implements View.OnClickListener {

    private StudyWordTodayMemory memory;
    private View rootView;
    private LoadDataLayout loadDataLayout;
    private ImageView playerImage;
    private LinearLayout translateGroup;
    private CardView card1, card2, card3, card4;
    private TextView code1, code2, code3, code4;
    private TextView name1, name2, name3, name4;
    private Button submitButton;

    /**
     * The current task, read from paramsMap under "learningTasks"; it supplies taskId, lessonId
     * and the audio file names.
     */
    private Map<String, Object> learningTasks = null;

    private Map<String, Object> paramsMap = null;

    /**
     * Candidate meanings from the server, each with "translation" and "taskId"; null until a
     * request succeeds with at least three entries.
     */
    private List<Map<String, Object>> translations = null;

    /**
     * taskId of the picked card, or -1 while nothing is picked.
     */
    private int selectedTaskId = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initArgs must run first, since every later step reads learningTasks; startExam and the
        // request both need the views that bindViews looks up.
        rootView = inflater.inflate(R.layout.study_word_momory_exer_for_translate_v4, null);
        //初始化参数
        initArgs();
        //绑定控件
        bindViews();
        //加载数据
        startExam();
        loadTranslateList();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only the overall study time is increased here; the task time is left unchanged.
        memory.addTotalTime(seconds);
        AudioPlayer.getInstance().stop();
        if (handler != null) {
            handler.removeCallbacks(timerTask);
        }
        super.onDestroyView();
    }

    /**
     * Counts from 1 and gains 1 per second until it passes 600, so at most 601 is added.
     */
    private int seconds = 1;
    Handler handler = new Handler();
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            seconds++;
            if (seconds <= 600) {
                handler.postDelayed(timerTask, 1000);
            } else {
                handler.removeCallbacks(timerTask);
            }
        }
    };

    private void initArgs() {
        memory = (StudyWordTodayMemory) activity;
        Bundle argMap = getArguments();
        if (argMap != null) {
            paramsMap = (Map<String, Object>) argMap.getSerializable("paramsMap");
            // If paramsMap has no "learningTasks" entry, startExam, loadTranslateList, playAudio
            // and submitAnswer all do nothing.
            learningTasks = (Map<String, Object>) paramsMap.get("learningTasks");
        }
    }

    private void bindViews() {
        //初始化加载事件控件
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        //重新加载点击事件
        loadDataLayout.setOnRetryListener((v, t) -> onReloadRequested(v, t));

        playerImage = rootView.findViewById(R.id.studyPlayer);

        translateGroup = rootView.findViewById(R.id.studyTranslateGp);
        card1 = rootView.findViewById(R.id.question01);
        code1 = rootView.findViewById(R.id.question01Code);
        name1 = rootView.findViewById(R.id.question01Name);
        card2 = rootView.findViewById(R.id.question02);
        code2 = rootView.findViewById(R.id.question02Code);
        name2 = rootView.findViewById(R.id.question02Name);
        card3 = rootView.findViewById(R.id.question03);
        code3 = rootView.findViewById(R.id.question03Code);
        name3 = rootView.findViewById(R.id.question03Name);
        card4 = rootView.findViewById(R.id.question04);
        code4 = rootView.findViewById(R.id.question04Code);
        name4 = rootView.findViewById(R.id.question04Name);

        submitButton = rootView.findViewById(R.id.submit);

        playerImage.setOnClickListener(this);
        card1.setOnClickListener(this);
        card2.setOnClickListener(this);
        card3.setOnClickListener(this);
        card4.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * 重新加载翻译备选项
     */
    private void onReloadRequested(View view, int type) {
        // A retry runs the whole request again, which puts the layout back into its loading state
        // first.
        loadTranslateList();
    }

    private void showTranslations() {
        // The first three options are filled without a size check because the success handler only
        // calls this with at least three entries.
        name1.setText("" + translations.get(0).get("translation"));
        name2.setText("" + translations.get(1).get("translation"));
        name3.setText("" + translations.get(2).get("translation"));
        // A fourth card appears only when the server returned a fourth option; otherwise it is
        // removed from the layout.
        if (translations.size() >= 4) {
            card4.setVisibility(View.VISIBLE);
            name4.setText("" + translations.get(3).get("translation"));
        } else {
            card4.setVisibility(View.GONE);
        }
        submitButton.setEnabled(true);
        translateGroup.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        // Switching the layout to SUCCESS, with options and submit made visible, is what lets the
        // user answer.
        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        submitButton.setVisibility(View.VISIBLE);
    }

    /**
     * 显示“进度条”与“测评考核”提示
     */
    private void startExam() {
        // With no current task, the title, progress bar, timer and audio are all left untouched.
        if (learningTasks != null) {
            memory.setTitleText("测评考核");
            memory.setExamProgress(rootView);
            handler.postDelayed(timerTask, 1000);
            playAudio();
        }
    }

    private void submitAnswer() {
        if (learningTasks != null) {
            // taskId comes as a Double, e.g. 1024.0, and is compared as the int 1024.
            int taskId = (int) ((double) (Double) learningTasks.get("taskId"));
            // Submitting before picking a card only shows a prompt to choose the translation.
            if (selectedTaskId == -1) {
                ToastUtils.showShortToast(context, "请选择该单词的中文翻译！");
                return;
            }
            // A wrong pick plays sound 1 and keeps the user on this page with the choice still
            // marked; a right pick goes on to the learn step with the unchanged paramsMap.
            if (taskId != selectedTaskId) {
                SoundPlayer.play(1);
            } else {
                memory.switchStep(StudyWordTodayMemory.STEP_LEARN_WORD, paramsMap);
            }
        }
    }

    /**
     * 加载翻译的备选项
     */
    private void loadTranslateList() {
        if (learningTasks != null) {
            // The same Double-to-int step turns a taskId of 1024.0 into the parameter "1024".
            String taskId = (int) ((double) (Double) learningTasks.get("taskId")) + "";
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
            // Options and submit are hidden while loading; invisible views take no taps, so stale
            // cards can't be picked during a reload.
            translateGroup.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);
            // Asks the translateList endpoint for 4 options for this taskId; the request is tagged
            // with this fragment, and NO_CACHE makes every call hit the network.
            com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("studyWordShorthand/translateList"))
                    .tag(this)
                    .params("num", "4")
                    .params("taskId", taskId)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
                        @Override
                        public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                            Resp<List<Map<String, Object>>> result = response.body();
                            String code = result.getCode();
                            // Code "0" means success; any other code shows the server's message
                            // and the error state.
                            if ("0".equals(code)) {
                                translations = result.getData();
                                // Fewer than three options, or none, shows the empty state, and
                                // the cards stay hidden.
                                if ((translations != null && translations.size() >= 3)) {
                                    showTranslations();
                                } else {
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            } else {
                                ToastUtils.showShortToast(context, result.getMsg());
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }

                        @Override
                        public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                            Logger.d("失败-->" + response.getException());
                            // Transport failures go to the base class's handler together with the
                            // load layout.
                            handleRequestError(loadDataLayout, response);
                        }
                    });
        }
    }

    private void playAudio() {
        if (learningTasks != null) {
            // lessonId is stored as a Double and passed on as an integer string, e.g. 12.0 becomes
            // "12".
            String lessonId = (int) ((double) (Double) learningTasks.get("lessonId")) + "";
            String audioName = "";
            int soundMode = UserSession.getInstance().getSoundMode();
            // Sound mode 0 plays the usAudio0 file; any other mode plays enAudio0.
            if (soundMode == 0) {
                // String concatenation turns a missing key into the text "null", so the blank
                // check below catches it too.
                audioName = learningTasks.get("usAudio0") + "";
            } else {
                audioName = learningTasks.get("enAudio0") + "";
            }
            if (TextUtils2.isBlank(audioName)) {
                return;
            }
            //音频文件
            String filePath = AudioPlayer.getInstance().getAudioPath(lessonId, 0, audioName);
            if (TextUtils2.isBlank(filePath)) {
                ToastUtils.showShortToast(context, "音频文件不存在!");
                return;
            }
            AudioPlayer.getInstance().play(filePath);
            // On stop or error the static play icon is put back, ending the animation set just
            // below.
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
            // The cast relies on play_anim_btn being an animation drawable.
            playerImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) playerImage.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * Puts all four cards back to grey with black text, so that after each tap only the card just
     * picked is highlighted.
     */
    private void resetOptionColors() {
        card1.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        code1.setTextColor(context.getResources().getColor(R.color.text_black));
        name1.setTextColor(context.getResources().getColor(R.color.text_black));
        card2.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        code2.setTextColor(context.getResources().getColor(R.color.text_black));
        name2.setTextColor(context.getResources().getColor(R.color.text_black));
        card3.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        code3.setTextColor(context.getResources().getColor(R.color.text_black));
        name3.setTextColor(context.getResources().getColor(R.color.text_black));
        card4.setCardBackgroundColor(context.getResources().getColor(R.color.gray_f7f7f7));
        code4.setTextColor(context.getResources().getColor(R.color.text_black));
        name4.setTextColor(context.getResources().getColor(R.color.text_black));
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.studyPlayer: {
                playAudio();
                break;
            }
            //提交
            case R.id.submit: {
                submitAnswer();
                break;
            }
            // Each card tap clears the others, highlights itself in green and takes the taskId of
            // the option in the same position.
            case R.id.question01: {
                resetOptionColors();
                card1.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                code1.setTextColor(context.getResources().getColor(R.color.white));
                name1.setTextColor(context.getResources().getColor(R.color.white));
                // The stored id is only compared against the current task when submit is pressed.
                selectedTaskId = (int) ((double) (Double) translations.get(0).get("taskId"));
                break;
            }
            case R.id.question02: {
                resetOptionColors();
                card2.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                code2.setTextColor(context.getResources().getColor(R.color.white));
                name2.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) ((double) (Double) translations.get(1).get("taskId"));
                break;
            }
            case R.id.question03: {
                resetOptionColors();
                card3.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                code3.setTextColor(context.getResources().getColor(R.color.white));
                name3.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) ((double) (Double) translations.get(2).get("taskId"));
                break;
            }
            case R.id.question04: {
                resetOptionColors();
                card4.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                code4.setTextColor(context.getResources().getColor(R.color.white));
                name4.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) ((double) (Double) translations.get(3).get("taskId"));
                break;
            }
        }
    }

    /**
     * Moves straight to the full-ability step with paramsMap, skipping the quiz answer check.
     */
    public void reportImpress() {
        memory.switchStep(StudyWordTodayMemory.STEP_FULL_ABILITY, paramsMap);
    }

}
