package cn.garvevel.phone.exam.holder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.util.TextUtils2;

import java.util.Map;

// Binds question data to the item views of the exam pager.
public class QuestionViewBinder {

    static class WebViewHolder extends RecyclerView.ViewHolder {
        WebView snameView;

        WebViewHolder(View itemView) {
            super(itemView);
            snameView = itemView.findViewById(R.id.sname);
        }
    }

    static class ChoiceGroupHolder extends BaseQuestionHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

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

    static class DoubleQuestionChoiceHolder extends BaseQuestionHolder {
        TextView codeView;
        TextView question1View;
        TextView question2View;

        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;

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
        }
    }

    static class ChoiceTileHolder extends BaseQuestionHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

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

    static class ChoiceCardHolder extends BaseQuestionHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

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
     * Binds a four-option question whose stem is a fixed "(  )" placeholder. The holder may be
     * recycled from another row, so every view's text, visibility and listener is reset here
     * rather than assumed.
     */
    static void bindSoundMarkDiff(Context context, ExamPagerActivity activity, final ChoiceBoxHolder holder, final int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        holder.questionView.setText("(  )");
        holder.questionIdText.setVisibility(View.VISIBLE);
        // The id is read as a Double and cast down to int, which drops any fraction (12.0 shows as
        // "12"). A missing id throws NullPointerException, and a non-Double value throws
        // ClassCastException.
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((Double) map.get("id")).doubleValue())
        );

        // Concatenating with "" turns a missing key into the four-letter text "null", not an empty
        // string. The blank check then decides whether the option is shown.
        final String op1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(op1)) {
            // Option text goes through Html.fromHtml, so any markup in the data is rendered, not
            // shown literally.
            holder.option1Button.setText(Html.fromHtml("A. " + op1));
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    // Each listener captures this call's map and position. A recycled holder must
                    // get a fresh listener so clicks are recorded against the row now on screen.
                    activity.recordAnswer(map, position, "1");
                }
            });
        } else {
            holder.option1Button.setVisibility(View.GONE);
            // Clearing the listener on a hidden button stops a listener left from a previously
            // bound row from recording answers for the wrong question.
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
        // Restoring runs after the listeners are attached. setChecked does not fire
        // OnClickListener, so restoring never calls recordAnswer again.
        switch (op) {
            case "0": {
                // "0" clears the group so a recycled holder does not carry over the previous row's
                // selection.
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
            // Any value other than "0" to "4", including the "null" from a missing key, leaves the
            // group's current checked state untouched.
            default: {
                break;
            }
        }

    }

    /**
     * Binds a two-statement question. Both option buttons are always wired here, and their
     * visibility and text are not changed in this method.
     */
    static void bindSoundMarkJudge(Context context, ExamPagerActivity activity, final DoubleQuestionChoiceHolder holder, final int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((Double) map.get("id")).doubleValue())
        );

        // The two statements come from option1 and option2 and are rendered as HTML. A missing key
        // renders as the text "null".
        holder.question1View.setText(Html.fromHtml(map.get("option1") + ""));
        holder.question2View.setText(Html.fromHtml(map.get("option2") + ""));

        // Option buttons are rebound on every call so their captured map and position match the
        // current row.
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
        // Only "0", "1" and "2" change the selection here. Other values keep whatever state the
        // group already had.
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
     * Same four-option flow as bindSoundMarkDiff, but the stem is the sname value rendered as
     * HTML.
     */
    static void bindSoundMarkSame(Context context, ExamPagerActivity activity, final ChoiceCardHolder holder, final int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // sname is passed through Html.fromHtml, so markup in the data is interpreted. A missing
        // key shows "null".
        holder.questionView.setText(Html.fromHtml(map.get("sname") + ""));
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((Double) map.get("id")).doubleValue())
        );

        // Blank options are hidden and lose their listener, so a question may show fewer than four
        // choices.
        final String op1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(op1)) {
            holder.option1Button.setText(Html.fromHtml("A. " + op1));
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    // The answer codes "1" to "4" match the cases used below to restore the
                    // selection, so the two must stay in step.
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
        // Restores the saved selection after all four buttons are configured, using the same codes
        // recordAnswer received.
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
     * Binds a question whose stem is the wname value shown as plain text. Unlike the sound-mark
     * binders, its options are not run through Html.fromHtml, so any tags appear literally.
     */
    static void bindTransEn(Context context, ExamPagerActivity activity, final ChoiceTileHolder holder, final int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // Plain setText is used, so markup in wname is displayed as written.
        holder.questionView.setText("" + map.get("wname"));
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((Double) map.get("id")).doubleValue())
        );

        final String op1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(op1)) {
            // Option text is set verbatim with its letter prefix, for example "A. " followed by
            // the option value.
            holder.option1Button.setText("A. " + op1);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    activity.recordAnswer(map, position, "1");
                }
            });
        } else {
            // Hiding the button and dropping its listener keeps a recycled holder from showing or
            // answering a choice this question does not have.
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
        // "0" clears the group and "1" to "4" check the matching button. Anything else leaves the
        // current state.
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
     * Mirror of bindTransEn with the stem taken from cname. Options are again plain text, not
     * HTML.
     */
    static void bindTransCh(Context context, ExamPagerActivity activity, final ChoiceGroupHolder holder, final int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // A missing cname key shows the text "null", because the value is concatenated with an
        // empty string.
        holder.questionView.setText("" + map.get("cname"));
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((Double) map.get("id")).doubleValue())
        );

        final String op1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(op1)) {
            holder.option1Button.setText("A. " + op1);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    // The recorded code is the option's number as a string, which the restore
                    // switch below reads back from op.
                    activity.recordAnswer(map, position, "1");
                }
            });
        } else {
            // Visibility and listener are both reset so no state from an earlier bound row
            // survives.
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
        // Restoring happens last, so the checked state reflects op even though listeners were just
        // replaced.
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
     * Renders the whole question as HTML in a WebView, with the question id appended as a
     * right-aligned paragraph.
     */
    static void bindWebView(Context context, ExamPagerActivity activity, final WebViewHolder holder, final int position, final Map<String, Object> map) {
        // The id is truncated to int before being embedded, so 12.0 appears as "12". A missing or
        // non-Double id throws before anything is loaded.
        final String tail = "<p style=\"text-align: right; font-size: 14px;\">试题编号：" + ((int) ((Double) map.get("id")).doubleValue()) + "</p>";
        // The tail is appended after sname, so the id always shows below the question body. A
        // missing sname key becomes the text "null" ahead of it.
        String snameStr = map.get("sname") + tail;
        loadHtml(holder.snameView, snameStr, false, 100);
    }
}
