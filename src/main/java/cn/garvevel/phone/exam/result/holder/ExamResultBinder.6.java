package cn.garvevel.phone.exam.result.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.util.TextUtils2;
import java.util.Map;

// Binds result rows for image-sentence, image-word and listen-based questions, and declares the view holders those rows use.
public class ExamResultBinder {

    /**
     * Holder for a dialogue fill-in row. It has an essay link, a number, a code, the question text
     * and an answer field.
     */
    static class DialogFillHolder extends BaseExamHolder {
        LinearLayout lookEssayLayout; // 查看原文
        TextView numText; // 题序
        TextView codeText; // 题目编号
        TextView questionText; // 题目
        EditText answerEdit; // 文本框

        DialogFillHolder(View itemView) {
            super(itemView);
            lookEssayLayout = itemView.findViewById(R.id.toLookEssay);
            numText = itemView.findViewById(R.id.questionNum);
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for a row answered by choosing from a RadioGroup. It has an essay link, a number, a
     * code and the question text.
     */
    static class RadioAnswerHolder extends BaseExamHolder {
        LinearLayout lookEssayLayout; // 查看原文
        TextView questionNum; // 题序
        TextView codeText; // 编号
        TextView questionText; // 题目
        RadioGroup answerGroup; // 选项

        RadioAnswerHolder(View itemView) {
            super(itemView);
            lookEssayLayout = itemView.findViewById(R.id.toLookEssay);
            questionNum = itemView.findViewById(R.id.questionNum);
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
        }

    }

    /**
     * Holder for a listening item with a sequence number and a question text as well as four
     * options. bindListenEssay uses it.
     */
    static class ListenChoiceHolder2 extends BaseExamHolder {
        TextView numberText; // 题目序号
        ImageView listenImage; // 播放
        TextView codeText; // 编号
        TextView question; // 题目
        RadioGroup answerGroup; // 选项
        RadioButton option1Button; // a
        RadioButton option2Button; // b
        RadioButton option3Button; // c
        RadioButton option4Button; // d

        ListenChoiceHolder2(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.questionNum);
            listenImage = itemView.findViewById(R.id.questionListen);
            codeText = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for a listening choice row with a code, a play button and four options.
     * bindListenChoice uses it.
     */
    static class ListenChoiceHolder extends BaseExamHolder {
        TextView codeText; // 编号
        ImageView listenImage; // 播放
        RadioGroup answerGroup; // 选项
        RadioButton option1Button; // a
        RadioButton option2Button; // b
        RadioButton option3Button; // c
        RadioButton option4Button; // d

        ListenChoiceHolder(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.questionCode);
            listenImage = itemView.findViewById(R.id.questionListen);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder with the same fields as ListenChoiceHolder. bindListenEnChoice uses it.
     */
    static class ListenAudioHolder extends BaseExamHolder {
        TextView codeText; // 编号
        ImageView listenImage; // 播放按钮
        RadioGroup answerGroup; // 选项
        RadioButton option1Button; // a
        RadioButton option2Button; // b
        RadioButton option3Button; // c
        RadioButton option4Button; // d

        ListenAudioHolder(View itemView) {
            super(itemView);
            codeText = itemView.findViewById(R.id.questionCode);
            listenImage = itemView.findViewById(R.id.questionListen);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
            option1Button = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            option4Button = itemView.findViewById(R.id.option4);
        }
    }

    /** 看图选句 */
    static void bindImageSentenceSelect(Context context, ExamPagerResultActivity activity, ImageSentenceSelectHolder holder, int position, Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // String concatenation turns a missing value into "null". That text counts as blank,
        // so this check catches it as well as values that are empty or whitespace.
        String questionName = "" + map.get("sname");
        holder.questionView.setText(TextUtils2.isBlank(questionName) ? "" : questionName);

        // A blank option hides its whole layout. A non-blank option always makes its layout
        // visible again, which undoes a GONE left over from a reused row.
        String option1Name = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1Name)) {
            holder.optionLayout1.setVisibility(View.VISIBLE);
            String option1Url = ApiEndpoints.buildWebUrl(option1Name);
            // The image is requested only when the built URL is not blank. Otherwise the ImageView
            // keeps whatever it last showed.
            if (!TextUtils2.isBlank(option1Url)) {
                GlideApp.with(context).load(option1Url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(holder.optionImage1);
            }
        } else {
            holder.optionLayout1.setVisibility(View.GONE);
        }

        String option2Name = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2Name)) {
            holder.optionLayout2.setVisibility(View.VISIBLE);
            String option2Url = ApiEndpoints.buildWebUrl(option2Name);
            if (!TextUtils2.isBlank(option2Url)) {
                GlideApp.with(context).load(option2Url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(holder.optionImage2);
            }
        } else {
            holder.optionLayout2.setVisibility(View.GONE);
        }

        String option3Name = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3Name)) {
            holder.optionLayout3.setVisibility(View.VISIBLE);
            String option3Url = ApiEndpoints.buildWebUrl(option3Name);
            if (!TextUtils2.isBlank(option3Url)) {
                GlideApp.with(context).load(option3Url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(holder.optionImage3);
            }
        } else {
            holder.optionLayout3.setVisibility(View.GONE);
        }

        String option4Name = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4Name)) {
            holder.optionLayout4.setVisibility(View.VISIBLE);
            String option4Url = ApiEndpoints.buildWebUrl(option4Name);
            if (!TextUtils2.isBlank(option4Url)) {
                GlideApp.with(context).load(option4Url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(holder.optionImage4);
            }
        } else {
            holder.optionLayout4.setVisibility(View.GONE);
        }

        // The value arrives boxed as a Double, so it is unboxed to double and then truncated to
        // int (2.0 becomes 2). A missing key throws a NullPointerException, and a value boxed as
        // some other type throws a ClassCastException. Values outside 0 to 4 match no case, so no
        // option is checked and selectedOptionView keeps whatever text this recycled row last
        // showed.
        int selectedOption = (int) ((double) map.get("selectedOption"));
        // All four buttons are reset before the switch because holders are reused between rows.
        // Without this, a button checked for an earlier question would stay checked next to the
        // new one.
        holder.option1Button.setChecked(false);
        holder.option2Button.setChecked(false);
        holder.option3Button.setChecked(false);
        holder.option4Button.setChecked(false);

        switch (selectedOption) {
            case 0: {
                holder.selectedOptionView.setText("未做");
                break;
            }
            case 1: {
                holder.option1Button.setChecked(true);
                holder.selectedOptionView.setText("A");
                break;
            }
            case 2: {
                holder.option2Button.setChecked(true);
                holder.selectedOptionView.setText("B");
                break;
            }
            case 3: {
                holder.option3Button.setChecked(true);
                holder.selectedOptionView.setText("C");
                break;
            }
            case 4: {
                holder.option4Button.setChecked(true);
                holder.selectedOptionView.setText("D");
                break;
            }
        }

        // The detail part is bound last, after the options and selection are in place.
        bindResultDetail(context, activity, holder, map);
    }

    /** 看图选词 */
    static void bindImageWordSelect(Context context, ExamPagerResultActivity activity, ImageWordSelectHolder holder, int position, Map<String, Object> map) {
        // Same steps as bindImageSentenceSelect, applied to an ImageWordSelectHolder.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        String questionName = "" + map.get("sname");
        holder.questionView.setText(TextUtils2.isBlank(questionName) ? "" : questionName);

        String option1Name = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1Name)) {
            holder.optionLayout1.setVisibility(View.VISIBLE);
            String option1Url = ApiEndpoints.buildWebUrl(option1Name);
            if (!TextUtils2.isBlank(option1Url)) {
                GlideApp.with(context).load(option1Url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(holder.optionImage1);
            }
        } else {
            holder.optionLayout1.setVisibility(View.GONE);
        }

        String option2Name = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2Name)) {
            holder.optionLayout2.setVisibility(View.VISIBLE);
            String option2Url = ApiEndpoints.buildWebUrl(option2Name);
            if (!TextUtils2.isBlank(option2Url)) {
                GlideApp.with(context).load(option2Url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(holder.optionImage2);
            }
        } else {
            holder.optionLayout2.setVisibility(View.GONE);
        }

        String option3Name = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3Name)) {
            holder.optionLayout3.setVisibility(View.VISIBLE);
            String option3Url = ApiEndpoints.buildWebUrl(option3Name);
            if (!TextUtils2.isBlank(option3Url)) {
                GlideApp.with(context).load(option3Url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(holder.optionImage3);
            }
        } else {
            holder.optionLayout3.setVisibility(View.GONE);
        }

        String option4Name = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4Name)) {
            holder.optionLayout4.setVisibility(View.VISIBLE);
            String option4Url = ApiEndpoints.buildWebUrl(option4Name);
            if (!TextUtils2.isBlank(option4Url)) {
                GlideApp.with(context).load(option4Url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(holder.optionImage4);
            }
        } else {
            holder.optionLayout4.setVisibility(View.GONE);
        }

        int selectedOption = (int) ((double) map.get("selectedOption"));
        holder.option1Button.setChecked(false);
        holder.option2Button.setChecked(false);
        holder.option3Button.setChecked(false);
        holder.option4Button.setChecked(false);

        switch (selectedOption) {
            case 0: {
                holder.selectedOptionView.setText("未做");
                break;
            }
            case 1: {
                holder.option1Button.setChecked(true);
                holder.selectedOptionView.setText("A");
                break;
            }
            case 2: {
                holder.option2Button.setChecked(true);
                holder.selectedOptionView.setText("B");
                break;
            }
            case 3: {
                holder.option3Button.setChecked(true);
                holder.selectedOptionView.setText("C");
                break;
            }
            case 4: {
                holder.option4Button.setChecked(true);
                holder.selectedOptionView.setText("D");
                break;
            }
        }

        bindResultDetail(context, activity, holder, map);
    }

    /** 录音选择题 */
    static void bindListenChoice(Context context, ExamPagerResultActivity activity, ListenChoiceHolder holder, int position, Map<String, Object> map) {
        // The listen binders show the play state and options as text instead of images.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Code text and visibility are set on every bind because the holder may be reused.
        holder.codeText.setText(map.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);

        // The row whose position equals activity.playingPosition gets the animated icon. Every
        // other row is reset to the static icon, because a reused view may still hold the
        // animation.
        if (position == activity.playingPosition) {
            holder.listenImage.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) holder.listenImage.getDrawable()).start();
        } else {
            holder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }

        holder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built at click time, so it uses HttpConfig.userId as it stands when
                // tapped. The enAudio value is appended to the query as is.
                String enAudio = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath=" + map.get("enAudio");
                playAudioUrl(context, activity, position, map, enAudio);
            }
        });

        holder.idView.setVisibility(View.VISIBLE);
        // The id is unboxed from a Double like selectedOption, so 12.0 is shown as 12.
        int id = (int) ((double) map.get("id"));
        holder.idView.setText("试题编号：" + id);

        String option1Name = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1Name)) {
            holder.option1Button.setText("A. " + option1Name);
            holder.option1Button.setVisibility(View.VISIBLE);
            // The buttons are made non-clickable so the result view shows the stored answer and
            // cannot be changed.
            holder.option1Button.setClickable(false);
        } else {
            holder.option1Button.setVisibility(View.GONE);
        }

        String option2Name = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2Name)) {
            holder.option2Button.setText("B. " + option2Name);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        } else {
            holder.option2Button.setVisibility(View.GONE);
        }

        String option3Name = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3Name)) {
            holder.option3Button.setText("C. " + option3Name);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        } else {
            holder.option3Button.setVisibility(View.GONE);
        }

        String option4Name = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4Name)) {
            holder.option4Button.setText("D. " + option4Name);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        } else {
            holder.option4Button.setVisibility(View.GONE);
        }

        int selectedOption = (int) ((double) map.get("selectedOption"));
        // Only the unanswered case clears the group. The answered cases check one button and do
        // not reset the others first.
        switch (selectedOption) {
            case 0: {
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
            }
            case 1: {
                holder.option1Button.setChecked(true);
                holder.selectedOptionView.setText("A");
                break;
            }
            case 2: {
                holder.option2Button.setChecked(true);
                holder.selectedOptionView.setText("B");
                break;
            }
            case 3: {
                holder.option3Button.setChecked(true);
                holder.selectedOptionView.setText("C");
                break;
            }
            case 4: {
                holder.option4Button.setChecked(true);
                holder.selectedOptionView.setText("D");
                break;
            }
        }

        bindResultDetail(context, activity, holder, map);
    }

    /** 听英文选择答案 */
    static void bindListenEnChoice(Context context, ExamPagerResultActivity activity, ListenAudioHolder holder, int position, Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        holder.codeText.setText(map.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);

        if (position == activity.playingPosition) {
            holder.listenImage.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) holder.listenImage.getDrawable()).start();
        } else {
            holder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }

        holder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This binder requests "download/media", while bindListenChoice requests
                // "download/playMP3" with the same query shape.
                String enAudio = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + map.get("enAudio");
                playAudioUrl(context, activity, position, map, enAudio);
            }
        });

        String option1Name = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1Name)) {
            holder.option1Button.setText("A. " + option1Name);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        } else {
            holder.option1Button.setVisibility(View.GONE);
        }

        String option2Name = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2Name)) {
            holder.option2Button.setText("B. " + option2Name);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        } else {
            holder.option2Button.setVisibility(View.GONE);
        }

        String option3Name = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3Name)) {
            holder.option3Button.setText("C. " + option3Name);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        } else {
            holder.option3Button.setVisibility(View.GONE);
        }

        String option4Name = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4Name)) {
            holder.option4Button.setText("D. " + option4Name);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        } else {
            holder.option4Button.setVisibility(View.GONE);
        }

        int selectedOption = (int) ((double) map.get("selectedOption"));
        switch (selectedOption) {
            case 0: {
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
            }
            case 1: {
                holder.option1Button.setChecked(true);
                holder.selectedOptionView.setText("A");
                break;
            }
            case 2: {
                holder.option2Button.setChecked(true);
                holder.selectedOptionView.setText("B");
                break;
            }
            case 3: {
                holder.option3Button.setChecked(true);
                holder.selectedOptionView.setText("C");
                break;
            }
            case 4: {
                holder.option4Button.setChecked(true);
                holder.selectedOptionView.setText("D");
                break;
            }
        }

        bindResultDetail(context, activity, holder, map);
    }

    /** 听录音回答问题 */
    static void bindListenEssay(Context context, ExamPagerResultActivity activity, ListenChoiceHolder2 holder, int position, Map<String, Object> map) {
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Here the question number is wrapped in full-width parentheses, for example "（3）". The
        // per-item code takes the "、" suffix.
        holder.numberText.setText("（" + map.get("code") + "）");

        if (position == activity.playingPosition) {
            holder.listenImage.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) holder.listenImage.getDrawable()).start();
        } else {
            holder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }

        holder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Audio for this type is fetched through fetchAndPlayAudio, not through a URL
                // built here.
                fetchAndPlayAudio(context, activity, position, map);
            }
        });

        // When itemQuestion is absent, the code, question text and options are left untouched and
        // keep the recycled row's earlier content. bindResultDetail still runs.
        Map itemQuestion = (Map) map.get("itemQuestion");
        if (itemQuestion != null) {
            holder.codeText.setText(itemQuestion.get("itemCode") + "、");

            String questionName = "" + itemQuestion.get("sname"); // 题干
            holder.question.setText(TextUtils2.isBlank(questionName) ? "" : questionName);

            String option1Name = "" + itemQuestion.get("option1");
            if (!TextUtils2.isBlank(option1Name)) {
                holder.option1Button.setText("A. " + option1Name);
                holder.option1Button.setVisibility(View.VISIBLE);
                holder.option1Button.setClickable(false);
            } else {
                holder.option1Button.setVisibility(View.GONE);
            }

            String option2Name = "" + itemQuestion.get("option2");
            if (!TextUtils2.isBlank(option2Name)) {
                holder.option2Button.setText("B. " + option2Name);
                holder.option2Button.setVisibility(View.VISIBLE);
                holder.option2Button.setClickable(false);
            } else {
                holder.option2Button.setVisibility(View.GONE);
            }

            String option3Name = "" + itemQuestion.get("option3");
            if (!TextUtils2.isBlank(option3Name)) {
                holder.option3Button.setText("C. " + option3Name);
                holder.option3Button.setVisibility(View.VISIBLE);
                holder.option3Button.setClickable(false);
            } else {
                holder.option3Button.setVisibility(View.GONE);
            }

            String option4Name = "" + itemQuestion.get("option4");
            if (!TextUtils2.isBlank(option4Name)) {
                holder.option4Button.setText("D. " + option4Name);
                holder.option4Button.setVisibility(View.VISIBLE);
                holder.option4Button.setClickable(false);
            } else {
                holder.option4Button.setVisibility(View.GONE);
            }

            // The selection is read from the nested itemQuestion map, not from the outer row map.
            // It follows the same Double-to-int rule and the same 0 to 4 mapping as the other
            // binders.
            int selectedOption = (int) ((double) itemQuestion.get("selectedOption"));
            switch (selectedOption) {
                case 0: {
                    holder.answerGroup.clearCheck();
                    holder.selectedOptionView.setText("未做");
                    break;
                }
                case 1: {
                    holder.option1Button.setChecked(true);
                    holder.selectedOptionView.setText("A");
                    break;
                }
                case 2: {
                    holder.option2Button.setChecked(true);
                    holder.selectedOptionView.setText("B");
                    break;
                }
                case 3: {
                    holder.option3Button.setChecked(true);
                    holder.selectedOptionView.setText("C");
                    break;
                }
                case 4: {
                    holder.option4Button.setChecked(true);
                    holder.selectedOptionView.setText("D");
                    break;
                }
            }
        }

        bindResultDetail(context, activity, holder, map);
    }
}
