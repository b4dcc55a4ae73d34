/*
 * Runs a sentence dictation screen: it loads one task at a time from the server for a study plan,
 * shows the sentence's translation, plays its audio and builds one input box per word in a flex
 * layout. Confirming grades every box against its word. A correct answer leads to the next
 * sentence or to submitting the report. A wrong answer shows the corrected sentence and offers a
 * rewrite mode, where each typed character is checked at once. The current task, the box list, the
 * answered-task list, the report items and the right and wrong counters are shared across these
 * steps. The flow is onCreate → loadTask → bindTask, then checkAnswer → loadNextTask →
 * showNextTask for each sentence, and finally submitReport.
 */
package cn.garvevel.phone.page.study_v4.sentence.plan;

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
import android.view.ViewGroup;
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
import cn.garvevel.phone.util.TextUtil;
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
 * 句子-智能默写
 */
public class StudySentenceWrite extends BaseActivity implements View.OnClickListener {
    /**
     * These three ids come from the launching intent and are null if it did not supply them;
     * planId is sent with every task request, and all three go into the report.
     */
    private String planId;//学习计划ID
    private String lessonId;//课程ID
    private String studyCourseId;//学习课程ID
    /**
     * The boxes are kept in the same order as they appear in the flex layout, so box i is word box
     * i. Focus moves and grading both depend on this order, and the list is cleared and refilled
     * every time the blanks are rebuilt.
     */
    private List<EditText> editTexts = new ArrayList<>();//填空框view集合
    /**
     * This is replaced on every load. answeredTasks.contains compares against this map, so the
     * same map instance, re-checked during a rewrite, is recognised as already answered.
     */
    private Map<String, Object> currentTask = new HashMap<>();//当前题
    /**
     * This holds the server's index for the sentence until the blanks are built, and is then
     * incremented. After that it is the number shown on screen and the value sent to writeNext.
     * For example, a server index of 2 is shown as "3" and requests the next task with "3".
     */
    private int currentNum = 0;//当前题序号
    private int totalTask = 0;//总任务数
    /**
     * Seconds of study: the server's stored duration plus the seconds spent on every sentence
     * already left behind. The seconds on the current sentence are still in elapsedSeconds.
     */
    private int studyDuration = 0;
    /**
     * Set true when a check fails and cleared only when the next task is shown. While it is true,
     * checkAnswer refuses to grade until every box has text.
     */
    private boolean wrongAnswered = false;//标识当前是否选择了错误答案
    /**
     * Each task is added once, on its first check. The size of this list is added to the server's
     * completed count and taken off its new-task count.
     */
    private List<Map<String, Object>> answeredTasks;//用户已答题的任务记录
    private Map<String, Object> studyReport;//任务进度报告
    /**
     * Each item holds taskId and res (1 right, 0 wrong), and a wrong answer also holds the
     * URL-encoded input. Items from the server's earlier reportContent are appended first, and the
     * whole list is sent as JSON when the report is submitted.
     */
    private List<Map<String, Object>> reportItems;//用户答题情况
    /**
     * The right and wrong counters change only on a task's first check, so a rewrite that ends
     * correct does not also add a right answer.
     */
    private int rightCount = 0;//判断对题的数量
    private int wrongCount = 0;//判断错的数量
    /**
     * Seconds spent on the current sentence. It is reset to 1 on each new sentence and added to
     * studyDuration when the sentence is left or the report is sent.
     */
    private int elapsedSeconds = 1;//学习时间
    private Typeface typeface;

    private ImageButton toBackButton;
    private LoadDataLayout loadDataLayout;
    private ProgressBar progressBar;
    private ImageView topMoreButton;
    private ImageView playerButton;
    private SafeKeyboard keyboard;
    // ui
    private TextView translationText;
    private TextView selectCodeText;//当前句序号
    private TextView countCodeText;//总句数
    private TextView studyTimeText;
    private TextView editTitleText;//默写/抄写
    private FlexboxLayout flexboxLayout;
    private AliFontIconView resultIcon;
    private Button okButton;//确定按钮
    private LinearLayout answerLayout;//答案提示的布局
    private TextView answerText;//显示正确答案或释义

    /**
     * The handler is created while the activity is constructed, so the runnable posts to and runs
     * on that thread's looper, which is the UI thread here.
     */
    Handler timerHandler = new Handler();//计时器
    /**
     * Adds one second, then reposts itself one second later. Once the count passes 600 it stops
     * reposting, so at most about 601 seconds are counted per sentence. Time spent beyond that is
     * not recorded.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            if (elapsedSeconds <= 600) {//最多计时10分钟
                timerHandler.postDelayed(this, 1000);
            } else {
                timerHandler.removeCallbacks(timerRunnable);
            }
        }
    };

    /**
     * Missing extras leave the fields null, and those nulls are then passed as request parameters.
     */
    private void readIntentExtras(){
        planId = getIntent().getStringExtra("planId");
        lessonId = getIntent().getStringExtra("lessonId");
        studyCourseId = getIntent().getStringExtra("studyCourseId");
    }

    /**
     * 设置键盘
     */
    private void initKeyboard() {
        // The keyboard is given flexboxLayout as one of its views, so initView must run before
        // this or a null layout would be passed.
        View clickLayout = findViewById(R.id.main_root);//根布局的ID
        LinearLayout keyboardPlace = (LinearLayout) findViewById(R.id.keyboardPlace);
        keyboard = new SafeKeyboard(getApplicationContext(),
                keyboardPlace, R.layout.keyboard_containor, R.id.safeKeyboardLetter, clickLayout,
                flexboxLayout);
    }

    /**
     * 设置值
     *
     * @param task
     */
    private void bindTask(Map<String, Object> task) {
        // Handles the first task, from loadTask. Unlike showNextTask, it also reads totalTask and
        // the studyReport that later steps and the submit rely on.
        currentTask = task;
        TextUtil.adjustTextSize("" + task.get("sname"), translationText);
        translationText.setText("" + currentTask.get("translation"));
        studyReport = (Map<String, Object>) currentTask.get("studyReport");
        currentNum = (int) ((Double) task.get("currentNum")).doubleValue();
        totalTask = (int) ((Double) studyReport.get("totalTask")).doubleValue();
        countCodeText.setText(totalTask + "");
        // Progress uses the server's index plus one. For example, index 0 of 5 tasks gives (1 ×
        // 100) / 5 = 20%. A totalTask of 0 would divide by zero.
        progressBar.setProgress(((currentNum + 1) * 100) / (totalTask));
        studyTimeText.setText(studyReport.get("studyDurationStr") + "");

        // On the first load the timer has not started yet, so elapsedSeconds is still its initial
        // 1. The displayed time therefore begins one second above the server's stored duration.
        this.studyDuration = (int) ((Double) studyReport.get("studyDuration")).doubleValue() + elapsedSeconds;
        studyTimeText.setText(DateUtils.formatDuration(this.studyDuration));
        // The pending runnable is removed before a new one is posted, so only one timer chain
        // runs. Without this, repeated loads would stack chains and count several seconds per
        // second.
        timerHandler.removeCallbacks(timerRunnable);
        this.elapsedSeconds = 1;
        timerHandler.postDelayed(timerRunnable, 1000);

        // The boxes are built and the audio started while currentNum still holds the server index.
        // The increment after this turns it into the shown, 1-based number.
        buildBlanksFromSentence();
        playSentenceAudio();

        currentNum++;
        selectCodeText.setText(currentNum + "");
        setKeyboardDeleteListener();


        // Answers already stored on the server for this report are parsed and appended, so the
        // JSON submitted later carries both the earlier and the new answers. taskId and res arrive
        // as Double and are narrowed to int to match the items built in checkAnswer.
        String reportContent = studyReport.get("reportContent") + "";
        if (!TextUtils2.isBlank(reportContent)) {
            List<Map<String, Object>> reportItemsList = JsonUtil.toMapList(reportContent);
            for (int i=0; i < reportItemsList.size(); i++) {
                Map<String, Object> reportItem = reportItemsList.get(i);
                reportItem.put("taskId", (int) ((Double) reportItem.get("taskId")).doubleValue());
                reportItem.put("res", (int) ((Double) reportItem.get("res")).doubleValue());
                reportItems.add(reportItem);
            }
        }
    }

    /**
     * The back icon goes through the same confirmation as the hardware back key. The more icon
     * opens the study settings screen on top of this one.
     */
    private void initTopButtons() {
        toBackButton = findViewById(R.id.toBack);
        toBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        topMoreButton = (ImageView) findViewById(R.id.topMore);
        topMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudySentenceWrite.this, StudentStudySetActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 切换到重写模式的界面
     */
    private void resetForRewrite() {
        // Switches to copy mode after a wrong answer. wrongAnswered stays true, so checkAnswer
        // will demand that every rebuilt box is filled before grading.
        editTitleText.setText("抄写：");
        for (int i = 0; i < editTexts.size(); i++) {
            EditText editText = editTexts.get(i);
            editText.setTextColor(getResources().getColor(R.color.text_black));
        }

        resultIcon.setVisibility(View.GONE);
        resultIcon.setText(R.string.right);//对号
        resultIcon.setTextColor(getResources().getColor(R.color.green));

        okButton.setText("确定");
        okButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        answerLayout.setVisibility(View.INVISIBLE);
        answerText.setText("");

        // Replaces the rewrite listener that checkAnswer installed, so the button grades again.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer();
            }
        });

        buildBlanksWithCheck();

        // This listener handles only the done key, replacing the delete-key focus handling that
        // setKeyboardDeleteListener installed. In this mode the watcher, not the delete key, moves
        // focus between boxes.
        keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes, EditText mCurrentEditText) {
                if (primaryCode == -4) {//完成
                    checkAnswer();
                }
            }
        });
    }

    /**
     * 设置焦点到第一个输入框
     */
    private void focusFirstInput() {
        // Called at the end of each build because the boxes are new views. Every box must be
        // registered with SafeKeyboard before it can show the custom keyboard, and the first box
        // then takes focus and opens it.
        hideKeyboard();//先收起软键盘
        if (editTexts != null && editTexts.size() > 0) {
            //为所有输入框绑定自定义键盘
            for (int i = 0; i < editTexts.size(); i++) {
                keyboard.registerEditText(editTexts.get(i));
            }
            //设置第一个可以获取焦点
            editTexts.get(0).setFocusable(true);
            editTexts.get(0).setFocusableInTouchMode(true);
            // 获取焦点
            editTexts.get(0).requestFocus();
            keyboard.showKeyboard(editTexts.get(0));           //为第一个输入框弹出自定义键盘
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the pending runnable stops the timer from firing after the screen is gone. The
        // shared audio player is released before the superclass teardown.
        timerHandler.removeCallbacks(timerRunnable);
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the screen closes only through the dialog's
        // confirm button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 弹出确认窗口
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：").setMessage("您还未完成本次句子智能默写的学习，是否确认退出？");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // If at least one task was answered, the report is submitted, and that request
                // finishes the screen on success. With nothing answered, the screen closes without
                // any request.
                if (answeredTasks.size() > 0) {
                    submitReport();
                } else {
                    finish();
                }
            }
        });
        builder.setNegativeButton("继续学习", null).show();
    }

    /**
     * 隐藏软键盘
     */
    private void hideKeyboard() {
        // Only hides the keyboard if the keyboard exists and reports it is shown. It is called
        // before a new first box takes focus.
        if (keyboard != null) {
            if (keyboard.isKeyboardShown(false)) {
                keyboard.hideKeyboard();
            }
        }
    }

    /**
     * 设置下一题
     *
     * @param nextTask
     */
    private void showNextTask(Map<String, Object> nextTask) {
        // totalTask is not read again here; it keeps the value from bindTask, as does studyReport.
        currentTask = nextTask;
        currentNum = (int) ((Double) nextTask.get("currentNum")).doubleValue();
        countCodeText.setText(totalTask + "");
        progressBar.setProgress(((currentNum + 1) * 100) / (totalTask));
        TextUtil.adjustTextSize("" + nextTask.get("sname"), translationText);
        translationText.setText(currentTask.get("translation") + "");
        editTitleText.setText("默写：");

        resultIcon.setVisibility(View.GONE);
        resultIcon.setText(R.string.right);//对号
        resultIcon.setTextColor(getResources().getColor(R.color.green));

        for (int i = 0; i < editTexts.size(); i++) {
            EditText editText = editTexts.get(i);
            editText.setTextColor(getResources().getColor(R.color.text_black));
        }

        okButton.setText("确定");
        okButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        // Clearing this lets the first check of the new sentence run even while boxes are empty.
        this.wrongAnswered = false;
        answerLayout.setVisibility(View.INVISIBLE);
        answerText.setText("");

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer();
            }
        });

        // The seconds from the sentence just finished are added before the timer restarts at 1.
        // For example, studyDuration 120 and elapsedSeconds 35 give 155.
        this.studyDuration += elapsedSeconds;
        studyTimeText.setText(DateUtils.formatDuration(this.studyDuration));
        timerHandler.removeCallbacks(timerRunnable);
        this.elapsedSeconds = 1;
        timerHandler.postDelayed(timerRunnable, 1000);

        buildBlanksFromSentence();
        playSentenceAudio();

        currentNum++;
        selectCodeText.setText(currentNum + "");
        setKeyboardDeleteListener();
    }

    /**
     * 生成默写填空，输满后焦点自动跳到下一个输入框
     */
    private void buildBlanksFromSentence() {
        // The sentence is split on single spaces, and each piece goes through splitPunctuation.
        // Only a piece that splits into exactly three parts adds views: part 0 and part 2 as plain
        // text, and part 1 as an input box. The same piece rule is applied again in hasInputBox
        // and checkAnswer.
        String s = String.valueOf(currentTask.get("sname")).trim();
        String[] words = s.split(" ");
        flexboxLayout.removeAllViews();
        editTexts.clear();
        if (words != null && words.length > 0) {
            for (int i = 0; i < words.length; i++) {
                List<String> bracketContents = TextUtils2.splitPunctuation(words[i]);
                if (bracketContents.size() == 3) {
                    ViewGroup.MarginLayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = 10;
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = 10;
                    layoutParams.bottomMargin = 0;
                    int paddingLeft = StatusBarUtil.dp2px(this, 2);
                    int paddingTop = StatusBarUtil.dp2px(this, 2);

                    String prePunctuation = bracketContents.get(0);
                    if (!TextUtils2.isBlank(prePunctuation)) {
                        TextView txt = new TextView(this);
                        txt.setText(prePunctuation);
                        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        txt.setGravity(Gravity.LEFT);
                        txt.setTextColor(getResources().getColor(R.color.text_black));
                        txt.setPadding(paddingLeft, paddingTop * 3, paddingLeft, paddingTop);
                        txt.setLayoutParams(layoutParams);
                        flexboxLayout.addView(txt);
                    }

                    String word = bracketContents.get(1);
                    if (!TextUtils2.isBlank(word)) {
                        // The word length sets the box size and its limit. For example, a
                        // five-letter word gives a minimum width of 5 × 10 = 50 dp and a cap of
                        // five characters, and reaching that cap moves focus on.
                        final int length = word.length();
                        EditText et = new EditText(this);
                        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        et.setGravity(Gravity.LEFT);
                        et.setTextColor(getResources().getColor(R.color.text_black));
                        et.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                        et.setMinWidth(StatusBarUtil.dp2px(this, length * 10));
                        et.setLayoutParams(layoutParams);
                        et.setBackgroundResource(R.drawable.bg_edittext_line);
                        et.setEnabled(true);
                        et.setLongClickable(false);
                        et.setTextIsSelectable(false);
                        //只接受字母、数字和常用符号的输入
                        et.setKeyListener(new NumberKeyListener() {
                            @NonNull
                            @Override
                            protected char[] getAcceptedChars() {
                                return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|\u00b7+-\\/[]{},.<>\u20ac\uffe1\uffe5\u2026\u2103"
                                        .toCharArray();
                            }

                            @Override
                            public int getInputType() {
                                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                            }
                        });

                        et.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Finds this box's position by scanning the list, then focuses the
                                // next box. When the last box is full, focus stays where it is.
                                if(s.length() >= length){//当前输入框的输入文字已达到自定最大长度
                                    for(int j = 0; j< editTexts.size(); j++){
                                        if(editTexts.get(j)==et){
                                            int n = j+1;
                                            if(n< editTexts.size()){
                                                editTexts.get(n).requestFocus();//获取焦点
                                            }
                                        }
                                    }
                                }
                            }
                        });

                        // The length filter keeps a box from going past its word length, so the
                        // watcher's >= test fires exactly when the box becomes full.
                        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
                        et.setTypeface(typeface);
                        flexboxLayout.addView(et);
                        editTexts.add(et);
                    }

                    String sufPunctuation = bracketContents.get(2);
                    if (!TextUtils2.isBlank(sufPunctuation)) {
                        TextView txt = new TextView(this);
                        txt.setText(sufPunctuation);
                        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        txt.setGravity(Gravity.LEFT);
                        txt.setTextColor(getResources().getColor(R.color.text_black));
                        txt.setPadding(paddingLeft, paddingTop * 3, paddingLeft, paddingTop);
                        txt.setLayoutParams(layoutParams);
                        flexboxLayout.addView(txt);
                    }
                }
            }

            focusFirstInput();
        }
    }

    /**
     * 生成抄写填空，逐字校验输入并提示正确答案
     */
    private void buildBlanksWithCheck() {
        // Builds the same layout as buildBlanksFromSentence, but in gray. An extra filter checks
        // each character against the word as it is typed.
        String s = String.valueOf(currentTask.get("sname")).trim();
        String[] words = s.split(" ");
        flexboxLayout.removeAllViews();
        editTexts.clear();
        if (words != null && words.length > 0) {
            for (int i = 0; i < words.length; i++) {
                List<String> bracketContents = TextUtils2.splitPunctuation(words[i]);
                if (bracketContents.size() == 3) {
                    ViewGroup.MarginLayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = 10;
                    layoutParams.leftMargin = 0;
                    layoutParams.topMargin = 10;
                    layoutParams.bottomMargin = 0;
                    int paddingLeft = StatusBarUtil.dp2px(this, 2);
                    int paddingTop = StatusBarUtil.dp2px(this, 2);

                    String prePunctuation = bracketContents.get(0);
                    if (!TextUtils2.isBlank(prePunctuation)) {
                        TextView txt = new TextView(this);
                        txt.setText(prePunctuation);
                        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        txt.setGravity(Gravity.LEFT);
                        txt.setTextColor(Color.parseColor("#6A6A6A"));
                        txt.setPadding(paddingLeft, paddingTop * 3, paddingLeft, paddingTop);
                        txt.setLayoutParams(layoutParams);
                        flexboxLayout.addView(txt);
                    }

                    // The length is taken before the blank check because the filter and the
                    // minimum width below both use it.
                    final String answer = bracketContents.get(1);
                    final int length = answer.length();
                    if (!TextUtils2.isBlank(answer)) {
                        EditText et = new EditText(this);
                        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        et.setGravity(Gravity.LEFT);
                        et.setTextColor(Color.parseColor("#6A6A6A"));
                        et.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
                        et.setMinWidth(StatusBarUtil.dp2px(this, length * 10));
                        et.setLayoutParams(layoutParams);
                        et.setBackgroundResource(R.drawable.bg_edittext_line);
                        // Only the first input box starts enabled. The others are enabled
                        // one at a time by the watcher below, so the user must fill the words in
                        // order.
                        if (editTexts.isEmpty()) {//首个输入框
                            et.setEnabled(true);
                        } else {
                            et.setEnabled(false);
                        }
                        et.setLongClickable(false);
                        et.setTextIsSelectable(false);
                        //只接受字母、数字和常用符号的输入
                        et.setKeyListener(new NumberKeyListener() {
                            @NonNull
                            @Override
                            protected char[] getAcceptedChars() {
                                return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|\u00b7+-\\/[]{},.<>\u20ac\uffe1\uffe5\u2026\u2103"
                                        .toCharArray();
                            }

                            @Override
                            public int getInputType() {
                                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                            }
                        });

                        et.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if(s.length() >= length){//当前输入框的输入文字已达到自定最大长度
                                    for(int j = 0; j< editTexts.size(); j++){
                                        if(editTexts.get(j)==et){
                                            int n = j+1;
                                            if(n< editTexts.size()){
                                                // The next box is enabled before it is focused,
                                                // because a disabled view cannot take focus. The
                                                // full box is then disabled, so earlier words cannot
                                                // be changed. The last box stays enabled.
                                                editTexts.get(n).setEnabled(true);
                                                editTexts.get(n).requestFocus();//获取焦点
                                                editTexts.get(j).setEnabled(false);
                                            }
                                        }
                                    }
                                }
                            }
                        });

                        // This copies the piece index i, not the box index, so the filter marks
                        // the correct entry in words even when some pieces produced no box.
                        final int wordIndex = i;
                        InputFilter[] filters = {new InputFilter() {
                            int rowIndex;
                            {
                                //当前单词的索引
                                this.rowIndex = wordIndex;
                            }

                            @Override
                            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                // The candidate text is the current text plus only the first
                                // character of the new input. A paste of several characters is
                                // therefore judged, and rejected, by its first character alone.
                                String s = dest.toString()
                                        + (source.length() > 1 ? source.subSequence(0, 1) : source);
                                // Returning null accepts the input unchanged, and returning ""
                                // drops it. A candidate longer than the word is dropped as well.
                                if (s.length() <= answer.length()) {
                                    if (answer.startsWith(s)) {
                                        //输入正确,隐藏正确答案提示
                                        answerLayout.setVisibility(View.INVISIBLE);
                                        answerText.setText("");
                                        return null;
                                    } else {
                                        //输入错误,显示答案提示
                                        //获取输入错误的字符索引,最简单的方式就是 [s的长度-1]
                                        String errS = s.substring(0, s.length() - 1);
                                        String errChar = answer.substring(errS.length(), errS.length() + 1);//错误字符
                                        StringBuffer corr = new StringBuffer(answer);
                                        String corrS = corr.replace(errS.length(), errS.length() + 1, "<font color=\"red\">" + errChar + "</font>").toString();//答案
                                        //显示正确答案
                                        String sentence = "";
                                        // The hint sentence shows every other piece as it stands.
                                        // The piece being typed is rebuilt from its punctuation
                                        // with the mismatched character of the answer marked in
                                        // red.
                                        for (int i = 0; i < words.length; i++) {
                                            if (i != rowIndex) {//非当前输入的单词，直接展示
                                                sentence += words[i] + " ";
                                            } else {//当前单词输入错误，展示正确答案，并用红色标记
                                                sentence += bracketContents.get(0) + corrS + bracketContents.get(2) + " ";
                                            }
                                        }
                                        answerLayout.setVisibility(View.VISIBLE);
                                        // Html.fromHtml turns the font tags into red spans, so
                                        // only the marked character is colored.
                                        answerText.setText(Html.fromHtml("正确句子：" + sentence));

                                        return "";
                                    }
                                }
                                return "";
                            }
                        }, new InputFilter.LengthFilter(length)};
                        et.setFilters(filters);
                        et.setTypeface(typeface);
                        flexboxLayout.addView(et);
                        editTexts.add(et);
                    }

                    String sufPunctuation = bracketContents.get(2);
                    if (!TextUtils2.isBlank(sufPunctuation)) {
                        TextView txt = new TextView(this);
                        txt.setText(sufPunctuation);
                        txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        txt.setGravity(Gravity.LEFT);
                        txt.setTextColor(Color.parseColor("#6A6A6A"));
                        txt.setPadding(paddingLeft, paddingTop * 3, paddingLeft, paddingTop);
                        txt.setLayoutParams(layoutParams);
                        flexboxLayout.addView(txt);
                    }
                }
            }

            focusFirstInput();
        }
    }

    /**
     * 设置自定义键盘的按键监听
     */
    private void setKeyboardDeleteListener(){
        // The done key (-4) grades the answer. The two delete codes move focus back one box when
        // the focused box is already empty at the time the listener runs. A press in an empty
        // first box focuses that same box again.
        if (keyboard != null) {
            keyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
                @Override
                public void onKey(int primaryCode, int[] keyCodes, EditText mCurrentEditText) {
                    if (primaryCode == -4) {//完成
                        checkAnswer();
                    } else if (primaryCode == -5
                            || primaryCode == -35) {//删除类按键，删干净后，焦点向前移动
                        if (mCurrentEditText.getText().toString().length() <= 0) {
                            //当前输入框为空
                            for (int i = 0; i < editTexts.size(); i++) {
                                if (editTexts.get(i) == mCurrentEditText) {
                                    int j = i - 1;
                                    if (j >= 0) {
                                        editTexts.get(j).requestFocus();//获取焦点
                                    } else {
                                        editTexts.get(0).requestFocus();//获取焦点
                                    }

                                    break;
                                }
                            }


                        }
                    }
                }
            });
        }
    }

    /**
     * 播放
     */
    private void playSentenceAudio() {
        // The player needs a resolved local path. If none is found, a toast is shown and nothing
        // plays. The speed comes from the user session and defaults to 1.0 when it is blank.
        String audioUri = "" + currentTask.get("enAudio");
        if (!TextUtils2.isBlank(audioUri)) {
            //音频路径
            String audioPath = AudioPlayer.getInstance().getAudioPath(lessonId, 1, audioUri);
            if (TextUtils2.isBlank(audioPath)) {
                ToastUtils.showShortToast(this, "音频文件不存在!");
                return;
            }
            String audioCode = "" + currentTask.get("audioCode");
            String listenSpeed = UserSession.getInstance().getListenSpeed();
            float listenSpeedDou = 1.0f;
            if (!TextUtils2.isBlank(listenSpeed)) {
                listenSpeedDou = Float.parseFloat(listenSpeed);
            }
            AudioPlayer.getInstance().play(audioPath, audioUri, audioCode, listenSpeedDou);
            // The player icon is swapped to the animated drawable and started. This listener
            // switches it back to the static icon when playback stops or fails.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudySentenceWrite.this, "音频文件播放失败!");
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    playerButton.setImageResource(R.mipmap.playbtn_02);
                }
            });

            playerButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) playerButton.getDrawable();
            animationDrawable.start();
        }
    }

    /**
     * 该单词是否生成了输入框
     */
    private boolean hasInputBox(String piece) {
        // This uses the same test as the two build methods, three parts with a non-blank middle,
        // so checkAnswer skips exactly the pieces that got no box.
        List<String> parts = TextUtils2.splitPunctuation(piece);
        return parts.size() == 3 && !TextUtils2.isBlank(parts.get(1));
    }

    /**
     * 批改选择的答案
     */
    private void checkAnswer() {
        // On a first attempt, empty boxes are allowed and simply grade as wrong. After a wrong
        // answer, every box must have text before grading.
        if(wrongAnswered){
            //重写时需先填完所有输入框，再进行答案判断
            boolean hasUnCompleted = false;
            for(int i=0; i<editTexts.size(); i++){
                EditText et = editTexts.get(i);
                String inputVal = et.getText().toString().trim();
                if(TextUtils2.isBlank(inputVal)){//未答题
                    hasUnCompleted = true;
                }
            }

            if(hasUnCompleted){
                ToastUtils.showShortToast(this, "请先完成答题！");
                return;
            }
        }

        String newSentence = "";
        String wrongInput = "";
        boolean isRight = true;
        String s = "" + String.valueOf(currentTask.get("sname"));
        s = s.trim();
        String[] words = s.split(" ");
        // Words that produced no input box are skipped, so box i is graded against its own word.
        int w = 0;//单词索引
        // Each box is disabled and its trimmed text is compared exactly, including case, with its
        // word. Example: if pieces 0 and 2 have boxes but piece 1 does not, box 0 is checked
        // against piece 0 and box 1 against piece 2.
        for(int i=0; i<editTexts.size(); i++){
            EditText et = editTexts.get(i);
            et.setEnabled(false);
            String inputVal = et.getText().toString().trim();
            while (!hasInputBox(words[w])) {
                w++;
            }
            String word = words[w];
            word = word.trim();
            List<String> bracketContents = TextUtils2.splitPunctuation(word);
            String answer = bracketContents.get(1);//答案
            if(!inputVal.equals(answer)){//答案错误，标记该答案
                isRight = false;//答案错误
                // A wrong word is replaced in words by its correct form in red, so the full
                // sentence built later shows each mistake in place. newSentence keeps what the
                // user actually typed.
                words[w] = bracketContents.get(0) + "<font color=\"red\">" + answer + "</font>"+ bracketContents.get(2) + " ";
                newSentence += bracketContents.get(0) + inputVal + bracketContents.get(2) + " ";
            }else{
                newSentence += word + " ";
            }
            w++;
        }

        Map<String, Object> reportItem = new HashMap<>();
        reportItem.put("taskId", (int) ((Double) currentTask.get("taskId")).doubleValue());
        if(isRight){//正确
            resultIcon.setVisibility(View.VISIBLE);
            resultIcon.setText(R.string.right);
            resultIcon.setTextColor(getResources().getColor(R.color.green));
            for (int i = 0; i < editTexts.size(); i++) {
                EditText editText = editTexts.get(i);
                editText.setTextColor(getResources().getColor(R.color.green));
            }
            answerLayout.setVisibility(View.VISIBLE);
            answerText.setText("释义：" + currentTask.get("translation"));
            // Completion counts the server's completed tasks plus those answered in this session.
            // For example, with completeTask 3, 2 answered here and totalTask 5, 3 + 2 >= 5, so
            // the button reads 提交 and submits.
            int completeTasks = (int) ((Double) studyReport.get("completeTask")).doubleValue() + answeredTasks.size();
            if(completeTasks >= totalTask){
                okButton.setText("提交");
            }else{
                okButton.setText("下一句");
            }
            okButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int completeTask = (int) ((Double) studyReport.get("completeTask")).doubleValue() + answeredTasks.size();
                    if(completeTask >= totalTask){//完成
                        submitReport();
                    }else{
                        loadNextTask(currentNum + "");
                    }
                }
            });
            reportItem.put("res", 1);
            // The counter is raised only on a task's first check. A correct rewrite of a sentence
            // that was first answered wrong keeps its recorded res of 0.
            if(!answeredTasks.contains(currentTask)) rightCount++;
        }else{
            //显示正确答案
            resultIcon.setVisibility(View.VISIBLE);
            resultIcon.setText(R.string.wrong_01);
            resultIcon.setTextColor(getResources().getColor(R.color.red));
            for (int i = 0; i < editTexts.size(); i++) {
                EditText editText = editTexts.get(i);
                editText.setTextColor(getResources().getColor(R.color.red));
            }
            answerLayout.setVisibility(View.VISIBLE);
            //显示正确答案
            String sentence = "正确句子：";
            for (int i = 0; i < words.length; i++) {
                sentence += words[i] + " ";
            }

            // From here on the button offers the rewrite, and checkAnswer will require every box
            // to be filled.
            wrongAnswered = true;
            answerText.setText(Html.fromHtml(sentence));
            okButton.setText("重写");
            okButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
            //监听按钮的点击事件
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetForRewrite();//进入重写
                }
            });
            reportItem.put("res", 0);
            if(!answeredTasks.contains(currentTask)) this.wrongCount++;

            try {
                // The typed sentence is stored URL-encoded as UTF-8 if any letters or digits
                // remain after removeNonAlphanumeric; otherwise wrongInput is encoded instead.
                // UTF-8 is always supported by Java, so the catch is not reached.
                String strippedInput = TextUtils2.removeNonAlphanumeric(newSentence).trim();
                reportItem.put("input", URLEncoder.encode(!TextUtils2.isBlank(strippedInput) ? newSentence : wrongInput, "UTF-8"));
            } catch (UnsupportedEncodingException e) { }
        }

        //不包含当前答题记录时，记录本题的答题信息
        if(!answeredTasks.contains(currentTask)){
            reportItems.add(reportItem);
            answeredTasks.add(currentTask);
        }
    }

    /**
     * Until a check replaces it, the confirm button goes to this activity's onClick, which grades.
     * A retry on the load layout runs the first-task request again.
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int loadStatus) {
                loadTask();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.mProgressBar);
        playerButton = (ImageView) findViewById(R.id.sentencePlayer);
        translationText = (TextView) findViewById(R.id.translation);
        selectCodeText = (TextView) findViewById(R.id.selectCode);
        countCodeText = (TextView) findViewById(R.id.countCode);
        studyTimeText = (TextView) findViewById(R.id.studyTime);
        editTitleText = (TextView) findViewById(R.id.sentenceEditTitle);//默写
        flexboxLayout = (FlexboxLayout) findViewById(R.id.mFlexboxLayout);
        resultIcon = (AliFontIconView) findViewById(R.id.resultIcon);
        okButton = (Button) findViewById(R.id.subOk);
        answerLayout = (LinearLayout) findViewById(R.id.answerLay);
        answerText = (TextView) findViewById(R.id.answer);

        playerButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        typeface = SpanUtils.getTypeface(this);
        answerText.setTypeface(typeface);
    }

    /**
     * 提交智能默写答题报告
     */
    public void submitReport() {
        // Every count is the server's figure adjusted by this session. For example, rightNum 4
        // plus rightCount 2 gives 6, and newTask 5 minus 2 answered gives 3.
        String id = (int) ((Double) this.studyReport.get("id")).doubleValue() + "";
        String lessonId = this.lessonId;
        String studyPlanId = this.planId;
        String totalTask = (int) ((Double) studyReport.get("totalTask")).doubleValue() + "";
        String reportTitle = studyReport.get("reportTitle") + "";
        // This includes the seconds spent on the sentence still on screen, which showNextTask has
        // not yet added.
        String studyDuration = (this.studyDuration + elapsedSeconds) + "";
        String completeTask = ((int) ((Double) studyReport.get("completeTask")).doubleValue() + answeredTasks.size()) + "";
        String newTask = ((int) ((Double) studyReport.get("newTask")).doubleValue() - answeredTasks.size()) + "";
        String rightNum = ((int) ((Double) studyReport.get("rightNum")).doubleValue() + this.rightCount) + "";
        String wrongNum = ((int) ((Double) studyReport.get("wrongNum")).doubleValue() + this.wrongCount) + "";
        String reportContent = JsonUtil.toJson(reportItems);

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceOther/saveReportForWrite"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", id)
                .params("studyCourseId", studyCourseId)
                .params("lessonId", lessonId)
                .params("studyPlanId", studyPlanId)
                .params("studyType", "5")
                .params("totalTask", totalTask)
                .params("reportTitle", reportTitle)
                .params("studyDuration", studyDuration)
                .params("completeTask", completeTask)
                .params("newTask", newTask)
                .params("rightNum", rightNum)
                .params("wrongNum", wrongNum)
                .params("reportContent", reportContent)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> result = response.body();
                        // On code "0" the screen always closes. Only when isEnd is 1 is the report
                        // screen opened first and the event with type 35 posted. Any other code
                        // shows the server's message and leaves the screen open.
                        if ("0".equals(result.getCode())) {//请求成功
                            Map<String, Object> data = result.getData();
                            if (data != null && data.size() > 0) {
                                int isEnd = (int) ((Double) data.get("isEnd")).doubleValue();
                                if (isEnd == 1) {
                                    int reportId = (int) ((Double) data.get("reportId")).doubleValue();
                                    Intent intent = new Intent(StudySentenceWrite.this, StudySentenceWriteReport.class);
                                    intent.putExtra("lessonName","" + studyReport.get("reportTitle"));
                                    intent.putExtra("effectiveTime", StudySentenceWrite.this.studyDuration + elapsedSeconds);
                                    intent.putExtra("totalTask", StudySentenceWrite.this.totalTask);
                                    intent.putExtra("reportId",reportId);
                                    startActivity(intent);
                                    EventBusUtil.post(new EventBusEvent<String>(35, ""));
                                }
                            }
                            finish();
                        } else {
                            ToastUtils.showShortToast(context, result.getMsg());
                        }
                    }
                });
    }

    /**
     * 加载智能默写任务
     */
    public void loadTask() {
        // On success with data the task is bound. With no data the layout shows its empty state,
        // and with a non-zero code it shows its error state. Request errors are handled with the
        // layout, so the retry listener set in initView can reload.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceOther/write"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> result = response.body();
                        if ("0".equals(result.getCode())) {//请求成功
                            Map<String, Object> task = result.getData();
                            if (task != null && task.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                bindTask(task);
                            }else{
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, result.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * 加载下一个任务
     * @param currentNum
     */
    public void loadNextTask(String currentNum) {
        // currentNum here is the 1-based number already shown on screen. An empty result only
        // shows a toast and leaves the graded sentence in place.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentenceOther/writeNext"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", planId)
                .params("currentNum", currentNum)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> result = response.body();
                        if ("0".equals(result.getCode())) {//请求成功
                            Map<String, Object> task = result.getData();
                            if (task != null && task.size() > 0) {
                                showNextTask(task);
                            } else {
                                ToastUtils.showShortToast(context, "暂无学习任务!");
                            }
                        } else {
                            ToastUtils.showShortToast(context, result.getMsg());
                        }
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Only the player and the confirm button use this listener, and the confirm case applies
        // only until checkAnswer sets its own listener on the button.
        switch (view.getId()) {
            case R.id.sentencePlayer://播放音频
                playSentenceAudio();
                break;
            case R.id.subOk://完成
                checkAnswer();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.study_sentence_write_v4);
        // The lists are created before any request starts, so bindTask can append to reportItems
        // and confirmExit can read answeredTasks.
        this.answeredTasks = new ArrayList<>();//用户已答题的任务记录
        this.reportItems = new ArrayList<>();

        readIntentExtras();
        initTopButtons();

        // initView must come before initKeyboard, which uses flexboxLayout, and loadTask comes
        // last so every view exists when bindTask runs.
        initView();
        initKeyboard();
        loadTask();
    }

}
