/*
 * Shows the result of a finished word, phrase or sentence test. The exam id and two type codes are
 * read from the launching Intent, and the id is posted to a result endpoint chosen by the study
 * type. The returned map fills a summary header, a grid of wrong-question numbers and a
 * per-question answer list. onCreate runs the steps in a fixed order: the extras come first
 * because every later step reads studyType, pagerType or dataMap, and the views are looked up
 * before the request because its callback writes into them. The toolbar starts transparent and
 * fades in as the page scrolls past the header, and some types get a bottom button that opens a
 * review screen with the same dataMap.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.phrase.test.card.StudyPhraseTestMemory;
import cn.garvevel.phone.page.study_v4.sentence.test.card.StudySentenceTestMemory;
import cn.garvevel.phone.page.study_v4.word.test.card.StudyWordTestMemory;
import cn.garvevel.phone.ui.GradationScrollView;
import cn.garvevel.phone.ui.ListViewForScrollView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Two independent integer codes drive the page. studyType picks the endpoint, the list key, the
 * row layout and the review target. pagerType only picks the heading texts and which number is
 * shown as the score.
 */
public class StudyExamResultActivity extends BaseActivity {

    private Toolbar toolbar;

    /**
     * Intent extra key for studyType; the codes below are compared by value in loadResult,
     * showSummary, showAnswerList, showWrongList and setupReviewButton.
     */
    public static final String STUDY_TYPE_KEY = "study_type";
    public static final int STUDY_WORD_EXAM = 0;
    public static final int STUDY_PHRASE_EXAM = 1;
    public static final int STUDY_SENTENCE_EXAM = 2;
    public static final int STUDY_RESERVED_3 = 3;
    public static final int STUDY_LAOJI_WORD = 4;
    public static final int STUDY_LAOJI_PHRASE = 5;
    public static final int STUDY_LAOJI_SENTENCE = 6;
    public static final int STUDY_EXAM_WORD = 7;
    public static final int STUDY_EXAM_PHRASE = 8;
    public static final int STUDY_EXAM_SENTENCE = 9;
    public static final int STUDY_QUESTION_WORD = 10;
    public static final int STUDY_ENTER_WORD = 11;
    public static final int STUDY_ENTER_PHRASE = 12;

    /**
     * Holds STUDY_WORD_EXAM until readIntentExtras replaces it with the caller's value.
     */
    private int studyType = 0;
    /**
     * Intent extra key for pagerType; PAGER_SYNC_TEST and PAGER_SYNC_TEST_ALT produce identical
     * headings in showSummary.
     */
    public static final String PAGER_TYPE_KEY = "pager_type";
    public static final int PAGER_PRE_TEST = 0;
    public static final int PAGER_POST_TEST = 1;
    public static final int PAGER_MEMORY_CHECK = 2;
    public static final int PAGER_SYNC_TEST = 3;
    public static final int PAGER_SYNC_TEST_ALT = 4;
    public static final int PAGER_ENTRY_WORD = 5;
    public static final int PAGER_ENTRY_PHRASE = 6;

    private int pagerType = 0;
    /**
     * Map handed over by the caller; loadResult needs its "examId", and the review branches read
     * the id-list keys and pass the whole map forward unchanged.
     */
    private Map<String, Object> dataMap;
    /**
     * Question rows shown by both lists; for STUDY_QUESTION_WORD they are appended from four
     * server lists, otherwise the field is replaced by the single server list.
     */
    private List<Map<String, Object>> resultList = new ArrayList<>();

    private View statusBarView;
    private TextView titleToolbarView;
    private GradationScrollView scrollView;
    private RelativeLayout topLayout;
    private TextView titleText;
    private TextView scoreText;
    private TextView rateText;
    private TextView durationText;
    private TextView examTimeText;
    private CardView wrongCard;
    private CardView enterCard;
    private TextView reportText;
    private RecyclerView wrongList;
    private ListViewForScrollView answerList;
    private LoadDataLayout loadLayout;

    /**
     * A missing type extra falls back to a word exam and a pre-test; dataMap has no fallback, and
     * loadResult dereferences it without a null check, so callers must supply it.
     */
    private void readIntentExtras() {
        dataMap = (Map<String, Object>) getIntent().getSerializableExtra("dataMap");
        studyType = getIntent().getIntExtra(STUDY_TYPE_KEY, STUDY_WORD_EXAM);
        pagerType = getIntent().getIntExtra(PAGER_TYPE_KEY, PAGER_PRE_TEST);

    }

    private void setupToolbar() {
        statusBarView = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, statusBarView);
        titleToolbarView = findViewById(R.id.titlToolbar);

        toolbar = findViewById(R.id.toolbar);
        //设置Toolbar
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The navigation icon only closes this screen; no result is set for the caller.
                finish();
            }
        });
        //toolbar默认透明，随着滚动逐渐显示
        toolbar.getBackground().mutate().setAlpha(0);
        // Text alpha and both backgrounds start at 0. mutate() gives each view its own drawable
        // state, so the alpha change does not leak to other views using the same drawable
        // resource.
        titleToolbarView.setTextColor(titleToolbarView.getTextColors().withAlpha(0));
        statusBarView.getBackground().mutate().setAlpha(0);
        // Lets the layout draw under a transparent system status bar; statusBarView then supplies
        // the bar's background, which fades in with the toolbar.
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null);
    }

    /**
     * Shows the bottom review bar only when the id list that matches the content type is non-blank
     * in dataMap. Exam-type codes and laoji codes are checked in two separate chains that share no
     * values, so at most one branch runs. For any other code the bar keeps its layout default.
     */
    private void setupReviewButton() {

        // STUDY_QUESTION_WORD shares the word branch, so choice-question results also review by
        // "wordIds".
        if (studyType == STUDY_EXAM_WORD || studyType == STUDY_QUESTION_WORD) {
            if (!TextUtils2.isBlank(dataMap.get("wordIds") + "")) {
                findViewById(R.id.bottomLay).setVisibility(View.VISIBLE);
                findViewById(R.id.toReview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(StudyExamResultActivity.this, StudyWordTestMemory.class);
                        // The review screen gets its mode under the key "studyType", not
                        // STUDY_TYPE_KEY; the exam branches send 2 and the laoji branches below
                        // send 3.
                        i.putExtra("studyType", 2);
                        i.putExtra("dataMap", (Serializable) dataMap);
                        startActivity(i);
                        // This page is closed after launching review, so going back from the
                        // review screen skips the result page.
                        finish();
                    }
                });
            } else {
                findViewById(R.id.bottomLay).setVisibility(View.GONE);
                // The hidden button also loses its listener, so no earlier callback stays
                // attached.
                findViewById(R.id.toReview).setOnClickListener(null);
            }

        } else if (studyType == STUDY_EXAM_PHRASE) {
            if (!TextUtils2.isBlank(dataMap.get("phraseIds") + "")) {
                findViewById(R.id.bottomLay).setVisibility(View.VISIBLE);
                findViewById(R.id.toReview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(StudyExamResultActivity.this, StudyPhraseTestMemory.class);
                        i.putExtra("studyType", 2);
                        i.putExtra("dataMap", (Serializable) dataMap);
                        startActivity(i);
                        finish();
                    }
                });
            } else {
                findViewById(R.id.bottomLay).setVisibility(View.GONE);
                findViewById(R.id.toReview).setOnClickListener(null);
            }

        } else if (studyType == STUDY_EXAM_SENTENCE) {
            if (!TextUtils2.isBlank(dataMap.get("sentenceIds") + "")) {
                findViewById(R.id.bottomLay).setVisibility(View.VISIBLE);
                findViewById(R.id.toReview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(StudyExamResultActivity.this, StudySentenceTestMemory.class);
                        i.putExtra("studyType", 2);
                        i.putExtra("dataMap", (Serializable) dataMap);
                        startActivity(i);
                        finish();
                    }
                });
            } else {
                findViewById(R.id.bottomLay).setVisibility(View.GONE);
                findViewById(R.id.toReview).setOnClickListener(null);
            }
        }

        // Laoji codes 4 to 6 send mode 3 to the same three review screens.
        if (studyType == STUDY_LAOJI_WORD) {
            if (!TextUtils2.isBlank(dataMap.get("wordIds") + "")) {
                findViewById(R.id.bottomLay).setVisibility(View.VISIBLE);
                findViewById(R.id.toReview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(StudyExamResultActivity.this, StudyWordTestMemory.class);
                        i.putExtra("studyType", 3);
                        i.putExtra("dataMap", (Serializable) dataMap);
                        startActivity(i);
                        finish();
                    }
                });
            } else {
                findViewById(R.id.bottomLay).setVisibility(View.GONE);
                findViewById(R.id.toReview).setOnClickListener(null);
            }

        } else if (studyType == STUDY_LAOJI_PHRASE) {
            if (!TextUtils2.isBlank(dataMap.get("phraseIds") + "")) {
                findViewById(R.id.bottomLay).setVisibility(View.VISIBLE);
                findViewById(R.id.toReview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(StudyExamResultActivity.this, StudyPhraseTestMemory.class);
                        i.putExtra("studyType", 3);
                        i.putExtra("dataMap", (Serializable) dataMap);
                        startActivity(i);
                        finish();
                    }
                });
            } else {
                findViewById(R.id.bottomLay).setVisibility(View.GONE);
                findViewById(R.id.toReview).setOnClickListener(null);
            }

        } else if (studyType == STUDY_LAOJI_SENTENCE) {
            if (!TextUtils2.isBlank(dataMap.get("sentenceIds") + "")) {
                findViewById(R.id.bottomLay).setVisibility(View.VISIBLE);
                findViewById(R.id.toReview).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent i = new Intent(StudyExamResultActivity.this, StudySentenceTestMemory.class);
                        i.putExtra("studyType", 3);
                        i.putExtra("dataMap", (Serializable) dataMap);
                        startActivity(i);
                        finish();
                    }
                });
            } else {
                findViewById(R.id.bottomLay).setVisibility(View.GONE);
                findViewById(R.id.toReview).setOnClickListener(null);
            }
        }
    }

    private void setupScrollListener() {
        scrollView = findViewById(R.id.mGradationScrollView);
        scrollView.setOnScrollChangedListener(new GradationScrollView.OnScrollChangedListener() {

            @Override
            public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                Log.d("onScrollChanged", "---dy-->" + t + "  mDistanceY-->" + t);
                // The header bottom is read on every scroll event, so topLayout must already be
                // set by initView; onCreate calls initView before this method.
                int height = topLayout.getBottom();
                if (t <= height) {
                    // Example: a header bottom of 600 px and a scroll offset of 300 give 0.5, then
                    // (int)(0.5 * 255) = 127.
                    float percent = (float) t / height;
                    int alpha = (int) (percent * 255);
//                    上漸變
                    toolbar.getBackground().mutate().setAlpha(alpha);
                    titleToolbarView.setTextColor(titleToolbarView.getTextColors().withAlpha(alpha));
                    statusBarView.getBackground().mutate().setAlpha(alpha);
                    Log.d("onScrollChanged", "透明度：" + alpha + " -->" + t);
                } else {
                    // Past the header all three stay fully opaque, so quick scrolls that skip the
                    // last step still end at 255.
                    toolbar.getBackground().mutate().setAlpha(255);
                    titleToolbarView.setTextColor(titleToolbarView.getTextColors().withAlpha(255));
                    statusBarView.getBackground().mutate().setAlpha(255);
                    Log.d("onScrollChanged", "透明度：" + 255);
                }
            }
        });


    }

    /**
     * A null or empty list leaves the ListView without an adapter, so nothing is shown.
     */
    private void showAnswerList(List<Map<String, Object>> list) {
        if (list != null && list.size() > 0) {
            answerList = findViewById(R.id.mListView);
            QuickAdapter commonAdapter = new QuickAdapter<Map<String, Object>>(this,
                    R.layout.study_exam_result_item_v4, list) {

                @Override
                protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                    // Numbering follows the adapter position, so rows are numbered in resultList
                    // order starting at 1.
                    helper.setText(R.id.questionCode, (helper.getPosition() + 1) + "、");

                    // Choice questions show four options and the chosen letter. Listening rows,
                    // tagged by loadResult, replace the question text with a play button.
                    if (studyType == STUDY_QUESTION_WORD) {
                        if ("listenCh".equals(item.get("questType") + "")) {
                            helper.setVisible(R.id.question, false);
                            helper.setVisible(R.id.questionListen, true);
                            helper.setOnClickListener(R.id.questionListen, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The media path in "qname" is URL-encoded as one query value,
                                    // so slashes and spaces in it survive, and the request carries
                                    // the current user id.
                                    String url = ApiEndpoints.buildApiUrl("download/media")
                                            + "?userId=" + HttpConfig.userId
                                            + "&filePath="
                                            + Uri.encode(String.valueOf(item.get("qname")));
                                    // The clicked view is cast to ImageView, so questionListen
                                    // must be an ImageView in the row layout.
                                    playAudio((ImageView) view, url);
                                }
                            });
                        } else {
                            //翻译题
                            helper.setVisible(R.id.question, true);
                            helper.setVisible(R.id.questionListen, false);
                            helper.setOnClickListener(R.id.questionListen, null);
                            helper.setText(R.id.question, item.get("qname") + "");
                        }

                        helper.setVisible(R.id.optionLay, true);
                        helper.setText(R.id.option1, "A." + item.get("option1"));
                        helper.setText(R.id.option2, "B." + item.get("option2"));
                        helper.setText(R.id.option3, "C." + item.get("option3"));
                        helper.setText(R.id.option4, "D." + item.get("option4"));

                        // Index 0 stands for an unanswered question and 1 to 4 map to A to D; any
                        // other value would throw ArrayIndexOutOfBoundsException.
                        String[] operation = {"未做", "A", "B", "C", "D"};

                        // Numbers arrive in the map as Double and are unboxed and truncated; for
                        // example 3.0 becomes 3, which shows "C".
                        int rightOption = (int) ((double) item.get("rightOption"));
                        helper.setText(R.id.rightAnswer, operation[rightOption]);
                        int myOption = (int) ((double) item.get("myOption"));
                        helper.setText(R.id.input, operation[myOption]);

                        // An unanswered question is checked first, so it is marked yellow even
                        // though 0 never equals a valid rightOption.
                        if (myOption == 0) {
                            //    待作答 黄
                            helper.setTextColor(R.id.res, getResources().getColor(R.color.yellow));
                            helper.setText(R.id.res, getResources().getString(R.string.ask_bg));
                        } else if (myOption == rightOption) {
                            //    回答正确 绿
                            helper.setTextColor(R.id.res, getResources().getColor(R.color.green));
                            helper.setText(R.id.res, getResources().getString(R.string.right_bg));
                        } else {
                            //    回答错误 红
                            helper.setTextColor(R.id.res, getResources().getColor(R.color.red));
                            helper.setText(R.id.res, getResources().getString(R.string.wrong_bg));
                        }
                    } else {
                        // Typed-answer rows show the translation as the question and the expected
                        // text as the right answer, with the options block hidden.
                        helper.setVisible(R.id.question, true);
                        helper.setVisible(R.id.questionListen, false);
                        helper.setVisible(R.id.optionLay, false);

                        // The expected text comes from "wname", "pname" or "sname" depending on
                        // content type.
                        if (studyType == STUDY_WORD_EXAM || studyType == STUDY_LAOJI_WORD || studyType == STUDY_EXAM_WORD) {
                            helper.setText(R.id.rightAnswer, item.get("wname") + "");
                        } else if (studyType == STUDY_PHRASE_EXAM || studyType == STUDY_LAOJI_PHRASE || studyType == STUDY_EXAM_PHRASE) {
                            helper.setText(R.id.rightAnswer, item.get("pname") + "");
                        } else if (studyType == STUDY_SENTENCE_EXAM || studyType == STUDY_LAOJI_SENTENCE || studyType == STUDY_EXAM_SENTENCE) {
                            helper.setText(R.id.rightAnswer, item.get("sname") + "");
                        }
                        helper.setText(R.id.question, item.get("translation") + "");
                        helper.setText(R.id.input, item.get("input") + "");
                        // "res" is 0 for pending marking, 1 for correct and any other value for
                        // wrong.
                        int res = (int) ((double) item.get("res"));
                        if (res == 0) {
                            //    待批改 黄
                            helper.setTextColor(R.id.res, getResources().getColor(R.color.yellow));
                            helper.setText(R.id.res, getResources().getString(R.string.ask_bg));
                        } else if (res == 1) {
                            //    回答正确 绿
                            helper.setTextColor(R.id.res, getResources().getColor(R.color.green));
                            helper.setText(R.id.res, getResources().getString(R.string.right_bg));
                        } else {
                            //    回答错误 红
                            helper.setTextColor(R.id.res, getResources().getColor(R.color.red));
                            helper.setText(R.id.res, getResources().getString(R.string.wrong_bg));
                        }
                    }
                }
            };
            answerList.setAdapter(commonAdapter);
        }

    }

    /**
     * Collects the questions that were not answered correctly and shows their 1-based numbers in a
     * six-column grid; the card is hidden when every answer is right.
     */
    private void showWrongList(List<Map<String, Object>> list) {
        if (list != null && list.size() > 0) {
            // This local list shadows the RecyclerView field of the same name, which is reached
            // below through this.
            List<Map<String, Object>> wrongList = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> item = list.get(i);
                if (studyType == STUDY_QUESTION_WORD) {
                    // For choice questions an unanswered row also counts as wrong, because 0
                    // differs from every right option.
                    if ((int) ((double) item.get("rightOption")) != (int) ((double) item.get("myOption"))) {
                        // The number is written into the shared row map itself, so resultList
                        // entries gain an "index" key. Example: res values 1, 2, 0, 1 yield
                        // indices 2 and 3.
                        item.put("index", i + 1);
                        wrongList.add(item);
                    }
                } else {
                    // Pending rows (res 0) are listed here together with wrong ones.
                    if ((int) ((double) item.get("res")) != 1) {
                        item.put("index", i + 1);
                        wrongList.add(item);
                    }
                }

            }
            wrongCard = findViewById(R.id.wrongCard);
            if (wrongList.size() > 0) {
                wrongCard.setVisibility(View.VISIBLE);
                this.wrongList = findViewById(R.id.mRecyclerView);
                GridLayoutManager layoutManager = new GridLayoutManager(this, 6);
                this.wrongList.setLayoutManager(layoutManager);
                WrongAnswerAdapter adapter = new WrongAnswerAdapter(wrongList);
                this.wrongList.setAdapter(adapter);
            } else {
                wrongCard.setVisibility(View.GONE);
            }

        }


    }

    /**
     * Builds the toolbar caption from content kind plus test kind and the heading from test kind
     * alone. For example, studyType 8 with pagerType 1 gives "短语学后测试" and "学后测试分数". The local
     * studyType string shadows the int field, which is read through this.
     */
    private void showSummary(Map<String, Object> data) {
        String studyType = "";
        String title = "";
        if (this.studyType == STUDY_WORD_EXAM
                || this.studyType == STUDY_LAOJI_WORD
                || this.studyType == STUDY_EXAM_WORD
                || this.studyType == STUDY_QUESTION_WORD
                || this.studyType == STUDY_ENTER_WORD
                ) {
            studyType += "单词";
        } else if (this.studyType == STUDY_PHRASE_EXAM
                || this.studyType == STUDY_LAOJI_PHRASE
                || this.studyType == STUDY_EXAM_PHRASE
                || this.studyType == STUDY_ENTER_PHRASE) {
            studyType += "短语";
        } else if (this.studyType == STUDY_SENTENCE_EXAM
                || this.studyType == STUDY_LAOJI_SENTENCE
                || this.studyType == STUDY_EXAM_SENTENCE) {
            studyType += "句子";
        }
        if (pagerType == PAGER_PRE_TEST) {
            title += "学前测试分数";
            studyType += "学前测试";
        } else if (pagerType == PAGER_POST_TEST) {
            title += "学后测试分数";
            studyType += "学后测试";
        } else if (pagerType == PAGER_MEMORY_CHECK) {
            title += "牢记检测分数";
            studyType += "牢记检测";
        } else if (pagerType == PAGER_SYNC_TEST || pagerType == PAGER_SYNC_TEST_ALT) {
            title += "同步检测分数";
            studyType += "同步检测";
        } else if (pagerType == PAGER_ENTRY_WORD) {
            title += "入学检测词汇量";
            studyType += "入学检测";
        } else if (pagerType == PAGER_ENTRY_PHRASE) {
            title += "入学检测短语量";
            studyType += "入学检测";
        }

        titleText.setText(title);
        titleToolbarView.setText(studyType);

        // Entry tests show a vocabulary count and its report text in place of the score; every
        // other pager shows "score" truncated to an int.
        if (pagerType == PAGER_ENTRY_WORD) {
            enterCard.setVisibility(View.VISIBLE);
            reportText.setText(data.get("wordNumStr") + "");
            scoreText.setText(((int) ((double) data.get("wordNum"))) + "");
        } else if (pagerType == PAGER_ENTRY_PHRASE) {
            enterCard.setVisibility(View.VISIBLE);
            reportText.setText(data.get("phraseNumStr") + "");
            scoreText.setText(((int) ((double) data.get("phraseNum"))) + "");
        } else {
            enterCard.setVisibility(View.GONE);
            scoreText.setText(((int) ((double) data.get("score"))) + "");
        }
        // The raw map value is concatenated, so a Double score of 85.0 prints as "正确率85.0%".
        rateText.setText("正确率" + data.get("score") + "%");
        durationText.setText(data.get("actualDuration") + "");
        // Every space in the exam time becomes a line break, splitting the value over lines.
        examTimeText.setText((data.get("examTime") + "").replace(" ", "\n"));
    }

    /**
     * Plays audio through the single shared player and animates the tapped icon. Each call
     * replaces the player listener, so stop and error reset only the most recently tapped icon.
     */
    private void playAudio(ImageView img, String url) {
        if (TextUtils2.isBlank(url)) {
            return;
        }
        // Playback starts before the listener is set and before the animation starts.
        AudioPlayer.getInstance().play(url);
        AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
            @Override
            public void onError() {
                ToastUtils.showShortToast(StudyExamResultActivity.this, "音频文件播放失败!");
                img.setImageResource(R.mipmap.playbtn_02);
            }

            @Override
            public void onStop() {
                img.setImageResource(R.mipmap.playbtn_02);
            }
        });
        img.setImageResource(R.drawable.play_anim_btn);
        // The cast requires play_anim_btn to resolve to an AnimationDrawable.
        AnimationDrawable animationDrawable = (AnimationDrawable) img.getDrawable();
        animationDrawable.start();
    }

    /**
     * Grid adapter that shows only the "index" number that showWrongList stored in each row.
     */
    class WrongAnswerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Map<String, Object>> items;

        public WrongAnswerAdapter(List<Map<String, Object>> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating with a null parent means the item root's XML layout parameters are not
            // applied.
            View view = View.inflate(StudyExamResultActivity.this, R.layout.study_exam_result_wrong_item_v4, null);
            return new IndexViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IndexViewHolder viewHolder = (IndexViewHolder) holder;
            viewHolder.letterText.setText(items.get(position).get("index") + "");
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class IndexViewHolder extends RecyclerView.ViewHolder {
            private TextView letterText;

            public IndexViewHolder(View itemView) {
                super(itemView);
                letterText = itemView.findViewById(R.id.letter);
            }
        }
    }

    /**
     * Caches the summary views that showSummary fills. A retry from the load layout reruns the
     * whole request.
     */
    private void initView() {
        loadLayout = findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadResult();
            }
        });

        topLayout = findViewById(R.id.toply);
        titleText = findViewById(R.id.title);
        scoreText = findViewById(R.id.score);
        rateText = findViewById(R.id.rate);
        durationText = findViewById(R.id.actualDuration);
        examTimeText = findViewById(R.id.examTime);

        enterCard = findViewById(R.id.enterCard);
        reportText = findViewById(R.id.reportStr);

    }

    /**
     * Picks the endpoint from studyType and posts the exam id. On success it fills the summary,
     * builds resultList, draws both lists and only then sets up the review button.
     */
    private void loadResult() {
        String url = "";
        if (studyType == STUDY_WORD_EXAM) {
            url = "studyWordExam/findResult";
        } else if (studyType == STUDY_PHRASE_EXAM) {
            url = "studyPhraseExam/findResult";
        } else if (studyType == STUDY_SENTENCE_EXAM) {
            url = "studySentenceExam/findResult";
        } else if (studyType == STUDY_LAOJI_WORD) {
            url = "studentLaojiExam/wordResult";
        } else if (studyType == STUDY_LAOJI_PHRASE) {
            url = "studentLaojiExam/phraseResult";
        } else if (studyType == STUDY_LAOJI_SENTENCE) {
            url = "studentLaojiExam/sentenceResult";
        } else if (studyType == STUDY_EXAM_WORD) {
            url = "examWord/result";
        } else if (studyType == STUDY_EXAM_PHRASE) {
            url = "examPhrase/result";
        } else if (studyType == STUDY_EXAM_SENTENCE) {
            url = "examSentence/result";
        } else if (studyType == STUDY_QUESTION_WORD) {
            url = "examWord/resultQuestion";
        } else if (studyType == STUDY_ENTER_WORD) {
            url = "enterWord/result";
        } else if (studyType == STUDY_ENTER_PHRASE) {
            url = "enterPhrase/result";
        }
        // examId is stored as a Double, so it is truncated and turned into text; for example
        // 1024.0 is sent as "1024".
        String id = (int) ((double) dataMap.get("examId")) + "";
        loadLayout.setStatus(LoadDataLayout.LOADING);

        // The request is tagged with this activity and skips the cache, so every load, including a
        // retry, asks the server.
        com.lzy.okgo.request.PostRequest<Resp<Map<String, Object>>> request =
                com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(url))
                        .tag(this)
                        .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                        .params("examId", id);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Logger.d(response.body());
                Resp<Map<String, Object>> resp = response.body();
                // Only code "0" counts as success; any other code shows the server message and
                // switches the layout to its error state.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        showSummary(data);
                        // Choice-question results come from four lists appended in a fixed order:
                        // patch, Chinese translation, English translation, then listening. That
                        // order sets the question numbers.
                        if (studyType == STUDY_QUESTION_WORD) {
                            List<Map<String, Object>> wordPatchList = (List<Map<String, Object>>) data.get("wordPatchList");
                            if (wordPatchList != null && wordPatchList.size() > 0) {
                                resultList.addAll(wordPatchList);
                            }
                            List<Map<String, Object>> transChList = (List<Map<String, Object>>) data.get("transChList");
                            if (transChList != null && transChList.size() > 0) {
                                resultList.addAll(transChList);
                            }
                            List<Map<String, Object>> transEnList = (List<Map<String, Object>>) data.get("transEnList");
                            if (transEnList != null && transEnList.size() > 0) {
                                resultList.addAll(transEnList);
                            }
                            List<Map<String, Object>> listenChList = (List<Map<String, Object>>) data.get("listenChList");
                            if (listenChList == null) {
                                listenChList = new ArrayList<>();
                            }
                            for (Map<String, Object> listenCh : listenChList) {
                                // The tag lets showAnswerList give listening rows a play button in
                                // place of question text.
                                listenCh.put("questType", "listenCh");
                            }
                            if (listenChList.size() > 0) {
                                resultList.addAll(listenChList);
                            }
                        } else {
                            // The list key is the content kind plus "List", for example
                            // "phraseList" for phrase types.
                            String key = "";
                            if (studyType == STUDY_WORD_EXAM || studyType == STUDY_LAOJI_WORD || studyType == STUDY_EXAM_WORD || studyType == STUDY_ENTER_WORD) {
                                key = "word";
                            } else if (studyType == STUDY_PHRASE_EXAM || studyType == STUDY_LAOJI_PHRASE || studyType == STUDY_EXAM_PHRASE || studyType == STUDY_ENTER_PHRASE) {
                                key = "phrase";
                            } else if (studyType == STUDY_SENTENCE_EXAM || studyType == STUDY_LAOJI_SENTENCE || studyType == STUDY_EXAM_SENTENCE) {
                                key = "sentence";
                            }
                            key += "List";
                            // The server list replaces resultList and may be null; showWrongList
                            // and showAnswerList both skip null.
                            resultList = (List<Map<String, Object>>) data.get(key);
                        }
                        showWrongList(resultList);
                        showAnswerList(resultList);

                        setupReviewButton();
                    } else {
                        ToastUtils.showShortToast(context, "暂无试卷内容");
                    }

                } else {
                    //请求失败处理
                    ToastUtils.showShortToast(context, resp.getMsg());
                    // The error status lets the user retry through the listener set in initView.
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * The call order matters: the extras must be read before anything uses the type codes, and the
     * views must be found before the request whose callback fills them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_exam_result_v4);
        readIntentExtras();
        setupToolbar();
        initView();
        setupScrollListener();
        loadResult();
    }
}
