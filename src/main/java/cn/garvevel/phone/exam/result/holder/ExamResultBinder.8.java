package cn.garvevel.phone.exam.result.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.util.TextUtils2;
import java.util.Map;

// Binds exam result rows of the listen and read question types to their view holders.
public class ExamResultBinder {

    /** 其他类型使用的空 holder */
    static class OtherHolder extends RecyclerView.ViewHolder {
        /**
         * This holder keeps only its root view; bindOther fills nothing into it.
         */
        OtherHolder(View v) { super(v); }
    }

    // ---- 听后选择 ----

    static class ListenTalkHolder extends BaseExamHolder {
        /**
         * The fields follow the ids in the item layout. A field stays null when the layout has no
         * view with that id.
         */
        TextView questionNum, codeText, questionText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        ListenTalkHolder(View v) {
            super(v);
            questionNum = v.findViewById(R.id.questionNum);
            questionListen = v.findViewById(R.id.questionListen);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    /**
     * Binds one listen-and-choose result row. The data map supplies code and itemQuestion, and
     * itemQuestion carries itemCode, sname, option1 to option4 and selectedOption.
     */
    static void bindListenTalk(final Context context, final ExamPagerResultActivity activity,
                                ListenTalkHolder holder, final int position, final Map<String, Object> data) {
        // Every bind method calls this first, so that the result part is the visible child of the
        // bottom layout before any fields are filled.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // The code is wrapped in full-width parentheses. For example, a code of 3 shows as "（3）".
        holder.questionNum.setText("（" + data.get("code") + "）");
        // Holders are recycled, so both branches set the image. Only the row whose position equals
        // activity.playingPosition shows the running animation; every other row is reset to the
        // static button.
        if (position == activity.playingPosition) {
            holder.questionListen.setImageResource(R.drawable.play_anim_btn);
            // The animation is started on every bind of the playing row, because a freshly set
            // drawable starts out stopped.
            AnimationDrawable anim = (AnimationDrawable) holder.questionListen.getDrawable();
            anim.start();
        } else {
            holder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }

        // The listener is replaced on each bind so that it captures this row's position and data,
        // not those of an earlier row that used the same holder.
        holder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position and data passed here are the values captured when the row was
                // bound.
                fetchAndPlayAudio(context, activity, position, data);
            }
        });

        // The item fields are filled only when itemQuestion is present. Without it the holder
        // keeps its earlier text, and only the header and the result detail are refreshed.
        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            // The item code is followed by the list mark "、". For example, itemCode 2 shows as
            // "2、".
            holder.codeText.setText(map.get("itemCode") + "、");
            // The concatenation turns the value into a String before the blank check, so the check
            // always receives a non-null String.
            holder.questionText.setText(TextUtils2.isBlank("" + map.get("sname")) ? "" : "" + map.get("sname"));

            // Each of the four options is hidden when its text is blank. A question with two
            // options therefore shows only A and B.
            String ans1 = "" + map.get("option1");
            if (!TextUtils2.isBlank(ans1)) {
                holder.option1.setText("A. " + ans1);
                holder.option1.setVisibility(View.VISIBLE);
                // This is a result view, so the options show the stored choice but cannot be
                // changed by tapping.
                holder.option1.setClickable(false);
            } else {
                holder.option1.setVisibility(View.GONE);
            }
            String ans2 = "" + map.get("option2");
            if (!TextUtils2.isBlank(ans2)) {
                holder.option2.setText("B. " + ans2);
                holder.option2.setVisibility(View.VISIBLE);
                holder.option2.setClickable(false);
            } else {
                holder.option2.setVisibility(View.GONE);
            }
            String ans3 = "" + map.get("option3");
            if (!TextUtils2.isBlank(ans3)) {
                holder.option3.setText("C. " + ans3);
                holder.option3.setVisibility(View.VISIBLE);
                holder.option3.setClickable(false);
            } else {
                holder.option3.setVisibility(View.GONE);
            }
            String ans4 = "" + map.get("option4");
            if (!TextUtils2.isBlank(ans4)) {
                holder.option4.setText("D. " + ans4);
                holder.option4.setVisibility(View.VISIBLE);
                holder.option4.setClickable(false);
            } else {
                holder.option4.setVisibility(View.GONE);
            }

            // The number arrives boxed as a Double, so it is unboxed and then truncated to int. A
            // null or non-Double value throws here. A value outside 0–4 matches no case, so the
            // radio group and selectedOptionView keep whatever an earlier binding left on this
            // recycled holder.
            int option = (int) ((Double) map.get("selectedOption")).doubleValue();
            switch (option) {
                case 1:
                    // setChecked on a button inside the RadioGroup clears any other checked
                    // option, so a recycled holder shows a single choice.
                    holder.option1.setChecked(true);
                    holder.selectedOptionView.setText("A");
                    break;
                case 2:
                    holder.option2.setChecked(true);
                    holder.selectedOptionView.setText("B");
                    break;
                case 3:
                    holder.option3.setChecked(true);
                    holder.selectedOptionView.setText("C");
                    break;
                case 4:
                    holder.option4.setChecked(true);
                    holder.selectedOptionView.setText("D");
                    break;
                // Zero is the unanswered marker. Clearing the group removes a check left by a
                // previous binding, and the label shows "未做".
                case 0:
                    holder.questionAnswer.clearCheck();
                    holder.selectedOptionView.setText("未做");
                    break;
            }
        }
        // The result detail is bound after the question fields in every bind method, whether or
        // not itemQuestion was present.
        bindResultDetail(context, activity, holder, data);
    }

    // ---- 阅读填空 ----

    static class ReadFillHolder extends BaseExamHolder {
        TextView questionNum, codeText, questionText;
        LinearLayout toLookEssay;
        EditText questionAnswer;

        ReadFillHolder(View v) {
            super(v);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            toLookEssay = v.findViewById(R.id.toLookEssay);
        }
    }

    /**
     * Binds a read-fill result row, whose answer is free text rather than an option number.
     */
    static void bindReadFill(final Context context, final ExamPagerResultActivity activity,
                              ReadFillHolder holder, int position, final Map<String, Object> data) {
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        holder.questionNum.setText("（" + data.get("code") + "）");
        // The passage popup receives this row's data map, captured when the row is bound.
        holder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showImagePopup(context, activity, data); }
        });

        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            holder.codeText.setText(map.get("itemCode") + "、");
            // The question text is always cleared for this type.
            holder.questionText.setText("");
            // The answer box only displays the stored answer; it is disabled so that it cannot be
            // edited.
            holder.questionAnswer.setEnabled(false);
            // The stored answer is used as text. A blank string and the exact string "0" both
            // count as not answered and display as empty.
            String temp = "" + map.get("selectedOption");
            // an empty answer or "0" means the question was not answered
            String value = (!TextUtils2.isBlank(temp) && !"0".equals(temp)) ? temp : "";
            // The same value goes to both the result label and the answer box, so the two always
            // agree.
            holder.selectedOptionView.setText(value);
            holder.questionAnswer.setText(value);
        }
        bindResultDetail(context, activity, holder, data);
    }

    // ---- 阅读判断 ----

    static class ReadJudgeHolder extends BaseExamHolder {
        TextView questionNum, codeText, questionText;
        LinearLayout toLookEssay;
        RadioGroup questionAnswer;
        RadioButton option1, option2;

        ReadJudgeHolder(View v) {
            super(v);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            toLookEssay = v.findViewById(R.id.toLookEssay);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
        }
    }

    /**
     * Binds a read-judge result row with two options, A and B.
     */
    static void bindReadJudge(final Context context, final ExamPagerResultActivity activity,
                               ReadJudgeHolder holder, int position, final Map<String, Object> data) {
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        holder.questionNum.setText("（" + data.get("code") + "）");
        holder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showImagePopup(context, activity, data); }
        });

        // The fields are filled only when itemQuestion is present, as in the listen type.
        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            holder.codeText.setText(map.get("itemCode") + "、");
            // Sname is shown only when it is not blank; otherwise the question text is cleared.
            holder.questionText.setText(!TextUtils2.isBlank("" + map.get("sname")) ? "" + map.get("sname") : "");
            // Both judge options are display only.
            holder.option1.setClickable(false);
            holder.option2.setClickable(false);
            // Only 1, 2 and 0 are handled for this type. The value 1 maps to A and 2 maps to B.
            int temp = (int) ((Double) map.get("selectedOption")).doubleValue();
            switch (temp) {
                case 1:
                    holder.option1.setChecked(true);
                    holder.selectedOptionView.setText("A");
                    break;
                case 2:
                    holder.option2.setChecked(true);
                    holder.selectedOptionView.setText("B");
                    break;
                // As in the other types, zero means unanswered: the check is cleared and the label
                // shows "未做".
                case 0:
                    holder.questionAnswer.clearCheck();
                    holder.selectedOptionView.setText("未做");
                    break;
            }
        }
        bindResultDetail(context, activity, holder, data);
    }

    // ---- 阅读补全 ----

    static class ReadPatchHolder extends BaseExamHolder {
        TextView questionNum, codeText, questionText;
        LinearLayout toLookEssay;
        RadioGroup questionAnswer;

        ReadPatchHolder(View v) {
            super(v);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            toLookEssay = v.findViewById(R.id.toLookEssay);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Binds a read-patch result row, whose answer is shown as a letter only. No radio buttons are
     * checked.
     */
    static void bindReadPatch(final Context context, final ExamPagerResultActivity activity,
                               ReadPatchHolder holder, int position, final Map<String, Object> data) {
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        holder.questionNum.setText("（" + data.get("code") + "）");
        holder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showImagePopup(context, activity, data); }
        });

        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            holder.codeText.setText(map.get("itemCode") + "、");
            // The question text is always cleared for this type.
            holder.questionText.setText("");
            // Letters are looked up by position, with selection 1 taken from index 0.
            final String[] letter = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                    "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "W", "Z"};
            // The selection is 1-based. For example, 3 gives letter[2], which is "C".
            int index = (int) ((Double) map.get("selectedOption")).doubleValue();
            // Zero is checked before the lookup because index - 1 would be -1.
            if (index == 0) {
                holder.selectedOptionView.setText("未做");
            } else {
                holder.selectedOptionView.setText("" + letter[index - 1]);
            }
        }
        bindResultDetail(context, activity, holder, data);
    }

    // ---- 其他 ----

    static void bindOther(final Context context, final ExamPagerResultActivity activity,
                           OtherHolder holder, int position, final Map<String, Object> data) {
    }

    static class ClozeFillHolder extends BaseExamHolder {
        LinearLayout toLookEssay;
        TextView questionNum, codeText, questionText;
        EditText questionAnswer;

        ClozeFillHolder(View v) {
            super(v);
            toLookEssay = v.findViewById(R.id.toLookEssay);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }

    static class ClozeChoiceHolder extends BaseExamHolder {
        LinearLayout toLookEssay;
        TextView questionNum, codeText, questionText;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        ClozeChoiceHolder(View v) {
            super(v);
            toLookEssay = v.findViewById(R.id.toLookEssay);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    static class PassageFillHolder extends BaseExamHolder {
        LinearLayout toLookEssay;
        TextView questionNum, codeText, questionText;
        EditText questionAnswer;

        PassageFillHolder(View v) {
            super(v);
            toLookEssay = v.findViewById(R.id.toLookEssay);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }

    static class PassageMatchHolder extends BaseExamHolder {
        LinearLayout toLookEssay;
        TextView questionNum, codeText, questionText;
        RadioGroup questionAnswer;

        PassageMatchHolder(View v) {
            super(v);
            toLookEssay = v.findViewById(R.id.toLookEssay);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }

    static class ReadChoiceHolder extends BaseExamHolder {
        LinearLayout toLookEssay;
        TextView questionNum, codeText, questionText;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        ReadChoiceHolder(View v) {
            super(v);
            toLookEssay = v.findViewById(R.id.toLookEssay);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    static class ListenJudgeHolder extends BaseExamHolder {
        TextView questionNum;
        ImageView questionListen;
        TextView codeText, questionText;
        RadioGroup questionAnswer;
        RadioButton option1, option2;

        ListenJudgeHolder(View v) {
            super(v);
            questionNum = v.findViewById(R.id.questionNum);
            questionListen = v.findViewById(R.id.questionListen);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
        }
    }

    static class ListenChoiceHolder extends BaseExamHolder {
        TextView questionNum;
        ImageView questionListen;
        TextView codeText, questionText;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        ListenChoiceHolder(View v) {
            super(v);
            questionNum = v.findViewById(R.id.questionNum);
            questionListen = v.findViewById(R.id.questionListen);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    /**
     * This holder has no question number or question text field, only the code, the audio button
     * and the options.
     */
    static class ListenReplyHolder extends BaseExamHolder {
        TextView codeText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        ListenReplyHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionListen = v.findViewById(R.id.questionListen);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    static class ListenQuestionHolder extends BaseExamHolder {
        TextView codeText, questionText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        ListenQuestionHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionListen = v.findViewById(R.id.questionListen);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    static class ListenPassageHolder extends BaseExamHolder {
        TextView codeText, questionText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        ListenPassageHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionListen = v.findViewById(R.id.questionListen);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    // options shown as images, each with its own layout, radio button and button
    static class ListenImageHolder extends BaseExamHolder {
        TextView codeText, questionText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        FrameLayout optionLay1;
        RadioButton option1;
        ImageView optionImage1;
        Button optionBtn1;
        FrameLayout optionLay2;
        RadioButton option2;
        ImageView optionImage2;
        Button optionBtn2;
        FrameLayout optionLay3;
        RadioButton option3;
        ImageView optionImage3;
        Button optionBtn3;
        FrameLayout optionLay4;
        RadioButton option4;
        ImageView optionImage4;
        Button optionBtn4;

        /**
         * The views are looked up in option order, 1 to 4, and each field is paired with the id of
         * the same number.
         */
        ListenImageHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionListen = v.findViewById(R.id.questionListen);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            optionLay1 = v.findViewById(R.id.optionLay01);
            option1 = v.findViewById(R.id.option1);
            optionImage1 = v.findViewById(R.id.optionImage1);
            optionBtn1 = v.findViewById(R.id.optionBtn01);
            optionLay2 = v.findViewById(R.id.optionLay02);
            option2 = v.findViewById(R.id.option2);
            optionImage2 = v.findViewById(R.id.optionImage2);
            optionBtn2 = v.findViewById(R.id.optionBtn02);
            optionLay3 = v.findViewById(R.id.optionLay03);
            option3 = v.findViewById(R.id.option3);
            optionImage3 = v.findViewById(R.id.optionImage3);
            optionBtn3 = v.findViewById(R.id.optionBtn03);
            optionLay4 = v.findViewById(R.id.optionLay04);
            option4 = v.findViewById(R.id.option4);
            optionImage4 = v.findViewById(R.id.optionImage4);
            optionBtn4 = v.findViewById(R.id.optionBtn04);
        }
    }

    static class ListenSentenceHolder extends BaseExamHolder {
        TextView codeText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        ListenSentenceHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionListen = v.findViewById(R.id.questionListen);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    static class ListenDialogHolder extends BaseExamHolder {
        TextView codeText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        ListenDialogHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionListen = v.findViewById(R.id.questionListen);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    static class EssayWriteHolder extends BaseExamHolder {
        LinearLayout toLookEssay;
        TextView questionNum, codeText, questionText;
        EditText questionAnswer;

        EssayWriteHolder(View v) {
            super(v);
            toLookEssay = v.findViewById(R.id.toLookEssay);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * This holder has only code, question and an editable answer field, with no audio button or
     * passage link.
     */
    static class TranslateHolder extends BaseExamHolder {
        TextView codeText, questionText;
        EditText questionAnswer;

        TranslateHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }

    static class SentenceWriteHolder extends BaseExamHolder {
        TextView codeText, questionText;
        EditText questionAnswer;

        SentenceWriteHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }
}
