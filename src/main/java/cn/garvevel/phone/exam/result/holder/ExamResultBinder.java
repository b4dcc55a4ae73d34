package cn.garvevel.phone.exam.result.holder;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.exam_v4.pager.ErrorReportActivity;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultVideoActivity;
import cn.garvevel.phone.util.TextUtils2;

import java.io.Serializable;
import java.util.Map;

// Fills the rows of an exam result list: the choice question holders and the shared
// answer, tag and analysis section below each question.
public class ExamResultBinder {

    /**
     * Holder for a reading question row: it has an extra number label and a link to the passage,
     * on top of four fixed option buttons.
     */
    static class MultiChoiceHolder extends BaseExamHolder {
        LinearLayout essayLayout;
        TextView numberText;
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton optionA;
        RadioButton optionB;
        RadioButton optionC;
        RadioButton optionD;

        MultiChoiceHolder(View itemView) {
            super(itemView);
            essayLayout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            optionA = (RadioButton) itemView.findViewById(R.id.option1);
            optionB = (RadioButton) itemView.findViewById(R.id.option2);
            optionC = (RadioButton) itemView.findViewById(R.id.option3);
            optionD = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * The three RadioXHolder classes use the same view ids and differ only in type, so that each
     * binder accepts only its own row kind.
     */
    static class RadioFourHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioFourHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class RadioBankHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioBankHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class RadioDeckHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioDeckHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Binds a reading question whose options live in the nested itemQuestion map. If itemQuestion
     * is absent, the question and option views keep their previous contents, and only the shared
     * result section is bound.
     */
    static void bindReadSelect(final Context context, final ExamPagerResultActivity activity, final MultiChoiceHolder holder, int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Full-width brackets wrap the row code, so a code of 5 shows as "（5）".
        holder.numberText.setText("（" + map.get("code") + "）");

        holder.essayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup(context, activity, map);
            }
        });

        Map itemQuestion = (Map) map.get("itemQuestion");
        if (itemQuestion != null) {
            holder.codeText.setText(itemQuestion.get("itemCode") + "、");
            holder.questionText.setText(TextUtils2.isEmpty(itemQuestion.get("sname") + "") ? "" : itemQuestion.get("sname") + "");

            String A = itemQuestion.get("option1") + "";
            // The emptiness check runs on the concatenated string, so a missing option arrives as
            // "null" and how it is treated depends on TextUtils2. A hidden option is never reset
            // to unchecked or clickable.
            if (!TextUtils2.isEmpty(A)) {
                holder.optionA.setText("A. " + A);
                holder.optionA.setVisibility(View.VISIBLE);
                holder.optionA.setClickable(false);
            } else {
                holder.optionA.setVisibility(View.GONE);
            }

            String B = itemQuestion.get("option2") + "";
            if (!TextUtils2.isEmpty(B)) {
                holder.optionB.setText("B. " + B);
                holder.optionB.setVisibility(View.VISIBLE);
                holder.optionB.setClickable(false);
            } else {
                holder.optionB.setVisibility(View.GONE);
            }

            String C = itemQuestion.get("option3") + "";
            if (!TextUtils2.isEmpty(C)) {
                holder.optionC.setText("C. " + C);
                holder.optionC.setVisibility(View.VISIBLE);
                holder.optionC.setClickable(false);
            } else {
                holder.optionC.setVisibility(View.GONE);
            }

            String D = itemQuestion.get("option4") + "";
            if (!TextUtils2.isEmpty(D)) {
                holder.optionD.setText("D. " + D);
                holder.optionD.setVisibility(View.VISIBLE);
                holder.optionD.setClickable(false);
            } else {
                holder.optionD.setVisibility(View.GONE);
            }

            // selectedOption must be present and boxed as a Double, as numbers parsed from generic
            // JSON maps usually are; null throws. Values from 1 to 4 map to A through D, and 0
            // means unanswered.
            int answer = (int) ((double) (Double) itemQuestion.get("selectedOption"));
            switch (answer) {
                case 1:
                    holder.optionA.setChecked(true);
                    holder.selectedOptionView.setText("A");
                    break;
                case 2:
                    holder.optionB.setChecked(true);
                    holder.selectedOptionView.setText("B");
                    break;
                case 3:
                    holder.optionC.setChecked(true);
                    holder.selectedOptionView.setText("C");
                    break;
                case 4:
                    holder.optionD.setChecked(true);
                    holder.selectedOptionView.setText("D");
                    break;
                // Unanswered rows clear the group so a check left over from a recycled row does
                // not show. Any other value matches no case and leaves the old check and label in
                // place.
                case 0:
                    holder.answerGroup.clearCheck();
                    holder.selectedOptionView.setText("未做");
                    break;
            }
        }
        bindResultDetail(context, activity, holder, map);
    }

    /**
     * Fills the shared result footer for any choice row. It must run after the question part,
     * since every binder calls it last, and it reads both the row map and any nested itemQuestion.
     */
    static void bindResultDetail(final Context context, final ExamPagerResultActivity activity, final BaseExamHolder holder, final Map<String, Object> map) {
        holder.idView.setVisibility(View.VISIBLE);
        // The id arrives as a Double, so it is unboxed and truncated to int before display: 42.0
        // shows as "试题编号：42". A missing id or a non-Double value throws here rather than showing a
        // blank.
        holder.idView.setText("试题编号：" + ((int) ((double) (Double) map.get("id"))));

        // the answer data sits in the sub question if there is one, else in the row itself
        Map rightMap = (Map) map.get("itemQuestion");
        if (rightMap == null) {
            rightMap = map;
        }
        String rightOption = "";
        // Concatenating with "" turns a missing key into the text "null" rather than a null
        // reference, so the emptiness check always receives a string.
        rightOption = TextUtils2.isEmpty(rightMap.get("rightOptionStr") + "") ? "" : rightMap.get("rightOptionStr") + "";
        String rightAnswer = "";
        rightAnswer = TextUtils2.isEmpty(rightMap.get("rightAnswer") + "") ? "" : rightMap.get("rightAnswer") + "";
        // The option letter wins over the free-text answer; the free-text answer is used only when
        // no option letter is present, and if both are empty the correct answer line is shown
        // blank but still visible.
        rightOption = (TextUtils2.isEmpty(rightOption) ? (TextUtils2.isEmpty(rightAnswer) ? rightOption : rightAnswer) : rightOption);
        holder.rightOptionView.setVisibility(View.VISIBLE);
        holder.rightOptionView.setText(rightOption);

        // Only the first non-empty tag is shown, in this fixed order, so a row carrying both a
        // grammar tag and a reading tag displays the grammar tag. The final else clears text left
        // over from a recycled row.
        if (!TextUtils2.isEmpty(map.get("grammarTag") + "")) {
            holder.grammarTagView.setText(map.get("grammarTag") + "");
        } else if (!TextUtils2.isEmpty(map.get("listenTag") + "")) {
            holder.grammarTagView.setText(map.get("listenTag") + "");
        } else if (!TextUtils2.isEmpty(map.get("oralTag") + "")) {
            holder.grammarTagView.setText(map.get("oralTag") + "");
        } else if (!TextUtils2.isEmpty(map.get("readTag") + "")) {
            holder.grammarTagView.setText(map.get("readTag") + "");
        } else if (!TextUtils2.isEmpty(map.get("writeTag") + "")) {
            holder.grammarTagView.setText(map.get("writeTag") + "");
        } else if (!TextUtils2.isEmpty(map.get("grammar") + "")) {
            holder.grammarTagView.setText(map.get("grammar") + "");
        } else {
            holder.grammarTagView.setText("");
        }

        // A missing grammarThreeId counts as 0, which hides the video entry. Values such as 3.0
        // are truncated to 3.
        int grammarThreeId = (map.get("grammarThreeId") == null ? 0 : (int) ((double) (Double) map.get("grammarThreeId")));
        if (grammarThreeId > 0) {
            holder.toPlayGrammarLayout.setVisibility(View.VISIBLE);
            holder.toPlayGrammarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int type = activity.getExamType();
                    Intent intent = new Intent(context, ExamPagerResultVideoActivity.class);
                    intent.putExtra("examPagerExtra", type);
                    // The id is read again from the map at click time rather than captured, so it
                    // reflects the map's contents when the user taps.
                    intent.putExtra("grammarThreeId", (int) ((double) (Double) map.get("grammarThreeId")));
                    // The tag is taken from the view's current text, meaning the tag chosen by the
                    // fallback chain above, not any single map key.
                    intent.putExtra("grammarTag", holder.grammarTagView.getText().toString());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.toPlayGrammarLayout.setVisibility(View.GONE);
            // The listener is cleared as well as hidden, so a recycled row cannot launch the video
            // of the question it showed before.
            holder.toPlayGrammarLayout.setOnClickListener(null);
        }

        holder.analysisView.setText(TextUtils2.isEmpty(map.get("analysis") + "") ? "" : map.get("analysis") + "");

        // judgeRes is read from the same map as the correct answer, the sub question when one
        // exists. A value outside 0, 1 and 2 matches no case and leaves the icon and text from
        // whatever row last used this holder.
        int questionResult = (int) ((double) (Double) rightMap.get("judgeRes"));
        switch (questionResult) {
            // not answered
            case 0:
                holder.resultIconView.setText(R.string.ask_bg);
                holder.resultIconView.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.resultTextView.setText("未做");
                holder.resultTextView.setTextColor(context.getResources().getColor(R.color.yellow));
                break;
            // right
            case 1:
                holder.resultIconView.setText(R.string.right_bg);
                holder.resultIconView.setTextColor(context.getResources().getColor(R.color.green));
                holder.resultTextView.setText("正确");
                holder.resultTextView.setTextColor(context.getResources().getColor(R.color.green));
                break;
            // wrong
            case 2:
                holder.resultIconView.setText(R.string.wrong_bg);
                holder.resultIconView.setTextColor(context.getResources().getColor(R.color.red));
                holder.resultTextView.setText("错误");
                holder.resultTextView.setTextColor(context.getResources().getColor(R.color.red));
                break;
        }

        holder.reportErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ErrorReportActivity.class);
                // The whole row map is passed as the report payload, so every value it holds must
                // be serializable for the intent to be delivered.
                intent.putExtra("data", (Serializable) map);
                intent.putExtra("qname", "" + map.get("modelName"));
                context.startActivity(intent);
            }
        });

        // The expanded state lives in the row map rather than the holder, so it survives view
        // recycling; a missing flag means collapsed.
        boolean showAnalysis = (map.get("showAnalysis") == null ? false : (boolean) ((boolean) map.get("showAnalysis")));
        if (showAnalysis) {
            holder.analysisLayout.setVisibility(View.VISIBLE);
            holder.toOpenAnalysisNameView.setText("收起");
            holder.toOpenAnalysisIconView.setText(R.string.arrow_up);
        } else {
            holder.analysisLayout.setVisibility(View.GONE);
            holder.toOpenAnalysisNameView.setText("查看解析");
            holder.toOpenAnalysisIconView.setText(R.string.arrow_down);
        }
        holder.toOpenAnalysisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is re-read when the click happens, because the state captured at bind
                // time may be stale after earlier toggles.
                boolean showAnalysis = (map.get("showAnalysis") == null ? false : (boolean) ((boolean) map.get("showAnalysis")));
                if (showAnalysis) {
                    map.put("showAnalysis", false);
                } else {
                    map.put("showAnalysis", true);
                }
                // The layout is not changed directly here; the adapter is refreshed so this method
                // runs again and applies the new flag.
                activity.refreshAdapter();
            }
        });
    }

    /**
     * Binds a question whose stem is a fixed blank "(  )". The options are read from the row map
     * itself, and the same 0 to 4 selection rule applies as in the other choice rows.
     */
    static void bindSelectDiff(final Context context, final ExamPagerResultActivity activity, final RadioDeckHolder holder, int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        holder.questionText.setText("(  )");

        String A = map.get("option1") + "";
        if (!TextUtils2.isEmpty(A)) {
            holder.option1Button.setText("A. " + A);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        } else {
            holder.option1Button.setVisibility(View.GONE);
        }

        String B = map.get("option2") + "";
        if (!TextUtils2.isEmpty(B)) {
            holder.option2Button.setText("B. " + B);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        } else {
            holder.option2Button.setVisibility(View.GONE);
        }

        String C = map.get("option3") + "";
        if (!TextUtils2.isEmpty(C)) {
            holder.option3Button.setText("C. " + C);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        } else {
            holder.option3Button.setVisibility(View.GONE);
        }

        String D = map.get("option4") + "";
        if (!TextUtils2.isEmpty(D)) {
            holder.option4Button.setText("D. " + D);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        } else {
            holder.option4Button.setVisibility(View.GONE);
        }

        int answer = (int) ((double) (Double) map.get("selectedOption"));
        switch (answer) {
            case 1:
                holder.option1Button.setChecked(true);
                holder.selectedOptionView.setText("A");
                break;
            case 2:
                holder.option2Button.setChecked(true);
                holder.selectedOptionView.setText("B");
                break;
            case 3:
                holder.option3Button.setChecked(true);
                holder.selectedOptionView.setText("C");
                break;
            case 4:
                holder.option4Button.setChecked(true);
                holder.selectedOptionView.setText("D");
                break;
            case 0:
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }
        bindResultDetail(context, activity, holder, map);
    }

    /**
     * Binds a single choice question. Unlike the sibling binders, option text here is parsed as
     * HTML, so markup in an option is rendered rather than shown literally.
     */
    static void bindSelectOne(final Context context, final ExamPagerResultActivity activity, final RadioFourHolder holder, int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        holder.questionText.setText(TextUtils2.isEmpty(map.get("sname") + "") ? "" : map.get("sname") + "");

        String A = map.get("option1") + "";
        if (!TextUtils2.isEmpty(A)) {
            holder.option1Button.setText(Html.fromHtml("A. " + A));
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        } else {
            holder.option1Button.setVisibility(View.GONE);
        }

        String B = map.get("option2") + "";
        if (!TextUtils2.isEmpty(B)) {
            holder.option2Button.setText(Html.fromHtml("B. " + B));
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        } else {
            holder.option2Button.setVisibility(View.GONE);
        }

        String C = map.get("option3") + "";
        if (!TextUtils2.isEmpty(C)) {
            holder.option3Button.setText(Html.fromHtml("C. " + C));
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        } else {
            holder.option3Button.setVisibility(View.GONE);
        }

        String D = map.get("option4") + "";
        if (!TextUtils2.isEmpty(D)) {
            holder.option4Button.setText(Html.fromHtml("D. " + D));
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        } else {
            holder.option4Button.setVisibility(View.GONE);
        }

        int answer = (int) ((double) (Double) map.get("selectedOption"));
        switch (answer) {
            case 1:
                holder.option1Button.setChecked(true);
                holder.selectedOptionView.setText("A");
                break;
            case 2:
                holder.option2Button.setChecked(true);
                holder.selectedOptionView.setText("B");
                break;
            case 3:
                holder.option3Button.setChecked(true);
                holder.selectedOptionView.setText("C");
                break;
            case 4:
                holder.option4Button.setChecked(true);
                holder.selectedOptionView.setText("D");
                break;
            case 0:
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }
        bindResultDetail(context, activity, holder, map);
    }

    /**
     * Binds a choice question from the row map. Options are shown as plain text, and the same
     * selection and recycling rules apply as in bindReadSelect.
     */
    static void bindSelectSame(final Context context, final ExamPagerResultActivity activity, final RadioBankHolder holder, int position, final Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        holder.questionText.setText(TextUtils2.isEmpty(map.get("sname") + "") ? "" : map.get("sname") + "");

        String A = map.get("option1") + "";
        if (!TextUtils2.isEmpty(A)) {
            holder.option1Button.setText("A. " + A);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        } else {
            holder.option1Button.setVisibility(View.GONE);
        }

        String B = map.get("option2") + "";
        if (!TextUtils2.isEmpty(B)) {
            holder.option2Button.setText("B. " + B);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        } else {
            holder.option2Button.setVisibility(View.GONE);
        }

        String C = map.get("option3") + "";
        if (!TextUtils2.isEmpty(C)) {
            holder.option3Button.setText("C. " + C);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        } else {
            holder.option3Button.setVisibility(View.GONE);
        }

        String D = map.get("option4") + "";
        if (!TextUtils2.isEmpty(D)) {
            holder.option4Button.setText("D. " + D);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        } else {
            holder.option4Button.setVisibility(View.GONE);
        }

        // Option B is made non-clickable again even when it was hidden above, so it stays
        // non-clickable whatever branch ran.
        holder.option2Button.setClickable(false);

        int answer = (int) ((double) (Double) map.get("selectedOption"));
        switch (answer) {
            case 1:
                holder.option1Button.setChecked(true);
                holder.selectedOptionView.setText("A");
                break;
            case 2:
                holder.option2Button.setChecked(true);
                holder.selectedOptionView.setText("B");
                break;
            case 3:
                holder.option3Button.setChecked(true);
                holder.selectedOptionView.setText("C");
                break;
            case 4:
                holder.option4Button.setChecked(true);
                holder.selectedOptionView.setText("D");
                break;
            case 0:
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }
        bindResultDetail(context, activity, holder, map);
    }
}
