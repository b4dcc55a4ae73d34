package cn.garvevel.phone.exam.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;

import java.util.Map;

/**
 * 题型渲染
 *
 * 根据不同题型，把题目内容绑定到 ViewHolder，
 * 并绑定答案选择、点击弹窗等交互。
 */
public class QuestionViewBinder {

    /** 填空训练题的 ViewHolder */
    static class FillHolder extends BaseQuestionHolder {

        TextView codeText;
        TextView questionText;
        EditText answerEdit;

        FillHolder(View itemView) {
            super(itemView);

            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /** 句子填空题的 ViewHolder */
    static class FillAltHolder extends BaseQuestionHolder {

        TextView codeText;
        TextView questionText;
        EditText answerEdit;

        FillAltHolder(View itemView) {
            super(itemView);

            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /** 句型填空题的 ViewHolder */
    static class FillBlankHolder extends BaseQuestionHolder {

        TextView codeView;
        TextView questionView;
        EditText answerInput;

        FillBlankHolder(View itemView) {
            super(itemView);

            codeView = itemView.findViewById(R.id.questionCode);
            questionView = itemView.findViewById(R.id.question);
            answerInput = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /** 选择答语题的 ViewHolder，带“查看短文”入口 */
    static class EssayHolder extends BaseQuestionHolder {

        LinearLayout toLookEssayLayout;
        TextView questionNumView;
        TextView codeView;
        TextView questionView;

        /** 动态生成的选项分组 */
        RadioGroup answerGroup;

        EssayHolder(View itemView) {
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

    /** 句子填空（fill from）题的 ViewHolder */
    static class NoteAnswerHolder extends BaseQuestionHolder {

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

        TextView codeView;
        TextView questionView;

        /** 选项分组 */
        RadioGroup answerGroup;

        RadioButton option1Button;

        RadioButton option2Button;

        RadioButton option3Button;

        RadioButton option4Button;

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

        TextView codeView;
        TextView questionView;

        /** 选项分组 */
        RadioGroup answerGroup;

        RadioButton option1Button;

        RadioButton option2Button;

        RadioButton option3Button;

        RadioButton option4Button;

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
        // Every binder overwrites text, visibility and listeners on each call, because a recycled
        // holder still carries the previous question's state.
        holder.codeView.setVisibility(View.VISIBLE);

        // 3. 绑定中文句子
        holder.questionView.setText("" + data.get("cname"));

        // 4. 显示试题 id
        holder.questionIdText.setVisibility(View.VISIBLE);
        // The id must arrive as a Double, as numbers from a parsed JSON map do. Unboxing and
        // narrowing turn 1024.0 into 1024, so the label shows "试题编号：1024" with no decimal part. A
        // missing id throws on unboxing.
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        // 5. 绑定选项 1
        String a = "" + data.get("option1");
        // "" + value turns a missing key into "null", which isBlank counts as blank, so it hides
        // the option.
        if (!TextUtils2.isBlank(a)) {
            holder.option1Button.setText("A. " + a);
            holder.option1Button.setVisibility(View.VISIBLE);

            // 用户点击后：
            // 1) 选中当前选项
            // 2) 通知外层记录答案
            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The listener marks the button itself and passes the 1-based option number as
                    // a string, so the saved value uses the same codes that the op switch below
                    // reads back.
                    RadioButton button = (RadioButton) v;
                    button.setChecked(true);
                    activity.recordAnswer(data, position, "1");
                }
            });
        } else {
            // 没有选项1，就隐藏
            holder.option1Button.setVisibility(View.GONE);
            // The listener is cleared on a hidden button so that a recycled view cannot keep
            // recording an answer for an option that no longer exists.
            holder.option1Button.setOnClickListener(null);
        }

        // 6. 绑定选项 2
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
            // "0" means unanswered. The group is cleared explicitly, because a recycled group may
            // still show the previous question's choice.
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
            // Any other value, including the text "null" from a missing op, leaves the current
            // check state unchanged.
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
        // This method follows the same steps as bindSentenceCh. Only the prompt field differs:
        // sname instead of cname.
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(data.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);

        holder.questionView.setText("" + data.get("sname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        String a = "" + data.get("option1");
        if (!TextUtils2.isBlank(a)) {
            holder.option1Button.setText("A. " + a);
            holder.option1Button.setVisibility(View.VISIBLE);

            holder.option1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RadioButton button = (RadioButton) v;
                    button.setChecked(true);
                    activity.recordAnswer(data, position, "1");
                }
            });
        } else {
            holder.option1Button.setVisibility(View.GONE);
            holder.option1Button.setOnClickListener(null);
        }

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
            // This uses the same answer codes as bindSentenceCh. "0" clears the group, so no
            // choice survives from a recycled row.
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
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(data.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);

        holder.questionView.setText("" + data.get("sname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        /**
         * 输入框保持可用但不可获得焦点，
         * 这样点击时不会弹出键盘，而是打开答案输入弹窗。
         */
        holder.answerInput.setEnabled(true);
        // Turning off both focus flags keeps the soft keyboard from opening. A tap then reaches
        // the click listener, and the answer is entered only through the dialog.
        holder.answerInput.setFocusable(false);
        holder.answerInput.setFocusableInTouchMode(false);
        holder.answerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped EditText is passed along so the dialog can write the chosen answer
                // back into this row.
                QuestionViewBinder.showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });

        // 回显用户已经填写的答案
        String answer = "" + data.get("op");
        // "0" is the unanswered marker and must never be shown as an answer. Any other value,
        // including "null" for a missing op, is shown as text.
        if (!"0".equals(answer)) {
            holder.answerInput.setText(answer);
        } else {
            // The text is reset explicitly, because a recycled EditText would otherwise still show
            // the answer from another question.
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
        showOnlyChild(holder.bottomLayout, null);

        holder.codeText.setText(data.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);

        holder.questionText.setText("" + data.get("sname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        // The input is enabled but cannot take focus, so a tap opens the answer dialog instead of
        // the keyboard.
        holder.answerEdit.setEnabled(true);
        holder.answerEdit.setFocusable(false);
        holder.answerEdit.setFocusableInTouchMode(false);
        holder.answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionViewBinder.showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });

        // 回显答案
        String answer = "" + data.get("op");
        // "0" means unanswered and shows as an empty field. Every other value is shown as it is
        // stored.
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
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(data.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);

        holder.questionView.setText("" + data.get("sname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        // As in the other fill binders, the field cannot take focus, so taps go to
        // showAnswerDialog.
        holder.answerInput.setEnabled(true);
        holder.answerInput.setFocusable(false);
        holder.answerInput.setFocusableInTouchMode(false);
        holder.answerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionViewBinder.showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });

        // 回显已保存的答案
        String answer = "" + data.get("op");
        // The empty string for "0" also clears any text left over from a recycled row.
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
        showOnlyChild(holder.bottomLayout, null);

        holder.codeView.setText(data.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);

        holder.questionView.setText("" + data.get("sname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        // As in the other fill binders, the field cannot take focus, so taps go to
        // showAnswerDialog.
        holder.answerInput.setEnabled(true);
        holder.answerInput.setFocusable(false);
        holder.answerInput.setFocusableInTouchMode(false);
        holder.answerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionViewBinder.showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });

        // 回显答案
        String answer = "" + data.get("op");
        // The empty string for "0" also clears any text left over from a recycled row.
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
        showOnlyChild(holder.bottomLayout, null);

        // 顶部显示题号
        holder.questionNumView.setText("（" + data.get("code") + "）");
        // This view shows the question number in brackets, for example "（3）". codeView is filled
        // below, but only when itemQuestion is present.
        holder.codeView.setVisibility(View.VISIBLE);

        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        // 点击“查看短文”
        holder.toLookEssayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup receives the whole data map, not only this row's fields.
                QuestionViewBinder.showWebPopup(context, activity, data);
            }
        });

        // Without itemQuestion, no prompt is shown and no option buttons are built.
        Map item = (Map) data.get("itemQuestion");

        if (item != null) {
            holder.codeView.setText(item.get("itemCode") + "、");
            holder.questionView.setText("从 B栏中选出 A栏的正确答语。");

            // itemSum 表示可选的答语数量
            int sum = (int) ((double) ((Double) data.get("itemSum")));
            // Button i takes the letter bc[i], and this table holds 26 letters.
            String[] bc = new String[]{
                    "A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};

            // Buttons are created on every bind, so the old ones are removed first. Otherwise a
            // recycled group would collect duplicates.
            holder.answerGroup.removeAllViews();

            // 当前用户已选的答案编号
            int op = Integer.parseInt("" + data.get("op"));

            // 动态创建 RadioButton
            for (int i = 0; i < sum; i++) {
                // a is the 1-based option number. It is the value that recordAnswer stores and
                // that op is compared with, so bc[0] "A" corresponds to 1.
                int a = i + 1;
                RadioButton button = new RadioButton(context);

                RadioGroup.LayoutParams params =
                        new RadioGroup.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                        );

                // 5dp is used as the horizontal margin and as the left text padding. 8dp is used
                // as the vertical margin.
                int margin = StatusBarUtil.dp2px(context, 5.0F);
                int padding = StatusBarUtil.dp2px(context, 8.0F);
                params.setMargins(margin, padding, margin, padding);
                button.setLayoutParams(params);

                // A B C D ...
                button.setText(bc[i]);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
                button.setGravity(Gravity.CENTER_VERTICAL);
                button.setPadding(margin, 0, 0, 0);
                button.setTextColor(context.getResources().getColor(R.color.text_black));

                // 点击时只保留当前按钮选中，并记录答案
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The loop walks every child so that exactly one button, the tapped one,
                        // ends up checked. All the others are unchecked.
                        int childs = holder.answerGroup.getChildCount();
                        for (int j = 0; j < childs; j++) {
                            RadioButton button = (RadioButton) holder.answerGroup.getChildAt(j);
                            if (button != v) {
                                button.setChecked(false);
                            } else {
                                ((RadioButton) v).setChecked(true);
                            }
                        }
                        // The answer is recorded as a string, the same form as the op read above,
                        // for example "2" for B.
                        activity.recordAnswer(data,position,""+a);
                    }
                });

                // This runs before the new button is added, so it only affects buttons already in
                // the group.
                holder.answerGroup.clearCheck();

                // 例如 op = 2，则表示第 2 个选项被选中
                if (op == a) {
                    button.setChecked(true);
                } else {
                    button.setChecked(false);
                }

                // The button is added after its check state is set, so the group receives it
                // already in its final state.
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
        showOnlyChild(holder.bottomLayout, null);

        holder.codeText.setText(data.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);

        // The fill-training prompt comes from qname, not sname.
        holder.questionText.setText("" + data.get("qname"));

        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText(
                "试题编号：" + ((int) ((double) ((Double) data.get("id"))))
        );

        // The field cannot take focus, so taps open showAnswerDialog instead of the keyboard.
        holder.answerEdit.setEnabled(true);
        holder.answerEdit.setFocusable(false);
        holder.answerEdit.setFocusableInTouchMode(false);
        holder.answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuestionViewBinder.showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });

        // 回显答案
        String answer = "" + data.get("op");
        // "0" means unanswered and shows as an empty field. This also clears text left over from a
        // recycled row.
        if (!"0".equals(answer)) {
            holder.answerEdit.setText(answer);
        } else {
            holder.answerEdit.setText("");
        }
    }
}
