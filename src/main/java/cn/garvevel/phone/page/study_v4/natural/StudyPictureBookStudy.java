/*
 * Runs one picture-book phonics lesson as a step-through of items, where the learner hears each
 * sentence, records it, uploads the recording and moves on. loadStudyData fetches the lesson and
 * hands it to bindStudyData, which resumes at the first unfinished item. Each record, stop and
 * upload cycle marks the current item as evaluated, which unlocks playback and the next button.
 * saveRecordAndNext then appends a report entry and shows the following item. After the last item,
 * or when the learner confirms leaving, submitReport posts the collected entries and the
 * accumulated study time, then opens the report screen. A handler-driven one-second counter
 * measures time spent on the current item and is folded into the total at every item change.
 */
package cn.garvevel.phone.page.study_v4.natural;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.WordInfoPopup;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.getWordTextView.GetWordTextView;
import cn.garvevel.phone.ui.wlv.WaveLineView;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FilePaths;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.permission.PermissionRationale;
import cn.garvevel.phone.util.record.RecordUtils;

import com.aliyun.player.alivcplayerexpand.util.ScreenUtils;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds all lesson state in activity fields, so bindStudyData must run before any item handler.
 * Every handler reads currentItem and the counters that bindStudyData first sets.
 */
public class StudyPictureBookStudy extends BaseActivity {
    private View fakeStatusBar;
    private RelativeLayout toolbar;
    private TextView topTitle;
    private ImageButton backButton;
    private TextView studyTimeView;

    /**
     * Lesson parameters from the launching intent. readIntentData replaces this map, and only
     * "lessonTitle" and "planId" are read from it.
     */
    private Map<String, Object> lessonData = new HashMap<>();

    /**
     * Count of items shown so far, including the current one, because it is incremented after each
     * item is displayed. With 10 items, showing index 9 leaves it at 10, and that is what makes
     * onNextClick submit.
     */
    private int completedCount = 0;
    /**
     * Total number of items in the lesson, taken from the server's "totalTask" rather than from
     * phonicsList.size().
     */
    private int totalCount = 0;
    /**
     * Accumulated study seconds: the server's stored duration plus the elapsedSeconds of every
     * item already left behind.
     */
    private int studyDuration = 0;
    /**
     * Entries of the form {id:int, file:uploaded name} for finished items. Its size becomes
     * completeTask in the report, and it is also passed to the report screen.
     */
    private List<Map<String, Object>> reportItems = new ArrayList<>();
    private LoadDataLayout loadDataLayout;
    private ProgressBar progressBar;
    private ImageView videoImage;
    private GetWordTextView snameText;
    private TextView translationText;
    private ImageView snameListenButton;
    private ImageView translationListenButton;
    private WaveLineView waveLineView;
    private LinearLayout toolsLayout;
    private ImageView playButton;
    private ImageView recordButton;
    private ImageView nextButton;

    private RecordUtils recordUtils;

    /**
     * Item maps from the server, indexed by completedCount. The current item gets extra keys for
     * recordFileName, recordPath, commonFile and fileName.
     */
    private List<Map<String, Object>> phonicsList;
    /**
     * currentItem is the map of the item on screen. studyReport holds the server's saved progress
     * and ids, and it stays null until data has loaded.
     */
    private Map<String, Object> currentItem, studyReport;

    /**
     * Seconds spent on the current item. It starts at 1 rather than 0, so a switch always adds at
     * least one second.
     */
    private int elapsedSeconds;
    {
        elapsedSeconds = 1;
    }
    Handler handler = new Handler();
    /**
     * Ticks once per second and reschedules itself until the counter passes 600. After that no
     * further post is made, so one item counts at most 601 seconds.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;

            if (elapsedSeconds <= 600) {
                handler.postDelayed(this, 1000);
            } else {
                handler.removeCallbacks(this);
            }
        }
    };

    /**
     * Sets up the toolbar and status bar. It must run after readIntentData because the title comes
     * from lessonData.
     */
    private void initTitleBar() {
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);

        toolbar = findViewById(R.id.toolbar);
        topTitle = findViewById(R.id.topTitle);
        // Concatenating with "" turns a missing title into the text "null" rather than throwing.
        topTitle.setText(lessonData.get("lessonTitle") + "");

        backButton = findViewById(R.id.toBack);
        backButton.setOnClickListener(this::onBackClicked);
        studyTimeView = findViewById(R.id.studyTime);

        // This is the third-party StatusBarUtil, distinct from the app's own StatusBarUtil above,
        // and it sets a white bar with dark icons.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void onBackClicked(View view) {
        showExitDialog();
    }

    /**
     * Retry from the error or empty layout simply repeats the whole load request.
     */
    private void onRetryLoad(View view, int id) {
        loadStudyData();
    }

    /**
     * Opens a word-detail popup for the word tapped in the sentence text, anchored to the window's
     * decor view.
     */
    private void onWordClicked(String word) {
        WordInfoPopup popup = new WordInfoPopup(StudyPictureBookStudy.this, app, word);
        popup.toggle(getWindow().getDecorView());
    }

    private void onContentAudioClick(View view) {
        playAudio(currentItem.get("contentAudioPath") + "", snameListenButton);
    }

    private void onTranslationAudioClick(View view) {
        playAudio(currentItem.get("translationAudioPath") + "", translationListenButton);
    }

    private void onRecordClick(View view) {
        requestPermissionsAndRecord();
    }

    private void onPlayClick(View view) {
        playRecording();
    }

    private void onStopRecordClick(View view) {
        stopRecording();
    }

    /**
     * Advances only after an upload succeeded for this item (commonFile true) and while no
     * recording is running.
     */
    private void onNextClick(View view) {
        // 发音评测和录音回放的音频文件，要求必须合法性检测
        if (currentItem.get("commonFile") == null || !(boolean)currentItem.get("commonFile")) {
            ToastUtils.showShortToast(StudyPictureBookStudy.this, "请先进行语音测评，然后再播放录音！");
            return;
        }
        // 正在录音
        if (recordUtils != null && !recordUtils.isIdle()) {
            return;
        }
        // completedCount already counts the current item, so reaching totalCount means the item on
        // screen is the last one.
        if (completedCount >= totalCount) {
            // 学习最后一个对象，提交学习报告
            Map<String, Object> reportItem = new HashMap<>();
            // Ids arrive as Double in the parsed maps, so they are unboxed and truncated to int.
            // This matches the ids normalised in bindStudyData, which Integer.equals needs for the
            // comparison below.
            reportItem.put("id", (int) (double) (Double) currentItem.get("id"));
            reportItem.put("file", currentItem.get("fileName"));
            // If the last entry already has this id, as after a second press on the final item
            // when the first submission did not finish, it is replaced so the last item is counted
            // once.
            if (!reportItems.isEmpty() && reportItem.get("id").equals(reportItems.get(reportItems.size() - 1).get("id"))) {
                reportItems.remove(reportItems.size() - 1);
            }
            reportItems.add(reportItem);
            submitReport();
        } else {
            // 记录当前结果，并进行下一组录音
            saveRecordAndNext();
        }
    }

    /**
     * Same behaviour as onContentAudioClick. saveRecordAndNext installs this handler for items
     * after the first.
     */
    private void onContentAudioClickAlt(View view) {
        playAudio(currentItem.get("contentAudioPath") + "", snameListenButton);
    }

    private void onTranslationAudioClickAlt(View view) {
        playAudio(currentItem.get("translationAudioPath") + "", translationListenButton);
    }

    private void onWordClickedAlt(String word) {
        WordInfoPopup popup = new WordInfoPopup(StudyPictureBookStudy.this, app, word);
        popup.toggle(getWindow().getDecorView());
    }

    /**
     * Stopping triggers the upload at once. On upload success currentItem gets commonFile and
     * fileName, and those gate playback and the next button.
     */
    private void stopRecording() {
        // 停止录音并上传
        if (recordUtils != null) {
            recordUtils.stopRecord();
            toolsLayout.setVisibility(View.VISIBLE);
            waveLineView.stopAnim();
            uploadRecord();
        }
    }

    /**
     * Creates a fresh RecordUtils for each take, writing to the current item's recordPath and
     * recordFileName, and passes 20 to startRecord. The listener drives the wave view's volume and
     * calls stopRecording when the recorder stops by itself.
     */
    private void startRecording() {
        String fileName = currentItem.get("recordFileName") + "";
        String filePath = currentItem.get("recordPath") + "";
        recordUtils = new RecordUtils(StudyPictureBookStudy.this);
        recordUtils.prepare()
                .startRecord(fileName, filePath, 20, new RecordUtils.RecordVolumeListener() {
                    @Override
                    public void onVolumeChanged(int value) {
                        if (waveLineView != null) {
                            waveLineView.setVolume(value);
                        }
                    }

                    @Override
                    public void onStop() {
                        stopRecording();
                    }
                });

        // Hides the tool buttons while recording. Tapping the wave view is then the way to stop,
        // through onStopRecordClick.
        toolsLayout.setVisibility(View.INVISIBLE);
        waveLineView.setVisibility(View.VISIBLE);
        waveLineView.startAnim();
    }

    /**
     * 权限获取
     */
    private void requestPermissionsAndRecord() {
        // Requests storage and microphone permissions together. A rationale interceptor shows both
        // descriptions before the system prompt.
        XXPermissions.with(this)
                .permission("android.permission.READ_EXTERNAL_STORAGE")
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .permission("android.permission.RECORD_AUDIO")
                .interceptor(new PermissionRationale(getString(R.string.common_permission_storage_describe) + "\n" + getString(R.string.common_permission_record_audio_describe)))
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Recording starts only if every requested permission was granted. A
                        // partial grant does nothing here.
                        if (all) {
                            startRecording();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastUtils.showShortToast(getApplication(), "录音权限获取失败，该功能无法正常使用，请手动授予相关权限");
                        if (never) {
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(getApplication(), permissions);
                        }
                    }
                });
    }

    /**
     * Sets up state from the load response. Server numbers are Doubles, so the counts are
     * converted to int, and the saved progress decides the first item to show.
     */
    private void bindStudyData(Map<String, Object> data) {
        studyReport = (Map<String, Object>) data.get("studyReport");
        phonicsList = (List<Map<String, Object>>) data.get("phonicsList");
        // totalTask and completeTask let a resumed lesson start at the first unfinished item, for
        // example index 3 when 3 of 10 are done.
        totalCount = (int) (double) (Double) studyReport.get("totalTask");
        completedCount = (int) (double) (Double) studyReport.get("completeTask");

        String reportContent = studyReport.get("reportContent") + "";
        if (!TextUtils2.isBlank(reportContent)) {
            // Earlier report entries are restored and their ids converted to int, so onNextClick's
            // duplicate check can compare them with new Integer ids.
            List<Map<String, Object>> reportList = JsonUtil.toMapList(reportContent);
            for (Map<String, Object> item : reportList) {
                item.put("id", (int) (double) (Double) item.get("id"));
            }
            reportItems.addAll(reportList);
        }

        // Resumes at index completedCount. The item is given a new file name, the record directory
        // and commonFile false, so it must be uploaded before moving on.
        currentItem = phonicsList.get(completedCount);
        currentItem.put("recordFileName", buildRecordFileName());
        currentItem.put("recordPath", FilePaths.getRecordDir());
        currentItem.put("commonFile", false);

        // The server's formatted duration text is shown first and then immediately replaced by the
        // local formatting below.
        studyDuration = (int) (double) (Double) studyReport.get("studyDuration");
        studyTimeView.setText(studyReport.get("studyDurationStr") + "");

        // Progress is based on the item now shown, as the 1-based position over the total. With 3
        // done of 10 the fourth item shows (3+1)*100/10 = 40.
        progressBar.setProgress((completedCount + 1) * 100 / totalCount);
        // elapsedSeconds is still at its initial 1 here, so loading adds one second before the
        // timer restarts.
        studyDuration += elapsedSeconds;
        studyTimeView.setText(DateUtils.formatDuration(studyDuration));

        // The pending tick is removed before restarting, so only one timer chain runs and the
        // count restarts at 1 for the new item.
        handler.removeCallbacks(timerRunnable);
        elapsedSeconds = 1;
        handler.postDelayed(timerRunnable, 1000);

        // Keeps the picture at a 617:828 height-to-width ratio of the screen width. For example, a
        // width of 1080 gives 1080*617/828 = 804 px.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoImage.getLayoutParams();
        // 高度828:617
        layoutParams.height = (ScreenUtils.getWidth(this) * 617) / 828;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        // The image path is turned into a full web URL. Glide falls back to the default image
        // while loading and on error.
        String imageUrl = ApiEndpoints.buildWebUrl(currentItem.get("videoImage") + "") ;
        if (!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(StudyPictureBookStudy.this)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image_rect)
                    .error(R.mipmap.default_image_rect)
                    .into(videoImage);
        }
        // A trailing space is appended to the sentence before it is handed to the word-clickable
        // text view.
        snameText.setText(currentItem.get("content") + " ");
        snameText.setOnWordClickListener(this::onWordClicked);
        translationText.setText(currentItem.get("translation") + "");

        snameListenButton.setOnClickListener(this::onContentAudioClick);
        translationListenButton.setOnClickListener(this::onTranslationAudioClick);

        // Plays the sentence audio automatically as soon as the item is shown.
        playAudio(currentItem.get("contentAudioPath") + "", snameListenButton);

        recordButton.setOnClickListener(this::onRecordClick);
        playButton.setOnClickListener(this::onPlayClick);
        waveLineView.setOnClickListener(this::onStopRecordClick);
        nextButton.setOnClickListener(this::onNextClick);

        // Incremented last, after the item is displayed, so completedCount now includes the item
        // on screen.
        completedCount++;
    }

    /**
     * 退出对话框
     */
    private void showExitDialog() {
        // Ignores back while a recording is running, so the recorder is not left running behind a
        // dialog.
        if (recordUtils != null && !recordUtils.isIdle()) {
            return;
        }

        AlertDialog.Builder builder= new AlertDialog.Builder(StudyPictureBookStudy.this);
        // 设置对话框的标题
        builder.setTitle("提示：");
        // 设置 内容
        builder.setMessage("您还未完成本次的学习，请继续学习！若退出，系统将会记录其学习进度，以方便您下次继续学习！");
        // 设置该对话框不可取消
        builder.setCancelable(false);
        // Leaving submits the partial report, which is how progress is saved. submitReport
        // finishes the activity after success, or at once if nothing has loaded.
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 提交报告
                submitReport();
            }
        });
        // A null listener just closes the dialog and keeps the lesson running.
        builder.setNegativeButton("继续学习", null);
        // 显示对话框
        builder.show();
    }

    /**
     * Moves to the next item. By this point the recording has been uploaded, so the local wav is
     * deleted before the next item reuses the record directory.
     */
    private void saveRecordAndNext() {
        String fileName = currentItem.get("recordFileName") + "";
        String filePath = currentItem.get("recordPath") + "";
        // Rebuilds the same path RecordUtils wrote to: directory, separator, name and ".wav".
        String _filePath = filePath + File.separator+ fileName + ".wav";
        File audioFile = new File(_filePath);
        if (audioFile.exists()) {
            audioFile.delete();
        }
        // The entry stores the server-side file name returned by the upload, not the local record
        // name.
        Map<String, Object> reportItem = new HashMap<>();
        reportItem.put("id", (int) (double) (Double) currentItem.get("id"));
        reportItem.put("file", currentItem.get("fileName"));
        reportItems.add(reportItem);

        // completedCount still points one past the current item, so this selects the next one.
        // onNextClick reaches here only when completedCount < totalCount, which keeps the index in
        // range.
        currentItem = phonicsList.get(completedCount);
        currentItem.put("recordFileName", buildRecordFileName());
        currentItem.put("recordPath", FilePaths.getRecordDir());
        currentItem.put("commonFile", false);

        // Same progress formula as bindStudyData, using the pre-increment count as the new item's
        // index.
        progressBar.setProgress((completedCount + 1) * 100 / totalCount);
        // Adds the time spent on the item being left, then restarts the per-item counter at 1
        // below.
        studyDuration += elapsedSeconds;
        studyTimeView.setText(DateUtils.formatDuration(studyDuration));

        handler.removeCallbacks(timerRunnable);
        elapsedSeconds = 1;
        handler.postDelayed(timerRunnable, 1000);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoImage.getLayoutParams();
        // 高度828:617
        layoutParams.height = (ScreenUtils.getWidth(this) * 617) / 828;
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        String imageUrl = ApiEndpoints.buildWebUrl(currentItem.get("videoImage") + "") ;
        if (!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(StudyPictureBookStudy.this)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image_rect)
                    .error(R.mipmap.default_image_rect)
                    .into(videoImage);
        }
        snameText.setText(currentItem.get("content") + " ");
        // The sentence view's word handler is re-bound to onWordClickedAlt for this item.
        snameText.setOnWordClickListener(this::onWordClickedAlt);
        translationText.setText(currentItem.get("translation") + "");

        snameListenButton.setOnClickListener(this::onContentAudioClickAlt);
        translationListenButton.setOnClickListener(this::onTranslationAudioClickAlt);

        playAudio(currentItem.get("contentAudioPath") + "", snameListenButton);

        // Incremented last, as in bindStudyData.
        completedCount++;
    }

    /**
     * 播放录制的文件
     */
    private void playRecording() {
        // 发音评测和录音回放的音频文件，要求必须合法性检测
        if (currentItem.get("commonFile") == null || !(boolean)currentItem.get("commonFile")) {
            ToastUtils.showShortToast(StudyPictureBookStudy.this, "请先进行语音测评，然后再播放录音！");
            return;
        }
        // Playback needs both a successful upload (checked above) and the wav still on disk.
        // saveRecordAndNext deletes it when the learner moves on.
        String fileName = currentItem.get("recordFileName") + "";
        String filePath = currentItem.get("recordPath") + "";
        String audioPath = filePath + File.separator+ fileName + ".wav";
        File audioFile = new File(audioPath);
        if (!audioFile.exists()) {
            ToastUtils.showShortToast(StudyPictureBookStudy.this, "请先进行语音测评，然后再播放录音！");
            return;
        }
        // The button is disabled and shows the pause icon while playing. Both listener callbacks
        // restore the play icon and re-enable it.
        AudioPlayer.getInstance().play(audioPath);
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onError() {
                ToastUtils.showShortToast(StudyPictureBookStudy.this, "音频文件播放失败!");
                playButton.setImageResource(R.mipmap.play);
                playButton.setEnabled(true);
            }

            @Override
            public void onStop() {
                playButton.setImageResource(R.mipmap.play);
                playButton.setEnabled(true);
            }
        });
        playButton.setImageResource(R.mipmap.pause);
        playButton.setEnabled(false);
    }

    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(this::onRetryLoad);

        progressBar = findViewById(R.id.studyProgress);
        videoImage = findViewById(R.id.videoImage);
        snameText = findViewById(R.id.sname);
        translationText = findViewById(R.id.translation);
        snameListenButton = findViewById(R.id.snameListen);
        translationListenButton = findViewById(R.id.translationListen);
        waveLineView = findViewById(R.id.waveLineView);
        toolsLayout = findViewById(R.id.toolsLay);
        playButton = findViewById(R.id.toPlayer);
        recordButton = findViewById(R.id.studyRecord);
        nextButton = findViewById(R.id.toNext);
    }

    /**
     * Streams server audio through the download endpoint and animates the given speaker button
     * until the player reports stop or error, then restores its static icon.
     */
    private void playAudio(String path, ImageView playBtn) {
        if (!TextUtils2.isBlank(path)) {
            // The file path is URI-encoded because it goes into a query string next to the user id
            // from HttpConfig.
            String url = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(path);
            AudioPlayer.getInstance().play(url);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyPictureBookStudy.this, "音频文件播放失败!");
                    playBtn.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playBtn.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The button's drawable must be an AnimationDrawable for the cast on the next line, so
            // play_anim_btn is set first.
            playBtn.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) playBtn.getDrawable();
            animationDrawable.start();
        } else {
            ToastUtils.showShortToast(StudyPictureBookStudy.this, "音频文件不存在!");
        }
    }

    /**
     * 语音测评结果文件上传至对应目录
     */
    private void uploadRecord() {
        // Uploads the current item's wav as a multipart form under the "naturalPhonicsRecord"
        // directory. It is a no-op with a toast if stopping left no file.
        String fileName = currentItem.get("recordFileName") + "";
        String filePath = currentItem.get("recordPath") + "";
        String _filePath = filePath + File.separator+ fileName + ".wav";
        File audioFile = new File(_filePath);
        if (!audioFile.exists()) {
            ToastUtils.showShortToast(StudyPictureBookStudy.this, "录音文件不存在");
            return;
        }
        // The request is tagged with this activity and set to NO_CACHE. DialogCallback is used,
        // unlike the load request's JsonCallback.
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("common/uploadRecordFile"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .isMultipart(true)
                .params("dirName", "naturalPhonicsRecord")
                .params("fileName", fileName);
        // The file part is added separately from the string parameters on the same multipart
        // request.
        request.params("file", audioFile);

        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // A code of "0" means success. Only then, and only with a data body, is the item
                // marked as evaluated.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> body = resp.getData();
                    if (body != null) {
                        // commonFile unlocks playRecording and onNextClick. fileName is what goes
                        // into the report entry.
                        currentItem.put("commonFile", true);
                        currentItem.put("fileName", body.get("fileName"));
                    }
                } else {
                    ToastUtils.showShortToast(getApplication(), resp.getMsg());
                }
            }
        });
    }

    /**
     * Builds a name from the member id, "-np-" and TextUtils2.randomDigits(3). Each item gets a
     * new name in bindStudyData or saveRecordAndNext.
     */
    private String buildRecordFileName() {
        String userId = app.session.getMemberInfo().getId();
        String randomStr = TextUtils2.randomDigits(3);
        return userId + "-np-" + randomStr;
    }

    /**
     * Reads the "dateMap" extra as a Serializable map. Later code reads "lessonTitle" and "planId"
     * from it.
     */
    private void readIntentData() {
        lessonData = (Map<String, Object>) this.getIntent().getSerializableExtra("dateMap");
    }

    /**
     * 控制是否全屏
     * @param visible
     */
    public void setChromeVisible(boolean visible) {
        // Shows or hides the status-bar placeholder, progress bar and toolbar together.
        if (visible) {
            findViewById(R.id.fake_status_bar).setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            toolbar.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.fake_status_bar).setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 提交学习报告数据到远程服务器
     */
    public void submitReport() {
        // studyReport is null until loading succeeds, so leaving before then just closes the
        // screen without a request.
        if (studyReport == null) {
            finish();
            return;
        }
        // Every id from the saved report is a Double that is truncated to int before being sent as
        // text.
        String id = (int)(double)(Double) studyReport.get("id") + "";
        String studentId = app.session.getMemberInfo().getId() + "";
        String studyCourseId = (int)(double)(Double) studyReport.get("studyCourseId") + "";
        String studyPlanId = (int)(double)(Double) studyReport.get("studyPlanId") + "";
        String courseTypeId = (int)(double)(Double) studyReport.get("courseTypeId") + "";
        String textbookId = (int)(double)(Double) studyReport.get("textbookId") + "";
        String lessonId = (int)(double)(Double) studyReport.get("lessonId") + "";
        // Adds the running item's elapsedSeconds, which has not yet been folded into
        // studyDuration. For example, 132 banked plus 20 on the current item sends 152.
        String sDuration = (studyDuration + elapsedSeconds) + "";
        String totalTask = totalCount + "";
        // completeTask is the number of report entries and newTask is the remainder. With 10 items
        // and 4 entries, 6 and 4 are sent.
        String newTask = (totalCount - reportItems.size()) + "";
        String completeTask = reportItems.size() + "";
        String reportTitle = studyReport.get("reportTitle") + "";
        // The entries go as one JSON string, the same format bindStudyData parses back from
        // "reportContent".
        String reportContent = JsonUtil.toJson(reportItems);

        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyNaturalPhonics/saveReport"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", id)
                .params("studentId", studentId)
                .params("studyCourseId", studyCourseId)
                .params("studyPlanId", studyPlanId)
                .params("courseTypeId", courseTypeId)
                .params("textbookId", textbookId)
                .params("lessonId", lessonId)
                .params("studyDuration", sDuration)
                .params("totalTask", totalTask)
                .params("newTask", newTask)
                .params("completeTask", completeTask)
                .params("reportTitle", reportTitle)
                .params("reportContent", reportContent);

        request.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> body = resp.getData();
                    // On success an EventBusEvent with code 39 is posted before navigating.
                    EventBusUtil.post(new EventBusEvent(39, ""));
                    // The report screen opens only when the server returns a body. That body's
                    // Double "reportId" becomes a string extra, and the entries and item list go
                    // along as Serializable extras.
                    if (body != null && body.size() > 0) {
                        int reportId = (int)(double)(Double) body.get("reportId");
                        Intent intent = new Intent(StudyPictureBookStudy.this, StudyNaturalStudyReport.class);
                        intent.putExtra("reportId", reportId + "");
                        intent.putExtra("reportContent", (Serializable) reportItems); // 学生对音素的发音测评数据，用于查看报告
                        intent.putExtra("phonicsList", (Serializable) phonicsList);
                        startActivity(intent);
                    }
                    // The activity finishes on any "0" response, with or without a report id. On a
                    // non-zero code it stays open and shows the message.
                    finish();
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                }
            }
        });
    }

    /**
     * 加载自然拼读学习数据
     */
    public void loadStudyData() {
        // planId comes from the intent map as a Double and is sent as its integer text.
        String planId = (int)(double)(Double) lessonData.get("planId") + "";
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request = com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyNaturalPhonics/study"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> body = resp.getData();
                    // A "0" code with an empty or missing body is treated as having no tasks, and
                    // the empty state is shown instead of binding.
                    if (body != null && body.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // bindStudyData runs only from here, after a successful non-empty load.
                        bindStudyData(body);
                    } else {
                        ToastUtils.showShortToast(app, "暂无学习任务!");
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * The order matters: intent data first for the title, then the title bar, then the view
     * lookups, and finally the load, whose callback uses all of those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_picture_book_study_v4);
        readIntentData();
        initTitleBar();
        initView();
        loadStudyData();
    }

    @Override
    public void onDestroy() {
        // Stops the per-item timer so it does not keep posting to the handler after the activity
        // is gone.
        if (handler != null) {
            handler.removeCallbacks(timerRunnable);
        }
        super.onDestroy();
    }

    /**
     * 拦截返回键并执行 activity 自定义的动作
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key goes through the same confirm-and-submit dialog as the toolbar
        // back button, and returning true consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
