/*
 * A quiz card plays a phrase's audio and asks the user to pick its Chinese translation from three
 * or four options fetched from the server. onCreateView runs initArgs, initViews, startTask and
 * loadTranslateList in that order: the arguments supply paramsMap and its "learningTasks" map,
 * startTask starts a one-second timer and plays the audio, and the request fills translations,
 * which showTranslations renders. A card click stores that option's taskId and text. submitAnswer
 * compares the stored id with the task's own taskId, reports the result and time to the host
 * StudyPhraseTestMemory, and passes paramsMap on to the spell step.
 */
package cn.garvevel.phone.page.study_v4.phrase.test.card;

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
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import session.UserSession;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class StudyPhraseTranslateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * 存入的值
     * [1]之前是否做错过(0/1)
     * [2]翻译选中的值
     */
    public static final String KEY_IS_FIRST_TRANSLANT = "isFirstTranslant";
    public static final String KEY_TRANSLANT_SELECT_STR = "translantSelectStr";
    /**
     * Values stored under KEY_IS_FIRST_TRANSLANT: initArgs writes FLAG_FALSE, and submitAnswer
     * writes FLAG_TRUE only on a wrong answer; a correct answer leaves the value unchanged.
     */
    public static final int FLAG_FALSE = 0;
    public static final int FLAG_TRUE = 1;
    private StudyPhraseTestMemory studyActivity;
    private Map<String, Object> taskMap = null;
    private Map<String, Object> paramsMap = null;
    private List<Map<String, Object>> translations = null;
    /**
     * -1 means no option has been chosen; submitAnswer shows a toast instead of submitting until a
     * card click replaces it.
     */
    private int selectedTaskId = -1;
    /**
     * 选中的结果
     */
    private String selectedTranslation = "";
    /**
     * 界面元素views
     */
    private View rootView;
    private LoadDataLayout loadDataLayout;
    private ImageView playerImage;
    private LinearLayout translateGroup;
    private CardView question01Card;
    private TextView question01Code;
    private TextView question01Name;
    private CardView question02Card;
    private TextView question02Code;
    private TextView question02Name;
    private CardView question03Card;
    private TextView question03Code;
    private TextView question03Name;
    private CardView question04Card;
    private TextView question04Code;
    private TextView question04Name;
    private Button submitButton;
    /**
     * 初始化获取参数
     */
    private void initArgs() {
        // The host activity must be a StudyPhraseTestMemory; with any other host this cast throws
        // ClassCastException.
        studyActivity = (StudyPhraseTestMemory) activity;

        Bundle bundle = getArguments();
        if (bundle != null) {
            paramsMap = (Map<String, Object>) bundle.getSerializable("paramsMap");
            // When a bundle exists it must carry "paramsMap"; the task under "learningTasks" is
            // the question, and its taskId is the correct answer.
            taskMap = (Map<String, Object>) paramsMap.get("learningTasks");

            // Each creation of the view writes FLAG_FALSE, so the card starts as not yet answered
            // wrongly.
            paramsMap.put(KEY_IS_FIRST_TRANSLANT, FLAG_FALSE);
        }
    }
    /**
     * 重置翻译卡片样式
     */
    private void resetCardColors() {
        // All four cards go back to gray with black text, so onClick can then highlight only the
        // clicked one; the fourth card is reset even when it is hidden.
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
    private void initViews() {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Retry reruns only the request, so a failed or empty load can be reloaded without
        // recreating the fragment or restarting the timer.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadTranslateList();
            }
        });
        playerImage = rootView.findViewById(R.id.studyPlayer);
        translateGroup = rootView.findViewById(R.id.studyTranslateGp);
        question01Card = rootView.findViewById(R.id.question01);
        question01Code = rootView.findViewById(R.id.question01Code);
        question01Name = rootView.findViewById(R.id.question01Name);
        question02Card = rootView.findViewById(R.id.question02);
        question02Code = rootView.findViewById(R.id.question02Code);
        question02Name = rootView.findViewById(R.id.question02Name);
        question03Card = rootView.findViewById(R.id.question03);
        question03Code = rootView.findViewById(R.id.question03Code);
        question03Name = rootView.findViewById(R.id.question03Name);
        question04Card = rootView.findViewById(R.id.question04);
        question04Code = rootView.findViewById(R.id.question04Code);
        question04Name = rootView.findViewById(R.id.question04Name);
        submitButton = rootView.findViewById(R.id.submit);

        //事件监听
        playerImage.setOnClickListener(this);
        question01Card.setOnClickListener(this);
        question02Card.setOnClickListener(this);
        question03Card.setOnClickListener(this);
        question04Card.setOnClickListener(this);
        submitButton.setOnClickListener(this);

    }
    /**
     * 渲染出题界面
     */
    private void showTranslations() {
        // Needs at least three entries; loadTranslateList calls this only when the size is 3 or
        // more. Concatenating with "" turns a missing "translation" into the text "null".
        question01Name.setText(translations.get(0).get("translation") + "");
        question02Name.setText(translations.get(1).get("translation") + "");
        question03Name.setText(translations.get(2).get("translation") + "");
        // The fourth card appears only when the server returned four or more entries. For example,
        // a three-item reply to num "3" hides it.
        if (translations.size() >= 4) {
            question04Card.setVisibility(View.VISIBLE);
            question04Name.setText(translations.get(3).get("translation") + "");
        } else {
            question04Card.setVisibility(View.GONE);
        }
        submitButton.setEnabled(true);

        //显示题目
        translateGroup.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);

        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
        submitButton.setVisibility(View.VISIBLE);
    }
    /**
     * 任务开始
     */
    private void startTask() {
        // startTask runs only from onCreateView, so the timer starts before the options load and
        // loading time counts toward elapsedSeconds.
        if (null != taskMap) {
            studyActivity.setToolbarTitle("测评考核");
            studyActivity.setExamProgress(rootView);

            handler.postDelayed(timerRunnable, 1000);
            playAudio(taskMap);
        }
    }
    /**
     * 加载数据
     */
    private void loadTranslateList() {
        if (null != taskMap) {
            // The cast requires taskId to be held as a Double; it is narrowed to int before it
            // becomes a string, e.g. 12.0 → 12 → "12".
            String taskId = (int) ((double) taskMap.get("taskId")) + "";
            // Grade "0" asks for three options; any other grade, null included, asks for four.
            String num = "0".equals(UserSession.getInstance().getStudyPhraseGrade()) ? "3" : "4";

            loadDataLayout.setStatus(LoadDataLayout.LOADING);
            // The options and the submit button stay hidden until showTranslations reveals them,
            // so option cards can't be clicked before translations is filled.
            translateGroup.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.INVISIBLE);

            // tag(this) ties the request to this fragment, and NO_CACHE makes every load, retries
            // included, hit the network.
            com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("studyPhraseShorthand/translateList"))
                    .tag(this)
                    .params("num", num)
                    .params("taskId", taskId)
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                    .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                            Logger.d("失败-->" + response.getException());
                            handleRequestError(loadDataLayout, response);
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                            Resp<List<Map<String, Object>>> resp = response.body();
                            // Code "0" means success. Null data or fewer than three options gives
                            // EMPTY; any other code shows the server message and ERROR.
                            if ("0".equals(resp.getCode())) {
                                translations = resp.getData();
                                if (null != translations && translations.size() >= 3) {
                                    showTranslations();

                                } else {
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            } else {
                                ToastUtils.showShortToast(app, resp.getMsg());
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    });

        }
    }

    /**
     * 做题计时（秒）
     */
    private int elapsedSeconds = 1;
    Handler handler = new Handler();
    Runnable timerRunnable = new Runnable() {
        public void run() {
            elapsedSeconds++;
            //每题计时上限 60*10 = 600 秒
            if (elapsedSeconds <= 60*10) {
                handler.postDelayed(this, 1000);// 1000毫秒后重新执行这个任务
            } else {
                // Not posting again is what ends the loop; this call only clears any run that is
                // still pending.
                handler.removeCallbacks(timerRunnable);
            }
        }
    };
    /**
     * 提交答案
     * 提交结果
     *  1.对
     *  2.错 => 存入Map中，提交标识（1 表示已经出错过）
     **/
    private void submitAnswer() {
        if (null != taskMap) {
            // The task's own taskId is the right answer. The chosen option is correct when its
            // taskId equals it.
            int taskId = (int) (double) (taskMap.get("taskId"));
            if (selectedTaskId != -1) {
                // Time passed to the host adds its running total to this card's seconds, e.g. 30 +
                // 12 → "42".
                String usedTime = (studyActivity.totalDuration + elapsedSeconds) + "";
                //错了
                if (taskId != selectedTaskId) {
                    // A wrong answer marks paramsMap as having failed and records result "0"; a
                    // right answer records "1". Both record the trimmed chosen text.
                    paramsMap.put(KEY_IS_FIRST_TRANSLANT, FLAG_TRUE);
                    studyActivity.recordTaskResult(taskMap, null, null, null, usedTime, "0", selectedTranslation.trim());
                } else {
                    studyActivity.recordTaskResult(taskMap, null, null, null, usedTime, "1", selectedTranslation.trim());
                }
                paramsMap.put(KEY_TRANSLANT_SELECT_STR, selectedTranslation.trim());

                //跳转下一界面
                studyActivity.switchFragment(StudyPhraseTestMemory.STEP_SPELL, paramsMap);
            } else {
                ToastUtils.showShortToast(context, "请选择该短语的中文翻译！");
            }
        }
    }
    /**
     * 音频播放
     */
    private void playAudio(Map<String, Object> taskMap) {
        if (null != taskMap) {
            // The audio URL joins the user id with the task's enAudio path and audioCode, each
            // encoded with Uri.encode.
            String url = ApiEndpoints.buildApiUrl("download/playCode")
                    + "?userId=" + HttpConfig.userId + "&filePath="
                    + Uri.encode(String.valueOf(taskMap.get("enAudio")))+ "&code=" + Uri.encode(String.valueOf(taskMap.get("audioCode")));

            AudioPlayer.getInstance().play(url);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    playerImage.setImageResource(R.mipmap.playbtn1_03);
                }

                @Override
                public void onStop() {
                    playerImage.setImageResource(R.mipmap.playbtn1_03);
                }
            });

            //播放动画
            playerImage.setImageResource(R.drawable.play_anim_btn_01);
            // The drawable set just above must be an AnimationDrawable for this cast. It animates
            // until the player listener swaps in the static play icon on error or stop.
            AnimationDrawable curAnimationDrawable = (AnimationDrawable) playerImage.getDrawable();
            curAnimationDrawable.start();
        }
    }

    //----------------------------------------------
    // 🔥覆写相关方法
    //----------------------------------------------
    //点击事件
    @Override
    public void onClick(View v) {
        // Each option case reads the translations entry at the same index. The fourth card is
        // visible only when a fourth entry exists.
        switch (v.getId()) {
            //选择答案
            case R.id.question01:
                resetCardColors();
                question01Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question01Code.setTextColor(context.getResources().getColor(R.color.white));
                question01Name.setTextColor(context.getResources().getColor(R.color.white));
                // A click only records the choice; whether it is right is decided later, in
                // submitAnswer.
                selectedTaskId = (int) ((double) (translations.get(0).get("taskId")));
                selectedTranslation = question01Name.getText().toString();
                break;
            case R.id.question02:
                resetCardColors();
                question02Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question02Code.setTextColor(context.getResources().getColor(R.color.white));
                question02Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) ((double) (translations.get(1).get("taskId")));
                selectedTranslation = question02Name.getText().toString();
                break;
            case R.id.question03:
                resetCardColors();
                question03Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question03Code.setTextColor(context.getResources().getColor(R.color.white));
                question03Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) ((double) (translations.get(2).get("taskId")));
                selectedTranslation = question03Name.getText().toString();
                break;
            case R.id.question04:
                resetCardColors();
                question04Card.setCardBackgroundColor(context.getResources().getColor(R.color.green));
                question04Code.setTextColor(context.getResources().getColor(R.color.white));
                question04Name.setTextColor(context.getResources().getColor(R.color.white));
                selectedTaskId = (int) ((double) (translations.get(3).get("taskId")));
                selectedTranslation = question04Name.getText().toString();
                break;
            //重新播放
            case R.id.studyPlayer:
                playAudio(taskMap);
                break;
            // 提交选择的答案
            case R.id.submit:
                submitAnswer();
                break;
            default:
                break;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initArgs sets taskMap and studyActivity for startTask, and initViews
        // finds loadDataLayout before loadTranslateList uses it.
        rootView = inflater.inflate(R.layout.study_phrase_test_memory_translate_v4, null);

        initArgs();
        initViews();
        startTask();
        loadTranslateList();

        return rootView;
    }
    @Override
    public void onDestroyView() {

        // This card's seconds are added to the host's elapsed and total time whenever the view is
        // destroyed, including after submit switches fragments.
        studyActivity.addElapsedTime(elapsedSeconds);
        studyActivity.addTotalDuration(elapsedSeconds);

        // Stopping the audio and removing the runnable keeps the timer from posting after the view
        // is gone.
        AudioPlayer.getInstance().stop();
        if (null != handler) {
            handler.removeCallbacks(timerRunnable);
        }

        super.onDestroyView();
    }
}
