package cn.garvevel.phone.exam.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.util.TextUtils2;

import java.util.Map;

/**
 * Binds one exam question row per holder type. Each bind method fills the code, stem, id and up to
 * four options, wires the option clicks to ExamPagerActivity.recordAnswer, and restores the stored
 * choice from "op".
 */
public class QuestionViewBinder {

    /**
     * 阅读选择，带原文入口
     */
    static class ChoiceFourHolder extends BaseQuestionHolder {
        LinearLayout toLookEssay;//原文
        TextView questionNum;
        TextView code;
        TextView question;
        RadioGroup answerLayout;
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;


        /**
         * The view ids are shared with the other holders, so each layout must define the ids it is
         * looked up by.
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
        TextView code;
        TextView question;
        RadioGroup answerLayout;
        //单选题
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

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
     * Choice panel holder, bound by bindSelectSameQuestion. It shows the stem from "sname"
     * directly.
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
     * Holder bound by bindSelectDiffQuestion. It shows a blank bracket in place of the stem.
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
     * Binds a reading choice question. The top level of questionMap gives the number and id, and
     * "itemQuestion" gives the sub-question and its options.
     */
    static void bindReadSelectQuestion(Context context, ExamPagerActivity act, ChoiceFourHolder holder, int position, Map<String, Object> questionMap) {
        // Null is passed as the child to keep, so the bottom layout is reset for every question
        // type bound here.
        showOnlyChild(holder.bottomLayout, null);
        // The number is wrapped in full-width brackets, e.g. code 3 shows as （3）.
        holder.questionNum.setText("（" + questionMap.get("code") + "）");//题号
        holder.questionIdText.setVisibility(View.VISIBLE);
        // The id is cast to Double, so it must arrive as a Double, as with JSON numbers parsed
        // into a plain Map. intValue() drops the fraction, e.g. 1203.0 shows as 1203. A missing id
        // throws a NullPointerException.
        holder.questionIdText.setText("试题编号：" + ((Double) questionMap.get("id")).intValue());
        //原文
        holder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup gets the whole questionMap, so the passage shown is tied to the
                // question bound here.
                QuestionViewBinder.showWebPopup(context, act, questionMap);
            }
        });
        //内容
        Map itemQuestion = (Map) questionMap.get("itemQuestion");
        // The options of this type come from the nested itemQuestion map, not from questionMap.
        // When it is absent, the number, text, options and listeners all keep what the holder
        // showed for its previous question.
        if (itemQuestion != null) {
            //小题号
            holder.code.setText(itemQuestion.get("itemCode") + "、");
            //试题
            holder.question.setText(itemQuestion.get("sname") + "、");
            // Appending "" turns the value into a String, so isBlank can test it whatever type the
            // map holds.
            String option1 = itemQuestion.get("option1") + "";
            if (!TextUtils2.isBlank(option1)) {
                holder.option1.setText(("A. " + option1));
                holder.option1.setVisibility(View.VISIBLE);
                holder.option1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((RadioButton) v).setChecked(true);
                        // The code "1" stands for option A. Codes run 1 to 4 to match A to D and
                        // the op values read below.
                        act.recordAnswer(questionMap, position, "1");
                    }
                });
            } else {
                holder.option1.setVisibility(View.GONE);
                // The listener is cleared as well as the view hidden because holders are reused.
                // Otherwise a later click could still record an answer for an earlier question.
                holder.option1.setOnClickListener(null);
            }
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
        // Only "0" clears the group. Any value other than "0" to "4" leaves the check state as it
        // was, which on a reused holder is whatever the previous question had.
        switch (op) {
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
     * Binds a question whose options are read straight from questionMap. The stem text is not
     * shown.
     */
    static void bindSelectDiffQuestion(Context context, ExamPagerActivity act, SelectDiffHolder holder, int position, Map<String, Object> questionMap) {
        showOnlyChild(holder.bottomLayout, null);
        holder.code.setText(questionMap.get("code") + "、");
        holder.code.setVisibility(View.VISIBLE);
        // A fixed "(  )" replaces the stem, so "sname" is never read here.
        holder.question.setText("(  )");//影藏question
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) questionMap.get("id")).intValue());
        //将数据映射到布局，绑定监听
        //选项
        String option1 = questionMap.get("option1") + "";
        if (!TextUtils2.isBlank(option1)) {
            holder.option1.setText("A. " + option1);
            holder.option1.setVisibility(View.VISIBLE);
            // A new listener is set on every bind so that it captures this row's position and map,
            // not those of a reused holder.
            holder.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "1");
                }
            });

        } else {
            // Hidden options also drop their listener, so a recycled row cannot record an answer
            // for an old question.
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
     * Binds a single choice question. The stem is "sname" and the options are "option1" to
     * "option4" at the top level of questionMap.
     */
    static void bindSelectOneQuestion(Context context, ExamPagerActivity act, SelectOneHolder holder, int position, Map<String, Object> questionMap) {
        showOnlyChild(holder.bottomLayout, null);
        holder.code.setText(questionMap.get("code") + "、");
        holder.code.setVisibility(View.VISIBLE);
        // Appending "" keeps setText on its CharSequence overload even when the value is not a
        // String.
        holder.question.setText(questionMap.get("sname") + "");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) questionMap.get("id")).intValue());
        //将数据映射到布局，绑定监听
        //选项
        String option1 = questionMap.get("option1") + "";
        if (!TextUtils2.isBlank(option1)) {
            holder.option1.setText("A. " + option1);
            holder.option1.setVisibility(View.VISIBLE);
            holder.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "1");
                }
            });

        } else {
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
        // Values other than "0" to "4" leave the group as it was on the reused view.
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
     * Binds a question for the choice panel layout. This is the same mapping as
     * bindSelectOneQuestion, applied to ChoicePanelHolder.
     */
    static void bindSelectSameQuestion(Context context, ExamPagerActivity act, ChoicePanelHolder holder, int position, Map<String, Object> questionMap) {
        showOnlyChild(holder.bottomLayout, null);
        holder.code.setText(questionMap.get("code") + "、");
        holder.code.setVisibility(View.VISIBLE);
        holder.question.setText(questionMap.get("sname") + "");//直接显示question
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) questionMap.get("id")).intValue());
        //将数据映射到布局，绑定监听
        //选项
        String option1 = questionMap.get("option1") + "";
        if (!TextUtils2.isBlank(option1)) {
            holder.option1.setText("A. " + option1);
            holder.option1.setVisibility(View.VISIBLE);
            holder.option1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((RadioButton) v).setChecked(true);
                    act.recordAnswer(questionMap, position, "1");
                }
            });

        } else {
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
        // "0" means not answered yet, so the check left by an earlier bind is cleared. "1" to "4"
        // check A to D.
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
}
