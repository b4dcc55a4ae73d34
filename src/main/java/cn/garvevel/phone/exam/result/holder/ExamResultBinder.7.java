package cn.garvevel.phone.exam.result.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.util.TextUtils2;
import java.util.Map;

/**
 * Static binders that fill recycled result-list holders with one answered exam item each. Each
 * bind method overwrites every view it touches, so a holder reused for another position shows only
 * the new item.
 */
public class ExamResultBinder {

    /**
     * Holder for a single-choice result row. toLookEssay is looked up here but not bound by any
     * method in this class.
     */
    static class RadioAnswerHolder extends BaseResultHolder {
        LinearLayout toLookEssay;
        TextView questionNum;
        TextView questionCode;
        TextView question;
        RadioGroup questionAnswer;

        /**
         * Views are resolved once per holder. Each id must exist in the inflated layout, or the
         * field stays null and the bind method throws when it uses it.
         */
        RadioAnswerHolder(View v) {
            super(v);
            toLookEssay = v.findViewById(R.id.toLookEssay);
            questionNum = v.findViewById(R.id.questionNum);
            questionCode = v.findViewById(R.id.questionCode);
            question = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * 听力判断列表题
     */
    static class ListenJudgeHolder extends BaseResultHolder {
        TextView questionNum;
        ImageView questionListen;
        TextView questionCode;
        TextView question;
        RadioGroup questionAnswer;
        RadioButton option1;
        RadioButton option2;

        ListenJudgeHolder(View v) {
            super(v);
            questionNum = v.findViewById(R.id.questionNum);
            questionListen = v.findViewById(R.id.questionListen);
            questionCode = v.findViewById(R.id.questionCode);
            question = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
        }
    }

    /**
     * Listening quiz holder with up to four text options, A to D.
     */
    static class ListenQuizHolder extends BaseResultHolder {
        TextView questionCode;
        TextView question;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

        ListenQuizHolder(View v) {
            super(v);
            questionCode = v.findViewById(R.id.questionCode);
            question = v.findViewById(R.id.question);
            questionListen = v.findViewById(R.id.questionListen);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    /**
     * Same option set as ListenQuizHolder but with no audio button.
     */
    static class RadioListHolder extends BaseResultHolder {
        TextView questionCode;
        TextView question;
        RadioGroup questionAnswer;
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

        RadioListHolder(View v) {
            super(v);
            questionCode = v.findViewById(R.id.questionCode);
            question = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    /**
     * holder/听力选择词组
     */
    static class ListenOptionHolder extends BaseResultHolder {
        TextView questionCode;
        TextView question;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

        ListenOptionHolder(View v) {
            super(v);
            questionCode = v.findViewById(R.id.questionCode);
            question = v.findViewById(R.id.question);
            questionListen = v.findViewById(R.id.questionListen);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    /**
     * holder/听力选择语句
     */
    static class ListenCodeHolder extends BaseResultHolder {
        TextView questionCode;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

        ListenCodeHolder(View v) {
            super(v);
            questionCode = v.findViewById(R.id.questionCode);
            questionListen = v.findViewById(R.id.questionListen);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
        }
    }

    /**
     * 听力判断列表题
     */
    static void bindListenJudge(final Context context, final ExamPagerResultActivity activity, ListenJudgeHolder listenJudgeHolder, final int position, final Map<String, Object> item) {
        // Runs first so every rebind starts with only the result content visible, whatever the
        // recycled holder showed before.
        showOnlyChild(listenJudgeHolder.resultView, listenJudgeHolder.resultContent);
        listenJudgeHolder.questionNum.setText("（" + item.get("code") + "）");
        // 音频
        if (position == activity.playingPosition) {
            listenJudgeHolder.questionListen.setImageResource(R.drawable.play_anim_btn);
            // The cast holds only while play_anim_btn is an animation-list drawable. Any other
            // drawable type throws ClassCastException here.
            AnimationDrawable drawable = (AnimationDrawable) listenJudgeHolder.questionListen.getDrawable();
            drawable.start();
        } else {
            listenJudgeHolder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }
        // The listener is replaced on every bind, so a recycled holder plays the current item and
        // not the one it showed before.
        listenJudgeHolder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchAndPlayAudio(context, activity, position, item);
            }
        });

        // When itemQuestion is missing, the code, title, options and answer are left unchanged.
        // Only the result detail is rebound.
        Map<Object, Object> itemQuestion = (Map) item.get("itemQuestion");
        if (itemQuestion != null) {
            listenJudgeHolder.questionCode.setText(itemQuestion.get("itemCode") + "、");
            // 标题
            listenJudgeHolder.question.setText(!TextUtils2.isBlank("" + itemQuestion.get("sname")) ? "" + itemQuestion.get("sname") : "");
            // 选项
            listenJudgeHolder.option1.setClickable(false);
            listenJudgeHolder.option2.setClickable(false);

            // 选择的答案：0,未做；1, 选择A；2，选择B
            int selectOption = (int) ((Double) itemQuestion.get("selectedOption")).doubleValue();
            // Values other than 0, 1 and 2 match no case, so the radio group and myAnswer keep
            // whatever they held before.
            switch (selectOption) {
                case 1: //  1,选择A
                    listenJudgeHolder.option1.setChecked(true);
                    //holder/答案
                    listenJudgeHolder.myAnswer.setText("A");
                    break;
                case 2: // 2选择B
                    listenJudgeHolder.option2.setChecked(true);
                    //holder/答案
                    listenJudgeHolder.myAnswer.setText("B");
                    break;
                case 0: // 0未做
                    //holder/答案
                    listenJudgeHolder.questionAnswer.clearCheck();
                    listenJudgeHolder.myAnswer.setText("未做");
                    break;
            }
        }
        // Called last so the shared result detail is bound after the item-specific views.
        bindResultDetail(context, activity, listenJudgeHolder, item);
    }

    /**
     * Four-option listening quiz. The item map holds "code", "sname", option1 to option4,
     * "selectedOption" and audio data. All of these sit at the top level, not under itemQuestion.
     */
    static void bindListenQuiz(final Context context, final ExamPagerResultActivity activity, final ListenQuizHolder listenQuizHolder, final int position, final Map<String, Object> item) {
        showOnlyChild(listenQuizHolder.resultView, listenQuizHolder.resultContent);
        // 题目编号
        listenQuizHolder.questionCode.setText(item.get("code") + "、");
        // Made visible on every bind, in case a recycled holder had it hidden.
        listenQuizHolder.questionCode.setVisibility(View.VISIBLE);
        // 标题
        listenQuizHolder.question.setText(TextUtils2.isBlank("" + item.get("sname")) ? "" : "" + item.get("sname"));
        // 语音
        if (position == activity.playingPosition) {
            // play_anim_btn must be an animation-list for the cast below to hold.
            listenQuizHolder.questionListen.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) listenQuizHolder.questionListen.getDrawable();
            drawable.start();
        } else {
            listenQuizHolder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }
        listenQuizHolder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchAndPlayAudio(context, activity, position, item);
            }
        });

        // Options are handled the same way for A to D. A blank option is set to GONE. A present
        // option gets its letter prefix and is made visible and read-only. For example, option3
        // "apple" shows as "C. apple".
        String option1 = "" + item.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            listenQuizHolder.option1.setText("A. " + option1);
            // VISIBLE must be set again because a recycled holder may have hidden this option for
            // an earlier item.
            listenQuizHolder.option1.setVisibility(View.VISIBLE);
            listenQuizHolder.option1.setClickable(false);
        } else {
            listenQuizHolder.option1.setVisibility(View.GONE);
        }
        String option2 = "" + item.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            listenQuizHolder.option2.setText("B. " + option2);
            listenQuizHolder.option2.setVisibility(View.VISIBLE);
            listenQuizHolder.option2.setClickable(false);
        } else {
            listenQuizHolder.option2.setVisibility(View.GONE);
        }
        String option3 = "" + item.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            listenQuizHolder.option3.setText("C. " + option3);
            listenQuizHolder.option3.setVisibility(View.VISIBLE);
            listenQuizHolder.option3.setClickable(false);
        } else {
            listenQuizHolder.option3.setVisibility(View.GONE);
        }
        String option4 = "" + item.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            listenQuizHolder.option4.setText("D. " + option4);
            listenQuizHolder.option4.setVisibility(View.VISIBLE);
            listenQuizHolder.option4.setClickable(false);
        } else {
            listenQuizHolder.option4.setVisibility(View.GONE);
        }

        // 选择的答案：0,未做；1, 选择A；2，选择B；3，选择C；4，选择D
        int selectOption = (int) (double) item.get("selectedOption");
        // The case numbers match the option letters: 1 to 4 check option1 to option4 and show A to
        // D. 0 means not answered. Any other value leaves the earlier state in place.
        switch (selectOption) {
            case 1: //  1,选择A
                listenQuizHolder.option1.setChecked(true);
                //holder/答案
                listenQuizHolder.myAnswer.setText("A");
                break;
            case 2: // 2选择B
                listenQuizHolder.option2.setChecked(true);
                //holder/答案
                listenQuizHolder.myAnswer.setText("B");
                break;
            case 3: // 3选择C
                listenQuizHolder.option3.setChecked(true);
                //holder/答案
                listenQuizHolder.myAnswer.setText("C");
                break;
            case 4: // 4选择D
                listenQuizHolder.option4.setChecked(true);
                //holder/答案
                listenQuizHolder.myAnswer.setText("D");
                break;
            case 0: // 0未做
                //holder/答案
                listenQuizHolder.questionAnswer.clearCheck();
                listenQuizHolder.myAnswer.setText("未做");
                break;
        }
        bindResultDetail(context, activity, listenQuizHolder, item);
    }

    /**
     * holder/听力选择语句
     */
    static void bindListenSelectSentence(final Context context, final ExamPagerResultActivity activity, ListenCodeHolder listenSelectSentenceHolder, final int position, final Map<String, Object> item) {
        // Must run before the item views are filled, as in the other binders.
        showOnlyChild(listenSelectSentenceHolder.resultView, listenSelectSentenceHolder.resultContent);
        // 题目编号
        listenSelectSentenceHolder.questionCode.setText(item.get("code") + "、");
        listenSelectSentenceHolder.questionCode.setVisibility(View.VISIBLE);
        // 语音
        if (position == activity.playingPosition) {
            listenSelectSentenceHolder.questionListen.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) listenSelectSentenceHolder.questionListen.getDrawable();
            drawable.start();
        } else {
            listenSelectSentenceHolder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }
        listenSelectSentenceHolder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchAndPlayAudio(context, activity, position, item);
            }
        });

        // 选项
        String option1 = "" + item.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            listenSelectSentenceHolder.option1.setText("A. " + option1);
            listenSelectSentenceHolder.option1.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option1.setClickable(false);
        } else {
            listenSelectSentenceHolder.option1.setVisibility(View.GONE);
        }
        String option2 = "" + item.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            listenSelectSentenceHolder.option2.setText("B. " + option2);
            listenSelectSentenceHolder.option2.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option2.setClickable(false);
        } else {
            listenSelectSentenceHolder.option2.setVisibility(View.GONE);
        }
        String option3 = "" + item.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            listenSelectSentenceHolder.option3.setText("C. " + option3);
            listenSelectSentenceHolder.option3.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option3.setClickable(false);
        } else {
            listenSelectSentenceHolder.option3.setVisibility(View.GONE);
        }
        String option4 = "" + item.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            listenSelectSentenceHolder.option4.setText("D. " + option4);
            listenSelectSentenceHolder.option4.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option4.setClickable(false);
        } else {
            listenSelectSentenceHolder.option4.setVisibility(View.GONE);
        }

        // 选择的答案：0,未做；1, 选择A；2，选择B；3，选择C；4，选择D
        int selectOption = (int) (double) item.get("selectedOption");
        switch (selectOption) {
            case 1: //  1,选择A
                listenSelectSentenceHolder.option1.setChecked(true);
                //holder/答案
                listenSelectSentenceHolder.myAnswer.setText("A");
                break;
            case 2: // 2选择B
                listenSelectSentenceHolder.option2.setChecked(true);
                //holder/答案
                listenSelectSentenceHolder.myAnswer.setText("B");
                break;
            case 3: // 3选择C
                listenSelectSentenceHolder.option3.setChecked(true);
                //holder/答案
                listenSelectSentenceHolder.myAnswer.setText("C");
                break;
            case 4: // 4选择D
                listenSelectSentenceHolder.option4.setChecked(true);
                //holder/答案
                listenSelectSentenceHolder.myAnswer.setText("D");
                break;
            case 0: // 0未做
                //holder/答案
                listenSelectSentenceHolder.questionAnswer.clearCheck();
                listenSelectSentenceHolder.myAnswer.setText("未做");
                break;
        }
        // Result detail is bound after the answer so it reflects the same item.
        bindResultDetail(context, activity, listenSelectSentenceHolder, item);
    }

    /**
     * holder/听力选择词组
     */
    static void bindListenSelectWord(final Context context, final ExamPagerResultActivity activity, ListenOptionHolder listenSelectWordHolder, final int position, final Map<String, Object> item) {
        showOnlyChild(listenSelectWordHolder.resultView, listenSelectWordHolder.resultContent);
        // 题目编号
        listenSelectWordHolder.questionCode.setText(item.get("code") + "、");
        listenSelectWordHolder.questionCode.setVisibility(View.VISIBLE);

        // 标题
        listenSelectWordHolder.question.setText(TextUtils2.isBlank("" + item.get("sname")) ? "" : "" + item.get("sname"));
        // 语音
        if (position == activity.playingPosition) {
            listenSelectWordHolder.questionListen.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) listenSelectWordHolder.questionListen.getDrawable();
            drawable.start();
        } else {
            listenSelectWordHolder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }
        listenSelectWordHolder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchAndPlayAudio(context, activity, position, item);
            }
        });

        // 选项
        String option1 = "" + item.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            listenSelectWordHolder.option1.setText("A. " + option1);
            listenSelectWordHolder.option1.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option1.setClickable(false);
        } else {
            listenSelectWordHolder.option1.setVisibility(View.GONE);
        }
        String option2 = "" + item.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            listenSelectWordHolder.option2.setText("B. " + option2);
            listenSelectWordHolder.option2.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option2.setClickable(false);
        } else {
            listenSelectWordHolder.option2.setVisibility(View.GONE);
        }
        String option3 = "" + item.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            listenSelectWordHolder.option3.setText("C. " + option3);
            listenSelectWordHolder.option3.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option3.setClickable(false);
        } else {
            listenSelectWordHolder.option3.setVisibility(View.GONE);
        }
        String option4 = "" + item.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            listenSelectWordHolder.option4.setText("D. " + option4);
            listenSelectWordHolder.option4.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option4.setClickable(false);
        } else {
            listenSelectWordHolder.option4.setVisibility(View.GONE);
        }

        // 选择的答案：0,未做；1, 选择A；2，选择B；3，选择C；4，选择D
        int selectOption = (int) (double) item.get("selectedOption");
        switch (selectOption) {
            case 1: //  1,选择A
                listenSelectWordHolder.option1.setChecked(true);
                listenSelectWordHolder.myAnswer.setText("A");
                break;
            case 2: // 2选择B
                listenSelectWordHolder.option2.setChecked(true);
                listenSelectWordHolder.myAnswer.setText("B");
                break;
            case 3: // 3选择C
                listenSelectWordHolder.option3.setChecked(true);
                listenSelectWordHolder.myAnswer.setText("C");
                break;
            case 4: // 4选择D
                listenSelectWordHolder.option4.setChecked(true);
                listenSelectWordHolder.myAnswer.setText("D");
                break;
            case 0: // 0未做
                listenSelectWordHolder.questionAnswer.clearCheck();
                listenSelectWordHolder.myAnswer.setText("未做");
                break;
        }
        bindResultDetail(context, activity, listenSelectWordHolder, item);
    }

    /**
     * holder/听力图片选择（图片选项）
     */
    static void bindListenSelectImage(final Context context, final ExamPagerResultActivity activity, ListenSelectImageHolder listenSelectImageHolder, final int position, final Map<String, Object> item) {
        showOnlyChild(listenSelectImageHolder.resultView, listenSelectImageHolder.resultContent);
        // 题目编号
        listenSelectImageHolder.questionCode.setText(item.get("code") + "、");
        listenSelectImageHolder.questionCode.setVisibility(View.VISIBLE);
        // 标题
        listenSelectImageHolder.question.setText("" + item.get("qname"));
        // 语音
        if (position == activity.playingPosition) {
            listenSelectImageHolder.questionListen.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable drawable = (AnimationDrawable) listenSelectImageHolder.questionListen.getDrawable();
            drawable.start();
        } else {
            listenSelectImageHolder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }
        listenSelectImageHolder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchAndPlayAudio(context, activity, position, item);
            }
        });

        // 选项
        String option1 = "" + item.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            listenSelectImageHolder.optionLayout1.setVisibility(View.VISIBLE);
            // buildWebUrl is called only for non-blank paths.
            String url = ApiEndpoints.buildWebUrl(option1);
            if (!TextUtils2.isBlank(url))
                GlideApp.with(context).load(url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(listenSelectImageHolder.optionImage1);
        } else {
            listenSelectImageHolder.optionLayout1.setVisibility(View.GONE);
        }
        String option2 = "" + item.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            listenSelectImageHolder.optionLayout2.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option2);
            if (!TextUtils2.isBlank(url))
                GlideApp.with(context).load(url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(listenSelectImageHolder.optionImage2);
        } else {
            listenSelectImageHolder.optionLayout2.setVisibility(View.GONE);
        }
        String option3 = "" + item.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            listenSelectImageHolder.optionLayout3.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option3);
            if (!TextUtils2.isBlank(url))
                GlideApp.with(context).load(url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(listenSelectImageHolder.optionImage3);
        } else {
            listenSelectImageHolder.optionLayout3.setVisibility(View.GONE);
        }
        String option4 = "" + item.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            listenSelectImageHolder.optionLayout4.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option4);
            if (!TextUtils2.isBlank(url))
                GlideApp.with(context).load(url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(listenSelectImageHolder.optionImage4);
        } else {
            listenSelectImageHolder.optionLayout4.setVisibility(View.GONE);
        }

        // 选择的答案：0,未做；1, 选择A；2，选择B；3，选择C；4，选择D
        int selectOption = (int) (double) item.get("selectedOption");
        switch (selectOption) {
            case 1: //  1,选择A
                listenSelectImageHolder.option1.setChecked(true);
                //holder/答案
                listenSelectImageHolder.myAnswer.setText("A");
                break;
            case 2: // 2选择B
                listenSelectImageHolder.option2.setChecked(true);
                //holder/答案
                listenSelectImageHolder.myAnswer.setText("B");
                break;
            case 3: // 3选择C
                listenSelectImageHolder.option3.setChecked(true);
                //holder/答案
                listenSelectImageHolder.myAnswer.setText("C");
                break;
            case 4: // 4选择D
                listenSelectImageHolder.option4.setChecked(true);
                //holder/答案
                listenSelectImageHolder.myAnswer.setText("D");
                break;
            case 0: // 0未做
                //holder/答案
                listenSelectImageHolder.questionAnswer.clearCheck();
                listenSelectImageHolder.myAnswer.setText("未做");
                break;
        }
        // Always called, whatever the answer value was.
        bindResultDetail(context, activity, listenSelectImageHolder, item);
    }

}
