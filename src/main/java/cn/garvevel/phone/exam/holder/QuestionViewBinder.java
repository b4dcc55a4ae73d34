/*
 * Fills recycled exam-question rows from one question's Map. Each holder type looks up its views
 * once, and a matching static bind method writes the code, stem, question id and options, then
 * restores the saved choice or typed answer from the map's op value, where "0" means unanswered.
 * Choice rows report a tap to ExamPagerActivity.recordAnswer as an option number in text form.
 * Text rows open showAnswerDialog, which writes the trimmed entry back into the row and passes it
 * to recordAnswer. Passage rows open showWebPopup, which renders the map's sname HTML through
 * loadHtml. Listening rows start audio through playAudioUrl, or through playAudio after
 * requestPlayAuth, and both paths set the activity's selectedIndex so the matching row shows the
 * animated play icon.
 */
package cn.garvevel.phone.exam.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

/**
 * Binds one exam question row per holder type. Each bind method fills the code, stem, id and up to
 * four options, wires the option clicks to ExamPagerActivity.recordAnswer, and restores the stored
 * choice from "op".
 *
 * 题型渲染
 *
 * 根据不同题型，把题目内容绑定到 ViewHolder，
 * 并绑定答案选择、点击弹窗等交互。
 *
 * Static binders that fill reusable question rows from one question's data map. Each binder resets
 * every view it touches, because a holder may still show the previous question it was bound to.
 *
 * 将各类试题数据绑定到对应的 ViewHolder
 *
 * 试题详情页面中各种题型试题的ListItem Holder以及对应的Holder初始化方法
 *
 * 试题视图管理
 *
 * Holds the view holders for the question list. Each holder resolves its child views once, in its
 * constructor, and the same instance is then rebound for other positions as the list recycles.
 * Binding code therefore has to set or clear every field it uses, or a recycled row keeps the
 * previous question's text, checked option or typed answer.
 */
public class QuestionViewBinder {

    /**
     * 阅读选择，带原文入口
     */
    static class ChoiceFourHolder extends BaseQuestionHolder {
        /**
         * toLookEssay is the tappable area that bindReadSelectQuestion wires to showWebPopup, so
         * the passage of the outer question opens in a popup above the list.
         */
        LinearLayout toLookEssay;//原文
        /**
         * questionNum carries the outer question code in full-width brackets, while code carries
         * the nested item code from itemQuestion. One row can therefore show both numbers, for
         * example （3） and 2、.
         */
        TextView questionNum;
        TextView code;
        TextView question;
        /**
         * answerLayout is the RadioGroup that holds option1 to option4. Binders call clearCheck on
         * it when the saved answer is "0".
         */
        RadioGroup answerLayout;
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;


        /**
         * Each lookup runs once, when the row is created. The adapter then reuses this holder for
         * other positions, so these references stay valid while the view contents change on every
         * bind.
         */
        ChoiceFourHolder(View itemView) {

            super(itemView);
            toLookEssay = itemView.findViewById(R.id.toLookEssay);
            questionNum = itemView.findViewById(R.id.questionNum);
            code = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            answerLayout = itemView.findViewById(R.id.questionAnswer);
            option1 = itemView.findViewById(R.id.option1);
            option2 = itemView.findViewById(R.id.option2);
            option3 = itemView.findViewById(R.id.option3);
            option4 = itemView.findViewById(R.id.option4);

        }
    }

    /**
     * 普通单选
     */
    static class SelectOneHolder extends BaseQuestionHolder {
        /**
         * bindSelectOneQuestion fills all of these on each bind. question shows the sname stem and
         * the four buttons show option1 to option4 with letter prefixes.
         */
        TextView code;
        TextView question;
        RadioGroup answerLayout;
        //单选题
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

        /**
         * The ids resolved here are the same ones the other four-option holders use. A layout fits
         * this holder only if it defines every one of them with a matching view type.
         */
        SelectOneHolder(View itemView) {

            super(itemView);
            code = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            answerLayout = itemView.findViewById(R.id.questionAnswer);
            option1 = itemView.findViewById(R.id.option1);
            option2 = itemView.findViewById(R.id.option2);
            option3 = itemView.findViewById(R.id.option3);
            option4 = itemView.findViewById(R.id.option4);

        }
    }

    /**
     * bindSelectSameQuestion is the binder that takes this holder. It fills the same seven views
     * as SelectOneHolder, and it also reads the stem from sname.
     */
    static class ChoicePanelHolder extends BaseQuestionHolder {
        TextView code;
        TextView question;
        RadioGroup answerLayout;
        //单选题
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

        /**
         * The lookups run once per inflated row. After that the fields are written on every bind
         * and never looked up again.
         */
        ChoicePanelHolder(View itemView) {
            super(itemView);
            code = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            answerLayout = itemView.findViewById(R.id.questionAnswer);
            //单选题
            option1 = itemView.findViewById(R.id.option1);
            option2 = itemView.findViewById(R.id.option2);
            option3 = itemView.findViewById(R.id.option3);
            option4 = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * bindSelectDiffQuestion takes this holder. It never writes a stem into question, only a
     * bracket placeholder, so the prompt is carried by the options alone.
     */
    static class SelectDiffHolder extends BaseQuestionHolder {
        TextView code;
        TextView question;
        RadioGroup answerLayout;
        //单选题
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

        /**
         * These are the same lookups as in the other four-option holders. Only the binder that
         * receives this type decides what question displays.
         */
        SelectDiffHolder(View itemView) {

            super(itemView);
            code = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            answerLayout = itemView.findViewById(R.id.questionAnswer);
            option1 = itemView.findViewById(R.id.option1);
            option2 = itemView.findViewById(R.id.option2);
            option3 = itemView.findViewById(R.id.option3);
            option4 = itemView.findViewById(R.id.option4);


        }
    }

    /**
     * Binds one sub-question of a passage. The outer map supplies the bracketed number, the id and
     * the passage link. The nested itemQuestion supplies the item code, the stem and the four
     * options. The saved answer is still read from the outer map's op, and every tap records
     * against the outer map and this row's position, not against itemQuestion.
     */
    static void bindReadSelectQuestion(Context context, ExamPagerActivity act, ChoiceFourHolder holder, int position, Map<String, Object> questionMap) {
        // null is passed as the view to keep, so every child of the bottom area is hidden. A
        // recycled row therefore never keeps a bottom panel left over from the question it showed
        // before.
        showOnlyChild(holder.bottomLayout, null);
        // Example: code "4" is shown as （4）, which puts the outer question number in full-width
        // brackets.
        holder.questionNum.setText("（" + questionMap.get("code") + "）");//题号
        holder.questionIdText.setVisibility(View.VISIBLE);
        // The cast requires id to be stored as a Double, and intValue drops any fraction, so
        // 1024.0 prints as 试题编号：1024. A missing id throws NullPointerException, and an Integer or
        // String throws ClassCastException.
        holder.questionIdText.setText("试题编号：" + ((Double) questionMap.get("id")).intValue());
        //原文
        holder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs on the click, not at bind time, so the popup and its WebView are built only
                // when the passage is requested. It shows the questionMap that was captured by
                // this bind.
                QuestionViewBinder.showWebPopup(context, act, questionMap);
            }
        });
        //内容
        Map itemQuestion = (Map) questionMap.get("itemQuestion");
        // Only a non-null itemQuestion updates the item code, the stem and the option buttons. The
        // op restore further down runs in either case.
        if (itemQuestion != null) {
            //小题号
            holder.code.setText(itemQuestion.get("itemCode") + "、");
            //试题
            holder.question.setText(itemQuestion.get("sname") + "、");
            // Concatenating with "" turns a missing key into the text "null". Whether an absent
            // option is hidden therefore depends on how TextUtils2.isBlank treats that text.
            String option1 = itemQuestion.get("option1") + "";
            // A non-blank option is shown with its letter and gets a listener that reports "1".
            // For example, option1 "at home" becomes "A. at home".
            if (!TextUtils2.isBlank(option1)) {
                holder.option1.setText(("A. " + option1));
                holder.option1.setVisibility(View.VISIBLE);
                holder.option1.setOnClickListener(new View.OnClickListener() {
                    // The handler checks the tapped button itself. It then passes the outer
                    // questionMap, the position captured at bind time and the option number as
                    // text to recordAnswer.
                    @Override
                    public void onClick(View v) {
                        ((RadioButton) v).setChecked(true);
                        act.recordAnswer(questionMap, position, "1");
                    }
                });
            } else {
                // A blank option is removed from the layout and its listener is cleared. A
                // recycled row therefore cannot report a choice that the current question does not
                // have.
                holder.option1.setVisibility(View.GONE);
                holder.option1.setOnClickListener(null);
            }
            // Options two to four follow the same pattern with B and "2", C and "3", D and "4".
            // Each listener holds its own literal answer rather than a shared variable.
            String option2 = itemQuestion.get("option2") + "";
            if (!TextUtils2.isBlank(option2)) {
                holder.option2.setText("B. " + option2);
                holder.option2.setVisibility(View.VISIBLE);
                holder.option2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RadioButton) v).setChecked(true);
                        act.recordAnswer(questionMap, position, "2");
                    }
                });
            } else {
                holder.option2.setVisibility(View.GONE);
                holder.option2.setOnClickListener(null);
            }
            String option3 = itemQuestion.get("option3") + "";
            if (!TextUtils2.isBlank(option3)) {
                holder.option3.setText("C. " + option3);
                holder.option3.setVisibility(View.VISIBLE);
                holder.option3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RadioButton) v).setChecked(true);
                        act.recordAnswer(questionMap, position, "3");
                    }
                });
            } else {
                holder.option3.setVisibility(View.GONE);
                holder.option3.setOnClickListener(null);
            }
            String option4 = itemQuestion.get("option4") + "";
            if (!TextUtils2.isBlank(option4)) {
                holder.option4.setText("D. " + option4);
                holder.option4.setVisibility(View.VISIBLE);
                holder.option4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RadioButton) v).setChecked(true);
                        act.recordAnswer(questionMap, position, "4");
                    }
                });
            } else {
                holder.option4.setVisibility(View.GONE);
                holder.option4.setOnClickListener(null);
            }
        }
        //已作答,根据情况改变选框
        String op = questionMap.get("op") + "";
        // op is the saved answer as text. "0" clears the group, "1" to "4" check the matching
        // button, and any other value, such as "null" from a missing key, leaves the checked state
        // unchanged.
        switch (op) {
            case "0":
                // clearCheck handles unanswered questions. A recycled group may still have a
                // button checked from the question this row showed before.
                holder.answerLayout.clearCheck();
                break;
            case "1":
                // Checking one button inside a RadioGroup unchecks its siblings. Restoring "1"
                // therefore also clears any other option that was left checked.
                holder.option1.setChecked(true);
                break;
            case "2":
                holder.option2.setChecked(true);
                break;
            case "3":
                holder.option3.setChecked(true);
                break;
            case "4":
                holder.option4.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Binds a four-option question whose prompt is carried by the options themselves. question
     * gets only a bracket placeholder, and option1 to option4 are read straight from questionMap.
     * The op restore works the same way as in the other fixed four-option binders.
     */
    static void bindSelectDiffQuestion(Context context, ExamPagerActivity act, SelectDiffHolder holder, int position, Map<String, Object> questionMap) {
        // Hides every child of bottomLayout, because this binder shows none of them.
        showOnlyChild(holder.bottomLayout, null);
        holder.code.setText(questionMap.get("code") + "、");
        holder.code.setVisibility(View.VISIBLE);
        // For this type the stem area always shows "(  )", whatever sname the map carries, because
        // sname is never read here.
        holder.question.setText("(  )");//影藏question
        holder.questionIdText.setVisibility(View.VISIBLE);
        // The id must be a Double. 56.0 prints as 试题编号：56, and intValue truncates a fractional
        // value instead of rounding it.
        holder.questionIdText.setText("试题编号：" + ((Double) questionMap.get("id")).intValue());
        //将数据映射到布局，绑定监听
        //选项
        String option1 = questionMap.get("option1") + "";
        // Option text is used as given. For example, option1 "cat" becomes "A. cat" on the first
        // button, and a tap on it records "1".
        if (!TextUtils2.isBlank(option1)) {
            holder.option1.setText("A. " + option1);
            holder.option1.setVisibility(View.VISIBLE);
            // The listener captures questionMap and position at bind time. Rebinding the holder
            // for another question replaces it with a new listener.
            holder.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "1");
                }
            });

        } else {
            // GONE is used rather than INVISIBLE, so a missing option takes no space and the
            // remaining options close up.
            holder.option1.setVisibility(View.GONE);
            holder.option1.setOnClickListener(null);
        }
        String option2 = questionMap.get("option2") + "";
        if (!TextUtils2.isBlank(option2)) {
            holder.option2.setText("B. " + option2);
            holder.option2.setVisibility(View.VISIBLE);
            holder.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "2");
                }
            });
        } else {
            holder.option2.setVisibility(View.GONE);
            holder.option2.setOnClickListener(null);
        }
        String option3 = questionMap.get("option3") + "";
        // A question with only three options leaves D hidden. Its listener is removed in the else
        // branch further down, so tapping where D used to be cannot report "4".
        if (!TextUtils2.isBlank(option3)) {
            holder.option3.setText("C. " + option3);
            holder.option3.setVisibility(View.VISIBLE);
            holder.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "3");
                }
            });
        } else {
            holder.option3.setVisibility(View.GONE);
            holder.option3.setOnClickListener(null);
        }
        String option4 = questionMap.get("option4") + "";
        if (!TextUtils2.isBlank(option4)) {
            holder.option4.setText("D. " + option4);
            holder.option4.setVisibility(View.VISIBLE);
            holder.option4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "4");
                }
            });
        } else {
            holder.option4.setVisibility(View.GONE);
            holder.option4.setOnClickListener(null);
        }

        //已作答,根据情况改变选框
        String op_res = questionMap.get("op") + "";
        // op is decoded as in the other choice binders. "0" clears the group, "1" to "4" check A
        // to D, and anything else leaves the group unchanged.
        switch (op_res) {
            case "0":
                // An unanswered question on a recycled row must clear the group explicitly.
                // Otherwise the previous question's checked button would still show.
                holder.answerLayout.clearCheck();
                break;
            case "1":
                holder.option1.setChecked(true);
                break;
            case "2":
                holder.option2.setChecked(true);
                break;
            case "3":
                holder.option3.setChecked(true);
                break;
            case "4":
                holder.option4.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Binds a plain single-choice question from the top-level map. It writes the code, the sname
     * stem, the id and up to four lettered options, then restores op.
     */
    static void bindSelectOneQuestion(Context context, ExamPagerActivity act, SelectOneHolder holder, int position, Map<String, Object> questionMap) {
        // The bottom area is hidden before anything else, so it stays hidden whatever happens to
        // the fields below.
        showOnlyChild(holder.bottomLayout, null);
        holder.code.setText(questionMap.get("code") + "、");
        holder.code.setVisibility(View.VISIBLE);
        // sname is set as plain text, so any markup in it is shown literally. A missing sname
        // shows the word null.
        holder.question.setText(questionMap.get("sname") + "");
        holder.questionIdText.setVisibility(View.VISIBLE);
        // Example: an id of 7.0 is shown as 试题编号：7.
        holder.questionIdText.setText("试题编号：" + ((Double) questionMap.get("id")).intValue());
        //将数据映射到布局，绑定监听
        //选项
        String option1 = questionMap.get("option1") + "";
        // A blank option hides its button. A question that has only option1 and option2 therefore
        // shows just A and B.
        if (!TextUtils2.isBlank(option1)) {
            holder.option1.setText("A. " + option1);
            holder.option1.setVisibility(View.VISIBLE);
            // A tap records "1" through recordAnswer. The button is checked first so the selection
            // shows immediately.
            holder.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "1");
                }
            });

        } else {
            // Clearing the listener matters for recycled rows. Without it, a hidden button would
            // keep a handler that is bound to the previous question's map.
            holder.option1.setVisibility(View.GONE);
            holder.option1.setOnClickListener(null);
        }
        String option2 = questionMap.get("option2") + "";
        if (!TextUtils2.isBlank(option2)) {
            holder.option2.setText("B. " + option2);
            holder.option2.setVisibility(View.VISIBLE);
            holder.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "2");
                }
            });
        } else {
            holder.option2.setVisibility(View.GONE);
            holder.option2.setOnClickListener(null);
        }
        String option3 = questionMap.get("option3") + "";
        // The third option works like the others. A filled option3 becomes "C. " plus the text,
        // and a tap on it records "3".
        if (!TextUtils2.isBlank(option3)) {
            holder.option3.setText("C. " + option3);
            holder.option3.setVisibility(View.VISIBLE);
            holder.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "3");
                }
            });
        } else {
            holder.option3.setVisibility(View.GONE);
            holder.option3.setOnClickListener(null);
        }
        String option4 = questionMap.get("option4") + "";
        if (!TextUtils2.isBlank(option4)) {
            holder.option4.setText("D. " + option4);
            holder.option4.setVisibility(View.VISIBLE);
            holder.option4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "4");
                }
            });
        } else {
            holder.option4.setVisibility(View.GONE);
            holder.option4.setOnClickListener(null);
        }

        //已作答,根据情况改变选框
        String op_res = questionMap.get("op") + "";
        // The string switch on op restores the saved choice. "0" clears the group, "1" to "4"
        // check A to D, and other values are ignored.
        switch (op_res) {
            case "0":
                holder.answerLayout.clearCheck();
                break;
            case "1":
                holder.option1.setChecked(true);
                break;
            case "2":
                holder.option2.setChecked(true);
                break;
            case "3":
                holder.option3.setChecked(true);
                break;
            case "4":
                holder.option4.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * Binds a single-choice question on a ChoicePanelHolder. The steps match
     * bindSelectOneQuestion, and the stem again comes from sname.
     */
    static void bindSelectSameQuestion(Context context, ExamPagerActivity act, ChoicePanelHolder holder, int position, Map<String, Object> questionMap) {
        // Every child of the bottom FrameLayout is hidden, since this row type never shows one.
        showOnlyChild(holder.bottomLayout, null);
        holder.code.setText(questionMap.get("code") + "、");
        holder.code.setVisibility(View.VISIBLE);
        holder.question.setText(questionMap.get("sname") + "");//直接显示question
        holder.questionIdText.setVisibility(View.VISIBLE);
        // The question id line requires a Double id. For example, 210.0 is shown as 试题编号：210.
        holder.questionIdText.setText("试题编号：" + ((Double) questionMap.get("id")).intValue());
        //将数据映射到布局，绑定监听
        //选项
        String option1 = questionMap.get("option1") + "";
        // The option texts come from the same map as the stem. A blank option1 hides the A button
        // entirely.
        if (!TextUtils2.isBlank(option1)) {
            holder.option1.setText("A. " + option1);
            holder.option1.setVisibility(View.VISIBLE);
            // The click handler captures questionMap and position, so the answer always goes to
            // the question that was bound when the listener was attached.
            holder.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "1");
                }
            });

        } else {
            // Dropping the listener together with the view keeps a hidden option from reporting an
            // answer.
            holder.option1.setVisibility(View.GONE);
            holder.option1.setOnClickListener(null);
        }
        String option2 = questionMap.get("option2") + "";
        if (!TextUtils2.isBlank(option2)) {
            holder.option2.setText("B. " + option2);
            holder.option2.setVisibility(View.VISIBLE);
            holder.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "2");
                }
            });
        } else {
            holder.option2.setVisibility(View.GONE);
            holder.option2.setOnClickListener(null);
        }
        String option3 = questionMap.get("option3") + "";
        if (!TextUtils2.isBlank(option3)) {
            holder.option3.setText("C. " + option3);
            holder.option3.setVisibility(View.VISIBLE);
            holder.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "3");
                }
            });
        } else {
            holder.option3.setVisibility(View.GONE);
            holder.option3.setOnClickListener(null);
        }
        String option4 = questionMap.get("option4") + "";
        if (!TextUtils2.isBlank(option4)) {
            holder.option4.setText("D. " + option4);
            holder.option4.setVisibility(View.VISIBLE);
            holder.option4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "4");
                }
            });
        } else {
            holder.option4.setVisibility(View.GONE);
            holder.option4.setOnClickListener(null);
        }

        //已作答,根据情况改变选框
        String op_res = questionMap.get("op") + "";
        // The saved answer is applied after all four buttons are configured, so checking a button
        // never targets a view that is about to be hidden by this bind.
        switch (op_res) {
            case "0":
                holder.answerLayout.clearCheck();
                break;
            case "1":
                holder.option1.setChecked(true);
                break;
            case "2":
                holder.option2.setChecked(true);
                break;
            case "3":
                holder.option3.setChecked(true);
                break;
            case "4":
                holder.option4.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * 填空训练题的 ViewHolder
     * This layout has no passage link and no question number, only code, question text and answer
     * field.
     */
    static class FillHolder extends BaseQuestionHolder {

        /**
         * bindFillTrain fills these views. codeText gets the code, questionText gets the qname
         * stem, and answerEdit shows the saved typed answer.
         */
        TextView codeText;
        TextView questionText;
        EditText answerEdit;

        /**
         * answerEdit is looked up under questionAnswer, the same id that the choice layouts use
         * for their RadioGroup. The view type behind that id decides which holder a layout fits.
         */
        FillHolder(View itemView) {
            super(itemView);

            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /** 句子填空题的 ViewHolder */
    static class FillAltHolder extends BaseQuestionHolder {

        /**
         * bindSentenceFill fills these three views. Tapping answerEdit opens the answer dialog
         * instead of the keyboard.
         */
        TextView codeText;
        TextView questionText;
        EditText answerEdit;

        /**
         * Each lookup runs once per inflated row, and every bind then rewrites the text in all
         * three views.
         */
        FillAltHolder(View itemView) {
            super(itemView);

            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /** 句型填空题的 ViewHolder */
    static class FillBlankHolder extends BaseQuestionHolder {

        /**
         * bindSentenceFillPattern fills these views. answerInput shows the text confirmed in
         * showAnswerDialog.
         */
        TextView codeView;
        TextView questionView;
        EditText answerInput;

        /**
         * The same three ids as the other typed-answer holders. Only the binder chosen for this
         * type differs.
         */
        FillBlankHolder(View itemView) {
            super(itemView);

            codeView = itemView.findViewById(R.id.questionCode);
            questionView = itemView.findViewById(R.id.question);
            answerInput = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /** 选择答语题的 ViewHolder，带“查看短文”入口 */
    static class EssayHolder extends BaseQuestionHolder {

        /**
         * bindFillSelect uses this holder. answerGroup is emptied and refilled with one lettered
         * RadioButton per choice on every bind.
         */
        LinearLayout toLookEssayLayout;
        TextView questionNumView;
        TextView codeView;
        TextView questionView;

        /** 动态生成的选项分组 */
        RadioGroup answerGroup;
        /**
         * The same field set as SentencePairHolder. The two stay separate types so the adapter can
         * tell the rows apart by class.
         */

        EssayHolder(View itemView) {
            // toLookEssayLayout opens the passage, and questionNumView shows the outer number in
            // brackets, while codeView shows the item code.
            super(itemView);

            toLookEssayLayout = itemView.findViewById(R.id.toLookEssay);
            questionNumView = itemView.findViewById(R.id.questionNum);
            codeView = itemView.findViewById(R.id.questionCode);
            questionView = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /** 首字母填空题的 ViewHolder */
    static class FillInitialHolder extends BaseQuestionHolder {

        /**
         * bindSentenceFillInitial fills these views, and answerInput opens showAnswerDialog when
         * tapped.
         */
        TextView codeView;
        TextView questionView;
        EditText answerInput;

        FillInitialHolder(View itemView) {
            super(itemView);

            codeView = itemView.findViewById(R.id.questionCode);
            questionView = itemView.findViewById(R.id.question);
            answerInput = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * 句子填空（fill from）题的 ViewHolder
     * The same lookups as the other text fill holders.
     */
    static class NoteAnswerHolder extends BaseQuestionHolder {

        /**
         * bindSentenceFillFrom fills these views.
         */
        TextView codeView;
        TextView questionView;
        EditText answerInput;

        NoteAnswerHolder(View itemView) {
            super(itemView);

            codeView = itemView.findViewById(R.id.questionCode);
            questionView = itemView.findViewById(R.id.question);
            answerInput = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /* =======================  句子英译中  ======================= */

    /** 句子英译中的 ViewHolder，带四个选项 */
    static class EnChoiceRowHolder extends BaseQuestionHolder {

        /**
         * bindSentenceEn fills these views. option1Button to option4Button correspond to the
         * recorded answers "1" to "4".
         */
        TextView codeView;
        TextView questionView;

        /** 选项分组 */
        RadioGroup answerGroup;

        RadioButton option1Button;

        RadioButton option2Button;

        RadioButton option3Button;

        RadioButton option4Button;

        /**
         * answerGroup must contain the four option buttons, so that a restored check on one of
         * them unchecks the others.
         */
        EnChoiceRowHolder(View itemView) {
            super(itemView);

            codeView = itemView.findViewById(R.id.questionCode);
            questionView = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);

            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
        }
    }

    /* =======================  句子中译英  ======================= */

    /**
     * 句子中译英的 ViewHolder
     *
     * 除了基类的通用控件外，还多了选择题相关控件。
     */
    static class ChoiceRowHolder extends BaseQuestionHolder {

        /**
         * bindSentenceCh fills these views. The option buttons report "1" to "4" and the group is
         * cleared for "0".
         */
        TextView codeView;
        TextView questionView;

        /** 选项分组 */
        RadioGroup answerGroup;

        RadioButton option1Button;

        RadioButton option2Button;

        RadioButton option3Button;

        RadioButton option4Button;

        /**
         * These are looked up once, like every holder here, and rebound for each position that
         * reuses the row.
         */
        ChoiceRowHolder(View itemView) {
            super(itemView);

            codeView = itemView.findViewById(R.id.questionCode);
            questionView = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);

            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * 句子中译英绑定
     *
     * 数据结构：
     * data 是一个 Map，里面保存当前题的所有信息。
     *
     * 常见字段：
     * - cname: 中文句子
     * - code: 题号
     * - option1~4: 四个选项
     * - op: 用户已选答案，"0" 表示未作答
     * - id: 试题编号
     *
     * @param context       上下文
     * @param activity      试卷页面对象，用来回调记录答案
     * @param holder        ViewHolder
     * @param position      当前题目在列表中的位置
     * @param data          当前题目的数据
     */
    static void bindSentenceCh(
            Context context,
            ExamPagerActivity activity,
            ChoiceRowHolder holder,
            int position,
            Map<String, Object> data
    ) {
        // 1. 清空底部区域
        showOnlyChild(holder.bottomLayout, null);

        // 2. 显示题号
        holder.codeView.setText(data.get("code") + "、");
        // The code gets an enumeration comma, so code 12 shows as 12、.
        holder.codeView.setVisibility(View.VISIBLE);

        // 3. 绑定中文句子
        holder.questionView.setText("" + data.get("cname"));

        // 4. 显示试题 id
        holder.questionIdText.setVisibility(View.VISIBLE);
        // The chain unboxes the Double and truncates it to an int, so 88.0 prints as 试题编号：88. A
        // null or non-Double id throws here, before any option is bound.
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        // 5. 绑定选项 1
        String a = "" + data.get("option1");
        // a holds each option's text in turn. For example, option1 "我是学生。" becomes "A. 我是学生。" on
        // the first button.
        if (!TextUtils2.isBlank(a)) {
            holder.option1Button.setText("A. " + a);
            holder.option1Button.setVisibility(View.VISIBLE);

            // 用户点击后：
            // 1) 选中当前选项
            // 2) 通知外层记录答案
            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton button = (RadioButton) v;
                    button.setChecked(true);
                    // The data map and the position are captured when the row is bound. The answer
                    // therefore goes to the question this row showed at that time.
                    activity.recordAnswer(data, position, "1");
                }
            });
        } else {
            // 没有选项1，就隐藏
            holder.option1Button.setVisibility(View.GONE);
            // With no option1 the listener is cleared as well as hidden, so the recycled button
            // cannot record "1" for this question.
            holder.option1Button.setOnClickListener(null);
        }

        // 6. 绑定选项 2
        a = "" + data.get("option2");
        // Reassigning a for the next option does not affect earlier listeners, because each
        // listener holds its own literal answer rather than a.
        if (!TextUtils2.isBlank(a)) {
            holder.option2Button.setText("B. " + a);
            holder.option2Button.setVisibility(View.VISIBLE);

            holder.option2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton button = (RadioButton) v;
                    button.setChecked(true);
                    activity.recordAnswer(data, position, "2");
                }
            });
        } else {
            holder.option2Button.setVisibility(View.GONE);
            holder.option2Button.setOnClickListener(null);
        }

        // 7. 绑定选项 3
        a = "" + data.get("option3");
        if (!TextUtils2.isBlank(a)) {
            holder.option3Button.setText("C. " + a);
            holder.option3Button.setVisibility(View.VISIBLE);

            holder.option3Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton button = (RadioButton) v;
                    button.setChecked(true);
                    activity.recordAnswer(data, position, "3");
                }
            });
        } else {
            holder.option3Button.setVisibility(View.GONE);
            holder.option3Button.setOnClickListener(null);
        }

        // 8. 绑定选项 4
        a = "" + data.get("option4");
        if (!TextUtils2.isBlank(a)) {
            holder.option4Button.setText("D. " + a);
            holder.option4Button.setVisibility(View.VISIBLE);

            holder.option4Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton button = (RadioButton) v;
                    button.setChecked(true);
                    activity.recordAnswer(data, position, "4");
                }
            });
        } else {
            holder.option4Button.setVisibility(View.GONE);
            holder.option4Button.setOnClickListener(null);
        }

        // 9. 回显用户已有答案
        //    "0" -> 未作答
        //    "1" -> A
        //    "2" -> B
        //    "3" -> C
        //    "4" -> D
        //    其他值不改动选中状态
        switch ("" + data.get("op")) {
            case "0":
                holder.answerGroup.clearCheck();
                break;
            case "1":
                holder.option1Button.setChecked(true);
                break;
            case "2":
                holder.option2Button.setChecked(true);
                break;
            case "3":
                holder.option3Button.setChecked(true);
                break;
            case "4":
                holder.option4Button.setChecked(true);
                break;
            default:
                break;
        }
    }

    /**
     * 句子英译中绑定
     *
     * 逻辑和中译英一样，只是题面字段从 cname 变成了 sname。
     */
    static void bindSentenceEn(
            Context context,
            ExamPagerActivity activity,
            EnChoiceRowHolder holder,
            int position,
            Map<String, Object> data
    ) {
        // Hides every child of bottomLayout, because this binder shows none of them.
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(data.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);

        // The English stem comes from sname. A missing key shows the text null.
        holder.questionView.setText("" + data.get("sname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        // As in bindSentenceCh, the id must be a Double and is truncated to an int. For example,
        // 45.0 shows as 试题编号：45.
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        String a = "" + data.get("option1");
        // Each option is shown only when it is not blank. Four filled options give four visible
        // buttons labelled A to D.
        if (!TextUtils2.isBlank(a)) {
            holder.option1Button.setText("A. " + a);
            holder.option1Button.setVisibility(View.VISIBLE);

            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton button = (RadioButton) v;
                    button.setChecked(true);
                    // A tap checks the button and reports "1" for this data map and position.
                    activity.recordAnswer(data, position, "1");
                }
            });
        } else {
            holder.option1Button.setVisibility(View.GONE);
            holder.option1Button.setOnClickListener(null);
        }

        // a is reused for option2. The listener created earlier for option1 keeps its own "1".
        a = "" + data.get("option2");
        if (!TextUtils2.isBlank(a)) {
            holder.option2Button.setText("B. " + a);
            holder.option2Button.setVisibility(View.VISIBLE);

            holder.option2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton button = (RadioButton) v;
                    button.setChecked(true);
                    activity.recordAnswer(data, position, "2");
                }
            });
        } else {
            holder.option2Button.setVisibility(View.GONE);
            holder.option2Button.setOnClickListener(null);
        }

        a = "" + data.get("option3");
        if (!TextUtils2.isBlank(a)) {
            holder.option3Button.setText("C. " + a);
            holder.option3Button.setVisibility(View.VISIBLE);

            holder.option3Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton button = (RadioButton) v;
                    button.setChecked(true);
                    activity.recordAnswer(data, position, "3");
                }
            });
        } else {
            holder.option3Button.setVisibility(View.GONE);
            holder.option3Button.setOnClickListener(null);
        }

        a = "" + data.get("option4");
        if (!TextUtils2.isBlank(a)) {
            holder.option4Button.setText("D. " + a);
            holder.option4Button.setVisibility(View.VISIBLE);

            holder.option4Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton button = (RadioButton) v;
                    button.setChecked(true);
                    activity.recordAnswer(data, position, "4");
                }
            });
        } else {
            holder.option4Button.setVisibility(View.GONE);
            holder.option4Button.setOnClickListener(null);
        }

        // 回显答案
        switch ("" + data.get("op")) {
            // "0" clears the whole group. "1" to "4" check a single button, which unchecks any
            // sibling through the RadioGroup.
            case "0":
                holder.answerGroup.clearCheck();
                break;
            case "1":
                holder.option1Button.setChecked(true);
                break;
            case "2":
                holder.option2Button.setChecked(true);
                break;
            case "3":
                holder.option3Button.setChecked(true);
                break;
            case "4":
                holder.option4Button.setChecked(true);
                break;
            default:
                break;
        }
    }

    /* =======================  句子填空类  ======================= */

    /**
     * 句子填空题绑定
     *
     * 答案输入框点击后弹出答案输入弹窗 showAnswerDialog(...)。
     */
    static void bindSentenceFillFrom(
            Context context,
            ExamPagerActivity activity,
            NoteAnswerHolder holder,
            int position,
            Map<String, Object> data
    ) {
        // Hides the bottom area first, so nothing from a previous question stays visible.
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(data.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);

        // The sentence with the blank comes from sname and is shown as plain text.
        holder.questionView.setText("" + data.get("sname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        // The id must be a Double. 300.0 shows as 试题编号：300.
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        /**
         * 输入框保持可用但不可获得焦点，
         * 这样点击时不会弹出键盘，而是打开答案输入弹窗。
         */
        holder.answerInput.setEnabled(true);
        // Both focus flags must be cleared. If focusable-in-touch-mode stayed on, the first tap
        // would focus the field instead of firing the click.
        holder.answerInput.setFocusable(false);
        holder.answerInput.setFocusableInTouchMode(false);
        holder.answerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped EditText is passed in, so the dialog can prefill from it and write
                // the confirmed text back into it.
                QuestionViewBinder.showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });

        // 回显用户已经填写的答案
        String answer = "" + data.get("op");
        // Any op other than "0" is shown as the typed answer, for example "was built". An answer
        // that is exactly "0" therefore shows as empty.
        if (!"0".equals(answer)) {
            holder.answerInput.setText(answer);
        } else {
            holder.answerInput.setText("");
        }
    }

    /**
     * 句子填空题
     *
     * 和 bindSentenceFillFrom 逻辑一样，只是绑定的 ViewHolder 不同。
     */
    static void bindSentenceFill(
            Context context,
            ExamPagerActivity activity,
            FillAltHolder holder,
            int position,
            Map<String, Object> data
    ) {
        // Like every binder here, this starts by hiding the bottom area.
        showOnlyChild(holder.bottomLayout, null);

        holder.codeText.setText(data.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);

        // The stem comes from sname and the code gets a trailing 、.
        holder.questionText.setText("" + data.get("sname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        holder.answerEdit.setEnabled(true);
        holder.answerEdit.setFocusable(false);
        // The field looks like an input but takes no focus, so a tap only fires the click listener
        // below.
        holder.answerEdit.setFocusableInTouchMode(false);
        holder.answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens showAnswerDialog for this question and position. The dialog writes
                // the trimmed answer back into the same field.
                QuestionViewBinder.showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });

        // 回显答案
        String answer = "" + data.get("op");
        // An empty field means op is "0". Otherwise the saved text is put back, so a recycled row
        // never shows another question's answer.
        if (!"0".equals(answer)) {
            holder.answerEdit.setText(answer);
        } else {
            holder.answerEdit.setText("");
        }
    }

    /**
     * 首字母填空题
     *
     * 点击答案输入框后弹出答案输入弹窗，而不是系统键盘。
     */
    static void bindSentenceFillInitial(
            Context context,
            ExamPagerActivity activity,
            FillInitialHolder holder,
            int position,
            Map<String, Object> data
    ) {
        // The bottom area is cleared before the question is bound.
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(data.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);

        // The stem with the initial-letter hints is shown from sname as plain text.
        holder.questionView.setText("" + data.get("sname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        holder.answerInput.setEnabled(true);
        holder.answerInput.setFocusable(false);
        // Keeping the view enabled but unfocusable leaves it looking like a normal input, while
        // the keyboard never opens from the list.
        holder.answerInput.setFocusableInTouchMode(false);
        holder.answerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap hands over the data map and the position, so the dialog records the answer
                // against this question.
                QuestionViewBinder.showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });

        // 回显已保存的答案
        String answer = "" + data.get("op");
        // op "0" shows an empty field. Any other text, such as "beautiful", is shown exactly as
        // saved.
        if (!"0".equals(answer)) {
            holder.answerInput.setText(answer);
        } else {
            holder.answerInput.setText("");
        }
    }

    /**
     * 句型填空题
     *
     * 点击答案输入框后弹出答案输入弹窗。
     */
    static void bindSentenceFillPattern(
            Context context,
            ExamPagerActivity activity,
            FillBlankHolder holder,
            int position,
            Map<String, Object> data
    ) {
        // Starts with the bottom area hidden, like the other fill binders.
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(data.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);

        // The pattern sentence is shown from sname.
        holder.questionView.setText("" + data.get("sname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        holder.answerInput.setEnabled(true);
        holder.answerInput.setFocusable(false);
        // Clearing focusability means the tap is delivered as a click, which is what opens the
        // dialog.
        holder.answerInput.setFocusableInTouchMode(false);
        holder.answerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives the EditText that was tapped, which is this row's
                // answerInput.
                QuestionViewBinder.showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });

        // 回显答案
        String answer = "" + data.get("op");
        // The saved answer is put back on every bind. "0" is treated as unanswered and shows as an
        // empty field.
        if (!"0".equals(answer)) {
            holder.answerInput.setText(answer);
        } else {
            holder.answerInput.setText("");
        }
    }

    /**
     * 选择答语题
     *
     * 根据 itemSum 动态生成字母选项按钮 A、B、C...
     */
    static void bindFillSelect(
            Context context,
            ExamPagerActivity activity,
            EssayHolder holder,
            int position,
            Map<String, Object> data
    ) {
        // Every bottom child is hidden, because this row type never shows one.
        showOnlyChild(holder.bottomLayout, null);

        // 顶部显示题号
        holder.questionNumView.setText("（" + data.get("code") + "）");
        // codeView is made visible here. Its text is set only when itemQuestion exists.
        holder.codeView.setVisibility(View.VISIBLE);

        // The id line is shown for every bind. 12.0 appears as 试题编号：12.
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        // 点击“查看短文”
        holder.toLookEssayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The passage popup shows the outer data map's sname, not the item's.
                QuestionViewBinder.showWebPopup(context, activity, data);
            }
        });

        // Only with itemQuestion present are the item code, the fixed instruction and the lettered
        // buttons produced. Without it, answerGroup is not rebuilt by this bind.
        Map item = (Map) data.get("itemQuestion");

        if (item != null) {
            holder.codeView.setText(item.get("itemCode") + "、");
            holder.questionView.setText("从 B栏中选出 A栏的正确答语。");

            // itemSum 表示可选的答语数量
            int sum = (int) ((double) ((Double) data.get("itemSum")));
            // itemSum is read from the outer map as a Double, so 5.0 gives five buttons, A to E.
            // The array holds 26 letters, so an itemSum above 26 throws
            // ArrayIndexOutOfBoundsException.
            String[] bc = new String[]{
                    "A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

            // removeAllViews drops the buttons made by an earlier bind of this holder. Without it,
            // a recycled row would stack the old letters and the new ones.
            holder.answerGroup.removeAllViews();

            // 当前用户已选的答案编号
            int op = Integer.parseInt("" + data.get("op"));

            // 动态创建 RadioButton
            for (int i = 0; i < sum; i++) {
                // a is the 1-based answer value, so index 0 gives "A" and records "1". op was
                // parsed just above and must be an integer text; "null" or a typed word throws
                // NumberFormatException before any button is built.
                int a = i + 1;
                RadioButton button = new RadioButton(context);

                RadioGroup.LayoutParams params =
                        new RadioGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );

                // The margins are 5 dp horizontal and 8 dp vertical, converted to pixels for the
                // screen density. The 5 dp value is also reused as the left padding between the
                // circle and the letter.
                int margin = StatusBarUtil.dp2px(context, 5.0F);
                int padding = StatusBarUtil.dp2px(context, 8.0F);
                params.setMargins(margin, padding, margin, padding);
                button.setLayoutParams(params);

                // A B C D ...
                button.setText(bc[i]);
                // The letters are 16 sp, so they scale with the user's font size setting.
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                button.setGravity(Gravity.CENTER_VERTICAL);
                button.setPadding(margin, 0, 0, 0);
                button.setTextColor(context.getResources().getColor(R.color.text_black));

                // 点击时只保留当前按钮选中，并记录答案
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The click walks every child of answerGroup and unchecks all of them
                        // except the tapped view, so exactly one letter stays checked. For
                        // example, tapping C after B unchecks B, checks C and records "3".
                        int childs = holder.answerGroup.getChildCount();
                        for (int j = 0; j < childs; j++) {
                            RadioButton button = (RadioButton) holder.answerGroup.getChildAt(j);
                            if (button != v) {
                                button.setChecked(false);
                            } else {
                                ((RadioButton) v).setChecked(true);
                            }
                        }
                        // The answer is the 1-based index as text, not the letter. Choosing "B"
                        // records "2".
                        activity.recordAnswer(data,position,""+a);
                    }
                });

                // clearCheck runs on every pass, before the new button is added, so it only
                // affects buttons already in the group. The state of each new button is then set
                // directly from op.
                holder.answerGroup.clearCheck();

                // 例如 op = 2，则表示第 2 个选项被选中
                if (op == a) {
                    // Example: op 2 checks the second button, "B". op 0 matches no button, so all
                    // of them stay unchecked.
                    button.setChecked(true);
                } else {
                    button.setChecked(false);
                }

                // Buttons are appended in order, so child index j corresponds to answer j+1. The
                // click handler relies on that.
                holder.answerGroup.addView(button);
            }
        }
    }

    /**
     * 填空训练题
     *
     * 题面取 qname，点击答案输入框后弹出答案输入弹窗。
     */
    static void bindFillTrain(
            Context context,
            ExamPagerActivity activity,
            FillHolder holder,
            int position,
            Map<String, Object> data
    ) {
        // The bottom area is hidden at the start of every bind.
        showOnlyChild(holder.bottomLayout, null);

        holder.codeText.setText(data.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);

        // This type takes its stem from qname rather than sname. A missing qname shows the text
        // null.
        holder.questionText.setText("" + data.get("qname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        holder.answerEdit.setEnabled(true);
        holder.answerEdit.setFocusable(false);
        // The answer field stays enabled but unfocusable, so a tap opens the dialog.
        holder.answerEdit.setFocusableInTouchMode(false);
        holder.answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog receives this question's map and position, and it writes the
                // confirmed text into the tapped field.
                QuestionViewBinder.showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });

        // 回显答案
        String answer = "" + data.get("op");
        // op "0" clears the field. Any other saved text, for example "went", is shown as typed.
        if (!"0".equals(answer)) {
            holder.answerEdit.setText(answer);
        } else {
            holder.answerEdit.setText("");
        }
    }

  /**
   * bindSentenceFillWrong fills these views. answerEdit shows the saved text and opens the answer
   * dialog when tapped.
   */
  static class SentenceFillWrongHolder extends BaseQuestionHolder{

    TextView codeView;
    TextView questionView;
    EditText answerEdit;

    /**
     * These are the same three ids as the other typed-answer holders. Any layout used with this
     * holder must provide all three.
     */
    SentenceFillWrongHolder(View itemView) {
      super(itemView);
      codeView = itemView.findViewById(R.id.questionCode);
      questionView = itemView.findViewById(R.id.question);
      answerEdit = itemView.findViewById(R.id.questionAnswer);
    }
  }

  /**
   * Binds a sentence for typed correction. It sets the code, the sname stem and the id, then turns
   * the answer field into a tap target for showAnswerDialog and restores the saved text from op.
   */
  static void bindSentenceFillWrong(final Context context, final ExamPagerActivity activity, final SentenceFillWrongHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    holder.codeView.setText(dataMap.get("code") + "、");
    holder.codeView.setVisibility(View.VISIBLE);
    holder.questionView.setText(dataMap.get("sname") + "");
    holder.questionIdText.setVisibility(View.VISIBLE);
    // The Double is unboxed and cast, so any fraction is dropped. 77.0 prints as 试题编号：77.
    holder.questionIdText.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    holder.answerEdit.setEnabled(true);
    holder.answerEdit.setFocusable(false);
    // Both focus flags are off, so the first tap fires onClick instead of focusing the field.
    holder.answerEdit.setFocusableInTouchMode(false);
    holder.answerEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The dialog gets dataMap and index, which were captured at bind time. The recorded answer
        // goes to the question this row showed when bound.
        showAnswerDialog(context, activity, dataMap, index, (EditText) v);
      }
    });
    // "0" marks a question that has not been answered yet
    String op = dataMap.get("op") + "";
    // "0" maps to an empty field. Otherwise op itself is shown, such as "is → are".
    if(!"0".equals(op)) {
      holder.answerEdit.setText(op);
    }else{
      holder.answerEdit.setText("");
    }
  }

  /**
   * Holder for a matching question: an essay link, a number, and a radio group whose buttons are
   * created at bind time.
   * The same lookups as EssayHolder, including questionNum and toLookEssay. Any change to one
   * should be mirrored in the other unless the layouts differ.
   */
  static class SentencePairHolder extends BaseQuestionHolder{
    /**
     * bindSentencePair fills these views and builds the lettered RadioButtons inside answerView on
     * each bind.
     */
    LinearLayout essayLayout;
    TextView numView;
    TextView codeView;
    TextView questionView;
    RadioGroup answerView;

    /**
     * answerView is declared as a RadioGroup, so the questionAnswer view in this layout must be a
     * RadioGroup.
     */
    SentencePairHolder(View itemView) {
      super(itemView);
      essayLayout = itemView.findViewById(R.id.toLookEssay);
      numView = itemView.findViewById(R.id.questionNum);
      codeView = itemView.findViewById(R.id.questionCode);
      questionView = itemView.findViewById(R.id.question);
      answerView = itemView.findViewById(R.id.questionAnswer);
    }
  }

  /**
   * Binds a matching item. It shows the outer number and id and links the passage. If itemQuestion
   * exists, it rebuilds one lettered RadioButton per choice counted by itemSum and restores op by
   * index. A tap records the 1-based index of the chosen letter.
   */
  static void bindSentencePair(final Context context, final ExamPagerActivity activity, final SentencePairHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    // The outer code goes in full-width brackets, so code 2 shows as （2）.
    holder.numView.setText("（" + dataMap.get("code") + "）");
    // codeView is shown before its text is set. Its text comes from itemQuestion further down.
    holder.codeView.setVisibility(View.VISIBLE);
    holder.questionIdText.setVisibility(View.VISIBLE);
    holder.questionIdText.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    holder.essayLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The popup shows the outer dataMap's sname with the id footer, built at the moment of the
        // click.
        showWebPopup(context, activity, dataMap);
      }
    });
    // With no itemQuestion, the item code, the instruction and the answer buttons are not touched
    // by this bind.
    final Map itemQuestion = (Map) dataMap.get("itemQuestion");
    if(itemQuestion != null){
      holder.codeView.setText(itemQuestion.get("itemCode") + "、");
      holder.questionView.setText("从 B栏中选出 A栏的正确答语。");
      // itemSum must be a Double in the map. 4.0 yields four buttons, A to D, and more than 26
      // would run past the letter array.
      int itemSum = (int)((Double)dataMap.get("itemSum")).doubleValue();
      final String[] arr = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
      // The buttons from a previous bind are removed first, so the group holds exactly itemSum
      // buttons after this loop.
      holder.answerView.removeAllViews();
      // op must be an integer in text form. The value "0" matches no button, so every new button
      // starts unchecked.
      int op = Integer.parseInt(dataMap.get("op") + "");
      for(int i=0; i<itemSum; i++){
        // n is final, so each click handler keeps its own 1-based number. The loop variable i
        // cannot be captured because it changes.
        final int n = i+1;
        RadioButton radioButton = new RadioButton(context);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        int h5 = StatusBarUtil.dp2px(context, 5.0F);
        int h8 = StatusBarUtil.dp2px(context, 8.0F);
        params.setMargins(h5, h8, h5, h8);
        radioButton.setLayoutParams(params);
        radioButton.setText(arr[i]);
        radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        radioButton.setGravity(Gravity.CENTER_VERTICAL);
        radioButton.setPadding(h5, 0, 0, 0);
        radioButton.setTextColor(context.getResources().getColor(R.color.text_black));
        radioButton.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The handler unchecks every other child and checks the tapped one, so exactly one
            // letter remains selected.
            int count = holder.answerView.getChildCount();
            for(int i=0; i<count; i++){
              RadioButton child = (RadioButton) holder.answerView.getChildAt(i);
              if(child != view){
                child.setChecked(false);
              }else{
                ((RadioButton)view).setChecked(true);
              }
            }
            // The answer is recorded as the number text, so picking "D" records "4".
            activity.recordAnswer(dataMap, index, n + "");
          }
        });
        // Called before each addView, so it only affects buttons that are already in the group.
        // The new button's state is then set from op.
        holder.answerView.clearCheck();
        // Example: op 3 checks the third button, "C". All other buttons are explicitly unchecked.
        if(op == n){
          radioButton.setChecked(true);
        }else{
          radioButton.setChecked(false);
        }
        // Adding in loop order keeps child index j aligned with answer j+1.
        holder.answerView.addView(radioButton);
      }
    }
  }

  /**
   * Holder for a two-line prompt, a translation and a sentence, with one dialog-driven answer
   * field.
   * Two question texts share one EditText answer.
   */
  static class DoubleQuestionEditHolder extends BaseQuestionHolder{

    /**
     * bindSentenceTransFill fills these views. question1View shows the translation, question2View
     * shows the sentence, and answerEdit holds the single typed answer.
     */
    TextView codeView;
    TextView question1View;
    TextView question2View;
    EditText answerEdit;

    /**
     * question1 and question2 are separate ids, so this holder needs a layout that defines both,
     * as well as questionAnswer as an EditText.
     */
    DoubleQuestionEditHolder(View itemView) {
      super(itemView);
      codeView = itemView.findViewById(R.id.questionCode);
      question1View = itemView.findViewById(R.id.question1);
      question2View = itemView.findViewById(R.id.question2);
      answerEdit = itemView.findViewById(R.id.questionAnswer);
    }
  }

  /**
   * bindSentenceSelectFill uses this holder. The passage link, the bracketed outer number and the
   * item code share one row with a typed answer field.
   */
  static class EssayAltHolder extends BaseQuestionHolder{
    LinearLayout essayLayout;
    TextView numView;
    TextView codeView;
    TextView questionView;
    EditText answerEdit;

    /**
     * answerEdit must be an EditText in this layout, although the choice layouts use the same
     * questionAnswer id for a RadioGroup.
     */
    EssayAltHolder(View itemView) {
      super(itemView);
      essayLayout = itemView.findViewById(R.id.toLookEssay);
      numView = itemView.findViewById(R.id.questionNum);
      codeView = itemView.findViewById(R.id.questionCode);
      questionView = itemView.findViewById(R.id.question);
      answerEdit = itemView.findViewById(R.id.questionAnswer);
    }
  }

  /**
   * Binds a passage-based fill item. It shows the outer number and id and links the passage. If
   * itemQuestion exists, it shows the item code and a fixed instruction, turns the answer field
   * into a tap target for showAnswerDialog and restores op.
   */
  static void bindSentenceSelectFill(final Context context, final ExamPagerActivity activity, final EssayAltHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    // The outer code goes in full-width brackets, for example （5）.
    holder.numView.setText("（" + dataMap.get("code") + "）");
    holder.questionIdText.setVisibility(View.VISIBLE);
    holder.questionIdText.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    holder.essayLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // A tap on the passage link opens the popup for the outer question, and the popup includes
        // the id footer.
        showWebPopup(context, activity, dataMap);
      }
    });
    // Everything after this check depends on itemQuestion. When it is null, the answer field is
    // neither wired nor reset by this bind.
    final Map itemQuestion = (Map) dataMap.get("itemQuestion");
    if(itemQuestion != null){
      holder.codeView.setText(itemQuestion.get("itemCode") + "、");
      // The item code view is made visible only on this branch.
      holder.codeView.setVisibility(View.VISIBLE);
      holder.questionView.setText("根据句子内容，填写下列句子。");
      holder.answerEdit.setEnabled(true);
      holder.answerEdit.setFocusable(false);
      holder.answerEdit.setFocusableInTouchMode(false);
      // The dialog records against dataMap, the outer question, not against itemQuestion.
      holder.answerEdit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showAnswerDialog(context, activity, dataMap, index, (EditText) v);
        }
      });
      String op = dataMap.get("op") + "";
      // A saved answer other than "0" is shown as is. "0" empties the field.
      if(!"0".equals(op)) {
        holder.answerEdit.setText(op);
      }else{
        holder.answerEdit.setText("");
      }
    }
  }

  /**
   * Binds a translation-supported fill. The first line shows translation, the second shows sname,
   * and the typed answer goes through showAnswerDialog.
   */
  static void bindSentenceTransFill(final Context context, final ExamPagerActivity activity, final DoubleQuestionEditHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    holder.codeView.setText(dataMap.get("code") + "、");
    holder.codeView.setVisibility(View.VISIBLE);
    // The translation key is read without a fallback. A missing translation shows the text null.
    holder.question1View.setText(dataMap.get("translation") + "");
    // The sentence to complete comes from sname and appears below the translation.
    holder.question2View.setText(dataMap.get("sname") + "");
    holder.questionIdText.setVisibility(View.VISIBLE);
    holder.questionIdText.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    holder.answerEdit.setEnabled(true);
    holder.answerEdit.setFocusable(false);
    // The field takes no focus, so the keyboard never opens from the list and the tap goes to the
    // dialog.
    holder.answerEdit.setFocusableInTouchMode(false);
    holder.answerEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The confirmed text is written into this row's answerEdit and sent to recordAnswer.
        showAnswerDialog(context, activity, dataMap, index, (EditText) v);
      }
    });
    String op = dataMap.get("op") + "";
    // op "0" shows an empty field. Any other saved answer is shown exactly as stored.
    if(!"0".equals(op)) {
      holder.answerEdit.setText(op);
    }else{
      holder.answerEdit.setText("");
    }
  }

  /**
   * bindSituationCh fills these views. The four option buttons report "1" to "4".
   */
  static class ChoiceGridHolder extends BaseQuestionHolder{
    TextView codeView;
    TextView questionView;
    RadioGroup answerView;
    RadioButton option1Button;
    RadioButton option2Button;
    RadioButton option3Button;
    RadioButton option4Button;

    /**
     * Uses the same ids as the other four-option holders, so the layout must define all seven.
     */
    ChoiceGridHolder(View itemView) {
      super(itemView);
      codeView = itemView.findViewById(R.id.questionCode);
      questionView = itemView.findViewById(R.id.question);
      answerView = itemView.findViewById(R.id.questionAnswer);
      option1Button = itemView.findViewById(R.id.option1);
      option2Button = itemView.findViewById(R.id.option2);
      option3Button = itemView.findViewById(R.id.option3);
      option4Button = itemView.findViewById(R.id.option4);
    }
  }

  /**
   * Binds a situational single-choice question: the code, the sname stem, the id and up to four
   * lettered options, with op restored at the end.
   */
  static void bindSituationCh(final Context context, final ExamPagerActivity activity, final ChoiceGridHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    holder.codeView.setText(dataMap.get("code") + "、");
    holder.codeView.setVisibility(View.VISIBLE);
    // The situation text comes from sname and is shown as plain text.
    holder.questionView.setText(dataMap.get("sname") + "");
    holder.questionIdText.setVisibility(View.VISIBLE);
    // The id must be a Double. 64.0 shows as 试题编号：64.
    holder.questionIdText.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    String opa = dataMap.get("option1") + "";
    // Only non-blank options are shown. option1 "Thank you." becomes "A. Thank you.".
    if(!TextUtils2.isBlank(opa)) {
      holder.option1Button.setText("A. " + opa);
      holder.option1Button.setVisibility(View.VISIBLE);
      holder.option1Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RadioButton)view).setChecked(true);
          // index is the position captured at bind time, so the recorded answer goes to the
          // question this row showed then.
          activity.recordAnswer(dataMap, index , "1");
        }
      });
    }else{
      // A blank option is hidden and loses its listener, so it cannot record an answer.
      holder.option1Button.setVisibility(View.GONE);
      holder.option1Button.setOnClickListener(null);
    }
    String opb = dataMap.get("option2") + "";
    if(!TextUtils2.isBlank(opb)) {
      holder.option2Button.setText("B. " + opb);
      holder.option2Button.setVisibility(View.VISIBLE);
      holder.option2Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RadioButton)view).setChecked(true);
          activity.recordAnswer(dataMap, index , "2");
        }
      });
    }else{
      holder.option2Button.setVisibility(View.GONE);
      holder.option2Button.setOnClickListener(null);
    }
    String opc = dataMap.get("option3") + "";
    if(!TextUtils2.isBlank(opc)) {
      holder.option3Button.setText("C. " + opc);
      holder.option3Button.setVisibility(View.VISIBLE);
      holder.option3Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RadioButton)view).setChecked(true);
          activity.recordAnswer(dataMap, index , "3");
        }
      });
    }else{
      holder.option3Button.setVisibility(View.GONE);
      holder.option3Button.setOnClickListener(null);
    }
    String opd = dataMap.get("option4") + "";
    if(!TextUtils2.isBlank(opd)) {
      holder.option4Button.setText("D. " + opd);
      holder.option4Button.setVisibility(View.VISIBLE);
      holder.option4Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RadioButton)view).setChecked(true);
          activity.recordAnswer(dataMap, index , "4");
        }
      });
    }else{
      holder.option4Button.setVisibility(View.GONE);
      holder.option4Button.setOnClickListener(null);
    }
    String op = dataMap.get("op") + "";
    // The switch has no default case, so values other than "0" to "4" leave the group as it is.
    switch (op){
      case "0" :
        // Unanswered questions clear the group, which removes any check left over from the row's
        // previous question.
        holder.answerView.clearCheck();
        break;
      case "1" :
        holder.option1Button.setChecked(true);
        break;
      case "2" :
        holder.option2Button.setChecked(true);
        break;
      case "3" :
        holder.option3Button.setChecked(true);
        break;
      case "4" :
        holder.option4Button.setChecked(true);
        break;
    }
  }

  /**
   * bindSituationEn fills these views. The seven fields are the same as in ChoiceGridHolder.
   */
  static class ChoiceListHolder extends BaseQuestionHolder{
    TextView codeView;
    TextView questionView;
    RadioGroup answerView;
    RadioButton option1Button;
    RadioButton option2Button;
    RadioButton option3Button;
    RadioButton option4Button;

    /**
     * The lookups run once, and every bind then rewrites the texts, the visibility and the
     * listeners of the four buttons.
     */
    ChoiceListHolder(View itemView) {
      super(itemView);
      codeView = itemView.findViewById(R.id.questionCode);
      questionView = itemView.findViewById(R.id.question);
      answerView = itemView.findViewById(R.id.questionAnswer);
      option1Button = itemView.findViewById(R.id.option1);
      option2Button = itemView.findViewById(R.id.option2);
      option3Button = itemView.findViewById(R.id.option3);
      option4Button = itemView.findViewById(R.id.option4);
    }
  }

  /**
   * Binds the English situational choice question. Its steps match bindSituationCh.
   */
  static void bindSituationEn(final Context context, final ExamPagerActivity activity, final ChoiceListHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    holder.codeView.setText(dataMap.get("code") + "、");
    holder.codeView.setVisibility(View.VISIBLE);
    // The stem is read from sname. A missing sname shows the text null.
    holder.questionView.setText(dataMap.get("sname") + "");
    holder.questionIdText.setVisibility(View.VISIBLE);
    holder.questionIdText.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    String opa = dataMap.get("option1") + "";
    // A non-blank option gets the letter A and a listener that records "1".
    if(!TextUtils2.isBlank(opa)) {
      holder.option1Button.setText("A. " + opa);
      holder.option1Button.setVisibility(View.VISIBLE);
      holder.option1Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RadioButton)view).setChecked(true);
          // The handler checks the tapped button before recording, so the UI shows the choice
          // without waiting for a rebind.
          activity.recordAnswer(dataMap, index , "1");
        }
      });
    }else{
      holder.option1Button.setVisibility(View.GONE);
      holder.option1Button.setOnClickListener(null);
    }
    String opb = dataMap.get("option2") + "";
    if(!TextUtils2.isBlank(opb)) {
      holder.option2Button.setText("B. " + opb);
      holder.option2Button.setVisibility(View.VISIBLE);
      holder.option2Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RadioButton)view).setChecked(true);
          activity.recordAnswer(dataMap, index , "2");
        }
      });
    }else{
      holder.option2Button.setVisibility(View.GONE);
      holder.option2Button.setOnClickListener(null);
    }
    String opc = dataMap.get("option3") + "";
    if(!TextUtils2.isBlank(opc)) {
      holder.option3Button.setText("C. " + opc);
      holder.option3Button.setVisibility(View.VISIBLE);
      holder.option3Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RadioButton)view).setChecked(true);
          activity.recordAnswer(dataMap, index , "3");
        }
      });
    }else{
      holder.option3Button.setVisibility(View.GONE);
      holder.option3Button.setOnClickListener(null);
    }
    String opd = dataMap.get("option4") + "";
    if(!TextUtils2.isBlank(opd)) {
      holder.option4Button.setText("D. " + opd);
      holder.option4Button.setVisibility(View.VISIBLE);
      holder.option4Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RadioButton)view).setChecked(true);
          activity.recordAnswer(dataMap, index , "4");
        }
      });
    }else{
      holder.option4Button.setVisibility(View.GONE);
      holder.option4Button.setOnClickListener(null);
    }
    String op = dataMap.get("op") + "";
    // The switch has no default case, so only "0" to "4" change the check state.
    switch (op){
      case "0" :
        holder.answerView.clearCheck();
        break;
      case "1" :
        holder.option1Button.setChecked(true);
        break;
      case "2" :
        holder.option2Button.setChecked(true);
        break;
      case "3" :
        holder.option3Button.setChecked(true);
        break;
      case "4" :
        holder.option4Button.setChecked(true);
        break;
    }
  }

    /**
     * Extends RecyclerView.ViewHolder directly, so there is no questionIdText or bottomLayout.
     * bindWebView appends the id into the HTML instead.
     */
    static class WebViewHolder extends RecyclerView.ViewHolder {
        WebView snameView;

        WebViewHolder(View itemView) {
            super(itemView);
            // sname must be a WebView in this layout, because the field type is WebView.
            snameView = itemView.findViewById(R.id.sname);
        }
    }

    /**
     * bindTransCh fills these views. The stem comes from cname and the four options report "1" to
     * "4".
     */
    static class ChoiceGroupHolder extends BaseQuestionHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * The seven lookups match the other four-option holders, so one layout family serves all
         * of them.
         */
        ChoiceGroupHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.questionCode);
            questionView = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * bindSoundMarkJudge fills these views. question1View and question2View show two statements,
     * and option1Button and option2Button are the only two answers.
     */
    static class DoubleQuestionChoiceHolder extends BaseQuestionHolder {
        TextView codeView;
        TextView question1View;
        TextView question2View;

        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;

        /**
         * Only two option ids are resolved, so this holder cannot be used with code that expects
         * option3 or option4.
         */
        DoubleQuestionChoiceHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.questionCode);
            question1View = itemView.findViewById(R.id.question1);
            question2View = itemView.findViewById(R.id.question2);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
        }
    }

    /**
     * bindSoundMarkDiff fills these views. The options are rendered from HTML.
     */
    static class ChoiceBoxHolder extends BaseQuestionHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        ChoiceBoxHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.questionCode);
            questionView = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
            // The id names are the same in every layout, so each inflated item must contain
            // exactly these ids. A view under one of these ids with a different type throws
            // ClassCastException here.
            // Exactly four option slots are resolved. Questions with fewer options have to hide or
            // clear the unused buttons when bound, because a recycled holder still shows the last
            // values.
        }
    }

    /**
     * bindTransEn fills these views. The stem comes from wname.
     */
    static class ChoiceTileHolder extends BaseQuestionHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * The same seven ids as the other four-option holders are resolved here.
         */
        ChoiceTileHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.questionCode);
            questionView = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * bindSoundMarkSame fills these views. Both the stem and the options are rendered from HTML.
     */
    static class ChoiceCardHolder extends BaseQuestionHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * The lookups match ChoiceBoxHolder, and the binder chosen for this type decides how the
         * views are filled.
         */
        ChoiceCardHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.questionCode);
            questionView = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Binds a pick-the-odd-sound question. question shows only a bracket placeholder, the four
     * options are parsed as HTML, and op is restored at the end.
     */
    static void bindSoundMarkDiff(Context context, ExamPagerActivity activity, final ChoiceBoxHolder holder, final int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // sname is not read. The stem area always shows "(  )".
        holder.questionView.setText("(  )");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((Double) map.get("id")).doubleValue())
        );

        final String op1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(op1)) {
            // Option text is parsed as HTML, so markup such as <u> or <b> in the data is rendered
            // instead of printed. The letter prefix goes through the parser too.
            holder.option1Button.setText(Html.fromHtml("A. " + op1));
            holder.option1Button.setVisibility(View.VISIBLE);
            // A tap checks the button and records "1" for this map and position.
            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "1");
                }
            });
        } else {
            // With no option1, the button is hidden and its listener is removed, so a recycled row
            // cannot report it.
            holder.option1Button.setVisibility(View.GONE);
            holder.option1Button.setOnClickListener(null);
        }

        final String op2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(op2)) {
            holder.option2Button.setText(Html.fromHtml("B. " + op2));
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "2");
                }
            });
        } else {
            holder.option2Button.setVisibility(View.GONE);
            holder.option2Button.setOnClickListener(null);
        }

        final String op3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(op3)) {
            holder.option3Button.setText(Html.fromHtml("C. " + op3));
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "3");
                }
            });
        } else {
            holder.option3Button.setVisibility(View.GONE);
            holder.option3Button.setOnClickListener(null);
        }

        final String op4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(op4)) {
            holder.option4Button.setText(Html.fromHtml("D. " + op4));
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "4");
                }
            });
        } else {
            holder.option4Button.setVisibility(View.GONE);
            holder.option4Button.setOnClickListener(null);
        }

        // Restore the saved answer; "0" means none chosen
        final String op = "" + map.get("op");
        // "0" clears the group. "1" to "4" check the matching button. Any other value leaves the
        // current check in place.
        switch (op) {
            case "0": {
                holder.answerGroup.clearCheck();
                break;
            }
            case "1": {
                holder.option1Button.setChecked(true);
                break;
            }
            case "2": {
                holder.option2Button.setChecked(true);
                break;
            }
            case "3": {
                holder.option3Button.setChecked(true);
                break;
            }
            case "4": {
                holder.option4Button.setChecked(true);
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Binds a two-statement judgement. option1 and option2 from the map are rendered as HTML in
     * the two question lines, and the two radio buttons report "1" or "2".
     */
    static void bindSoundMarkJudge(Context context, ExamPagerActivity activity, final DoubleQuestionChoiceHolder holder, final int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, null);

        // The code gets a trailing 、 and is made visible.
        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((Double) map.get("id")).doubleValue())
        );

        // The two statements come from option1 and option2 and go into the question lines. The
        // radio buttons themselves get no text from the map.
        holder.question1View.setText(Html.fromHtml(map.get("option1") + ""));
        holder.question2View.setText(Html.fromHtml(map.get("option2") + ""));

        // Both listeners are set on every bind, because this layout always offers exactly two
        // choices.
        holder.option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) v).setChecked(true);
                activity.recordAnswer(map, position, "1");
            }
        });
        holder.option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RadioButton) v).setChecked(true);
                activity.recordAnswer(map, position, "2");
            }
        });

        // Restore the saved answer; "0" means none chosen
        final String op = "" + map.get("op");
        // Only "0", "1" and "2" change the group. A "3" or "4" would leave it as it is.
        switch (op) {
            case "0": {
                holder.answerGroup.clearCheck();
                break;
            }
            case "1": {
                holder.option1Button.setChecked(true);
                break;
            }
            case "2": {
                holder.option2Button.setChecked(true);
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Binds a same-sound choice question with an HTML stem and up to four HTML options, then
     * restores op.
     */
    static void bindSoundMarkSame(Context context, ExamPagerActivity activity, final ChoiceCardHolder holder, final int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // The stem is parsed as HTML, so formatting in sname, such as underlined letters, is shown
        // as formatting.
        holder.questionView.setText(Html.fromHtml(map.get("sname") + ""));
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((Double) map.get("id")).doubleValue())
        );

        final String op1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(op1)) {
            // Each visible option gets its letter before parsing, so the prefix renders in the
            // same style as the option text.
            holder.option1Button.setText(Html.fromHtml("A. " + op1));
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    // The answer is recorded as "1" for this map at the position bound.
                    activity.recordAnswer(map, position, "1");
                }
            });
        } else {
            holder.option1Button.setVisibility(View.GONE);
            holder.option1Button.setOnClickListener(null);
        }

        final String op2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(op2)) {
            holder.option2Button.setText(Html.fromHtml("B. " + op2));
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "2");
                }
            });
        } else {
            holder.option2Button.setVisibility(View.GONE);
            holder.option2Button.setOnClickListener(null);
        }

        final String op3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(op3)) {
            holder.option3Button.setText(Html.fromHtml("C. " + op3));
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "3");
                }
            });
        } else {
            holder.option3Button.setVisibility(View.GONE);
            holder.option3Button.setOnClickListener(null);
        }

        final String op4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(op4)) {
            holder.option4Button.setText(Html.fromHtml("D. " + op4));
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "4");
                }
            });
        } else {
            holder.option4Button.setVisibility(View.GONE);
            holder.option4Button.setOnClickListener(null);
        }

        // Restore the saved answer; "0" means none chosen
        final String op = "" + map.get("op");
        // op selects the check to restore. "0" clears the group and unknown values are ignored.
        switch (op) {
            case "0": {
                holder.answerGroup.clearCheck();
                break;
            }
            case "1": {
                holder.option1Button.setChecked(true);
                break;
            }
            case "2": {
                holder.option2Button.setChecked(true);
                break;
            }
            case "3": {
                holder.option3Button.setChecked(true);
                break;
            }
            case "4": {
                holder.option4Button.setChecked(true);
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Binds an English-word translation choice. The word comes from wname and up to four
     * plain-text options follow.
     */
    static void bindTransEn(Context context, ExamPagerActivity activity, final ChoiceTileHolder holder, final int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // wname is the key for the word shown as the stem. A missing key shows the text null.
        holder.questionView.setText("" + map.get("wname"));
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((Double) map.get("id")).doubleValue())
        );

        final String op1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(op1)) {
            // Options are plain text here, unlike the sound-mark binders. option1 "apple" becomes
            // "A. apple".
            holder.option1Button.setText("A. " + op1);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    // A tap records "1", checking the button first so the UI updates immediately.
                    activity.recordAnswer(map, position, "1");
                }
            });
        } else {
            holder.option1Button.setVisibility(View.GONE);
            holder.option1Button.setOnClickListener(null);
        }

        final String op2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(op2)) {
            holder.option2Button.setText("B. " + op2);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "2");
                }
            });
        } else {
            holder.option2Button.setVisibility(View.GONE);
            holder.option2Button.setOnClickListener(null);
        }

        final String op3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(op3)) {
            holder.option3Button.setText("C. " + op3);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "3");
                }
            });
        } else {
            holder.option3Button.setVisibility(View.GONE);
            holder.option3Button.setOnClickListener(null);
        }

        final String op4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(op4)) {
            holder.option4Button.setText("D. " + op4);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "4");
                }
            });
        } else {
            holder.option4Button.setVisibility(View.GONE);
            holder.option4Button.setOnClickListener(null);
        }

        // Restore the saved answer; "0" means none chosen
        final String op = "" + map.get("op");
        // The restore runs after every option has been configured, so a check never lands on a
        // button this bind has just hidden.
        switch (op) {
            case "0": {
                holder.answerGroup.clearCheck();
                break;
            }
            case "1": {
                holder.option1Button.setChecked(true);
                break;
            }
            case "2": {
                holder.option2Button.setChecked(true);
                break;
            }
            case "3": {
                holder.option3Button.setChecked(true);
                break;
            }
            case "4": {
                holder.option4Button.setChecked(true);
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Binds a Chinese-word translation choice. The stem comes from cname and up to four plain-text
     * options follow.
     */
    static void bindTransCh(Context context, ExamPagerActivity activity, final ChoiceGroupHolder holder, final int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // cname is read for the stem. It is the only binder in this group to use that key besides
        // bindSentenceCh.
        holder.questionView.setText("" + map.get("cname"));
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((Double) map.get("id")).doubleValue())
        );

        final String op1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(op1)) {
            // A non-blank option1 becomes "A. " plus its text. A blank one hides the button.
            holder.option1Button.setText("A. " + op1);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    // The tap handler records "1" against the map captured at bind time.
                    activity.recordAnswer(map, position, "1");
                }
            });
        } else {
            holder.option1Button.setVisibility(View.GONE);
            holder.option1Button.setOnClickListener(null);
        }

        final String op2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(op2)) {
            holder.option2Button.setText("B. " + op2);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "2");
                }
            });
        } else {
            holder.option2Button.setVisibility(View.GONE);
            holder.option2Button.setOnClickListener(null);
        }

        final String op3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(op3)) {
            holder.option3Button.setText("C. " + op3);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "3");
                }
            });
        } else {
            holder.option3Button.setVisibility(View.GONE);
            holder.option3Button.setOnClickListener(null);
        }

        final String op4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(op4)) {
            holder.option4Button.setText("D. " + op4);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "4");
                }
            });
        } else {
            holder.option4Button.setVisibility(View.GONE);
            holder.option4Button.setOnClickListener(null);
        }

        // Restore the saved answer; "0" means none chosen
        final String op = "" + map.get("op");
        // "0" clears the group. "1" to "4" check one button. Other values leave the group
        // unchanged.
        switch (op) {
            case "0": {
                holder.answerGroup.clearCheck();
                break;
            }
            case "1": {
                holder.option1Button.setChecked(true);
                break;
            }
            case "2": {
                holder.option2Button.setChecked(true);
                break;
            }
            case "3": {
                holder.option3Button.setChecked(true);
                break;
            }
            case "4": {
                holder.option4Button.setChecked(true);
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Renders a whole question as HTML in a WebView row. The map's sname is followed by a
     * right-aligned id paragraph, and loadHtml wraps the result in a full page.
     */
    static void bindWebView(Context context, ExamPagerActivity activity, final WebViewHolder holder, final int position, final Map<String, Object> map) {
        // Example: id 57.0 appends a right-aligned 14px paragraph that reads 试题编号：57.
        final String tail = "<p style=\"text-align: right; font-size: 14px;\">试题编号：" + ((int) ((Double) map.get("id")).doubleValue()) + "</p>";
        // A missing sname makes the page start with the text null, ahead of the id paragraph.
        String snameStr = map.get("sname") + tail;
        // overview is false, so the HTML is wrapped in a device-width page. The scale of 100 is
        // only applied when overview is true.
        loadHtml(holder.snameView, snameStr, false, 100);
    }

    /**
     * bindClozeFill fills these views. layout opens the passage, numText holds the bracketed outer
     * number, codeText holds the item code, and answerEdit holds the typed answer.
     */
    static class ClozeFillHolder extends QuestionViewBinder.BaseQuestionHolder {
        //查看短文
        LinearLayout layout;
        TextView numText, codeText, questionText;
        EditText answerEdit;

        /**
         * All five ids must exist in the layout with these view types.
         */
        ClozeFillHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.toLookEssay);
            numText = itemView.findViewById(R.id.questionNum);
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * bindClozeChoice fills these views. choiceA to choiceD report "1" to "4".
     */
    static class ClozeChoiceHolder extends QuestionViewBinder.BaseQuestionHolder {
        //查看短文
        LinearLayout layout;
        TextView numText, codeText, questionText;

        RadioGroup answerGroup;
        //问题-答案选项
        RadioButton choiceA, choiceB, choiceC, choiceD;

        /**
         * The four choices are looked up under option1 to option4, like the other four-option
         * holders.
         */
        ClozeChoiceHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.toLookEssay);
            numText = itemView.findViewById(R.id.questionNum);
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);

            choiceA = itemView.findViewById(R.id.option1);
            choiceB = itemView.findViewById(R.id.option2);
            choiceC = itemView.findViewById(R.id.option3);
            choiceD = itemView.findViewById(R.id.option4);

        }
    }

    /**
     * bindDialogFill fills these views. The passage link opens the dialogue text, and answerEdit
     * takes the typed word.
     */
    static class DialogFillHolder extends QuestionViewBinder.BaseQuestionHolder {
        //查看短文
        LinearLayout layout;
        TextView numText, codeText, questionText;
        EditText answerEdit;

        /**
         * The lookups match ClozeFillHolder. Only the binder that receives this type differs.
         */
        DialogFillHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.toLookEssay);
            numText = itemView.findViewById(R.id.questionNum);
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * bindWordPlural fills these views: the code, the sname stem and a dialog-driven answer field.
     */
    static class ClozeHolder extends QuestionViewBinder.BaseQuestionHolder {
        TextView codeText, questionText;
        EditText answerEdit;

        ClozeHolder(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * bindWordPatchFill fills these views.
     */
    static class TextQuestionEditHolder extends QuestionViewBinder.BaseQuestionHolder {
        TextView codeText, questionText;
        EditText answerEdit;

        TextQuestionEditHolder(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);

        }
    }

    /**
     * bindWordPatch fills these views. choiceA to choiceD report "1" to "4".
     */
    static class ChoiceBlockHolder extends QuestionViewBinder.BaseQuestionHolder {

        //问题-题号 名称
        TextView codeText, questionText;
        //问题-答案分组
        RadioGroup answerView;
        //问题-答案选项
        RadioButton choiceA, choiceB, choiceC, choiceD;

        /**
         * answerView must be the RadioGroup containing the four choices, so that restoring one
         * check clears the others.
         */
        ChoiceBlockHolder(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerView = itemView.findViewById(R.id.questionAnswer);

            choiceA = itemView.findViewById(R.id.option1);
            choiceB = itemView.findViewById(R.id.option2);
            choiceC = itemView.findViewById(R.id.option3);
            choiceD = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Binds a word-completion item with a typed answer. It shows the code, the sname stem and the
     * id, and routes a tap on the answer field to showAnswerDialog.
     */
    static void bindWordPatchFill(Context context, ExamPagerActivity activity, QuestionViewBinder.TextQuestionEditHolder holder, final int position, final Map<String, Object> data) {

        // Hides the bottom area, which this row never uses.
        showOnlyChild(holder.bottomLayout, null);


        holder.codeText.setText(data.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);
        // The stem comes from sname as plain text.
        holder.questionText.setText(data.get("sname") + "");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());


        holder.answerEdit.setEnabled(true);
        holder.answerEdit.setFocusable(false);
        // With both focus flags off, a tap is delivered as a click and never focuses the field.
        holder.answerEdit.setFocusableInTouchMode(false);

        holder.answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets this data map and the bound position, and it writes back into
                // the tapped field.
                showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });


        String op = data.get("op") + "";
        // A saved answer other than "0" is shown. "0" empties the field.
        if (!"0".equals(op)) {
            holder.answerEdit.setText(op);
        } else {
            holder.answerEdit.setText("");
        }
    }

    /**
     * Binds a word-spelling choice. The stem combines qname with wordTranslate in parentheses, the
     * four options are plain text, and op is restored at the end.
     */
    static void bindWordPatch(Context context, ExamPagerActivity activity, final ChoiceBlockHolder holder, final int position, final Map<String, Object> data) {
        showOnlyChild(holder.bottomLayout, null);

        holder.codeText.setText(data.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);
        // Example: qname "app_e" with wordTranslate "苹果" shows "app_e  (苹果)", with two spaces
        // before the parenthesis.
        holder.questionText.setText(data.get("qname") + "  (" + data.get("wordTranslate") + ")");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());


        String option1 = data.get("option1") + "";
        // A blank option1 hides choiceA. A filled one becomes "A. " plus its text.
        if (!TextUtils2.isBlank(option1)) {
            holder.choiceA.setText("A. " + option1);
            holder.choiceA.setVisibility(View.VISIBLE);
            holder.choiceA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped button is checked before recording, so the selection shows at
                    // once.
                    RadioButton tv = (RadioButton) v;
                    tv.setChecked(true);
                    activity.recordAnswer(data, position, "1");
                }
            });
        } else {
            holder.choiceA.setVisibility(View.GONE);
            holder.choiceA.setOnClickListener(null);
        }
        String option2 = data.get("option2") + "";
        if (!TextUtils2.isBlank(option2)) {
            holder.choiceB.setText("B. " + option2);
            holder.choiceB.setVisibility(View.VISIBLE);
            holder.choiceB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton tv = (RadioButton) v;
                    tv.setChecked(true);
                    activity.recordAnswer(data, position, "2");
                }
            });
        } else {
            holder.choiceB.setVisibility(View.GONE);
            holder.choiceB.setOnClickListener(null);
        }
        String option3 = data.get("option3") + "";
        if (!TextUtils2.isBlank(option3)) {
            holder.choiceC.setText("C. " + option3);
            holder.choiceC.setVisibility(View.VISIBLE);
            holder.choiceC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton tv = (RadioButton) v;
                    tv.setChecked(true);
                    activity.recordAnswer(data, position, "3");
                }
            });
        } else {
            holder.choiceC.setVisibility(View.GONE);
            holder.choiceC.setOnClickListener(null);

        }
        String option4 = data.get("option4") + "";
        if (!TextUtils2.isBlank(option4)) {
            holder.choiceD.setText("D. " + option4);
            holder.choiceD.setVisibility(View.VISIBLE);
            holder.choiceD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton tv = (RadioButton) v;
                    tv.setChecked(true);
                    activity.recordAnswer(data, position, "4");
                }
            });
        } else {
            holder.choiceD.setVisibility(View.GONE);
            holder.choiceD.setOnClickListener(null);
        }

        String op = data.get("op") + "";
        // The break statements sit outside the case blocks and still end each case. A value
        // outside "0" to "4" leaves the group unchanged.
        switch (op) {
            case "0": {
                holder.answerView.clearCheck();
            }
            break;
            case "1": {
                holder.choiceA.setChecked(true);
            }
            break;
            case "2": {
                holder.choiceB.setChecked(true);
            }
            break;
            case "3": {
                holder.choiceC.setChecked(true);
            }
            break;
            case "4": {
                holder.choiceD.setChecked(true);
            }
            break;
        }
    }

    /**
     * Hides every direct child of frameLayout, then shows view if one is given. With null, which
     * every binder here passes, the whole bottom area ends up hidden. Example: with three children
     * and view set to the second one, only the second stays visible.
     */
    static void showOnlyChild(FrameLayout frameLayout, View view) {
        // The count is read once before the loop. The loop only changes visibility, so the set of
        // children does not change under it.
        int childCount = frameLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            frameLayout.getChildAt(i).setVisibility(View.GONE);
        }
        // view is made visible without any check that it belongs to frameLayout.
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a plural-form item with a typed answer, in the same way as bindWordPatchFill.
     */
    static void bindWordPlural(Context context, ExamPagerActivity activity, ClozeHolder holder, final int position, final Map<String, Object> data) {
        showOnlyChild(holder.bottomLayout, null);
        holder.codeText.setText(data.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);
        // The stem comes from sname.
        holder.questionText.setText(data.get("sname") + "");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());


        holder.answerEdit.setEnabled(true);
        holder.answerEdit.setFocusable(false);
        // Disabling focus is what makes the tap open the dialog rather than the keyboard.
        holder.answerEdit.setFocusableInTouchMode(false);
        holder.answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog records the answer for this data map and the position captured at
                // bind time.
                showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });


        String op = data.get("op") + "";
        // op "0" shows an empty field. Otherwise the saved text is put back.
        if (!"0".equals(op)) {
            holder.answerEdit.setText(op);
        } else {
            holder.answerEdit.setText("");
        }
    }

    /**
     * Binds a passage cloze item with a typed answer. It shows the outer number and id and links
     * the passage. If itemQuestion exists, it shows the item code and a fixed instruction, wires
     * the answer field to showAnswerDialog and restores op.
     */
    static void bindClozeFill(Context context, ExamPagerActivity activity, ClozeFillHolder holder, final int position, final Map<String, Object> data) {
        showOnlyChild(holder.bottomLayout, null);
        // Example: code "1" shows as （1）.
        holder.numText.setText("（" + data.get("code") + "）");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());


        //短文数据
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup renders the outer data map's sname, plus the id footer.
                showWebPopup(context, activity, data);
            }
        });


        // The unchecked cast assumes itemQuestion holds a Map. Any other type throws
        // ClassCastException here.
        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            holder.codeText.setText(map.get("itemCode") + "、");
            // The instruction is fixed text and is not taken from the map.
            holder.questionText.setText("根据短文内容，填写正确答案。");

            holder.answerEdit.setEnabled(true);
            holder.answerEdit.setFocusable(false);
            // The answer field is made tap-only for the dialog only when itemQuestion exists.
            holder.answerEdit.setFocusableInTouchMode(false);
            holder.answerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog records against data, the outer map, and prefers its own
                    // rightAnswer for the length limit.
                    showAnswerDialog(context, activity, data, position, (EditText) v);
                }
            });


            String op = data.get("op") + "";
            // "0" empties the field. Any other op is shown as the saved answer.
            if (!"0".equals(op)) {
                holder.answerEdit.setText(op);
            } else {
                holder.answerEdit.setText("");
            }
        }
    }

    /**
     * 简答题的答案弹窗
     *
     * @param context  当前环境
     * @param activity 操作对象
     * @param data     对应数据
     * @param position 数据所在位置
     */
    static void showAnswerDialog(final Context context, final ExamPagerActivity activity, final Map<String, Object> data, final int position, final EditText editText) {
        // Opens a centred dialog for typing an answer. Its field limits input to Latin letters,
        // digits and listed symbols, is capped at twice the length of the right answer when one is
        // known, and is prefilled from the row's EditText. OK with non-blank trimmed text closes
        // the dialog, writes the text into the row and reports it through recordAnswer. Cancel,
        // the close button and the back key discard the entry. The question map is first printed
        // to the debug log.
        Logger.d(data);
        //增加回答弹窗
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        //必须先动态设置背景资源  然后调用show()方法

        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // show() creates the window's views. setContentView below then replaces the standard alert
        // content with the custom layout, so the builder's own title and buttons are never used.
        dialog.show();
        //以下属性在  show()之后调用才能生效，清除标志使输入法可以弹出
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //这里是设置输入法一直显示在界面上，不加可能出现界面加载完成 输入法不显示在屏幕上的bug
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getWindow().setGravity(Gravity.CENTER);//设置 弹窗显示的位置在屏幕中央
        // Outside taps do not close the dialog, so it is dismissed only through Cancel, the close
        // button, the back key or a confirmed answer.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //将弹窗大小设置为内容大小

        Window window = dialog.getWindow();//用window来设置布局

        window.setContentView(R.layout.exam_questions_edit_v4); //将布局设置给弹窗
        // toClose, questionAnswer, subCancel and subOk must exist in exam_questions_edit_v4 with
        // these view types, or these lookups or the calls on them fail.
        ImageButton toClose = (ImageButton) window.findViewById(R.id.toClose);
        toClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() closes the dialog without touching the row field or recording anything.
                dialog.cancel();

            }
        });

        // This is the dialog's own input field, which is separate from editText, the row field
        // passed in.
        final EditText text = (EditText) window.findViewById(R.id.questionAnswer);

        //限制输入 英文
        String rightAnswer = data.get("rightAnswer") + "";
        // When the top-level rightAnswer is blank, the value falls back to itemQuestion's
        // rightAnswer, so a passage sub-question is limited by its own answer.
        if (TextUtils2.isBlank(rightAnswer)) {
            Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
            if (map != null) {
                rightAnswer = map.get("rightAnswer") + "";
            }
        }

        // The custom NumberKeyListener reports TYPE_CLASS_TEXT, so a text keyboard is offered,
        // while input is limited to the characters returned by getAcceptedChars.
        text.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }

            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                // The accepted set is the 52 Latin letters, the ten digits, the space, the listed
                // ASCII punctuation and a few currency and typographic symbols.
                char[] singleLine = ("qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM" +
                        "0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃").toCharArray();
                return singleLine;
            }
        });


        // Example: a rightAnswer of "apple" (5 characters) caps the field at 10 characters. With
        // no known answer, setFilters is not called and the field keeps the filters it already
        // had.
        if (!TextUtils2.isBlank(rightAnswer)) {
            //限制输入
            int length = rightAnswer.length();
            InputFilter[] articalFilter = new InputFilter[]{new InputFilter.LengthFilter(length * 2)};
            text.setFilters(articalFilter);
        }


        //自动填充已经答案
        if (!TextUtils2.isBlank(editText.getText().toString())) {
            text.setText(editText.getText().toString());
            // The cursor moves to the end, so typing continues after the saved answer.
            text.setSelection(text.getText().length());
        }

        Button cancel = (Button) window.findViewById(R.id.subCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves like the close button and discards whatever was typed.
                dialog.cancel();
            }
        });
        final Button ok = (Button) window.findViewById(R.id.subOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is both shown and recorded, so "  go  " becomes "go". Blank
                // input leaves the dialog open and records nothing.
                String content = text.getText().toString().trim();
                if (!TextUtils2.isBlank(content)) {
                    // The dialog is closed before the write-back. The captured editText and the
                    // map stay usable after that.
                    dialog.cancel();
                    editText.setText(content);
                    // The typed text itself is recorded as the answer, not an option number.
                    activity.recordAnswer(data, position, content);
                }
            }
        });

    }

    /**
     * Binds a passage cloze item with four choices. It shows the outer number and id and links the
     * passage. If itemQuestion exists, it sets the item code, a fixed instruction and the options
     * from itemQuestion. op from the outer map is restored in either case.
     */
    static void bindClozeChoice(Context context, ExamPagerActivity activity, ClozeChoiceHolder holder, final int position, final Map<String, Object> data) {

        showOnlyChild(holder.bottomLayout, null);
        // The outer code goes in full-width brackets, so 6 shows as （6）.
        holder.numText.setText("（" + data.get("code") + "）");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());


        //短文数据
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The passage link opens the outer data map's sname in the popup.
                showWebPopup(context, activity, data);
            }
        });


        // The options are read from this nested map. Without it, the four buttons are not updated
        // by this bind.
        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            holder.codeText.setText(map.get("itemCode") + "、");
            holder.questionText.setText("根据短文内容，选择正确答案。");

            // option1 of the nested item becomes "A. " plus its text when it is not blank.
            String option1 = map.get("option1") + "";
            if (!TextUtils2.isBlank(option1)) {
                holder.choiceA.setText("A. " + option1);
                holder.choiceA.setVisibility(View.VISIBLE);
                holder.choiceA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton tv = (RadioButton) v;
                        tv.setChecked(true);
                        // recordAnswer receives the outer data map with "1", not the nested item
                        // map.
                        activity.recordAnswer(data, position, "1");
                    }
                });
            } else {
                // A blank nested option is hidden and its handler is removed.
                holder.choiceA.setVisibility(View.GONE);
                holder.choiceA.setOnClickListener(null);
            }

            String option2 = map.get("option2") + "";
            if (!TextUtils2.isBlank(option2)) {
                holder.choiceB.setText("B. " + option2);
                holder.choiceB.setVisibility(View.VISIBLE);
                holder.choiceB.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton tv = (RadioButton) v;
                        tv.setChecked(true);
                        activity.recordAnswer(data, position, "2");
                    }
                });
            } else {
                holder.choiceB.setVisibility(View.GONE);
                holder.choiceB.setOnClickListener(null);
            }

            String option3 = map.get("option3") + "";
            if (!TextUtils2.isBlank(option3)) {
                holder.choiceC.setText("C. " + option3);
                holder.choiceC.setVisibility(View.VISIBLE);
                holder.choiceC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton tv = (RadioButton) v;
                        tv.setChecked(true);
                        activity.recordAnswer(data, position, "3");
                    }
                });
            } else {
                holder.choiceC.setVisibility(View.GONE);
                holder.choiceC.setOnClickListener(null);

            }
            String option4 = map.get("option4") + "";
            if (!TextUtils2.isBlank(option4)) {
                holder.choiceD.setText("D. " + option4);
                holder.choiceD.setVisibility(View.VISIBLE);
                holder.choiceD.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton tv = (RadioButton) v;
                        tv.setChecked(true);
                        activity.recordAnswer(data, position, "4");
                    }
                });
            } else {
                holder.choiceD.setVisibility(View.GONE);
                holder.choiceD.setOnClickListener(null);

            }


        }


        // The restore reads op from the outer map and runs even without itemQuestion. "0" clears
        // the group and "1" to "4" check A to D.
        String op = data.get("op") + "";
        switch (op) {
            case "0": {
                holder.answerGroup.clearCheck();
            }
            break;
            case "1": {
                holder.choiceA.setChecked(true);
            }
            break;
            case "2": {
                holder.choiceB.setChecked(true);
            }
            break;
            case "3": {
                holder.choiceC.setChecked(true);
            }
            break;
            case "4": {
                holder.choiceD.setChecked(true);
            }
            break;
        }

    }

    /**
     * Shows the passage for a question. The passage layout is inflated into a full-width popup
     * anchored below activity.questionNameLayout, the map's sname plus an id footer is rendered
     * into its WebView, and the activity window is dimmed to alpha 0.7 until the popup is
     * dismissed. It is called from the passage links of the reading, cloze and dialogue rows.
     */
    static void showWebPopup(final Context context, final ExamPagerActivity activity, Map<String, Object> data) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.exam_questions_type_webview, null, false);
        // 第二步   new一个PopupWindow 设置其相关属性
        //第二个参数 width为要显示的View的宽          第三个参数 height为要显示的view的高
        //第四个参表示控件的焦点，就是说如果你点击了空白或者与之对应的返回键，那么popWindow就会dismiss掉
        //一般设置为true
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //可触性必须设置
        popupWindow.setOutsideTouchable(true);
        //第二.五步    设置PopupWindow的背景
        //这里我将值设为空的Bitmap（相当于去掉背景）。
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        //第三步  控制PopupWindow在指定控件位置/Location显示
        popupWindow.showAsDropDown(activity.questionNameLayout, 0, 0);

        // 第四步  加载短文内容
        WebView webView = (WebView) contentView.findViewById(R.id.sname);

        //添加编号信息
        String append = "<p style=\"text-align: right; font-size: 14px;\">试题编号：" + ((Double) data.get("id")).intValue() + "</p>";

        // overview is false, so the passage is wrapped in a device-width page and images are
        // stretched to the full width. Example: id 9.0 adds a right-aligned line reading 试题编号：9.
        loadHtml(webView, data.get("sname") + append, false, 100);

        popupWindow.setAnimationStyle(R.style.popWindow_animation_top_in);
        //popWindow显示时背景变暗
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // An alpha of 0.7 on the activity window's attributes darkens the screen behind the popup.
        // The change takes effect only when the attributes are applied with setAttributes.
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        //点击外部消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // On dismiss, the alpha returns to 1 so the activity is no longer dimmed. The same
        // attributes object is applied again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //popWindow消失屏幕变为不透明
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Binds a dialogue fill item. It shows the outer number and id and links the dialogue text. If
     * itemQuestion exists, it sets the item code and a fixed instruction, wires the answer field
     * to showAnswerDialog and restores op.
     */
    static void bindDialogFill(Context context, ExamPagerActivity activity, DialogFillHolder holder, final int position, final Map<String, Object> data) {
        showOnlyChild(holder.bottomLayout, null);
        // The outer code goes in full-width brackets, for example （2）.
        holder.numText.setText("（" + data.get("code") + "）");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());

        //短文数据
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup shows the dialogue text from the outer map's sname.
                showWebPopup(context, activity, data);
            }
        });


        // The answer field is wired and reset only when itemQuestion exists.
        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            holder.codeText.setText(map.get("itemCode") + "、");
            holder.questionText.setText("根据对话内容，用恰当的词语填空。");

            holder.answerEdit.setEnabled(true);
            holder.answerEdit.setFocusable(false);
            // The field does not take focus, so a tap opens the dialog instead of the keyboard.
            holder.answerEdit.setFocusableInTouchMode(false);
            holder.answerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog records the typed word for the outer data map at this position.
                    showAnswerDialog(context, activity, data, position, (EditText) v);
                }
            });

            String op = data.get("op") + "";
            // op "0" shows an empty field. Anything else is shown as the saved word.
            if (!"0".equals(op)) {
                holder.answerEdit.setText(op);
            } else {
                holder.answerEdit.setText("");
            }


        }
    }

    /**
     * bindDialogSelect fills these views. answerGroup receives one lettered button per choice on
     * every bind.
     */
    static class DialogSelectHolder extends BaseQuestionHolder {
        LinearLayout lookEssayLayout;
        RadioGroup answerGroup;
        TextView questionText;
        TextView numberText;
        TextView codeText;

        /**
         * The explicit casts match the field types. A layout whose ids hold other view types fails
         * here with ClassCastException.
         */
        DialogSelectHolder(View view) {
            super(view);
            this.lookEssayLayout = (LinearLayout) view.findViewById(R.id.toLookEssay);
            this.numberText = (TextView) view.findViewById(R.id.questionNum);
            this.codeText = (TextView) view.findViewById(R.id.questionCode);
            this.questionText = (TextView) view.findViewById(R.id.question);
            this.answerGroup = (RadioGroup) view.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for an image choice question with up to four fixed option buttons and no title text.
     * There is no question TextView. The prompt is carried by questionImage, so binding code must
     * not touch a question field for this type.
     */
    static class ImageChoiceGridHolder extends BaseQuestionHolder {
        /**
         * bindImageSelect fills these views. The image comes from the map's image path, and the
         * four buttons report "1" to "4".
         */
        TextView codeView;
        ImageView imageView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * questionImage must be an ImageView in this layout, because the field is cast to
         * ImageView.
         */
        ImageChoiceGridHolder(View view) {
            super(view);
            this.codeView = (TextView) view.findViewById(R.id.questionCode);
            this.imageView = (ImageView) view.findViewById(R.id.questionImage);
            this.answerGroup = (RadioGroup) view.findViewById(R.id.questionAnswer);
            this.option1Button = (RadioButton) view.findViewById(R.id.option1);
            this.option2Button = (RadioButton) view.findViewById(R.id.option2);
            this.option3Button = (RadioButton) view.findViewById(R.id.option3);
            this.option4Button = (RadioButton) view.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for an image choice question with a title text and up to four fixed option buttons.
     * Unlike ImageChoiceHolder, this also has a question TextView next to the image.
     */
    static class ImageChoice4Holder extends BaseQuestionHolder {
        /**
         * bindImagePatchSelect fills these views. The sname stem is shown next to the image.
         */
        TextView codeView;
        TextView questionView;
        ImageView imageView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Looks up the image, the stem, the group and the four options. The layout must define all
         * eight ids.
         */
        ImageChoice4Holder(View view) {
            super(view);
            this.codeView = (TextView) view.findViewById(R.id.questionCode);
            this.imageView = (ImageView) view.findViewById(R.id.questionImage);
            this.questionView = (TextView) view.findViewById(R.id.question);
            this.answerGroup = (RadioGroup) view.findViewById(R.id.questionAnswer);
            this.option1Button = (RadioButton) view.findViewById(R.id.option1);
            this.option2Button = (RadioButton) view.findViewById(R.id.option2);
            this.option3Button = (RadioButton) view.findViewById(R.id.option3);
            this.option4Button = (RadioButton) view.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for an image question with a title text and a typed answer.
     * Holds both an image and question text, with an EditText answer.
     */
    static class ImageEditHolder extends BaseQuestionHolder {
        /**
         * bindImagePatchFill fills these views. The answer is typed through showAnswerDialog.
         */
        TextView codeView;
        TextView questionView;
        ImageView imageView;
        EditText answerInput;

        /**
         * answerInput is cast to EditText, so questionAnswer must be an EditText in this layout.
         */
        ImageEditHolder(View view) {
            super(view);
            this.codeView = (TextView) view.findViewById(R.id.questionCode);
            this.imageView = (ImageView) view.findViewById(R.id.questionImage);
            this.questionView = (TextView) view.findViewById(R.id.question);
            this.answerInput = (EditText) view.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for an image question with a typed answer and no title text.
     * The answer is typed into an EditText. Typed text survives recycling unless binding resets
     * it, so each bind has to set or clear it.
     */
    static class ImageFillHolder extends BaseQuestionHolder {
        /**
         * bindImageFill fills these views.
         */
        TextView codeView;
        ImageView imageView;
        EditText answerInput;

        /**
         * Only the code, the image and the answer views are resolved, plus the two base fields.
         */
        ImageFillHolder(View view) {
            super(view);
            this.codeView = (TextView) view.findViewById(R.id.questionCode);
            this.imageView = (ImageView) view.findViewById(R.id.questionImage);
            this.answerInput = (EditText) view.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Loads an HTML fragment into a WebView. With overview false, desc is wrapped in a full page
     * with a device-width, non-zoomable viewport and CSS that stretches every img to the full
     * width. With overview true, desc is used as given, and wide viewport and overview mode are
     * turned on at initScale percent. In both cases relative image sources are expanded through
     * ApiEndpoints.buildWebUrl, long presses are consumed, SSL errors cancel the request and
     * scrollbars are hidden.
     */
    static void loadHtml(WebView webView, String desc, boolean overview, int initScale) {
        String html = desc;
        if (!overview) {
            // Example: desc "<p>Hi</p>" becomes a complete page that ends in
            // <p>Hi</p></body></html>. The style block sits inside the body, and user-scalable=no
            // stops pinch zoom.
            html = "<!DOCTYPE HTML html>\n<head><meta charset=\"utf-8\"/>\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n</head>\n<body>\n<style> \nimg{width:100%!important;height:auto!important}\n </style>" + desc + "</body></html>";
        } else {
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // setInitialScale takes a percentage, so 100 shows the page at its natural scale.
            webView.setInitialScale(initScale);
        }
        // Relative image sources are turned into full server URLs.
        String[] urls = TextUtils2.extractImageSrcs(html);
        // A null or empty result skips the rewrite, and the page is loaded as it stands.
        if (urls != null && urls.length > 0) {
            int i = 0;
            while (i < urls.length) {
                String src = urls[i];
                // Only sources that do not start with "http" are rewritten, which leaves https
                // sources alone as well. String.replace swaps every occurrence of that text in the
                // page, not only the src attribute.
                if (!src.startsWith("http")) {
                    html = html.replace(src, ApiEndpoints.buildWebUrl(src));
                }
                i++;
            }
        }
        // A null base URL loads the page as data, so images load only from absolute sources, which
        // the rewrite above provides. Giving the charset in the MIME type lets UTF-8 text such as
        // Chinese render correctly.
        webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
        // Returning true consumes the long press, so the WebView's own text selection and context
        // menu do not appear.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView1, SslErrorHandler sslErrorHandler, SslError sslError) {
                // cancel() refuses the connection on any certificate error. The super call that
                // follows is the framework default.
                sslErrorHandler.cancel();
                super.onReceivedSslError(webView1, sslErrorHandler, sslError);
            }

            // onPageFinished has an empty body, so nothing happens when loading ends.
            @Override
            public void onPageFinished(final WebView webView1, String str) {
            }
        });
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // The WebView does not request focus when it loads, so it does not take focus from other
        // views on the page.
        webView.getSettings().setNeedInitialFocus(false);
    }

    /**
     * Binds a dialogue sentence-choice item. It shows the outer number and id and links the
     * dialogue. If itemQuestion exists, it rebuilds one lettered RadioButton per choice counted by
     * itemSum and checks the one whose 1-based index equals op. A tap records that index.
     */
    static void bindDialogSelect(Context context, ExamPagerActivity examPagerActivity, final DialogSelectHolder dialogSelectHolder, final int i, final Map<String, Object> map) {
        showOnlyChild(dialogSelectHolder.bottomLayout, null);
        // Example: code "3" shows as （3）.
        dialogSelectHolder.numberText.setText("（" + map.get("code") + "）");
        dialogSelectHolder.questionIdText.setVisibility(View.VISIBLE);
        // The id text is built with a StringBuilder, which gives the same result as concatenation.
        // 15.0 shows as 试题编号：15.
        TextView questionIdText = dialogSelectHolder.questionIdText;
        StringBuilder sb = new StringBuilder();
        sb.append("试题编号：");
        sb.append((int) ((Double) map.get("id")).doubleValue());
        questionIdText.setText(sb.toString());
        dialogSelectHolder.lookEssayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The popup shows the dialogue text from the outer map.
                showWebPopup(context, examPagerActivity, map);
            }
        });
        // Without itemQuestion, the item code, the instruction and the answer buttons are left
        // untouched by this bind.
        Map itemQuestion = (Map) map.get("itemQuestion");
        if (itemQuestion != null) {
            dialogSelectHolder.codeText.setText(itemQuestion.get("itemCode") + "、");
            dialogSelectHolder.questionText.setText("根据对话内容，选择正确的句子填空，使对话意思完整、通顺。");
            // itemSum must be a Double. 6.0 gives letters A to F, and any value above 26 runs past
            // the letter array.
            int itemSum = (int) ((Double) map.get("itemSum")).doubleValue();
            final String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
            // Old buttons are removed first, so a recycled row shows exactly itemSum letters.
            dialogSelectHolder.answerGroup.removeAllViews();
            // op must parse as an integer. A non-numeric value throws NumberFormatException before
            // any button is built.
            int op = Integer.parseInt("" + map.get("op"));
            for (int i2 = 0; i2 < itemSum; i2++) {
                // buttonNumber is the 1-based index captured by the click handler, so "A" records
                // "1".
                final int buttonNumber = i2 + 1;
                RadioButton radioButton = new RadioButton(context);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                int hor = StatusBarUtil.dp2px(context, 5.0f);
                int ver = StatusBarUtil.dp2px(context, 8.0f);
                layoutParams.setMargins(hor, ver, hor, ver);
                radioButton.setLayoutParams(layoutParams);
                radioButton.setText(letters[i2]);
                radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
                radioButton.setGravity(Gravity.CENTER_VERTICAL);
                radioButton.setPadding(hor, 0, 0, 0);
                radioButton.setTextColor(context.getResources().getColor(R.color.text_black));
                radioButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // The handler unchecks every other child and keeps only the tapped one
                        // checked.
                        int childCount = dialogSelectHolder.answerGroup.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            RadioButton radioButton = (RadioButton) dialogSelectHolder.answerGroup.getChildAt(i);
                            if (radioButton != view) {
                                radioButton.setChecked(false);
                            } else {
                                ((RadioButton) view).setChecked(true);
                            }
                        }
                        // i here is the bind position. The loop's own i is out of scope once the
                        // loop has ended, so the captured final parameter is used.
                        examPagerActivity.recordAnswer(map, i, "" + buttonNumber);
                    }
                });
                // Clearing before each addView only affects buttons already added. The new button
                // is checked afterwards if it matches op.
                dialogSelectHolder.answerGroup.clearCheck();
                // There is no else branch. A newly created RadioButton starts unchecked, so only
                // the button matching op ends up checked.
                if (op == buttonNumber) {
                    radioButton.setChecked(true);
                }
                dialogSelectHolder.answerGroup.addView(radioButton);
            }
        }
    }

    /**
     * Plays a question's audio through the streaming player manager, using audioId and the
     * playAuth credential obtained by requestPlayAuth. AudioPlayer is stopped first so that player
     * is not still playing. Setting selectedIndex to i and refreshing lets the row at that
     * position show the animated icon, and both error and stop reset the index to -1.
     */
    static void playAudio(final Context context, final ExamPagerActivity examPagerActivity, final int i, final String audioId, String playAuth, final Map<String, Object> map) {
        // Stopping AudioPlayer first keeps a clip started through playAudioUrl from playing
        // alongside the stream.
        AudioPlayer.getInstance().stop();
        AliyunPlayerManager.getInstance().play(context, audioId, playAuth, new AliyunPlayerManager.PlayerCallback() {
            @Override
            public void onError() {
                // On error the playing marker is cleared, the list is refreshed so the icon goes
                // back to static, and a toast is shown.
                examPagerActivity.selectedIndex = -1;
                examPagerActivity.refreshAdapter();
                ToastUtils.showShortToast(context, "音频播放失败！");
            }

            @Override
            public void onStop() {
                // When playback stops, the marker is reset to -1, so no row's position matches it
                // after the refresh.
                examPagerActivity.selectedIndex = -1;
                examPagerActivity.refreshAdapter();
            }
        });
        // These two lines run right after play is requested, not when the sound actually starts.
        examPagerActivity.selectedIndex = i;
        examPagerActivity.refreshAdapter();
    }

    /**
     * Binds an image question with a typed answer. It shows the code and id, loads the image from
     * the map's image path and routes taps on the answer field to showAnswerDialog.
     */
    static void bindImageFill(final Context context, final ExamPagerActivity examPagerActivity, final ImageFillHolder imageFillHolder, final int i, final Map<String, Object> map) {
        showOnlyChild(imageFillHolder.bottomLayout, null);
        imageFillHolder.codeView.setText(map.get("code") + "、");
        imageFillHolder.codeView.setVisibility(View.VISIBLE);
        imageFillHolder.questionIdText.setVisibility(View.VISIBLE);
        TextView textView = imageFillHolder.questionIdText;
        StringBuilder sb = new StringBuilder();
        sb.append("试题编号：");
        // The Double id is cast to int after unboxing, so 40.0 shows as 试题编号：40.
        sb.append((int) ((Double) map.get("id")).doubleValue());
        textView.setText(sb.toString());
        // The image path is expanded into a full URL. A missing image key hands the text "null" to
        // buildWebUrl.
        String url = ApiEndpoints.buildWebUrl("" + map.get("image"));
        if (!TextUtils2.isBlank(url)) {
            // Glide shows default_image while loading and on failure. into() replaces any earlier
            // request for the same ImageView, which matters when the row is recycled.
            GlideApp.with(context).load(url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(imageFillHolder.imageView);
        }
        imageFillHolder.answerInput.setEnabled(true);
        imageFillHolder.answerInput.setFocusable(false);
        // The answer field does not take focus, so a tap opens the dialog.
        imageFillHolder.answerInput.setFocusableInTouchMode(false);
        imageFillHolder.answerInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog records against this map and the position captured at bind time.
                showAnswerDialog(context, examPagerActivity, map, i, (EditText) view);
            }
        });
        String answer = "" + map.get("op");
        // op "0" empties the field. Any other value is shown as the saved answer.
        if (!"0".equals(answer)) {
            imageFillHolder.answerInput.setText(answer);
        } else {
            imageFillHolder.answerInput.setText("");
        }
    }

    /**
     * Plays a direct URL with AudioPlayer after releasing the streaming player manager, so that
     * player is not left active. Nothing happens when map is null. The listener resets
     * selectedIndex to -1 and refreshes the list on error or stop, and the error path also shows a
     * toast.
     */
    static void playAudioUrl(Context context, final ExamPagerActivity examPagerActivity, final int i, Map<String, Object> map, String url) {
        if (map != null) {
            AliyunPlayerManager.getInstance().release();
            // The listener is registered after play is called.
            AudioPlayer.getInstance().play(url);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    examPagerActivity.selectedIndex = -1;
                    examPagerActivity.refreshAdapter();
                    ToastUtils.showShortToast(context, "音频播放失败！");
                }

                @Override
                public void onStop() {
                    examPagerActivity.selectedIndex = -1;
                    examPagerActivity.refreshAdapter();
                }
            });
            // The row at position i is marked as playing and the list is refreshed, so rows bound
            // afterwards compare their position with the new index.
            examPagerActivity.selectedIndex = i;
            examPagerActivity.refreshAdapter();
        }
    }

    /**
     * Binds an image question that has a stem and a typed answer. It sets the code and the sname
     * stem, the id, the image and a dialog-driven answer field.
     */
    static void bindImagePatchFill(final Context context, final ExamPagerActivity examPagerActivity, final ImageEditHolder imageEditHolder, final int i, final Map<String, Object> map) {
        showOnlyChild(imageEditHolder.bottomLayout, null);
        imageEditHolder.codeView.setText(map.get("code") + "、");
        imageEditHolder.codeView.setVisibility(View.VISIBLE);
        // The stem comes from sname and sits next to the image.
        imageEditHolder.questionView.setText("" + map.get("sname"));
        imageEditHolder.questionIdText.setVisibility(View.VISIBLE);
        TextView textView = imageEditHolder.questionIdText;
        StringBuilder sb = new StringBuilder();
        sb.append("试题编号：");
        // The id must be a Double. 18.0 prints as 试题编号：18.
        sb.append((int) ((Double) map.get("id")).doubleValue());
        textView.setText(sb.toString());
        String url = ApiEndpoints.buildWebUrl("" + map.get("image"));
        if (!TextUtils2.isBlank(url)) {
            // The placeholder shows while the image loads, and the same image is used if the load
            // fails.
            GlideApp.with(context).load(url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(imageEditHolder.imageView);
        }
        imageEditHolder.answerInput.setEnabled(true);
        imageEditHolder.answerInput.setFocusable(false);
        // Both focus flags are cleared, so the first tap is a click.
        imageEditHolder.answerInput.setFocusableInTouchMode(false);
        imageEditHolder.answerInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog writes the trimmed answer back into this field and records it.
                showAnswerDialog(context, examPagerActivity, map, i, (EditText) view);
            }
        });
        String answer = "" + map.get("op");
        // Saved text other than "0" is put back. "0" shows an empty field.
        if (!"0".equals(answer)) {
            imageEditHolder.answerInput.setText(answer);
        } else {
            imageEditHolder.answerInput.setText("");
        }
    }

    /**
     * Fetches a playback credential for the map's audioId and passes it to playAudio. A null map
     * or a blank audioId ends with a toast before any request is sent. The POST to common/playAuth
     * sends the id as videoId, skips the cache and is tagged with the context, so it can be
     * cancelled by that tag.
     */
    static void requestPlayAuth(final Context context, final ExamPagerActivity examPagerActivity, final int i, final Map<String, Object> map) {
        // The map is logged before the null check, so a null map is logged as well.
        Logger.d(map);
        if (map == null) {
            ToastUtils.showShortToast(context, "音频数据有误，播放失败！");
            return;
        }
        // audioId is built by concatenation, so a missing key becomes the text "null" before the
        // blank check.
        final String audioId = "" + map.get("audioId");
        if (TextUtils2.isBlank(audioId)) {
            ToastUtils.showShortToast(context, "音频audioId不存在，播放失败！");
            return;
        }
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("common/playAuth")).tag(context)).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)).params("videoId", audioId)).execute(new DialogCallback<Resp<String>>(context) {
            @Override
            public void onError(Response<Resp<String>> httpResponse) {
                // A failed request only shows a toast. No audio state changes and selectedIndex
                // stays as it was.
                ToastUtils.showShortToast(context, "音频秘钥获取失败，播放失败！");
            }

            @Override
            public void onSuccess(Response<Resp<String>> httpResponse) {
                // body() holds the parsed Resp. Its code decides whether playback starts.
                Resp resp = httpResponse.body();
                // Only a response code of "0" counts as success. The data field is then the
                // credential string passed to playAudio, and any other code shows the server's
                // message instead.
                if ("0".equals(resp.getCode())) {
                    playAudio(context, examPagerActivity, i, audioId, (String) resp.getData(), map);
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * Binds an image choice question with a stem. It sets the code, the sname stem, the image and
     * the id, lays out up to four lettered options and restores op.
     */
    static void bindImagePatchSelect(final Context context, final ExamPagerActivity examPagerActivity, final ImageChoice4Holder imageChoice4Holder, final int i, final Map<String, Object> map) {
        showOnlyChild(imageChoice4Holder.bottomLayout, null);
        imageChoice4Holder.codeView.setText(map.get("code") + "、");
        imageChoice4Holder.codeView.setVisibility(View.VISIBLE);
        imageChoice4Holder.questionView.setText("" + map.get("sname"));
        // The image path is built into a URL before loading. A blank result skips the load.
        String url = ApiEndpoints.buildWebUrl("" + map.get("image"));
        if (!TextUtils2.isBlank(url)) {
            GlideApp.with(context).load(url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(imageChoice4Holder.imageView);
        }
        imageChoice4Holder.questionIdText.setVisibility(View.VISIBLE);
        TextView textView = imageChoice4Holder.questionIdText;
        StringBuilder sb = new StringBuilder();
        sb.append("试题编号：");
        sb.append((int) ((Double) map.get("id")).doubleValue());
        textView.setText(sb.toString());
        // A non-blank option1 becomes "A. " plus its text and records "1" when tapped.
        String option1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            imageChoice4Holder.option1Button.setText("A. " + option1);
            imageChoice4Holder.option1Button.setVisibility(View.VISIBLE);
            imageChoice4Holder.option1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    // The answer goes to recordAnswer with the map and the position captured at
                    // bind time.
                    examPagerActivity.recordAnswer(map, i, "1");
                }
            });
        } else {
            // A blank option is hidden and loses its listener.
            imageChoice4Holder.option1Button.setVisibility(View.GONE);
            imageChoice4Holder.option1Button.setOnClickListener(null);
        }
        String option2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            imageChoice4Holder.option2Button.setText("B. " + option2);
            imageChoice4Holder.option2Button.setVisibility(View.VISIBLE);
            imageChoice4Holder.option2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "2");
                }
            });
        } else {
            imageChoice4Holder.option2Button.setVisibility(View.GONE);
            imageChoice4Holder.option2Button.setOnClickListener(null);
        }
        String option3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            imageChoice4Holder.option3Button.setText("C. " + option3);
            imageChoice4Holder.option3Button.setVisibility(View.VISIBLE);
            imageChoice4Holder.option3Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "3");
                }
            });
        } else {
            imageChoice4Holder.option3Button.setVisibility(View.GONE);
            imageChoice4Holder.option3Button.setOnClickListener(null);
        }
        String option4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            imageChoice4Holder.option4Button.setText("D. " + option4);
            imageChoice4Holder.option4Button.setVisibility(View.VISIBLE);
            imageChoice4Holder.option4Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "4");
                }
            });
        } else {
            imageChoice4Holder.option4Button.setVisibility(View.GONE);
            imageChoice4Holder.option4Button.setOnClickListener(null);
        }
        // Each case returns instead of breaking. Nothing follows the switch, so the effect is the
        // same: "0" clears the group, "1" to "4" check one button, and other values change
        // nothing.
        String op = "" + map.get("op");
        switch (op) {
            case "0":
                imageChoice4Holder.answerGroup.clearCheck();
                return;
            case "1":
                imageChoice4Holder.option1Button.setChecked(true);
                return;
            case "2":
                imageChoice4Holder.option2Button.setChecked(true);
                return;
            case "3":
                imageChoice4Holder.option3Button.setChecked(true);
                return;
            case "4":
                imageChoice4Holder.option4Button.setChecked(true);
                return;
            default:
                return;
        }
    }

    /**
     * Binds an image choice question without stem text. It shows the code, the id and the image,
     * then up to four lettered options, and restores op.
     */
    static void bindImageSelect(final Context context, final ExamPagerActivity examPagerActivity, final ImageChoiceGridHolder imageChoiceGridHolder, final int i, final Map<String, Object> map) {
        showOnlyChild(imageChoiceGridHolder.bottomLayout, null);
        imageChoiceGridHolder.codeView.setText(map.get("code") + "、");
        imageChoiceGridHolder.codeView.setVisibility(View.VISIBLE);
        imageChoiceGridHolder.questionIdText.setVisibility(View.VISIBLE);
        TextView textView = imageChoiceGridHolder.questionIdText;
        StringBuilder sb = new StringBuilder();
        sb.append("试题编号：");
        sb.append((int) ((Double) map.get("id")).doubleValue());
        textView.setText(sb.toString());
        // The question image comes from the map's image path, built into a full URL.
        String url = ApiEndpoints.buildWebUrl("" + map.get("image"));
        if (!TextUtils2.isBlank(url)) {
            // Glide's placeholder and error image are both default_image, so a failed load still
            // shows a picture.
            GlideApp.with(context).load(url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(imageChoiceGridHolder.imageView);
        }
        // Only non-blank options are shown. Two filled options give only A and B.
        String option1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            imageChoiceGridHolder.option1Button.setText("A. " + option1);
            imageChoiceGridHolder.option1Button.setVisibility(View.VISIBLE);
            imageChoiceGridHolder.option1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    // A tap checks the button and records "1" for this question.
                    examPagerActivity.recordAnswer(map, i, "1");
                }
            });
        } else {
            imageChoiceGridHolder.option1Button.setVisibility(View.GONE);
            imageChoiceGridHolder.option1Button.setOnClickListener(null);
        }
        String option2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            imageChoiceGridHolder.option2Button.setText("B. " + option2);
            imageChoiceGridHolder.option2Button.setVisibility(View.VISIBLE);
            imageChoiceGridHolder.option2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "2");
                }
            });
        } else {
            imageChoiceGridHolder.option2Button.setVisibility(View.GONE);
            imageChoiceGridHolder.option2Button.setOnClickListener(null);
        }
        String option3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            imageChoiceGridHolder.option3Button.setText("C. " + option3);
            imageChoiceGridHolder.option3Button.setVisibility(View.VISIBLE);
            imageChoiceGridHolder.option3Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "3");
                }
            });
        } else {
            imageChoiceGridHolder.option3Button.setVisibility(View.GONE);
            imageChoiceGridHolder.option3Button.setOnClickListener(null);
        }
        String option4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            imageChoiceGridHolder.option4Button.setText("D. " + option4);
            imageChoiceGridHolder.option4Button.setVisibility(View.VISIBLE);
            imageChoiceGridHolder.option4Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "4");
                }
            });
        } else {
            imageChoiceGridHolder.option4Button.setVisibility(View.GONE);
            imageChoiceGridHolder.option4Button.setOnClickListener(null);
        }
        // op "0" clears the group. "1" to "4" check the matching button. Unknown values return
        // without changes.
        String op = "" + map.get("op");
        switch (op) {
            case "0":
                imageChoiceGridHolder.answerGroup.clearCheck();
                return;
            case "1":
                imageChoiceGridHolder.option1Button.setChecked(true);
                return;
            case "2":
                imageChoiceGridHolder.option2Button.setChecked(true);
                return;
            case "3":
                imageChoiceGridHolder.option3Button.setChecked(true);
                return;
            case "4":
                imageChoiceGridHolder.option4Button.setChecked(true);
                return;
            default:
                return;
        }
    }

    /**
     * 听音选择
     */
    static class ListenChoiceHolder extends BaseQuestionHolder {
        /**
         * bindListenChoice with this holder type fills these views. listenButton starts the audio,
         * and its icon shows whether this row is the one playing.
         */
        TextView codeText;
        ImageView listenButton;

        RadioGroup answerGroup;

        RadioButton firstOption;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton fourthOption;

        /**
         * questionListen must be an ImageView, because the play icon is swapped through
         * setImageResource.
         */
        ListenChoiceHolder ( View itemView ) {
            super ( itemView );

            codeText = itemView.findViewById ( R.id.questionCode );
            listenButton = itemView.findViewById ( R.id.questionListen );
            answerGroup = itemView.findViewById ( R.id.questionAnswer );
            firstOption = itemView.findViewById ( R.id.option1 );
            option2Button = itemView.findViewById ( R.id.option2 );
            option3Button = itemView.findViewById ( R.id.option3 );
            fourthOption = itemView.findViewById ( R.id.option4 );
        }
    }

    /**
     * 看图判断句子
     * A two-option variant. option3 and option4 do not exist here, so shared binding code written
     * for four options cannot be used as it stands.
     */
    static class ImageChoice2Holder extends BaseQuestionHolder {
        /**
         * bindImageSentenceJudge fills codeView, nameView, imageView, answerGroup, option1Button
         * and option2Button.
         */
        TextView codeView;
        TextView nameView;
        ImageView imageView;

        RadioGroup answerGroup;

        RadioButton option1Button;
        RadioButton option2Button;
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2;
        ImageView questionImage;

        /**
         * questionCode, question, questionImage, questionAnswer, option1 and option2 resolve the
         * same ids as codeView, nameView, imageView, answerGroup, option1Button and option2Button,
         * so each pair refers to one view.
         */
        ImageChoice2Holder ( View itemView ) {
            super ( itemView );

            codeView = itemView.findViewById ( R.id.questionCode );
            nameView = itemView.findViewById ( R.id.question );
            imageView = itemView.findViewById ( R.id.questionImage );
            answerGroup = itemView.findViewById ( R.id.questionAnswer );
            option1Button = itemView.findViewById ( R.id.option1 );
            option2Button = itemView.findViewById ( R.id.option2 );
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
        }
    }

    /**
     * 看图选句
     * Like ImageChoiceGridHolder, this has no question text field. Only the image and the code
     * label are shown.
     */
    static class ImageChoiceHolder extends BaseQuestionHolder {
        /**
         * bindImageSelectSentence fills codeView, imageView, answerGroup and option1Button to
         * option4Button.
         */
        TextView codeView;
        ImageView imageView;

        RadioGroup answerGroup;

        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;
        TextView questionCode;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ImageView questionImage;

        /**
         * The second set of fields, from questionCode to questionImage, resolves the same ids as
         * the first, so both names refer to the same views.
         */
        ImageChoiceHolder ( View itemView ) {
            super ( itemView );

            codeView = itemView.findViewById ( R.id.questionCode );
            imageView = itemView.findViewById ( R.id.questionImage );
            answerGroup = itemView.findViewById ( R.id.questionAnswer );
            option1Button = itemView.findViewById ( R.id.option1 );
            option2Button = itemView.findViewById ( R.id.option2 );
            option3Button = itemView.findViewById ( R.id.option3 );
            option4Button = itemView.findViewById ( R.id.option4 );
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
        }
    }

    /**
     * Binds an image-and-sentence choice. It shows the code, the image and the id, then up to four
     * lettered sentence options, and restores op.
     */
    static void bindImageSelectSentence ( final Context mContext, final ExamPagerActivity activity, final ImageChoiceHolder mImageSelectSentenceHolder, final int position,
            final Map<String, Object> data ) {
        showOnlyChild ( mImageSelectSentenceHolder.bottomLayout, null );

        //初始化题目序号
        mImageSelectSentenceHolder.codeView.setText ( data.get ( "code" ) + "、" );
        mImageSelectSentenceHolder.codeView.setVisibility ( View.VISIBLE );

        // The image path comes from the map's image key, which is expanded into a full URL.
        String url = ApiEndpoints.buildWebUrl ( "" + data.get ( "image" ) );

        //加载图片
        if ( !TextUtils2.isBlank ( url ) ) {
            // Glide shows default_image while loading and on failure.
            GlideApp.with ( mContext ).load ( url ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mImageSelectSentenceHolder.imageView );
        }

        //试题编号
        mImageSelectSentenceHolder.questionIdText.setVisibility ( View.VISIBLE );
        // (double) data.get("id") unboxes the Object directly, which works only for a Double.
        // 301.0 prints as 试题编号：301.
        mImageSelectSentenceHolder.questionIdText.setText ( "试题编号：" + ( int ) ( ( double ) data.get ( "id" ) ) );

        String option1Text = data.get ( "option1" ) + "";

        // Each sentence option is shown only when it is not blank, for example "A. He is
        // reading.".
        if ( !TextUtils2.isBlank ( option1Text ) ) {
            mImageSelectSentenceHolder.option1Button.setText ( "A. " + option1Text );
            mImageSelectSentenceHolder.option1Button.setVisibility ( View.VISIBLE );

            mImageSelectSentenceHolder.option1Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    // A tap checks the button and then records "1" for this question.
                    activity.recordAnswer ( data, position, "1" );
                }
            } );
        } else {
            // A blank option hides the button and removes its listener.
            mImageSelectSentenceHolder.option1Button.setVisibility ( View.GONE );
            mImageSelectSentenceHolder.option1Button.setOnClickListener ( null );
        }

        String option2Text = data.get ( "option2" ) + "";

        if ( !TextUtils2.isBlank ( option2Text ) ) {
            mImageSelectSentenceHolder.option2Button.setText ( "B. " + option2Text );
            mImageSelectSentenceHolder.option2Button.setVisibility ( View.VISIBLE );

            mImageSelectSentenceHolder.option2Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "2" );
                }
            } );
        } else {
            mImageSelectSentenceHolder.option2Button.setVisibility ( View.GONE );
            mImageSelectSentenceHolder.option2Button.setOnClickListener ( null );
        }

        String option3Text = data.get ( "option3" ) + "";

        if ( !TextUtils2.isBlank ( option3Text ) ) {
            mImageSelectSentenceHolder.option3Button.setText ( "C. " + option3Text );
            mImageSelectSentenceHolder.option3Button.setVisibility ( View.VISIBLE );

            mImageSelectSentenceHolder.option3Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "3" );
                }
            } );
        } else {
            mImageSelectSentenceHolder.option3Button.setVisibility ( View.GONE );
            mImageSelectSentenceHolder.option3Button.setOnClickListener ( null );
        }

        String option4Text = data.get ( "option4" ) + "";

        if ( !TextUtils2.isBlank ( option4Text ) ) {
            mImageSelectSentenceHolder.option4Button.setText ( "D. " + option4Text );
            mImageSelectSentenceHolder.option4Button.setVisibility ( View.VISIBLE );

            mImageSelectSentenceHolder.option4Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "4" );
                }
            } );
        } else {
            mImageSelectSentenceHolder.option4Button.setVisibility ( View.GONE );
            mImageSelectSentenceHolder.option4Button.setOnClickListener ( null );
        }

        // The cases are listed in a different order but decode the same way: "1" to "4" check one
        // button and "0" clears the group. There is no default, so other values change nothing.
        switch ( data.get ( "op" ) + "" ) {
            case "1":
                mImageSelectSentenceHolder.option1Button.setChecked ( true );
                break;

            case "2":
                mImageSelectSentenceHolder.option2Button.setChecked ( true );
                break;

            case "3":
                mImageSelectSentenceHolder.option3Button.setChecked ( true );
                break;

            case "4":
                mImageSelectSentenceHolder.option4Button.setChecked ( true );
                break;

            case "0":
                mImageSelectSentenceHolder.answerGroup.clearCheck ();
                break;
        }
    }

    /**
     * Binds an image-and-sentence judgement with two options. It shows the code, the sname
     * sentence, the id and the image, and restores op.
     */
    static void bindImageSentenceJudge ( final Context mContext, final ExamPagerActivity activity, final ImageChoice2Holder mImageSentenceJudgeHolder, final int position,
            final Map<String, Object> data ) {
        showOnlyChild ( mImageSentenceJudgeHolder.bottomLayout, null );

        //初始化题目序号
        mImageSentenceJudgeHolder.codeView.setText ( data.get ( "code" ) + "、" );
        mImageSentenceJudgeHolder.codeView.setVisibility ( View.VISIBLE );

        // The sentence to judge comes from sname.
        mImageSentenceJudgeHolder.nameView.setText ( data.get ( "sname" ) + "" );

        //试题编号
        mImageSentenceJudgeHolder.questionIdText.setVisibility ( View.VISIBLE );
        // The id must be a Double. It is unboxed and truncated, so 9.0 prints as 试题编号：9.
        mImageSentenceJudgeHolder.questionIdText.setText ( "试题编号：" + ( int ) ( ( double ) data.get ( "id" ) ) );

        String url = ApiEndpoints.buildWebUrl ( "" + data.get ( "image" ) );
        //加载图片
        if ( !TextUtils2.isBlank ( url ) ) {
            GlideApp.with ( mContext ).load ( url ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mImageSentenceJudgeHolder.imageView );
        }

        // option1 becomes "A. " plus its text when present. This holder has no third or fourth
        // option.
        String option1Text = data.get ( "option1" ) + "";
        if ( !TextUtils2.isBlank ( option1Text ) ) {
            mImageSentenceJudgeHolder.option1Button.setText ( "A. " + option1Text );
            mImageSentenceJudgeHolder.option1Button.setVisibility ( View.VISIBLE );

            mImageSentenceJudgeHolder.option1Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    // The first option records "1".
                    activity.recordAnswer ( data, position, "1" );
                }
            } );
        } else {
            mImageSentenceJudgeHolder.option1Button.setVisibility ( View.GONE );
            mImageSentenceJudgeHolder.option1Button.setOnClickListener ( null );
        }

        String option2Text = data.get ( "option2" ) + "";

        if ( !TextUtils2.isBlank ( option2Text ) ) {
            mImageSentenceJudgeHolder.option2Button.setText ( "B. " + option2Text );
            mImageSentenceJudgeHolder.option2Button.setVisibility ( View.VISIBLE );

            mImageSentenceJudgeHolder.option2Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "2" );
                }
            } );
        } else {
            mImageSentenceJudgeHolder.option2Button.setVisibility ( View.GONE );
            mImageSentenceJudgeHolder.option2Button.setOnClickListener ( null );
        }

        // Only "1", "2" and "0" are handled. Any other op leaves the group unchanged.
        switch ( data.get ( "op" ) + "" ) {
            case "1":
                mImageSentenceJudgeHolder.option1Button.setChecked ( true );
                break;

            case "2":
                mImageSentenceJudgeHolder.option2Button.setChecked ( true );
                break;

            case "0":
                mImageSentenceJudgeHolder.answerGroup.clearCheck ();
                break;
        }
    }

    /**
     * Binds a question whose four options are pictures. Each non-blank option value is an image
     * path: its frame is shown and its picture loaded, and a tap on the frame's overlay button
     * checks that radio, unchecks the other three and records the number. op is restored at the
     * end.
     */
    static void bindPictureChoices ( final Context mContext, final ExamPagerActivity activity, final PictureChoiceHolder mPictureChoiceHolder, final int position,
            final Map<String, Object> data ) {
        showOnlyChild ( mPictureChoiceHolder.bottomLayout, null );

        //初始化题目序号
        mPictureChoiceHolder.codeView.setText ( data.get ( "code" ) + "、" );
        mPictureChoiceHolder.codeView.setVisibility ( View.VISIBLE );

        // The question text comes from sname.
        mPictureChoiceHolder.questionView.setText ( data.get ( "sname" ) + "" );

        //试题编号
        mPictureChoiceHolder.questionIdText.setVisibility ( View.VISIBLE );
        mPictureChoiceHolder.questionIdText.setText ( "试题编号：" + ( int ) ( ( double ) data.get ( "id" ) ) );

        // option1 holds an image path, not text. A blank value hides the whole first frame.
        String url1 = data.get ( "option1" ) + "";

        if ( !TextUtils2.isBlank ( url1 ) ) {
            mPictureChoiceHolder.optionLayout1.setVisibility ( View.VISIBLE );

            // The path is expanded into a full URL before it is handed to Glide.
            String image1 = ApiEndpoints.buildWebUrl ( url1 );

            //加载图片
            if ( !TextUtils2.isBlank ( image1 ) ) {
                // default_image is shown while the picture loads and when loading fails.
                GlideApp.with ( mContext ).load ( image1 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceHolder.optionPicture1 );
            }

            // The overlay Button receives the tap, so the radio buttons are set from code. All
            // four are set on every tap, so exactly one ends up checked whatever the layout
            // nesting.
            mPictureChoiceHolder.optionButton1.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceHolder.option1Button.setChecked ( true );
                    mPictureChoiceHolder.option2Button.setChecked ( false );
                    mPictureChoiceHolder.option3Button.setChecked ( false );
                    mPictureChoiceHolder.option4Button.setChecked ( false );

                    // The answer recorded is "1", matching the first picture.
                    activity.recordAnswer ( data, position, "1" );
                }
            } );
        } else {
            // Only the frame is hidden here. A hidden frame cannot be tapped, so its overlay
            // button reports nothing.
            mPictureChoiceHolder.optionLayout1.setVisibility ( View.GONE );
        }

        String url2 = data.get ( "option2" ) + "";
        if ( !TextUtils2.isBlank ( url2 ) ) {
            mPictureChoiceHolder.optionLayout2.setVisibility ( View.VISIBLE );

            String image2 = ApiEndpoints.buildWebUrl ( url2 );

            //加载图片
            if ( !TextUtils2.isBlank ( image2 ) ) {
                GlideApp.with ( mContext ).load ( image2 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceHolder.optionPicture2 );
            }

            mPictureChoiceHolder.optionButton2.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    // Tapping the second picture checks only option2Button and records "2".
                    mPictureChoiceHolder.option1Button.setChecked ( false );
                    mPictureChoiceHolder.option2Button.setChecked ( true );
                    mPictureChoiceHolder.option3Button.setChecked ( false );
                    mPictureChoiceHolder.option4Button.setChecked ( false );

                    activity.recordAnswer ( data, position, "2" );
                }
            } );
        } else {
            mPictureChoiceHolder.optionLayout2.setVisibility ( View.GONE );
        }

        String url3 = data.get ( "option3" ) + "";
        if ( !TextUtils2.isBlank ( url3 ) ) {
            mPictureChoiceHolder.optionLayout3.setVisibility ( View.VISIBLE );

            String image3 = ApiEndpoints.buildWebUrl ( url3 );

            //加载图片
            if ( !TextUtils2.isBlank ( image3 ) ) {
                GlideApp.with ( mContext ).load ( image3 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceHolder.optionPicture3 );
            }

            mPictureChoiceHolder.optionButton3.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceHolder.option1Button.setChecked ( false );
                    mPictureChoiceHolder.option2Button.setChecked ( false );
                    mPictureChoiceHolder.option3Button.setChecked ( true );
                    mPictureChoiceHolder.option4Button.setChecked ( false );

                    activity.recordAnswer ( data, position, "3" );
                }
            } );
        } else {
            mPictureChoiceHolder.optionLayout3.setVisibility ( View.GONE );
        }

        String url4 = data.get ( "option4" ) + "";
        if ( !TextUtils2.isBlank ( url4 ) ) {
            mPictureChoiceHolder.optionLayout4.setVisibility ( View.VISIBLE );

            String image4 = ApiEndpoints.buildWebUrl ( url4 );

            //加载图片
            if ( !TextUtils2.isBlank ( image4 ) ) {
                GlideApp.with ( mContext ).load ( image4 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceHolder.optionPicture4 );
            }

            mPictureChoiceHolder.optionButton4.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceHolder.option1Button.setChecked ( false );
                    mPictureChoiceHolder.option2Button.setChecked ( false );
                    mPictureChoiceHolder.option3Button.setChecked ( false );
                    mPictureChoiceHolder.option4Button.setChecked ( true );

                    activity.recordAnswer ( data, position, "4" );
                }
            } );
        } else {
            mPictureChoiceHolder.optionLayout4.setVisibility ( View.GONE );
        }

        // op restores the checked picture. "0" clears answerView, and other values leave the radio
        // states as they are.
        switch ( data.get ( "op" ) + "" ) {
            case "1":
                mPictureChoiceHolder.option1Button.setChecked ( true );
                break;

            case "2":
                mPictureChoiceHolder.option2Button.setChecked ( true );
                break;

            case "3":
                mPictureChoiceHolder.option3Button.setChecked ( true );
                break;

            case "4":
                mPictureChoiceHolder.option4Button.setChecked ( true );
                break;

            case "0":
                mPictureChoiceHolder.answerView.clearCheck ();
                break;
        }
    }

    /**
     * Binds the list variant of the picture choice. Its steps match bindPictureChoices on a
     * PictureChoiceListHolder.
     */
    static void bindPictureChoicesList ( final Context mContext, final ExamPagerActivity activity, final PictureChoiceListHolder mPictureChoiceListHolder, final int position,
            final Map<String, Object> data ) {
        showOnlyChild ( mPictureChoiceListHolder.bottomLayout, null );

        //初始化题目序号
        mPictureChoiceListHolder.codeView.setText ( data.get ( "code" ) + "、" );
        mPictureChoiceListHolder.codeView.setVisibility ( View.VISIBLE );

        // The stem comes from sname.
        mPictureChoiceListHolder.questionView.setText ( data.get ( "sname" ) + "" );

        //试题编号
        mPictureChoiceListHolder.questionIdText.setVisibility ( View.VISIBLE );
        mPictureChoiceListHolder.questionIdText.setText ( "试题编号：" + ( int ) ( ( double ) data.get ( "id" ) ) );

        // option1 is an image path. When it is not blank, the first frame is shown and the picture
        // is loaded.
        String url1 = data.get ( "option1" ) + "";

        if ( !TextUtils2.isBlank ( url1 ) ) {
            mPictureChoiceListHolder.optionLayout1.setVisibility ( View.VISIBLE );

            String image1 = ApiEndpoints.buildWebUrl ( url1 );

            //加载图片
            if ( !TextUtils2.isBlank ( image1 ) ) {
                GlideApp.with ( mContext ).load ( image1 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceListHolder.optionPicture1 );
            }

            // The overlay button sets all four radio states by hand and then records "1".
            mPictureChoiceListHolder.optionButton1.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceListHolder.option1Button.setChecked ( true );
                    mPictureChoiceListHolder.option2Button.setChecked ( false );
                    mPictureChoiceListHolder.option3Button.setChecked ( false );
                    mPictureChoiceListHolder.option4Button.setChecked ( false );

                    activity.recordAnswer ( data, position, "1" );
                }
            } );
        } else {
            // A blank first option hides its frame.
            mPictureChoiceListHolder.optionLayout1.setVisibility ( View.GONE );
        }

        String url2 = data.get ( "option2" ) + "";
        if ( !TextUtils2.isBlank ( url2 ) ) {
            mPictureChoiceListHolder.optionLayout2.setVisibility ( View.VISIBLE );

            String image2 = ApiEndpoints.buildWebUrl ( url2 );

            //加载图片
            if ( !TextUtils2.isBlank ( image2 ) ) {
                GlideApp.with ( mContext ).load ( image2 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceListHolder.optionPicture2 );
            }

            mPictureChoiceListHolder.optionButton2.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceListHolder.option1Button.setChecked ( false );
                    mPictureChoiceListHolder.option2Button.setChecked ( true );
                    mPictureChoiceListHolder.option3Button.setChecked ( false );
                    mPictureChoiceListHolder.option4Button.setChecked ( false );

                    activity.recordAnswer ( data, position, "2" );
                }
            } );
        } else {
            mPictureChoiceListHolder.optionLayout2.setVisibility ( View.GONE );
        }

        String url3 = data.get ( "option3" ) + "";
        if ( !TextUtils2.isBlank ( url3 ) ) {
            mPictureChoiceListHolder.optionLayout3.setVisibility ( View.VISIBLE );

            String image3 = ApiEndpoints.buildWebUrl ( url3 );

            //加载图片
            if ( !TextUtils2.isBlank ( image3 ) ) {
                GlideApp.with ( mContext ).load ( image3 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceListHolder.optionPicture3 );
            }

            mPictureChoiceListHolder.optionButton3.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceListHolder.option1Button.setChecked ( false );
                    mPictureChoiceListHolder.option2Button.setChecked ( false );
                    mPictureChoiceListHolder.option3Button.setChecked ( true );
                    mPictureChoiceListHolder.option4Button.setChecked ( false );

                    activity.recordAnswer ( data, position, "3" );
                }
            } );
        } else {
            mPictureChoiceListHolder.optionLayout3.setVisibility ( View.GONE );
        }

        String url4 = data.get ( "option4" ) + "";
        if ( !TextUtils2.isBlank ( url4 ) ) {
            mPictureChoiceListHolder.optionLayout4.setVisibility ( View.VISIBLE );

            String image4 = ApiEndpoints.buildWebUrl ( url4 );

            //加载图片
            if ( !TextUtils2.isBlank ( image4 ) ) {
                GlideApp.with ( mContext ).load ( image4 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceListHolder.optionPicture4 );
            }

            mPictureChoiceListHolder.optionButton4.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceListHolder.option1Button.setChecked ( false );
                    mPictureChoiceListHolder.option2Button.setChecked ( false );
                    mPictureChoiceListHolder.option3Button.setChecked ( false );
                    mPictureChoiceListHolder.option4Button.setChecked ( true );

                    activity.recordAnswer ( data, position, "4" );
                }
            } );
        } else {
            mPictureChoiceListHolder.optionLayout4.setVisibility ( View.GONE );
        }

        // "1" to "4" check the matching radio, "0" clears answerView, and anything else changes
        // nothing.
        switch ( data.get ( "op" ) + "" ) {
            case "1":
                mPictureChoiceListHolder.option1Button.setChecked ( true );
                break;

            case "2":
                mPictureChoiceListHolder.option2Button.setChecked ( true );
                break;

            case "3":
                mPictureChoiceListHolder.option3Button.setChecked ( true );
                break;

            case "4":
                mPictureChoiceListHolder.option4Button.setChecked ( true );
                break;

            case "0":
                mPictureChoiceListHolder.answerView.clearCheck ();
                break;
        }
    }

    /**
     * Binds a listening choice row. The play icon shows whether this position is playing, a tap
     * streams the enAudio file through the download endpoint with playAudioUrl, and up to four
     * lettered options report "1" to "4".
     */
    static void bindListenChoice ( final Context mContext, final ExamPagerActivity activity, final ListenChoiceHolder mListenChHolder, final int position, final Map<String, Object> data ) {
        showOnlyChild ( mListenChHolder.bottomLayout, null );

        //初始化题目序号
        mListenChHolder.codeText.setText ( data.get ( "code" ) + "、" );
        // The code gets a trailing 、, for example 8、.
        mListenChHolder.codeText.setVisibility ( View.VISIBLE );

        // selectedIndex is the position the activity marks as playing. Only that row gets
        // play_anim_btn, which must be an animation-list drawable for the cast to succeed, and the
        // animation is started at once. Every other row gets the static icon.
        if ( position == activity.selectedIndex ) {
            mListenChHolder.listenButton.setImageResource ( R.drawable.play_anim_btn );
            ( ( AnimationDrawable ) mListenChHolder.listenButton.getDrawable () ).start ();
        } else {
            // Setting the static icon replaces any animation that a recycled row was still
            // showing.
            mListenChHolder.listenButton.setImageResource ( R.mipmap.playbtn_02 );
        }

        mListenChHolder.listenButton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                //听课音频
                String urlStr = ApiEndpoints.buildApiUrl ( "download/playMP3" ) + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(data.get ( "enAudio" )));
                // The URL is the playMP3 endpoint with userId and the enAudio path. Uri.encode
                // escapes the path, so "audio/a b.mp3" becomes "audio%2Fa%20b.mp3", and a missing
                // enAudio is encoded as "null".
                playAudioUrl ( mContext, activity, position, data, urlStr );
            }
        } );

        //试题编号
        mListenChHolder.questionIdText.setVisibility ( View.VISIBLE );
        // The id must be a Double. 33.0 shows as 试题编号：33.
        mListenChHolder.questionIdText.setText ( "试题编号：" + ( int ) ( ( double ) data.get ( "id" ) ) );

        // option1 shows as "A. " plus its text when it is not blank.
        String option1Text = data.get ( "option1" ) + "";

        if ( !TextUtils2.isBlank ( option1Text ) ) {
            mListenChHolder.firstOption.setText ( "A. " + option1Text );
            mListenChHolder.firstOption.setVisibility ( View.VISIBLE );

            mListenChHolder.firstOption.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    // A tap checks the button and records "1".
                    activity.recordAnswer ( data, position, "1" );
                }
            } );
        } else {
            // A blank option is hidden and its listener is removed.
            mListenChHolder.firstOption.setVisibility ( View.GONE );
            mListenChHolder.firstOption.setOnClickListener ( null );
        }

        String option2Text = data.get ( "option2" ) + "";

        if ( !TextUtils2.isBlank ( option2Text ) ) {
            mListenChHolder.option2Button.setText ( "B. " + option2Text );
            mListenChHolder.option2Button.setVisibility ( View.VISIBLE );

            mListenChHolder.option2Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "2" );
                }
            } );
        } else {
            mListenChHolder.option2Button.setVisibility ( View.GONE );
            mListenChHolder.option2Button.setOnClickListener ( null );
        }

        String option3Text = data.get ( "option3" ) + "";

        if ( !TextUtils2.isBlank ( option3Text ) ) {
            mListenChHolder.option3Button.setText ( "C. " + option3Text );
            mListenChHolder.option3Button.setVisibility ( View.VISIBLE );

            mListenChHolder.option3Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "3" );
                }
            } );
        } else {
            mListenChHolder.option3Button.setVisibility ( View.GONE );
            mListenChHolder.option3Button.setOnClickListener ( null );
        }

        String option4Text = data.get ( "option4" ) + "";

        if ( !TextUtils2.isBlank ( option4Text ) ) {
            mListenChHolder.fourthOption.setText ( "D. " + option4Text );
            mListenChHolder.fourthOption.setVisibility ( View.VISIBLE );

            mListenChHolder.fourthOption.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "4" );
                }
            } );
        } else {
            mListenChHolder.fourthOption.setVisibility ( View.GONE );
            mListenChHolder.fourthOption.setOnClickListener ( null );
        }

        String op = data.get ( "op" ) + "";

        // "1" to "4" check firstOption, option2Button, option3Button or fourthOption. "0" clears
        // the group, and there is no default.
        switch ( op ) {
            case "1":
                mListenChHolder.firstOption.setChecked ( true );
                break;

            case "2":
                mListenChHolder.option2Button.setChecked ( true );
                break;

            case "3":
                mListenChHolder.option3Button.setChecked ( true );
                break;

            case "4":
                mListenChHolder.fourthOption.setChecked ( true );
                break;

            case "0":
                mListenChHolder.answerGroup.clearCheck ();
                break;
        }
    }

    /*听力列表 start*/

    /**
     * 听力判断题的Holder，含两个选项
     */
    static class ListenChoiceTwoHolder extends BaseQuestionHolder {
        /**
         * bindListenJudge fills these views. firstOption and option2 are the two judgement
         * answers, "1" and "2".
         */
        TextView numberText;
        ImageView listenImage;
        TextView codeText;
        TextView question;
        RadioGroup answerGroup;
        RadioButton firstOption;
        RadioButton option2;

        /**
         * numberText shows the outer code in brackets, while codeText shows the nested item code.
         */
        ListenChoiceTwoHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
        }
    }

    /**
     * 听力简答题的Holder，含子题及四个选项
     */
    static class ListenAltChoiceFourHolder extends BaseQuestionHolder {
        /**
         * bindListenEssay fills these views. The stem and the four options come from the nested
         * itemQuestion.
         */
        TextView numberText;
        ImageView listenImage;
        TextView codeText;
        TextView question;
        RadioGroup answerGroup;
        RadioButton firstOption;
        RadioButton option2;
        RadioButton option3;
        RadioButton fourthOption;

        /**
         * The same ids as the other listening holders, plus questionNum for the outer number.
         */
        ListenAltChoiceFourHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * 听力问答题的Holder
     */
    static class ListenQuestionAltHolder extends BaseQuestionHolder {
        /**
         * bindListenQuiz fills these views. The stem and the options come from the top-level map.
         */
        TextView codeText;
        TextView question;
        ImageView listenImage;
        RadioGroup answerGroup;
        RadioButton firstOption;
        RadioButton option2;
        RadioButton option3;
        RadioButton fourthOption;

        /**
         * questionListen must be an ImageView, because the icon is swapped with setImageResource.
         */
        ListenQuestionAltHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * 听力选择题的Holder
     */
    static class ListenChoiceHolder2 extends BaseQuestionHolder {
        /**
         * The second bindListenChoice overload fills these views. There is no stem text field.
         */
        TextView codeText;
        ImageView listenImage;
        RadioGroup answerGroup;
        RadioButton firstOption;
        RadioButton option2;
        RadioButton option3;
        RadioButton fourthOption;

        /**
         * The lookups match ListenChoiceHolder except for the field names.
         */
        ListenChoiceHolder2(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * 听力选择题的初始化
     */
    static void bindListenChoice(final Context context, final ExamPagerActivity activity,
                                 final ListenChoiceHolder2 listenChoiceHolder2,
                                 final int position, final Map<String, Object> itemData) {
        // Binds a listening choice on the second holder type. The steps match the other
        // bindListenChoice overload: an animated icon for the playing position, direct playback
        // through playAudioUrl, four lettered options and op restored at the end.
        showOnlyChild(listenChoiceHolder2.bottomLayout, null);
        //显示当前题目编号
        listenChoiceHolder2.codeText.setText(itemData.get("code") + "、");
        listenChoiceHolder2.codeText.setVisibility(View.VISIBLE);

        // Only the row whose position equals selectedIndex gets the animated drawable. The cast
        // requires play_anim_btn to be an animation-list.
        if (position == activity.selectedIndex) {
            // 当前播放的题目显示播放动画
            listenChoiceHolder2.listenImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) listenChoiceHolder2.listenImage.getDrawable();
            animationDrawable.start();
        } else {
            listenChoiceHolder2.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        // 监听按钮点击事件
        listenChoiceHolder2.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final String filePath = ApiEndpoints.buildApiUrl("download/playMP3") +
                        "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(itemData.get("enAudio")));
                // The file path is percent-escaped with Uri.encode, so slashes and spaces in
                // enAudio cannot break the query string.
                playAudioUrl(context, activity, position, itemData, filePath);
            }
        });
        listenChoiceHolder2.questionIdText.setVisibility(View.VISIBLE);
        // The id must be a Double, and intValue drops any fraction.
        listenChoiceHolder2.questionIdText.setText("试题编号：" + ((Double) itemData.get("id")).intValue());

        // 对四个选项，根据值是否为空的情况，进行布局，
        String option = itemData.get("option1") + "";
        // A blank option1 hides firstOption. Otherwise it shows "A. " plus the text.
        if (!TextUtils2.isBlank(option)) {
            listenChoiceHolder2.firstOption.setText("A. " + option);
            listenChoiceHolder2.firstOption.setVisibility(View.VISIBLE);
            listenChoiceHolder2.firstOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    // A tap records "1" against itemData at the bound position.
                    activity.recordAnswer(itemData, position, "1");
                }
            });
        } else {
            listenChoiceHolder2.firstOption.setVisibility(View.GONE);
            listenChoiceHolder2.firstOption.setOnClickListener(null);
        }
        option = itemData.get("option2") + "";
        if (!TextUtils2.isBlank(option)) {
            listenChoiceHolder2.option2.setText("B. " + option);
            listenChoiceHolder2.option2.setVisibility(View.VISIBLE);
            listenChoiceHolder2.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "2");
                }
            });
        } else {
            listenChoiceHolder2.option2.setVisibility(View.GONE);
            listenChoiceHolder2.option2.setOnClickListener(null);
        }
        option = itemData.get("option3") + "";
        if (!TextUtils2.isBlank(option)) {
            listenChoiceHolder2.option3.setText("C. " + option);
            listenChoiceHolder2.option3.setVisibility(View.VISIBLE);
            listenChoiceHolder2.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "3");
                }
            });
        } else {
            listenChoiceHolder2.option3.setVisibility(View.GONE);
            listenChoiceHolder2.option3.setOnClickListener(null);
        }
        option = itemData.get("option4") + "";
        if (!TextUtils2.isBlank(option)) {
            listenChoiceHolder2.fourthOption.setText("D. " + option);
            listenChoiceHolder2.fourthOption.setVisibility(View.VISIBLE);
            listenChoiceHolder2.fourthOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "4");
                }
            });
        } else {
            listenChoiceHolder2.fourthOption.setVisibility(View.GONE);
            listenChoiceHolder2.fourthOption.setOnClickListener(null);
        }

        //回显答案
        String op = itemData.get("op") + "";
        // The restore decodes op the same way as the other choice rows. The default case does
        // nothing.
        switch (op) {
            case "1":
                listenChoiceHolder2.firstOption.setChecked(true);
                break;
            case "2":
                listenChoiceHolder2.option2.setChecked(true);
                break;
            case "3":
                listenChoiceHolder2.option3.setChecked(true);
                break;
            case "4":
                listenChoiceHolder2.fourthOption.setChecked(true);
                break;
            case "0":
                listenChoiceHolder2.answerGroup.clearCheck();
                break;
            default:
        }
    }

    /**
     * 听力简答题的初始化
     */
    static void bindListenEssay(final Context context, final ExamPagerActivity activity,
                                final ListenAltChoiceFourHolder listenEssayHolder1,
                                final int position, final Map<String, Object> itemData) {
        // Binds a listening passage sub-question. It shows the outer number and id and the play
        // icon, which requests a play credential when tapped. It then fills the stem and four
        // options from itemQuestion and restores op.
        showOnlyChild(listenEssayHolder1.bottomLayout, null);
        //显示当前题目编号
        listenEssayHolder1.numberText.setText("（" + itemData.get("code") + "）");
        listenEssayHolder1.questionIdText.setVisibility(View.VISIBLE);
        listenEssayHolder1.questionIdText.setText("试题编号：" + ((Double) itemData.get("id")).intValue());

        // Only the playing row animates, and every other row is reset to the static icon.
        if (position == activity.selectedIndex) {
            // 当前播放的题目显示播放动画
            listenEssayHolder1.listenImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) listenEssayHolder1.listenImage.getDrawable();
            animationDrawable.start();
        } else {
            listenEssayHolder1.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        // 监听按钮点击事件
        listenEssayHolder1.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Essay, judge and quiz rows go through requestPlayAuth, while the plain choice
                // row builds its own download URL and calls playAudioUrl.
                requestPlayAuth(context, activity, position, itemData);
            }
        });

        // 子题
        Map<String, Object> questionObj = (Map<String, Object>) itemData.get("itemQuestion");
        // The stem, the options and the op restore all depend on itemQuestion. Without it, none of
        // them is updated by this bind.
        if (questionObj != null) {
            listenEssayHolder1.codeText.setText(questionObj.get("itemCode") + "、");
            // The nested stem from sname gets a trailing 、.
            listenEssayHolder1.question.setText(questionObj.get("sname") + "、");
            // 对四个选项，根据值是否为空的情况，进行布局，
            String option = questionObj.get("option1") + "";
            if (!TextUtils2.isBlank(option)) {
                listenEssayHolder1.firstOption.setText("A. " + option);
                listenEssayHolder1.firstOption.setVisibility(View.VISIBLE);
                listenEssayHolder1.firstOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        // Answers are recorded against itemData, the outer map, not against the
                        // nested item.
                        activity.recordAnswer(itemData, position, "1");
                    }
                });
            } else {
                listenEssayHolder1.firstOption.setVisibility(View.GONE);
                listenEssayHolder1.firstOption.setOnClickListener(null);
            }
            option = questionObj.get("option2") + "";
            if (!TextUtils2.isBlank(option)) {
                listenEssayHolder1.option2.setText("B. " + option);
                listenEssayHolder1.option2.setVisibility(View.VISIBLE);
                listenEssayHolder1.option2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(itemData, position, "2");
                    }
                });
            } else {
                listenEssayHolder1.option2.setVisibility(View.GONE);
                listenEssayHolder1.option2.setOnClickListener(null);
            }
            option = questionObj.get("option3") + "";
            if (!TextUtils2.isBlank(option)) {
                listenEssayHolder1.option3.setText("C. " + option);
                listenEssayHolder1.option3.setVisibility(View.VISIBLE);
                listenEssayHolder1.option3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(itemData, position, "3");
                    }
                });
            } else {
                listenEssayHolder1.option3.setVisibility(View.GONE);
                listenEssayHolder1.option3.setOnClickListener(null);
            }
            option = questionObj.get("option4") + "";
            if (!TextUtils2.isBlank(option)) {
                listenEssayHolder1.fourthOption.setText("D. " + option);
                listenEssayHolder1.fourthOption.setVisibility(View.VISIBLE);
                listenEssayHolder1.fourthOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(itemData, position, "4");
                    }
                });
            } else {
                listenEssayHolder1.fourthOption.setVisibility(View.GONE);
                listenEssayHolder1.fourthOption.setOnClickListener(null);
            }
            //回显答案
            String op = itemData.get("op") + "";
            // Inside the null check, op from the outer map restores the chosen option, and "0"
            // clears the group.
            switch (op) {
                case "1":
                    listenEssayHolder1.firstOption.setChecked(true);
                    break;
                case "2":
                    listenEssayHolder1.option2.setChecked(true);
                    break;
                case "3":
                    listenEssayHolder1.option3.setChecked(true);
                    break;
                case "4":
                    listenEssayHolder1.fourthOption.setChecked(true);
                    break;
                case "0":
                    listenEssayHolder1.answerGroup.clearCheck();
                    break;
                default:
            }
        }
    }

    /**
     * 听力判断题的初始化
     */
    static void bindListenJudge(final Context context, final ExamPagerActivity activity,
                                final ListenChoiceTwoHolder listenJudgeHolder,
                                final int position, final Map<String, Object> itemData) {
        // Binds a listening true/false sub-question. It shows the outer number, the id and the
        // play icon. If itemQuestion exists, it sets the item code and stem, attaches the two
        // answer listeners and restores op.
        showOnlyChild(listenJudgeHolder.bottomLayout, null);
        //显示当前题目编号
        listenJudgeHolder.numberText.setText("（" + itemData.get("code") + "）");
        listenJudgeHolder.questionIdText.setVisibility(View.VISIBLE);
        // The id must be a Double. 90.0 shows as 试题编号：90.
        listenJudgeHolder.questionIdText.setText("试题编号：" + ((Double) itemData.get("id")).intValue());

        if (position == activity.selectedIndex) {
            // 当前播放的题目显示播放动画
            listenJudgeHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) listenJudgeHolder.listenImage.getDrawable();
            animationDrawable.start();
        } else {
            listenJudgeHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        // 监听按钮点击事件
        listenJudgeHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Playback goes through requestPlayAuth, so a credential is fetched before the
                // audio starts.
                requestPlayAuth(context, activity, position, itemData);
            }
        });

        // 子题
        Map<String, Object> questionObj = (Map<String, Object>) itemData.get("itemQuestion");
        // Without itemQuestion, the stem, the listeners and the restore are all left out of this
        // bind.
        if (questionObj != null) {
            listenJudgeHolder.codeText.setText(questionObj.get("itemCode") + "、");
            listenJudgeHolder.question.setText(questionObj.get("sname") + "、");
            // 判断题的选项文字不需要设置
            listenJudgeHolder.firstOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "1");
                }
            });
            listenJudgeHolder.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "2");
                }
            });
            //回显答案
            String op = itemData.get("op") + "";
            // Only "1", "2" and "0" change the group. Other values leave it as it is.
            switch (op) {
                case "1":
                    listenJudgeHolder.firstOption.setChecked(true);
                    break;
                case "2":
                    listenJudgeHolder.option2.setChecked(true);
                    break;
                case "0":
                    listenJudgeHolder.answerGroup.clearCheck();
                    break;
                default:
            }
        }
    }

    /**
     * 听力问答题的初始化
     */
    static void bindListenQuiz(final Context context, final ExamPagerActivity activity,
                               final ListenQuestionAltHolder listenQuizHolder,
                               final int position, final Map<String, Object> itemData) {
        // Binds a listening question whose stem and options come from the top-level map. The play
        // icon requests a credential and then streams the audio.
        showOnlyChild(listenQuizHolder.bottomLayout, null);
        //显示当前题目编号
        listenQuizHolder.codeText.setText(itemData.get("code") + "、");
        listenQuizHolder.codeText.setVisibility(View.VISIBLE);
        // 显示问题
        listenQuizHolder.question.setText(itemData.get("sname") + "");
        listenQuizHolder.questionIdText.setVisibility(View.VISIBLE);
        listenQuizHolder.questionIdText.setText("试题编号：" + ((Double) itemData.get("id")).intValue());

        // The animated drawable is shown only for the position currently marked as playing.
        if (position == activity.selectedIndex) {
            // 当前播放的题目显示播放动画
            listenQuizHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable =
                    (AnimationDrawable) listenQuizHolder.listenImage.getDrawable();
            animationDrawable.start();
        } else {
            listenQuizHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        // 监听按钮点击事件
        listenQuizHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // A tap fetches a play credential first. Playback begins in playAudio once the
                // credential arrives.
                requestPlayAuth(context, activity, position, itemData);
            }
        });

        // option1 to option4 come straight from itemData. Blank ones are hidden.
        String option = itemData.get("option1") + "";
        if (!TextUtils2.isBlank(option)) {
            listenQuizHolder.firstOption.setText("A. " + option);
            listenQuizHolder.firstOption.setVisibility(View.VISIBLE);
            listenQuizHolder.firstOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    // The first option records "1" for this question.
                    activity.recordAnswer(itemData, position, "1");
                }
            });
        } else {
            listenQuizHolder.firstOption.setVisibility(View.GONE);
            listenQuizHolder.firstOption.setOnClickListener(null);
        }
        option = itemData.get("option2") + "";
        if (!TextUtils2.isBlank(option)) {
            listenQuizHolder.option2.setText("B. " + option);
            listenQuizHolder.option2.setVisibility(View.VISIBLE);
            listenQuizHolder.option2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "2");
                }
            });
        } else {
            listenQuizHolder.option2.setVisibility(View.GONE);
            listenQuizHolder.option2.setOnClickListener(null);
        }
        option = itemData.get("option3") + "";
        if (!TextUtils2.isBlank(option)) {
            listenQuizHolder.option3.setText("C. " + option);
            listenQuizHolder.option3.setVisibility(View.VISIBLE);
            listenQuizHolder.option3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "3");
                }
            });
        } else {
            listenQuizHolder.option3.setVisibility(View.GONE);
            listenQuizHolder.option3.setOnClickListener(null);
        }
        option = itemData.get("option4") + "";
        if (!TextUtils2.isBlank(option)) {
            listenQuizHolder.fourthOption.setText("D. " + option);
            listenQuizHolder.fourthOption.setVisibility(View.VISIBLE);
            listenQuizHolder.fourthOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(itemData, position, "4");
                }
            });
        } else {
            listenQuizHolder.fourthOption.setVisibility(View.GONE);
            listenQuizHolder.fourthOption.setOnClickListener(null);
        }
        //回显答案
        String op = itemData.get("op") + "";
        // "1" to "4" check the matching option and "0" clears the group. Any other value changes
        // nothing.
        switch (op) {
            case "1":
                listenQuizHolder.firstOption.setChecked(true);
                break;
            case "2":
                listenQuizHolder.option2.setChecked(true);
                break;
            case "3":
                listenQuizHolder.option3.setChecked(true);
                break;
            case "4":
                listenQuizHolder.fourthOption.setChecked(true);
                break;
            case "0":
                listenQuizHolder.answerGroup.clearCheck();
                break;
            default:
        }
    }

    /*听力列表 end*/

    private static final String OPT = "op";

    /**
     * This holder serves sentence-choice rows: a code, a play button and four radio options in one
     * group.
     * This layout has no question text view, only code, listen button and four options.
     */
    static class ListenChoiceSimpleHolder extends BaseQuestionHolder {
        /**
         * bindListenSelectSentence fills these views: the code, the play icon and four sentence
         * options.
         */
        TextView codeText;
        ImageView listenButton;
        RadioGroup answerGroup;
        RadioButton firstOption, option2Button, option3Button, fourthOption;
        /**
         * All seven lookups are cast explicitly. A view of another type under one of these ids
         * throws ClassCastException.
         */
        ListenChoiceSimpleHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            listenButton = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * bindListenSelectWord fills these views. questionText carries the sname stem.
     */
    static class ListenQuestionHolder extends BaseQuestionHolder {
        TextView codeText, questionText;
        ImageView listenButton;
        RadioGroup answerGroup;
        RadioButton firstOption, option2Button, option3Button, fourthOption;
        /**
         * The same ids as ListenChoiceSimpleHolder, plus question for the stem.
         */
        ListenQuestionHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            listenButton = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * 听音选图，选择答案
     */
    static void bindListenSelectImage(final Context context,
                                      final ExamPagerActivity activity,
                                      final ListenImageChoiceHolder listenSelectImageHolder,
                                      final int position,
                                      final Map<String, Object> data) {

        // Binds a listen-and-pick-a-picture question. It shows the code, the qname stem, the id
        // and the play icon. Each non-blank option value is an image path whose frame is shown and
        // picture loaded, and a tap on the frame's overlay button checks that radio, unchecks the
        // others and records the number.
        showOnlyChild(listenSelectImageHolder.bottomLayout, null);

        listenSelectImageHolder.codeText.setText(data.get("code") + "、");
        listenSelectImageHolder.codeText.setVisibility(View.VISIBLE);
        // This type reads its stem from qname rather than sname.
        listenSelectImageHolder.questionText.setText("" + data.get("qname"));

        listenSelectImageHolder.questionIdText.setVisibility(View.VISIBLE);
        // The id has to be a Double. Unboxing it through d.intValue() turns 71.0 into 71.
        Double d = (Double) data.get("id");
        listenSelectImageHolder.questionIdText.setText("试题编号：" + d.intValue());

        String value;
        // Only the playing position gets the started animation. Every other row shows the static
        // icon.
        if (position == activity.selectedIndex) {
            listenSelectImageHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) listenSelectImageHolder.listenImage.getDrawable();
            drawable.start();
        } else {
            listenSelectImageHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }

        // 听力按钮点击事件
        listenSelectImageHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback first requests a credential for the audioId, then streams it.
                requestPlayAuth(context, activity, position, data);
            }
        });

        // option1 is an image path. When it is not blank, the first frame is shown.
        value = "" + data.get("option1");
        if (!TextUtils2.isBlank(value)) {
            listenSelectImageHolder.firstOptionLayout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(value);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(context)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(listenSelectImageHolder.firstOptionImage);
            }
            // The overlay button sets the four radios by hand, so exactly one is checked after the
            // tap, and then records "1".
            listenSelectImageHolder.firstOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenSelectImageHolder.firstOption.setChecked(true);
                    listenSelectImageHolder.secondOption.setChecked(false);
                    listenSelectImageHolder.thirdOption.setChecked(false);
                    listenSelectImageHolder.fourthOption.setChecked(false);
                    activity.recordAnswer(data, position, "1"); // 记录答案
                }
            });
        } else {
            // A blank option hides its whole frame, so nothing in it can be tapped.
            listenSelectImageHolder.firstOptionLayout.setVisibility(View.GONE);
        }

        value = "" + data.get("option2");
        if (!TextUtils2.isBlank(value)) {
            listenSelectImageHolder.secondOptionLayout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(value);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(context)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(listenSelectImageHolder.secondOptionImage);
            }
            listenSelectImageHolder.secondOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenSelectImageHolder.firstOption.setChecked(false);
                    listenSelectImageHolder.secondOption.setChecked(true);
                    listenSelectImageHolder.thirdOption.setChecked(false);
                    listenSelectImageHolder.fourthOption.setChecked(false);
                    activity.recordAnswer(data, position, "2");
                }
            });
        } else {
            listenSelectImageHolder.secondOptionLayout.setVisibility(View.GONE);
        }


        value = "" + data.get("option3");
        if (!TextUtils2.isBlank(value)) {
            listenSelectImageHolder.thirdOptionLayout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(value);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(context)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(listenSelectImageHolder.thirdOptionImage);
            }
            listenSelectImageHolder.thirdOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenSelectImageHolder.firstOption.setChecked(false);
                    listenSelectImageHolder.secondOption.setChecked(false);
                    listenSelectImageHolder.thirdOption.setChecked(true);
                    listenSelectImageHolder.fourthOption.setChecked(false);
                    activity.recordAnswer(data, position, "3");
                }
            });
        } else {
            listenSelectImageHolder.thirdOptionLayout.setVisibility(View.GONE);
        }


        value = "" + data.get("option4");
        if (!TextUtils2.isBlank(value)) {
            listenSelectImageHolder.fourthOptionLayout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(value);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(context)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(listenSelectImageHolder.fourthOptionImage);
            }
            listenSelectImageHolder.fourthOptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenSelectImageHolder.firstOption.setChecked(false);
                    listenSelectImageHolder.secondOption.setChecked(false);
                    listenSelectImageHolder.thirdOption.setChecked(false);
                    listenSelectImageHolder.fourthOption.setChecked(true);
                    activity.recordAnswer(data, position, "4");
                }
            });
        } else {
            listenSelectImageHolder.fourthOptionLayout.setVisibility(View.GONE);
        }

        // OPT names the same "op" key. "1" to "4" check one radio and "0" clears answerGroup.
        value = "" + data.get(OPT);
        switch (value) {
            case "1":
                listenSelectImageHolder.firstOption.setChecked(true);
                break;
            case "2":
                listenSelectImageHolder.secondOption.setChecked(true);
                break;
            case "3":
                listenSelectImageHolder.thirdOption.setChecked(true);
                break;
            case "4":
                listenSelectImageHolder.fourthOption.setChecked(true);
                break;
            case "0":
                listenSelectImageHolder.answerGroup.clearCheck();
                break;
            default:
                break;
        }

    }

    /**
     * 听音选句，选择答案
     */
    static void bindListenSelectSentence(final Context context, final ExamPagerActivity activity, final ListenChoiceSimpleHolder listenSelectSentenceHolder,
                                         final int position, final Map<String, Object> data) {
        // Binds a listen-and-pick-a-sentence question with no stem text. It shows the code, the
        // id, the play icon and four lettered sentence options, and restores op.
        showOnlyChild(listenSelectSentenceHolder.bottomLayout, null);
        listenSelectSentenceHolder.codeText.setText(data.get("code") + "、");
        listenSelectSentenceHolder.codeText.setVisibility(View.VISIBLE);
        listenSelectSentenceHolder.questionIdText.setVisibility(View.VISIBLE);
        Double d = (Double) data.get("id");
        // The id is read as a Double. 14.0 shows as 试题编号：14.
        listenSelectSentenceHolder.questionIdText.setText("试题编号：" + d.intValue());
        String value;
        // The animated icon marks the row whose position equals selectedIndex.
        if (position == activity.selectedIndex) {
            listenSelectSentenceHolder.listenButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) listenSelectSentenceHolder.listenButton.getDrawable();
            drawable.start();
        } else {
            listenSelectSentenceHolder.listenButton.setImageResource(R.mipmap.playbtn_02);
        }
        // 听力按钮点击事件
        listenSelectSentenceHolder.listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap requests a play credential and then streams the audio.
                requestPlayAuth(context, activity, position, data);
            }
        });
        // value holds each option text in turn. A non-blank option1 becomes "A. " plus the text.
        value = "" + data.get("option1");
        if (!TextUtils2.isBlank(value)) {
            listenSelectSentenceHolder.firstOption.setText("A. " + value);
            listenSelectSentenceHolder.firstOption.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.firstOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    // A tap checks the button and records "1".
                    activity.recordAnswer(data, position, "1");
                }
            });
        } else {
            listenSelectSentenceHolder.firstOption.setVisibility(View.GONE);
            listenSelectSentenceHolder.firstOption.setOnClickListener(null);
        }
        value = "" + data.get("option2");
        if (!TextUtils2.isBlank(value)) {
            listenSelectSentenceHolder.option2Button.setText("B. " + value);
            listenSelectSentenceHolder.option2Button.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "2");
                }
            });
        } else {
            listenSelectSentenceHolder.option2Button.setVisibility(View.GONE);
            listenSelectSentenceHolder.option2Button.setOnClickListener(null);
        }
        value = "" + data.get("option3");
        if (!TextUtils2.isBlank(value)) {
            listenSelectSentenceHolder.option3Button.setText("C. " + value);
            listenSelectSentenceHolder.option3Button.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "3");
                }
            });
        } else {
            listenSelectSentenceHolder.option3Button.setVisibility(View.GONE);
            listenSelectSentenceHolder.option3Button.setOnClickListener(null);
        }
        value = "" + data.get("option4");
        if (!TextUtils2.isBlank(value)) {
            listenSelectSentenceHolder.fourthOption.setText("D. " + value);
            listenSelectSentenceHolder.fourthOption.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.fourthOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "4");
                }
            });
        } else {
            listenSelectSentenceHolder.fourthOption.setVisibility(View.GONE);
            listenSelectSentenceHolder.fourthOption.setOnClickListener(null);
        }
        // op is read through OPT. "0" clears the group, "1" to "4" check one option, and other
        // values change nothing.
        value = "" + data.get(OPT);
        switch (value) {
            case "1":
                listenSelectSentenceHolder.firstOption.setChecked(true);
                break;
            case "2":
                listenSelectSentenceHolder.option2Button.setChecked(true);
                break;
            case "3":
                listenSelectSentenceHolder.option3Button.setChecked(true);
                break;
            case "4":
                listenSelectSentenceHolder.fourthOption.setChecked(true);
                break;
            case "0":
                listenSelectSentenceHolder.answerGroup.clearCheck();
                break;
            default:
                break;
        }
    }


    /**
     * 听词选择词，选择答案
     */
    static void bindListenSelectWord(final Context context, final ExamPagerActivity activity, final ListenQuestionHolder listenSelectWordHolder,
                                     final int position, final Map<String, Object> data) {
        // Binds a listen-and-pick-a-word question. It shows the code, the sname stem, the id and
        // the play icon, then four lettered options, and restores op.
        showOnlyChild(listenSelectWordHolder.bottomLayout, null);
        listenSelectWordHolder.codeText.setText(data.get("code") + "、");
        listenSelectWordHolder.codeText.setVisibility(View.VISIBLE);
        // The stem comes from sname.
        listenSelectWordHolder.questionText.setText("" + data.get("sname"));
        listenSelectWordHolder.questionIdText.setVisibility(View.VISIBLE);
        Double d = (Double) data.get("id");
        listenSelectWordHolder.questionIdText.setText("试题编号：" + d.intValue());
        String value;
        // Only the playing row shows the running animation.
        if (position == activity.selectedIndex) {
            listenSelectWordHolder.listenButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) listenSelectWordHolder.listenButton.getDrawable();
            drawable.start();
        } else {
            listenSelectWordHolder.listenButton.setImageResource(R.mipmap.playbtn_02);
        }
        // 听力按钮点击事件
        listenSelectWordHolder.listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap fetches a credential and then plays the audio.
                requestPlayAuth(context, activity, position, data);
            }
        });
        // Options are shown only when they are not blank. For example, option1 "book" becomes "A.
        // book".
        value = "" + data.get("option1");
        if (!TextUtils2.isBlank(value)) {
            listenSelectWordHolder.firstOption.setText("A. " + value);
            listenSelectWordHolder.firstOption.setVisibility(View.VISIBLE);
            listenSelectWordHolder.firstOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    // The first option records "1".
                    activity.recordAnswer(data, position, "1");
                }
            });
        } else {
            listenSelectWordHolder.firstOption.setVisibility(View.GONE);
            listenSelectWordHolder.firstOption.setOnClickListener(null);
        }
        value = "" + data.get("option2");
        if (!TextUtils2.isBlank(value)) {
            listenSelectWordHolder.option2Button.setText("B. " + value);
            listenSelectWordHolder.option2Button.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option2Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "2");
                }
            });
        } else {
            listenSelectWordHolder.option2Button.setVisibility(View.GONE);
            listenSelectWordHolder.option2Button.setOnClickListener(null);
        }
        value = "" + data.get("option3");
        if (!TextUtils2.isBlank(value)) {
            listenSelectWordHolder.option3Button.setText("C. " + value);
            listenSelectWordHolder.option3Button.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option3Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "3");
                }
            });
        } else {
            listenSelectWordHolder.option3Button.setVisibility(View.GONE);
            listenSelectWordHolder.option3Button.setOnClickListener(null);
        }
        value = "" + data.get("option4");
        if (!TextUtils2.isBlank(value)) {
            listenSelectWordHolder.fourthOption.setText("D. " + value);
            listenSelectWordHolder.fourthOption.setVisibility(View.VISIBLE);
            listenSelectWordHolder.fourthOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    activity.recordAnswer(data, position, "4");
                }
            });
        } else {
            listenSelectWordHolder.fourthOption.setVisibility(View.GONE);
            listenSelectWordHolder.fourthOption.setOnClickListener(null);
        }
        // The saved answer is restored last, after all four buttons have been configured.
        value = "" + data.get(OPT);
        switch (value) {
            case "1":
                listenSelectWordHolder.firstOption.setChecked(true);
                break;
            case "2":
                listenSelectWordHolder.option2Button.setChecked(true);
                break;
            case "3":
                listenSelectWordHolder.option3Button.setChecked(true);
                break;
            case "4":
                listenSelectWordHolder.fourthOption.setChecked(true);
                break;
            case "0":
                listenSelectWordHolder.answerGroup.clearCheck();
                break;
            default:
                break;
        }

    }

    /**
     * This holder serves dialogue rows. It adds a number view for the outer code, while codeText
     * shows the nested item code.
     * listenButton uses the questionListen id shared by all listening layouts.
     */
    static class ListenChoiceFourHolder extends BaseQuestionHolder {
        /**
         * bindListenTalk fills these views. numberText shows the outer code in brackets, and
         * codeText shows the nested item code.
         */
        TextView numberText;
        TextView questionText, codeText;
        ImageView listenButton;
        RadioGroup answerGroup;
        RadioButton firstOption, option2Button, option3Button, fourthOption;
        /**
         * The lookups cover the outer number, the play icon, the item code, the stem, the group
         * and the four options.
         */
        ListenChoiceFourHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            listenButton = (ImageView) itemView.findViewById(R.id.questionListen);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }


    /**
     * 听对话，选择答案
     */
    static void bindListenTalk(final Context context, final ExamPagerActivity activity, final ListenChoiceFourHolder listenTalkHolder,
                               final int position, final Map<String, Object> data) {
        // Binds a listening dialogue sub-question. It shows the outer number, the id and the play
        // icon, which requests a credential when tapped. If itemQuestion exists, it sets the item
        // code, the stem and four options from it. op from the outer map is restored in either
        // case.
        showOnlyChild(listenTalkHolder.bottomLayout, null);
        // Example: code "1" shows as （1）.
        listenTalkHolder.numberText.setText("（"+data.get("code") + "）");
        String value;
        listenTalkHolder.questionIdText.setVisibility(View.VISIBLE);
        Double d = (Double) data.get("id");
        listenTalkHolder.questionIdText.setText("试题编号：" + d.intValue());
        // The playing position gets the animated icon. Every other position gets the static one.
        if (position == activity.selectedIndex) {
            listenTalkHolder.listenButton.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) listenTalkHolder.listenButton.getDrawable();
            drawable.start();
        }else{
            listenTalkHolder.listenButton.setImageResource(R.mipmap.playbtn_02);
        }
        // 听力按钮点击事件
        listenTalkHolder.listenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback goes through requestPlayAuth for this data map.
                requestPlayAuth(context, activity, position, data);
            }
        });

        // The nested itemQuestion supplies the item code, the stem and the options. When it is
        // null, those views are not updated.
        Map itemQuestionMap = (Map) data.get("itemQuestion");
        if( itemQuestionMap != null ){
            listenTalkHolder.codeText.setText(itemQuestionMap.get("itemCode") + "、");
            // The nested stem gets a trailing 、.
            listenTalkHolder.questionText.setText(itemQuestionMap.get("sname") + "、");
            value = "" + itemQuestionMap.get("option1");
            if (!TextUtils2.isBlank(value)) {
                listenTalkHolder.firstOption.setText("A. " + value);
                listenTalkHolder.firstOption.setVisibility(View.VISIBLE);
                listenTalkHolder.firstOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        // Answers are recorded against data, the outer map.
                        activity.recordAnswer(data, position, "1");
                    }
                });
            } else {
                listenTalkHolder.firstOption.setVisibility(View.GONE);
                listenTalkHolder.firstOption.setOnClickListener(null);
            }
            value = "" + itemQuestionMap.get("option2");
            if (!TextUtils2.isBlank(value)) {
                listenTalkHolder.option2Button.setText("B. " + value);
                listenTalkHolder.option2Button.setVisibility(View.VISIBLE);
                listenTalkHolder.option2Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(data, position, "2");
                    }
                });
            } else {
                listenTalkHolder.option2Button.setVisibility(View.GONE);
                listenTalkHolder.option2Button.setOnClickListener(null);
            }
            value = "" + itemQuestionMap.get("option3");
            if (!TextUtils2.isBlank(value)) {
                listenTalkHolder.option3Button.setText("C. " + value);
                listenTalkHolder.option3Button.setVisibility(View.VISIBLE);
                listenTalkHolder.option3Button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(data, position, "3");
                    }
                });
            } else {
                listenTalkHolder.option3Button.setVisibility(View.GONE);
                listenTalkHolder.option3Button.setOnClickListener(null);
            }
            value = "" + itemQuestionMap.get("option4");
            if (!TextUtils2.isBlank(value)) {
                listenTalkHolder.fourthOption.setText("D. " + value);
                listenTalkHolder.fourthOption.setVisibility(View.VISIBLE);
                listenTalkHolder.fourthOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((RadioButton) view).setChecked(true);
                        activity.recordAnswer(data, position, "4");
                    }
                });
            } else {
                listenTalkHolder.fourthOption.setVisibility(View.GONE);
                listenTalkHolder.fourthOption.setOnClickListener(null);
            }
        }

        // This restore runs outside the null check, so it applies even when itemQuestion is
        // missing.
        value = "" + data.get(OPT);
        switch (value) {
            case "1":
                listenTalkHolder.firstOption.setChecked(true);
                break;
            case "2":
                listenTalkHolder.option2Button.setChecked(true);
                break;
            case "3":
                listenTalkHolder.option3Button.setChecked(true);
                break;
            case "4":
                listenTalkHolder.fourthOption.setChecked(true);
                break;
            case "0":
                listenTalkHolder.answerGroup.clearCheck();
                break;
            default:
                break;
        }
    }

    /**
     * Binds a passage-completion item. It shows the outer number, the id and the passage link,
     * then returns early when itemQuestion is missing. Otherwise it rebuilds one lettered
     * RadioButton per choice counted by itemSum and checks the one whose 1-based index equals op.
     */
    static void bindReadPatch(final Context context,
                              final ExamPagerActivity activity,
                              final ReadPatchHolder mReadPatchHolder,
                              final int position, final Map<String, Object> data) {

        showOnlyChild(mReadPatchHolder.bottomLayout,null);

        // Example: code "7" shows as （7）.
        mReadPatchHolder.numberText.setText("（" + data.get("code") + "）");//题号
        mReadPatchHolder.questionIdText.setVisibility(View.VISIBLE);
        mReadPatchHolder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());//试题编号
        mReadPatchHolder.lookEssayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The passage popup shows the outer data map's sname.
                showWebPopup(context, activity, data);
            }
        });

        Map itemQuestion = (Map) data.get("itemQuestion");
        // Returning here skips the item code, the instruction and the answer buttons for a
        // question without a nested item.
        if (itemQuestion == null) {
            return;
        }

        mReadPatchHolder.codeText.setText(itemQuestion.get("itemCode") + "、");

        // The instruction is fixed text and is not read from the map.
        mReadPatchHolder.questionText.setText("选择正确的选项补全短文");

        // itemSum must be a Double. 5.0 gives A to E, and more than 26 would overrun the letter
        // array.
        int itemSum = ((Double) data.get("itemSum")).intValue();//选项数量
        final String[] snameCode = new String[]{"A", "B", "C", "D", "E",
                "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                "S", "T", "U", "V", "W", "X", "Y", "Z"};//定义选项编号A,B,C,D

        // Old buttons are removed, so the group holds exactly this question's letters.
        mReadPatchHolder.answerGroup.removeAllViews();
        // op must be an integer in text form. A non-numeric value throws NumberFormatException
        // before any button is built.
        final int p = Integer.parseInt("" + data.get("op"));

        for (int i = 0; i < itemSum; i++) {
            // finalI is the 1-based answer the click records, so "A" records "1".
            final int finalI = i + 1;
            RadioButton radioButton = new RadioButton(context);//创建RadioButton
            RadioGroup.LayoutParams linLayPara = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);

            int hor = StatusBarUtil.dp2px(context, 5.0F);
            int ver = StatusBarUtil.dp2px(context, 8.0F);

            linLayPara.setMargins(hor, ver, hor, ver);
            radioButton.setLayoutParams(linLayPara);//设置布局

            radioButton.setText(snameCode[i]);//设置文字
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
            radioButton.setGravity(Gravity.CENTER_VERTICAL);
            radioButton.setPadding(hor, 0, 0, 0);
            radioButton.setTextColor(context.getResources().getColor(R.color.text_black));
            radioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler unchecks every sibling and checks only the tapped button.
                    int count = mReadPatchHolder.answerGroup.getChildCount();
                    for (int j = 0; j < count; j++) {
                        RadioButton rb = (RadioButton) mReadPatchHolder.answerGroup.getChildAt(j);
                        if (rb != view) {
                            rb.setChecked(false);
                        } else {
                            ((RadioButton) view).setChecked(true);
                        }
                    }

                    // The chosen index is recorded as text, so "C" records "3".
                    activity.recordAnswer(data, position,
                            "" + finalI);
                }
            });

            // Clearing happens before each addView and affects only buttons already present. The
            // new button's state is then set from p.
            mReadPatchHolder.answerGroup.clearCheck();
            // Example: with p equal to 2, only "B" is checked. With p equal to 0, no button is.
            if (p == finalI) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            mReadPatchHolder.answerGroup.addView(radioButton);
        }
    }

    /**
     * Binds a passage sentence-fill item. It shows the outer number, the id and the passage link,
     * returns early without itemQuestion, and otherwise sets the item code, a fixed instruction
     * and a dialog-driven answer field.
     */
    static void bindReadFill(Context mContext,
                             final ExamPagerActivity activity,
                             final ReadFillHolder mReadFillHolder,
                             final int position, final Map<String, Object> data) {

        showOnlyChild(mReadFillHolder.bottomLayout, null);

        // The outer code goes in full-width brackets.
        mReadFillHolder.numberText.setText("（" + data.get("code") + "）");//题号
        mReadFillHolder.questionIdText.setVisibility(View.VISIBLE);
        mReadFillHolder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());//试题编号
        mReadFillHolder.lookEssayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWebPopup(mContext, activity, data);
            }
        });

        Map itemQuestion = (Map) data.get("itemQuestion");
        // A missing itemQuestion ends the bind before the answer field is wired or reset.
        if (itemQuestion == null) {
            return;
        }

        mReadFillHolder.codeText.setText(itemQuestion.get("itemCode") + "、");
        // The instruction is fixed text.
        mReadFillHolder.questionText.setText("根据短文内容，填写下列句子。");

        mReadFillHolder.answerEdit.setEnabled(true);
        mReadFillHolder.answerEdit.setFocusable(false);
        // The answer field takes no focus, so a tap opens the dialog rather than the keyboard.
        mReadFillHolder.answerEdit.setFocusableInTouchMode(false);

        mReadFillHolder.answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog records against the outer data map at the bound position.
                showAnswerDialog(mContext, activity, data, position, (EditText) view);
            }
        });

        String answer = "" + data.get("op");
        // op "0" empties the field. Any other saved text is shown.
        if (!"0".equals(answer)) {
            mReadFillHolder.answerEdit.setText(answer);
        } else {
            mReadFillHolder.answerEdit.setText("");
        }
    }

    /**
     * Binds a passage true/false sub-question. It shows the outer number, the id and the passage
     * link, returns early without itemQuestion, and otherwise sets the item code and stem,
     * attaches the two answer listeners and restores op.
     */
    static void bindReadJudge(final Context context,
                              final ExamPagerActivity activity,
                              final ReadJudgeHolder mReadJudgeHolder,
                              final int position, final Map<String, Object> data) {
        showOnlyChild(mReadJudgeHolder.bottomLayout, null);

        // The outer code goes in full-width brackets, for example （4）.
        mReadJudgeHolder.numberText.setText("（" + data.get("code") + "）");//题号
        mReadJudgeHolder.questionIdText.setVisibility(View.VISIBLE);
        mReadJudgeHolder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());//试题编号
        mReadJudgeHolder.lookEssayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWebPopup(context, activity, data);
            }
        });

        Map itemQuestion = (Map) data.get("itemQuestion");
        // Without itemQuestion, the stem, the listeners and the restore are skipped.
        if (itemQuestion == null) {
            return;
        }

        mReadJudgeHolder.codeText.setText(itemQuestion.get("itemCode") + "、");
        // The nested stem comes from sname, followed by 、.
        mReadJudgeHolder.questionText.setText(itemQuestion.get("sname") + "、");

        // firstOption records "1" and secondOption records "2". Their labels come from the layout.
        mReadJudgeHolder.firstOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RadioButton) view).setChecked(true);
                activity.recordAnswer(data, position,
                        "1");
            }
        });
        mReadJudgeHolder.secondOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((RadioButton) view).setChecked(true);
                activity.recordAnswer(data, position,
                        "2");
            }
        });

        String ops = "" + data.get("op");
        // "0" clears the group and "1" or "2" check one option. Other values leave the group
        // unchanged.
        switch (ops) {
            case "0":
                mReadJudgeHolder.answerGroup.clearCheck();
                break;
            case "1":
                mReadJudgeHolder.firstOption.setChecked(true);
                break;
            case "2":
                mReadJudgeHolder.secondOption.setChecked(true);
                break;
        }
    }

    /**
     * Leaves the row untouched. EmptyHolder has no views to fill, and none of the parameters is
     * read.
     */
    static void bindEmpty(Context mContext, ExamPagerActivity activity,
                          EmptyHolder emptyHolder, int position, Map<String, Object> data) {
    }

    /**
     * Common base for question rows. Every question layout is expected to provide the questionId
     * and bottomView ids.
     * Base for every question holder. questionId and bottomView are looked up for all subclasses,
     * so a subclass layout without those ids leaves these fields null. Callers must null-check
     * them before use.
     */
    static class BaseQuestionHolder extends RecyclerView.ViewHolder {
        /**
         * questionIdText shows "试题编号：" plus the integer id in every binder that uses this base.
         */
        TextView questionIdText;

        /**
         * bottomLayout is the FrameLayout that every binder passes to showOnlyChild with null,
         * which hides all of its children.
         */
        FrameLayout bottomLayout;

        /**
         * Both base lookups run before the subclass constructors resolve their own fields.
         */
        BaseQuestionHolder(View itemView) {
            super(itemView);
            questionIdText = (TextView) itemView.findViewById(R.id.questionId);
            bottomLayout = (FrameLayout) itemView.findViewById(R.id.bottomView);
        }
    }

    static class ReadPatchHolder extends BaseQuestionHolder {
        /**
         * ReadPatchHolder is filled by bindReadPatch. answerGroup receives the lettered buttons.
         */
        LinearLayout lookEssayLayout;//看原文
        TextView numberText;//题号
        TextView codeText;//子题目编号
        TextView questionText;//子题目
        RadioGroup answerGroup;

        /**
         * All five ids must be present with these view types.
         */
        ReadPatchHolder(View itemView) {
            super(itemView);
            lookEssayLayout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class ReadFillHolder extends BaseQuestionHolder {

        /**
         * ReadFillHolder is filled by bindReadFill. answerEdit takes the typed answer through the
         * dialog.
         */
        LinearLayout lookEssayLayout;//看原文
        TextView numberText;//题号
        TextView codeText;//子题目编号
        TextView questionText;//子题目
        EditText answerEdit;

        /**
         * The explicit casts fail with ClassCastException if the layout holds other view types
         * under these ids.
         */
        ReadFillHolder(View itemView) {
            super(itemView);
            lookEssayLayout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerEdit = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class ReadJudgeHolder extends BaseQuestionHolder {

        /**
         * ReadJudgeHolder is filled by bindReadJudge. firstOption and secondOption are the two
         * answers.
         */
        LinearLayout lookEssayLayout;//看原文
        TextView numberText;//题号
        TextView codeText;//子题目编号
        TextView questionText;//子题目
        RadioGroup answerGroup;
        RadioButton firstOption, secondOption;

        /**
         * Only two option ids are resolved for this true/false layout.
         */
        ReadJudgeHolder(View itemView) {
            super(itemView);
            lookEssayLayout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            secondOption = (RadioButton) itemView.findViewById(R.id.option2);
        }
    }

    static class ListenImageChoiceHolder extends BaseQuestionHolder {
        /**
         * bindListenSelectImage fills these views. Each option is a frame holding a radio, a
         * picture and an overlay button.
         */
        TextView codeText;
        TextView questionText;
        ImageView listenImage;

        RadioGroup answerGroup;

        /**
         * Each option frame is shown or hidden as a whole, depending on whether its image path is
         * blank.
         */
        FrameLayout firstOptionLayout;
        RadioButton firstOption;
        ImageView firstOptionImage;
        Button firstOptionButton;

        FrameLayout secondOptionLayout;
        RadioButton secondOption;
        ImageView secondOptionImage;
        Button secondOptionButton;

        FrameLayout thirdOptionLayout;
        RadioButton thirdOption;
        ImageView thirdOptionImage;
        Button thirdOptionButton;

        FrameLayout fourthOptionLayout;
        RadioButton fourthOption;
        ImageView fourthOptionImage;
        Button fourthOptionButton;

        /**
         * Sixteen option lookups plus four shared ones. The layout must define optionLay01 to
         * optionLay04, option1 to option4, optionImage1 to optionImage4 and optionBtn01 to
         * optionBtn04.
         */
        ListenImageChoiceHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);

            firstOptionLayout = (FrameLayout) itemView.findViewById(R.id.optionLay01);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            firstOptionImage = (ImageView) itemView.findViewById(R.id.optionImage1);
            firstOptionButton = (Button) itemView.findViewById(R.id.optionBtn01);

            secondOptionLayout = (FrameLayout) itemView.findViewById(R.id.optionLay02);
            secondOption = (RadioButton) itemView.findViewById(R.id.option2);
            secondOptionImage = (ImageView) itemView.findViewById(R.id.optionImage2);
            secondOptionButton = (Button) itemView.findViewById(R.id.optionBtn02);

            thirdOptionLayout = (FrameLayout) itemView.findViewById(R.id.optionLay03);
            thirdOption = (RadioButton) itemView.findViewById(R.id.option3);
            thirdOptionImage = (ImageView) itemView.findViewById(R.id.optionImage3);
            thirdOptionButton = (Button) itemView.findViewById(R.id.optionBtn03);

            fourthOptionLayout = (FrameLayout) itemView.findViewById(R.id.optionLay04);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
            fourthOptionImage = (ImageView) itemView.findViewById(R.id.optionImage4);
            fourthOptionButton = (Button) itemView.findViewById(R.id.optionBtn04);
        }
    }

    /**
     * Does not extend BaseQuestionHolder, so it needs neither questionId nor bottomView in its
     * layout.
     * Holds no views. It also does not extend BaseQuestionHolder, so casts to that type fail for
     * this holder.
     */
    static class EmptyHolder extends RecyclerView.ViewHolder {

        /**
         * Nothing is looked up, so any layout can back this holder.
         */
        EmptyHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * bindPictureChoicesList fills these views. Each option has a frame, a radio, a picture and an
     * overlay button.
     */
    static class PictureChoiceListHolder extends BaseQuestionHolder{
        TextView codeView, questionView;
        RadioGroup answerView;
        FrameLayout optionLayout1, optionLayout2, optionLayout3, optionLayout4;
        RadioButton option1Button, option2Button, option3Button, option4Button;
        ImageView optionPicture1, optionPicture2, optionPicture3, optionPicture4;
        Button optionButton1, optionButton2, optionButton3, optionButton4;
        /**
         * The option lookups follow the same id scheme as ListenImageChoiceHolder.
         */
        PictureChoiceListHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.questionCode);
            questionView = (TextView) itemView.findViewById(R.id.question);
            answerView = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            optionLayout1 = (FrameLayout) itemView.findViewById(R.id.optionLay01);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            optionPicture1 = (ImageView) itemView.findViewById(R.id.optionImage1);
            optionButton1 = (Button) itemView.findViewById(R.id.optionBtn01);
            optionLayout2 = (FrameLayout) itemView.findViewById(R.id.optionLay02);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            optionPicture2 = (ImageView) itemView.findViewById(R.id.optionImage2);
            optionButton2 = (Button) itemView.findViewById(R.id.optionBtn02);
            optionLayout3 = (FrameLayout) itemView.findViewById(R.id.optionLay03);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            optionPicture3 = (ImageView) itemView.findViewById(R.id.optionImage3);
            optionButton3 = (Button) itemView.findViewById(R.id.optionBtn03);
            optionLayout4 = (FrameLayout) itemView.findViewById(R.id.optionLay04);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
            optionPicture4 = (ImageView) itemView.findViewById(R.id.optionImage4);
            optionButton4 = (Button) itemView.findViewById(R.id.optionBtn04);
        }
    }

    /**
     * bindPictureChoices fills these views. The field set is the same as in
     * PictureChoiceListHolder.
     */
    static class PictureChoiceHolder extends BaseQuestionHolder{
        TextView codeView, questionView;
        RadioGroup answerView;
        FrameLayout optionLayout1, optionLayout2, optionLayout3, optionLayout4;
        RadioButton option1Button, option2Button, option3Button, option4Button;
        ImageView optionPicture1, optionPicture2, optionPicture3, optionPicture4;
        Button optionButton1, optionButton2, optionButton3, optionButton4;
        /**
         * Every one of the nineteen lookups must find its id with a matching type in the layout.
         */
        PictureChoiceHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.questionCode);
            questionView = (TextView) itemView.findViewById(R.id.question);
            answerView = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            optionLayout1 = (FrameLayout) itemView.findViewById(R.id.optionLay01);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            optionPicture1 = (ImageView) itemView.findViewById(R.id.optionImage1);
            optionButton1 = (Button) itemView.findViewById(R.id.optionBtn01);
            optionLayout2 = (FrameLayout) itemView.findViewById(R.id.optionLay02);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            optionPicture2 = (ImageView) itemView.findViewById(R.id.optionImage2);
            optionButton2 = (Button) itemView.findViewById(R.id.optionBtn02);
            optionLayout3 = (FrameLayout) itemView.findViewById(R.id.optionLay03);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            optionPicture3 = (ImageView) itemView.findViewById(R.id.optionImage3);
            optionButton3 = (Button) itemView.findViewById(R.id.optionBtn03);
            optionLayout4 = (FrameLayout) itemView.findViewById(R.id.optionLay04);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
            optionPicture4 = (ImageView) itemView.findViewById(R.id.optionImage4);
            optionButton4 = (Button) itemView.findViewById(R.id.optionBtn04);
        }
    }
}
