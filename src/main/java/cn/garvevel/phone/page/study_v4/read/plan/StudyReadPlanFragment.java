/*
 * Shows a reading-study plan as a set of stage rows and lets the learner open the stage the plan
 * is currently on. loadStudyRead posts the course id, plan id and difficulty to the
 * studyRead/index endpoint and stores the returned course fields. applyStudyPlan and
 * refreshStudyPlan then repaint the rows from the nested plan: resetRows greys everything first,
 * and each update method colours the rows the studyStatus value has passed and attaches a click
 * handler only to the row equal to it. Strict and lenient modes, read once from the session,
 * differ in which rows are painted and when the practice row opens. Unit picks from the popup and
 * EventBus events update the ids and always end in a fresh load, and the response's tipType can
 * open dialogs that start or finish the DD test.
 */
package cn.garvevel.phone.page.study_v4.read.plan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.report_v4.StudentReportWeb;
import cn.garvevel.phone.page.study_v4.common.LessonSelectPopup;
import cn.garvevel.phone.page.study_v4.common.course.CourseSelectActivity;
import cn.garvevel.phone.page.study_v4.read.StudyReadActivity;
import cn.garvevel.phone.page.study_v4.read.StudyReadDDTest;
import cn.garvevel.phone.page.study_v4.read.plan.practice.StudyReadPractice;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyReadPlanFragment extends LazyLoadFragment {
    /**
     * Values of the plan's studyStatus field, one per stage in learning order. The row methods
     * compare against them with <, <= and ==. A row is coloured once the status has passed the
     * stage before it, and it is clickable only while the status equals its own value, so the
     * numeric order of these constants is part of the logic.
     */
    public static final int STATUS_WORD_EXAM = 1;
    public static final int STATUS_WORD_READ = 2;
    public static final int STATUS_WORD_WRITE = 3;
    public static final int STATUS_WORD_CH = 4;
    public static final int STATUS_WORD_EN = 5;
    public static final int STATUS_READ_PRACTICE = 6;
    public static final int STATUS_READ_EXPLAIN = 7;
    public static final int STATUS_REPORT = 8;
    public static final int STATUS_RESERVED_9 = 9;
    public static final int STATUS_RESERVED_10 = 10;


    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; all
     * setup happens in createContentView instead.
     */
    public StudyReadPlanFragment() {
    }


    /**
     * Inflated layout root. Every findViewById in this class searches it, so it must be set before
     * bindSelectors and bindViews run.
     */
    private View rootView;
    /**
     * Host activity, cast to StudyReadActivity in createContentView and handed to
     * LessonSelectPopup; hosting this fragment in any other activity makes that cast throw
     * ClassCastException.
     */
    private StudyReadActivity activity5;


    private LoadDataLayout loadDataLayout;
    private TextView bookmarkText = null;
    private LinearLayout bookmarkLayout = null;
    private TextView unitText = null;
    private LinearLayout unitLayout = null;
    /**
     * Seeded from the session in bindSelectors and replaced by the id returned from each load. The
     * string "0" means no course is chosen: loadStudyRead then only greys the rows, and
     * openUnitSelect refuses to open.
     */
    private String studyCourseId;//当前课程ID
    /**
     * Sent with every load. "0" is the value used when no plan is chosen (set by resetSelection
     * and by the course-change event), and it is replaced by the plan's own id after a load that
     * returns a plan.
     */
    private String planId = "0";//当前进度ID
    /**
     * Read once in createContentView. refreshStudyPlan takes the strict path for any non-zero
     * value, not only for 1.
     */
    private int studyReadMode;//学习系统模式：（0-宽松模式，1-严格模式）
    /**
     * Copied from the load response. A value of 1 makes every stage click and both DD dialogs show
     * the expired-course notice instead of going on; resetSelection puts it back to 0.
     */
    public int isExpired = 0;
    private String lessonId;
    private String unitId;
    private String textbookId;
    /**
     * Course state from the load response. Any negative value makes every stage click and both DD
     * dialogs show the refund notice, and this check runs before the isExpired check.
     */
    private int courseStatus;
    /**
     * Holds the whole data map of the last successful load, not only course fields; courseName,
     * lessonName and studyCourseInfoId are read from it. It starts empty, so reading
     * studyCourseInfoId before any load would unbox null and throw NullPointerException.
     */
    private Map<String, Object> courseInfo = new HashMap();//课程信息
    /**
     * The nested studyPlan map from the last load, or null when the response has none. The row
     * update methods and their click handlers read studyStatus, ids and scores from it.
     */
    private Map<String, Object> studyPlan = new HashMap();//学习进度信息
    /**
     * tryType and tryUnitId come from the load response and are only forwarded to
     * LessonSelectPopup.
     */
    public int tryType = 0;
    public int tryUnitId = 0;
    /**
     * Text of readCourseExamScore from the last load, inserted into the DD tip messages; it stays
     * "0.0" until a load sets it.
     */
    private String examScoreText = "0.0";

    /**
     * Each Bg view is the tappable area of one stage. Its background shows whether the stage is
     * reached, and its listener is null unless the stage is the current one.
     */
    private RelativeLayout wordExamBg, wordReadBg, wordWriteBg, wordChBg, wordEnBg, readPracticeBg, readExplainBg, toReadAllBg, toReadExplainBg, toReportBg;  //各环节背景
    /**
     * Icons move between three glyphs: lock when the row is reached, right when the stage has a
     * record id above zero, and going when it is the current stage.
     */
    private AliFontIconView wordExamIcon, wordReadIcon, wordWriteIcon, wordChIcon, wordEnIcon, readPracticeIcon, readExplainIcon;//状态图标
    private TextView wordExamScore, wordExamTime, wordReadScore, wordReadTime, wordWriteScore, wordWriteTime, wordChScore, wordChTime, wordEnScore, wordEnTime, readPracticeScore, readPracticeTime, readExplainTime;//得分时间
    private LinearLayout newWordBg;
    private TextView newWordTitle;

    /**
     * Wires the retry action and the two selector bars, and seeds studyCourseId from the session
     * before the first load. It must run after rootView is inflated.
     */
    private void bindSelectors() {
        studyCourseId = app.session.getMemberInfo().getStudyReadCourseId();
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Retry from the loading layout reruns the same request with whatever course and plan ids
        // are set at that moment.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadStudyRead();
            }
        });
        bookmarkText = rootView.findViewById(R.id.selectBookMark);
        bookmarkLayout = rootView.findViewById(R.id.toSelectBookMark);
        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCourseSelect();
            }
        });

        unitText = rootView.findViewById(R.id.selectUnit);
        unitLayout = rootView.findViewById(R.id.toSelectUnit);
        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUnitSelect();
            }
        });
    }

    /**
     * 根据学习进度设置单元信息并刷新各环节
     */
    private void applyStudyPlan(Map<String, Object> dateMap) {
        // Works from the studyPlan and courseInfo fields that loadStudyRead sets just before
        // calling it. A null plan leaves every row grey and keeps the previous unitId, lessonId
        // and planId.
        if (studyPlan == null) {
            resetRows();
        } else {
            // Ids are held as Double values and cast through double to int before becoming
            // strings, so 12.0 becomes "12". A missing key would unbox null and throw
            // NullPointerException.
            unitId = "" + (int) ((double) studyPlan.get("unitId"));
            lessonId = "" + (int) ((double) studyPlan.get("lessonId"));
            // The unit label here comes from courseInfo's lessonName, while a popup pick writes
            // unitName>lessonTitleSub instead.
            unitText.setText("" + courseInfo.get("lessonName"));

            // planId is replaced by the plan's own id. Later loads, stage intents and the popup
            // then refer to the plan the server returned, even when the request sent "0".
            planId = "" + (int) ((double) studyPlan.get("id"));
            refreshStudyPlan(studyPlan);
        }
    }


    /**
     * 学习计划页面数据展示
     */
    private void refreshStudyPlan(Map<String, Object> dateMap) {
        // Clearing first is needed because the update methods below only touch rows the status has
        // reached. Without it, a row coloured or clickable for an earlier plan or status would
        // stay that way.
        resetRows(); //重置各环节界面

        // Score and time texts are filled for every stage whatever the status. The visibility set
        // by the row methods decides which of them the user actually sees.
        fillScores(dateMap);

        // Strict mode walks every stage row. For example, with studyStatus 4 the exam, read and
        // write rows turn coloured without listeners, and the Ch row becomes clickable with the
        // going icon. En, practice and explain return early and stay grey, and the report buttons
        // stay grey because 4 is not 8.
        if (studyReadMode != 0) {//严格模式
            updateWordExamRow(studyPlan);
            highlightNewWordRow(studyPlan);//单词新词
            updateWordReadRow(studyPlan);//单词朗读
            updateWordWriteRow(studyPlan);//单词抄写
            updateWordChRow(studyPlan);
            updateWordEnRow(studyPlan);
            updateReadPracticeRow(studyPlan);//阅读练习
        } else {//宽松模式
            // Lenient mode never colours the word rows or gives them listeners. It only shows
            // their scores and times in light text, and the practice row is handled by the lenient
            // variant instead.
            showScoreColors();
            updateReadPracticeRowLenient(studyPlan);//阅读练习
        }
        // The explain row and the report buttons are shared by both modes and use the same status
        // thresholds in each.
        updateReadExplainRow(studyPlan);//阅读讲解
        bindReportButtons(studyPlan);//学习报告
    }

    /**
     * Each value is concatenated into a string. A missing key therefore shows as the text "null",
     * and numbers show in the form the map holds them.
     */
    private void fillScores(Map<String, Object> dateMap) {
        wordExamScore.setText("" + dateMap.get("wordExamScore"));
        wordExamTime.setText("" + dateMap.get("wordExamTimeStr"));

        wordReadScore.setText("" + dateMap.get("wordReadScore"));
        wordReadTime.setText("" + dateMap.get("wordReadTimeStr"));

        wordWriteScore.setText("" + dateMap.get("wordWriteScore"));
        wordWriteTime.setText("" + dateMap.get("wordWriteTimeStr"));

        wordChScore.setText("" + dateMap.get("wordChScore"));
        wordChTime.setText("" + dateMap.get("wordChTimeStr"));

        wordEnScore.setText("" + dateMap.get("wordEnScore"));
        wordEnTime.setText("" + dateMap.get("wordEnTimeStr"));

        readPracticeScore.setText("" + dateMap.get("readPracticeScore"));
        readPracticeTime.setText("" + dateMap.get("readPracticeTimeStr"));

        readExplainTime.setText("" + dateMap.get("readExplainTimeStr"));
    }

    /**
     * Colours the new-word label for any status of 2 or more; it never adds a listener. Only the
     * strict path calls it, so in lenient mode the label keeps the grey look from resetRows.
     */
    private void highlightNewWordRow(Map<String, Object> dateMap) {
        if (dateMap != null) {
            int stage = (int) ((double) dateMap.get("studyStatus"));

            if (stage >= STATUS_WORD_READ) {
                newWordBg.setBackgroundResource(R.drawable.bg_blue_light_transparent);
                newWordTitle.setTextColor(getResources().getColor(R.color.blue));
            }
        }
    }

    /**
     * Ch row: stays grey for studyStatus 3 or lower. From 4 up it is coloured and shows its score
     * and time, and it shows the right icon if wordChId is above zero. At exactly 4 it also gets
     * the click handler and the going icon, which replaces the right icon because it is set
     * afterwards.
     */
    private void updateWordChRow(Map<String, Object> dateMap) {
        if (dateMap != null) {
            int stage = (int) ((double) dateMap.get("studyStatus"));

            if (stage <= STATUS_WORD_WRITE) {
                return;
            }

            wordChBg.setBackgroundResource(R.mipmap.btn_blue_bg);
            wordChIcon.setText(R.string.circular_lock);
            wordChIcon.setTextColor(getResources().getColor(R.color.white));
            wordChScore.setVisibility(View.VISIBLE);
            wordChTime.setVisibility(View.VISIBLE);

            // A positive record id marks the stage as done. When the id is 0 or less, the icon
            // stays hidden as resetRows left it, even though the row is coloured.
            if ((int) ((double) dateMap.get("wordChId")) > 0) {
                wordChIcon.setText(R.string.circular_right);
                wordChIcon.setVisibility(View.VISIBLE);
            }

            // Any other reached status clears the listener, so only the current stage can be
            // opened from this row.
            if (stage != STATUS_WORD_CH) {
                wordChBg.setOnClickListener(null);
            } else {
                wordChBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Refund is checked before expiry, so a course that is both refunded and
                        // expired shows only the refund notice. The stage activity starts only
                        // when neither applies.
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (isExpired == 1) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(context, StudyReadWordCh.class);
                            intent.putExtra("planId", planId);
                            // lessonId and studyCourseId come from the plan map captured when the
                            // listener was bound, while planId is read from the field at click
                            // time.
                            intent.putExtra("lessonId", "" + (int) ((double) dateMap.get("lessonId")));
                            intent.putExtra("studyCourseId", "" + (int) ((double) dateMap.get("studyCourseId")));
                            intent.putExtra("bookName", "" + courseInfo.get("courseName"));
                            // The plan map is passed whole as a Serializable extra. The cast
                            // throws ClassCastException at click time if the map's runtime class
                            // does not implement Serializable.
                            intent.putExtra("studyPlan", (Serializable) dateMap);
                            startActivity(intent);
                        }
                    }
                });

                wordChIcon.setText(R.string.circular_going);
                wordChIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                wordChIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * En row follows the Ch pattern one stage later: grey up to status 4, coloured from 5,
     * clickable only at 5, and marked done when wordEnId is above zero.
     */
    private void updateWordEnRow(Map<String, Object> dateMap) {
        if (dateMap != null) {
            int stage = (int) ((double) dateMap.get("studyStatus"));

            if (stage <= STATUS_WORD_CH) {
                return;
            }

            wordEnBg.setBackgroundResource(R.mipmap.btn_blue_bg);
            wordEnIcon.setText(R.string.circular_lock);
            wordEnIcon.setTextColor(getResources().getColor(R.color.white));
            wordEnScore.setVisibility(View.VISIBLE);
            wordEnTime.setVisibility(View.VISIBLE);

            if ((int) ((double) dateMap.get("wordEnId")) > 0) {
                wordEnIcon.setText(R.string.circular_right);
                wordEnIcon.setVisibility(View.VISIBLE);
            }

            if (stage != STATUS_WORD_EN) {
                wordEnBg.setOnClickListener(null);
            } else {
                wordEnBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (isExpired == 1) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(context, StudyReadWordEn.class);
                            intent.putExtra("planId", planId);
                            intent.putExtra("lessonId", "" + (int) ((double) dateMap.get("lessonId")));
                            intent.putExtra("studyCourseId", "" + (int) ((double) dateMap.get("studyCourseId")));
                            intent.putExtra("bookName", "" + courseInfo.get("courseName"));
                            intent.putExtra("studyPlan", (Serializable) dateMap);
                            startActivity(intent);
                        }
                    }
                });

                wordEnIcon.setText(R.string.circular_going);
                wordEnIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                wordEnIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The exam row is the first stage, so unlike the other rows it is coloured for any non-null
     * plan, whatever the status, and it is clickable only at status 1.
     */
    private void updateWordExamRow(Map<String, Object> dateMap) {
        if (dateMap != null) {
            wordExamBg.setBackgroundResource(R.mipmap.btn_yellow_bg);
            wordExamIcon.setText(R.string.circular_lock);
            wordExamIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
            wordExamScore.setVisibility(View.VISIBLE);
            wordExamTime.setVisibility(View.VISIBLE);

            // wordExamId above zero shows the right icon. At status 1 the going icon set below
            // replaces it.
            if ((int) ((double) dateMap.get("wordExamId")) > 0) {
                wordExamIcon.setText(R.string.circular_right);
                wordExamIcon.setVisibility(View.VISIBLE);
            }

            int studyStatus = (int) ((double) dateMap.get("studyStatus"));
            if (studyStatus == STATUS_WORD_EXAM) {
                wordExamBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (isExpired == 1) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(context, StudyReadWordExam.class);
                            intent.putExtra("planId", planId);
                            intent.putExtra("lessonId", "" + (int) ((double) dateMap.get("lessonId")));
                            intent.putExtra("studyCourseId", "" + (int) ((double) dateMap.get("studyCourseId")));
                            intent.putExtra("bookName", "" + courseInfo.get("courseName"));
                            intent.putExtra("studyPlan", (Serializable) dateMap);
                            startActivity(intent);
                        }
                    }
                });

                wordExamIcon.setText(R.string.circular_going);
                wordExamIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                wordExamIcon.setVisibility(View.VISIBLE);
            } else {
                wordExamBg.setOnClickListener(null);
            }
        }
    }

    /**
     * Read row: grey at status 1, coloured from 2, and clickable only at 2.
     */
    private void updateWordReadRow(Map<String, Object> dateMap) {
        if (dateMap != null) {
            int stage = (int) ((double) dateMap.get("studyStatus"));

            if (stage <= STATUS_WORD_EXAM) {
                return;
            }

            wordReadBg.setBackgroundResource(R.mipmap.btn_blue_bg);
            wordReadIcon.setText(R.string.circular_lock);
            wordReadIcon.setTextColor(getResources().getColor(R.color.white));
            wordReadScore.setVisibility(View.VISIBLE);
            wordReadTime.setVisibility(View.VISIBLE);

            if ((int) ((double) dateMap.get("wordReadId")) > 0) {
                wordReadIcon.setText(R.string.circular_right);
                wordReadIcon.setVisibility(View.VISIBLE);
            }

            if (stage != STATUS_WORD_READ) {
                wordReadBg.setOnClickListener(null);
            } else {
                wordReadBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (isExpired == 1) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(context, StudyReadWordRead.class);
                            intent.putExtra("planId", planId);
                            intent.putExtra("lessonId", "" + (int) ((double) dateMap.get("lessonId")));
                            intent.putExtra("studyCourseId", "" + (int) ((double) dateMap.get("studyCourseId")));
                            intent.putExtra("bookName", "" + courseInfo.get("courseName"));
                            intent.putExtra("studyPlan", (Serializable) dateMap);
                            startActivity(intent);
                        }
                    }
                });

                wordReadIcon.setText(R.string.circular_going);
                wordReadIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                wordReadIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Write row: grey up to status 2, coloured from 3, and clickable only at 3.
     */
    private void updateWordWriteRow(Map<String, Object> dateMap) {
        if (dateMap != null) {
            int stage = (int) ((double) dateMap.get("studyStatus"));

            if (stage <= STATUS_WORD_READ) {
                return;
            }

            wordWriteBg.setBackgroundResource(R.mipmap.btn_blue_bg);
            wordWriteIcon.setText(R.string.circular_lock);
            wordWriteIcon.setTextColor(getResources().getColor(R.color.white));
            wordWriteScore.setVisibility(View.VISIBLE);
            wordWriteTime.setVisibility(View.VISIBLE);

            if ((int) ((double) dateMap.get("wordWriteId")) > 0) {
                wordWriteIcon.setText(R.string.circular_right);
                wordWriteIcon.setVisibility(View.VISIBLE);
            }

            if (stage != STATUS_WORD_WRITE) {
                wordWriteBg.setOnClickListener(null);
            } else {
                wordWriteBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (isExpired == 1) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(context, StudyReadWordWrite.class);
                            intent.putExtra("planId", planId);
                            intent.putExtra("lessonId", "" + (int) ((double) dateMap.get("lessonId")));
                            intent.putExtra("studyCourseId", "" + (int) ((double) dateMap.get("studyCourseId")));
                            intent.putExtra("bookName", "" + courseInfo.get("courseName"));
                            intent.putExtra("studyPlan", (Serializable) dateMap);
                            startActivity(intent);
                        }
                    }
                });

                wordWriteIcon.setText(R.string.circular_going);
                wordWriteIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                wordWriteIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Explain row: grey up to status 6 and coloured red from 7. It has no score view, and its done
     * marker is readExplainTime rather than a record id.
     */
    private void updateReadExplainRow(Map<String, Object> dateMap) {
        if (dateMap != null) {
            int stage = (int) ((double) dateMap.get("studyStatus"));

            if (stage <= STATUS_READ_PRACTICE) {
                return;
            }

            readExplainBg.setBackgroundResource(R.mipmap.btn_red_bg);
            readExplainIcon.setText(R.string.circular_lock);
            readExplainIcon.setTextColor(getResources().getColor(R.color.white));
            readExplainTime.setVisibility(View.VISIBLE);

            // The time is truncated to int before the test, so a value such as 0.5 counts as zero
            // and shows no done icon.
            if ((int) ((double) dateMap.get("readExplainTime")) > 0) {
                readExplainIcon.setText(R.string.circular_right);
                readExplainIcon.setVisibility(View.VISIBLE);
            }

            if (stage == STATUS_READ_EXPLAIN) {
                readExplainBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (isExpired == 1) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(context, StudyReadExplain.class);
                            intent.putExtra("planId", planId);
                            intent.putExtra("lessonId", "" + (int) ((double) dateMap.get("lessonId")));
                            intent.putExtra("studyCourseId", "" + (int) ((double) dateMap.get("studyCourseId")));
                            intent.putExtra("bookName", "" + courseInfo.get("courseName"));
                            intent.putExtra("studyPlan", (Serializable) dateMap);
                            startActivity(intent);
                        }
                    }
                });

                readExplainIcon.setText(R.string.circular_going);
                readExplainIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                readExplainIcon.setVisibility(View.VISIBLE);
            } else {
                readExplainBg.setOnClickListener(null);
            }
        }
    }

    /**
     * Strict practice row: grey up to status 5, coloured orange from 6, and clickable only at 6.
     */
    private void updateReadPracticeRow(Map<String, Object> dateMap) {
        if (dateMap != null) {
            int stage = (int) ((double) dateMap.get("studyStatus"));

            if (stage <= STATUS_WORD_EN) {
                return;
            }

            readPracticeBg.setBackgroundResource(R.mipmap.btn_orange_bg);
            readPracticeIcon.setText(R.string.circular_lock);
            readPracticeIcon.setTextColor(getResources().getColor(R.color.white));
            readPracticeScore.setVisibility(View.VISIBLE);
            readPracticeTime.setVisibility(View.VISIBLE);

            if ((int) ((double) dateMap.get("readPracticeId")) > 0) {
                readPracticeIcon.setText(R.string.circular_right);
                readPracticeIcon.setVisibility(View.VISIBLE);
            }

            if (stage == STATUS_READ_PRACTICE) {
                readPracticeBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (isExpired == 1) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(context, StudyReadPractice.class);
                            intent.putExtra("planId", planId);
                            intent.putExtra("lessonId", "" + (int) ((double) dateMap.get("lessonId")));
                            intent.putExtra("studyCourseId", "" + (int) ((double) dateMap.get("studyCourseId")));
                            intent.putExtra("bookName", "" + courseInfo.get("courseName"));
                            intent.putExtra("studyPlan", (Serializable) dateMap);
                            startActivity(intent);
                        }
                    }
                });

                readPracticeIcon.setText(R.string.circular_going);
                readPracticeIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                readPracticeIcon.setVisibility(View.VISIBLE);
            } else {
                readPracticeBg.setOnClickListener(null);
            }
        }
    }

    /**
     * Lenient practice row: coloured for any status and clickable for every status below 7. With
     * studyStatus 2, for example, the learner can already open practice; from 7 on the listener is
     * removed.
     */
    private void updateReadPracticeRowLenient(Map<String, Object> dateMap) {
        if (dateMap != null) {
            int stage = (int) ((double) dateMap.get("studyStatus"));
            readPracticeBg.setBackgroundResource(R.mipmap.btn_orange_bg);
            readPracticeIcon.setText(R.string.circular_lock);
            readPracticeIcon.setTextColor(getResources().getColor(R.color.white));
            readPracticeScore.setVisibility(View.VISIBLE);
            readPracticeTime.setVisibility(View.VISIBLE);

            if ((int) ((double) dateMap.get("readPracticeId")) > 0) {
                readPracticeIcon.setText(R.string.circular_right);
                readPracticeIcon.setVisibility(View.VISIBLE);
            }

            if (stage < STATUS_READ_EXPLAIN) {
                readPracticeBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (isExpired == 1) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(context, StudyReadPractice.class);
                            intent.putExtra("planId", planId);
                            intent.putExtra("lessonId", "" + (int) ((double) dateMap.get("lessonId")));
                            intent.putExtra("studyCourseId", "" + (int) ((double) dateMap.get("studyCourseId")));
                            intent.putExtra("bookName", "" + courseInfo.get("courseName"));
                            intent.putExtra("studyPlan", (Serializable) dateMap);
                            startActivity(intent);
                        }
                    }
                });
                readPracticeIcon.setText(R.string.circular_going);
                readPracticeIcon.setTextColor(getResources().getColor(R.color.yellow_light));
                readPracticeIcon.setVisibility(View.VISIBLE);
            } else {
                readPracticeBg.setOnClickListener(null);
            }
        }
    }

    /**
     * The three report buttons turn green and get listeners only at status 8. For every other
     * status they keep the grey, listener-free state from resetRows.
     */
    private void bindReportButtons(Map<String, Object> dateMap) {
        if (dateMap != null) {
            int stage = (int) ((double) dateMap.get("studyStatus"));

            if (stage == STATUS_REPORT) {
                toReadAllBg.setBackgroundResource(R.mipmap.btn_green_bg);
                toReadAllBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (isExpired == 1) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(context, StudyReadAll.class);
                            intent.putExtra("studyPlan", (Serializable) dateMap);
                            startActivity(intent);
                        }
                    }
                });

                toReadExplainBg.setBackgroundResource(R.mipmap.btn_green_bg);
                toReadExplainBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (isExpired == 1) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(context, StudyReadExplainResult.class);
                            intent.putExtra("studyPlan", (Serializable) dateMap);
                            startActivity(intent);
                        }
                    }
                });

                toReportBg.setBackgroundResource(R.mipmap.btn_green_bg);
                toReportBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (courseStatus < 0) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
                        } else if (isExpired == 1) {
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
                        } else {
                            Intent intent = new Intent(context, StudentReportWeb.class);
                            // The report URL is the static base for studyReadReport/detail?
                            // followed by planId set to the plan's idEnc value, appended as its
                            // plain string form.
                            intent.putExtra("param_url", ApiEndpoints.buildStaticUrl("studyReadReport/detail?") + "planId=" + dateMap.get("idEnc"));
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }


    /**
     * 宽松模式时 给显示分数和时间的view设置颜色值
     */
    private void showScoreColors() {
        // Called only in lenient mode, after fillScores has set the texts. The row backgrounds
        // stay grey because resetRows set them and nothing here changes them.
        wordExamScore.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        wordExamScore.setVisibility(View.VISIBLE);
        wordExamTime.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        wordExamTime.setVisibility(View.VISIBLE);

        wordReadScore.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        wordReadScore.setVisibility(View.VISIBLE);
        wordReadTime.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        wordReadTime.setVisibility(View.VISIBLE);

        wordWriteScore.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        wordWriteScore.setVisibility(View.VISIBLE);
        wordWriteTime.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        wordWriteTime.setVisibility(View.VISIBLE);

        wordChScore.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        wordChScore.setVisibility(View.VISIBLE);
        wordChTime.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        wordChTime.setVisibility(View.VISIBLE);

        wordEnScore.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        wordEnScore.setVisibility(View.VISIBLE);
        wordEnTime.setTextColor(ContextCompat.getColor(context, R.color.text_light));
        wordEnTime.setVisibility(View.VISIBLE);
    }

    /**
     * Opens course selection with study_type 6 and the current course id, using plain
     * startActivity so no result comes back to this method.
     */
    private void openCourseSelect() {
        Intent intent = new Intent(this.context, CourseSelectActivity.class);
        intent.putExtra("study_type", 6);
        intent.putExtra("id", this.studyCourseId);
        this.context.startActivity(intent);
    }

    private void openUnitSelect() {
        // Without a course there is no unit list, so a "0" course id only shows a toast.
        if ("0".equals(studyCourseId)) {
            ToastUtils.showShortToast(context, "请先选择学习课程!");
            return;
        }

        // Builds the popup from the current textbook, unit and lesson ids plus the expiry, course
        // status and trial fields. A load fills these in; before any load, textbookId, unitId and
        // lessonId are still null.
        final LessonSelectPopup popup = new LessonSelectPopup(activity5, 5, studyCourseId, textbookId, unitId, lessonId, isExpired, this.courseStatus, this.tryType, this.tryUnitId);
        popup.toggle(rootView);
        popup.setOnSelectedListener(new LessonSelectPopup.OnSelectedListener() {
            @Override
            public void onSelected(Map<String, Object> dateMap) {
                // On a pick the popup is closed and the choice is stored. planId comes from the
                // picked entry's planId key, so the reload below asks for exactly that plan.
                popup.dismiss();

                selectedPlanData = dateMap;
                unitId = "" + (int) ((double) dateMap.get("unitId"));
                lessonId = "" + (int) ((double) dateMap.get("lessonId"));
                // The label joins the unit name and the lesson subtitle with ">", unlike the
                // lessonName label that applyStudyPlan writes after a load.
                unitText.setText(dateMap.get("unitName") + ">" + dateMap.get("lessonTitleSub"));

                planId = "" + (int) ((double) dateMap.get("planId"));

                loadStudyRead();
            }
        });
    }

    /**
     * Clears the unit and lesson choice, the plan id and the expiry flag, then greys the rows. The
     * course-change event calls it when the course differs, so nothing from the old course stays
     * selected or clickable.
     */
    private void resetSelection() {
        selectedPlanData = null;
        unitId = "";
        lessonId = "";
        unitText.setText("请选择单元...");

        planId = "0";
        isExpired = 0;
        resetRows();
    }

    /**
     * Map from the last popup pick; openUnitSelect sets it and resetSelection clears it.
     */
    private Map<String, Object> selectedPlanData;


    /**
     * Returns every stage to its unreached state: grey background, hidden white lock icon, hidden
     * score and time, no listener, and empty texts. It touches only views, not ids or maps, and
     * needs bindViews to have run first.
     */
    private void resetRows() {
        wordExamBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        wordExamIcon.setVisibility(View.GONE);
        wordExamIcon.setText(R.string.circular_lock);
        wordExamIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        wordExamScore.setVisibility(View.GONE);
        wordExamTime.setVisibility(View.GONE);
        wordExamBg.setOnClickListener(null);

        newWordBg.setBackgroundResource(R.drawable.bg_grap_light_transparent);
        newWordTitle.setTextColor(ContextCompat.getColor(context, R.color.text_light));

        wordReadBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        wordReadIcon.setVisibility(View.GONE);
        wordReadIcon.setText(R.string.circular_lock);
        wordReadIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        wordReadScore.setVisibility(View.GONE);
        wordReadTime.setVisibility(View.GONE);
        wordReadBg.setOnClickListener(null);

        wordWriteBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        wordWriteIcon.setVisibility(View.GONE);
        wordWriteIcon.setText(R.string.circular_lock);
        wordWriteIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        wordWriteScore.setVisibility(View.GONE);
        wordWriteTime.setVisibility(View.GONE);
        wordWriteBg.setOnClickListener(null);

        wordChBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        wordChIcon.setVisibility(View.GONE);
        wordChIcon.setText(R.string.circular_lock);
        wordChIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        wordChScore.setVisibility(View.GONE);
        wordChTime.setVisibility(View.GONE);
        wordChBg.setOnClickListener(null);

        wordEnBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        wordEnIcon.setVisibility(View.GONE);
        wordEnIcon.setText(R.string.circular_lock);
        wordEnIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        wordEnScore.setVisibility(View.GONE);
        wordEnTime.setVisibility(View.GONE);
        wordEnBg.setOnClickListener(null);

        readPracticeBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        readPracticeIcon.setVisibility(View.GONE);
        readPracticeIcon.setText(R.string.circular_lock);
        readPracticeIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        readPracticeScore.setVisibility(View.GONE);
        readPracticeTime.setVisibility(View.GONE);
        readPracticeBg.setOnClickListener(null);

        readExplainBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        readExplainIcon.setVisibility(View.GONE);
        readExplainIcon.setText(R.string.circular_lock);
        readExplainIcon.setTextColor(ContextCompat.getColor(context, R.color.white));
        readExplainTime.setVisibility(View.GONE);
        readExplainBg.setOnClickListener(null);

        toReadAllBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        toReadAllBg.setOnClickListener(null);
        toReadExplainBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        toReadExplainBg.setOnClickListener(null);
        toReportBg.setBackgroundResource(R.mipmap.btn_gray_bg);
        toReportBg.setOnClickListener(null);

        // Texts are cleared as well, so a load that returns no plan does not show scores left over
        // from the previous one.
        wordExamScore.setText("");
        wordExamTime.setText("");

        wordReadScore.setText("");
        wordReadTime.setText("");

        wordWriteScore.setText("");
        wordWriteTime.setText("");

        wordChScore.setText("");
        wordChTime.setText("");

        wordEnScore.setText("");
        wordEnTime.setText("");

        readPracticeScore.setText("");
        readPracticeTime.setText("");

        readExplainTime.setText("");
    }

    /**
     * Looks up every stage view in rootView. findViewById returns null for an id missing from the
     * inflated layout, and resetRows would then throw NullPointerException on that field.
     */
    private void bindViews() {
        wordExamBg = rootView.findViewById(R.id.wordExamBg);
        wordExamIcon = rootView.findViewById(R.id.wordExamIcoState);
        wordExamScore = rootView.findViewById(R.id.wordExamScore);
        wordExamTime = rootView.findViewById(R.id.wordExamTime);

        newWordBg = rootView.findViewById(R.id.newWordBg);
        newWordTitle = rootView.findViewById(R.id.newWordTitle);

        wordReadBg = rootView.findViewById(R.id.wordReadBg);
        wordReadIcon = rootView.findViewById(R.id.wordReadIcoState);
        wordReadScore = rootView.findViewById(R.id.wordReadScore);
        wordReadTime = rootView.findViewById(R.id.wordReadTime);

        wordWriteBg = rootView.findViewById(R.id.wordWriteBg);
        wordWriteIcon = rootView.findViewById(R.id.wordWriteIcoState);
        wordWriteScore = rootView.findViewById(R.id.wordWriteScore);
        wordWriteTime = rootView.findViewById(R.id.wordWriteTime);

        wordChBg = rootView.findViewById(R.id.wordChBg);
        wordChIcon = rootView.findViewById(R.id.wordChIcoState);
        wordChScore = rootView.findViewById(R.id.wordChScore);
        wordChTime = rootView.findViewById(R.id.wordChTime);

        wordEnBg = rootView.findViewById(R.id.wordEnBg);
        wordEnIcon = rootView.findViewById(R.id.wordEnIcoState);
        wordEnScore = rootView.findViewById(R.id.wordEnScore);
        wordEnTime = rootView.findViewById(R.id.wordEnTime);

        readPracticeBg = rootView.findViewById(R.id.readPracticeBg);
        readPracticeIcon = rootView.findViewById(R.id.readPracticeIcoState);
        readPracticeScore = rootView.findViewById(R.id.readPracticeScore);
        readPracticeTime = rootView.findViewById(R.id.readPracticeTime);

        readExplainBg = rootView.findViewById(R.id.readExplainBg);
        readExplainIcon = rootView.findViewById(R.id.readExplainIcoState);
        readExplainTime = rootView.findViewById(R.id.readExplainTime);

        toReadAllBg = rootView.findViewById(R.id.toReadAllBg);
        toReadExplainBg = rootView.findViewById(R.id.toReadExplainBg);
        toReportBg = rootView.findViewById(R.id.toReportBg);
    }

    /**
     * Called after a load whose tipType is above 1, with that value as status. It applies the same
     * refund and expiry checks as the stage rows before building a custom dialog.
     */
    private void showDdTestTip(Map<String, Object> dateMap, int status) {
        if (courseStatus < 0) {
            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
        } else if (isExpired == 1) {
            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
        } else {
            // The dialog is shown before its window content is replaced, and it cannot be
            // cancelled by back or an outside touch, so it closes only through the buttons wired
            // below.
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            alertDialog.show();
            alertDialog.getWindow().setGravity(Gravity.CENTER);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            // Width is set to match the screen after show, so the custom layout spans the full
            // width.
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.study_read_plan_other_dialog_v4);

            TextView dialogMsg = window.findViewById(R.id.dialogMsg);
            Button mButton01 = window.findViewById(R.id.mButton01);
            Button mButton02 = window.findViewById(R.id.mButton02);

            String msg = "";
            // Status 2 and 4 offer only ending the test, and 3 offers ending or another round. For
            // any other value the switch sets nothing, and the layout appears as inflated.
            switch (status) {
                case 2:
                    // The message is HTML so the score and button names can be coloured.
                    // examScoreText from the same load is inserted into it.
                    msg = "亲爱的" + app.session.getMemberInfo().getSname() + "同学，您本轮测试成绩为<font color='#e20000'>" + examScoreText + "分</font>！";
                    msg += "通过AI大数据分析，建议您点击<font color='#f9922d'>[结束DD测试]</font>按钮，";
                    msg += "结束DD测试后，系统将为您生成专属学习课程。";

                    dialogMsg.setText(Html.fromHtml(msg));

                    mButton01.setVisibility(View.VISIBLE);
                    mButton01.setText("结束DD测试");
                    mButton01.setBackgroundResource(R.drawable.bg_button_orange_corner_card);

                    mButton01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            finishDdTest();
                        }
                    });

                    // The second button is hidden and its listener cleared, leaving one action.
                    mButton02.setVisibility(View.GONE);
                    mButton02.setOnClickListener(null);

                    mButton02.setBackgroundResource(R.drawable.bg_button_orange_corner_card);
                    break;
                case 3:
                    msg = "亲爱的" + app.session.getMemberInfo().getSname() + "同学，您本轮测试成绩为<font color='#e20000'>" + examScoreText + "分</font>！";
                    msg += "通过AI大数据分析，建议您点击<font color='#f9922d'>[下一轮DD测试]</font>按钮继续测试，";
                    msg += "以便系统更准确的掌握您的学习水平，为您生成专属学习课程！";

                    dialogMsg.setText(Html.fromHtml(msg));

                    mButton01.setVisibility(View.VISIBLE);
                    mButton01.setText("结束DD测试");
                    mButton01.setBackgroundResource(R.drawable.bg_button_gray_corner);

                    mButton01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ending here needs a second confirmation. Only its positive button
                            // closes the main dialog and calls finishDdTest; cancel leaves the
                            // main dialog open.
                            new AlertDialog.Builder(context).setTitle("提示：").setMessage("AI系统建议您进行下一轮DD测试！\n如果确定要结束DD测试，系统会立刻为您生成学习课程！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                    finishDdTest();
                                }
                            }).setNegativeButton("取消", null).setCancelable(false).show();
                        }
                    });

                    mButton02.setVisibility(View.VISIBLE);
                    mButton02.setText("下一轮DD测试");
                    mButton02.setBackgroundResource(R.drawable.bg_button_orange_corner_card);

                    // Next round closes the dialog and opens the DD test screen with the whole
                    // load data map.
                    mButton02.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();

                            Intent intent = new Intent(context, StudyReadDDTest.class);
                            intent.putExtra("dateMap", (Serializable) dateMap);
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Same single-button layout as status 2, with a message saying the level test for
                // this book is complete.
                case 4:
                    msg = "亲爱的" + app.session.getMemberInfo().getSname() + "同学，您本轮测试成绩为<font color='#e20000'>" + examScoreText + "分</font>！";
                    msg += "且已完成了本册课程的DD水平测试，";
                    msg += "请点击<font color='#f9922d'>[结束DD测试]</font>按钮，系统将为您生成专属学习课程。";

                    dialogMsg.setText(Html.fromHtml(msg));

                    mButton01.setVisibility(View.VISIBLE);
                    mButton01.setText("结束DD测试");
                    mButton01.setBackgroundResource(R.drawable.bg_button_orange_corner_card);

                    mButton01.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            alertDialog.dismiss();
                            finishDdTest();
                        }
                    });

                    mButton02.setVisibility(View.GONE);
                    mButton02.setOnClickListener(null);

                    mButton02.setBackgroundResource(R.drawable.bg_button_orange_corner_card);
                    break;
            }
        }
    }

    /**
     * 未进行DD水平测试的提示弹窗
     */
    private void showNoExamDialog(Map<String, Object> dateMap) {
        if (courseStatus < 0) {
            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已退款，暂无法学习！").setPositiveButton("确定", null).show();
        } else if (isExpired == 1) {
            new AlertDialog.Builder(context).setTitle("提示：").setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！").setPositiveButton("确定", null).show();
        } else {
            final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            alertDialog.show();
            alertDialog.getWindow().setGravity(Gravity.CENTER);
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);
            alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            Window window = alertDialog.getWindow();
            window.setContentView(R.layout.study_read_noexam_dialog_v4);

            // The close icon only dismisses; nothing is reloaded.
            AliFontIconView toClose = window.findViewById(R.id.toClose);
            toClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            TextView textView = window.findViewById(R.id.sname);
            String sname = app.session.getMemberInfo().getSname();
            textView.setText(sname + " 同学您好，系统监测到您还未进行DD水平测试，系统会根据您的测试情况为您分配课程，快去测试吧！");

            textView = window.findViewById(R.id.bookmark);
            // Reads the bookmark key that loadStudyRead puts into this map just before calling, so
            // the map must come from that path.
            textView.setText("" + dateMap.get("bookmark"));

            // Starting the test closes the dialog and opens the DD test screen with the whole load
            // data map.
            Button startCourseBtn = window.findViewById(R.id.toStartExamCourse);
            startCourseBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();

                    Intent intent = new Intent(context, StudyReadDDTest.class);
                    intent.putExtra("dateMap", (Serializable) dateMap);
                    context.startActivity(intent);
                }
            });
        }
    }


    private void finishDdTest() {
        // Posts the end of the DD test for the current course and reloads on success so the rows
        // and tips show the new state. studyCourseInfoId needs courseInfo from an earlier load.
        // Each chained OkGo call returns a raw request type, hence the repeated casts back to
        // PostRequest.
        String studyCourseInfoId = "" + (int) ((double) courseInfo.get("studyCourseInfoId"));
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadDDTest/finishDDTest"))
                .tag(this))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .params("studyCourseId", studyCourseId))
                .params("studyCourseInfoId", studyCourseInfoId))
                .execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                    // A failed request only shows a toast; the rows keep their current state.
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        ToastUtils.showShortToast(context, "网络请求失败！");
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> body = response.body();
                        // Code "0" means success; any other code shows the server message and
                        // skips the reload.
                        if ("0".equals(body.getCode())) {
                            loadStudyRead();
                        } else {
                            ToastUtils.showShortToast(context, body.getMsg());
                        }
                    }
                });
    }

    private void loadStudyRead() {
        // With course id "0" no request is sent; the rows are just greyed.
        if ("0".equals(studyCourseId)) {
            resetRows();
        } else {
            // Shows the loading state; each path through the callback below sets success, empty or
            // error, except where the error helper handles it.
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
            // Difficulty is read from the session on every call, so a changed difficulty takes
            // effect on the next load.
            int readDifficulty = app.session.getMemberInfo().getReadDifficulty();
            ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyRead/index"))
                    .tag(this))
                    .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                    .params("studyCourseId", studyCourseId))
                    .params("planId", planId))
                    .params("difficulty", readDifficulty))
                    .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                        @Override
                        public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            // Network or parse errors go to the shared helper, together with the
                            // loading layout it updates.
                            handleRequestError(loadDataLayout, response);
                        }

                        @Override
                        public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                            Resp<Map<String, Object>> body = response.body();

                            if ("0".equals(body.getCode())) {
                                Map<String, Object> dateMap = body.getData();

                                // Null or empty data shows the empty state and leaves the rows and
                                // ids as they were.
                                if (dateMap != null && dateMap.size() > 0) {
                                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                    // The course id is overwritten from the response before
                                    // anything else. A server answer of 0 greys the rows and
                                    // stops, leaving courseInfo and the labels from earlier loads.
                                    studyCourseId = "" + (int) ((double) dateMap.get("studyCourseId"));
                                    if ("0".equals(studyCourseId)) {
                                        resetRows();
                                        return;
                                    }

                                    // The whole response map becomes courseInfo, which the stage
                                    // intents and finishDdTest read later.
                                    courseInfo = dateMap;
                                    bookmarkText.setText("" + dateMap.get("courseName"));

                                    textbookId = "" + (int) ((double) dateMap.get("textbookId"));
                                    // These four values gate every stage click and configure the
                                    // unit popup. Each must be present as a number or the unboxing
                                    // throws.
                                    isExpired = (int) ((double) dateMap.get("isExpired"));
                                    courseStatus = (int) ((double) dateMap.get("courseStatus"));
                                    tryType = (int) ((double) dateMap.get("tryType"));
                                    tryUnitId = (int) ((double) dateMap.get("tryUnitId"));
                                    examScoreText = "" + dateMap.get("readCourseExamScore");

                                    // A missing or null studyPlan key gives null, which
                                    // applyStudyPlan turns into all-grey rows.
                                    studyPlan = dateMap.get("studyPlan") == null ? null : (Map) dateMap.get("studyPlan");
                                    // Adds a bookmark key, copied from courseName, for
                                    // showNoExamDialog. Because this map is also courseInfo, the
                                    // key is kept there too.
                                    dateMap.put("bookmark", "" + dateMap.get("courseName"));
                                    applyStudyPlan(dateMap);
                                    // tipType picks a follow-up dialog after the rows are painted.
                                    // 1 opens the no-exam dialog, any value above 1 goes to
                                    // showDdTestTip, which handles 2, 3 and 4, and 0 or less opens
                                    // nothing.
                                    int tipType = (int) ((double) dateMap.get("tipType"));
                                    if (tipType == 1) {
                                        showNoExamDialog(dateMap);
                                    } else if (tipType > 1) {
                                        showDdTestTip(dateMap, tipType);
                                    }
                                } else {
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            } else {
                                // A non-zero code shows the server message and the error state,
                                // whose retry reruns this method.
                                ToastUtils.showShortToast(context, body.getMsg());
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    });
        }
    }

    /**
     * Base-class load entry point; it runs loadStudyRead with the ids set up in createContentView.
     */
    @Override
    protected void loadData() {
        loadStudyRead();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout_ attributes from the XML are
        // not applied here.
        rootView = inflater.inflate(R.layout.study_read_plan_v4, null);


        // Kept for the unit popup. The cast ties this fragment to StudyReadActivity as its host.
        activity5 = (StudyReadActivity) getActivity();

        // Read only here, so a mode change in the session is seen only when the view is created
        // again.
        studyReadMode = app.session.getMemberInfo().getStudyReadMode();
        // bindSelectors and bindViews must run before resetRows, which uses the views they look
        // up.
        bindSelectors();
        bindViews();
        resetRows();

        return (rootView);
    }

    /**
     * EventBus delivers these events on the main thread, so the handlers can update views
     * directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        // Code 56 switches the course. The session is updated as well, so bindSelectors starts
        // from this course the next time the view is created.
        if (event.getCode() == 56) {// 切换课程
            Map<String, Object> dateMap = (Map) event.getData();
            String thisStudyCourseId = "" + (int) ((double) dateMap.get("studyCourseId"));

            // Only a different course clears the unit choice and greys the rows; choosing the same
            // course again keeps them.
            if (!thisStudyCourseId.equals(studyCourseId)) {
                resetSelection();
            }
            studyCourseId = thisStudyCourseId;

            planId = "0";
            // planId starts as "0" and takes the event's value in string form only when that value
            // is not blank. Unlike the other branches, it is not cast through double, so a Double
            // 15.0 would become "15.0".
            if (!TextUtils2.isBlank("" + dateMap.get("planId"))) {
                planId = "" + dateMap.get("planId");
            }
            bookmarkText.setText("" + dateMap.get("bookName"));
            app.session.getMemberInfo().setStudyReadCourseId(studyCourseId);
            loadStudyRead();
        } else if (event.getCode() == 57) {//刷新当前进度
            // Code 57 reloads with the current course and plan ids unchanged.
            loadStudyRead();
        } else if (event.getCode() == 58) {//跳转到指定课程进度
            // Code 58 jumps to a given course and plan without resetting the selection or the
            // bookmark label. The load then replaces the labels from its response.
            Map<String, Object> dateMap = (Map) event.getData();
            studyCourseId = "" + (int) ((double) dateMap.get("studyCourseId"));
            planId = "" + (int) ((double) dateMap.get("planId"));
            loadStudyRead();
        }
    }
}
