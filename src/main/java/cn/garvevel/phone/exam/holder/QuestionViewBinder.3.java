package cn.garvevel.phone.exam.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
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
 * Static binders that fill reusable question rows from one question's data map. Each binder resets
 * every view it touches, because a holder may still show the previous question it was bound to.
 */
public class QuestionViewBinder {

  /**
   * Holder for a free-text question answered through a dialog rather than typed in place.
   */
  static class SentenceFillWrongHolder extends BaseQuestionHolder{

    TextView codeView;
    TextView questionView;
    EditText answerEdit;

    SentenceFillWrongHolder(View itemView) {
      super(itemView);
      codeView = itemView.findViewById(R.id.questionCode);
      questionView = itemView.findViewById(R.id.question);
      answerEdit = itemView.findViewById(R.id.questionAnswer);
    }
  }

  static void bindSentenceFillWrong(final Context context, final ExamPagerActivity activity, final SentenceFillWrongHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    // String concatenation turns a missing value into the text "null" rather than throwing.
    holder.codeView.setText(dataMap.get("code") + "、");
    holder.codeView.setVisibility(View.VISIBLE);
    holder.questionView.setText(dataMap.get("sname") + "");
    holder.questionIdView.setVisibility(View.VISIBLE);
    // The id must be stored as a Double. Any other boxed number throws ClassCastException, and a
    // missing id throws NullPointerException. The cast drops the fraction, so 1024.0 is shown as
    // 1024.
    holder.questionIdView.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    holder.answerEdit.setEnabled(true);
    // The field stays enabled but cannot take focus, so a tap never opens the soft keyboard. The
    // tap reaches the click listener instead, and the text changes only through the answer dialog.
    holder.answerEdit.setFocusable(false);
    holder.answerEdit.setFocusableInTouchMode(false);
    holder.answerEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAnswerDialog(context, activity, dataMap, index, (EditText) v);
      }
    });
    // "0" marks a question that has not been answered yet
    String op = dataMap.get("op") + "";
    if(!"0".equals(op)) {
      holder.answerEdit.setText(op);
    }else{
      holder.answerEdit.setText("");
    }
  }

  /**
   * Holder for a matching question: an essay link, a number, and a radio group whose buttons are
   * created at bind time.
   */
  static class SentencePairHolder extends BaseQuestionHolder{
    LinearLayout essayLayout;
    TextView numView;
    TextView codeView;
    TextView questionView;
    RadioGroup answerView;

    SentencePairHolder(View itemView) {
      super(itemView);
      essayLayout = itemView.findViewById(R.id.toLookEssay);
      numView = itemView.findViewById(R.id.questionNum);
      codeView = itemView.findViewById(R.id.questionCode);
      questionView = itemView.findViewById(R.id.question);
      answerView = itemView.findViewById(R.id.questionAnswer);
    }
  }

  static void bindSentencePair(final Context context, final ExamPagerActivity activity, final SentencePairHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    holder.numView.setText("（" + dataMap.get("code") + "）");
    holder.codeView.setVisibility(View.VISIBLE);
    holder.questionIdView.setVisibility(View.VISIBLE);
    holder.questionIdView.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    holder.essayLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showWebPopup(context, activity, dataMap);
      }
    });
    // Without the nested item map, only the number, the question id and the essay link are bound,
    // and no answer buttons are built.
    final Map itemQuestion = (Map) dataMap.get("itemQuestion");
    if(itemQuestion != null){
      holder.codeView.setText(itemQuestion.get("itemCode") + "、");
      holder.questionView.setText("从 B栏中选出 A栏的正确答语。");
      int itemSum = (int)((Double)dataMap.get("itemSum")).doubleValue();
      // A button's position picks its label from this array. The item count sets how many buttons
      // are built, starting from the first entry.
      final String[] arr = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "W", "Z"};
      // Buttons are rebuilt on every bind. Without this, a reused holder would keep the previous
      // question's buttons and add the new ones after them.
      holder.answerView.removeAllViews();
      // The stored answer must be an integer string, or parseInt throws NumberFormatException.
      // Buttons are numbered from 1, so "0" matches no button and leaves every choice unchecked.
      int op = Integer.parseInt(dataMap.get("op") + "");
      for(int i=0; i<itemSum; i++){
        // The recorded answer is 1-based. For example, the third button (i = 2) is labelled "C"
        // and records "3", which is the value op must hold to show it checked again.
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
            // Single selection is enforced here by walking every child: the tapped button is
            // checked and all the others are unchecked, before the answer is recorded.
            int count = holder.answerView.getChildCount();
            for(int i=0; i<count; i++){
              RadioButton child = (RadioButton) holder.answerView.getChildAt(i);
              if(child != view){
                child.setChecked(false);
              }else{
                ((RadioButton)view).setChecked(true);
              }
            }
            activity.recordAnswer(dataMap, index, n + "");
          }
        });
        // The group's check is cleared before each button is added. The new button's checked state
        // then comes only from comparing op with n.
        holder.answerView.clearCheck();
        if(op == n){
          radioButton.setChecked(true);
        }else{
          radioButton.setChecked(false);
        }
        holder.answerView.addView(radioButton);
      }
    }
  }

  /**
   * Holder for a two-line prompt, a translation and a sentence, with one dialog-driven answer
   * field.
   */
  static class DoubleQuestionEditHolder extends BaseQuestionHolder{

    TextView codeView;
    TextView question1View;
    TextView question2View;
    EditText answerEdit;

    DoubleQuestionEditHolder(View itemView) {
      super(itemView);
      codeView = itemView.findViewById(R.id.questionCode);
      question1View = itemView.findViewById(R.id.question1);
      question2View = itemView.findViewById(R.id.question2);
      answerEdit = itemView.findViewById(R.id.questionAnswer);
    }
  }

  /**
   * Holder for a sub-question under a shared essay. The essay opens in a popup when its link is
   * tapped.
   */
  static class EssayAltHolder extends BaseQuestionHolder{
    LinearLayout essayLayout;
    TextView numView;
    TextView codeView;
    TextView questionView;
    EditText answerEdit;

    EssayAltHolder(View itemView) {
      super(itemView);
      essayLayout = itemView.findViewById(R.id.toLookEssay);
      numView = itemView.findViewById(R.id.questionNum);
      codeView = itemView.findViewById(R.id.questionCode);
      questionView = itemView.findViewById(R.id.question);
      answerEdit = itemView.findViewById(R.id.questionAnswer);
    }
  }

  static void bindSentenceSelectFill(final Context context, final ExamPagerActivity activity, final EssayAltHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    holder.numView.setText("（" + dataMap.get("code") + "）");
    holder.questionIdView.setVisibility(View.VISIBLE);
    holder.questionIdView.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    holder.essayLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        showWebPopup(context, activity, dataMap);
      }
    });
    // Fields tied to the sub-question are bound only when the nested item map is present.
    final Map itemQuestion = (Map) dataMap.get("itemQuestion");
    if(itemQuestion != null){
      holder.codeView.setText(itemQuestion.get("itemCode") + "、");
      holder.codeView.setVisibility(View.VISIBLE);
      holder.questionView.setText("根据句子内容，填写下列句子。");
      holder.answerEdit.setEnabled(true);
      holder.answerEdit.setFocusable(false);
      holder.answerEdit.setFocusableInTouchMode(false);
      holder.answerEdit.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          showAnswerDialog(context, activity, dataMap, index, (EditText) v);
        }
      });
      String op = dataMap.get("op") + "";
      if(!"0".equals(op)) {
        holder.answerEdit.setText(op);
      }else{
        holder.answerEdit.setText("");
      }
    }
  }

  static void bindSentenceTransFill(final Context context, final ExamPagerActivity activity, final DoubleQuestionEditHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    holder.codeView.setText(dataMap.get("code") + "、");
    holder.codeView.setVisibility(View.VISIBLE);
    holder.question1View.setText(dataMap.get("translation") + "");
    holder.question2View.setText(dataMap.get("sname") + "");
    holder.questionIdView.setVisibility(View.VISIBLE);
    holder.questionIdView.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    holder.answerEdit.setEnabled(true);
    holder.answerEdit.setFocusable(false);
    holder.answerEdit.setFocusableInTouchMode(false);
    holder.answerEdit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showAnswerDialog(context, activity, dataMap, index, (EditText) v);
      }
    });
    String op = dataMap.get("op") + "";
    if(!"0".equals(op)) {
      holder.answerEdit.setText(op);
    }else{
      holder.answerEdit.setText("");
    }
  }

  /**
   * Holder for a choice of up to four options. Options with blank text are hidden.
   */
  static class ChoiceGridHolder extends BaseQuestionHolder{
    TextView codeView;
    TextView questionView;
    RadioGroup answerView;
    RadioButton option1Button;
    RadioButton option2Button;
    RadioButton option3Button;
    RadioButton option4Button;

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

  static void bindSituationCh(final Context context, final ExamPagerActivity activity, final ChoiceGridHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    holder.codeView.setText(dataMap.get("code") + "、");
    holder.codeView.setVisibility(View.VISIBLE);
    holder.questionView.setText(dataMap.get("sname") + "");
    holder.questionIdView.setVisibility(View.VISIBLE);
    holder.questionIdView.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    String opa = dataMap.get("option1") + "";
    // An option is blank when its text is blank. A missing option becomes the text "null" before
    // this check.
    if(!TextUtils2.isBlank(opa)) {
      holder.option1Button.setText("A. " + opa);
      holder.option1Button.setVisibility(View.VISIBLE);
      holder.option1Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RadioButton)view).setChecked(true);
          // The recorded values "1" to "4" are the same strings the switch below reads back from
          // op, so a stored answer restores the same button.
          activity.recordAnswer(dataMap, index , "1");
        }
      });
    }else{
      // The listener is removed along with hiding the button, so a reused holder cannot record an
      // option this question does not have.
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
    // "0" clears the group. Values "1" to "4" check the matching button. Any other value leaves
    // the check state as it was.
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
   * The same four-option structure as ChoiceGridHolder, bound to a different layout.
   */
  static class ChoiceListHolder extends BaseQuestionHolder{
    TextView codeView;
    TextView questionView;
    RadioGroup answerView;
    RadioButton option1Button;
    RadioButton option2Button;
    RadioButton option3Button;
    RadioButton option4Button;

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
   * Binds the same fields and answer encoding as bindSituationCh.
   */
  static void bindSituationEn(final Context context, final ExamPagerActivity activity, final ChoiceListHolder holder, final int index, final Map<String, Object> dataMap){
    showOnlyChild(holder.bottomLayout, null);
    holder.codeView.setText(dataMap.get("code") + "、");
    holder.codeView.setVisibility(View.VISIBLE);
    holder.questionView.setText(dataMap.get("sname") + "");
    holder.questionIdView.setVisibility(View.VISIBLE);
    holder.questionIdView.setText("试题编号：" + (int)((Double)dataMap.get("id")).doubleValue());
    String opa = dataMap.get("option1") + "";
    if(!TextUtils2.isBlank(opa)) {
      holder.option1Button.setText("A. " + opa);
      holder.option1Button.setVisibility(View.VISIBLE);
      holder.option1Button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ((RadioButton)view).setChecked(true);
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
}
