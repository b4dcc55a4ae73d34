package cn.garvevel.phone.exam.result.holder;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.util.TextUtils2;
import java.util.Map;

public class ExamResultBinder {

    /**
     * This binds a four-option choice question in read-only result form. Options are shown only
     * when non-blank, the recorded choice is checked, and the shared detail section is filled
     * last.
     */
    static void bindSentenceChoice(Context ctx, ExamPagerResultActivity p, RadioBoardHolder h, int pos,
                                   Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // This runs first so the result panel is the visible bottom child before any text is set.
        // Every binder in this class starts with the same call.
        showOnlyChild(v, r);

        // Java concatenation turns a missing "code" into the text "null" followed by the
        // separator.
        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);
        h.questionView.setText("" + row.get("cname"));

        // Concatenating with "" turns a null value into "null", which counts as blank, so a missing
        // option key is hidden rather than shown.
        String o1 = "" + row.get("option1");
        if (!TextUtils2.isBlank(o1)) {
            h.option1Button.setText("A. " + o1);
            h.option1Button.setVisibility(View.VISIBLE);
            // The buttons are made non-clickable so the recorded answer cannot be changed on the
            // result screen. They stay enabled, though, so they still render their checked state
            // normally.
            h.option1Button.setClickable(false);
        } else {
            // An empty option is hidden and takes no space. A recorded answer that points at a
            // hidden option still checks it.
            h.option1Button.setVisibility(View.GONE);
        }

        String o2 = "" + row.get("option2");
        if (!TextUtils2.isBlank(o2)) {
            h.option2Button.setText("B. " + o2);
            h.option2Button.setVisibility(View.VISIBLE);
            h.option2Button.setClickable(false);
        } else {
            h.option2Button.setVisibility(View.GONE);
        }

        String o3 = "" + row.get("option3");
        if (!TextUtils2.isBlank(o3)) {
            h.option3Button.setText("C. " + o3);
            h.option3Button.setVisibility(View.VISIBLE);
            h.option3Button.setClickable(false);
        } else {
            h.option3Button.setVisibility(View.GONE);
        }

        String o4 = "" + row.get("option4");
        if (!TextUtils2.isBlank(o4)) {
            h.option4Button.setText("D. " + o4);
            h.option4Button.setVisibility(View.VISIBLE);
            h.option4Button.setClickable(false);
        } else {
            h.option4Button.setVisibility(View.GONE);
        }

        // The cast requires "selectedOption" to be a Double; a missing value or any other number
        // type throws here, before any answer is marked. The double is truncated to an int, so 2.0
        // gives 2 and option B is checked.
        int selected = (int) ((Double) row.get("selectedOption")).doubleValue();
        // 0 means unanswered and 1 to 4 map to options A to D. Any other value leaves the radio
        // group and the answer label as they were, so a recycled row can keep an earlier row's
        // check.
        switch (selected) {
            case 0:
                // This clears the check explicitly because the views are reused between rows, and
                // the group may still hold a check from a previous binding.
                h.answerGroup.clearCheck();
                h.selectedOptionView.setText("未做");
                break;
            case 1:
                h.option1Button.setChecked(true);
                h.selectedOptionView.setText("A");
                break;
            case 2:
                h.option2Button.setChecked(true);
                h.selectedOptionView.setText("B");
                break;
            case 3:
                h.option3Button.setChecked(true);
                h.selectedOptionView.setText("C");
                break;
            case 4:
                h.option4Button.setChecked(true);
                h.selectedOptionView.setText("D");
                break;
            default:
        }

        // This is called last in every binder, after the question-specific views are filled.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * This is the same flow as the choice binder, but it reads the question text from "sname"
     * instead of "cname".
     */
    static void bindSentenceEnglish(Context ctx, ExamPagerResultActivity p, RadioListHolder h, int pos,
                                    Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        showOnlyChild(v, r);

        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        String question = "" + row.get("sname");
        // A blank question is replaced with the empty string, so whitespace-only text is not
        // displayed.
        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        h.questionView.setText(question);

        String o1 = "" + row.get("option1");
        if (!TextUtils2.isBlank(o1)) {
            h.option1Button.setText("A. " + o1);
            h.option1Button.setVisibility(View.VISIBLE);
            h.option1Button.setClickable(false);
        } else {
            h.option1Button.setVisibility(View.GONE);
        }

        String o2 = "" + row.get("option2");
        if (!TextUtils2.isBlank(o2)) {
            h.option2Button.setText("B. " + o2);
            h.option2Button.setVisibility(View.VISIBLE);
            h.option2Button.setClickable(false);
        } else {
            h.option2Button.setVisibility(View.GONE);
        }

        String o3 = "" + row.get("option3");
        if (!TextUtils2.isBlank(o3)) {
            h.option3Button.setText("C. " + o3);
            h.option3Button.setVisibility(View.VISIBLE);
            h.option3Button.setClickable(false);
        } else {
            h.option3Button.setVisibility(View.GONE);
        }

        String o4 = "" + row.get("option4");
        if (!TextUtils2.isBlank(o4)) {
            h.option4Button.setText("D. " + o4);
            h.option4Button.setVisibility(View.VISIBLE);
            h.option4Button.setClickable(false);
        } else {
            h.option4Button.setVisibility(View.GONE);
        }

        // This follows the same rule as the single-choice binder: "selectedOption" must be a
        // Double, and its truncated value 0 to 4 picks "未做" or A to D.
        int selected = (int) ((Double) row.get("selectedOption")).doubleValue();
        switch (selected) {
            case 0:
                h.answerGroup.clearCheck();
                h.selectedOptionView.setText("未做");
                break;
            case 1:
                h.option1Button.setChecked(true);
                h.selectedOptionView.setText("A");
                break;
            case 2:
                h.option2Button.setChecked(true);
                h.selectedOptionView.setText("B");
                break;
            case 3:
                h.option3Button.setChecked(true);
                h.selectedOptionView.setText("C");
                break;
            case 4:
                h.option4Button.setChecked(true);
                h.selectedOptionView.setText("D");
                break;
            default:
        }

        bindResultDetail(ctx, p, h, row);
    }

    /**
     * This binds a fill-in question in read-only form. The input is disabled, and the recorded
     * answer text is copied into both the input and the answer label.
     */
    static void bindSentenceFillFrom(Context ctx, ExamPagerResultActivity p, SentenceFillFromHolder h, int pos,
                                     Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        showOnlyChild(v, r);

        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        String question = "" + row.get("sname");

        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        h.questionView.setText(question);

        // The input is disabled, not hidden, so the answer stays visible but cannot be edited.
        h.answerInput.setEnabled(false);

        // The answer is read as plain text, not cast to a number, so any value type shown here is
        // accepted without an exception.
        String selectedOption = "" + row.get("selectedOption");
        // Both conditions must hold for the text to be cleared. Java string concatenation turns a
        // missing value into the text "null", and a numeric value keeps its own text form.
        if (TextUtils2.isBlank(selectedOption) && "0".equals(selectedOption)) {
            selectedOption = "";
        }

        // The input and the label always receive the same string.
        h.answerInput.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        bindResultDetail(ctx, p, h, row);
    }

    /**
     * This is the same read-only fill-in flow, using this holder's differently named fields.
     */
    static void bindSentenceFill(Context ctx, ExamPagerResultActivity p, SentenceFillHolder h, int pos,
                                 Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        showOnlyChild(v, r);

        h.codeText.setText(row.get("code") + "、");
        h.codeText.setVisibility(View.VISIBLE);

        String question = "" + row.get("sname");

        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        h.questionText.setText(question);

        h.answerEdit.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        if (TextUtils2.isBlank(selectedOption) && "0".equals(selectedOption)) {
            selectedOption = "";
        }

        h.answerEdit.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        bindResultDetail(ctx, p, h, row);
    }

    /**
     * This is the same read-only fill-in flow as the other single-input binders.
     */
    static void bindSentenceFillInitial(Context ctx, ExamPagerResultActivity p, CodeInputHolder h, int pos,
                                        Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        showOnlyChild(v, r);

        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        String question = "" + row.get("sname");

        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        h.questionView.setText(question);

        h.answerInput.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        if (TextUtils2.isBlank(selectedOption) && "0".equals(selectedOption)) {
            selectedOption = "";
        }

        h.answerInput.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        bindResultDetail(ctx, p, h, row);
    }

    /**
     * This is the same read-only fill-in flow as the other single-input binders.
     */
    static void bindSentenceFillPattern(Context ctx, ExamPagerResultActivity p, FillBlankHolder h, int pos,
                                        Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        showOnlyChild(v, r);

        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        String question = "" + row.get("sname");

        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        h.questionView.setText(question);

        h.answerInput.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        if (TextUtils2.isBlank(selectedOption) && "0".equals(selectedOption)) {
            selectedOption = "";
        }

        h.answerInput.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        bindResultDetail(ctx, p, h, row);
    }

    /**
     * This binds an item inside a passage. The number shows the row code in full-width brackets,
     * while the item code and answer come from the nested "itemQuestion" map.
     */
    static void bindSentenceFillSelect(Context ctx, ExamPagerResultActivity p, EssayHolder h, int pos,
                                       Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        showOnlyChild(v, r);

        h.numberView.setText("（" + row.get("code") + "）");
        // The listener captures this row's map. Setting it again on every bind replaces the
        // handler from a previously bound row, so a tap opens the popup for the row currently
        // shown.
        h.essayLayout.setOnClickListener(view -> {
            showImagePopup(ctx, p, row);
        });

        // The unchecked cast assumes the nested "itemQuestion" value is itself a string-keyed map.
        Map<String, Object> questionAnswerRecord = (Map<String, Object>) row.get("itemQuestion");

        // Without an item record, the code, question and answer views keep whatever a previous
        // binding left in them. Only the number view, the click handler and the detail section are
        // refreshed.
        if (questionAnswerRecord != null) {
            h.codeView.setText(questionAnswerRecord.get("itemCode") + "、");
            // The question text is cleared deliberately, because the item's prompt is not taken
            // from this map.
            h.questionView.setText("");

            String[] options = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                    "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

            // The item's "selectedOption" must be a Double. Its truncated value indexes the letter
            // table from 1, so 1 gives "A" and 26 gives "Z". Only 0 is treated as unanswered.
            int selectedQuestionAnswer = (int) ((Double) questionAnswerRecord.get("selectedOption")).doubleValue();

            if (selectedQuestionAnswer == 0) {
                h.selectedOptionView.setText("未做");
            } else {
                // The index is the value minus one. Values outside 1 to 26 fall outside the
                // 26-letter table.
                h.selectedOptionView.setText("" + options[selectedQuestionAnswer - 1]);
            }

        }

        bindResultDetail(ctx, p, h, row);
    }

    /**
     * The question comes from "qname" and is set without a blank check, so a missing value
     * displays as "null".
     */
    static void bindSentenceFillTrain(Context ctx, ExamPagerResultActivity p, EssayTextHolder h, int pos,
                                      Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        showOnlyChild(v, r);

        h.codeText.setText(row.get("code") + "、");
        h.codeText.setVisibility(View.VISIBLE);

        String html = "" + row.get("qname");
        h.questionText.setText(html);

        h.answerEdit.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        if (TextUtils2.isBlank(selectedOption) && "0".equals(selectedOption)) {
            selectedOption = "";
        }

        h.answerEdit.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        bindResultDetail(ctx, p, h, row);
    }

    /**
     * This is the same flow as the train binder: "qname" is the question, and the answer is shown
     * read-only.
     */
    static void bindSentenceFillWrong(Context ctx, ExamPagerResultActivity p, SentenceFillWrongHolder h, int pos,
                                      Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        showOnlyChild(v, r);

        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        String html = "" + row.get("qname");
        h.questionView.setText(html);

        h.answerInput.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        if (TextUtils2.isBlank(selectedOption) && "0".equals(selectedOption)) {
            selectedOption = "";
        }

        h.answerInput.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        bindResultDetail(ctx, p, h, row);
    }

    /**
     * This is the same nested-item flow as the essay-select binder, using the essay layout holder.
     */
    static void bindSentencePair(Context ctx, ExamPagerResultActivity p, EssayLayoutHolder h, int pos,
                                 Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        showOnlyChild(v, r);

        h.numberView.setText("（" + row.get("code") + "）");
        h.essayLayout.setOnClickListener(view -> {
            showImagePopup(ctx, p, row);
        });

        Map<String, Object> questionAnswerRecord = (Map<String, Object>) row.get("itemQuestion");

        if (questionAnswerRecord != null) {
            h.codeView.setText(questionAnswerRecord.get("itemCode") + "、");
            h.questionView.setText("");

            String[] options = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                    "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

            // This uses the same encoding as the essay-select binder: 0 means "未做", and n from 1
            // to 26 shows the n-th capital letter.
            int selectedQuestionAnswer = (int) ((Double) questionAnswerRecord.get("selectedOption")).doubleValue();

            if (selectedQuestionAnswer == 0) {
                h.selectedOptionView.setText("未做");
            } else {
                h.selectedOptionView.setText("" + options[selectedQuestionAnswer - 1]);
            }

        }

        bindResultDetail(ctx, p, h, row);
    }

    /**
     * This is a nested item with a text answer. Here the answer is read as a string from
     * "itemQuestion", so no numeric cast is involved.
     */
    static void bindSentenceSelectFill(Context ctx, ExamPagerResultActivity p, SentenceSelectFillHolder h, int pos,
                                       Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        showOnlyChild(v, r);

        h.numberView.setText("（" + row.get("code") + "）");
        h.essayLayout.setOnClickListener(view -> {
            showImagePopup(ctx, p, row);
        });

        Map<String, Object> questionAnswerRecord = (Map<String, Object>) row.get("itemQuestion");

        if (questionAnswerRecord != null) {
            h.codeView.setText(questionAnswerRecord.get("itemCode") + "、");
            h.questionView.setText("");

            // The input is disabled only when an item record exists. Otherwise its previous
            // enabled state and text remain.
            h.answerEdit.setEnabled(false);

            String selectedOption = "" + questionAnswerRecord.get("selectedOption");
            if (TextUtils2.isBlank(selectedOption) && "0".equals(selectedOption)) {
                selectedOption = "";
            }

            h.selectedOptionView.setText(selectedOption);
            h.answerEdit.setText(selectedOption);
        }

        bindResultDetail(ctx, p, h, row);
    }

    /**
     * This binds two question lines: "translation" goes unchecked into the first view, and the
     * blank-checked "sname" goes into the second.
     */
    static void bindSentenceTransFill(Context ctx, ExamPagerResultActivity p, DualTextInputHolder h, int pos,
                                      Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        showOnlyChild(v, r);

        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        String html = "" + row.get("translation");
        h.questionView1.setText(html);

        String question = "" + row.get("sname");

        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        h.questionView2.setText(question);

        h.answerInput.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        if (TextUtils2.isBlank(selectedOption) && "0".equals(selectedOption)) {
            selectedOption = "";
        }

        h.answerInput.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        bindResultDetail(ctx, p, h, row);
    }



    /**
     * This holder's view ids must exist in the inflated layout. A missing id leaves its field
     * null, and the binder then fails when it uses that field.
     */
    static class RadioBoardHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioBoardHolder(View v) {
            super(v);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerGroup = v.findViewById(R.id.questionAnswer);
            option1Button = v.findViewById(R.id.option1);
            option2Button = v.findViewById(R.id.option2);
            option3Button = v.findViewById(R.id.option3);
            option4Button = v.findViewById(R.id.option4);
        }
    }

    static class RadioListHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioListHolder(View v) {
            super(v);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerGroup = v.findViewById(R.id.questionAnswer);
            option1Button = v.findViewById(R.id.option1);
            option2Button = v.findViewById(R.id.option2);
            option3Button = v.findViewById(R.id.option3);
            option4Button = v.findViewById(R.id.option4);
        }
    }

    /**
     * The answer group is looked up but never written to by the binder shown here. The answer is
     * displayed through the label alone.
     */
    static class EssayHolder extends BaseExamHolder {
        LinearLayout essayLayout;
        TextView numberView;
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;

        EssayHolder(View v) {
            super(v);
            essayLayout = v.findViewById(R.id.toLookEssay);
            numberView = v.findViewById(R.id.questionNum);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerGroup = v.findViewById(R.id.questionAnswer);
        }
    }

    static class EssayLayoutHolder extends BaseExamHolder {
        LinearLayout essayLayout;
        TextView numberView;
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;

        EssayLayoutHolder(View v) {
            super(v);
            essayLayout = v.findViewById(R.id.toLookEssay);
            numberView = v.findViewById(R.id.questionNum);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerGroup = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * These holders use the "questionAnswer" id for an EditText, while the choice holders use the
     * same id for a RadioGroup, so each holder must be built from its matching layout.
     */
    static class SentenceFillFromHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        EditText answerInput;

        SentenceFillFromHolder(View v) {
            super(v);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerInput = v.findViewById(R.id.questionAnswer);
        }
    }

    static class CodeInputHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        EditText answerInput;

        CodeInputHolder(View v) {
            super(v);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerInput = v.findViewById(R.id.questionAnswer);
        }
    }

    static class FillBlankHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        EditText answerInput;

        FillBlankHolder(View v) {
            super(v);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerInput = v.findViewById(R.id.questionAnswer);
        }
    }

    static class SentenceFillHolder extends BaseExamHolder {
        TextView codeText;
        TextView questionText;
        EditText answerEdit;

        SentenceFillHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            answerEdit = v.findViewById(R.id.questionAnswer);
        }
    }

    static class EssayTextHolder extends BaseExamHolder {
        TextView codeText;
        TextView questionText;
        EditText answerEdit;

        EssayTextHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            answerEdit = v.findViewById(R.id.questionAnswer);
        }
    }

    static class SentenceFillWrongHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        EditText answerInput;

        SentenceFillWrongHolder(View v) {
            super(v);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerInput = v.findViewById(R.id.questionAnswer);
        }
    }

}
