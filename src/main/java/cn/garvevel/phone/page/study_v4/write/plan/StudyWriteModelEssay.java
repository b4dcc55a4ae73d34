/*
 * Runs a sentence-by-sentence fill-in-the-blank writing exercise for a model essay, driven by the
 * dataMap passed in the Intent. renderPage draws three things from dataMap: the subject, the
 * groups of finished sentences and the next pending sentence. Tapping that sentence lays out its
 * blanks and checkAnswer grades them. A wrong answer leads to showRetry, which uses a filter that
 * checks each letter as it is typed, and recordSentence then moves the sentence into the finished
 * groups and redraws. Per-sentence results live in reportList and are mirrored into dataMap as
 * JSON so renderPage can rebuild them, and submitReport posts the totals, score and elapsed time
 * from either the save button or the exit dialog.
 */
package cn.garvevel.phone.page.study_v4.write.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.SslError;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.google.android.flexbox.FlexboxLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import com.safekeyboard.SafeKeyboard;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Numbers read from dataMap, its show items and its sentence maps are treated as Double and
 * written back as double, so each count is read through a Double cast and truncated to int; every
 * key read this way must be present, since unboxing null throws a NullPointerException.
 */
public class StudyWriteModelEssay extends BaseActivity {
    // 公共参数
    // ------------顶部菜单开始------------
    private ImageButton backButton;// 返回按钮
    private TextView titleView;// 标题
    // ------------顶部菜单结束------------

    // ------------主体内容开始------------
    // 主体内容-学习时间
    private TextView studyTimeView;// 学习时间
    // 主体内容-题目
    private WebView subjectWebView;// 题目
    // 主体内容-学生答题情况
    private LinearLayout endSentenceContainer;// 学生答题情况
    // 主体内容-当前答题内容
    private CardView nowSentenceCard;// 当前答题内容
    private TextView nowTranslateView;// 中文释义
    private TextView nowSentenceView;// 英文句子

    private Button saveButton;// 保存学习报告
    // ------------主体内容结束------------

    // ------------范文写作开始------------
    // 当前句子作答布局
    LinearLayout nowSentenceDoLayout;
    TextView nowSentenceTranslateView;// 中文释义
    private FlexboxLayout sentenceFlexLayout;// 句子展示布局
    private AliFontIconView resultIcon;// 结果图标
    // 答案提示内容
    private LinearLayout answerLayout;// 答案提示布局
    private TextView answerView;// 答案提示信息

    Button okButton;//确认按钮
    /**
     * Created in initKeyboard; focusFirstBlank registers each newly built blank with it and shows
     * it on the first blank.
     */
    private SafeKeyboard keyboard;// 键盘
    /**
     * Taken from SpanUtils in initView and shared by every blank input and the answer hint text.
     */
    private Typeface typeface;// 字体
    // ------------范文写作结束------------


    // 变量参数
    private String planId;
    private String lessonId;
    private String studyCourseId;
    /**
     * Time carried in from the Intent, 0 when absent; submitReport adds it to timerFlag and to
     * dataMap's studyDuration.
     */
    private int studyTime = 0;
    /**
     * Holds the whole exercise state, read under the keys itemList (pending sentences, head is
     * current), showItemList (finished groups), completeTask, itemSum, reportContent, reportId,
     * studyDuration and subjectTxt. readIntentExtras replaces this initial empty map with the
     * Intent extra before anything renders.
     */
    private Map<String, Object> dataMap = new HashMap<>();// 学习数据
    /**
     * Only its bookmark entry is read, as the report title in submitReport.
     */
    private Map<String, Object> studyPlan;
    /**
     * One entry per sentence id holding id and res (1 right, 0 wrong), plus the URL-encoded input
     * for wrong answers; checkAnswer adds an entry only when its id is not yet listed.
     */
    private List<Map<String,Object>> reportList=new ArrayList<>();// 答题数据

    /**
     * Blanks of the sentence on screen, in layout order; each map holds code, the index of the
     * word in the space-split sentence, and editText. Both render methods rebuild it and
     * recordSentence empties it.
     */
    private List<Map<String,Object>> blankEditTexts = new ArrayList<>();// 空格输入框
    /**
     * Set when an answer is graded wrong and cleared by recordSentence; while set, checkAnswer
     * will not grade until every blank holds text.
     */
    private boolean retryMode=false;// 是否处于重写模式
    /**
     * Becomes true after the first recordSentence; until then submitReport only closes the screen
     * without posting anything.
     */
    private boolean hasRecordedAnswer=false;

    /**
     * Must run after initView, because the keyboard is handed sentenceFlexLayout and that field is
     * null before initView assigns it.
     */
    private void initKeyboard() {
        View view = findViewById(R.id.main_root);
        LinearLayout place = findViewById(R.id.keyboardPlace);
        keyboard = new SafeKeyboard(getApplicationContext(), place,
                R.layout.keyboard_containor, R.id.safeKeyboardLetter, view, sentenceFlexLayout);
    }

    // 初始化顶部操作栏
    private void initTopBar() {
        // 点击返回
        backButton = findViewById(R.id.toBack);
        // The on-screen back button goes straight to the exit dialog, whereas the hardware back
        // key in onKeyDown first refuses while a sentence is being answered.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        // 标题
        titleView = findViewById(R.id.title);
        // 设置状态栏样式
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

    }

    /**
     * Prepares a second try at the graded sentence: blank text returns to black, the result icon
     * and hint are hidden, and the button grades again. The blanks are then rebuilt by
     * renderNowSentenceWithFilter, which checks each letter as it is typed. retryMode stays set,
     * so the next check demands that every blank be filled.
     */
    private void showRetry(final Map<String, Object> nowSentenceMap) {
        for (int i = 0; i < blankEditTexts.size(); i++) {
            ((EditText)blankEditTexts.get(i).get("editText")).setTextColor(getResources().getColor(R.color.text_black));
        }

        resultIcon.setVisibility(View.GONE);
        // The icon is reset to the right mark in green while hidden, so checkAnswer always starts
        // from the same look before setting its own result.
        resultIcon.setText(R.string.right);
        resultIcon.setTextColor(getResources().getColor(R.color.green));
        okButton.setText("确定");
        okButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        // INVISIBLE rather than GONE keeps the hint area's space, so the row does not shift when a
        // hint appears during typing.
        answerLayout.setVisibility(View.INVISIBLE);
        answerView.setText("");
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkAnswer(nowSentenceMap);
            }
        });
        renderNowSentenceWithFilter(nowSentenceMap);
    }

    /**
     * 默认聚焦第一个空白
     */
    private void focusFirstBlank() {
        // Any keyboard left from the previous layout is hidden before the new blanks are
        // registered and the keyboard is shown again.
        hideKeyboard();

        if (blankEditTexts != null && blankEditTexts.size() > 0) {
            for (int i = 0; i < blankEditTexts.size(); i++) {
                // Registration is repeated on every render because each render creates new
                // EditText objects.
                keyboard.registerEditText((EditText) blankEditTexts.get(i).get("editText"));
            }
            ((EditText) (blankEditTexts.get(0).get("editText"))).setEnabled(true);
            ((EditText) (blankEditTexts.get(0).get("editText"))).setFocusable(true);
            ((EditText) (blankEditTexts.get(0).get("editText"))).setFocusableInTouchMode(true);
            ((EditText) (blankEditTexts.get(0).get("editText"))).requestFocus();
            // The first blank is enabled explicitly above because renderNowSentenceWithFilter
            // enables only a blank at word index 0; a sentence whose first word is plain text
            // would otherwise start with every blank disabled.
            keyboard.showKeyboard((EditText) (blankEditTexts.get(0).get("editText")));
        }
    }

    /**
     * 单一句子拼写提交事件
     */
    private void recordSentence(Map<String, Object> nowSentenceMap) {
        // 标记回原位
        nowSentenceDoLayout.setVisibility(View.GONE);
        resultIcon.setVisibility(View.GONE);
        answerLayout.setVisibility(View.GONE);
        okButton.setText("确定");
        okButton.setBackgroundResource(R.drawable.bg_btn_green_corner);

        // The answered sentence's inputs are no longer needed; the next render fills the list
        // again.
        blankEditTexts.clear();

        // Leaving retry mode means the next sentence's first check grades even with empty blanks.
        retryMode=false;

        // 获取当前日志
        String reportJson = JsonUtil.toJson(reportList);

        // 记录答题情况
        dataMap.put("reportContent",reportJson);

        // reportContent is stored before renderPage runs because renderPage rebuilds reportList
        // from it; completeTask is then raised by one and written back as a double so later Double
        // casts still work.
        int completeTask = (int) ((double) ((Double) dataMap.get("completeTask")));
        // 记录已完成数
        dataMap.put("completeTask", (double) (completeTask + 1));

        // 记录显示列表
        List<Map<String, Object>> showItems = (List<Map<String, Object>>) dataMap.get("showItemList");
        // A missing showItemList, as on the very first recorded sentence, starts an empty list.
        if (showItems == null) {
            showItems = new ArrayList<>();
        }
        // New sentences join the last group; lastIndex cannot be negative here because the list is
        // non-empty inside this branch.
        Map<String, Object> showItem = null;
        if (showItems.size() > 0) {
            int lastIndex = showItems.size() - 1;
            if (lastIndex < 0) {
                lastIndex = 0;
            }
            showItem = showItems.get(lastIndex);
        }

        if (showItem == null) {
            showItem = new HashMap<>();
        }
        // A last group already closed by a template (isAdd 1) takes no more sentences, so a fresh
        // open group is appended and used instead.
        if (showItem.get("isAdd") != null && (int) ((double) ((Double) showItem.get("isAdd"))) == 1) {
            showItem = new HashMap<>();
            showItem.put("isAdd", (double) (0));
            showItem.put("template", "");
            showItems.add(showItem);
        }

        // The current item must carry isAdd, since it is unboxed. When it is 1 the group it joins
        // gets this sentence's template and becomes closed; otherwise the group stays open with
        // isAdd 0.
        boolean isAdd = (int) ((double) ((Double) nowSentenceMap.get("isAdd"))) == 1;
        if (isAdd) {
            showItem.put("isAdd", (double) (1));
            showItem.put("template", nowSentenceMap.get("template"));
        } else {
            showItem.put("isAdd", (double) (0));
        }
        // The copied fields sentence, itemId, analysis and translate are what renderEndSentences
        // reads for each row.
        List<Map<String, Object>> sentList = (List<Map<String, Object>>) showItem.get("sentList");
        if (sentList == null) {
            sentList = new ArrayList<>();
        }
        Map<String, Object> sentMap = new HashMap<>();
        sentMap.put("sentence", nowSentenceMap.get("sentence"));
        sentMap.put("itemId", nowSentenceMap.get("id"));
        sentMap.put("analysis", nowSentenceMap.get("analysis"));
        sentMap.put("translate", nowSentenceMap.get("translate"));
        sentList.add(sentMap);
        // The group is written back as the last element: an empty list just receives it, while a
        // non-empty list has its last element removed and the group re-added, which leaves a group
        // taken from the list or just appended in the same place.
        showItem.put("sentList", sentList);
        // 保存当前最新记录
        if (showItems.size() == 0) {
            showItems.add(showItem);
        } else {
            showItems.remove(showItems.size() - 1);
            showItems.add(showItem);
        }
        // 中心句子，新增一个空白模板句子
        if (isAdd) {
            Map<String, Object> temp = new HashMap<>();
            temp.put("isAdd", (double) (0));
            temp.put("template", "");
            showItems.add(temp);
        }

        // Example: with [{isAdd 0, sentList [A]}] and sentence B carrying isAdd 1 and template T,
        // the list becomes [{isAdd 1, template T, sentList [A, B]}, {isAdd 0, template ""}]. The
        // next sentence lands in that empty trailing group, which renderEndSentences does not draw
        // while its sentList is empty.
        dataMap.put("showItemList", showItems);

        // 移除当前句子
        List<Map<String, Object>> itemList = (List<Map<String, Object>>) dataMap.get("itemList");
        // The current sentence is the head of itemList, so removing index 0 makes the following
        // item the one bindNowSentence shows next.
        if (itemList != null && itemList.size() > 0) {
            itemList.remove(0);
        }
        dataMap.put("itemList", itemList);

        com.orhanobut.logger.Logger.d(dataMap);

        // 加载题目
        renderPage();

        hasRecordedAnswer=true;

        // The save button appears only once completeTask reaches itemSum, e.g. 10 of 10; below
        // that it is hidden and its listener removed so it cannot submit early.
        int itemSum = (int)((double)((Double) dataMap.get("itemSum")));
        int completeTask1 = (int)((double)((Double) dataMap.get("completeTask")));
        if (completeTask1 < itemSum) {
            saveButton.setVisibility(View.GONE);
            saveButton.setOnClickListener(null);
        }else{
            saveButton.setVisibility(View.VISIBLE);
            saveButton.setOnClickListener(new  View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitReport();
                }
            });
        }

    }

    /**
     * 加载页面内容
     */
    private void renderPage() {
        // renderPage runs after every recorded sentence, so the pending tick is removed before
        // posting; posting again without removing would leave two chains running and timerFlag
        // would rise twice a second.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 1000);// 延时1秒

        // 加载主体内容
        loadSubjectHtml(subjectWebView, "" + dataMap.get("subjectTxt"));

        // 加载句子列表
        List<Map<String, Object>> showItems = (List<Map<String, Object>>) dataMap.get("showItemList");
        // The finished list is drawn only when at least one group exists, otherwise its container
        // is hidden.
        if (showItems != null && showItems.size() > 0) {
            endSentenceContainer.setVisibility(View.VISIBLE);
            renderEndSentences(showItems);
        } else {
            endSentenceContainer.setVisibility(View.GONE);
        }

        // 加载当前句子
        List<Map<String, Object>> itemList = (List<Map<String, Object>>) dataMap.get("itemList");
        // The card for the next sentence is hidden once itemList is empty, which is the case after
        // the last item is recorded.
        if (itemList != null && itemList.size() > 0) {
            nowSentenceCard.setVisibility(View.VISIBLE);
            bindNowSentence(itemList);
        } else {
            nowSentenceCard.setVisibility(View.GONE);
        }

        // 加载日志
        reportList.clear();
        // reportList is rebuilt from the JSON stored in dataMap. The id and res values come back
        // as Double and are turned into Integer because checkAnswer and calculateScore read them
        // through (Integer) casts.
        String reportJson = "" + dataMap.get("reportContent");
        if (!TextUtils2.isBlank(reportJson)) {
            List<Map<String, Object>> savedReports = JsonUtil.toMapList(reportJson);
            for (Map<String, Object> report : savedReports) {
                report.put("id", (int) ((double) ((Double) report.get("id"))));
                report.put("res", (int) ((double) ((Double) report.get("res"))));
                reportList.add(report);
            }
        }
    }

    /**
     * The keyboard is asked first whether it is shown, so hideKeyboard runs only when it is up;
     * before initKeyboard has created it nothing happens.
     */
    private void hideKeyboard() {
        // 检测键盘状态
        if (keyboard != null) {
            if (keyboard.isKeyboardShown(false)) {
                // 隐藏键盘
                keyboard.hideKeyboard();
            }
        }
    }

    /**
     * Not cancelable, so the dialog closes only through a button. Leaving goes through
     * submitReport, which posts progress when a sentence was recorded and otherwise just finishes.
     */
    private void confirmExit() {
        new AlertDialog.Builder(this).setTitle("提示：")
                .setMessage("您还未完成本次的学习，请继续学习！若退出，系统将会记录其学习进度，以方便您下次继续学习！")
                .setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        submitReport();
                    }
                }).setNegativeButton("继续学习", null).setCancelable(false).show();
    }

    /**
     * Rebuilds the finished list from scratch on each call: one inflated block per group, its
     * template card shown only for isAdd 1, then one row per sentence. A group with an empty or
     * missing sentList is not added, which keeps the open trailing group off screen.
     */
    private void renderEndSentences(List<Map<String, Object>> showItems) {
        endSentenceContainer.removeAllViews();
        for (Map<String, Object> showItem : showItems) {
            View showItemView = LayoutInflater.from(this).inflate(R.layout.study_write_model_essay_endsentence_01_v4,
                    null);
            LinearLayout endSentence = showItemView.findViewById(R.id.endSentence);
            CardView templateCardView = showItemView.findViewById(R.id.templateCardView);
            TextView template = showItemView.findViewById(R.id.template);
            boolean isAdd = (int) ((double) ((Double) showItem.get("isAdd"))) == 1;
            if (isAdd) {
                templateCardView.setVisibility(View.VISIBLE);
                template.setText("" + showItem.get("template"));
            } else {
                templateCardView.setVisibility(View.GONE);
            }
            List<Map<String, Object>> sentList = (List<Map<String, Object>>) showItem.get("sentList");
            if (sentList != null && sentList.size() > 0) {
                endSentence.removeAllViews();
                for (Map<String, Object> sent : sentList) {
                    View sentView = LayoutInflater.from(this).inflate(R.layout.study_write_model_essay_endsentence_02_v4,
                            null);
                    TextView translate = sentView.findViewById(R.id.translate);
                    TextView sentence = sentView.findViewById(R.id.sentence);
                    CardView toAnalysis = sentView.findViewById(R.id.toAnalysis);

                    translate.setText("" + sent.get("translate"));
                    sentence.setText("" + sent.get("sentence"));
                    // The analysis button appears only when the analysis text is not blank, and
                    // showAnalysisDialog still refuses to open while a sentence is being answered.
                    String analysis = "" + sent.get("analysis");
                    if (!TextUtils2.isBlank(analysis)) {
                        toAnalysis.setVisibility(View.VISIBLE);
                        toAnalysis.setOnClickListener(new  View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showAnalysisDialog(analysis);
                            }
                        });
                    } else {
                        toAnalysis.setVisibility(View.GONE);
                        toAnalysis.setOnClickListener(null);
                    }
                    endSentence.addView(sentView);
                }
                endSentenceContainer.addView(showItemView);
            }
        }
    }

    /**
     * Builds the answer row for the first try. sentenceFillHTML and sentence are both split on
     * single spaces and matched by position, so word j of the fill text must line up with word j
     * of the sentence, and the sentence needs at least as many words as there are tokens for each
     * blank's lookup to succeed.
     */
    final void renderNowSentence(final Map<String, Object> nowSentenceMap) {
        final String[] sentenceHTMLs = String.valueOf(nowSentenceMap.get("sentenceFillHTML")).trim().split(" ");
        final String[] sentences = ("" + nowSentenceMap.get("sentence")).trim().split(" ");
        // 清空答题句子
        sentenceFlexLayout.removeAllViews();
        blankEditTexts.clear();

        // Each token becomes one or more views added left to right in the flex layout; after the
        // loop focusFirstBlank puts the keyboard on the first blank.
        if (sentenceHTMLs != null && sentenceHTMLs.length > 0) {
            for (int j = 0; j < sentenceHTMLs.length; j++) {
                final int index = j;
                final String sentenceHtml = sentenceHTMLs[index];

                // One params object is created per token and shared by that token's views; margins
                // are raw pixels while paddings go through dp2px.
                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 10, 10, 0);
                final int Vpadding= StatusBarUtil.dp2px(this, 2f);
                final int Hpadding= StatusBarUtil.dp2px(this, 2f);
                // A token starting or ending with an underscore is a blank. Its sentence word goes
                // through splitPunctuation, and only a three-part result is drawn: part 0 and part
                // 2 as plain text around the blank, part 1 as the expected answer. Any other
                // result leaves the token out of the row.
                if (sentenceHtml.startsWith("_") || sentenceHtml.endsWith("_")) {
                    List<String> ssList = TextUtils2.splitPunctuation(sentences[index]);

                    if (ssList.size() == 3) {
                        String before = ssList.get(0);
                        if (!TextUtils2.isBlank(before)) {
                            // 普通文本
                            TextView dummyTextView = new TextView(this);
                            dummyTextView.setText(before);
                            dummyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                            dummyTextView.setGravity(Gravity.LEFT);
                            dummyTextView.setTextColor(getResources().getColor(R.color.text_black));
                            dummyTextView.setPadding(Hpadding, Vpadding * 3, Hpadding, Vpadding);
                            dummyTextView.setLayoutParams(layoutParams);
                            sentenceFlexLayout.addView(dummyTextView);
                        }


                        // 填写空白
                        String middle = ssList.get(1);
                        if (!TextUtils2.isBlank(middle)) {
                            // The answer length sets both the minimum width, 10 dp per letter (a
                            // 5-letter word gives 50 dp), and the LengthFilter cap below.
                            final int blank = middle.length();

                            final EditText editText = new EditText(this);
                            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                            editText.setGravity(Gravity.LEFT);
                            editText.setTextColor(getResources().getColor(R.color.text_black));
                            editText.setPadding(Hpadding, Vpadding, Hpadding, Vpadding);
                            editText.setMinWidth(StatusBarUtil.dp2px(this, blank * 10));

                            editText.setLayoutParams(layoutParams);
                            editText.setBackgroundResource(R.drawable.bg_edittext_line);
                            editText.setEnabled(true);
                            editText.setLongClickable(false);
                            editText.setTextIsSelectable(false);
                            // Typing is limited to ASCII letters, digits, space and the listed
                            // punctuation, with suggestions turned off.
                            editText.setKeyListener(new NumberKeyListener() {
                                @NonNull
                                @Override
                                protected char[] getAcceptedChars() {
                                    return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃".toCharArray();
                                }

                                @Override
                                public int getInputType() {
                                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                                }
                            });
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // Once the blank holds as many characters as the answer, focus
                                    // moves to the next blank in blankEditTexts. The list is
                                    // searched by identity because the listener only knows its own
                                    // EditText, and the last blank keeps focus.
                                    if (s.length() >= blank) {
                                        for (int j = 0; j < blankEditTexts.size(); j++) {
                                            if (blankEditTexts.get(j).get("editText") == editText) {
                                                if (j + 1 < blankEditTexts.size()) {
                                                    ((EditText) (blankEditTexts.get(j + 1).get("editText"))).requestFocus();
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(blank)});
                            editText.setTypeface(this.typeface);
                            sentenceFlexLayout.addView(editText);

                            // code is the token index that checkAnswer uses to find the correct
                            // word in the split sentence.
                            Map<String, Object> ssEditText = new HashMap<>();
                            ssEditText.put("code", index);
                            ssEditText.put("editText", editText);
                            blankEditTexts.add(ssEditText);
                        }
                        // 普通文本
                        String after = ssList.get(2);
                        if (!TextUtils2.isBlank(after)) {
                            TextView dummyTextView = new TextView(this);
                            dummyTextView.setText(after);
                            dummyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                            dummyTextView.setGravity(Gravity.LEFT);
                            dummyTextView.setTextColor(getResources().getColor(R.color.text_black));
                            dummyTextView.setPadding(Hpadding, Vpadding * 3, Hpadding, Vpadding);
                            dummyTextView.setLayoutParams(layoutParams);
                            sentenceFlexLayout.addView(dummyTextView);
                        }
                    }

                } else {// 普通文本
                    // Plain tokens are shown as they are at 16 sp, while blank inputs use 18 sp.
                    TextView dummyTextView = new TextView(this);
                    dummyTextView.setText(sentenceHtml);
                    dummyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    dummyTextView.setGravity(Gravity.LEFT);
                    dummyTextView.setTextColor(getResources().getColor(R.color.text_black));
                    dummyTextView.setPadding(Hpadding, Vpadding * 3, Hpadding, Vpadding);
                    dummyTextView.setLayoutParams(layoutParams);
                    sentenceFlexLayout.addView(dummyTextView);
                }

            }

            // 渲染后聚焦第一个编辑框
            focusFirstBlank();
        }
    }

    /**
     * Builds the retry row. Splitting and layout match renderNowSentence, but inputs are grey,
     * blanks unlock one at a time, and every keystroke is checked against the answer. A wrong
     * letter is refused and the correct sentence is shown with that letter in red.
     */
    private void renderNowSentenceWithFilter(final Map<String, Object> nowSentenceMap) {
        final String[] sentenceHTMLs = String.valueOf(nowSentenceMap.get("sentenceFillHTML")).trim().split(" ");
        final String[] sentences = ("" + nowSentenceMap.get("sentence")).trim().split(" ");
        // 清空答题句子
        sentenceFlexLayout.removeAllViews();
        blankEditTexts.clear();

        if (sentenceHTMLs != null && sentenceHTMLs.length > 0) {
            for (int j = 0; j < sentenceHTMLs.length; j++) {
                final int index = j;
                final String sentenceHtml = sentenceHTMLs[index];

                FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 10, 10, 0);
                final int Vpadding= StatusBarUtil.dp2px(this, 2f);
                final int Hpadding= StatusBarUtil.dp2px(this, 2f);

                if (sentenceHtml.startsWith("_") || sentenceHtml.endsWith("_")) {
                    final List<String> ssList = TextUtils2.splitPunctuation(sentences[index]);

                    if (ssList.size() == 3) {
                        String before = ssList.get(0);
                        if (!TextUtils2.isBlank(before)) {
                            // 普通文本
                            TextView dummyTextView = new TextView(this);
                            dummyTextView.setText(before);
                            dummyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                            dummyTextView.setGravity(Gravity.LEFT);
                            dummyTextView.setTextColor(getResources().getColor(R.color.text_black));
                            dummyTextView.setPadding(Hpadding, Vpadding * 3, Hpadding, Vpadding);
                            dummyTextView.setLayoutParams(layoutParams);
                            sentenceFlexLayout.addView(dummyTextView);
                        }


                        // 填写空白
                        final String middle = ssList.get(1);
                        final int blank = middle.length();

                        if (!TextUtils2.isBlank(middle)) {
                            final EditText editText = new EditText(this);
                            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
                            editText.setGravity(Gravity.LEFT);
                            editText.setTextColor(Color.parseColor("#6A6A6A"));
                            editText.setPadding(Hpadding, Vpadding, Hpadding, Vpadding);
                            editText.setMinWidth(StatusBarUtil.dp2px(this, blank * 10));

                            editText.setLayoutParams(layoutParams);
                            editText.setBackgroundResource(R.drawable.bg_edittext_line);
                            // Only a blank at word index 0 starts enabled; focusFirstBlank enables
                            // the first blank in any case, and afterTextChanged enables each later
                            // blank as the previous one fills.
                            if (j == 0) {
                                editText.setEnabled(true);
                            } else {
                                editText.setEnabled(false);
                            }

                            editText.setLongClickable(false);
                            editText.setTextIsSelectable(false);
                            editText.setKeyListener(new NumberKeyListener() {
                                @NonNull
                                @Override
                                protected char[] getAcceptedChars() {
                                    return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃".toCharArray();
                                }

                                @Override
                                public int getInputType() {
                                    return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
                                }
                            });
                            editText.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {
                                    // When a blank reaches the answer length, the next blank is
                                    // enabled and focused and this one disabled, so blanks are
                                    // filled strictly in order and a finished blank cannot be
                                    // edited again. The last blank stays enabled.
                                    if (s.length() >= blank) {
                                        for (int j = 0; j < blankEditTexts.size(); j++) {
                                            if (blankEditTexts.get(j).get("editText") == editText) {
                                                if (j + 1 < blankEditTexts.size()) {
                                                    ((EditText) (blankEditTexts.get(j + 1).get("editText"))).setEnabled(true);
                                                    ((EditText) (blankEditTexts.get(j + 1).get("editText"))).requestFocus();
                                                    ((EditText) (blankEditTexts.get(j).get("editText"))).setEnabled(false);
                                                }
                                            }
                                        }
                                    }
                                }
                            });
                            // blankIndex keeps the token index so the hint knows which sentence
                            // word to replace with the marked answer.
                            editText.setFilters(new InputFilter[]{new InputFilter() {
                                int blankIndex = index;

                                @Override
                                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                                    // The new text is predicted as the existing text plus the
                                    // first typed character, treated as appended at the end, so
                                    // only that one character is checked.
                                    String predictStr = dest.toString() + (source.length() > 1 ? source.subSequence(0, 1) : source);
                                    // Example: with the answer apple and ap already typed, typing
                                    // p gives app, a prefix, so the input is kept (null) and the
                                    // hint is hidden. Typing x gives apx: child is ap, the wrong
                                    // position is index 2, and the hint shows apple with its third
                                    // letter wrapped in red.
                                    if (predictStr.length() <= middle.length()) {
                                        if (middle.startsWith(predictStr)) {
                                            answerLayout.setVisibility(View.INVISIBLE);
                                            answerView.setText("");
                                            return null;
                                        } else {
                                            String child = predictStr.substring(0, predictStr.length() - 1);
                                            String wrongChild = middle.substring(child.length(), child.length() + 1);
                                            String wrongStr = new StringBuffer(middle).replace(child.length(), child.length() + 1, "<font color=\"red\">" + wrongChild + "</font>").toString();
                                            String answer = "";
                                            // The hint rebuilds the whole sentence, copying other
                                            // words unchanged and replacing this blank's word with
                                            // its leading part, the marked answer and its trailing
                                            // part.
                                            for (int zz = 0; zz < sentences.length; zz++) {
                                                if (zz != blankIndex) {
                                                    answer += sentences[zz] + " ";
                                                } else {
                                                    answer += ssList.get(0) + wrongStr + ssList.get(2) + " ";
                                                }
                                            }
                                            answerLayout.setVisibility(View.VISIBLE);
                                            answerView.setText(Html.fromHtml("正确句子：" + answer));
                                            // Returning an empty string drops the typed character,
                                            // so the blank only ever holds a correct prefix of the
                                            // answer.
                                            return "";
                                        }
                                    } else {
                                        // Input past the answer length is dropped here as well;
                                        // the LengthFilter after this filter applies the same
                                        // limit.
                                        return "";
                                    }
                                }
                            }, new InputFilter.LengthFilter(blank)});
                            editText.setTypeface(this.typeface);
                            sentenceFlexLayout.addView(editText);

                            Map<String, Object> ssEditText = new HashMap<>();
                            ssEditText.put("code", index);
                            ssEditText.put("editText", editText);
                            blankEditTexts.add(ssEditText);
                        }
                        // 普通文本
                        String after = ssList.get(2);
                        if (!TextUtils2.isBlank(after)) {
                            TextView dummyTextView = new TextView(this);
                            dummyTextView.setText(after);
                            dummyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                            dummyTextView.setGravity(Gravity.LEFT);
                            dummyTextView.setTextColor(getResources().getColor(R.color.text_black));
                            dummyTextView.setPadding(Hpadding, Vpadding * 3, Hpadding, Vpadding);
                            dummyTextView.setLayoutParams(layoutParams);
                            sentenceFlexLayout.addView(dummyTextView);
                        }
                    }

                } else {// 普通文本
                    TextView dummyTextView = new TextView(this);
                    dummyTextView.setText(sentenceHtml);
                    dummyTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
                    dummyTextView.setGravity(Gravity.LEFT);
                    dummyTextView.setTextColor(getResources().getColor(R.color.text_black));
                    dummyTextView.setPadding(Hpadding, Vpadding * 3, Hpadding, Vpadding);
                    dummyTextView.setLayoutParams(layoutParams);
                    sentenceFlexLayout.addView(dummyTextView);
                }

            }

            // 渲染后聚焦第一个编辑框
            focusFirstBlank();
        }
    }

    // 绑定当前句子数据
    private void bindNowSentence(List<Map<String, Object>> itemList) {
        if (itemList != null || itemList.size() > 0) {
            // Only the head of itemList is bound; its translation and fill text preview the
            // current sentence on the card.
            Map<String, Object> map = itemList.get(0);
            if (map != null && map.size() > 0) {
                nowTranslateView.setText("" + map.get("translate"));

                String sentenceFillHTML = "" + map.get("sentenceFillHTML");
                // &quot; is turned into a plain quote inside the map itself. The later
                // renderNowSentence calls therefore split the unescaped text.
                if (!TextUtils2.isBlank(sentenceFillHTML) && sentenceFillHTML.contains("&quot;")) {
                    map.put("sentenceFillHTML", sentenceFillHTML.replaceAll("&quot;", "\""));
                }

                // The card shows the fill text after unescaping, with the blank words still in
                // their underscore form.
                nowSentenceView.setText("" + map.get("sentenceFillHTML"));

                // Tapping the card opens the answering area once; a second tap while it is visible
                // returns early, so typed blanks are not rebuilt. The button is rewired to grade
                // this same map.
                nowSentenceCard.setOnClickListener(new  View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (nowSentenceDoLayout.getVisibility() == View.VISIBLE) {
                            return;
                        }
                        nowSentenceDoLayout.setVisibility(View.VISIBLE);
                        nowSentenceTranslateView.setText("" + map.get("translate"));
                        renderNowSentence(map);

                        okButton.setText("确定");
                        okButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkAnswer(map);
                            }
                        });
                    }
                });
            }
        }

    }

    // 加载webview
    private void loadSubjectHtml(WebView mWebView, String html) {
        // Wraps the subject HTML in a page with a green background and white text, and forces
        // every image to full width with automatic height.
        String content = "<!DOCTYPE HTML html>\n" +
                "<head><meta charset=\"utf-8\"/>\n" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n" +
                "</head>\n" +
                "<body>\n" +
                "<style> \n" +
                "body{background: #3fbf7f; color: #FFF;}\n" +
                "img{width:100%!important;height:auto!important}\n" +
                " </style>" +
                html +"</body></html>";

        // Image sources that do not start with http are rewritten through
        // ApiEndpoints.buildWebUrl; String.replace swaps every occurrence of that source text in
        // the page.
        String[] imageSources = TextUtils2.extractImageSrcs(content);
        if (imageSources != null) {
            for (int j = 0; j < imageSources.length; j++) {
                String imageSrc = imageSources[j];
                if (!imageSrc.startsWith("http")) {
                    String newSrc = ApiEndpoints.buildWebUrl(imageSrc);
                    content = content.replace(imageSrc, newSrc);
                }
            }
        }

        mWebView.loadDataWithBaseURL(null, content, "text/html; charset=UTF-8", "UTF-8", null);
        // Returning true consumes long presses, so the page offers no long-press menu or
        // selection.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            // 屏蔽长按事件
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // 证书错误交由默认处理（取消加载）
                super.onReceivedSslError(webView, handler, error);
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
            }

        });
        // 设置此方法可禁止水平滚动
        mWebView.setHorizontalScrollBarEnabled(false);
        // 设置此方法可禁止垂直滚动
        mWebView.setVerticalScrollBarEnabled(false);
        // 禁止网页自动获取焦点
        mWebView.getSettings().setNeedInitialFocus(false);
    }

    /**
     * 提交拼写
     */
    final void checkAnswer(final Map<String, Object> nowSentenceMap) {
        // On the first try blanks may be empty and simply grade as wrong; in retry mode every
        // blank must hold text before grading.
        if(retryMode) {
        // 验证是否都已作答
            boolean checkFilled=true;
            for (int subIndex = 0; subIndex < blankEditTexts.size(); subIndex++) {
                String subInput = ((EditText) blankEditTexts.get(subIndex).get("editText")).getText().toString().trim();
                if (TextUtils2.isBlank(subInput)) {
                    checkFilled=false;
                }
            }
            if(!checkFilled){
                ToastUtils.showShortToast(this, "请先完成答题！");
                return;
            }
        }

        // The sentence is split the same way as in the render methods, so each blank's code points
        // at the same word.
        String sentenceStr = "" + nowSentenceMap.get("sentence");
        sentenceStr = sentenceStr.trim();
        String[] sentences = sentenceStr.split(" ");
        // 判断是否回答正确
        boolean right = true;
        String answer = "";
        String input = "";
        // Each blank is disabled as it is graded and compared, trimmed and case-sensitive, with
        // part 1 of splitPunctuation on its word. A wrong blank replaces that word in sentences
        // with the answer in red, and input collects the user's version of each blank's word with
        // its leading and trailing parts.
        for (int subIndex = 0; subIndex < blankEditTexts.size(); subIndex++) {
            Map<String, Object> ssMap = blankEditTexts.get(subIndex);
            int code = (Integer) ssMap.get("code");

            EditText editText = (EditText) ssMap.get("editText");
            editText.setEnabled(false);
            // 填写内容
            String subInput = editText.getText().toString().trim();
            // 真实句子
            String trueSentence = sentences[code].trim();

            List<String> ssList = TextUtils2.splitPunctuation(trueSentence);
            String sub = ssList.get(1);
            // 正确单词
            if ((subInput).equals(sub)) {
                input += trueSentence + " ";
            } else {
                sentences[code] = ssList.get(0) + "<font color=\"red\">" + sub + "</font>" + ssList.get(2) + " ";
                input += ssList.get(0) + (subInput) + ssList.get(2) + " ";

                right = false;
            }
        }
        // 记录答题情况
        Map<String, Object> report = new HashMap<>();
        // The item id must be present; it is stored as an int so the (Integer) casts on reportList
        // succeed.
        report.put("id", (int) ((double) ((Double) nowSentenceMap.get("id"))));

        // 正确
        if (right) {
            // Right answer: green icon and text, the translation as hint, and the button becomes
            // next, which calls recordSentence.
            resultIcon.setVisibility(View.VISIBLE);
            resultIcon.setText(R.string.right);
            resultIcon.setTextColor(getResources().getColor(R.color.green));
            for (int i = 0; i < blankEditTexts.size(); i++) {
                ((EditText)blankEditTexts.get(i).get("editText")).setTextColor(getResources().getColor(R.color.green));
            }
            answerLayout.setVisibility(View.VISIBLE);
            answerView.setText("释义：" + nowSentenceMap.get("translate"));

            int completeTask = (int) ((double) ((Double) dataMap.get("completeTask")));// 完成数

            okButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
            okButton.setText("下一句");
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recordSentence(nowSentenceMap);
                }
            });
            report.put("res", 1);
        } else {
            // Wrong answer: red icon and text, the full sentence with red corrected words as hint,
            // retryMode set, and the button becomes retry, which calls showRetry.
            resultIcon.setVisibility(View.VISIBLE);
            resultIcon.setText(R.string.wrong_01);
            resultIcon.setTextColor(getResources().getColor(R.color.red));
            for (int i = 0; i < blankEditTexts.size(); i++) {
                ((EditText)blankEditTexts.get(i).get("editText")).setTextColor(getResources().getColor(R.color.red));
            }
            answerLayout.setVisibility(View.VISIBLE);

            String answer2 = "正确句子：";
            for (int i = 0; i < sentences.length; i++) {
                answer2 += sentences[i] + " ";
            }
            retryMode=true;
            answerView.setText(Html.fromHtml(answer2));


            okButton.setText("重写");
            okButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showRetry(nowSentenceMap);
                }
            });
            report.put("res", 0);
            try {
                // The attempt is stored URL-encoded as UTF-8 when removeNonAlphanumeric leaves
                // non-blank text; otherwise the value of answer is stored.
                report.put("input", URLEncoder.encode(!TextUtils2.isBlank(TextUtils2.removeNonAlphanumeric(input).trim()) ? input : answer, "UTF-8"));
            } catch (UnsupportedEncodingException e) {

            }
        }

        // 记录答题数据
        int id = (int) ((double) ((Double) nowSentenceMap.get("id")));
        // A report is added only for an id not yet listed, so a correct retry leaves the earlier
        // wrong entry in place and the score reflects first attempts.
        boolean hasAdd = false;
        for (int ra = 0; ra < reportList.size(); ra++) {
            if ((Integer) reportList.get(ra).get("id") == id) {
                hasAdd = true;
            }
        }
        if (!hasAdd) {
            reportList.add(report);
        }

        com.orhanobut.logger.Logger.d(reportList);
    }

    /**
     * Created while the activity is constructed, so it posts to that thread's looper and the
     * runnable can update studyTimeView.
     */
    Handler timerHandler = new Handler();// 计时器

    /**
     * Starts at 1 and rises by one on each tick. The tick that takes it to 601 stops the timer
     * without updating the display, so the shown time stops at 600. renderPage does not reset it.
     */
    private int timerFlag = 1;// 计时秒数

    // 定义计时器
    Runnable timerRunnable = new Runnable() {
        public void run() {
            timerFlag++;
            if (timerFlag > 600) {
                timerHandler.removeCallbacks(timerRunnable);
            } else {
                timerHandler.postDelayed(timerRunnable, 1000);// 延时1秒

                // 更新学习时间
                studyTimeView.setText(DateUtils.formatDuration(timerFlag));
            }
        }

    };

    // 初始化控件
    private void initView() {
        studyTimeView = findViewById(R.id.studyTime);
        subjectWebView = findViewById(R.id.subjectTxt);
        endSentenceContainer = findViewById(R.id.endSentenceList);
        nowSentenceCard = findViewById(R.id.nowSentenceCardView);

        nowTranslateView = findViewById(R.id.nowTranslate);
        nowSentenceView = findViewById(R.id.nowSentence);


        saveButton = findViewById(R.id.toSave);
        nowSentenceDoLayout = findViewById(R.id.nowSentenceDoLay);

        nowSentenceTranslateView = findViewById(R.id.nowSentenceTranslate);

        sentenceFlexLayout = findViewById(R.id.nowSentenceFlexboxLayout);
        resultIcon = findViewById(R.id.resultIcon);

        answerLayout = findViewById(R.id.answerLay);
        answerView = findViewById(R.id.answer);
        okButton = findViewById(R.id.subOk);

        // 引用字体
        this.typeface = SpanUtils.getTypeface(this);
        // 拼写答案
        answerView.setTypeface(this.typeface);
    }

    // 初始化变量
    private void readIntentExtras() {
        // dataMap and studyPlan must be present in the Intent, because renderPage and submitReport
        // read them without a null check.
        Intent intent = getIntent();
        planId = intent.getStringExtra("planId");
        lessonId = intent.getStringExtra("lessonId");
        studyCourseId = intent.getStringExtra("studyCourseId");
        studyTime = intent.getIntExtra("studyTime", 0);
        dataMap = (Map<String, Object>) intent.getSerializableExtra("dataMap");
        studyPlan=(Map<String, Object>) intent.getSerializableExtra("studyPlan");
    }

    // 计算得分
    private double calculateScore(){
        // Score is the share of right entries in reportList out of itemSum, computed with integer
        // division before rounding; e.g. 2 right of 3 gives 200 / 3 = 66, returned as 66.0.
        // itemSum must be above zero, since integer division by zero throws ArithmeticException.
        int itemSum = (int) ((double) ((Double) dataMap.get("itemSum")));// 总数
        int rights=0;
        for (Map<String, Object> report : reportList) {
            if ((Integer) report.get("res") == 1) {
                rights++;
            }
        }

        double score = (double)(rights * 100 / itemSum);
        score = new BigDecimal(score).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();// 保留1位小数

        return score;
    }
    /**
     * 提交日志
     */
    public void submitReport() {
        // With no sentence recorded there is nothing to save, so the screen simply closes.
        if(!hasRecordedAnswer){
            finish();
            return;
        }
        // reportId from dataMap identifies the report record being saved.
        String id = "" + (int) ((double) ((Double) dataMap.get("reportId")));
        String lessonId = this.lessonId;
        String studyCourseId = this.studyCourseId;
        String studyPlanId =this.planId;
        // Total time adds the Intent's studyTime, this screen's timerFlag and the stored
        // studyDuration, e.g. 30 + 120 + 200 = 350.
        String studyDuration = "" + (studyTime + timerFlag + (int) ((double) ((Double) dataMap.get("studyDuration"))));
        String totalTask = "" + (int) ((double) ((Double) dataMap.get("itemSum")));
        // newTask is the number still pending: itemSum 10 with completeTask 4 gives 6.
        String newTask = "" + ((int) ((double) ((Double) dataMap.get("itemSum"))) - (int) ((double) ((Double) dataMap.get("completeTask"))));
        String completeTask = "" + (int) ((double) ((Double) dataMap.get("completeTask")));

        String score = "" + calculateScore();
        String reportTitle = studyPlan.get("bookmark")+"";
        // reportList is sent as it stands, so it also includes a sentence that was graded but not
        // yet recorded with next.
        String reportContent = JsonUtil.toJson(reportList);// 当前日志

        com.lzy.okgo.OkGo
                .<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWriteTeach/teachSave"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", id)
                .params("lessonId", lessonId)
                .params("studyCourseId", studyCourseId)
                .params("studyPlanId", studyPlanId)
                .params("studyDuration", studyDuration)
                .params("totalTask", totalTask)
                .params("newTask", newTask)
                .params("completeTask", completeTask)
                .params("score", score)
                .params("reportTitle", reportTitle)
                .params("reportContent", reportContent)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        StudyWriteModelEssay.this.handleRequestError(null, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        // Code "0" counts as success: the screen finishes and an EventBus event
                        // with code 60 is posted. Any other code only shows the server message and
                        // the screen stays open.
                        if ("0".equals(resp.getCode())) {
                            StudyWriteModelEssay.this.finish();
                            EventBusUtil.post(new EventBusEvent<String>(60, ""));
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                        }
                    }


                });

    }

    /**
     * Refused while the answering area is visible, so analysis cannot be opened in the middle of
     * writing a sentence.
     */
    public void showAnalysisDialog(final String analysis) {
        if(nowSentenceDoLayout.getVisibility() == View.VISIBLE){
            return;
        }
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.getWindow().setBackgroundDrawableResource(
                R.color.transparent);
        // The window is placed, sized and given its content layout only after show(); tapping
        // outside does not close it, only the close button does.
        alertDialog.show();
        alertDialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        // 点击外部不可取消
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        Window window = alertDialog.getWindow();
        // 设置窗口内容
        window.setContentView(R.layout.student_super_content_dialog_v4);

        // 设置标题
        TextView title = window.findViewById(R.id.title);

        title.setText("考点解析");

        // 关闭按钮
        ImageButton toClose = window.findViewById(R.id.toClose);
        toClose.setOnClickListener(new  View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        TextView msg = window.findViewById(R.id.msg);
        // A blank analysis is shown as empty text.
        msg.setText(TextUtils2.isBlank(analysis)?"":analysis);

    }

    /**
     * Order matters: the extras come first so dataMap exists, views are found before the keyboard
     * that takes sentenceFlexLayout, and renderPage runs last because it reads both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_write_model_essay_v4);

        readIntentExtras();

        initTopBar();

        initView();

        initKeyboard();

        renderPage();

    }
    /**
     * Removing the pending tick keeps the runnable from updating studyTimeView after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        // 关闭计时器
        timerHandler.removeCallbacks(timerRunnable);
        super.onDestroy();
    }

    /**
     * The back key is always consumed: while the answering area is open it only shows a toast,
     * otherwise it asks for exit confirmation.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //判断按下的键是否是返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (nowSentenceDoLayout.getVisibility() == View.VISIBLE) {
                ToastUtils.showLong(this, "请先完成句子拼写!");
            }else{
                confirmExit();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent msgEvent) {
    }
}
