/*
 * Runs a timed read-aloud session over the words of one study plan: it fetches the word list,
 * shows one word at a time with its phonetic and translation, plays its audio, and lets the
 * learner record up to three spoken attempts that the speech evaluator scores. loadWords fills
 * wordList, starts the session countdown and shows the first word. After that, showCurrentWord,
 * recordWordScore and updateReadWord form a loop: each word's best attempt is recorded when the
 * next button is pressed or its 60-second countdown runs out, the score is sent, and the following
 * word is shown. Once finishedWords covers every loaded word, submitReadRecord posts the whole
 * report and closes the screen. The per-word state in currentWord, oralCount and evalWord must
 * stay in step with wordIndex, which advances right after each word is displayed.
 */
package cn.garvevel.phone.page.study_v4.read.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.orhanobut.logger.Logger;
import lorsano.core.EvalException;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.LorsaNoUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import session.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One activity is the click listener for the play, record, waveform and next views, and onClick
 * tells them apart by view id.
 */
public class StudyReadWordRead extends BaseActivity implements View.OnClickListener {

    private ImageButton toBackButton; //返回按钮

    private LoadDataLayout loadDataLayout; //加载状态布局

    private ProgressBar progressBar; //题库进度条

    private TextView timeText; //总答题时间

    private TextView selectCodeText; //当前题库序号

    private TextView countText; //题库总数

    private TextView questionCountdownText; // 本题倒数

    private TextView wordText; //单词文本

    private TextView phoneticText; //单词音标

    private TextView translationText; //单词译义

    private WaveLineView waveView; //波形界面

    private LinearLayout toolsLayout; //播放、录音波形布局

    private ImageView playButton; //播放按钮

    private ImageView recordButton; //录音按钮

    private ImageView star1; //第一个星

    private TextView score1Text; //第一个星的评分

    private ImageView star2; //第二个星

    private TextView score2Text; //第二个星的评分

    private ImageView star3; //第三个星

    private TextView score3Text; //第三个星的评分

    private LinearLayout nextButton; //下一题按钮

    private TextView nextMsgText; //下一题按钮提示文本

    //学习计划
    private Map<String, Object> studyPlan;

    //请求的计划Id
    public String planId;
    //请求的lessonId
    public String lessonId;
    //学习课程的ID
    public String studyCourseId;
    //学习的单元名称
    public String bookName;

    //载入的全部单词
    private List<Map<String, Object>> wordList = new ArrayList<>();
    //当前正在背的单词
    private Map<String, Object> currentWord = new HashMap<>();
    //当前背单词索引数
    private int wordIndex = 0;

    //全部单词听音录音评测工具
    private LorsaNoUtils lorsaNoUtils;
    //当前听音录音评测次数
    private int oralCount = 0;
    //正在进行听音录音评测的单词
    private Map<String, Object> evalWord;

    //本次已背过的单词
    private List<Map<String, Object>> finishedWords = new ArrayList<>();
    //本次已评分的单词
    private List<Map<String, Object>> scoredWords = new ArrayList<>();

    //本次读词写句倒计时
    private int studySeconds = 1;

    /**
     * The no-argument Handler binds to the creating thread's Looper, which here is the main
     * thread, so both tickers may update views directly.
     */
    Handler timeHandler = new Handler(); //定时任务初始化
    /**
     * Counts the session budget down once a second. loadWords sets studySeconds to 60 per word
     * before the first post, so 5 words give 300. submitReadRecord later subtracts whatever is
     * left to get the time actually used, and this runnable stops reposting itself when the count
     * reaches 0.
     */
    Runnable timeTicker = new Runnable() { //需要执行的任务
        @Override
        public void run() {
            studySeconds--; //剩余秒数递减一秒

            if (studySeconds > 0) { //若还有剩余秒，则更新界面，递归下一秒
                timeText.setText(DateUtils.formatDuration(studySeconds));
                timeHandler.postDelayed(timeTicker, 1000);
            } else { //若剩余秒数为0或负数，则停止任务
                timeHandler.removeCallbacks(timeTicker);
                // The formatted text is only refreshed while seconds remain, so the final zero
                // display is written explicitly.
                timeText.setText("00:00:00");
            }
        }
    };

    //本题考试时长（秒）
    private int questionTimeLimit = 60;
    //本题剩余时间（秒）
    private int questionSeconds = 60;

    Handler questionHandler = new Handler(); //单独一次的倒计时，60秒递减
    /**
     * Per-word countdown, restarted from 60 by showCurrentWord for each word. When it reaches zero
     * it ends the current word exactly as a press of the next button would.
     */
    Runnable questionTicker = new Runnable() {
        @Override
        public void run() {
            questionSeconds--;
            if (questionSeconds > 0) {
                questionHandler.postDelayed(questionTicker, 1000);
                // The label is updated after the next tick is queued, so it shows the seconds
                // still left for this word, counting down from 59.
                questionCountdownText.setText("(" + questionSeconds + ")");
            } else {
                questionHandler.removeCallbacks(questionTicker);
                // isReady() being false means an evaluation is still running, so recording is
                // stopped before the word is scored. A result that arrives after the word has
                // changed is dropped by the evalWord check in onResult.
                if (lorsaNoUtils != null && !lorsaNoUtils.isReady()) stopLorsaNo(); //结束本题未完成的评测
                recordWordScore();
            }
        }
    };


    /**
     * 界面初始化前先读取传递过来的参数
     */
    private void readIntentExtras() {
        planId = getIntent().getStringExtra("planId"); //学习计划ID
        lessonId = getIntent().getStringExtra("lessonId"); //计划章节ID
        studyCourseId = getIntent().getStringExtra("studyCourseId"); //学习课程ID
        bookName = getIntent().getStringExtra("bookName"); //当前学习的教材名称
        // The plan map must hold a numeric readSelectId, which updateReadWord and submitReadRecord
        // both unbox as a double, and a bookmark used as the report title.
        studyPlan = (Map<String, Object>) getIntent().getSerializableExtra("studyPlan"); //学习计划内容
    }

    /**
     * 初始化听音录音评测工具
     */
    private void initLorsaNo() {
        lorsaNoUtils = new LorsaNoUtils(this);
        // The evaluator's callbacks drive the recording UI. onStart locks the next button,
        // onStopped shows a loading dialog while the server scores the audio, and onResult or
        // onError closes that dialog.
        lorsaNoUtils.setListener(new LorsaNoUtils.LorsaNoListener() {
            @Override
            public void onStart() {
                Logger.d("开始评测");
                // The next button stays disabled while recording, so the learner cannot move to
                // another word mid-evaluation. saveOralResult re-enables it only after the third
                // attempt.
                nextButton.setEnabled(false);
                nextButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);
            }

            @Override
            public void onStopped() {
                Logger.d("开始给服务器发送数据进行解析，解析数据");
                showLoadingDialog();
            }

            @Override
            public void onResult(String resultJson, String resultUrl) {
                Logger.d("评测完成：" + resultJson);
                Logger.d("评测完成：" + resultUrl);
                toolsLayout.setVisibility(View.VISIBLE);
                waveView.stopAnim();
                dismissLoadingDialog();
                // This is a reference comparison with the word captured in startLorsaNo. If
                // showCurrentWord has since replaced currentWord, the score is not attached to the
                // new word and does not count toward its three attempts.
                if (evalWord == currentWord) { //仅保存当前单词的评测结果
                    saveOralResult(currentWord, resultUrl, resultJson);
                }
            }

            @Override
            public void onError(lorsano.core.LorsaNoEngine engine, EvalException sdkError) {
                Logger.d("评测失败：" + engine.getName());
                // No attempt is counted on error, so oralCount is unchanged and the learner can
                // record again.
                dismissLoadingDialog();
            }

            @Override
            public void onVolumeChanged(int volume) {
                Logger.d("音量：" + volume);
                if (waveView != null) {
                    waveView.setVolume(volume);
                }
            }
        });
    }

    /**
     * 重置重点单词听音录音评测中的星星（修改星的样式、内容、星星监听）
     */
    private void resetStars() {
        //听音录音评测次数
        oralCount = 0;

        //第一颗星（灰色星星、无点击、黑色文字、未评测）
        star1.setImageResource(R.mipmap.ic_star_grap);
        // Clearing the listener keeps a grey star from replaying the previous word's recording,
        // because showScores only installs listeners for attempts that exist.
        star1.setOnClickListener(null);
        score1Text.setTextColor(getResources().getColor(R.color.text_black));
        score1Text.setText("未评测");

        //第二颗星（灰色星星、无点击、黑色文字、未评测）
        star2.setImageResource(R.mipmap.ic_star_grap);
        star2.setOnClickListener(null);
        score2Text.setTextColor(getResources().getColor(R.color.text_black));
        score2Text.setText("未评测");

        //第三颗星（灰色星星、无点击、黑色文字、未评测）
        star3.setImageResource(R.mipmap.ic_star_grap);
        star3.setOnClickListener(null);
        score3Text.setTextColor(getResources().getColor(R.color.text_black));
        score3Text.setText("未评测");
    }

    /**
     * 给返回按钮添加事件监听
     */
    private void initBackButton() {
        toBackButton = findViewById(R.id.toBack);
        toBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the confirmation with the hardware back key in onKeyDown.
                confirmExit();
            }
        });
    }

    /**
     * 单词背诵模块界面组件初始化
     */
    private void initViews() {
        //初始化加载动画
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // A retry reloads the whole word list from the server.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadWords();
            }
        });

        progressBar = findViewById(R.id.mProgressBar);
        //考试时间
        timeText = findViewById(R.id.studyTime);
        //背诵进度
        selectCodeText = findViewById(R.id.selectCode);
        //题库总数
        countText = findViewById(R.id.countCode);
        //本题计时
        questionCountdownText = findViewById(R.id.countDownQuestion);

        //初始化问题显示样式
        wordText = findViewById(R.id.wname);
        phoneticText = findViewById(R.id.enPhonetic);
        translationText = findViewById(R.id.translation);

        //初始化波形、三件套
        waveView = findViewById(R.id.waveLineView);
        toolsLayout = findViewById(R.id.toolsLay);
        playButton = findViewById(R.id.toPlayer);
        recordButton = findViewById(R.id.toRecord);

        //初始化星星显示
        star1 = findViewById(R.id.star01);
        score1Text = findViewById(R.id.fractionStr01);
        star2 = findViewById(R.id.star02);
        score2Text = findViewById(R.id.fractionStr02);
        star3 = findViewById(R.id.star03);
        score3Text = findViewById(R.id.fractionStr03);

        //初始化下一题按钮及提示
        nextButton = findViewById(R.id.toNext);
        nextMsgText = findViewById(R.id.toNextMsg);

        // All four views route to this activity's onClick, which dispatches on their ids.
        waveView.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);

    }

    /**
     * 停止听音录音评测
     */
    private void stopLorsaNo() {
        if (lorsaNoUtils != null) {
            // Stopping makes the evaluator send what was captured so far, which leads to onStopped
            // and then onResult or onError.
            lorsaNoUtils.stopEvaluation();
            // Stopping brings back the play and record tools and stops the waveform that
            // startLorsaNo showed.
            toolsLayout.setVisibility(View.VISIBLE);
            waveView.stopAnim();
        }
    }

    /**
     * 开始听音录音评测
     */
    private void startLorsaNo() {
        // At most three attempts are taken per word, because saveOralResult stores them under
        // oral01 to oral03, numbered by oralCount.
        if (lorsaNoUtils == null || currentWord == null || oralCount >= 3) return;
        String content = "" + currentWord.get("wname"); //评测内容为单词
        if (TextUtils2.isBlank(content)) return;
        if (lorsaNoUtils.startEvaluation(content, UserSession.getInstance().getSpeechGradeStr()) != null) evalWord = currentWord; //评测已启动才记下其单词
        toolsLayout.setVisibility(View.INVISIBLE);
        waveView.setVisibility(View.VISIBLE);
        waveView.startAnim();
        // Stops any word playback before recording begins and puts the play icon back to its
        // static image.
        AudioPlayer.getInstance().stop();
        playButton.setImageResource(R.mipmap.playbtn_02);
    }

    /**
     * 申请SD卡读写及录音权限，授予后开始听音录音评测
     *
     * 权限为READ_EXTERNAL_STORAGE，WRITE_EXTERNAL_STORAGE以及RECORD_AUDIO(本界面)
     * 并自定义权限说明
     */
    private void requestRecordPermission() {
        // Storage and record-audio permissions are requested together, behind a rationale that
        // joins both description strings.
        XXPermissions.with(this).permission("android.permission.READ_EXTERNAL_STORAGE").permission("android.permission.WRITE_EXTERNAL_STORAGE").permission("android.permission.RECORD_AUDIO").interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe))).request(new OnPermissionCallback() {
            @Override
            public void onGranted(List<String> permissions, boolean all) {
                // Recording starts only when every requested permission is granted; a partial
                // grant does nothing.
                if (all) {
                    startLorsaNo();
                }
            }

            @Override
            public void onDenied(List<String> permissions, boolean never) {
                ToastUtils.showShortToast(getApplication(), "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                // When never is true the permission was permanently refused, so the system
                // settings page for these permissions is opened instead.
                if (never) {
                    XXPermissions.startPermissionActivity(getApplication(), permissions);
                }
            }
        });
    }

    /**
     * 展示听音录音评测的成绩
     */
    private void showScores() {
        // Only attempts already stored on the word light their star. Missing ones keep the grey,
        // "未评测" state set by resetStars.
        if (currentWord == null) return;

        //第一次录音
        Map<String, Object> oral01 = (Map<String, Object>) currentWord.get("oral01");
        if (oral01 != null) {
            star1.setImageResource(R.mipmap.ic_star);
            star1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //点击星星播放该次录音
                    playOralAudio("" + oral01.get("audioUrl"));
                }
            });

            // The parsed result must hold score as a Double. For example, 85.456 is shown as
            // "85.46分".
            double score = (Double) oral01.get("score"); //1的得分数据展示
            score1Text.setText(String.format("%.2f", score) + "分");
        }
        //第二次录音
        Map<String, Object> oral02 = (Map<String, Object>) currentWord.get("oral02");
        if (oral02 != null) {
            star2.setImageResource(R.mipmap.ic_star);
            star2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playOralAudio("" + oral02.get("audioUrl"));
                }
            });

            double score = (Double) oral02.get("score"); //2的得分数据展示
            score2Text.setText(String.format("%.2f", score) + "分");
        }
        //第三次录音
        Map<String, Object> oral03 = (Map<String, Object>) currentWord.get("oral03");
        if (oral03 != null) {
            star3.setImageResource(R.mipmap.ic_star);
            star3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    playOralAudio("" + oral03.get("audioUrl"));
                }
            });

            double score = (Double) oral03.get("score"); //3的得分数据展示
            score3Text.setText(String.format("%.2f", score) + "分");
        }
    }

    /**
     * 听音录音评测保存评测结果
     *
     * @param target     评测目标记录
     * @param audioUrl   识别音频文件地址
     * @param jsonResult 识别结果
     */
    private void saveOralResult(Map<String, Object> target, String audioUrl, String jsonResult) {
        // If the JSON cannot be parsed, the attempt is not counted and no star changes.
        Map<String, Object> map = JsonUtil.jsonToMap(jsonResult);
        if (map == null) return;
        // The counter is raised before the key is built, so the first saved result becomes oral01
        // and the third oral03. This matches the three keys that showScores and recordWordScore
        // read.
        oralCount++;
        map.put("audioUrl", audioUrl); //添加音频文件路径
        target.put("oral0" + oralCount, map); //将保存的文件绑定到当前单词记录中

        //数据准备完毕，并显示一次，展示新录制的音频文件
        showScores();

        //当前听音录音评测次数达到了3次，则启用下一题按钮
        if (oralCount >= 3) {
            // Enabling the button and turning it green go together, so the green state always
            // means the button is clickable.
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        }
    }

    /**
     * 提交读词写句学习记录接口
     */
    private void submitReadRecord() {
        // readSelectId arrives as a double from JSON, for example 1024.0, and is sent as "1024".
        String readSelectId = "" + (int) ((double) studyPlan.get("readSelectId"));
        String reportTitle = "" + studyPlan.get("bookmark");
        String studentId = "" + UserSession.getInstance().getId();
        int examSum = wordList.size();
        // The budget is 60 seconds per word, the same as loadWords uses. With 5 words and 120
        // seconds left, examDuration is 300 and actualDuration is 180.
        int examDuration = wordList.size() * 60;
        int actualDuration = examDuration - studySeconds;
        // The report is the list of per-word entries built by recordWordScore, each with id, score
        // and, when an attempt scored above zero, soundUrl.
        String reportContent = JsonUtil.toJson(scoredWords);

        Logger.d(reportContent);

        com.lzy.okgo.request.base.Request request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadWord/saveWordRead")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("readSelectId", readSelectId);
        request.params("studentId", studentId);
        request.params("studyCourseId", studyCourseId);
        request.params("lessonId", lessonId);
        request.params("studyPlanId", planId);
        // The study type value 2 matches the one updateReadWord sends for each word.
        request.params("studyType", 2);
        request.params("examSum", examSum);
        request.params("examDuration", examDuration);
        request.params("actualDuration", actualDuration);
        request.params("reportTitle", reportTitle);
        request.params("reportContent", reportContent);
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            //请求失败
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            //请求成功
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String code = resp.getCode();
                // Codes 0 and 200 are handled the same way. Event 56 carries the course id parsed
                // to a double, the book name and the plan id, so listeners can refresh, and then
                // the activity closes.
                if ("0".equals(code)) { //提交结果成功
                    Map<String, Object> params = new HashMap<>();
                    params.put("studyCourseId", Double.parseDouble(studyCourseId));
                    params.put("bookName", bookName);
                    params.put("planId", planId);
                    EventBusUtil.post(new EventBusEvent<>(56, params)); //刷新单词学习显示界面

                    finish();
                } else if ("200".equals(code)) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("studyCourseId", Double.parseDouble(studyCourseId));
                    params.put("bookName", bookName);
                    params.put("planId", planId);
                    EventBusUtil.post(new EventBusEvent<>(56, params)); //刷新单词学习显示界面

                    finish();
                } else { //提交失败
                    // Any other code keeps the screen open and shows the server message, so the
                    // learner can still leave through the back button.
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }
        });
    }

    /**
     * 退出学习前弹出确认提示
     */
    private void confirmExit() {
        if (lorsaNoUtils != null && !lorsaNoUtils.isReady()) return; //听音录音检测中不进行操作

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog can't be cancelled, so it closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.setTitle("提示：");
        builder.setMessage("您还未完成本次的学习，请继续学习！若退出，系统将会不记录您学习进度！");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        });
        // A null listener for the negative button just dismisses the dialog and the session goes
        // on.
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    /**
     * 显示当前单词的使用界面（题干）
     */
    private void showCurrentWord() {
        // wordIndex points at the next word not yet shown. Callers advance only while
        // finishedWords is shorter than wordList.
        currentWord = wordList.get(wordIndex);
        countText.setText("" + wordList.size());
        // Progress counts the word now shown. With 4 words, index 0 gives 25 and index 3 gives
        // 100.
        int rawProcess = (wordIndex + 1) * 100 / wordList.size();
        progressBar.setProgress(rawProcess);
        wordText.setText("" + currentWord.get("wname"));
        phoneticText.setText("" + currentWord.get("enPhonetic"));
        translationText.setText("" + currentWord.get("translation"));

        nextButton.setEnabled(false);
        nextButton.setBackgroundResource(R.drawable.bg_btn_gray_corner);

        resetStars();

        // Removing pending ticks before posting keeps a single countdown chain running for the new
        // word.
        questionHandler.removeCallbacks(questionTicker);
        questionSeconds = 60;
        questionCountdownText.setText("(" + questionSeconds + ")");
        questionHandler.postDelayed(questionTicker, 1000);


        // The last word's button reads "提交", because scoring it leads to submitReadRecord instead
        // of another word.
        if (wordIndex + 1 < wordList.size()) {
            nextMsgText.setText("下一题");
        } else {
            nextMsgText.setText("提交");
        }

        playWordAudio(currentWord);
        // The index is raised after display, so it becomes the 1-based position shown in
        // selectCodeText. updateReadWord relies on this when it reads wordIndex - 1 for the word
        // just finished.
        wordIndex++;
        selectCodeText.setText("" + wordIndex);
    }

    /**
     * 学习的过程中播放单词发音
     *
     * @param dataMap 需要播放的单词Map
     */
    private void playWordAudio(Map<String, Object> dataMap) {
        if (dataMap == null) return;

        // The word's enAudio0 path is URL-encoded into the download endpoint together with the
        // user id.
        String playUrl = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(dataMap.get("enAudio0")));
        AudioPlayer.getInstance().play(playUrl);
        // The listener puts the static play icon back on error or stop, which ends the animated
        // icon started below.
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onError() {
                ToastUtils.showShortToast(StudyReadWordRead.this, "音频文件播放失败!");
                playButton.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onStop() {
                playButton.setImageResource(R.mipmap.playbtn_02);
            }
        });

        // The animated drawable must be set before getDrawable() is cast to AnimationDrawable.
        playButton.setImageResource(R.drawable.play_anim_btn);
        AnimationDrawable drawable = (AnimationDrawable) playButton.getDrawable();
        drawable.start();
    }

    /**
     * 记录当前单词三次评测中的最高分并提交
     */
    private void recordWordScore() {
        // Returns without recording anything when FastClickGuard.isFastClick() is true.
        if (FastClickGuard.isFastClick()) return; //快速点击校验，避免执行多次

        boolean isExist = false; //保存的评测结果是否已经存在
        // The id arrives as a double, for example 12.0, and becomes "12". It is stored the same
        // way in scoredWords, so the string comparison below matches.
        String currentIdStr = "" + (int) ((double) currentWord.get("id")); //题干的ID
        // A word already in scoredWords is not recorded or sent again, for example when the next
        // button and the expiring countdown both reach this method.
        for (Map<String, Object> scoredWord : scoredWords) {
            String scoredIdStr = "" + scoredWord.get("id");
            if (scoredIdStr.equals(currentIdStr)) isExist = true;
        }

        if (!isExist) { //不存在，则添加题干
            Map<String, Object> oral01 = (Map<String, Object>) currentWord.get("oral01");
            Map<String, Object> oral02 = (Map<String, Object>) currentWord.get("oral02");
            Map<String, Object> oral03 = (Map<String, Object>) currentWord.get("oral03");

            // Attempts that were never recorded count as 0.
            double score1 = oral01 == null ? 0 : (double) oral01.get("score");
            double score2 = oral02 == null ? 0 : (double) oral02.get("score");
            double score3 = oral03 == null ? 0 : (double) oral03.get("score");

            Map<String, Object> bestOral = oral01;
            double bestScore = score1;
            // Comparisons are strict, so ties keep the earlier attempt. Scores 70, 85, 85 select
            // oral02 with 85.0.
            if (score2 > score1) {
                bestOral = oral02;
                bestScore = score2;
            }
            if (score3 > bestScore) {
                bestOral = oral03;
                bestScore = score3;
            }

            Map<String, Object> sendMap = new HashMap<>();

            // A best score above zero means bestOral is one of the stored attempts, so its
            // audioUrl is present.
            if (bestScore > 0) {
                sendMap.put("id", "" + currentIdStr);
                sendMap.put("score", "" + bestScore);
                sendMap.put("soundUrl", "" + bestOral.get("audioUrl"));
            } else {
                sendMap.put("id", "" + currentIdStr);
                // The string "0" is what updateReadWord checks to skip the per-word request.
                sendMap.put("score", "0");
            }

            scoredWords.add(sendMap);
            Logger.d(scoredWords);

            // finishedWords.size() compared with wordList.size() decides whether the session
            // continues or is submitted.
            finishedWords.add(currentWord); //这个单词已经背完了

            //答完当前题目后上传评测数据
            updateReadWord(sendMap);
        }

    }

    /**
     * 初始化加载单词列表(就是执行试题接口)
     */
    public void loadWords() {
        // The layout shows a spinner until the response sets success, empty or error.
        loadDataLayout.setStatus(LoadDataLayout.LOADING); //加载中

        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadWord/read")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("planId", planId);
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {

            //请求失败
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            //请求成功
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                String code = resp.getCode();
                if ("0".equals(code)) {
                    List<Map<String, Object>> tasks = resp.getData();
                    // An empty or missing list leaves the timers unstarted and no word shown.
                    if (tasks == null || tasks.size() <= 0) {
                        ToastUtils.showShortToast(app, "暂无学习任务!");
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY); //无数据
                        return;
                    }
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS); //加载成功

                    // The server list replaces wordList entirely, and every later index and size
                    // check uses this list.
                    wordList = tasks;

                    timeHandler.removeCallbacks(timeTicker); // 停止计时器
                    studySeconds = wordList.size() * 60; //一个单词60秒
                    timeText.setText(DateUtils.formatDuration(studySeconds)); //更新界面
                    timeHandler.postDelayed(timeTicker, 1000); //重启计时器

                    // The first word is shown only after the session timer has been restarted.
                    showCurrentWord(); //显示当前单词的界面

                } else { //请求成功后返回的结值不等于0，提示错误
                    ToastUtils.showShortToast(app, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR); //加载出错
                }
            }
        });
    }

    /**
     * 更新单词记忆状态
     * <p>
     * 提交一个单词学习完成的接口
     */
    public void updateReadWord(Map<String, Object> mapTasks) {
        String trans = "" + mapTasks.get("score");

        // A real score is concatenated from a double, for example "85.0", so only the no-score
        // branch of recordWordScore produces "0". In that case nothing is sent and the session
        // moves on at once.
        if ("0".equals(trans)) {
            if (finishedWords.size() >= wordList.size()) {
                //提交背单词数据，背完了
                submitReadRecord();
            } else {
                //进行下一个单词的展示
                showCurrentWord();
            }
            return;
        }

        String readSelectId = "" + (int) ((double) studyPlan.get("readSelectId"));
        // wordIndex was already advanced in showCurrentWord, so wordIndex - 1 is the word that was
        // just scored.
        String wordId = "" + (int) ((double) wordList.get(wordIndex - 1).get("id")); //前一个学习结束的单词
        // Seconds spent on the word, for example 60 - 42 = 18. If the countdown ran out,
        // questionSeconds is 0 and the duration is the full 60.
        int duration = questionTimeLimit - questionSeconds; //学习当前单词所用的时间

        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadWord/updateReadWord")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.params("readSelectId", readSelectId);
        request.params("wordId", wordId);
        request.params("studyType", 2); //学习动作类别为2（读词写句）
        request.params("duration", duration);
        request.params("trans", trans);
        // Success and failure take the same step, so a failed update never stops the session. The
        // only difference is that the error callback shows nothing to the learner.
        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            //请求失败
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                //此处请求失败直接展示下一个状态，不根据结果判断是否继续请求了
                if (finishedWords.size() >= wordList.size()) {
                    //本次单词都学习完了
                    submitReadRecord();
                } else {
                    showCurrentWord();
                }
            }

            //请求成功
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                if (finishedWords.size() >= wordList.size()) {
                    //本次单词都学习完了
                    submitReadRecord();
                } else {
                    showCurrentWord();
                }
            }
        });
    }

    /**
     * 播放听音录音评测识别的音频文件
     *
     * @param mOralAudioPath 音频文件路径
     */
    public void playOralAudio(String mOralAudioPath) {

        // A blank path is ignored. showScores builds the path from the stored audioUrl.
        if (!TextUtils2.isBlank(mOralAudioPath)) {
            AudioPlayer.getInstance().play(mOralAudioPath);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                }

                @Override
                public void onStop() {
                }
            });
        }
    }

    /**
     * 给读词写句的按钮添加按钮监听
     *
     * @param view 发生点击事件的View
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toPlayer: //触发播放按钮，用于播放单词的音频文件
                playWordAudio(currentWord);
                break;
            case R.id.waveLineView: //触发波形界面，取消录音，停止评测
                stopLorsaNo();
                break;
            case R.id.toRecord: //触发听音录音按钮，用于单词听音录音评测
                requestRecordPermission();
                break;
            // Pressing next records the best attempt, and only recordWordScore advances the word.
            case R.id.toNext: //触发下一题按钮，该操作会根据当前单词评测的最优分保存评测，移动到下一个单词，提交一个单词通过的按钮
                recordWordScore();
                break;
            default:
                break;
        }
    }

    /**
     * 读词写句初始化创建
     *
     * @param savedInstanceState 保存实例参数
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.study_read_word_read_v4);

        // The intent extras must be read before loadWords, which sends planId. The views must
        // exist before the evaluator and request callbacks touch them.
        readIntentExtras(); //从传递的参数中获取审题信息
        initBackButton(); //初始化返回按钮
        initViews(); //初始化界面组件
        initLorsaNo(); //初始化听音录音工具

        loadWords(); //加载单词数据
    }

    /**
     * 停止计时器并释放音频播放器
     */
    @Override
    protected void onDestroy() {
        // Both tickers are removed so neither keeps posting to views after the activity is gone.
        timeHandler.removeCallbacks(timeTicker); //学习期间总时长（服务器提交总学习时长）
        questionHandler.removeCallbacks(questionTicker);//单词倒计时器
        // The player is a shared instance, so releasing it here ends both word and attempt
        // playback.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    /**
     * 读词写句，重写返回按钮事件
     *
     * @param keyCode 键码
     * @param event   事件
     * @return 是否已处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();//弹出退出确认
            // Returning true consumes the back key, so the activity closes only through the
            // confirmation dialog.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
