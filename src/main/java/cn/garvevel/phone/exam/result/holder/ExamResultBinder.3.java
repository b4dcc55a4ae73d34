package cn.garvevel.phone.exam.result.holder;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.util.TextUtils2;
import java.util.Map;

/**
 * Static binders that fill the result-page holders from one question map each. Every binder
 * switches the holder to its result layout, renders the options without click handling, marks the
 * recorded answer, and then hands off to the shared explanation binder.
 */
public class ExamResultBinder {

    //单选，四个选项
    static class RadioRowHolder extends BaseExamHolder{
        TextView codeView;
        TextView questionText;

        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioRowHolder(View itemView){
            super(itemView);
            codeView = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);

            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Binds an English-prompt question with up to four options into a RadioRowHolder in read-only
     * result mode. The item map must hold "code", "wname", "option1" to "option4" and a Double
     * "selectedOption" where 0 means unanswered.
     */
    static void bindTransEn(Context context,
                                   final ExamPagerResultActivity activity,
                                   RadioRowHolder holder,
                                   int position,
                                   Map<String, Object> item){

        //0.切换视图
        showOnlyChild(holder.bottomLayout, holder.resultLayout);

        //1.题号；问题；
        holder.codeView.setText(item.get("code") + "、");
        // Visibility is reset on every bind since the same view may have been hidden by another
        // binding path.
        holder.codeView.setVisibility(View.VISIBLE);
        // The prompt comes from "wname", and a missing key displays as "null".
        holder.questionText.setText("" + item.get("wname"));

        //2.四个选项：只管显示；
        String ss = "" + item.get("option1");
        // Both branches set visibility, because holders are reused and a button hidden for one
        // item must be shown again for the next.
        if(!TextUtils2.isEmpty(ss)){
            // Option text in this binder is parsed as HTML, so markup in the data is rendered and
            // not shown literally.
            holder.option1Button.setText(Html.fromHtml("A. " + ss));
            holder.option1Button.setVisibility(View.VISIBLE);
            // Options are display-only on the result page, so the user cannot change the recorded
            // answer here.
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }
        ss = "" + item.get("option2");
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText(Html.fromHtml("B. " + ss));
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        ss= "" + item.get("option3");
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText(Html.fromHtml("C. " + ss));
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }
        ss = "" + item.get("option4");
        if(!TextUtils2.isEmpty(ss)){
            holder.option4Button.setText(Html.fromHtml("D. " + ss));
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        }else{
            holder.option4Button.setVisibility(View.GONE);
        }

        //3.答案
        int op = (int) (double) item.get("selectedOption");
        // There is no default branch. A value outside 0 to 4 leaves the check and the answer
        // letter from whatever item this recycled holder showed before.
        switch (op){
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
                // Unanswered questions must clear the group explicitly, because a reused holder
                // may still carry the previous item's checked button.
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }



    //中文翻译
    static void bindTransCh(Context context,
                                   final ExamPagerResultActivity activity,
                                   RadioTrayHolder holder,
                                   int position,
                                   Map<String, Object> item){

        //0.切换视图
        showOnlyChild(holder.bottomLayout, holder.resultLayout);

        //1.题号；问题；
        holder.codeView.setText(item.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // The prompt comes from "cname". Unlike bindTransEn, options here are set as plain text,
        // so any markup shows literally.
        holder.questionText.setText("" + item.get("cname"));

        //2.四个选项：只管显示；
        String ss = "" + item.get("option1");
        if(!TextUtils2.isEmpty(ss)){
            // This is plain text, not HTML, unlike the English translation binder.
            holder.option1Button.setText("A. " + ss);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }
        ss = "" + item.get("option2");
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText("B. " + ss);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        ss= "" + item.get("option3");
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText("C. " + ss);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }
        ss = "" + item.get("option4");
        if(!TextUtils2.isEmpty(ss)){
            holder.option4Button.setText("D. " + ss);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        }else{
            holder.option4Button.setVisibility(View.GONE);
        }

        //3.答案
        int op = (int) (double) item.get("selectedOption");
        // This is the same answer mapping as the other four-option binders: 1 to 4 map to A to D,
        // and 0 means unanswered. Any other value leaves stale state from the previous item.
        switch (op){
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

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //音标辨析，四个选项
    static class RadioColumnHolder extends BaseExamHolder{
        TextView codeView;
        TextView questionText;

        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioColumnHolder(View itemView){
            super(itemView);
            codeView = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);

            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Binds a phonetic-discrimination question. The prompt is a fixed blank, and only the
     * HTML-rendered options carry content.
     */
    static void bindSoundMarkDiff(Context context,
                                   final ExamPagerResultActivity activity,
                                   RadioColumnHolder holder,
                                   int position,
                                   Map<String, Object> item){

        //0.切换视图
        showOnlyChild(holder.bottomLayout, holder.resultLayout);

        //1.题号；问题；
        holder.codeView.setText(item.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // This question type has no prompt text of its own, so a fixed placeholder is always
        // shown.
        holder.questionText.setText("(  )");

        //2.四个选项：只管显示；

        //选项1
        String ss = "" + item.get("option1");
        if(!TextUtils2.isEmpty(ss)){
            holder.option1Button.setText(Html.fromHtml("A. " + ss));
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }

        ss = "" + item.get("option2");
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText(Html.fromHtml("B. " + ss));
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        ss= "" + item.get("option3");
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText(Html.fromHtml("C. " + ss));
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }
        ss = "" + item.get("option4");
        if(!TextUtils2.isEmpty(ss)){
            holder.option4Button.setText(Html.fromHtml("D. " + ss));
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        }else{
            holder.option4Button.setVisibility(View.GONE);
        }

        //3.答案
        int op = (int) (double) item.get("selectedOption");
        // The "selectedOption" value must be a Double, and only 0 to 4 are handled.
        switch (op){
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

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //音标相同，四个选项
    static class RadioStripHolder extends BaseExamHolder{
        TextView codeView;
        TextView questionText;

        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioStripHolder(View itemView){
            super(itemView);
            //0.关联
            codeView = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);

            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
        }
    }

    //音标相同
    static void bindSoundMarkSame(Context context,
                                       final ExamPagerResultActivity activity,
                                       RadioStripHolder holder,
                                       int position,
                                       Map<String, Object> item){
        //0.切换视图
        showOnlyChild(holder.bottomLayout, holder.resultLayout);

        //1.题号；问题；
        holder.codeView.setText(item.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // A missing "sname" renders as the text "null", since the value is concatenated before
        // parsing.
        holder.questionText.setText(Html.fromHtml("" + item.get("sname")));

        //2.四个选项：只管显示；

        //选项1
        String ss = "" + item.get("option1");
        if(!TextUtils2.isEmpty(ss)){
            holder.option1Button.setText(Html.fromHtml("A. " + ss));
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        ss = "" + item.get("option2");
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText(Html.fromHtml("B. " + ss));
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        ss= "" + item.get("option3");
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText(Html.fromHtml("C. " + ss));
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }

        //选项4
        ss = "" + item.get("option4");
        if(!TextUtils2.isEmpty(ss)){
            holder.option4Button.setText(Html.fromHtml("D. " + ss));
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        }else{
            holder.option4Button.setVisibility(View.GONE);
        }
        //3.答案
        int op = (int) (double) item.get("selectedOption");
        // 1 to 4 map to A to D and 0 clears the group. Other values keep the previous check on a
        // reused holder.
        switch (op){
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

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //判断，两个选项
    static class DualTextRadioHolder extends BaseExamHolder{
        TextView codeView;
        TextView questionText;
        TextView questionText2;

        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;

        DualTextRadioHolder(View itemView){
            super(itemView);

            codeView = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question1);
            questionText2 = itemView.findViewById(R.id.question2);

            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
        }
    }

    //判断
    static void bindJudge(Context context,
                           final ExamPagerResultActivity activity,
                           DualTextRadioHolder holder,
                           int position,
                           Map<String, Object> item){
        //0.切换视图
        showOnlyChild(holder.bottomLayout, holder.resultLayout);

        //1.题号；问题；
        holder.codeView.setText(item.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        holder.questionText.setText(Html.fromHtml("" + item.get("option1")));//填充1
        holder.questionText2.setText(Html.fromHtml("" + item.get("option2")));//填充2

        //选项1
        holder.option1Button.setClickable(false);
        //选项2
        holder.option2Button.setClickable(false);

        //3.答案
        int op = (int) (double) item.get("selectedOption");
        // Only 1, 2 and 0 are handled. A stored 3 or 4 leaves the previous check and letter in
        // place.
        switch (op){
            case 1:
                holder.option1Button.setChecked(true);
                holder.selectedOptionView.setText("A");
                break;
            case 2:
                holder.option2Button.setChecked(true);
                holder.selectedOptionView.setText("B");
                break;
            case 0:
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //单选，英文场景题
    static class RadioSetHolder extends BaseExamHolder{
        TextView codeView;
        TextView questionText;

        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioSetHolder(View itemView){
            super(itemView);
            //1.
            codeView = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);

            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);

        }
    }

    //英文单选。
    static void bindSingleChoiceEn(Context context,
                                final ExamPagerResultActivity activity,
                                RadioSetHolder holder,
                                int position,
                                Map<String, Object> item){
        //0.切换视图
        showOnlyChild(holder.bottomLayout, holder.resultLayout);

        //1.题号；问题；
        holder.codeView.setText(item.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // If "sname" is judged empty, an empty prompt is shown. Otherwise the concatenated value
        // is shown; an absent key gives the text "null", which isEmpty counts as empty.
        holder.questionText.setText(TextUtils2.isEmpty("" + item.get("sname"))?"":("" + item.get("sname")));

        //2.四个选项：只管显示；
        String ss = "" + item.get("option1");
        if(!TextUtils2.isEmpty(ss)){
            holder.option1Button.setText("A. " + ss);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }
        ss = "" + item.get("option2");
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText("B. " + ss);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        ss= "" + item.get("option3");
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText("C. " + ss);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }
        ss = "" + item.get("option4");
        if(!TextUtils2.isEmpty(ss)){
            holder.option4Button.setText("D. " + ss);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        }else{
            holder.option4Button.setVisibility(View.GONE);
        }
        //3.答案
        int op = (int) (double) item.get("selectedOption");
        // Same mapping as the other four-option binders. "selectedOption" must be a Double.
        switch (op){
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

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //单选，中文场景题
    static class SituationChHolder extends BaseExamHolder{
        TextView codeText;
        TextView questionText;

        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        SituationChHolder(View itemView){
            super(itemView);

            //1.
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);

            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);

        }
    }

    //场景类
    static void bindSituationCh(Context context,
                                final ExamPagerResultActivity activity,
                                SituationChHolder holder,
                                int position,
                                Map<String, Object> item){
        //0.切换视图
        showOnlyChild(holder.bottomLayout, holder.resultLayout);

        //1.题号；问题；
        holder.codeText.setText(item.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);
        // An empty "sname" yields a blank prompt rather than hiding the view.
        holder.questionText.setText(TextUtils2.isEmpty("" + item.get("sname"))?"":("" + item.get("sname")));

        //2.四个选项：只管显示；
        String ss = "" + item.get("option1");
        if(!TextUtils2.isEmpty(ss)){
            holder.option1Button.setText("A. " + ss);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }
        ss = "" + item.get("option2");
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText("B. " + ss);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        ss= "" + item.get("option3");
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText("C. " + ss);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }
        ss = "" + item.get("option4");
        if(!TextUtils2.isEmpty(ss)){
            holder.option4Button.setText("D. " + ss);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        }else{
            holder.option4Button.setVisibility(View.GONE);
        }

        //3.答案
        int op = (int) (double) item.get("selectedOption");
        // 1 to 4 map to A to D and 0 means unanswered. Any other value leaves the recycled
        // holder's old answer visible.
        switch (op){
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

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //中文翻译，四个选项
    static class RadioTrayHolder extends BaseExamHolder{
        TextView codeView;
        TextView questionText;

        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioTrayHolder(View itemView){
            super(itemView);
            //1.
            codeView = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);

            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);

        }
    }
}
