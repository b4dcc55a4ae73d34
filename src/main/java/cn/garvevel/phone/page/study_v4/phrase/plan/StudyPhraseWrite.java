/*
 * Runs one phrase dictation session. It fetches the current task from the server, plays its audio,
 * shows its translation, and turns each space-separated word of the phrase into plain text plus an
 * input box inside a flexbox, with a custom keyboard attached. A submission compares every box
 * with its word and records only the first result for each task in a shared report list and
 * counters. It then either advances through loadNextTask or switches to a retry mode, whose boxes
 * refuse wrong characters as they are typed. Study time is a server baseline plus a per-task
 * seconds ticker driven by a Handler, and the collected results are posted as a report when the
 * last task is done or the user confirms leaving with answers recorded.
 */
package cn.garvevel.phone.page.study_v4.phrase.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import session.UserSession;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.student_v4.StudentStudySetActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.google.android.flexbox.FlexboxLayout;
import com.safekeyboard.SafeKeyboard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 短语智能默写页面
 *
 * 上半部分：音频播放、释义、作答结果与正确答案
 * 下半部分：流式布局中的输入框与自定义键盘
 */
public class StudyPhraseWrite extends BaseActivity implements View.OnClickListener {

    // 顶部标题返回
    private ImageButton toBackButton;
    // 打开学习设置
    private ImageView topMoreButton;
    // 加载状态布局
    private LoadDataLayout loadDataLayout;
    // 进度条
    private ProgressBar progressBar;
    // 播放按钮
    private ImageView playButton;
    // 释义
    private TextView translationText;
    // 下标
    private TextView indexText;
    // 条目总数
    private TextView countText;
    // 学习时长
    private TextView studyTimeText;
    // 输入框标题
    private TextView editTitleText;
    /**
     * Container whose children are rebuilt for every task; it must be looked up in initView before
     * initKeyboard hands it to the keyboard constructor.
     */
    private FlexboxLayout flexboxLayout;
    // 成功失败标记
    private AliFontIconView resultIcon;
    // 正确答案提示面板
    private LinearLayout answerLayout;
    // 正确答案提示
    private TextView answerText;
    // 提交按钮
    private Button submitButton;
    // 安全键盘
    private SafeKeyboard keyboard;
    // 输入框字体
    private Typeface typeface;
    // 当前任务
    private Map<String, Object> currentTask = new HashMap<>();
    // 当前条目
    private int currentIndex = 0;
    // 条目总量
    private int totalTasks = 0;
    // 学习时长
    private int effectiveTime = 0;
    // 是否处于重写状态
    private boolean needRetry = false;
    // 作答输入框
    private List<EditText> inputs = new ArrayList<>();
    // 已经答过的
    private List<Map<String,Object>> answeredTasks = new ArrayList<>();
    // 学习报告
    private Map<String, Object> reportMap;
    // 学习报告明细
    private List<Map<String,Object>> reportItems = new ArrayList<>();
    // 答对数
    private int rightCount = 0;
    // 答错数
    private int wrongCount = 0;
    // 学习课程ID
    private String studyCourseId;
    // 课时ID
    private String lessonId;
    // 学习计划
    private String planId;

    /**
     * Reads the three ids this page needs: planId drives both task requests, lessonId is also used
     * to locate audio files, and all three are sent with the saved report.
     */
    private void readIntentExtras(){
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    // 初始化输入法
    private void initKeyboard(){
        // 总布局根节点
        View myLayout = findViewById(R.id.main_root);
        // 输入法所在的布局
        LinearLayout layout = (LinearLayout)findViewById(R.id.keyboardPlace);
        // 创建安全键盘
        keyboard = new SafeKeyboard(getApplicationContext(), layout, R.layout.keyboard_containor, R.id.safeKeyboardLetter, myLayout,flexboxLayout);
    }
    // 绑定首个任务
    private void bindTask(Map<String,Object> resp){
        // 显示当前任务
        currentTask = resp;
        // 释义
        translationText.setText(currentTask.get("translation") + "");
        // 学习报告
        reportMap = (Map<String, Object>)currentTask.get("studyReport");
        // 当前索引
        currentIndex = ((Double)resp.get("currentNum")).intValue();
        // 总条目
        totalTasks = ((Double)reportMap.get("totalTask")).intValue();
        // 学习总量更新
        countText.setText(totalTasks + "");
        // 进度条更新
        progressBar.setProgress((currentIndex + 1) * 100 / totalTasks);
        // 学习时长
        String durationStr =  reportMap.get("studyDurationStr") + "";
        // The raw duration string is shown briefly and is overwritten a few lines below by the
        // formatted seconds count.
        studyTimeText.setText(durationStr);
        // 记录时间
        int duration = (int)((Double)reportMap.get("studyDuration")).doubleValue();
        // Server baseline plus the ticker value; on the first bind the ticker still holds its
        // initial 1, so a stored duration of 120 seconds becomes 121.
        effectiveTime = duration + secondsTick;
        studyTimeText.setText(DateUtils.formatDuration(effectiveTime));
        // 重新开始计时
        handler.removeCallbacks(tickRunnable);
        // Restarting at 1 means each task starts with one second already counted; tickRunnable
        // then adds one per second.
        secondsTick = 1;
        // 每隔1s去执行一次任务
        handler.postDelayed(tickRunnable, 1*1000);
        // 创建输入框
        this.buildTaskViews();
        // 播放音频
        playAudio();
        // 绑定索引
        currentIndex++;
        // After this increment currentIndex is one past the server's currentNum, so currentNum 0
        // is shown as 1 and loadNextTask later sends "1"; the progress bar above uses the same
        // offset, e.g. currentNum 4 of 10 tasks gives (4 + 1) * 100 / 10 = 50, and totalTask must
        // be non-zero for that integer division.
        indexText.setText(currentIndex + "");
        // 输入法响应
        setupKeyboardDelete();
        // 解析学习评估
        String content = reportMap.get("reportContent") + "";
        // Restores the results already saved in this report, so submitReport resends them together
        // with this session's answers.
        if(!TextUtils2.isEmpty(content)){
            List<Map<String,Object>> oldRespV = JsonUtil.toMapList(content);
            for (int j = 0; j < oldRespV.size(); j++) {
                Map<String,Object> old = oldRespV.get(j);
                // The casts show these numbers arrive as Double; converting taskId and res to int
                // keeps restored rows in the same form that submitAnswer uses for new rows.
                old.put("taskId",((Double)old.get("taskId")).intValue());
                old.put("res",((Double)old.get("res")).intValue());
                reportItems.add(old);
            }
        }
    }

    // 初始化顶部导航栏
    private void initTopBar(){
        // 返回
        toBackButton = (ImageButton) findViewById(R.id.toBack);
        // The back arrow goes through the same confirmation dialog as the hardware back key in
        // onKeyDown.
        toBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 弹出询问框(是否退出)
                confirmExit();
            }
        });
        // 菜单
        topMoreButton = (ImageView)findViewById(R.id.topMore);
        topMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the study settings page on top of this one.
                Intent intent = new Intent(StudyPhraseWrite.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });
    }

    // 进入重写状态
    private void resetForRetry(){
        // 输入框上的标题
        editTitleText.setText("\u6284\u5199\uff1a");
        // 单词、释义填空文字颜色设置
        for (int j = 0; j < inputs.size(); j++) {
            inputs.get(j).setTextColor(getResources().getColor(R.color.text_black));
        }
        // 隐藏错对图标
        resultIcon.setVisibility(View.GONE);
        resultIcon.setText(R.string.right);
        resultIcon.setTextColor(getResources().getColor(R.color.green));
        // 提交按钮
        submitButton.setText("\u786e\u5b9a");
        submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        // 正确答案提示面板
        answerLayout.setVisibility(View.INVISIBLE);
        // Clears the full-answer panel left by the failed attempt; in retry mode only the hint
        // filters show it again, and only when a wrong character is typed.
        answerText.setText("");
        // 重写下
        submitButton.setOnClickListener(new View.OnClickListener() {
            // Replaces the retry handler installed by submitAnswer; needRetry is still true, so
            // the next check refuses to run while any box is blank.
            @Override
            public void onClick(View v) {
                // 判断，然后展示答案等
                submitAnswer();
            }
        });

        // 创建带错误提示的输入框
        this.buildTaskViewsWithHint();

        // 键盘确认键提交
        keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
            // This replaces the listener set by setupKeyboardDelete, so in retry mode only code -4
            // is handled and a delete press on an empty box no longer moves focus back.
            @Override
            public void onKey(int primaryCode, int[] keyCodes, EditText mCurrentEditText) {
                if(primaryCode == -4){
                    // 结束编辑确定
                    submitAnswer();
                }
            }
        });
    }

    /**
     * Input boxes are new objects after every rebuild, so each one is registered with the keyboard
     * again before the first box takes focus and the keyboard is shown.
     */
    private void focusFirstInput(){
        // 隐藏已显示的键盘
        hideKeyboard();
        // When no word produced a box, nothing is registered and the keyboard stays hidden.
        if(inputs != null && inputs.size() > 0){
            for(int i = 0 ; i < inputs.size() ; i ++){
                // 绑定键盘与输入框
                keyboard.registerEditText(inputs.get(i));
            }
            // 选中第一个空
            inputs.get(0).setFocusable(true);
            inputs.get(0).setFocusableInTouchMode(true);
            inputs.get(0).requestFocus();
            // 展示键盘
            keyboard.showKeyboard(inputs.get(0));
        }
    }

    // 确认退出
    private void confirmExit(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("\u63d0\u793a\uff1a");
        builder.setMessage("\u60a8\u8fd8\u672a\u5b8c\u6210\u672c\u6b21\u77ed\u8bed\u667a\u80fd\u9ed8\u5199\u7684\u5b66\u4e60\uff0c\u662f\u5426\u786e\u8ba4\u9000\u51fa\uff1f");
        builder.setPositiveButton("\u786e\u5b9a\u9000\u51fa",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // With at least one answer recorded the report is submitted, and submitReport
                // closes the page on a successful response; with none, the page closes without
                // sending anything.
                if(answeredTasks.size() > 0){
                    submitReport();
                }else{
                    finish();
                }
            }
        });
        // A null listener makes the negative button only dismiss the dialog.
        builder.setNegativeButton("\u7ee7\u7eed\u5b66\u4e60",null);
        builder.show();
    }

    // 隐藏键盘
    private void hideKeyboard() {
        // The null check turns this into a no-op when no keyboard has been created.
        if (keyboard != null) {
            if (keyboard.isKeyboardShown(false)) {
                keyboard.hideKeyboard();
            }
        }
    }

    // 展示下一个任务
    private void showNextTask(Map<String,Object> resp){
        // 显示当前任务
        currentTask = resp;
        // 当前索引
        currentIndex = ((Double)resp.get("currentNum")).intValue();
        // 学习总量更新
        countText.setText(totalTasks + "");
        // 进度条更新
        progressBar.setProgress((currentIndex + 1) * 100 / totalTasks);
        // 展示释义
        translationText.setText(currentTask.get("translation") + "");
        // 输入框上的标题
        editTitleText.setText("\u9ed8\u5199\uff1a");
        // 隐藏错对图标
        resultIcon.setVisibility(View.GONE);
        resultIcon.setText(R.string.right);
        // The icon is hidden but its text and colour are reset as well, so it is back in the
        // correct state before submitAnswer shows it again.
        resultIcon.setTextColor(getResources().getColor(R.color.green));
        // 单词、释义填空文字颜色设置
        for (int j = 0; j < inputs.size(); j++) {
            inputs.get(j).setTextColor(getResources().getColor(R.color.text_black));
        }
        // 提交按钮
        submitButton.setText("\u786e\u5b9a");
        submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        // 重置重写状态
        needRetry = false;
        // 正确答案提示面板
        answerLayout.setVisibility(View.INVISIBLE);
        answerText.setText("");
        // 重写下
        submitButton.setOnClickListener(new View.OnClickListener() {
            // Replaces the next-task or retry handler that submitAnswer left on the button, so the
            // next press checks the new task.
            @Override
            public void onClick(View v) {
                // 判断，然后展示答案等
                submitAnswer();
            }
        });
        // 记录时间
        effectiveTime += secondsTick;
        // Adds this task's ticker seconds to the running total before the ticker restarts. Unlike
        // bindTask, this does not reread the server duration, and totalTasks and reportMap keep
        // the values from the first bind.
        studyTimeText.setText(DateUtils.formatDuration(effectiveTime));
        // 重新开始计时
        handler.removeCallbacks(tickRunnable);
        secondsTick = 1;
        // 每隔1s去执行一次任务
        handler.postDelayed(tickRunnable, 1*1000);
        // 创建输入框（默认都显示）
        this.buildTaskViews();
        // 播放音频
        playAudio();
        // 绑定索引
        currentIndex++;
        // As in bindTask, both the index shown and the value later sent to loadNextTask are one
        // past the server's currentNum.
        indexText.setText(currentIndex + "");
        // 输入法响应
        setupKeyboardDelete();
    }

    // 创建作答框
    private void buildTaskViews(){
        // The phrase is split on single spaces. Each piece yields at most a prefix text, one input
        // box and a suffix text, in that order, so inputs holds the boxes in phrase order.
        String pname = String.valueOf(currentTask.get("pname"));
        String[] pnames = pname.trim().split(" ");
        // 移除所有
        flexboxLayout.removeAllViews();
        // 每次创建新的，需要把之前的清除
        inputs.clear();
        // After trim, split returns at least one element, so the loop always runs; an empty phrase
        // gives a single empty piece.
        if(pnames != null && pnames.length > 0){
            for(int i = 0 ; i < pnames.length ; i ++){
                // 切割单词（前缀、答案、后缀）
                List<String> results = TextUtils2.splitPunctuation(pnames[i]);
                // Pieces that do not split into exactly three parts get no views at all;
                // hasInputBox repeats this test so that submitAnswer can match boxes to words.
                if(results.size() != 3){
                    continue;
                }
                // 新建布局参数
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                // Margins are raw pixels while the padding below is converted from dp; one params
                // object is shared by all views created for this piece.
                layoutParams.rightMargin =  10;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 10;
                layoutParams.bottomMargin = 0;
                // 填充
                int vPadding = StatusBarUtil.dp2px(this,2);
                int hPadding = StatusBarUtil.dp2px(this,2);
                // 前缀
                String prefix = results.get(0);
                if(!TextUtils2.isEmpty(prefix)){
                    // 添加文字内容
                    TextView mTextView = new TextView(this);
                    mTextView.setText(prefix);
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    mTextView.setGravity(Gravity.LEFT);
                    mTextView.setTextColor(getResources().getColor(R.color.text_black));
                    // Plain text gets three times the box padding on top, 6dp against 2dp for the
                    // boxes.
                    mTextView.setPadding(hPadding, vPadding * 3, hPadding, vPadding);
                    mTextView.setLayoutParams(layoutParams);
                    flexboxLayout.addView(mTextView);
                }
                // 中间可作答的内容
                String body = results.get(1);
                if(!TextUtils2.isEmpty(body)){
                    // 答案长度
                    int ansLen = body.length();
                    // 作答输入框
                    EditText mEditText = new EditText(this);
                    mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    mEditText.setGravity(Gravity.LEFT);
                    mEditText.setTextColor(getResources().getColor(R.color.text_black));
                    mEditText.setPadding(hPadding, vPadding, hPadding, vPadding);
                    // Minimum width grows by 10dp per answer character, so a 4-letter answer gives
                    // dp2px(40).
                    mEditText.setMinWidth(StatusBarUtil.dp2px(this,ansLen * 10));
                    mEditText.setLayoutParams(layoutParams);
                    mEditText.setBackgroundResource(R.drawable.bg_edittext_line);
                    // 禁用复制粘贴
                    mEditText.setEnabled(true);
                    // Long press and text selection are turned off on every box.
                    mEditText.setLongClickable(false);
                    mEditText.setTextIsSelectable(false);
                    // The key listener accepts only letters, digits and a fixed set of symbols,
                    // and reports a text input type with suggestions turned off.
                    mEditText.setKeyListener(new NumberKeyListener() {
                        @NonNull
                        @Override
                        protected char[] getAcceptedChars() {
                            String all = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|\u00b7+-\\/[]{},.<>\u20ac\uffe1\uffe5\u2026\u2103";
                            return all.toCharArray();
                        }
                        @Override
                        public int getInputType() {
                            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        }
                    });
                    // 输入框变化事件
                    mEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // Once a box holds as many characters as its answer, which the
                            // LengthFilter below makes its maximum, focus moves to the next box in
                            // inputs; the last box keeps focus. The box is found by identity, so
                            // this depends on inputs still holding this instance.
                            if(editable.length() >= ansLen){
                                // 跳转到下一个EditText
                                for(int i = 0 ; i < inputs.size() ; i ++){
                                    if(inputs.get(i) == mEditText){
                                        // 获取下一个输入框
                                        int position = i + 1;
                                        if(position < inputs.size()){
                                            EditText nextEdit = inputs.get(position);
                                            // 选中下一个输入框
                                            nextEdit.requestFocus();
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // 限制输入长度
                    mEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(ansLen)});
                    mEditText.setTypeface(typeface);
                    // 添加
                    flexboxLayout.addView(mEditText);
                    // 填写框
                    inputs.add(mEditText);
                }
                // 后缀
                String suffix = results.get(2);
                if(!TextUtils2.isEmpty(suffix)){
                    // 添加文字内容
                    TextView mTextView = new TextView(this);
                    mTextView.setText(suffix);
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    mTextView.setGravity(Gravity.LEFT);
                    mTextView.setTextColor(getResources().getColor(R.color.text_black));
                    mTextView.setPadding(hPadding, vPadding * 3, hPadding, vPadding);
                    mTextView.setLayoutParams(layoutParams);
                    flexboxLayout.addView(mTextView);
                }
            }
            // 指定键盘
            focusFirstInput();
        }
    }

    // 创建作答框（输错时提示正确短语）
    private void buildTaskViewsWithHint(){
        // Builds the same layout as buildTaskViews, but in grey, with boxes unlocked one at a time
        // and a filter that refuses any character that breaks the correct answer.
        String pname = String.valueOf(currentTask.get("pname"));
        final String[] pnames = pname.trim().split(" ");
        // 移除所有
        flexboxLayout.removeAllViews();
        // 每次创建新的，需要把之前的清除
        inputs.clear();
        if(pnames != null && pnames.length > 0){
            for(int i = 0 ; i < pnames.length ; i ++){
                // 切割单词（前缀、答案、后缀）
                final List<String> results = TextUtils2.splitPunctuation(pnames[i]);
                if(results.size() != 3){
                    continue;
                }
                // 新建布局参数
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                        FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin =  10;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = 10;
                layoutParams.bottomMargin = 0;
                // 填充
                int vPadding = StatusBarUtil.dp2px(this,2);
                int hPadding = StatusBarUtil.dp2px(this,2);
                // 前缀
                String prefix = results.get(0);
                if(!TextUtils2.isEmpty(prefix)){
                    // 添加文字内容
                    TextView mTextView = new TextView(this);
                    mTextView.setText(prefix);
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    mTextView.setGravity(Gravity.LEFT);
                    mTextView.setTextColor(Color.parseColor("#6A6A6A"));
                    mTextView.setPadding(hPadding, vPadding * 3, hPadding, vPadding);
                    mTextView.setLayoutParams(layoutParams);
                    flexboxLayout.addView(mTextView);
                }
                // 中间可作答的内容
                String body = results.get(1);
                // 答案长度
                final int ansLen = body.length();
                // ansLen and body are captured by the watcher and filter below, so each box checks
                // against its own word.
                if(!TextUtils2.isEmpty(body)){
                    // 作答输入框
                    EditText mEditText = new EditText(this);
                    mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    mEditText.setGravity(Gravity.LEFT);
                    mEditText.setTextColor(Color.parseColor("#6A6A6A"));
                    mEditText.setPadding(hPadding, vPadding, hPadding, vPadding);
                    mEditText.setMinWidth(StatusBarUtil.dp2px(this,ansLen * 10));
                    mEditText.setLayoutParams(layoutParams);
                    mEditText.setBackgroundResource(R.drawable.bg_edittext_line);
                    // 只有第一项可直接输入
                    if(inputs.isEmpty()){
                        // Only the first box created starts enabled; later boxes are unlocked in
                        // order by afterTextChanged, so the user must fill them front to back.
                        mEditText.setEnabled(true);
                    }else{
                        mEditText.setEnabled(false);
                    }
                    mEditText.setLongClickable(false);
                    mEditText.setTextIsSelectable(false);
                    mEditText.setKeyListener(new NumberKeyListener() {
                        @NonNull
                        @Override
                        protected char[] getAcceptedChars() {
                            String all = "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|\u00b7+-\\/[]{},.<>\u20ac\uffe1\uffe5\u2026\u2103";
                            // Same accepted character set as the boxes in buildTaskViews.
                            return all.toCharArray();
                        }
                        @Override
                        public int getInputType() {
                            return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                        }
                    });
                    // 输入框变化事件
                    mEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {
                            // When a box is full, the next box is enabled and focused and this one
                            // is disabled, so a finished box cannot be edited again; the last box
                            // stays enabled once full.
                            if(editable.length() >= ansLen){
                                // 跳转到下一个EditText
                                for(int i = 0 ; i < inputs.size() ; i ++){
                                    if(inputs.get(i) == mEditText){
                                        // 获取下一个输入框
                                        int position = i + 1;
                                        if(position < inputs.size()){
                                            EditText nextEdit = inputs.get(position);
                                            // 解禁
                                            if(!nextEdit.isEnabled()){
                                                nextEdit.setEnabled(true);
                                            }
                                            // 选中下一个输入框
                                            nextEdit.requestFocus();
                                            // 禁用当前输入框
                                            inputs.get(i).setEnabled(false);
                                        }
                                    }
                                }
                            }
                        }
                    });
                    // j is the word index in pnames, not the box index, because the hint rebuilds
                    // the whole phrase and changes only this word.
                    final int j = i;
                    // 输错时拒绝输入并提示正确短语，同时限制输入长度
                    mEditText.setFilters(new InputFilter[]{new InputFilter() {
                        // 当前短语项下标
                        int taskIndex = j;
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                            // 正在输入的字符串
                            String input = dest.toString() + (source.length() > 1 ? source.subSequence(0, 1):source);
                            if (input.length() <= body.length()) {
                                // A candidate that is still a prefix of the answer is accepted;
                                // otherwise the character is dropped and the full phrase is shown
                                // with the mistake marked.
                                if (!body.startsWith(input)) {
                                    String prefix = input.substring(0, input.length() - 1);
                                    // 第一个错误字符
                                    String error = body.substring(prefix.length(),prefix.length() + 1);
                                    String new_answer = new StringBuffer(body).replace(prefix.length(),
                                            prefix.length() + 1, "<font color=\"red\">" + error + "</font>").toString();
                                    StringBuilder builder = new StringBuilder();
                                    // Rebuilds the whole phrase from the original words, swapping
                                    // in the marked version only for this word, with a space after
                                    // each word.
                                    for(int k = 0 ; k < pnames.length ; k ++){
                                        // 如果不是当前处理项
                                        String item;
                                        if(k != taskIndex){
                                            item = pnames[k] + " ";
                                        }else{
                                            item = results.get(0) + new_answer + results.get(2) + " ";
                                        }
                                        // 拼接
                                        builder.append(item);
                                    }
                                    // 正确答案提示面板
                                    answerLayout.setVisibility(View.VISIBLE);
                                    // Html.fromHtml turns the font tag into red colouring in the
                                    // answer panel.
                                    answerText.setText(Html.fromHtml("\u6b63\u786e\u77ed\u8bed\uff1a" + builder.toString()));
                                    return "";
                                }else{
                                    // 正确答案提示面板
                                    answerLayout.setVisibility(View.INVISIBLE);
                                    answerText.setText("");
                                    // Returning null keeps the source as typed, and the
                                    // LengthFilter after this filter still applies.
                                    return null;
                                }
                            }
                            // Reached when the candidate is longer than the answer; the character
                            // is refused.
                            return "";
                        }
                    },new InputFilter.LengthFilter(ansLen)});

                    mEditText.setTypeface(typeface);
                    // 添加
                    flexboxLayout.addView(mEditText);
                    // 填写框
                    inputs.add(mEditText);
                }
                // 后缀
                String suffix = results.get(2);
                if(!TextUtils2.isEmpty(suffix)){
                    // 添加文字内容
                    TextView mTextView = new TextView(this);
                    mTextView.setText(suffix);
                    mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                    mTextView.setGravity(Gravity.LEFT);
                    mTextView.setTextColor(Color.parseColor("#6A6A6A"));
                    mTextView.setPadding(hPadding, vPadding * 3, hPadding, vPadding);
                    mTextView.setLayoutParams(layoutParams);
                    flexboxLayout.addView(mTextView);
                }
            }
            // 指定键盘
            focusFirstInput();
        }
    }

    // 输入法响应（确认、删除）
    private void setupKeyboardDelete(){
        // 确认键提交；删除键在空输入框时回到上一个输入框
        if (keyboard != null) {
            // Installed on every normal bind; it replaces any listener left by resetForRetry.
            keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
                @Override
                public void onKey(int primaryCode, int[] keyCodes, EditText mCurrentEditText) {
                    // Code -4 from the keyboard submits exactly as the button does.
                    if(primaryCode == -4){
                        // 结束编辑确定
                        submitAnswer();
                    }else if(primaryCode == -5 || primaryCode == -35){
                        String value = mCurrentEditText.getText().toString();
                        // 文本为空时才移动
                        if(value.length() > 0){
                            // A delete press on a box that still has text is left to normal
                            // editing; only an already-empty box moves focus back.
                            return;
                        }
                        for(int i = 0 ; i < inputs.size() ; i ++){
                            if(inputs.get(i) == mCurrentEditText){
                                // 获取上一个输入框
                                int position = i - 1;
                                // 如果小于0表示第一个
                                if(position >= 0){
                                    // Focus moves to the previous box, and from the first box it
                                    // stays there; if the current box is not in inputs, nothing
                                    // happens.
                                    inputs.get(position).requestFocus();
                                }else{
                                    inputs.get(0).requestFocus();
                                }
                                return;
                            }
                        }
                    }
                }
            });
        }
    }

    // 单词是否会生成输入框（与创建作答框时的判断一致）
    private boolean hasInputBox(String word){
        // Must mirror the three-part and non-empty-body checks in both builders, because
        // submitAnswer uses it to skip the same words those builders skip.
        List<String> parts = TextUtils2.splitPunctuation(word);
        return parts.size() == 3 && !TextUtils2.isEmpty(parts.get(1));
    }

    // 提交答案
    private void submitAnswer(){
        // 需要重写作答的情况
        if(needRetry){
            // In retry mode the flag named empty stays true only when every box has non-blank
            // text; a single blank box blocks the check and shows a toast.
            boolean empty = true;
            for(int j = 0 ; j < inputs.size() ; j ++){
                String input = inputs.get(j).getText().toString().trim();
                if(TextUtils2.isEmpty(input)){
                    empty = false;
                }
            }
            // 先填完全才能提交答案
            if(!empty){
                ToastUtils.showShortToast(StudyPhraseWrite.this, "\u8bf7\u5148\u5b8c\u6210\u7b54\u9898\uff01");
                return;
            }
        }
        // 找出输入框对应短语单词
        String text = String.valueOf(currentTask.get("pname"));
        String userInput = "";
        String standard = "";
        // Words are split the same way as in the builders, so the index w lines up with the pieces
        // that got boxes.
        String[] pnames = ("" + text).trim().split(" ");
        boolean isRight = true;
        // 输入框对应的单词下标
        int w = -1;
        for(int j = 0 ; j < inputs.size() ; j ++){
            EditText input = inputs.get(j);
            // 跳过没有输入框的单词
            do { w ++; } while (!hasInputBox(pnames[w]));
            // 立刻禁用
            input.setEnabled(false);
            // 用户输入
            String userInputItem = input.getText().toString().trim();
            // 短语
            String pnameItem = pnames[w].trim();
            // 切割短语
            List<String> results = TextUtils2.splitPunctuation(pnameItem);
            // 取中间的答案，答错时标红写回 pnames
            String judge = results.get(1);
            // The comparison is exact and case-sensitive, after the user's text is trimmed.
            if(!userInputItem.equals(judge)){
                isRight = false;
                // Wrong words are rewritten in place in pnames with the answer wrapped in a red
                // font tag, while the user's own text goes into userInput for the report.
                pnames[w] = results.get(0) + "<font color=\"red\">" + judge + "</font>" + results.get(2) + " ";
                userInput += results.get(0) + userInputItem + results.get(2) + " ";
            }else{
                // A correct word is recorded with its original surrounding punctuation.
                userInput += pnameItem + " ";
            }
        }
        Map<String, Object> submitForm = new HashMap<>();
        // 题号
        submitForm.put("taskId",((Double)currentTask.get("taskId")).intValue());
        if(isRight){
            // 答对的情况
            resultIcon.setVisibility(View.VISIBLE);
            resultIcon.setText(R.string.right);
            resultIcon.setTextColor(getResources().getColor(R.color.green));
            // 单词、释义填空文字颜色设置
            for (int j = 0; j < inputs.size(); j++) {
                inputs.get(j).setTextColor(getResources().getColor(R.color.green));
            }
            // 正确答案提示面板
            answerLayout.setVisibility(View.VISIBLE);
            answerText.setText("\u91ca\u4e49\uff1a" + currentTask.get("translation"));
            // 判断是否是最后一个
            if((int)((Double)reportMap.get("completeTask")).doubleValue() + answeredTasks.size() >= totalTasks){
                submitButton.setText("\u63d0\u4ea4");
            }else{
                submitButton.setText("\u4e0b\u4e00\u8bcd");
            }
            submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Evaluated at click time, after this task has been recorded, so in the same
                    // example 7 + 3 = 10 reaches the report branch.
                    if((int)((Double)reportMap.get("completeTask")).doubleValue() + answeredTasks.size() >= totalTasks){
                        effectiveTime += secondsTick;
                        // The ticker seconds are folded into effectiveTime and then zeroed, so the
                        // secondsTick that submitReport adds contributes nothing more.
                        secondsTick = 0;
                        // 提交学习报告
                        submitReport();
                    }else{
                        // 加载下一题
                        loadNextTask(currentIndex + "");
                    }
                }
            });
            // 记录答对
            submitForm.put("res",1);
            // Only the first attempt at a task is counted; a correct retry after a wrong first
            // answer leaves rightCount unchanged.
            if(!answeredTasks.contains(currentTask)) rightCount ++;
        }else{
            // 答错的情况
            resultIcon.setVisibility(View.VISIBLE);
            resultIcon.setText(R.string.wrong_01);
            resultIcon.setTextColor(getResources().getColor(R.color.red));
            // 单词、释义填空文字颜色设置
            for (int j = 0; j < inputs.size(); j++) {
                inputs.get(j).setTextColor(getResources().getColor(R.color.red));
            }
            // 正确答案提示面板
            answerLayout.setVisibility(View.VISIBLE);
            String aSpan = "\u6b63\u786e\u77ed\u8bed\uff1a";
            // pnames now holds the red-marked words, so joining them shows the full phrase with
            // every wrong answer highlighted.
            for(int k = 0 ; k < pnames.length ; k ++){
                aSpan += pnames[k] + " ";
            }
            // 提交按钮（再做一次）
            needRetry = true;
            answerText.setText(Html.fromHtml(aSpan));
            submitButton.setText("\u91cd\u5199");
            submitButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
            // 重写下
            submitButton.setOnClickListener(new View.OnClickListener() {
                // The retry button rebuilds the boxes in hint mode instead of checking again.
                @Override
                public void onClick(View v) {
                    // 重写方式展示
                    resetForRetry();
                }
            });
            submitForm.put("res",0);
            // 答错数加一
            if(!answeredTasks.contains(currentTask)) wrongCount ++;
            // The user's answer is URL-encoded as UTF-8, which Java always supports, so the empty
            // catch is not reached in practice.
            try {
                // 去除空白后为空则提交空串
                String temp = TextUtils2.removeBlank(userInput).trim();
                // When all boxes were blank, userInput is replaced before it is encoded.
                if(TextUtils2.isEmpty(temp)){
                    userInput = standard;
                }
                // 记录用户作答
                submitForm.put("input", URLEncoder.encode(userInput,"UTF-8"));
            } catch (UnsupportedEncodingException e) {
            }
        }
        // 进行提报
        if(!answeredTasks.contains(currentTask)){
            // Each task adds one report row; contains compares maps by content, so resubmitting
            // the same task map adds nothing.
            reportItems.add(submitForm);
            // 记录已经做过的，则下一题不需要在此提交了
            answeredTasks.add(currentTask);
        }
    }

    // 初始化视图
    private void initView(){
        // 加载任务数据布局
        this.loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // The retry hook repeats loadTask, which puts the layout back into its loading state.
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener(){
            @Override
            public void onRetry(View v, int status) {
                // 重新加载
                loadTask();
            }
        });
        // 进度条
        progressBar = (ProgressBar)findViewById(R.id.mProgressBar);
        // 播放按钮
        playButton = (ImageView)findViewById(R.id.phrasePlayer);
        // 释义
        translationText = (TextView)findViewById(R.id.translation);
        // 当前位置
        indexText = (TextView)findViewById(R.id.selectCode);
        // 总条数
        countText = (TextView)findViewById(R.id.countCode);
        // 学习时长
        studyTimeText = (TextView)findViewById(R.id.studyTime);
        // 单词填空的标题
        editTitleText = (TextView)findViewById(R.id.phraseEditTitle);
        // 流布局内容
        flexboxLayout = (FlexboxLayout)findViewById(R.id.mFlexboxLayout);
        // 结果提示图标
        resultIcon = (AliFontIconView)findViewById(R.id.resultIcon);
        // 提交或其他功能按钮
        submitButton = (Button)findViewById(R.id.subOk);
        // 正确答案面板
        answerLayout = (LinearLayout)findViewById(R.id.answerLay);
        // 正确答案
        answerText = (TextView)findViewById(R.id.answer);
        // 播放
        playButton.setOnClickListener(this);
        // 确定按钮
        submitButton.setOnClickListener(this);
        // 字体
        typeface = SpanUtils.getTypeface(this);
        // The same SpanUtils typeface is used here and for every input box built later.
        answerText.setTypeface(typeface);
    }
    // 学习计时
    private int secondsTick = 1;
    /**
     * Created with the activity, so it posts to that thread's looper; tickRunnable and every
     * removeCallbacks call go through this one handler.
     */
    Handler handler = new Handler();
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // 递增
            secondsTick ++;
            // 最大10分钟
            if(secondsTick <= 10*60){
                // The runnable reposts itself every second until secondsTick passes 600, so a
                // single task contributes at most 601 seconds.
                handler.postDelayed(tickRunnable, 1000);
            }else{
                // 停止学习计时
                handler.removeCallbacks(tickRunnable);
            }
        }
    };
    // 提交学习报告
    public void submitReport(){
        // Each count sent is a server baseline from reportMap plus or minus this session's values;
        // e.g. newTask 10 with 3 answered is sent as 7.
        String id = ""+((Double)reportMap.get("id")).intValue();
        String studyPlanId = this.planId;
        String lessonId = this.lessonId;
        String totalTask = ""+((Double)reportMap.get("totalTask")).intValue();
        String reportTitle = ""+reportMap.get("reportTitle");
        // The duration is effectiveTime plus whatever the ticker holds; after the last-task click
        // the ticker is 0.
        String studyDuration = (effectiveTime + secondsTick) + "";
        String completeTask = (((Double)reportMap.get("completeTask")).intValue() + answeredTasks.size())+"";
        String newTask = (((Double)reportMap.get("newTask")).intValue() - answeredTasks.size())+"";
        String rightNum = ""+(((Double)reportMap.get("rightNum")).intValue() + rightCount);
        String wrongNum = ""+(((Double)reportMap.get("wrongNum")).intValue() + wrongCount);
        // reportContent holds both the rows restored in bindTask and the rows added by
        // submitAnswer.
        String reportContent = JsonUtil.toJson(reportItems);
        // 不使用缓存
        com.lzy.okgo.request.PostRequest ht = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseOther/saveReportForWrite"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id",id)
                .params("studyCourseId",studyCourseId)
                .params("lessonId",lessonId)
                .params("studyPlanId",studyPlanId)
                .params("studyType","4")
                .params("totalTask",totalTask)
                .params("reportTitle",reportTitle)
                .params("studyDuration",studyDuration)
                .params("completeTask",completeTask)
                .params("newTask",newTask)
                .params("rightNum",rightNum)
                .params("wrongNum",wrongNum)
                .params("reportContent",reportContent);
        // 开始请求
        ht.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // Failures go to the shared handler without a load layout, and the page stays
                // open.
                handleRequestError(null, response);
            }
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> respText = response.body();
                if("0".equals(respText.getCode())){
                    // 返回数据
                    Map<String, Object> data = respText.getData();
                    if(data!=null && data.size() > 0){
                        // 当前任务是否结束
                        int isEnd = ((Double)data.get("isEnd")).intValue();
                        // An isEnd of 1 opens the report screen with the final time and task
                        // count; in either case an event is posted, and the page closes below.
                        if(isEnd == 1){
                            int reportId = ((Double)data.get("reportId")).intValue();
                            Intent intent = new Intent(StudyPhraseWrite.this, StudyPhraseWriteReport.class);
                            intent.putExtra("lessonName","" + (reportMap.get("reportTitle")));
                            intent.putExtra("effectiveTime", effectiveTime + secondsTick);
                            intent.putExtra("totalTask", totalTasks);
                            intent.putExtra("reportId", reportId);
                            startActivity(intent);
                        }
                        // 通知刷新学习任务
                        EventBusUtil.post(new EventBusEvent<>(33, ""));
                    }
                    // Any response with code "0" closes the page, even when data is empty.
                    finish();
                }else{
                    // Any other code keeps the page open and shows the server message, so the user
                    // can try again.
                    ToastUtils.showShortToast(context, respText.getMsg());
                }
            }

        });
    }

    // 加载试题
    public void loadTask(){
        // Shows the loading state, then binds the first task. Empty data shows the empty state and
        // a non-zero code shows the error state.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // 不使用缓存
        com.lzy.okgo.request.PostRequest ht = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseOther/write"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId",planId);
        // 开始请求
        ht.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // The load layout is passed in so the error is shown there, where the retry hook
                // from initView can reload.
                handleRequestError(loadDataLayout, response);
            }
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> respText = response.body();
                if("0".equals(respText.getCode())){
                    // 返回数据
                    Map<String, Object> data = respText.getData();
                    if(data!=null && data.size() > 0){
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // 绑定任务
                        bindTask(data);
                    }else{
                        ToastUtils.showShortToast(context, "\u6682\u65e0\u5b66\u4e60\u4efb\u52a1!");
                        // 数据为空
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                }else{
                    ToastUtils.showShortToast(context, respText.getMsg());
                    // 请求失败
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

        });
    }
    // 加载下一题
    public void loadNextTask(String currentNum){
        // 不使用缓存
        com.lzy.okgo.request.PostRequest ht = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseOther/writeNext"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId",planId)
                .params("currentNum",currentNum);
        // 开始请求
        ht.execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(null, response);
            }
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> respText = response.body();
                if("0".equals(respText.getCode())){
                    // 返回数据
                    Map<String, Object> data = respText.getData();
                    // An empty next task only shows a toast; the screen keeps the answered task
                    // and its current buttons.
                    if(data!=null && data.size() > 0){
                        // 展示下一题
                        showNextTask(data);
                    }else{
                        ToastUtils.showShortToast(context, "\u6682\u65e0\u5b66\u4e60\u4efb\u52a1!");
                    }
                }else{
                    ToastUtils.showShortToast(context, respText.getMsg());
                }
            }
        });
    }

    // 单击事件的分发
    @Override
    public void onClick(View v) {
        // The submit button sends clicks here only until submitAnswer installs its own listener on
        // it.
        switch (v.getId()){
            case R.id.phrasePlayer:
                // 播放
                playAudio();
                break;
            case R.id.subOk:
                // 判断，然后展示答案等
                submitAnswer();
                break;
        }
    }

    // 播放
    private void playAudio(){
        // 单词的音频名
        String enAudio = "" + currentTask.get("enAudio");
        // A task without an audio name plays nothing, and the play button keeps its image.
        if(TextUtils2.isEmpty(enAudio)){
            return;
        }
        // When no local audio file is found, a toast is shown and nothing plays.
        String path = AudioPlayer.getInstance().getAudioPath(lessonId, 3, enAudio);
        if(TextUtils2.isEmpty(path)){
            ToastUtils.showShortToast(this, "\u97f3\u9891\u6587\u4ef6\u4e0d\u5b58\u5728!");
            return;
        }
        // 语种
        String lang = "" + currentTask.get("audioCode");
        // 播放速度
        String listenSpeed = UserSession.getInstance().getListenSpeed();
        float speed = 1.0f;
        if(!TextUtils2.isEmpty(listenSpeed)){
            // The playback speed comes from the session setting and defaults to 1.0 when unset;
            // Float.parseFloat throws NumberFormatException on a non-numeric value.
            speed = Float.parseFloat(listenSpeed);
        }
        AudioPlayer.getInstance().play(path, enAudio, lang, speed);
        // 音频播放监听
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener(){
            @Override
            public void onError() {
                ToastUtils.showShortToast(StudyPhraseWrite.this, "\u97f3\u9891\u6587\u4ef6\u64ad\u653e\u5931\u8d25!");
                playButton.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onStop() {
                playButton.setImageResource(R.mipmap.playbtn_02);
            }
        });
        // 更换图片
        playButton.setImageResource(R.drawable.play_anim_btn);
        // The cast requires play_anim_btn to be an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable)playButton.getDrawable();
        animationDrawable.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase_write_v4);
        // Order matters: the extras must be read before loadTask sends planId, and initView must
        // run before initKeyboard, which receives flexboxLayout. loadTask comes last because its
        // callback binds into the views and the keyboard.
        this.readIntentExtras();
        this.initTopBar();
        this.initView();
        this.initKeyboard();
        this.loadTask();
    }

    @Override
    protected void onDestroy() {
        // 停止计时
        handler.removeCallbacks(tickRunnable);
        // 关闭可能播放中的音频
        AudioPlayer.getInstance().release();
        // Pending ticks are removed and the shared audio player is released before the activity is
        // destroyed.
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode){
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and routed to the exit dialog; other keys fall through to the
                // default handling.
                this.confirmExit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
