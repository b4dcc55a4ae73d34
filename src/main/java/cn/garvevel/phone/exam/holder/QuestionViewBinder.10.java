package cn.garvevel.phone.exam.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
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
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.Map;

public class QuestionViewBinder {

    /**
     * Binds a passage-completion item: it builds one radio button per option, A onward, restores
     * the saved choice from op and records each new choice through the activity.
     */
    static void bindReadPatch(final Context context,
                              final ExamPagerActivity activity,
                              final ReadPatchHolder mReadPatchHolder,
                              final int position, final Map<String, Object> data) {

        // Reset the bottom area before anything else, so it is already cleared when the method
        // returns early because itemQuestion is missing.
        showOnlyChild(mReadPatchHolder.bottomLayout,null);

        mReadPatchHolder.numberText.setText("（" + data.get("code") + "）");//题号
        mReadPatchHolder.questionIdText.setVisibility(View.VISIBLE);
        // id arrives as a Double and is shown as a whole number, so 1024.0 is displayed as 1024.
        mReadPatchHolder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());//试题编号
        // The listener is attached before the itemQuestion check, so the passage popup still works
        // for an item whose sub-question is missing.
        mReadPatchHolder.lookEssayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWebPopup(context, activity, data);
            }
        });

        // Without a sub-question there is nothing to number or answer, so the remaining views keep
        // whatever a recycled holder last showed.
        Map itemQuestion = (Map) data.get("itemQuestion");
        if (itemQuestion == null) {
            return;
        }

        mReadPatchHolder.codeText.setText(itemQuestion.get("itemCode") + "、");

        mReadPatchHolder.questionText.setText("选择正确的选项补全短文");

        // Numeric fields in data arrive as Double, for example 4.0, so they are cast and truncated
        // to int before use as a count.
        int itemSum = ((Double) data.get("itemSum")).intValue();//选项数量
        // Option labels are taken by index, so button i + 1 is shown as snameCode[i], for example
        // the third button as "C".
        final String[] snameCode = new String[]{"A", "B", "C", "D", "E",
                "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
                "S", "T", "U", "V", "W", "X", "Y", "Z"};//定义选项编号A,B,C,D

        // The holder is recycled across positions, so the buttons built for the previous question
        // are dropped before this question's buttons are built.
        mReadPatchHolder.answerGroup.removeAllViews();
        // op holds the saved answer as a 1-based option number, so "0" matches no button and
        // leaves the group unchecked. The value is turned into a string first so that any stored
        // type can be parsed; "3" selects the third button, "C".
        final int p = Integer.parseInt("" + data.get("op"));

        for (int i = 0; i < itemSum; i++) {
            // The recorded answer and the restored selection are both 1-based, matching op, so the
            // first button records "1".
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
                    // The group does not enforce a single choice among these generated buttons, so
                    // the click handler clears every sibling itself and leaves only the tapped one
                    // checked.
                    int count = mReadPatchHolder.answerGroup.getChildCount();
                    for (int j = 0; j < count; j++) {
                        RadioButton rb = (RadioButton) mReadPatchHolder.answerGroup.getChildAt(j);
                        if (rb != view) {
                            rb.setChecked(false);
                        } else {
                            ((RadioButton) view).setChecked(true);
                        }
                    }

                    // Recording happens after the checked state is updated, so the on-screen state
                    // already matches the answer being saved.
                    activity.recordAnswer(data, position,
                            "" + finalI);
                }
            });

            // Clearing happens before each add, while the group holds only the buttons added so
            // far. The new button's checked state is set before it joins the group.
            mReadPatchHolder.answerGroup.clearCheck();
            if (p == finalI) {
                radioButton.setChecked(true);
            } else {
                radioButton.setChecked(false);
            }
            mReadPatchHolder.answerGroup.addView(radioButton);
        }
    }

    /**
     * Binds a passage fill-in item. The answer is typed in a dialog rather than directly in the
     * field, and the field only displays the saved text.
     */
    static void bindReadFill(Context mContext,
                             final ExamPagerActivity activity,
                             final ReadFillHolder mReadFillHolder,
                             final int position, final Map<String, Object> data) {

        showOnlyChild(mReadFillHolder.bottomLayout, null);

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
        if (itemQuestion == null) {
            return;
        }

        mReadFillHolder.codeText.setText(itemQuestion.get("itemCode") + "、");
        mReadFillHolder.questionText.setText("根据短文内容，填写下列句子。");

        // The field stays enabled so it accepts clicks, but it cannot take focus. A tap then
        // reaches the click listener and opens the answer dialog instead of bringing up the
        // keyboard.
        mReadFillHolder.answerEdit.setEnabled(true);
        mReadFillHolder.answerEdit.setFocusable(false);
        mReadFillHolder.answerEdit.setFocusableInTouchMode(false);

        mReadFillHolder.answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAnswerDialog(mContext, activity, data, position, (EditText) view);
            }
        });

        // op is "0" when nothing has been answered. The field is cleared explicitly in that case
        // so a recycled holder does not show the previous item's text.
        String answer = "" + data.get("op");
        if (!"0".equals(answer)) {
            mReadFillHolder.answerEdit.setText(answer);
        } else {
            mReadFillHolder.answerEdit.setText("");
        }
    }

    /**
     * Binds a two-choice judgement item. The first option records "1" and the second records "2",
     * the same values op uses when the selection is restored.
     */
    static void bindReadJudge(final Context context,
                              final ExamPagerActivity activity,
                              final ReadJudgeHolder mReadJudgeHolder,
                              final int position, final Map<String, Object> data) {
        showOnlyChild(mReadJudgeHolder.bottomLayout, null);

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
        if (itemQuestion == null) {
            return;
        }

        mReadJudgeHolder.codeText.setText(itemQuestion.get("itemCode") + "、");
        mReadJudgeHolder.questionText.setText(itemQuestion.get("sname") + "、");

        // Listeners are attached before the selection is restored, and setChecked does not fire
        // click listeners, so restoring does not record an answer again.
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
        // "0" means unanswered and clears the group. Only "1" and "2" select a button.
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
     * Intentionally binds nothing; the empty holder carries no views to fill.
     */
    static void bindEmpty(Context mContext, ExamPagerActivity activity,
                          EmptyHolder emptyHolder, int position, Map<String, Object> data) {
    }

    /**
     * Common base for question rows. Every question layout is expected to provide the questionId
     * and bottomView ids.
     */
    static class BaseQuestionHolder extends RecyclerView.ViewHolder {
        TextView questionIdText;

        FrameLayout bottomLayout;

        BaseQuestionHolder(View itemView) {
            super(itemView);
            questionIdText = (TextView) itemView.findViewById(R.id.questionId);
            bottomLayout = (FrameLayout) itemView.findViewById(R.id.bottomView);
        }
    }

    /**
     * Option buttons are not declared in the layout; bindReadPatch adds them to answerGroup at
     * bind time.
     */
    static class ReadPatchHolder extends BaseQuestionHolder {
        LinearLayout lookEssayLayout;//看原文
        TextView numberText;//题号
        TextView codeText;//子题目编号
        TextView questionText;//子题目
        RadioGroup answerGroup;

        ReadPatchHolder(View itemView) {
            super(itemView);
            lookEssayLayout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * answerEdit shares the questionAnswer id that other layouts use for their RadioGroup, so the
     * cast depends on which layout this holder is built from.
     */
    static class ReadFillHolder extends BaseQuestionHolder {

        LinearLayout lookEssayLayout;//看原文
        TextView numberText;//题号
        TextView codeText;//子题目编号
        TextView questionText;//子题目
        EditText answerEdit;

        ReadFillHolder(View itemView) {
            super(itemView);
            lookEssayLayout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerEdit = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * The two options are fixed in the layout as option1 and option2 inside answerGroup.
     */
    static class ReadJudgeHolder extends BaseQuestionHolder {

        LinearLayout lookEssayLayout;//看原文
        TextView numberText;//题号
        TextView codeText;//子题目编号
        TextView questionText;//子题目
        RadioGroup answerGroup;
        RadioButton firstOption, secondOption;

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

    /**
     * Four fixed options, option1 to option4, inside answerGroup.
     */
    static class ClozeChoiceHolder extends BaseQuestionHolder {

        LinearLayout layout;//看原文
        TextView numText;//题号
        TextView codeText;//子题目编号
        TextView questionText;//子题目

        RadioGroup answerGroup;
        RadioButton choiceA, choiceB, choiceC, choiceD;

        ClozeChoiceHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            choiceA = (RadioButton) itemView.findViewById(R.id.option1);
            choiceB = (RadioButton) itemView.findViewById(R.id.option2);
            choiceC = (RadioButton) itemView.findViewById(R.id.option3);
            choiceD = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ClozeFillHolder extends BaseQuestionHolder {

        LinearLayout layout;//看原文
        TextView numText;//题号
        TextView codeText;//子题目编号
        TextView questionText;//子题目

        EditText answerEdit;

        ClozeFillHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerEdit = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class DialogSelectHolder extends BaseQuestionHolder {

        LinearLayout lookEssayLayout;//看原文
        TextView numberText;//题号
        TextView codeText;//子题目编号
        TextView questionText;//子题目
        RadioGroup answerGroup;

        DialogSelectHolder(View itemView) {
            super(itemView);
            lookEssayLayout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class DialogFillHolder extends BaseQuestionHolder {

        LinearLayout layout;//看原文
        TextView numText;//题号
        TextView codeText;//子题目编号
        TextView questionText;//子题目

        EditText answerEdit;

        DialogFillHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerEdit = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class EssayAltHolder extends BaseQuestionHolder {

        LinearLayout essayLayout;//看原文
        TextView numView;
        TextView codeText;//题号
        TextView questionText;//子题目

        EditText answerEdit;

        EssayAltHolder(View itemView) {
            super(itemView);
            essayLayout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numView = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerEdit = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class ChoiceFourHolder extends BaseQuestionHolder {

        LinearLayout essayLayout;//看原文
        TextView numberText;//题号
        TextView codeText;//子题目编号
        TextView questionText;//子题目

        RadioGroup answerGroup;
        RadioButton firstOption, optionTwoButton, optionThreeButton, fourthOption;

        ChoiceFourHolder(View itemView) {
            super(itemView);
            essayLayout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            firstOption = (RadioButton) itemView.findViewById(R.id.option1);
            optionTwoButton = (RadioButton) itemView.findViewById(R.id.option2);
            optionThreeButton = (RadioButton) itemView.findViewById(R.id.option3);
            fourthOption = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * This layout has no passage link and no question number, only code, question text and answer
     * field.
     */
    static class FillHolder extends BaseQuestionHolder {
        TextView codeText;
        TextView questionText;
        EditText answerEdit;

        FillHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerEdit = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class FillAltHolder extends BaseQuestionHolder {

        TextView codeText;//题号
        TextView questionText;//子题目
        EditText answerEdit;

        FillAltHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerEdit = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * listenButton uses the questionListen id shared by all listening layouts.
     */
    static class ListenChoiceFourHolder extends BaseQuestionHolder {
        TextView numberText;//题号
        ImageView listenButton;
        TextView codeText;//子题目编号
        TextView questionText;//子题目

        RadioGroup answerGroup;
        RadioButton firstOption, option2Button, option3Button, fourthOption;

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

    static class ListenChoiceFourAltHolder extends BaseQuestionHolder {
        TextView numberText;//题号
        ImageView listenButton;
        TextView codeText;//子题目编号
        TextView questionText;//子题目

        RadioGroup answerGroup;
        RadioButton firstOption, option2Button, option3Button, fourthOption;

        ListenChoiceFourAltHolder(View itemView) {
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

    static class ListenChoiceTwoHolder extends BaseQuestionHolder {
        TextView numberText;//题号
        ImageView listenImage;

        TextView codeText;//子题目编号
        TextView question;//子题目

        RadioGroup answerGroup;
        RadioButton firstOption, option2;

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
     * This layout has no question text view, only code, listen button and four options.
     */
    static class ListenChoiceSimpleHolder extends BaseQuestionHolder {

        TextView codeText;
        ImageView listenButton;
        RadioGroup answerGroup;
        RadioButton firstOption, option2Button, option3Button, fourthOption;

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

    static class ListenChoiceHolder2 extends BaseQuestionHolder {

        TextView codeText;
        ImageView listenImage;
        RadioGroup answerGroup;
        RadioButton firstOption, option2, option3, fourthOption;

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

    static class ListenChoiceHolder extends BaseQuestionHolder {

        TextView codeText;
        ImageView listenButton;
        RadioGroup answerGroup;
        RadioButton firstOption, option2Button, option3Button, fourthOption;

        ListenChoiceHolder(View itemView) {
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

    static class ListenQuestionHolder extends BaseQuestionHolder {
        TextView codeText;
        TextView questionText;
        ImageView listenButton;

        RadioGroup answerGroup;
        RadioButton firstOption, option2Button, option3Button, fourthOption;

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

    static class ListenQuestionAltHolder extends BaseQuestionHolder {

        TextView codeText;
        TextView question;
        ImageView listenImage;
        RadioGroup answerGroup;
        RadioButton firstOption, option2, option3, fourthOption;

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
     * Each of the four options is made up of a layout, a radio button, an image and a button, with
     * ids numbered 01 to 04 or 1 to 4 by position.
     */
    static class ListenImageChoiceHolder extends BaseQuestionHolder {
        TextView codeText;
        TextView questionText;
        ImageView listenImage;

        RadioGroup answerGroup;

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
     */
    static class EmptyHolder extends RecyclerView.ViewHolder {

        EmptyHolder(View itemView) {
            super(itemView);

        }
    }
}
