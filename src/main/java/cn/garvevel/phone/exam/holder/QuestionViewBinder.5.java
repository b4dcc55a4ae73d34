package cn.garvevel.phone.exam.holder;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.util.TextUtils2;

import java.util.Map;

/*
 * The view holders and bind routines for the question types shown in the exam pager.
 */
public class QuestionViewBinder {
    static class ClozeFillHolder extends QuestionViewBinder.BaseQuestionHolder {
        //查看短文
        LinearLayout layout;
        TextView numText, codeText, questionText;
        EditText answerEdit;

        ClozeFillHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.toLookEssay);
            numText = itemView.findViewById(R.id.questionNum);
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class ClozeChoiceHolder extends QuestionViewBinder.BaseQuestionHolder {
        //查看短文
        LinearLayout layout;
        TextView numText, codeText, questionText;

        RadioGroup answerGroup;
        //问题-答案选项
        RadioButton choiceA, choiceB, choiceC, choiceD;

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


    static class DialogFillHolder extends QuestionViewBinder.BaseQuestionHolder {
        //查看短文
        LinearLayout layout;
        TextView numText, codeText, questionText;
        EditText answerEdit;

        DialogFillHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.toLookEssay);
            numText = itemView.findViewById(R.id.questionNum);
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);
        }
    }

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

    static class ChoiceBlockHolder extends QuestionViewBinder.BaseQuestionHolder {

        //问题-题号 名称
        TextView codeText, questionText;
        //问题-答案分组
        RadioGroup answerView;
        //问题-答案选项
        RadioButton choiceA, choiceB, choiceC, choiceD;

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

    static void bindWordPatchFill(Context context, ExamPagerActivity activity, QuestionViewBinder.TextQuestionEditHolder holder, final int position, final Map<String, Object> data) {

        // Passing null hides every child of bottomLayout and shows none.
        showOnlyChild(holder.bottomLayout, null);


        holder.codeText.setText(data.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);
        holder.questionText.setText(data.get("sname") + "");
        holder.questionIdText.setVisibility(View.VISIBLE);
        // "id" is read as a Double and shown as a whole number; a missing id or one of another
        // type throws here.
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());


        // The field stays enabled but cannot take focus, so a tap reaches the click listener and
        // opens the answer dialog instead of the keyboard.
        holder.answerEdit.setEnabled(true);
        holder.answerEdit.setFocusable(false);
        holder.answerEdit.setFocusableInTouchMode(false);

        holder.answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });


        // An "op" of "0" means no answer yet and shows an empty field; any other value is shown as
        // the saved answer. A missing "op" becomes the text "null" and is shown as is.
        String op = data.get("op") + "";
        if (!"0".equals(op)) {
            holder.answerEdit.setText(op);
        } else {
            holder.answerEdit.setText("");
        }
    }

    static void bindWordPatch(Context context, ExamPagerActivity activity, final ChoiceBlockHolder holder, final int position, final Map<String, Object> data) {
        showOnlyChild(holder.bottomLayout, null);

        holder.codeText.setText(data.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);
        // The translation is appended in parentheses; a missing entry shows as "null".
        holder.questionText.setText(data.get("qname") + "  (" + data.get("wordTranslate") + ")");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());


        // Each option is concatenated with "" so a missing option becomes the text "null", which
        // counts as blank, so that option is hidden.
        String option1 = data.get("option1") + "";
        if (!TextUtils2.isBlank(option1)) {
            holder.choiceA.setText("A. " + option1);
            holder.choiceA.setVisibility(View.VISIBLE);
            // Tapping an option checks it and records its 1-based number as the answer, e.g.
            // option C records "3".
            holder.choiceA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

        // The saved answer restores the checked option; "0" clears the group, and any value other
        // than "0" to "4" leaves the check state from the last bind.
        String op = data.get("op") + "";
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
     * Hides every direct child of the frame, then shows only the given view if it is not null; the
     * given view is expected to be a child of the frame.
     */
    static void showOnlyChild(FrameLayout frameLayout, View view) {
        int childCount = frameLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            frameLayout.getChildAt(i).setVisibility(View.GONE);
        }
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    static void bindWordPlural(Context context, ExamPagerActivity activity, ClozeHolder holder, final int position, final Map<String, Object> data) {
        showOnlyChild(holder.bottomLayout, null);
        holder.codeText.setText(data.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);
        holder.questionText.setText(data.get("sname") + "");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());


        holder.answerEdit.setEnabled(true);
        holder.answerEdit.setFocusable(false);
        holder.answerEdit.setFocusableInTouchMode(false);
        holder.answerEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswerDialog(context, activity, data, position, (EditText) v);
            }
        });


        String op = data.get("op") + "";
        if (!"0".equals(op)) {
            holder.answerEdit.setText(op);
        } else {
            holder.answerEdit.setText("");
        }
    }

    /**
     * Binds a passage fill-in row; the answer field is only set up when the question carries an
     * "itemQuestion" map.
     */
    static void bindClozeFill(Context context, ExamPagerActivity activity, ClozeFillHolder holder, final int position, final Map<String, Object> data) {
        showOnlyChild(holder.bottomLayout, null);
        holder.numText.setText("（" + data.get("code") + "）");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());


        //短文数据
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebPopup(context, activity, data);
            }
        });


        // Without "itemQuestion" the code, prompt and answer field keep whatever a previous bind
        // left in this holder.
        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            holder.codeText.setText(map.get("itemCode") + "、");
            holder.questionText.setText("根据短文内容，填写正确答案。");

            holder.answerEdit.setEnabled(true);
            holder.answerEdit.setFocusable(false);
            holder.answerEdit.setFocusableInTouchMode(false);
            holder.answerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswerDialog(context, activity, data, position, (EditText) v);
                }
            });


            String op = data.get("op") + "";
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
        // Shows a dialog where the answer is typed; on confirm the answer is written back into the
        // row's field and recorded through the activity.
        Logger.d(data);
        //增加回答弹窗
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        //必须先动态设置背景资源  然后调用show()方法

        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // The background has to be set before show(), while the flag clearing and soft-input mode
        // below only take effect after show().
        dialog.show();
        //以下属性在  show()之后调用才能生效，清除标志使输入法可以弹出
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //这里是设置输入法一直显示在界面上，不加可能出现界面加载完成 输入法不显示在屏幕上的bug
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.getWindow().setGravity(Gravity.CENTER);//设置 弹窗显示的位置在屏幕中央
        // Touching outside does not close the dialog; only the close and cancel buttons or a valid
        // confirm do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        //将弹窗大小设置为内容大小

        Window window = dialog.getWindow();//用window来设置布局

        window.setContentView(R.layout.exam_questions_edit_v4); //将布局设置给弹窗
        ImageButton toClose = (ImageButton) window.findViewById(R.id.toClose);
        toClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

        final EditText text = (EditText) window.findViewById(R.id.questionAnswer);

        //限制输入 英文
        String rightAnswer = data.get("rightAnswer") + "";
        // A blank top-level rightAnswer falls back to the one inside itemQuestion, so
        // passage-based questions still get a length limit.
        if (TextUtils2.isBlank(rightAnswer)) {
            Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
            if (map != null) {
                rightAnswer = map.get("rightAnswer") + "";
            }
        }

        // Only the listed Latin letters, digits and symbols can be typed; other characters are
        // rejected by the key listener.
        text.setKeyListener(new NumberKeyListener() {
            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT;
            }

            @NonNull
            @Override
            protected char[] getAcceptedChars() {
                char[] singleLine = ("qwertyuioplkjhgfdsazxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM" +
                        "0123456789 !@#$%^&*()'\"=_:;?~|·+-\\/[]{},.<>€￡￥…℃").toCharArray();
                return singleLine;
            }
        });


        // The dialog accepts up to twice the stored answer's length, e.g. a 5-character answer
        // allows 10 characters; with no stored answer, no length filter is set.
        if (!TextUtils2.isBlank(rightAnswer)) {
            //限制输入
            int length = rightAnswer.length();
            InputFilter[] articalFilter = new InputFilter[]{new InputFilter.LengthFilter(length * 2)};
            text.setFilters(articalFilter);
        }


        //自动填充已经答案
        if (!TextUtils2.isBlank(editText.getText().toString())) {
            text.setText(editText.getText().toString());
            text.setSelection(text.getText().length());
        }

        Button cancel = (Button) window.findViewById(R.id.subCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        final Button ok = (Button) window.findViewById(R.id.subOk);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = text.getText().toString().trim();
                // A blank or whitespace-only entry leaves the dialog open and records nothing; the
                // shown text and the recorded answer are both the trimmed content.
                if (!TextUtils2.isBlank(content)) {
                    dialog.cancel();
                    editText.setText(content);
                    activity.recordAnswer(data, position, content);
                }
            }
        });

    }

    /**
     * Binds a passage multiple-choice row; options come from "itemQuestion" while the saved answer
     * is read from the outer data.
     */
    static void bindClozeChoice(Context context, ExamPagerActivity activity, ClozeChoiceHolder holder, final int position, final Map<String, Object> data) {

        showOnlyChild(holder.bottomLayout, null);
        holder.numText.setText("（" + data.get("code") + "）");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());


        //短文数据
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebPopup(context, activity, data);
            }
        });


        // If "itemQuestion" is absent, the options keep their text, visibility and listeners from
        // a previous bind.
        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            holder.codeText.setText(map.get("itemCode") + "、");
            holder.questionText.setText("根据短文内容，选择正确答案。");

            String option1 = map.get("option1") + "";
            if (!TextUtils2.isBlank(option1)) {
                holder.choiceA.setText("A. " + option1);
                holder.choiceA.setVisibility(View.VISIBLE);
                holder.choiceA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RadioButton tv = (RadioButton) v;
                        tv.setChecked(true);
                        activity.recordAnswer(data, position, "1");
                    }
                });
            } else {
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


        // The saved answer is restored even when "itemQuestion" is absent, so a check may land on
        // an option bound for another row.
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
     * Opens the passage as a full-width popup below the activity's question name layout and dims
     * the activity until the popup is dismissed.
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

        // The question number paragraph is appended after the passage HTML, so it appears at the
        // bottom right of the passage.
        loadHtml(webView, data.get("sname") + append, false, 100);

        popupWindow.setAnimationStyle(R.style.popWindow_animation_top_in);
        //popWindow显示时背景变暗
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The activity window goes to 70% opacity while the popup is open.
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        //点击外部消失
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        // Dismissal puts the activity back to full opacity; without it the window would stay
        // dimmed.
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
     * Binds a dialogue fill-in row; like the other passage rows, the answer field is only bound
     * when "itemQuestion" exists.
     */
    static void bindDialogFill(Context context, ExamPagerActivity activity, DialogFillHolder holder, final int position, final Map<String, Object> data) {
        showOnlyChild(holder.bottomLayout, null);
        holder.numText.setText("（" + data.get("code") + "）");
        holder.questionIdText.setVisibility(View.VISIBLE);
        holder.questionIdText.setText("试题编号：" + ((Double) data.get("id")).intValue());

        //短文数据
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWebPopup(context, activity, data);
            }
        });


        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            holder.codeText.setText(map.get("itemCode") + "、");
            holder.questionText.setText("根据对话内容，用恰当的词语填空。");

            holder.answerEdit.setEnabled(true);
            holder.answerEdit.setFocusable(false);
            holder.answerEdit.setFocusableInTouchMode(false);
            holder.answerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAnswerDialog(context, activity, data, position, (EditText) v);
                }
            });

            String op = data.get("op") + "";
            if (!"0".equals(op)) {
                holder.answerEdit.setText(op);
            } else {
                holder.answerEdit.setText("");
            }


        }
    }


}
