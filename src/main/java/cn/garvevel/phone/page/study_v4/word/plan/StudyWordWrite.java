/*
 * Runs a spelling-dictation session: the server sends one word at a time with its translation and
 * a scrambled letter string, and the learner rebuilds the spelling either by tapping letters
 * (studyMode 0) or by typing on a SafeKeyboard (studyMode 1). loadWord fetches the first word into
 * loadFirstWord, and checkAnswer grades the input and swaps the submit button's listener. The
 * next-word click then calls requestNextWord, whose reply goes to showNextWord, or it calls
 * saveReport once the server's completed count plus this session's words reaches totalTask. A
 * wrong answer starts a correction pass, where resetInput installs an input filter that only
 * admits characters continuing the correct spelling. currentWord, awaitingAnswer and wrongAnswered
 * are shared by the grading code, the filter and the letter adapter, while doneWords,
 * reportRecords and the two counters collect per-word results that saveReport adds to the server's
 * baseline totals.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.DateUtils;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.FastClickGuard;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.SpanUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.safekeyboard.SafeKeyboard;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 智能默写
 */
public class StudyWordWrite extends BaseActivity implements OnClickListener {

    private ImageView moreButton;
    private ImageButton backButton;

    private LoadDataLayout loadDataLayout;
    private ProgressBar progressBar;
    private TextView selectCodeText;
    private TextView translationText;

    private TextView countText;
    private TextView studyTimeText;
    private EditText inputEdit;
    private AliFontIconView resultIcon;
    private AliFontIconView resetIcon;
    private LinearLayout answerLayout;
    private TextView answerText;
    private RecyclerView letterRecycler;
    /**
     * Created by the first setLetters call, so it is null until the first word has loaded.
     */
    private StudyWordWrite.LetterAdapter letterAdapter;
    private Button submitButton;

    private int studyMode = 0; // 1键盘默写 0智能默写
    private SafeKeyboard safeKeyboard;
    private Typeface typeface;
    private String planId;
    private String lessonId;
    private String studyCourseId;
    /**
     * The server's map for the word on screen; translation, wname (the spelling), wordDisturb (the
     * letters to tap), currentNum and taskId are read from it.
     */
    private Map<String, Object> currentWord = new HashMap();
    /**
     * Holds the server's zero-based position right after a word arrives, then is incremented to
     * the one-based number that is shown and later sent to requestNextWord.
     */
    private int currentNum = 0;
    /**
     * Set only from studyReport on the first load; it divides the progress value, so it must be
     * above zero.
     */
    private int totalTask = 0;
    /**
     * Running study time, seeded from the server's studyDuration and increased by elapsedTick each
     * time a word is shown or the session ends.
     */
    private int studyDuration = 0;

    /**
     * Set by the first wrong check of a word and cleared only in showNextWord; while set, letter
     * taps and the input filter work in correction mode and further wrong checks are ignored.
     */
    private boolean wrongAnswered = false;
    /**
     * True while input is being accepted; letter taps do nothing when it is false, which is the
     * case after any check until resetInput or the next word.
     */
    private boolean awaitingAnswer = true;
    /**
     * Words already given a result record, compared by map content, so each word is recorded at
     * most once even if it is later spelled correctly.
     */
    private List<Map<String, Object>> doneWords = new ArrayList();
    /**
     * One map per recorded word with taskId, res (1 right, 0 wrong) and, for wrong ones, the
     * URL-encoded input; sent as JSON by saveReport.
     */
    private List<Map<String, Object>> reportRecords = new ArrayList();

    /**
     * Counts for this session only; saveReport adds them to the server's rightNum and wrongNum.
     */
    private int rightCount = 0;
    private int wrongCount = 0;

    /**
     * Baseline totals from the first load (id, totalTask, completeTask, newTask, rightNum,
     * wrongNum, reportTitle, duration); showNextWord does not refresh it.
     */
    private Map<String, Object> studyReport;

    /**
     * Starts at 1 and is reset to 1 whenever a word is shown, so after n seconds on a word it
     * holds n + 1.
     */
    private int elapsedTick = 1;
    Handler timerHandler = new Handler();
    // Counts the seconds spent on the current word, up to 600
    Runnable timerTask = new Runnable() {
        // Each run adds one tick and reposts itself a second later; once the value passes 600 it
        // stops reposting, so it stays at 601 until the next word resets it.
        @Override
        public void run() {
            elapsedTick++;
            if (elapsedTick <= 600) {
                timerHandler.postDelayed(this, 1000L);
            } else {
                timerHandler.removeCallbacks(timerTask);
            }
        }
    };

    /**
     * Only planId is sent when loading words; lessonId and studyCourseId are used only by
     * saveReport, and a missing studyMode falls back to letter tapping (0).
     */
    private void readIntentExtras() {
        this.planId = this.getIntent().getStringExtra("planId");
        this.lessonId = this.getIntent().getStringExtra("lessonId");
        this.studyCourseId = this.getIntent().getStringExtra("studyCourseId");
        this.studyMode = this.getIntent().getIntExtra("studyMode", 0);
    }

    /**
     * Builds the letter grid with a flow layout and 5dp spacing; it runs once, and later words
     * reuse the adapter through updateLetters.
     */
    private void initLetterList(String[] letters) {
        FlowLayoutManager flm = new FlowLayoutManager();
        this.letterRecycler = (RecyclerView) this.findViewById(R.id.mRecyclerView);
        this.letterRecycler.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(this, 5.0F)));
        this.letterRecycler.setLayoutManager(flm);
        this.letterAdapter = new StudyWordWrite.LetterAdapter(letters);
        this.letterRecycler.setAdapter(this.letterAdapter);
    }

    /**
     * Called only from loadFirstWord in keyboard mode, so the keyboard is built once; showNextWord
     * just shows it again. Focus is requested before showKeyboard so the keyboard is attached to
     * inputEdit.
     */
    private void initSafeKeyboard() {
        View root = this.findViewById(R.id.main_root);
        LinearLayout keyboardPlace = (LinearLayout) this.findViewById(R.id.keyboardPlace);
        this.safeKeyboard = new SafeKeyboard(this, keyboardPlace, R.layout.keyboard_containor, R.id.safeKeyboardLetter, root, this.inputEdit);
        this.safeKeyboard.registerEditText(this.inputEdit);
        this.safeKeyboard.setKeyActionListener(new SafeKeyboard.KeyActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes, EditText mCurrentEditText) {
                // A key with code -4 grades the answer, the same as pressing the submit button.
                if (primaryCode == -4) {
                    StudyWordWrite.this.checkAnswer();
                }

            }
        });
        this.inputEdit.setFocusable(true);
        this.inputEdit.setFocusableInTouchMode(true);
        this.inputEdit.requestFocus();
        this.safeKeyboard.showKeyboard(this.inputEdit);
    }

    /**
     * Sets up the first word and the shared session state: reads the baseline totals, starts the
     * per-word timer, configures inputEdit for the chosen mode and fills the letter grid from
     * wordDisturb.
     */
    private void loadFirstWord(Map<String, Object> data) {
        this.currentWord = data;
        this.studyReport = (Map) data.get("studyReport");
        this.translationText.setText("" + data.get("translation"));
        // Numbers in the response are cast through Double before truncating to int, so these
        // fields must be present and numeric.
        this.currentNum = (int) ((Double) data.get("currentNum")).doubleValue();
        this.totalTask = (int) ((Double) this.studyReport.get("totalTask")).doubleValue();
        this.countText.setText("" + this.totalTask);
        // Progress is the one-based position as a percentage, e.g. currentNum 4 of totalTask 20
        // gives (4 + 1) * 100 / 20 = 25.
        this.progressBar.setProgress((this.currentNum + 1) * 100 / this.totalTask);
        this.studyTimeText.setText("" + this.studyReport.get("studyDurationStr"));
        this.studyDuration = (int) ((Double) this.studyReport.get("studyDuration")).doubleValue();
        this.resetIcon.setVisibility(View.GONE);
        this.awaitingAnswer = true;
        // On the first load elapsedTick is still its initial 1, so one tick is added before the
        // timer restarts from 1.
        this.studyDuration += this.elapsedTick;
        this.studyTimeText.setText(DateUtils.formatDuration(this.studyDuration));
        this.timerHandler.removeCallbacks(this.timerTask);
        this.elapsedTick = 1;
        this.timerHandler.postDelayed(this.timerTask, 1000L);
        // Limits typed characters to this set, and input type 1 is InputType.TYPE_CLASS_TEXT, a
        // plain text field.
        this.inputEdit.setKeyListener(new NumberKeyListener() {
            @NonNull
            protected char[] getAcceptedChars() {
                return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃".toCharArray();
            }

            public int getInputType() {
                return 1;
            }
        });
        // Redraws the letter grid after every edit so tapped letters stay hidden or reappear with
        // the text.
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                StudyWordWrite.this.letterAdapter.notifyDataSetChanged();
            }
        });
        this.inputEdit.setLongClickable(false);
        this.inputEdit.setTextIsSelectable(false);
        // An empty filter array means typing is not restricted by the prefix filter until a wrong
        // answer calls resetInput.
        this.inputEdit.setFilters(new InputFilter[0]);
        if (this.studyMode == 1) {
            this.initSafeKeyboard();
        }

        // In letter mode the field is disabled and text arrives only from letter taps; in keyboard
        // mode the field is editable and the grid is hidden.
        if (this.studyMode == 0) {
            this.inputEdit.setEnabled(false);
            this.findViewById(R.id.mRecyclerView).setVisibility(View.VISIBLE);
        } else {
            this.inputEdit.setEnabled(true);
            this.findViewById(R.id.mRecyclerView).setVisibility(View.GONE);
        }

        // This call creates the letter adapter the first time, so it must run before any text
        // change can reach the watcher above; the count is then made one-based for display.
        this.setLetters("" + this.currentWord.get("wordDisturb"));
        ++this.currentNum;
        this.selectCodeText.setText("" + this.currentNum);
    }

    /**
     * The back arrow goes through the same exit prompt as the hardware back key, and the more icon
     * opens the study settings screen.
     */
    private void initButtonListeners() {
        this.backButton = (ImageButton) this.findViewById(R.id.toBack);
        this.backButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                StudyWordWrite.this.confirmExit();
            }
        });
        this.moreButton = (ImageView) this.findViewById(R.id.topMore);
        this.moreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(StudyWordWrite.this, StudentStudySetActivity.class);
                StudyWordWrite.this.startActivity(intent);
            }
        });
    }

    /**
     * Starts the correction pass after a wrong answer: the word stays the same, wrongAnswered
     * stays true, the look of the field and button is reset, and a filter is installed that only
     * lets the correct spelling be rebuilt.
     */
    private void resetInput() {
        this.awaitingAnswer = true;
        this.inputEdit.setText("");
        this.inputEdit.setTextColor(this.getResources().getColor(R.color.text_black));
        this.resultIcon.setVisibility(View.GONE);
        this.resultIcon.setText(R.string.right);
        this.resultIcon.setTextColor(this.getResources().getColor(R.color.green));
        this.submitButton.setText("确定");
        this.submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        this.answerLayout.setVisibility(View.INVISIBLE);
        this.answerText.setText("");
        // The submit button goes back to grading, replacing the "rewrite" handler set in
        // checkAnswer.
        this.submitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                StudyWordWrite.this.checkAnswer();
            }
        });
        this.inputEdit.setKeyListener(new NumberKeyListener() {
            @NonNull
            protected char[] getAcceptedChars() {
                return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃".toCharArray();
            }

            public int getInputType() {
                return 1;
            }
        });
        this.inputEdit.setLongClickable(false);
        this.inputEdit.setTextIsSelectable(false);
        // Accepts an edit only if it extends the text along the correct spelling. E.g. with
        // expected "apple" and text "ap", tapping x makes the candidate "apx"; it is not a prefix,
        // so expected[2] "p" is shown in red in "ap<p>le" and the text stays "ap".
        this.inputEdit.setFilters(new InputFilter[]{new InputFilter() {
            // Captured when resetInput runs, so the filter checks against the word current at that
            // moment.
            String expected = "" + StudyWordWrite.this.currentWord.get("wname");

            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String input = StudyWordWrite.this.inputEdit.getText().toString();
                // A letter tap replaces the whole text through setText, so for sources longer than
                // one character only the last character, the new letter, is appended to the
                // current text.
                input = input + (source.length() > 1 ? source.subSequence(end - 1, end) : source);
                if (input.length() <= this.expected.length()) {
                    if (this.expected.startsWith(input)) {
                        StudyWordWrite.this.answerLayout.setVisibility(View.INVISIBLE);
                        StudyWordWrite.this.answerText.setText("");
                        // Hides the pending tapped letter only when a non-empty character was
                        // accepted, so clearing the field does not consume a letter.
                        if (source.length() > 0 && end > 0) {
                            StudyWordWrite.this.letterAdapter.markPendingUsed();
                        }

                        return null;
                    } else {
                        // The wrong character sits at the candidate's last index, so the expected
                        // character at that same index is the one marked in red.
                        String curr = input.substring(0, input.length() - 1);
                        String wrong = this.expected.substring(curr.length(), curr.length() + 1);
                        String expectedMarked = (new StringBuffer(this.expected)).replace(curr.length(), curr.length() + 1, "<font color=\"red\">" + wrong + "</font>").toString();
                        StudyWordWrite.this.answerLayout.setVisibility(View.VISIBLE);
                        StudyWordWrite.this.answerText.setText(Html.fromHtml("答案：" + expectedMarked));
                        // For a whole-text replacement, returning the current text keeps it
                        // unchanged; for a typed character, returning an empty string drops it.
                        return source.length() > 1 ? StudyWordWrite.this.inputEdit.getText().toString() : "";
                    }
                } else {
                    // Anything longer than the expected word is rejected the same way, without
                    // showing the answer.
                    return source.length() > 1 ? StudyWordWrite.this.inputEdit.getText().toString() : "";
                }
            }
        }});
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                StudyWordWrite.this.letterAdapter.notifyDataSetChanged();
            }
        });
        // Clears every used flag so all letters can be tapped again for the rewrite.
        this.letterAdapter.reset();
        this.letterAdapter.notifyDataSetChanged();
    }

    /**
     * Splits the trimmed scramble into one-character strings, e.g. " lpae " becomes l, p, a, e,
     * and creates the grid on first use or swaps the letters in the existing adapter.
     */
    private void setLetters(String word) {
        char[] words = word.trim().toCharArray();
        String[] letters = new String[words.length];

        for (int i = 0; i < words.length; ++i) {
            letters[i] = "" + words[i];
        }

        if (this.letterRecycler == null) {
            this.initLetterList(letters);
        } else {
            this.letterAdapter.updateLetters(letters);
            this.letterAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Words already answered in this session are saved first, and saveReport closes the screen
     * when the server accepts them; with none answered the screen closes at once.
     */
    private void confirmExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示：");
        builder.setMessage("您还未完成本次单词智能默写的学习，是否确认退出？");
        builder.setPositiveButton("确定退出", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (StudyWordWrite.this.doneWords.size() > 0) {
                    StudyWordWrite.this.saveReport();
                } else {
                    StudyWordWrite.this.finish();
                }

            }
        });
        // A null listener only dismisses the dialog, leaving the session as it was.
        builder.setNegativeButton("继续学习", null);
        builder.show();
    }

    /**
     * Shows a word from requestNextWord the same way loadFirstWord does, but keeps the totals from
     * the first load and also clears wrongAnswered and the answer panel left by the previous word.
     */
    private void showNextWord(Map<String, Object> data) {
        this.currentWord = data;
        this.translationText.setText("" + this.currentWord.get("translation"));
        this.currentNum = (int) ((Double) data.get("currentNum")).doubleValue();
        this.countText.setText("" + this.totalTask);
        this.progressBar.setProgress((this.currentNum + 1) * 100 / this.totalTask);
        this.awaitingAnswer = true;
        this.resetIcon.setVisibility(View.GONE);
        this.inputEdit.setText("");
        this.inputEdit.setTextColor(this.getResources().getColor(R.color.text_black));
        this.resultIcon.setVisibility(View.GONE);
        this.resultIcon.setText(R.string.right);
        this.resultIcon.setTextColor(this.getResources().getColor(R.color.green));
        this.submitButton.setText("确定");
        this.submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
        this.wrongAnswered = false;
        this.answerLayout.setVisibility(View.INVISIBLE);
        this.answerText.setText("");
        this.submitButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                StudyWordWrite.this.checkAnswer();
            }
        });
        // The ticks spent on the previous word are added before the timer restarts from 1.
        this.studyDuration += this.elapsedTick;
        this.studyTimeText.setText(DateUtils.formatDuration(this.studyDuration));
        this.timerHandler.removeCallbacks(this.timerTask);
        this.elapsedTick = 1;
        this.timerHandler.postDelayed(this.timerTask, 1000L);
        this.inputEdit.setKeyListener(new NumberKeyListener() {
            @NonNull
            protected char[] getAcceptedChars() {
                return "qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃".toCharArray();
            }

            public int getInputType() {
                return 1;
            }
        });
        this.inputEdit.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                StudyWordWrite.this.letterAdapter.notifyDataSetChanged();
            }
        });
        this.inputEdit.setLongClickable(false);
        this.inputEdit.setTextIsSelectable(false);
        // Removes the prefix filter that resetInput may have installed for the previous word.
        this.inputEdit.setFilters(new InputFilter[0]);
        // The keyboard exists only if loadFirstWord ran in keyboard mode.
        if (this.studyMode == 1 && this.safeKeyboard != null) {
            this.safeKeyboard.showKeyboard(this.inputEdit);
        }

        // New letters replace the grid's contents and clear its used flags before the count is
        // made one-based.
        this.setLetters("" + this.currentWord.get("wordDisturb"));
        ++this.currentNum;
        this.selectCodeText.setText("" + this.currentNum);
    }

    /**
     * Grades the trimmed input, shows the result and points the submit button at the next step;
     * the result record is only stored when that button is pressed next.
     */
    private void checkAnswer() {
        final String input = this.inputEdit.getText().toString().trim();
        if (TextUtils2.isBlank(input)) {
            ToastUtils.showShortToast(this, "请输入正确单词");
        } else {
            final String expected = "" + this.currentWord.get("wname");
            final Map<String, Object> record = new HashMap();
            // taskId is read now so the record can be filled in by whichever submit handler runs
            // next.
            record.put("taskId", (int) ((Double) this.currentWord.get("taskId")).doubleValue());
            this.resetIcon.setVisibility(View.GONE);
            // Both strings pass through TextUtils2.removeNonAlphanumeric before the exact
            // comparison.
            if (TextUtils2.removeNonAlphanumeric(input).equals(TextUtils2.removeNonAlphanumeric(expected))) {
                this.awaitingAnswer = false;
                this.resultIcon.setVisibility(View.VISIBLE);
                this.resultIcon.setText(R.string.right);
                this.resultIcon.setTextColor(this.getResources().getColor(R.color.green));
                this.inputEdit.setTextColor(this.getResources().getColor(R.color.green));
                this.submitButton.setText("下一词");
                this.submitButton.setBackgroundResource(R.drawable.bg_btn_green_corner);
                this.answerLayout.setVisibility(View.VISIBLE);
                this.answerText.setText("释义：" + this.currentWord.get("translation"));
                // Records a right answer only if the word has no record yet, so a word first
                // answered wrong stays counted as wrong.
                this.submitButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        if (!StudyWordWrite.this.doneWords.contains(StudyWordWrite.this.currentWord)) {
                            record.put("res", 1);
                            ++StudyWordWrite.this.rightCount;
                            StudyWordWrite.this.reportRecords.add(record);
                            StudyWordWrite.this.doneWords.add(StudyWordWrite.this.currentWord);
                        }

                        // The session ends when the server's completed count plus this session's
                        // words reaches the total, e.g. completeTask 18 plus 2 done words with
                        // totalTask 20 saves the report instead of asking for another word.
                        if ((int) ((Double) StudyWordWrite.this.studyReport.get("completeTask")).doubleValue() + StudyWordWrite.this.doneWords.size() >= StudyWordWrite.this.totalTask) {
                            // saveReport adds elapsedTick to this total again when it builds its
                            // parameters.
                            StudyWordWrite.this.studyDuration += StudyWordWrite.this.elapsedTick;
                            StudyWordWrite.this.saveReport();
                        } else {
                            // Sends the one-based number shown on screen, e.g. server position 0
                            // is sent back as "1".
                            StudyWordWrite.this.requestNextWord("" + StudyWordWrite.this.currentNum);
                        }

                    }
                });
            } else {
                // During the correction pass the filter only admits prefixes of the answer, so a
                // wrong check here means an unfinished word and is ignored.
                if (this.wrongAnswered) {
                    return;
                }

                this.awaitingAnswer = false;
                this.resultIcon.setVisibility(View.VISIBLE);
                this.resultIcon.setText(R.string.wrong_01);
                this.resultIcon.setTextColor(this.getResources().getColor(R.color.red));
                this.inputEdit.setTextColor(this.getResources().getColor(R.color.red));
                this.wrongAnswered = true;
                this.submitButton.setText("重写");
                this.submitButton.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                this.answerLayout.setVisibility(View.VISIBLE);
                this.answerText.setText("答案：" + this.currentWord.get("wname"));
                // The "rewrite" click stores the wrong record once and then starts the correction
                // pass; the word is counted done here, so it also counts toward completion.
                this.submitButton.setOnClickListener(new OnClickListener() {
                    public void onClick(View view) {
                        if (!StudyWordWrite.this.doneWords.contains(StudyWordWrite.this.currentWord)) {
                            record.put("res", 0);
                            ++StudyWordWrite.this.wrongCount;

                            try {
                                // UTF-8 is a charset every Java platform must support, so this
                                // exception is not expected.
                                record.put("input", URLEncoder.encode(input, "UTF-8"));
                            } catch (UnsupportedEncodingException ignored) {
                            }

                            StudyWordWrite.this.reportRecords.add(record);
                            StudyWordWrite.this.doneWords.add(StudyWordWrite.this.currentWord);
                        }

                        StudyWordWrite.this.resetInput();
                    }
                });
            }

        }
    }

    /**
     * Binds the views, makes the retry button on the loading layout reload the first word, and
     * applies the shared typeface to the input and answer text.
     */
    private void initView() {
        this.loadDataLayout = (LoadDataLayout) this.findViewById(R.id.mLoadDataLayout);
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                StudyWordWrite.this.loadWord();
            }
        });
        this.progressBar = (ProgressBar) this.findViewById(R.id.mProgressBar);
        this.selectCodeText = (TextView) this.findViewById(R.id.selectCode);
        this.countText = (TextView) this.findViewById(R.id.countCode);
        this.translationText = (TextView) this.findViewById(R.id.translation);
        this.studyTimeText = (TextView) this.findViewById(R.id.studyTime);
        this.inputEdit = (EditText) this.findViewById(R.id.wordEdit);
        this.submitButton = (Button) this.findViewById(R.id.subOk);
        this.resultIcon = (AliFontIconView) this.findViewById(R.id.resultIcon);
        this.resetIcon = (AliFontIconView) this.findViewById(R.id.toReset);
        this.answerLayout = (LinearLayout) this.findViewById(R.id.answerLay);
        this.answerText = (TextView) this.findViewById(R.id.answer);
        this.typeface = SpanUtils.getTypeface(this);
        this.inputEdit.setTypeface(this.typeface);
        this.answerText.setTypeface(this.typeface);
        // This handler only serves the first press; checkAnswer, resetInput and showNextWord
        // install their own submit listeners afterwards.
        this.submitButton.setOnClickListener(this);
        this.resetIcon.setOnClickListener(this);
    }

    /**
     * Sends the session's cumulative results, each the server baseline plus this session's counts,
     * and on success either opens the report screen or just closes this one.
     */
    public void saveReport() {
        String taskStudyId = "" + (int) ((Double) this.studyReport.get("id")).doubleValue();
        String lessonId_ = this.lessonId;
        String planId_ = this.planId;
        String totalTask_ = "" + (int) ((Double) this.studyReport.get("totalTask")).doubleValue();
        String reportTitle = "" + this.studyReport.get("reportTitle");
        // Adds the ticks of the word being shown, since the timer value has not yet been folded
        // into studyDuration.
        String studyDuration = "" + (this.studyDuration + this.elapsedTick);
        // E.g. completeTask 10 with 5 done words sends 15, and newTask 8 then sends 8 - 5 = 3.
        String completeTask = "" + ((int) ((Double) this.studyReport.get("completeTask")).doubleValue() + this.doneWords.size());
        String newTask = "" + ((int) ((Double) this.studyReport.get("newTask")).doubleValue() - this.doneWords.size());
        String rightNum = "" + ((int) ((Double) this.studyReport.get("rightNum")).doubleValue() + this.rightCount);
        String wrongNum = "" + ((int) ((Double) this.studyReport.get("wrongNum")).doubleValue() + this.wrongCount);
        // Serializes the per-word records as the report content.
        String reportContent = JsonUtil.toJson(this.reportRecords);

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordTest/saveReport"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", taskStudyId)
                .params("lessonId", lessonId_)
                .params("studyCourseId", this.studyCourseId)
                .params("studyPlanId", planId_)
                .params("studyType", "4")
                .params("totalTask", totalTask_)
                .params("reportTitle", reportTitle)
                .params("studyDuration", studyDuration)
                .params("completeTask", completeTask)
                .params("newTask", newTask)
                .params("rightNum", rightNum)
                .params("wrongNum", wrongNum)
                .params("reportContent", reportContent)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        StudyWordWrite.this.handleRequestError(null, response);
                    }

                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> body = response.body();
                        // Code "0" means the server accepted the save; any other code shows its
                        // message and keeps the session open.
                        if ("0".equals(body.getCode())) {
                            Map<String, Object> data = body.getData();
                            if (data != null && data.size() > 0) {
                                // isEnd 1 means the study is finished and reportId identifies the
                                // report to open.
                                boolean isEnd = (int) ((Double) data.get("isEnd")).doubleValue() == 1;
                                if (isEnd) {
                                    int reportId = (int) ((Double) data.get("reportId")).doubleValue();
                                    Intent intent = new Intent(StudyWordWrite.this, StudyWordWriteReport.class);
                                    intent.putExtra("lessonName", "" + StudyWordWrite.this.studyReport.get("reportTitle"));
                                    intent.putExtra("effectiveTime", StudyWordWrite.this.studyDuration + StudyWordWrite.this.elapsedTick);
                                    intent.putExtra("totalTask", StudyWordWrite.this.totalTask);
                                    intent.putExtra("reportId", reportId);
                                    StudyWordWrite.this.startActivity(intent);
                                }

                                // Event type 31 is posted whenever the server returned data,
                                // whether or not the report screen opens.
                                EventBusUtil.post(new EventBusEvent(31, ""));
                            }

                            // The screen closes after any accepted save, even one with empty data.
                            StudyWordWrite.this.finish();
                        } else {
                            ToastUtils.showShortToast(this.context, body.getMsg());
                        }

                    }
                });
    }


    /**
     * Fetches the first word for planId; a non-empty reply fills the screen, an empty one shows
     * the empty state and a failed code shows the error state.
     */
    public void loadWord() {
        this.loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordTest/write"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", this.planId)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        StudyWordWrite.this.handleRequestError(StudyWordWrite.this.loadDataLayout, response);
                    }

                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> data = response.body();
                        // Code "0" with data sets SUCCESS before loadFirstWord so the loaded
                        // content is visible.
                        if ("0".equals(data.getCode())) {
                            Map body = data.getData();
                            if (body != null && body.size() > 0) {
                                StudyWordWrite.this.loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                StudyWordWrite.this.loadFirstWord(body);
                            } else {
                                ToastUtils.showShortToast(this.context, "暂无学习任务!");
                                StudyWordWrite.this.loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(this.context, data.getMsg());
                            StudyWordWrite.this.loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }

                    }
                });
    }

    /**
     * Asks for the word after the given one-based number; a reply with data replaces the current
     * word, and an empty one only shows a toast, leaving the current word on screen.
     */
    public void requestNextWord(String currentNum) {
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordTest/writeNext"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("planId", this.planId)
                .params("currentNum", currentNum)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(this) {
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        StudyWordWrite.this.handleRequestError(null, response);
                    }

                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> data = response.body();
                        if ("0".equals(data.getCode())) {
                            Map body = data.getData();
                            if (body != null && body.size() > 0) {
                                StudyWordWrite.this.showNextWord(body);
                            } else {
                                ToastUtils.showShortToast(this.context, "暂无学习任务!");
                            }
                        } else {
                            ToastUtils.showShortToast(this.context, data.getMsg());
                        }

                    }
                });
    }

    /**
     * Handles the first submit press and the reset icon; later submit presses go to the listeners
     * set in checkAnswer, resetInput and showNextWord.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.subOk:
                this.checkAnswer();
                break;
            case R.id.toReset:
                // FastClickGuard drops repeated taps that come too quickly.
                if (FastClickGuard.isFastClick()) {
                    return;
                }

                this.inputEdit.setText("");
                this.resetIcon.setVisibility(View.GONE);
                // Clearing the field also needs the used flags cleared so every letter shows
                // again.
                this.letterAdapter.reset();
                this.letterAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Intent extras must be read before loadWord sends planId, and initView must run before
     * loadWord because loadWord sets the loading layout's status.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.study_word_write_v4);
        this.readIntentExtras();
        this.initButtonListeners();
        this.initView();
        this.loadWord();
    }

    /**
     * Stops the timer so it does not keep reposting after the screen is gone, and stops any audio
     * playback.
     */
    @Override
    protected void onDestroy() {
        this.timerHandler.removeCallbacks(this.timerTask);
        AudioPlayer.getInstance().stop();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so leaving always goes through the exit
        // prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.confirmExit();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Shows the scrambled letters as tappable tiles, tracking hidden tiles by position so repeated
     * letters are handled separately.
     */
    class LetterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * selectedPos is the last letter hidden; lastPos is the letter tapped during the
         * correction pass that is still waiting for the filter's decision.
         */
        private int selectedPos = 0;
        private int lastPos = 0;
        private String[] letters;
        /**
         * One flag per position; a set flag keeps that tile hidden until reset or updateLetters.
         */
        private boolean[] usedFlags;

        public LetterAdapter(String[] letters) {
            this.letters = letters;
            this.usedFlags = new boolean[letters.length];

            // Java already fills new boolean arrays with false; the loop sets it explicitly.
            for (int i = 0; i < this.usedFlags.length; ++i) {
                this.usedFlags[i] = false;
            }

            this.selectedPos = 0;
            this.lastPos = 0;
        }

        /**
         * Shows every tile again; the caller must call notifyDataSetChanged.
         */
        public void reset() {
            for (int i = 0; i < this.usedFlags.length; ++i) {
                this.usedFlags[i] = false;
            }

            this.selectedPos = 0;
            this.lastPos = 0;
        }

        // Hides the letter that was last tapped while the answer was being corrected
        public void markPendingUsed() {
            // The filter calls this only after accepting a character, so a tile whose letter was
            // rejected stays visible.
            this.selectedPos = this.lastPos;
            this.usedFlags[this.selectedPos] = true;
            this.notifyDataSetChanged();
        }

        /**
         * Replaces the letters and clears all flags; the caller must call notifyDataSetChanged, as
         * setLetters does.
         */
        public void updateLetters(String[] letters) {
            this.letters = letters;
            this.usedFlags = new boolean[letters.length];

            for (int i = 0; i < this.usedFlags.length; ++i) {
                this.usedFlags[i] = false;
            }

            this.selectedPos = 0;
            this.lastPos = 0;
        }

        @Override
        public int getItemCount() {
            return this.letters.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            LetterViewHolder holder = (LetterViewHolder) holder1;
            final TextView letterView = holder.letterText;
            if (!this.usedFlags[position]) {
                letterView.setVisibility(View.VISIBLE);
                letterView.setText(this.letters[position]);
                letterView.setTypeface(StudyWordWrite.this.typeface);
                letterView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Taps count only while an answer is being entered, not after a check has
                        // been shown.
                        if (StudyWordWrite.this.awaitingAnswer) {
                            // Normally a tap hides its tile at once and shows the reset icon; in
                            // the correction pass it only records the position, and the tile is
                            // hidden if the filter accepts the letter.
                            if (!StudyWordWrite.this.wrongAnswered) {
                                letterView.setVisibility(View.INVISIBLE);
                                LetterAdapter.this.usedFlags[position] = true;
                                LetterAdapter.this.selectedPos = position;
                                StudyWordWrite.this.resetIcon.setVisibility(View.VISIBLE);
                            } else {
                                LetterAdapter.this.lastPos = position;
                            }

                            String text = StudyWordWrite.this.inputEdit.getText().toString();
                            // Replacing the whole text runs it through any installed filter and
                            // through the watchers that refresh the grid.
                            StudyWordWrite.this.inputEdit.setText(text + letterView.getText().toString());
                        }

                    }
                });
            } else {
                letterView.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the tile uses default layout parameters inside the
            // flow layout.
            View view = View.inflate(StudyWordWrite.this, R.layout.study_word_exam_letter_item_v4, null);
            return new LetterViewHolder(view);
        }

        /**
         * Keeps the tile's letter TextView so binding does not search the view again.
         */
        class LetterViewHolder extends RecyclerView.ViewHolder {
            private TextView letterText;

            public LetterViewHolder(View view) {
                super(view);
                this.letterText = (TextView) view.findViewById(R.id.letter);
            }
        }
    }
}
