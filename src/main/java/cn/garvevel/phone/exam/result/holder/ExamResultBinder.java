package cn.garvevel.phone.exam.result.holder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.page.exam_v4.pager.ErrorReportActivity;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultVideoActivity;
import cn.garvevel.phone.questiontype.QuestionTypes;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.Map;

// Fills the rows of an exam result list: the choice question holders and the shared
// answer, tag and analysis section below each question.
// Binds exam result items to their view holders.
// View holders and binders for the image-based question types of the exam result list,
// plus the audio playback helpers.
// Binds result rows for image-sentence, image-word and listen-based questions, and declares the view holders those rows use.
// Binds exam result rows of the listen and read question types to their view holders.
// Nested RecyclerView holder types that hold the views of each exam answer row.
/**
 * Static binders that fill the result-page holders from one question map each. Every binder
 * switches the holder to its result layout, renders the options without click handling, marks the
 * recorded answer, and then hands off to the shared explanation binder.
 * Static binders that fill recycled result-list holders with one answered exam item each. Each
 * bind method overwrites every view it touches, so a holder reused for another position shows only
 * the new item.
 */
public class ExamResultBinder {
    /**
     * Parent of the result holders. It looks up the views that bindResultDetail fills, so every
     * layout given to a subclass must contain all of these ids. A missing id leaves its field
     * null, and the binder that first writes to it throws NullPointerException.
     */
    static class BaseExamHolder extends RecyclerView.ViewHolder {
        /**
         * Shows 试题编号： followed by the integer question id. bindResultDetail makes it visible and
         * sets its text on every bind.
         */
        TextView idView;
        /**
         * FrameLayout whose children showOnlyChild switches between. Every binder here leaves only
         * resultLayout visible in it.
         */
        FrameLayout bottomLayout;

        //answer result
        LinearLayout resultLayout;
        /**
         * Tap target that opens ErrorReportActivity and passes the whole question map as the
         * "data" extra.
         */
        LinearLayout reportErrorLayout;
        /**
         * Icon-font view. Its glyph and colour come from judgeRes: the ask glyph in yellow, the
         * right glyph in green or the wrong glyph in red.
         */
        AliFontIconView resultIconView;
        /**
         * Verdict text, 未做, 正确 or 错误, drawn in the same colour as the icon beside it.
         */
        TextView resultTextView;
        /**
         * The learner's answer. Choice rows show a letter A to D, or a wider letter for passage
         * rows. Fill rows show the typed text. An unanswered choice row shows 未做, and an
         * unanswered fill row shows nothing.
         */
        TextView selectedOptionView;
        /**
         * Correct answer. It comes from rightOptionStr, falls back to rightAnswer, and stays empty
         * when both are empty.
         */
        TextView rightOptionView;

        //解析+语法
        LinearLayout analysisLayout;
        /**
         * Explanation from the map's analysis field. It is drawn inside analysisLayout, which is
         * visible only while the map's showAnalysis flag is true.
         */
        TextView analysisView;
        /**
         * Shows the first non-empty tag in the fixed order grammarTag, listenTag, oralTag,
         * readTag, writeTag, grammar. The same text is sent as the grammarTag extra when the video
         * page opens.
         */
        TextView grammarTagView;
        /**
         * Visible only when grammarThreeId is above 0. A tap opens ExamPagerResultVideoActivity
         * for that id.
         */
        LinearLayout toPlayGrammarLayout;
        /**
         * Toggle row. A tap flips showAnalysis in the item map and asks the activity to refresh,
         * so the expanded state is redrawn from the map.
         */
        LinearLayout toOpenAnalysisLayout;
        /**
         * Reads 收起 while the analysis is open and 查看解析 while it is closed.
         */
        TextView toOpenAnalysisNameView;
        /**
         * Arrow glyph: arrow_up while open, arrow_down while closed.
         */
        AliFontIconView toOpenAnalysisIconView;


        /**
         * Runs once per holder when the adapter creates it; binders only write into these views
         * afterwards. Each lookup is cast, so a layout that uses one of these ids for another view
         * type throws ClassCastException here, not at bind time.
         */
        BaseExamHolder(View v) {
            super(v);
            idView = (TextView) v.findViewById(R.id.questionId);
            bottomLayout = (FrameLayout) v.findViewById(R.id.bottomView);

            // resultView is the child of bottomView that every binder passes to showOnlyChild as
            // the only visible panel.
            resultLayout = (LinearLayout) v.findViewById(R.id.resultView);
            reportErrorLayout = (LinearLayout) v.findViewById(R.id.reportErrorResult);
            resultIconView = (AliFontIconView) v.findViewById(R.id.resultIconResult);
            resultTextView = (TextView) v.findViewById(R.id.resultTextResult);
            selectedOptionView = (TextView) v.findViewById(R.id.selectedOptionResult);
            rightOptionView = (TextView) v.findViewById(R.id.rightOptionResult);
            analysisLayout = (LinearLayout) v.findViewById(R.id.analysisLayResult);
            analysisView = (TextView) v.findViewById(R.id.analysisResult);
            grammarTagView = (TextView) v.findViewById(R.id.grammarTagResult);
            toPlayGrammarLayout = (LinearLayout) v.findViewById(R.id.toPlayGrammarResult);
            // toOpenAnalysisLayResult is the tappable toggle row; the name and icon views below
            // sit inside it.
            toOpenAnalysisLayout = (LinearLayout) v.findViewById(R.id.toOpenAnalysisLayResult);

            toOpenAnalysisNameView = (TextView) v.findViewById(R.id.toOpenAnalysisLayNameResult);
            toOpenAnalysisIconView = (AliFontIconView) v.findViewById(R.id.toOpenAnalysisLayIconResult);

        }
    }

    /**
     * Passage item answered by typed text: link to the passage, number, code, question and the
     * answer box.
     */
    static class SentenceSelectFillHolder extends BaseExamHolder {
        /**
         * Passage link. bindSentenceSelectFill gives it a click listener that opens the passage
         * popup for the outer row map.
         */
        LinearLayout essayLayout;
        /**
         * Shows the outer row code in full-width brackets.
         */
        TextView numberView;
        /**
         * Shows the sub-question's itemCode followed by 、.
         */
        TextView codeView;
        /**
         * Cleared to "" by bindSentenceSelectFill, so the row shows no separate question text.
         */
        TextView questionView;
        /**
         * EditText under the questionAnswer id. The binder disables it and fills it with the
         * recorded answer text.
         */
        EditText answerEdit;

        SentenceSelectFillHolder(View v) {
            super(v);
            essayLayout = v.findViewById(R.id.toLookEssay);
            numberView = v.findViewById(R.id.questionNum);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerEdit = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * holder/听力图片选择（图片选项）: audio button and four picture options.
     */
    static class ListenSelectImageHolder extends BaseExamHolder {
        /**
         * Shows the row code followed by 、, made visible by bindListenSelectImage.
         */
        TextView questionCode;
        /**
         * Shows the plain qname text of the row.
         */
        TextView question;
        /**
         * Play button. bindListenSelectImage shows an animated drawable while this row's position
         * equals activity.playingPosition, and the static button image otherwise.
         */
        ImageView questionListen;
        /**
         * RadioGroup cleared when the recorded choice is 0.
         */
        RadioGroup questionAnswer;
        /**
         * Frames wrapping each picture option. A frame is hidden with GONE when its option value
         * is blank.
         */
        FrameLayout optionLayout1, optionLayout2, optionLayout3, optionLayout4;
        /**
         * Radio buttons checked to mark the recorded choice. The binder gives them no label text.
         */
        RadioButton option1, option2, option3, option4;
        /**
         * Pictures that Glide loads from option1 to option4 after ApiEndpoints.buildWebUrl turns
         * each value into a full URL.
         */
        ImageView optionImage1, optionImage2, optionImage3, optionImage4;

        ListenSelectImageHolder(View v) {
            super(v);
            questionCode = v.findViewById(R.id.questionCode);
            question = v.findViewById(R.id.question);
            questionListen = v.findViewById(R.id.questionListen);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            optionLayout1 = v.findViewById(R.id.optionLay01);
            optionLayout2 = v.findViewById(R.id.optionLay02);
            optionLayout3 = v.findViewById(R.id.optionLay03);
            optionLayout4 = v.findViewById(R.id.optionLay04);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            option3 = v.findViewById(R.id.option3);
            option4 = v.findViewById(R.id.option4);
            optionImage1 = v.findViewById(R.id.optionImage1);
            optionImage2 = v.findViewById(R.id.optionImage2);
            optionImage3 = v.findViewById(R.id.optionImage3);
            optionImage4 = v.findViewById(R.id.optionImage4);
        }
    }

    /**
     * Passage choice row bound by bindReadSelect: passage link, bracketed number, sub-question
     * code and text, and four radio options A to D.
     */
    static class MultiChoiceHolder extends BaseExamHolder {
        /**
         * Tap target that calls showImagePopup with the outer row map.
         */
        LinearLayout essayLayout;
        /**
         * Shows the outer code in full-width brackets （ ）.
         */
        TextView numberText;
        /**
         * Shows itemCode from itemQuestion followed by 、.
         */
        TextView codeText;
        /**
         * Shows itemQuestion's sname, or "" when the check finds it empty.
         */
        TextView questionText;
        /**
         * Cleared by bindReadSelect when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D; each is hidden when its option text is empty and made unclickable when
         * shown.
         */
        RadioButton optionA;
        RadioButton optionB;
        RadioButton optionC;
        RadioButton optionD;

        MultiChoiceHolder(View itemView) {
            super(itemView);
            essayLayout = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            numberText = (TextView) itemView.findViewById(R.id.questionNum);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            optionA = (RadioButton) itemView.findViewById(R.id.option1);
            optionB = (RadioButton) itemView.findViewById(R.id.option2);
            optionC = (RadioButton) itemView.findViewById(R.id.option3);
            optionD = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Four-option row bound by bindSelectOne. That binder runs option text through Html.fromHtml
     * and shows sname as the question.
     */
    static class RadioFourHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Question text from sname.
         */
        TextView questionText;
        /**
         * Cleared when selectedOption is 0.
         */
        RadioGroup answerGroup;
        /**
         * Option buttons A to D, labelled, shown or hidden by bindSelectOne.
         */
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioFourHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Four-option row bound by bindSelectSame. Its lookups match RadioFourHolder, but
     * bindSelectSame writes its options as plain text.
     */
    static class RadioBankHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Plain sname text, or "" when empty.
         */
        TextView questionText;
        /**
         * Cleared when selectedOption is 0.
         */
        RadioGroup answerGroup;
        /**
         * Option buttons A to D, filled with plain text.
         */
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioBankHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Four-option row bound by bindSelectDiff, whose question text is only the placeholder (  ).
     */
    static class RadioDeckHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Always set to the placeholder (  ) by bindSelectDiff.
         */
        TextView questionText;
        /**
         * Cleared when selectedOption is 0.
         */
        RadioGroup answerGroup;
        /**
         * Option buttons A to D carrying the compared items as plain text.
         */
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioDeckHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Binds a passage choice row. The outer map supplies the bracketed code and the passage for
     * the popup. The nested itemQuestion map supplies the sub-question code, text, options and
     * recorded choice. With no itemQuestion the sub-question views are left as they are and only
     * the shared detail is refreshed.
     */
    static void bindReadSelect(final Context context, final ExamPagerResultActivity activity, final MultiChoiceHolder holder, int position, final Map<String, Object> map) {
        // Runs first on every bind, so a recycled holder never keeps another panel of bottomLayout
        // visible.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Wraps the raw code object in full-width brackets, using its own string form.
        holder.numberText.setText("（" + map.get("code") + "）");

        // A new listener replaces the old one on every bind, so a tap always opens the passage of
        // the map bound last to this holder.
        holder.essayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer map is passed because it holds the passage sname and the id used for
                // the popup footer.
                showImagePopup(context, activity, map);
            }
        });

        // Raw Map cast. itemQuestion must be a Map when present, or the cast throws.
        Map itemQuestion = (Map) map.get("itemQuestion");
        if (itemQuestion != null) {
            // itemCode is printed through string concatenation, so it appears in whatever text
            // form the map stores.
            holder.codeText.setText(itemQuestion.get("itemCode") + "、");
            // Concatenation turns a missing sname into text before TextUtils2.isEmpty looks at it.
            // When that check reports empty, the view gets "".
            holder.questionText.setText(TextUtils2.isEmpty(itemQuestion.get("sname") + "") ? "" : itemQuestion.get("sname") + "");

            // Each option repeats one pattern. A non-empty value gets its letter prefix, is shown
            // and is made unclickable, so the result page cannot change the recorded choice. An
            // empty value is hidden with GONE. With option3 empty and option4 "dog", C disappears
            // while the last button still reads "D. dog", so letters never shift.
            String A = itemQuestion.get("option1") + "";
            if (!TextUtils2.isEmpty(A)) {
                holder.optionA.setText("A. " + A);
                holder.optionA.setVisibility(View.VISIBLE);
                // Turning off clicks keeps taps from checking a different option on a finished
                // exam.
                holder.optionA.setClickable(false);
            } else {
                // GONE removes the button from the layout, so a missing option leaves no blank
                // gap.
                holder.optionA.setVisibility(View.GONE);
            }

            // Option B, same pattern as A.
            String B = itemQuestion.get("option2") + "";
            if (!TextUtils2.isEmpty(B)) {
                holder.optionB.setText("B. " + B);
                holder.optionB.setVisibility(View.VISIBLE);
                holder.optionB.setClickable(false);
            } else {
                holder.optionB.setVisibility(View.GONE);
            }

            // Option C, same pattern as A.
            String C = itemQuestion.get("option3") + "";
            if (!TextUtils2.isEmpty(C)) {
                holder.optionC.setText("C. " + C);
                holder.optionC.setVisibility(View.VISIBLE);
                holder.optionC.setClickable(false);
            } else {
                holder.optionC.setVisibility(View.GONE);
            }

            // Option D, same pattern as A.
            String D = itemQuestion.get("option4") + "";
            if (!TextUtils2.isEmpty(D)) {
                holder.optionD.setText("D. " + D);
                holder.optionD.setVisibility(View.VISIBLE);
                holder.optionD.setClickable(false);
            } else {
                holder.optionD.setVisibility(View.GONE);
            }

            // selectedOption must be a Double. The casts unbox it, so a missing value throws
            // NullPointerException and another boxed type throws ClassCastException. For example
            // 2.0 becomes 2, checks option B and shows B.
            int answer = (int) ((double) (Double) itemQuestion.get("selectedOption"));
            // 0 means unanswered, and 1 to 4 mean A to D. Any other value matches no case and
            // leaves the buttons and label untouched.
            switch (answer) {
                case 1:
                    holder.optionA.setChecked(true);
                    holder.selectedOptionView.setText("A");
                    break;
                case 2:
                    holder.optionB.setChecked(true);
                    holder.selectedOptionView.setText("B");
                    break;
                case 3:
                    holder.optionC.setChecked(true);
                    holder.selectedOptionView.setText("C");
                    break;
                case 4:
                    holder.optionD.setChecked(true);
                    holder.selectedOptionView.setText("D");
                    break;
                case 0:
                    // clearCheck removes any mark a reused holder still carries from an earlier
                    // row.
                    holder.answerGroup.clearCheck();
                    // Unanswered choice rows show 未做 as the selected answer.
                    holder.selectedOptionView.setText("未做");
                    break;
            }
        }
        // Runs even without itemQuestion. bindResultDetail then reads the answer fields from the
        // outer map.
        bindResultDetail(context, activity, holder, map);
    }

    /**
     * Fills the shared lower section that every binder here ends with: id, right answer, tag,
     * video link, analysis text, verdict, error report and the analysis toggle. rightOptionStr,
     * rightAnswer and judgeRes come from itemQuestion when the row has one. id, the tags,
     * grammarThreeId, analysis and showAnalysis always come from the outer map.
     */
    static void bindResultDetail(final Context context, final ExamPagerResultActivity activity, final BaseExamHolder holder, final Map<String, Object> map) {
        // Made visible on every bind, so a row always shows its id label in result mode.
        holder.idView.setVisibility(View.VISIBLE);
        // id must be a Double. For example 1024.0 becomes 1024 and the label reads 试题编号：1024. A
        // missing id throws NullPointerException here.
        holder.idView.setText("试题编号：" + ((int) ((double) (Double) map.get("id"))));

        // the answer data sits in the sub question if there is one, else in the row itself
        Map rightMap = (Map) map.get("itemQuestion");
        if (rightMap == null) {
            // Rows without a sub-question read their answer fields from themselves.
            rightMap = map;
        }
        String rightOption = "";
        // Concatenation first, so a missing field becomes text before the emptiness check replaces
        // it with "".
        rightOption = TextUtils2.isEmpty(rightMap.get("rightOptionStr") + "") ? "" : rightMap.get("rightOptionStr") + "";
        String rightAnswer = "";
        // Same normalisation for the free-text rightAnswer field.
        rightAnswer = TextUtils2.isEmpty(rightMap.get("rightAnswer") + "") ? "" : rightMap.get("rightAnswer") + "";
        // Prefers rightOptionStr, falls back to rightAnswer, and otherwise stays "". For example,
        // an empty rightOptionStr with rightAnswer "B" shows B. Both empty shows nothing.
        rightOption = (TextUtils2.isEmpty(rightOption) ? (TextUtils2.isEmpty(rightAnswer) ? rightOption : rightAnswer) : rightOption);
        // Forced visible even when the text ends up empty.
        holder.rightOptionView.setVisibility(View.VISIBLE);
        holder.rightOptionView.setText(rightOption);

        // Takes the first non-empty tag in a fixed order. With grammarTag and listenTag empty and
        // oralTag "连读", the view shows 连读, even if readTag is also set. The final else clears text
        // left over from a previous row.
        if (!TextUtils2.isEmpty(map.get("grammarTag") + "")) {
            holder.grammarTagView.setText(map.get("grammarTag") + "");
        } else if (!TextUtils2.isEmpty(map.get("listenTag") + "")) {
            holder.grammarTagView.setText(map.get("listenTag") + "");
        } else if (!TextUtils2.isEmpty(map.get("oralTag") + "")) {
            holder.grammarTagView.setText(map.get("oralTag") + "");
        } else if (!TextUtils2.isEmpty(map.get("readTag") + "")) {
            holder.grammarTagView.setText(map.get("readTag") + "");
        } else if (!TextUtils2.isEmpty(map.get("writeTag") + "")) {
            holder.grammarTagView.setText(map.get("writeTag") + "");
        } else if (!TextUtils2.isEmpty(map.get("grammar") + "")) {
            holder.grammarTagView.setText(map.get("grammar") + "");
        } else {
            // Clearing is needed because a recycled holder would otherwise keep the last row's
            // tag.
            holder.grammarTagView.setText("");
        }

        // A missing grammarThreeId counts as 0 and hides the video link. A present value must be a
        // Double, and for example 57.0 becomes 57.
        int grammarThreeId = (map.get("grammarThreeId") == null ? 0 : (int) ((double) (Double) map.get("grammarThreeId")));
        if (grammarThreeId > 0) {
            holder.toPlayGrammarLayout.setVisibility(View.VISIBLE);
            // A new listener is set on each bind. It reads the map and the tag view at click time,
            // so it always uses the row bound last to this holder.
            holder.toPlayGrammarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity's exam type travels under QuestionTypes.ExamPagerExtraKey along
                    // with the id and the tag.
                    int type = activity.getExamType();
                    Intent intent = new Intent(context, ExamPagerResultVideoActivity.class);
                    intent.putExtra(QuestionTypes.ExamPagerExtraKey, type);
                    // The id is read from the map again at click time, with the same Double
                    // unboxing as above.
                    intent.putExtra("grammarThreeId", (int) ((double) (Double) map.get("grammarThreeId")));
                    // The tag is taken from the view, so it is whichever tag the chain above
                    // chose.
                    intent.putExtra("grammarTag", holder.grammarTagView.getText().toString());
                    // Started from the passed Context, not the activity.
                    context.startActivity(intent);
                }
            });
        } else {
            holder.toPlayGrammarLayout.setVisibility(View.GONE);
            // Removing the listener stops a recycled holder from opening the previous row's video
            // when the hidden link is shown again later.
            holder.toPlayGrammarLayout.setOnClickListener(null);
        }

        // Shows analysis or "", using the same concatenate-then-check step as the other text
        // fields.
        holder.analysisView.setText(TextUtils2.isEmpty(map.get("analysis") + "") ? "" : map.get("analysis") + "");

        // judgeRes is read from rightMap, so passage rows show the sub-question's verdict. It must
        // be a Double. 0, 1 and 2 select unanswered, right and wrong. Other values leave the
        // previous icon and text as they were.
        int questionResult = (int) ((double) (Double) rightMap.get("judgeRes"));
        switch (questionResult) {
            // not answered
            case 0:
                // Unanswered: ask glyph and 未做, both in the yellow colour resource.
                holder.resultIconView.setText(R.string.ask_bg);
                holder.resultIconView.setTextColor(context.getResources().getColor(R.color.yellow));
                holder.resultTextView.setText("未做");
                holder.resultTextView.setTextColor(context.getResources().getColor(R.color.yellow));
                break;
            // right
            case 1:
                // Right: right glyph and 正确 in green.
                holder.resultIconView.setText(R.string.right_bg);
                holder.resultIconView.setTextColor(context.getResources().getColor(R.color.green));
                holder.resultTextView.setText("正确");
                holder.resultTextView.setTextColor(context.getResources().getColor(R.color.green));
                break;
            // wrong
            case 2:
                // Wrong: wrong glyph and 错误 in red.
                holder.resultIconView.setText(R.string.wrong_bg);
                holder.resultIconView.setTextColor(context.getResources().getColor(R.color.red));
                holder.resultTextView.setText("错误");
                holder.resultTextView.setTextColor(context.getResources().getColor(R.color.red));
                break;
        }

        // Replaced on every bind. A tap sends the whole map as data and modelName as qname to
        // ErrorReportActivity.
        holder.reportErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ErrorReportActivity.class);
                // The cast needs the map object to implement Serializable, as HashMap does;
                // otherwise it throws when tapped. Changes the report screen makes to its copy do
                // not come back to this map.
                intent.putExtra("data", (Serializable) map);
                // Concatenation sends a missing modelName as the text null.
                intent.putExtra("qname", "" + map.get("modelName"));
                context.startActivity(intent);
            }
        });

        // The expanded state lives in the map, not the holder, so it survives recycling and
        // scrolling. A missing flag means collapsed. A present flag must be a Boolean, or the cast
        // throws.
        boolean showAnalysis = (map.get("showAnalysis") == null ? false : (boolean) map.get("showAnalysis"));
        if (showAnalysis) {
            // Open state: analysis shown, label 收起, up arrow.
            holder.analysisLayout.setVisibility(View.VISIBLE);
            holder.toOpenAnalysisNameView.setText("收起");
            holder.toOpenAnalysisIconView.setText(R.string.arrow_up);
        } else {
            // Closed state: analysis hidden, label 查看解析, down arrow.
            holder.analysisLayout.setVisibility(View.GONE);
            holder.toOpenAnalysisNameView.setText("查看解析");
            holder.toOpenAnalysisIconView.setText(R.string.arrow_down);
        }
        // The tap changes only the stored flag and then refreshes the activity's list. The
        // expanded look is drawn by the block above when this method runs again for the row.
        holder.toOpenAnalysisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the flag fresh from the map, not from the outer local captured at bind
                // time, so repeated taps alternate true, false, true.
                boolean showAnalysis = (map.get("showAnalysis") == null ? false : (boolean) map.get("showAnalysis"));
                if (showAnalysis) {
                    map.put("showAnalysis", false);
                } else {
                    map.put("showAnalysis", true);
                }
                // The activity rebinds the list, and that redraw is what actually opens or closes
                // the analysis block.
                activity.refreshAdapter();
            }
        });
    }

    /**
     * Binds a four-option row that compares items. The prompt is only the blank (  ); all content
     * is in the plain-text options read from the top-level map, and the recorded choice is marked
     * in the group.
     */
    static void bindSelectDiff(final Context context, final ExamPagerResultActivity activity, final RadioDeckHolder holder, int position, final Map<String, Object> map) {
        // Switches bottomLayout to the result panel before anything else is written.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Row code plus the Chinese enumeration comma, in the code object's own text form.
        holder.codeView.setText(map.get("code") + "、");
        // Made visible on each bind, so it shows whatever state a recycled view was in.
        holder.codeView.setVisibility(View.VISIBLE);
        // Fixed placeholder. This type has no question text of its own.
        holder.questionText.setText("(  )");

        // Concatenation turns a missing option into text before the emptiness check decides
        // whether the button is shown.
        String A = map.get("option1") + "";
        if (!TextUtils2.isEmpty(A)) {
            holder.option1Button.setText("A. " + A);
            holder.option1Button.setVisibility(View.VISIBLE);
            // Unclickable so the finished answer cannot be changed by a tap.
            holder.option1Button.setClickable(false);
        } else {
            // An empty option leaves its slot GONE. The following buttons keep their own letters.
            holder.option1Button.setVisibility(View.GONE);
        }

        // Option B, handled like A.
        String B = map.get("option2") + "";
        if (!TextUtils2.isEmpty(B)) {
            holder.option2Button.setText("B. " + B);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        } else {
            holder.option2Button.setVisibility(View.GONE);
        }

        // Option C, handled like A.
        String C = map.get("option3") + "";
        if (!TextUtils2.isEmpty(C)) {
            holder.option3Button.setText("C. " + C);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        } else {
            holder.option3Button.setVisibility(View.GONE);
        }

        // Option D, handled like A.
        String D = map.get("option4") + "";
        if (!TextUtils2.isEmpty(D)) {
            holder.option4Button.setText("D. " + D);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        } else {
            holder.option4Button.setVisibility(View.GONE);
        }

        // selectedOption must be a Double. The casts unbox it and truncate, so 4.0 becomes 4 and
        // checks D.
        int answer = (int) ((double) (Double) map.get("selectedOption"));
        // 1 to 4 check A to D and print the letter, and 0 clears the group and prints 未做. Other
        // values change nothing.
        switch (answer) {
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
                // Removes any check a reused holder carried, so an unanswered row shows no option
                // marked.
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }
        // Hands the same map to the shared detail binder for the id, answer, verdict and analysis.
        bindResultDetail(context, activity, holder, map);
    }

    /**
     * Like bindSelectDiff, but it shows sname as the question and runs every option through
     * Html.fromHtml. Markup stored in an option is rendered as formatting, not printed as tags.
     */
    static void bindSelectOne(final Context context, final ExamPagerResultActivity activity, final RadioFourHolder holder, int position, final Map<String, Object> map) {
        // Result panel first, as in every binder.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Row code plus 、.
        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // sname is shown as plain text, or "" when the emptiness check rejects it.
        holder.questionText.setText(TextUtils2.isEmpty(map.get("sname") + "") ? "" : map.get("sname") + "");

        // Emptiness is checked on the raw text before any HTML parsing.
        String A = map.get("option1") + "";
        if (!TextUtils2.isEmpty(A)) {
            // The letter prefix is part of the HTML string, so "A. " is parsed together with the
            // option markup.
            holder.option1Button.setText(Html.fromHtml("A. " + A));
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        } else {
            holder.option1Button.setVisibility(View.GONE);
        }

        // Option B, HTML like A.
        String B = map.get("option2") + "";
        if (!TextUtils2.isEmpty(B)) {
            holder.option2Button.setText(Html.fromHtml("B. " + B));
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        } else {
            holder.option2Button.setVisibility(View.GONE);
        }

        // Option C, HTML like A.
        String C = map.get("option3") + "";
        if (!TextUtils2.isEmpty(C)) {
            holder.option3Button.setText(Html.fromHtml("C. " + C));
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        } else {
            holder.option3Button.setVisibility(View.GONE);
        }

        // Option D, HTML like A.
        String D = map.get("option4") + "";
        if (!TextUtils2.isEmpty(D)) {
            holder.option4Button.setText(Html.fromHtml("D. " + D));
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        } else {
            holder.option4Button.setVisibility(View.GONE);
        }

        // Unboxes the Double recorded answer. For example 1.0 checks A and shows A.
        int answer = (int) ((double) (Double) map.get("selectedOption"));
        // 0 clears the group and shows 未做. Values outside 0 to 4 leave the views as they were.
        switch (answer) {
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
        // Shared detail section comes last, so its fields reflect this same map.
        bindResultDetail(context, activity, holder, map);
    }

    /**
     * Four-option row with plain-text options and sname as the question. Otherwise it has the same
     * flow as bindSelectOne.
     */
    static void bindSelectSame(final Context context, final ExamPagerResultActivity activity, final RadioBankHolder holder, int position, final Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // sname shown as plain text, or "" when empty.
        holder.questionText.setText(TextUtils2.isEmpty(map.get("sname") + "") ? "" : map.get("sname") + "");

        // Option A, plain text, hidden when empty.
        String A = map.get("option1") + "";
        if (!TextUtils2.isEmpty(A)) {
            holder.option1Button.setText("A. " + A);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        } else {
            holder.option1Button.setVisibility(View.GONE);
        }

        // Option B, plain text.
        String B = map.get("option2") + "";
        if (!TextUtils2.isEmpty(B)) {
            holder.option2Button.setText("B. " + B);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        } else {
            holder.option2Button.setVisibility(View.GONE);
        }

        // Option C, plain text.
        String C = map.get("option3") + "";
        if (!TextUtils2.isEmpty(C)) {
            holder.option3Button.setText("C. " + C);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        } else {
            holder.option3Button.setVisibility(View.GONE);
        }

        // Option D, plain text.
        String D = map.get("option4") + "";
        if (!TextUtils2.isEmpty(D)) {
            holder.option4Button.setText("D. " + D);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        } else {
            holder.option4Button.setVisibility(View.GONE);
        }

        // Option B was already made unclickable above whenever it is shown, so this repeats that
        // state.
        holder.option2Button.setClickable(false);

        // Recorded answer, unboxed from a Double. For example 3.0 checks C.
        int answer = (int) ((double) (Double) map.get("selectedOption"));
        // Only 0 to 4 are handled, and other values leave the views untouched.
        switch (answer) {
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
        // Shared detail section with the same map.
        bindResultDetail(context, activity, holder, map);
    }

    /**
     * Four-option row whose question text is the cname value, shown as given with no emptiness
     * check. Option visibility here is decided by TextUtils2.isBlank, not isEmpty.
     */
    static void bindSentenceChoice(Context ctx, ExamPagerResultActivity p, RadioBoardHolder h, int pos,
                                   Map<String, Object> row) {
        // Local aliases for the panel switch; the effect matches the showOnlyChild call in the
        // other binders.
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Leaves only the result panel visible in the bottom frame.
        showOnlyChild(v, r);

        // Row code plus 、.
        h.codeView.setText(row.get("code") + "、");
        // Made visible on every bind.
        h.codeView.setVisibility(View.VISIBLE);
        // cname goes to the view as plain text through concatenation.
        h.questionView.setText("" + row.get("cname"));

        // Concatenation first, so a missing option becomes text before the blank check.
        String o1 = "" + row.get("option1");
        // A non-blank option gets its letter and is shown unclickable; a blank one is hidden with
        // GONE.
        if (!TextUtils2.isBlank(o1)) {
            h.option1Button.setText("A. " + o1);
            h.option1Button.setVisibility(View.VISIBLE);
            h.option1Button.setClickable(false);
        } else {
            h.option1Button.setVisibility(View.GONE);
        }

        // Option B, same pattern.
        String o2 = "" + row.get("option2");
        if (!TextUtils2.isBlank(o2)) {
            h.option2Button.setText("B. " + o2);
            h.option2Button.setVisibility(View.VISIBLE);
            h.option2Button.setClickable(false);
        } else {
            h.option2Button.setVisibility(View.GONE);
        }

        // Option C, same pattern.
        String o3 = "" + row.get("option3");
        if (!TextUtils2.isBlank(o3)) {
            h.option3Button.setText("C. " + o3);
            h.option3Button.setVisibility(View.VISIBLE);
            h.option3Button.setClickable(false);
        } else {
            h.option3Button.setVisibility(View.GONE);
        }

        // Option D, same pattern.
        String o4 = "" + row.get("option4");
        if (!TextUtils2.isBlank(o4)) {
            h.option4Button.setText("D. " + o4);
            h.option4Button.setVisibility(View.VISIBLE);
            h.option4Button.setClickable(false);
        } else {
            h.option4Button.setVisibility(View.GONE);
        }

        // Unboxes the Double with doubleValue() and truncates. For example 4.0 checks D. A null
        // value throws NullPointerException.
        int selected = (int) ((Double) row.get("selectedOption")).doubleValue();
        // Case order differs from the other binders, but the mapping is the same: 0 unanswered, 1
        // to 4 for A to D.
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
            // Empty default, so numbers outside 0 to 4 leave the buttons and label as they were.
            default:
        }

        // Shared detail section with the row map.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Four-option row with sname as the question. A blank sname is replaced with "" before
     * display. Options use the isBlank check and plain text.
     */
    static void bindSentenceEnglish(Context ctx, ExamPagerResultActivity p, RadioListHolder h, int pos,
                                    Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Result panel first.
        showOnlyChild(v, r);

        // Row code plus 、.
        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        // Concatenation turns a missing sname into text, which the blank check below then
        // replaces.
        String question = "" + row.get("sname");
        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        // Plain text; no HTML parsing here.
        h.questionView.setText(question);

        // Option A, shown with its letter when not blank.
        String o1 = "" + row.get("option1");
        if (!TextUtils2.isBlank(o1)) {
            h.option1Button.setText("A. " + o1);
            h.option1Button.setVisibility(View.VISIBLE);
            h.option1Button.setClickable(false);
        } else {
            h.option1Button.setVisibility(View.GONE);
        }

        // Option B.
        String o2 = "" + row.get("option2");
        if (!TextUtils2.isBlank(o2)) {
            h.option2Button.setText("B. " + o2);
            h.option2Button.setVisibility(View.VISIBLE);
            h.option2Button.setClickable(false);
        } else {
            h.option2Button.setVisibility(View.GONE);
        }

        // Option C.
        String o3 = "" + row.get("option3");
        if (!TextUtils2.isBlank(o3)) {
            h.option3Button.setText("C. " + o3);
            h.option3Button.setVisibility(View.VISIBLE);
            h.option3Button.setClickable(false);
        } else {
            h.option3Button.setVisibility(View.GONE);
        }

        // Option D.
        String o4 = "" + row.get("option4");
        if (!TextUtils2.isBlank(o4)) {
            h.option4Button.setText("D. " + o4);
            h.option4Button.setVisibility(View.VISIBLE);
            h.option4Button.setClickable(false);
        } else {
            h.option4Button.setVisibility(View.GONE);
        }

        // Double unboxed and truncated. For example 2.0 checks B and shows B.
        int selected = (int) ((Double) row.get("selectedOption")).doubleValue();
        // 0 clears and prints 未做, and 1 to 4 check A to D. The empty default ignores other values.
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

        // Shared detail section.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Typed-answer row. It shows sname as the question, disables the EditText, and copies the
     * recorded text into both the field and the result label.
     */
    static void bindSentenceFillFrom(Context ctx, ExamPagerResultActivity p, SentenceFillFromHolder h, int pos,
                                     Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Result panel first.
        showOnlyChild(v, r);

        // Row code plus 、.
        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        // Concatenation turns a missing sname into text before the blank check.
        String question = "" + row.get("sname");

        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        // Plain text question.
        h.questionView.setText(question);

        // A disabled EditText takes no focus or typing, so the shown answer stays as recorded.
        h.answerInput.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        // Either condition clears the text. Java string concatenation turns a
        // missing value into the text "null", and a numeric value keeps its own text form.
        if (TextUtils2.isBlank(selectedOption) || "0".equals(selectedOption)) {
            selectedOption = "";
        }

        // The same cleaned text goes to the field and to selectedOptionView. An unanswered fill
        // row shows both empty, whereas choice rows show 未做.
        h.answerInput.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        // Shared detail section.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Same flow as bindSentenceFillFrom, using SentenceFillHolder's differently named fields.
     */
    static void bindSentenceFill(Context ctx, ExamPagerResultActivity p, SentenceFillHolder h, int pos,
                                 Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Result panel first.
        showOnlyChild(v, r);

        // Row code plus 、.
        h.codeText.setText(row.get("code") + "、");
        h.codeText.setVisibility(View.VISIBLE);

        // Question from sname, replaced with "" when blank.
        String question = "" + row.get("sname");

        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        h.questionText.setText(question);

        // Disabled so the recorded answer cannot be edited.
        h.answerEdit.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        // Blank text and the literal "0" both count as unanswered and give "". A recorded "apple"
        // is shown unchanged.
        if (TextUtils2.isBlank(selectedOption) || "0".equals(selectedOption)) {
            selectedOption = "";
        }

        // Field and label always get the same text.
        h.answerEdit.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        // Shared detail section.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Typed-answer row bound the same way as the other fill rows, on CodeInputHolder.
     */
    static void bindSentenceFillInitial(Context ctx, ExamPagerResultActivity p, CodeInputHolder h, int pos,
                                        Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Result panel first.
        showOnlyChild(v, r);

        // Row code plus 、.
        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        // Question from sname, replaced with "" when blank.
        String question = "" + row.get("sname");

        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        h.questionView.setText(question);

        // Disabled, read-only display.
        h.answerInput.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        // Blank or "0" becomes "", and any other text is kept.
        if (TextUtils2.isBlank(selectedOption) || "0".equals(selectedOption)) {
            selectedOption = "";
        }

        // Field and label mirror each other.
        h.answerInput.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        // Shared detail section.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Typed-answer row bound the same way as the other fill rows, on FillBlankHolder.
     */
    static void bindSentenceFillPattern(Context ctx, ExamPagerResultActivity p, FillBlankHolder h, int pos,
                                        Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Result panel first.
        showOnlyChild(v, r);

        // Row code plus 、.
        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        // Question from sname, replaced with "" when blank.
        String question = "" + row.get("sname");

        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        h.questionView.setText(question);

        // Disabled, read-only display.
        h.answerInput.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        // Blank or "0" becomes "".
        if (TextUtils2.isBlank(selectedOption) || "0".equals(selectedOption)) {
            selectedOption = "";
        }

        // Field and label mirror each other.
        h.answerInput.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        // Shared detail section.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Passage item answered by picking a lettered option. Only the chosen letter reaches
     * selectedOptionView; no option views are bound and the question text is cleared. The outer
     * row keeps the code and the passage for the popup.
     */
    static void bindSentenceFillSelect(Context ctx, ExamPagerResultActivity p, EssayHolder h, int pos,
                                       Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Result panel first.
        showOnlyChild(v, r);

        // Outer code in full-width brackets.
        h.numberView.setText("（" + row.get("code") + "）");
        // Lambda listener replaced on each bind. It opens the outer row's sname HTML with its id
        // footer.
        h.essayLayout.setOnClickListener(view -> {
            showImagePopup(ctx, p, row);
        });

        // Unchecked cast. itemQuestion must be a Map when present, and without it only the number,
        // link and shared detail change.
        Map<String, Object> questionAnswerRecord = (Map<String, Object>) row.get("itemQuestion");

        if (questionAnswerRecord != null) {
            // Sub-question code plus 、.
            h.codeView.setText(questionAnswerRecord.get("itemCode") + "、");
            // Cleared, so the row shows only number and code.
            h.questionView.setText("");

            // Position i holds the letter for choice i + 1.
            String[] options = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                    "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

            // Double unboxed and truncated. For example 5.0 becomes 5.
            int selectedQuestionAnswer = (int) ((Double) questionAnswerRecord.get("selectedOption")).doubleValue();

            if (selectedQuestionAnswer == 0) {
                // 0 shows 未做.
                h.selectedOptionView.setText("未做");
            } else {
                // Choice n maps to options[n - 1], so 5 gives E. Values below 0 or above 26 fall
                // outside the array and throw ArrayIndexOutOfBoundsException.
                h.selectedOptionView.setText("" + options[selectedQuestionAnswer - 1]);
            }

        }

        // Shared detail section, which picks up rightOptionStr and judgeRes from itemQuestion.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Typed-answer row whose question is qname, passed to setText as a plain String with no blank
     * check. A TextView shows any markup in it as literal characters.
     */
    static void bindSentenceFillTrain(Context ctx, ExamPagerResultActivity p, EssayTextHolder h, int pos,
                                      Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Result panel first.
        showOnlyChild(v, r);

        // Row code plus 、.
        h.codeText.setText(row.get("code") + "、");
        h.codeText.setVisibility(View.VISIBLE);

        // Concatenation turns a missing qname into text.
        String html = "" + row.get("qname");
        h.questionText.setText(html);

        // Disabled, read-only display.
        h.answerEdit.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        // Blank or "0" becomes "".
        if (TextUtils2.isBlank(selectedOption) || "0".equals(selectedOption)) {
            selectedOption = "";
        }

        // Field and label mirror each other.
        h.answerEdit.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        // Shared detail section.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Typed-answer row with qname as its question, bound like bindSentenceFillTrain on
     * SentenceFillWrongHolder.
     */
    static void bindSentenceFillWrong(Context ctx, ExamPagerResultActivity p, SentenceFillWrongHolder h, int pos,
                                      Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Result panel first.
        showOnlyChild(v, r);

        // Row code plus 、.
        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        // qname shown as plain text without a blank check.
        String html = "" + row.get("qname");
        h.questionView.setText(html);

        // Disabled, read-only display.
        h.answerInput.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        // Blank or "0" becomes "".
        if (TextUtils2.isBlank(selectedOption) || "0".equals(selectedOption)) {
            selectedOption = "";
        }

        // Field and label mirror each other.
        h.answerInput.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        // Shared detail section.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Passage item answered with a letter, bound the same way as bindSentenceFillSelect on
     * EssayLayoutHolder. Only the letter label is written; the RadioGroup is not touched.
     */
    static void bindSentencePair(Context ctx, ExamPagerResultActivity p, EssayLayoutHolder h, int pos,
                                 Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Result panel first.
        showOnlyChild(v, r);

        // Outer code in full-width brackets.
        h.numberView.setText("（" + row.get("code") + "）");
        // Opens the passage popup for the outer row; replaced on each bind.
        h.essayLayout.setOnClickListener(view -> {
            showImagePopup(ctx, p, row);
        });

        // Unchecked cast; the sub-question record must be a Map when present.
        Map<String, Object> questionAnswerRecord = (Map<String, Object>) row.get("itemQuestion");

        if (questionAnswerRecord != null) {
            // Sub-question code plus 、.
            h.codeView.setText(questionAnswerRecord.get("itemCode") + "、");
            // Question text cleared.
            h.questionView.setText("");

            // Letters for choices 1 and up, at index choice - 1.
            String[] options = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
                    "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

            // Double unboxed and truncated. For example 1.0 becomes 1.
            int selectedQuestionAnswer = (int) ((Double) questionAnswerRecord.get("selectedOption")).doubleValue();

            if (selectedQuestionAnswer == 0) {
                // 0 shows 未做.
                h.selectedOptionView.setText("未做");
            } else {
                // Choice 3 shows C. Values outside 1 to 26 (other than 0) throw
                // ArrayIndexOutOfBoundsException.
                h.selectedOptionView.setText("" + options[selectedQuestionAnswer - 1]);
            }

        }

        // Shared detail section.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Passage item with a typed answer kept in itemQuestion. Without itemQuestion, only the
     * number, popup link and shared detail are refreshed.
     */
    static void bindSentenceSelectFill(Context ctx, ExamPagerResultActivity p, SentenceSelectFillHolder h, int pos,
                                       Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Result panel first.
        showOnlyChild(v, r);

        // Outer code in full-width brackets.
        h.numberView.setText("（" + row.get("code") + "）");
        // Popup listener replaced on each bind.
        h.essayLayout.setOnClickListener(view -> {
            showImagePopup(ctx, p, row);
        });

        // Unchecked cast to the sub-question map.
        Map<String, Object> questionAnswerRecord = (Map<String, Object>) row.get("itemQuestion");

        if (questionAnswerRecord != null) {
            // Sub-question code plus 、.
            h.codeView.setText(questionAnswerRecord.get("itemCode") + "、");
            // Question text cleared.
            h.questionView.setText("");

            // Disabled inside the branch, so a holder bound without itemQuestion keeps its earlier
            // enabled state.
            h.answerEdit.setEnabled(false);

            // The typed answer comes from the sub-question, not the outer row.
            String selectedOption = "" + questionAnswerRecord.get("selectedOption");
            // Blank or "0" becomes "".
            if (TextUtils2.isBlank(selectedOption) || "0".equals(selectedOption)) {
                selectedOption = "";
            }

            // Label and field mirror each other.
            h.selectedOptionView.setText(selectedOption);
            h.answerEdit.setText(selectedOption);
        }

        // Shared detail section.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Row with two texts: the translation field on top and sname below, then the disabled answer
     * box. The two text views use ids question1 and question2.
     */
    static void bindSentenceTransFill(Context ctx, ExamPagerResultActivity p, DualTextInputHolder h, int pos,
                                      Map<String, Object> row) {
        FrameLayout v = h.bottomLayout;
        View r = h.resultLayout;
        // Result panel first.
        showOnlyChild(v, r);

        // Row code plus 、.
        h.codeView.setText(row.get("code") + "、");
        h.codeView.setVisibility(View.VISIBLE);

        // translation is shown as plain text without a blank check.
        String html = "" + row.get("translation");
        h.questionView1.setText(html);

        // sname is checked, and replaced with "" when blank.
        String question = "" + row.get("sname");

        if (TextUtils2.isBlank(question)) {
            question = "";
        }

        // Second text view shows the cleaned sname.
        h.questionView2.setText(question);

        // Disabled, read-only display.
        h.answerInput.setEnabled(false);

        String selectedOption = "" + row.get("selectedOption");
        // Blank or "0" becomes "".
        if (TextUtils2.isBlank(selectedOption) || "0".equals(selectedOption)) {
            selectedOption = "";
        }

        // Field and label mirror each other.
        h.answerInput.setText(selectedOption);
        h.selectedOptionView.setText(selectedOption);

        // Shared detail section.
        bindResultDetail(ctx, p, h, row);
    }

    /**
     * Four-option holder used by bindSentenceChoice, with codeView and questionView names.
     */
    static class RadioBoardHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Shows cname.
         */
        TextView questionView;
        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D.
         */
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

    /**
     * Four-option holder used by bindSentenceEnglish; same lookups as RadioBoardHolder.
     */
    static class RadioListHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Shows sname or "".
         */
        TextView questionView;
        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D.
         */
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
     * Essay row with a jump view (toLookEssay), a number view and a RadioGroup, but no option
     * buttons. Any options inside the group are reached through the group itself.
     */
    static class EssayHolder extends BaseExamHolder {
        /**
         * Passage link opening the popup.
         */
        LinearLayout essayLayout;
        /**
         * Outer code in full-width brackets.
         */
        TextView numberView;
        /**
         * Sub-question code plus 、.
         */
        TextView codeView;
        /**
         * Cleared by the binder.
         */
        TextView questionView;
        RadioGroup answerGroup;

        /**
         * Same ids as the passage choice layouts, but no option buttons are looked up.
         */
        EssayHolder(View v) {
            super(v);
            essayLayout = v.findViewById(R.id.toLookEssay);
            numberView = v.findViewById(R.id.questionNum);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerGroup = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Same lookups as EssayHolder. bindSentencePair writes the number, code, cleared question and
     * letter label.
     */
    static class EssayLayoutHolder extends BaseExamHolder {
        /**
         * Passage link opening the popup.
         */
        LinearLayout essayLayout;
        /**
         * Outer code in full-width brackets.
         */
        TextView numberView;
        /**
         * Sub-question code plus 、.
         */
        TextView codeView;
        /**
         * Cleared by bindSentencePair.
         */
        TextView questionView;
        /**
         * Looked up but not written by bindSentencePair.
         */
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
     * Typed-answer row with the same lookups as CodeInputHolder, FillBlankHolder and
     * SentenceFillWrongHolder. Each is kept as its own type so each can be bound by its own rules.
     */
    static class SentenceFillFromHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Question from sname.
         */
        TextView questionView;
        /**
         * Disabled answer field holding the recorded text.
         */
        EditText answerInput;

        SentenceFillFromHolder(View v) {
            super(v);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerInput = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Typed-answer holder bound by bindSentenceFillInitial.
     */
    static class CodeInputHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Question from sname.
         */
        TextView questionView;
        /**
         * Disabled field with the recorded answer.
         */
        EditText answerInput;

        CodeInputHolder(View v) {
            super(v);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerInput = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Typed-answer holder bound by bindSentenceFillPattern.
     */
    static class FillBlankHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Question from sname.
         */
        TextView questionView;
        /**
         * Disabled field with the recorded answer.
         */
        EditText answerInput;

        FillBlankHolder(View v) {
            super(v);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerInput = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Typed-answer holder bound by bindSentenceFill; its fields use the Text/Edit naming.
     */
    static class SentenceFillHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeText;
        /**
         * Question from sname.
         */
        TextView questionText;
        /**
         * Disabled field with the recorded answer.
         */
        EditText answerEdit;

        SentenceFillHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            answerEdit = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Typed-answer holder bound by bindSentenceFillTrain, whose question comes from qname.
     */
    static class EssayTextHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeText;
        /**
         * Shows qname as plain text.
         */
        TextView questionText;
        /**
         * Disabled field with the recorded answer.
         */
        EditText answerEdit;

        EssayTextHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            answerEdit = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Typed-answer holder bound by bindSentenceFillWrong.
     */
    static class SentenceFillWrongHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Shows qname as plain text.
         */
        TextView questionView;
        /**
         * Disabled field with the recorded answer.
         */
        EditText answerInput;

        SentenceFillWrongHolder(View v) {
            super(v);
            codeView = v.findViewById(R.id.questionCode);
            questionView = v.findViewById(R.id.question);
            answerInput = v.findViewById(R.id.questionAnswer);
        }
    }

    //单选，四个选项
    static class RadioRowHolder extends BaseExamHolder{
        /**
         * Row code view of RadioRowHolder, the holder that bindTransEn fills.
         */
        TextView codeView;
        /**
         * Shows wname.
         */
        TextView questionText;

        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D, filled through Html.fromHtml by bindTransEn.
         */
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
     * Binds an English-prompt four-option row. wname is the question, and each option goes through
     * Html.fromHtml so stored markup renders. The numbered step comments mark the order every
     * choice binder here follows: panel, number and question, options, answer, detail.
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
        // Made visible on each bind.
        holder.codeView.setVisibility(View.VISIBLE);
        // wname is shown as given, without the emptiness check other binders apply.
        holder.questionText.setText("" + item.get("wname"));

        //2.四个选项：只管显示；
        String ss = "" + item.get("option1");
        // One reused local ss carries each option in turn. An empty value hides that button, and a
        // filled one is labelled and made unclickable.
        if(!TextUtils2.isEmpty(ss)){
            // The letter prefix is parsed together with the option HTML.
            holder.option1Button.setText(Html.fromHtml("A. " + ss));
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }
        // Option B from option2.
        ss = "" + item.get("option2");
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText(Html.fromHtml("B. " + ss));
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        // Option C from option3.
        ss= "" + item.get("option3");
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText(Html.fromHtml("C. " + ss));
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }
        // Option D from option4.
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
        // op comes from (int)(double) on the Object, which casts to Double and unboxes. For
        // example 3.0 gives 3, checks C and shows C. A missing value throws NullPointerException.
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
                // Clears any check a recycled holder still carries.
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
        // Made visible on each bind.
        holder.codeView.setVisibility(View.VISIBLE);
        // cname is the prompt, shown as plain text without an emptiness check.
        holder.questionText.setText("" + item.get("cname"));

        //2.四个选项：只管显示；
        String ss = "" + item.get("option1");
        // Options here are plain text, unlike the HTML options of bindTransEn.
        if(!TextUtils2.isEmpty(ss)){
            holder.option1Button.setText("A. " + ss);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }
        // Option B from option2.
        ss = "" + item.get("option2");
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText("B. " + ss);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        // Option C from option3.
        ss= "" + item.get("option3");
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText("C. " + ss);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }
        // Option D from option4.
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
        // Recorded choice, unboxed from a Double. 0 clears and shows 未做, and 1 to 4 check A to D.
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
                // Clears marks left by an earlier row.
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //音标辨析，四个选项
    static class RadioColumnHolder extends BaseExamHolder{
        /**
         * Row code view of RadioColumnHolder, the holder bindSoundMarkDiff fills.
         */
        TextView codeView;
        /**
         * Set to the placeholder (  ).
         */
        TextView questionText;

        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D, filled as HTML.
         */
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
     * Binds a phonetic-difference row. The question is only the blank (  ), and the options are
     * parsed with Html.fromHtml so markup in them renders.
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
        // Made visible on each bind.
        holder.codeView.setVisibility(View.VISIBLE);
        // Fixed placeholder; the content is in the options.
        holder.questionText.setText("(  )");

        //2.四个选项：只管显示；

        //选项1
        String ss = "" + item.get("option1");
        // Option A shown as HTML when the raw text is not empty.
        if(!TextUtils2.isEmpty(ss)){
            holder.option1Button.setText(Html.fromHtml("A. " + ss));
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }

        // Option B.
        ss = "" + item.get("option2");
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText(Html.fromHtml("B. " + ss));
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        // Option C.
        ss= "" + item.get("option3");
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText(Html.fromHtml("C. " + ss));
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }
        // Option D.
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
        // Recorded choice from the Double. For example 2.0 checks B.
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
                // Clears marks left by an earlier row.
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //音标相同，四个选项
    static class RadioStripHolder extends BaseExamHolder{
        /**
         * Row code view of RadioStripHolder, the holder bindSoundMarkSame fills.
         */
        TextView codeView;
        /**
         * Shows sname parsed as HTML.
         */
        TextView questionText;

        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D, filled as HTML.
         */
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Looks up the same ids as the other four-option holders.
         */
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
        // Made visible on each bind.
        holder.codeView.setVisibility(View.VISIBLE);
        // Unlike the plain prompts elsewhere, sname is parsed as HTML here and has no emptiness
        // check.
        holder.questionText.setText(Html.fromHtml("" + item.get("sname")));

        //2.四个选项：只管显示；

        //选项1
        String ss = "" + item.get("option1");
        // Option A shown as HTML when not empty.
        if(!TextUtils2.isEmpty(ss)){
            holder.option1Button.setText(Html.fromHtml("A. " + ss));
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        ss = "" + item.get("option2");
        // Option B.
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText(Html.fromHtml("B. " + ss));
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        ss= "" + item.get("option3");
        // Option C.
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText(Html.fromHtml("C. " + ss));
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }

        //选项4
        ss = "" + item.get("option4");
        // Option D.
        if(!TextUtils2.isEmpty(ss)){
            holder.option4Button.setText(Html.fromHtml("D. " + ss));
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        }else{
            holder.option4Button.setVisibility(View.GONE);
        }
        //3.答案
        int op = (int) (double) item.get("selectedOption");
        // Recorded choice from the Double. 0 clears, and 1 to 4 check A to D.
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
                // Clears marks left by an earlier row.
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //判断，两个选项
    static class DualTextRadioHolder extends BaseExamHolder{
        /**
         * Row code view of the two-statement judgement holder.
         */
        TextView codeView;
        /**
         * First statement, looked up under id question1.
         */
        TextView questionText;
        /**
         * Second statement, looked up under id question2, so the layout uses question1 and
         * question2 instead of question.
         */
        TextView questionText2;

        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * The two judgement buttons. The binder gives them no text.
         */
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
        // Made visible on each bind.
        holder.codeView.setVisibility(View.VISIBLE);
        // The statements come from option1 and option2 and go into the text views as HTML, not
        // onto the buttons.
        holder.questionText.setText(Html.fromHtml("" + item.get("option1")));//填充1
        holder.questionText2.setText(Html.fromHtml("" + item.get("option2")));//填充2

        //选项1
        holder.option1Button.setClickable(false);
        //选项2
        holder.option2Button.setClickable(false);

        //3.答案
        int op = (int) (double) item.get("selectedOption");
        // Two buttons, so only 0, 1 and 2 are handled. For example 2.0 checks option2 and shows B,
        // and any larger value changes nothing.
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
                // Clears marks left by an earlier row.
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //单选，英文场景题
    static class RadioSetHolder extends BaseExamHolder{
        /**
         * Row code view of RadioSetHolder, the holder bindSingleChoiceEn fills.
         */
        TextView codeView;
        /**
         * Shows sname or "".
         */
        TextView questionText;

        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D, plain text.
         */
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Same lookups as the other four-option holders.
         */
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
        // Made visible on each bind.
        holder.codeView.setVisibility(View.VISIBLE);
        // sname or "", by the same concatenate-then-check step.
        holder.questionText.setText(TextUtils2.isEmpty("" + item.get("sname"))?"":("" + item.get("sname")));

        //2.四个选项：只管显示；
        String ss = "" + item.get("option1");
        // Option A, plain text, hidden when empty.
        if(!TextUtils2.isEmpty(ss)){
            holder.option1Button.setText("A. " + ss);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }
        // Option B.
        ss = "" + item.get("option2");
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText("B. " + ss);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        // Option C.
        ss= "" + item.get("option3");
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText("C. " + ss);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }
        // Option D.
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
        // Recorded choice from the Double. 0 clears, and 1 to 4 check A to D.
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
                // Clears marks left by an earlier row.
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //单选，中文场景题
    static class SituationChHolder extends BaseExamHolder{
        /**
         * Row code view of SituationChHolder, named codeText here.
         */
        TextView codeText;
        /**
         * Shows sname or "".
         */
        TextView questionText;

        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D, plain text.
         */
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Same lookups as the other four-option holders.
         */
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
        // Made visible on each bind.
        holder.codeText.setVisibility(View.VISIBLE);
        // sname or "", by the same concatenate-then-check step.
        holder.questionText.setText(TextUtils2.isEmpty("" + item.get("sname"))?"":("" + item.get("sname")));

        //2.四个选项：只管显示；
        String ss = "" + item.get("option1");
        // Option A, plain text, hidden when empty.
        if(!TextUtils2.isEmpty(ss)){
            holder.option1Button.setText("A. " + ss);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        }else{
            holder.option1Button.setVisibility(View.GONE);
        }
        // Option B.
        ss = "" + item.get("option2");
        if(!TextUtils2.isEmpty(ss)){
            holder.option2Button.setText("B. " + ss);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        }else{
            holder.option2Button.setVisibility(View.GONE);
        }
        // Option C.
        ss= "" + item.get("option3");
        if(!TextUtils2.isEmpty(ss)){
            holder.option3Button.setText("C. " + ss);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        }else{
            holder.option3Button.setVisibility(View.GONE);
        }
        // Option D.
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
        // Recorded choice from the Double. For example 4.0 checks D and shows D.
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
                // Clears marks left by an earlier row.
                holder.answerGroup.clearCheck();
                holder.selectedOptionView.setText("未做");
                break;
        }

        //4.答题解析
        bindResultDetail(context, activity, holder, item);
    }

    //中文翻译，四个选项
    static class RadioTrayHolder extends BaseExamHolder{
        /**
         * Row code view of RadioTrayHolder, the holder bindTransCh fills.
         */
        TextView codeView;
        /**
         * Shows cname.
         */
        TextView questionText;

        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D, plain text.
         */
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Same lookups as the other four-option holders.
         */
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

    /**
     * Holder for questions rendered entirely as HTML in a WebView.
     * Stands alone, outside BaseExamHolder. Its row has only a WebView and none of the shared
     * result or analysis views.
     */
    static class WebViewHolder extends RecyclerView.ViewHolder {
        /**
         * WebView that receives the question HTML through loadHtml.
         */
        WebView sname;

        WebViewHolder(View itemView) {
            super(itemView);
            // The id is sname, the same id the popup layout uses for its WebView.
            sname = (WebView) itemView.findViewById(R.id.sname);
        }
    }

    /**
     * Holder for a row answered by choosing from a RadioGroup. It has an essay link, a number, a
     * code and the question text.
     * Holder for dialogue choice sub-questions. Only the letter of the chosen option is shown, in
     * score.
     * Holder with a radio group but no option button fields; the group's children are reached
     * through the group itself.
     * Holder for a single-choice result row.
     */
    static class RadioAnswerHolder extends BaseExamHolder {
        /**
         * Shows the outer code in full-width brackets.
         */
        TextView questionNum; // 题序
        RadioGroup answerGroup; // 选项
        /**
         * Shows itemCode plus 、.
         */
        TextView questionCode;
        /**
         * Cleared by bindDialogSelectItem.
         */
        TextView question;
        /**
         * Passage link that bindDialogSelectItem wires to the popup.
         */
        LinearLayout toLookEssay;

        RadioAnswerHolder(View itemView) {
            super(itemView);
            questionNum = itemView.findViewById(R.id.questionNum);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
            toLookEssay = itemView.findViewById(R.id.toLookEssay);
            questionCode = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
        }

    }

    /**
     * Holder for a dialogue fill-in row. It has an essay link, a number, a code, the question text
     * and an answer field.
     * Holder for dialogue fill rows: like the cloze holder, but with a text answer box instead of
     * options.
     */
    static class DialogFillHolder extends BaseExamHolder {
        /**
         * Outer code in full-width brackets.
         */
        TextView questionNum;
        /**
         * Sub-question code plus 、.
         */
        TextView questionCode;
        /**
         * Cleared by bindDialogFillItem.
         */
        TextView question;
        /**
         * Disabled and filled with the typed answer by bindDialogFillItem.
         */
        EditText questionAnswer;
        /**
         * Passage link opening the popup.
         */
        LinearLayout toLookEssay;

        DialogFillHolder(View itemView) {
            super(itemView);
            toLookEssay = itemView.findViewById(R.id.toLookEssay);
            questionNum = itemView.findViewById(R.id.questionNum);
            questionCode = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            questionAnswer = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for cloze rows: a link to the passage, number, code, question text and up to four
     * radio options.
     * Holder for cloze sub-questions with up to four fixed options, A to D.
     */
    static class ClozeHolder extends BaseExamHolder{
        /**
         * Outer code in full-width brackets.
         */
        TextView questionNum;
        /**
         * Sub-question code plus 、.
         */
        TextView questionCode;
        /**
         * Sub-question sname or "".
         */
        TextView question;
        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup questionAnswer;
        /**
         * Options A to D, plain text, hidden when blank.
         */
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;
        /**
         * Passage link opening the popup.
         */
        LinearLayout toLookEssay;

        ClozeHolder(View itemView) {
            super(itemView);
            toLookEssay = itemView.findViewById(R.id.toLookEssay);
            questionNum = itemView.findViewById(R.id.questionNum);
            questionCode = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            questionAnswer = itemView.findViewById(R.id.questionAnswer);
            option1 = itemView.findViewById(R.id.option1);
            option2 = itemView.findViewById(R.id.option2);
            option3 = itemView.findViewById(R.id.option3);
            option4 = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Passage fill-in holder bound by bindClozeFillItem: passage link, number, code, question and
     * a disabled answer box.
     */
    static class ClozeFillHolder extends ExamResultBinder.BaseExamHolder {
        /**
         * Outer code in full-width brackets.
         */
        TextView questionNum;
        /**
         * Sub-question code plus 、.
         */
        TextView questionCode;
        /**
         * Cleared by the binder.
         */
        TextView question;
        /**
         * Disabled field with the sub-question's typed answer.
         */
        EditText questionAnswer;
        /**
         * Passage link opening the popup.
         */
        LinearLayout toLookEssay;

        ClozeFillHolder(View itemView) {
            super(itemView);
            toLookEssay = itemView.findViewById(R.id.toLookEssay);

            questionNum = itemView.findViewById(R.id.questionNum);
            questionCode = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            questionAnswer = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Typed-answer holder bound by bindWordPatchFillItem.
     */
    static class InputOnlyHolder extends ExamResultBinder.BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView questionCode;
        /**
         * Shows sname or "".
         */
        TextView question;
        /**
         * Disabled field with the recorded answer.
         */
        EditText questionAnswer;

        InputOnlyHolder(View itemView) {
            super(itemView);
            questionCode = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            questionAnswer = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for bindImageFillItem: a picture prompt in place of question text, plus the answer
     * box.
     */
    static class ImageFillHolder extends ExamResultBinder.BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView questionCode;
        /**
         * Picture loaded by Glide from the image field.
         */
        ImageView questionImage;
        /**
         * Disabled field with the recorded answer.
         */
        EditText questionAnswer;

        ImageFillHolder(View itemView) {
            super(itemView);
            questionCode = itemView.findViewById(R.id.questionCode);
            questionImage = itemView.findViewById(R.id.questionImage);
            questionAnswer = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Typed-answer holder bound by bindWordPluralItem.
     */
    static class EditInputHolder extends ExamResultBinder.BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView questionCode;
        /**
         * Shows sname or "".
         */
        TextView question;
        /**
         * Disabled field with the recorded answer.
         */
        EditText questionAnswer;

        EditInputHolder(View itemView) {
            super(itemView);
            questionCode = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            questionAnswer = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Four-option holder bound by bindWordPatchItem, with option1 to option4 as field names.
     */
    static class RadioPanelHolder extends ExamResultBinder.BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView questionCode;
        /**
         * Shows qname followed by the bracketed translation.
         */
        TextView question;
        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup questionAnswer;
        /**
         * Options A to D, plain text.
         */
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

        RadioPanelHolder(View itemView) {
            super(itemView);
            questionCode = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            questionAnswer = itemView.findViewById(R.id.questionAnswer);
            option1 = itemView.findViewById(R.id.option1);
            option2 = itemView.findViewById(R.id.option2);
            option3 = itemView.findViewById(R.id.option3);
            option4 = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Loads a whole question as HTML with a right-aligned 试题编号 paragraph appended. Nothing else is
     * bound, because WebViewHolder has no result or analysis views.
     */
    static void bindWebViewItem(Context mContext, final ExamPagerResultActivity mFragment,
                                final WebViewHolder mWebViewHolder, int position,
                                final Map<String, Object> map) {
        // id must be a Double; intValue() truncates it, so 345.0 gives a footer ending in
        // 试题编号：345.
        String suffix = "<p style=\"text-align: right; font-size: 14px;\">试题编号：" + ((Double) map.get("id")).intValue() + "</p>";
        // overview false makes loadHtml wrap the HTML in a full page with a device-width viewport;
        // the 100 scale is then not applied. A missing sname becomes the text null ahead of the
        // footer.
        loadHtml(mWebViewHolder.sname, map.get("sname") + suffix, false, 100);
    }

    /**
     * Plays audio that needs a play auth through AliyunPlayerManager. mVid is the audio id and
     * mPlayAuth the auth fetched by fetchAndPlayAudio. It records position as the playing row so
     * the adapter can animate that row's button. position and map are not used by the player
     * itself.
     */
    static void playAudio(final Context context, final ExamPagerResultActivity activity, final int position, String mVid, String mPlayAuth, Map<String, Object> map) {
        // Stops the URL player first, so this player and AudioPlayer do not sound together.
        AudioPlayer.getInstance().stop();
        // Both callbacks set playingPosition back to -1 and refresh, which turns the row's icon
        // back to the static image. onError also shows a toast.
        AliyunPlayerManager.getInstance().play(context, mVid, mPlayAuth, new AliyunPlayerManager.PlayerCallback() {
            @Override
            public void onError() {
                activity.playingPosition = -1;
                activity.refreshAdapter();
                ToastUtils.showShortToast(context, "音频播放失败！");
            }

            @Override
            public void onStop() {
                activity.playingPosition = -1;
                activity.refreshAdapter();
            }
        });
        // Marks this row as playing after play() is called; the refresh makes that row bind the
        // animated icon.
        activity.playingPosition = position;
        // Redraws the list so the previous playing row stops animating and this one starts.
        activity.refreshAdapter();
    }

    /**
     * Typed-answer row: code, sname question, disabled field and result label, then the shared
     * detail section.
     */
    static void bindWordPatchFillItem(final Context mContext, ExamPagerResultActivity mFragment, final InputOnlyHolder mWordPatchFillHolder,
                                      int position, final Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mWordPatchFillHolder.bottomLayout, mWordPatchFillHolder.resultLayout);

        // Row code plus 、.
        mWordPatchFillHolder.questionCode.setText(map.get("code") + "、");
        mWordPatchFillHolder.questionCode.setVisibility(View.VISIBLE);
        // String.valueOf gives "null" for a missing sname before the blank check, so the check
        // sees text, never a null reference.
        mWordPatchFillHolder.question.setText("" + (TextUtils2.isBlank(String.valueOf(map.get("sname"))) ? "" : ("" + map.get("sname"))));

        // Disabled, read-only display.
        mWordPatchFillHolder.questionAnswer.setEnabled(false);
        String answer = "" + map.get("selectedOption");
        // Blank or "0" becomes "", and other text is kept.
        if (TextUtils2.isBlank(answer) || "0".equals(answer)) {
            answer = "";
        }
        // Field and label mirror each other.
        mWordPatchFillHolder.questionAnswer.setText(answer);
        mWordPatchFillHolder.selectedOptionView.setText(answer);
        // Shared detail section.
        bindResultDetail(mContext, mFragment, mWordPatchFillHolder, map);
    }

    // Hides every child of the result layout, then shows only the given view.
    static void showOnlyChild(FrameLayout resultView, View mView) {
        // Reads the child count once, then hides each child, including mView if it is one of them;
        // mView is shown again below.
        int childCount = resultView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            resultView.getChildAt(i).setVisibility(View.GONE);
        }
        // A null view leaves every child hidden.
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Word choice row. The question is qname followed by the translation in brackets, and the
     * options are plain text. For example qname "run" and wordTranslate "跑" give "run  (跑)" with
     * two spaces.
     */
    static void bindWordPatchItem(final Context mContext, ExamPagerResultActivity mFragment, final RadioPanelHolder mWordPatchHolder,
                                  int position, final Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mWordPatchHolder.bottomLayout, mWordPatchHolder.resultLayout);
        // Row code plus 、.
        mWordPatchHolder.questionCode.setText(map.get("code") + "、");
        mWordPatchHolder.questionCode.setVisibility(View.VISIBLE);
        // Only qname decides: a blank qname clears the question, whatever the translation holds.
        mWordPatchHolder.question.setText(TextUtils2.isBlank("" + map.get("qname")) ? "" : (map.get("qname") + "  " + "(" + map.get("wordTranslate") + ")"));
        // Option A, shown with its letter when not blank.
        String option1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            mWordPatchHolder.option1.setText("A. " + option1);
            mWordPatchHolder.option1.setVisibility(View.VISIBLE);
            mWordPatchHolder.option1.setClickable(false);
        } else {
            mWordPatchHolder.option1.setVisibility(View.GONE);
        }

        // Option B.
        String option2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            mWordPatchHolder.option2.setText("B. " + option2);
            mWordPatchHolder.option2.setVisibility(View.VISIBLE);
            mWordPatchHolder.option2.setClickable(false);
        } else {
            mWordPatchHolder.option2.setVisibility(View.GONE);
        }

        // Option C.
        String option3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            mWordPatchHolder.option3.setText("C. " + option3);
            mWordPatchHolder.option3.setVisibility(View.VISIBLE);
            mWordPatchHolder.option3.setClickable(false);
        } else {
            mWordPatchHolder.option3.setVisibility(View.GONE);
        }

        // Option D.
        String option4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            mWordPatchHolder.option4.setText("D. " + option4);
            mWordPatchHolder.option4.setVisibility(View.VISIBLE);
            mWordPatchHolder.option4.setClickable(false);
        } else {
            mWordPatchHolder.option4.setVisibility(View.GONE);
        }


        // Casts then unboxes in one expression. The default case ignores values outside 0 to 4.
        switch ((int) ((double) (Double) map.get("selectedOption"))) {
            case 0:
                // 0 clears the group and shows 未做.
                mWordPatchHolder.questionAnswer.clearCheck();
                mWordPatchHolder.selectedOptionView.setText("未做");
                break;
            case 1:
                mWordPatchHolder.option1.setChecked(true);
                mWordPatchHolder.selectedOptionView.setText("A");
                break;
            case 2:
                mWordPatchHolder.option2.setChecked(true);
                mWordPatchHolder.selectedOptionView.setText("B");
                break;
            case 3:
                mWordPatchHolder.option3.setChecked(true);
                mWordPatchHolder.selectedOptionView.setText("C");
                break;
            case 4:
                mWordPatchHolder.option4.setChecked(true);
                mWordPatchHolder.selectedOptionView.setText("D");
                break;
            default:
                break;
        }
        // Shared detail section.
        bindResultDetail(mContext, mFragment, mWordPatchHolder, map);
    }

    /**
     * Passage fill-in row. The outer map gives the bracketed code and the passage. itemQuestion
     * gives the sub-question code and the typed answer, shown in a disabled field and the label.
     */
    static void bindClozeFillItem(final Context context, final ExamPagerResultActivity activity, final ClozeFillHolder mClozeFillHolder, int position, final Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mClozeFillHolder.bottomLayout, mClozeFillHolder.resultLayout);

        // Outer code in full-width brackets.
        mClozeFillHolder.questionNum.setText("（" + map.get("code") + "）");

        // Popup listener replaced on each bind.
        mClozeFillHolder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup(context, activity, map);
            }
        });
        // Raw Map cast. Without a sub-question, the code, field and label stay as they were.
        Map item = (Map) map.get("itemQuestion");
        if (item != null) {
            // Sub-question code plus 、.
            mClozeFillHolder.questionCode.setText(item.get("itemCode") + "、");
            // Question text cleared.
            mClozeFillHolder.question.setText("");
            // Disabled, read-only display.
            mClozeFillHolder.questionAnswer.setEnabled(false);
            String answer = "" + item.get("selectedOption");
            // Blank or "0" becomes "".
            if (TextUtils2.isBlank(answer) || "0".equals(answer)) {
                answer = "";
            }
            // Label and field mirror each other.
            mClozeFillHolder.selectedOptionView.setText(answer);
            mClozeFillHolder.questionAnswer.setText(answer);
        }
        // Shared detail section, reading answer fields from itemQuestion.
        bindResultDetail(context, activity, mClozeFillHolder, map);
    }

    /**
     * Typed-answer row bound the same way as bindWordPatchFillItem, on EditInputHolder.
     */
    static void bindWordPluralItem(final Context mContext, ExamPagerResultActivity mFragment, final EditInputHolder mWordPluralHolder,
                                   int position, final Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mWordPluralHolder.bottomLayout, mWordPluralHolder.resultLayout);

        // Row code plus 、.
        mWordPluralHolder.questionCode.setText(map.get("code") + "、");
        mWordPluralHolder.questionCode.setVisibility(View.VISIBLE);
        // sname or "", with String.valueOf turning a missing value into text first.
        mWordPluralHolder.question.setText("" + (TextUtils2.isBlank(String.valueOf(map.get("sname"))) ? "" : ("" + map.get("sname"))));

        // Disabled, read-only display.
        mWordPluralHolder.questionAnswer.setEnabled(false);
        String answer = "" + map.get("selectedOption");
        // Blank or "0" becomes "".
        if (TextUtils2.isBlank(answer) || "0".equals(answer)) {
            answer = "";
        }
        // Field and label mirror each other.
        mWordPluralHolder.questionAnswer.setText(answer);
        mWordPluralHolder.selectedOptionView.setText(answer);
        // Shared detail section.
        bindResultDetail(mContext, mFragment, mWordPluralHolder, map);
    }

    /**
     * Cloze choice row. The outer map gives the bracketed code and the passage popup. itemQuestion
     * gives the code, text, four plain-text options and the recorded choice.
     */
    static void bindClozeItem(final Context context, final ExamPagerResultActivity activity, final ClozeHolder mClozeHolder, int position, final Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mClozeHolder.bottomLayout, mClozeHolder.resultLayout);

        // Outer code in full-width brackets.
        mClozeHolder.questionNum.setText("（" + map.get("code") + "）");

        // Popup listener replaced on each bind.
        mClozeHolder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup(context, activity, map);
            }
        });
        // Raw Map cast. Without a sub-question, every sub-question view keeps its earlier content.
        Map item = (Map) map.get("itemQuestion");
        if (item != null) {
            // Sub-question code plus 、.
            mClozeHolder.questionCode.setText(item.get("itemCode") + "、");
            // Sub-question sname or "".
            mClozeHolder.question.setText(TextUtils2.isBlank("" + item.get("sname")) ? "" : (item.get("sname") + ""));

            // Option A, shown with its letter when not blank.
            String option1 = "" + item.get("option1");
            if (!TextUtils2.isBlank(option1)) {
                mClozeHolder.option1.setText("A. " + option1);
                mClozeHolder.option1.setVisibility(View.VISIBLE);
                mClozeHolder.option1.setClickable(false);
            } else {
                mClozeHolder.option1.setVisibility(View.GONE);
            }

            // Option B.
            String option2 = "" + item.get("option2");
            if (!TextUtils2.isBlank(option2)) {
                mClozeHolder.option2.setText("B. " + option2);
                mClozeHolder.option2.setVisibility(View.VISIBLE);
                mClozeHolder.option2.setClickable(false);
            } else {
                mClozeHolder.option2.setVisibility(View.GONE);
            }

            // Option C.
            String option3 = "" + item.get("option3");
            if (!TextUtils2.isBlank(option3)) {
                mClozeHolder.option3.setText("C. " + option3);
                mClozeHolder.option3.setVisibility(View.VISIBLE);
                mClozeHolder.option3.setClickable(false);
            } else {
                mClozeHolder.option3.setVisibility(View.GONE);
            }

            // Option D.
            String option4 = "" + item.get("option4");
            if (!TextUtils2.isBlank(option4)) {
                mClozeHolder.option4.setText("D. " + option4);
                mClozeHolder.option4.setVisibility(View.VISIBLE);
                mClozeHolder.option4.setClickable(false);
            } else {
                mClozeHolder.option4.setVisibility(View.GONE);
            }

            // The sub-question's choice must be a Double; the default case ignores values outside
            // 0 to 4.
            switch ((int) ((double) (Double) item.get("selectedOption"))) {
                case 0:
                    // 0 clears the group and shows 未做.
                    mClozeHolder.questionAnswer.clearCheck();
                    mClozeHolder.selectedOptionView.setText("未做");
                    break;
                case 1:
                    mClozeHolder.option1.setChecked(true);
                    mClozeHolder.selectedOptionView.setText("A");
                    break;
                case 2:
                    mClozeHolder.option2.setChecked(true);
                    mClozeHolder.selectedOptionView.setText("B");
                    break;
                case 3:
                    mClozeHolder.option3.setChecked(true);
                    mClozeHolder.selectedOptionView.setText("C");
                    break;
                case 4:
                    mClozeHolder.option4.setChecked(true);
                    mClozeHolder.selectedOptionView.setText("D");
                    break;
                default:
                    break;
            }
        }
        // Shared detail section.
        bindResultDetail(context, activity, mClozeHolder, map);
    }

    /**
     * Dialogue fill-in row, bound like bindClozeFillItem but on DialogFillHolder.
     */
    static void bindDialogFillItem(final Context context, final ExamPagerResultActivity activity, final DialogFillHolder mDialogFillHolder, int position, final Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mDialogFillHolder.bottomLayout, mDialogFillHolder.resultLayout);

        // Outer code in full-width brackets.
        mDialogFillHolder.questionNum.setText("（" + map.get("code") + "）");

        // Popup listener replaced on each bind.
        mDialogFillHolder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup(context, activity, map);
            }
        });
        // Raw Map cast to the sub-question record.
        Map item = (Map) map.get("itemQuestion");
        if (item != null) {
            // Sub-question code plus 、.
            mDialogFillHolder.questionCode.setText(item.get("itemCode") + "、");
            // Question text cleared.
            mDialogFillHolder.question.setText("");
            // Disabled, read-only display.
            mDialogFillHolder.questionAnswer.setEnabled(false);
            String answer = "" + item.get("selectedOption");
            // Blank or "0" becomes "".
            if (TextUtils2.isBlank(answer) || "0".equals(answer)) {
                answer = "";
            }
            // Label and field mirror each other.
            mDialogFillHolder.selectedOptionView.setText(answer);
            mDialogFillHolder.questionAnswer.setText(answer);
        }
        // Shared detail section.
        bindResultDetail(context, activity, mDialogFillHolder, map);
    }

    /**
     * Opens a popup below activity.questionNameLayout that renders the map's sname HTML with the
     * 试题编号 footer, and dims the activity window while it is open. Closing the popup restores full
     * alpha.
     */
    static void showImagePopup(final Context context, final ExamPagerResultActivity activity, Map<String, Object> map) {

        // Uses the given Context's inflater for the popup layout.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated with no parent, so the PopupWindow's own width and height below decide its
        // size.
        final View view = layoutInflater.inflate(R.layout.exam_questions_type_webview, null, false);
        // Full width and wrap-content height. The last argument makes the popup focusable, so it
        // receives touches and the back key.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // With the background drawable set, taps outside the popup close it.
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Anchored directly under the activity's question title view, with no offset.
        window.showAsDropDown(activity.questionNameLayout, 0, 0);
        // The popup layout's WebView shares the id sname with the row WebViews.
        WebView sname = view.findViewById(R.id.sname);
        // Same id footer as bindWebViewItem. For passage rows it is the outer row's id.
        String suffix = "<p style=\"text-align: right; font-size: 14px;\">试题编号：" + ((Double) map.get("id")).intValue() + "</p>";
        // Same loadHtml path as the WebView rows: wrapped page and relative image URLs rewritten.
        loadHtml(sname, map.get("sname") + suffix, false, 100);
        window.setAnimationStyle(R.style.popWindow_animation_top_in);
        // Window alpha 0.7 fades the whole activity window while the popup is shown.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
        window.setBackgroundDrawable(new BitmapDrawable());
        // Runs on every dismissal, from an outside tap or the back key, and puts the window alpha
        // back to 1.0.
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1.0f;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(params);
            }
        });
    }

    /**
     * Dialogue choice row. Only the recorded letter is shown; no option views are bound and the
     * question text is cleared. The passage opens from the outer map.
     */
    static void bindDialogSelectItem(final Context context, final ExamPagerResultActivity activity, final RadioAnswerHolder mDialogSelectHolder, int position, final Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mDialogSelectHolder.bottomLayout, mDialogSelectHolder.resultLayout);

        // Outer code in full-width brackets.
        mDialogSelectHolder.questionNum.setText("（" + map.get("code") + "）");

        // Popup listener replaced on each bind.
        mDialogSelectHolder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup(context, activity, map);
            }
        });
        // Raw Map cast to the sub-question record.
        Map item = (Map) map.get("itemQuestion");
        if (item != null) {
            // Sub-question code plus 、.
            mDialogSelectHolder.questionCode.setText(item.get("itemCode") + "、");
            // Question text cleared.
            mDialogSelectHolder.question.setText("");
            // Index i holds the letter for choice i + 1.
            String[] answer = {
                    "A",
                    "B",
                    "C",
                    "D",
                    "E",
                    "F",
                    "G",
                    "H",
                    "I",
                    "J",
                    "K",
                    "L",
                    "M",
                    "N",
                    "O",
                    "P",
                    "Q",
                    "R",
                    "S",
                    "T",
                    "U",
                    "V",
                    "W",
                    "X",
                    "Y",
                    "Z",
            };

            // Double unboxed and truncated. For example 6.0 becomes 6.
            int selectedOption = (int) ((double) (Double) item.get("selectedOption"));
            if (selectedOption == 0) {
                // 0 shows 未做.
                mDialogSelectHolder.selectedOptionView.setText("未做");
            } else {
                // Choice n shows answer[n - 1], so 6 gives F. Values outside 0 to 26 throw
                // ArrayIndexOutOfBoundsException.
                mDialogSelectHolder.selectedOptionView.setText("" + answer[selectedOption - 1]);
            }
        }
        // Shared detail section.
        bindResultDetail(context, activity, mDialogSelectHolder, map);
    }

    /**
     * Picture fill-in row. It shows the code, loads the picture from the image field, and puts the
     * recorded text in a disabled field and the label.
     */
    static void bindImageFillItem(final Context mContext, ExamPagerResultActivity mFragment, final ImageFillHolder mImageFillHolder,
                                  int position, final Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mImageFillHolder.bottomLayout, mImageFillHolder.resultLayout);

        // Row code plus 、.
        mImageFillHolder.questionCode.setText(map.get("code") + "、");
        mImageFillHolder.questionCode.setVisibility(View.VISIBLE);

        // The raw image path is turned into text and then into a full URL by
        // ApiEndpoints.buildWebUrl.
        Object o = map.get("image");
        String src = "" + o;
        src = ApiEndpoints.buildWebUrl(src);
        // Glide loads only when the built URL is not blank; otherwise the ImageView is not
        // touched.
        if (!TextUtils2.isBlank(src)) {
            // Glide is tied to mContext, and the default image shows while loading and when
            // loading fails.
            GlideApp.with(mContext).load(src)
                    // 加占位图
                    .placeholder(R.mipmap.default_image)
                    // 失败将加载error图片，此处使用同一张图
                    .error(R.mipmap.default_image)
                    .into(mImageFillHolder.questionImage);
        }
        // Disabled, read-only display.
        mImageFillHolder.questionAnswer.setEnabled(false);
        String answer = "" + map.get("selectedOption");
        // Blank or "0" becomes "".
        if (TextUtils2.isBlank(answer) || "0".equals(answer)) {
            answer = "";
        }
        // Field and label mirror each other.
        mImageFillHolder.questionAnswer.setText(answer);
        mImageFillHolder.selectedOptionView.setText(answer);
        // Shared detail section.
        bindResultDetail(mContext, mFragment, mImageFillHolder, map);
    }

    /**
     * Loads an HTML fragment into a WebView. overview false wraps it in a full page that fits
     * images to the screen width. overview true keeps the HTML and zooms out to initScale percent.
     * In both cases relative image paths become absolute URLs, long presses are swallowed, SSL
     * errors cancel the load, and scrollbars and initial focus are turned off.
     */
    static void loadHtml(WebView mWebView, String desc, boolean overview, int initScale) {
        // The wrapper adds a device-width, non-zoomable viewport and forces every img to width
        // 100% with auto height, so wide pictures fit the screen.
        if (!overview) {
            String html = "<!DOCTYPE HTML html>\n" +
                    "<head><meta charset=\"utf-8\"/>\n" +
                    "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n" +
                    "</head>\n" +
                    "<body>\n" +
                    "<style> \n" +
                    "img" +
                    "{width:100%!important;" +
                    "height:auto!important}\n" +
                    " </style>" + desc +
                    "</body></html>";
            // From here on desc holds the wrapped page, so the image rewrite below also scans the
            // wrapper.
            desc = html;

        } else {
            // Wide viewport with overview mode lays the page out at its own width and zooms it to
            // fit; setInitialScale then applies initScale as a percentage.
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            mWebView.setInitialScale(initScale);
        }
        // TextUtils2.extractImageSrcs returns the img src values, or null when there are none to
        // rewrite.
        String[] urls = TextUtils2.extractImageSrcs(desc);
        if (urls != null) {
            for (int i = 0; i < urls.length; i++) {
                // Each src is checked on its own; absolute ones stay as they are.
                String src = urls[i];

                // startsWith("http") also matches https.
                if (!src.startsWith("http")) {
                    // String.replace changes every occurrence, so a picture used twice is
                    // rewritten in both places.
                    src = ApiEndpoints.buildWebUrl(src);
                    desc = desc.replace(urls[i], src);
                }
            }
        }
        // With a null base URL the WebView cannot resolve relative links itself, which is why the
        // image paths are rewritten first.
        mWebView.loadDataWithBaseURL(null, desc, "text/html; charset=UTF-8", "UTF-8", null);

        // Returning true consumes long presses, so no text selection or context menu opens.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // A new client is set on every call. onPageFinished does nothing, and SSL errors cancel
        // the load instead of proceeding.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }
        });

        // Scrollbars are hidden in both directions.
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        mWebView.getSettings().setNeedInitialFocus(false);//避免进入该WebView时会自动弹出键盘
    }

    /**
     * Holder for bindImagePatchFill: code, picture, question text and a disabled answer field.
     */
    static class ImageInputHolder extends BaseExamHolder{
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Picture loaded by Glide from the image field.
         */
        ImageView imageView;
        /**
         * Shows sname or "".
         */
        TextView questionText;
        /**
         * Disabled field with the recorded answer.
         */
        EditText answerEdit;

        ImageInputHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.questionCode);
            imageView = itemView.findViewById(R.id.questionImage);
            questionText = itemView.findViewById(R.id.question);
            answerEdit = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for bindImagePatchSelect: code, picture, question text and four radio options. The
     * first and fourth buttons are named firstOptionButton and fourthOptionButton.
     */
    static class ImagePatchSelectHolder extends BaseExamHolder{
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Picture loaded by Glide from the image field.
         */
        ImageView imageView;

        /**
         * Shows sname or "".
         */
        TextView questionText;
        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D, plain text.
         */
        RadioButton firstOptionButton;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton fourthOptionButton;

        ImagePatchSelectHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.questionCode);
            imageView = itemView.findViewById(R.id.questionImage);

            questionText = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
            firstOptionButton = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            fourthOptionButton = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for bindImageSelectSentence: code, picture and four radio options, with no question
     * text view.
     */
    static class ImageRadioStripHolder extends BaseExamHolder{
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Picture loaded by Glide from the image field.
         */
        ImageView imageView;

        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D, plain text.
         */
        RadioButton firstOptionButton;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton fourthOptionButton;

        ImageRadioStripHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.questionCode);
            imageView = itemView.findViewById(R.id.questionImage);

            answerGroup = itemView.findViewById(R.id.questionAnswer);
            firstOptionButton = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            fourthOptionButton = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for bindImageSelect. Its lookups match ImageRadioStripHolder.
     */
    static class ImageRadioGridHolder extends BaseExamHolder{
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Picture loaded by Glide from the image field.
         */
        ImageView imageView;

        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup answerGroup;
        /**
         * Options A to D, plain text.
         */
        RadioButton firstOptionButton;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton fourthOptionButton;

        ImageRadioGridHolder(View itemView) {
            super(itemView);
            codeView = itemView.findViewById(R.id.questionCode);
            imageView = itemView.findViewById(R.id.questionImage);

            answerGroup = itemView.findViewById(R.id.questionAnswer);
            firstOptionButton = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            fourthOptionButton = itemView.findViewById(R.id.option4);
        }
    }

    // Plays an audio file by URL and keeps the activity's playing position in sync.
    static void playAudioUrl(Context context, ExamPagerResultActivity activity, int position, Map<String, Object> map, String urlStr) {
        // A null map skips playback entirely, and playingPosition stays as it was.
        if (map != null) {
            // Releases the auth-based player, so the URL player is the only one sounding.
            AliyunPlayerManager.getInstance().release();
            // Starts the URL right away; the listener below is attached after this call.
            AudioPlayer.getInstance().play(urlStr);
            // Both callbacks set playingPosition back to -1 and refresh, which stops the row's
            // animation. An error also shows a toast.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    activity.playingPosition = -1;
                    activity.refreshAdapter();
                    ToastUtils.showShortToast(context, "音频播放失败！");
                }

                @Override
                public void onStop() {
                    activity.playingPosition = -1;
                    activity.refreshAdapter();
                }
            });
            // Marks this row as playing, then refreshes so its button animates.
            activity.playingPosition = position;
            activity.refreshAdapter();
        }
    }

    /**
     * Picture fill-in row with question text: code, sname, picture, and the recorded text in a
     * disabled field and the label.
     */
    static void bindImagePatchFill(Context mContext, ExamPagerResultActivity mFragment, ImageInputHolder mImagePatchFillHolder, int position, Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mImagePatchFillHolder.bottomLayout, mImagePatchFillHolder.resultLayout);

        // Row code plus 、.
        mImagePatchFillHolder.codeView.setText(map.get("code")+"、");
        mImagePatchFillHolder.codeView.setVisibility(View.VISIBLE);

        // sname or "".
        mImagePatchFillHolder.questionText.setText(TextUtils2.isBlank("" + map.get("sname")) ? "" : "" + map.get("sname"));

        // Disabled, read-only display.
        mImagePatchFillHolder.answerEdit.setEnabled(false);

        // The image path goes through buildWebUrl. Glide loads only when the result is not blank.
        String imageUrl = ApiEndpoints.buildWebUrl(""+map.get("image"));
        if (!TextUtils2.isBlank(imageUrl)) {
            // The default image covers both loading and failure.
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImagePatchFillHolder.imageView);
        }

        // Raw answer text, to be cleaned below.
        String selectedOption = "" + map.get("selectedOption");

        // Blank and "0" both become "", the same rule as the single condition used by the other
        // fill rows.
        if(TextUtils2.isBlank(selectedOption)) {
            selectedOption = "";
        } else if("0".equals(selectedOption)){
            selectedOption = "";
        }

        // Field and label mirror each other.
        mImagePatchFillHolder.answerEdit.setText(selectedOption);
        mImagePatchFillHolder.selectedOptionView.setText(selectedOption);

        // Shared detail section.
        bindResultDetail(mContext, mFragment, mImagePatchFillHolder, map);
    }

    // Fetches the play auth for the question's audio, then starts playback.
    static void fetchAndPlayAudio(Context mContext, ExamPagerResultActivity activity, int position, Map<String, Object> map) {
        // Logger.d(map) is called before the null check, so it sees the map even when it is null.
        Logger.d(map);
        // A null map stops with a toast before any request is made.
        if (map == null) {
            ToastUtils.showShortToast(mContext, "音频数据有误，播放失败！");
            return;
        }
        // audioId is sent as the videoId parameter, and a blank id stops with a toast.
        String audioId = "" + map.get("audioId");
        if (TextUtils2.isBlank(audioId)) {
            ToastUtils.showShortToast(mContext, "音频audioId不存在，播放失败！");
            return;
        }
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("common/playAuth")).tag(mContext))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)).params("videoId", audioId)).execute(new DialogCallback<Resp<String>>(mContext) {
            // Request failure: only a toast. playingPosition is untouched, since playback never
            // started.
            @Override
            public void onError(Response<Resp<String>> response) {
                // There is no local named context in this method, so this resolves to a member
                // inherited from DialogCallback, which was built with mContext.
                ToastUtils.showShortToast(context, "音频秘钥获取失败，播放失败！");
            }

            @Override
            public void onSuccess(Response<Resp<String>> response) {
                // A body code of "0" means success, and data holds the play auth. Any other code
                // shows the server's message instead.
                Resp<String> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    // Passes audioId as the player's id and the fetched auth. activity and
                    // position were captured when the request was sent.
                    ExamResultBinder.playAudio(context, activity, position, audioId, resp.getData(), map);
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * Picture choice with question text: code, sname, picture, four plain-text options and the
     * recorded choice.
     */
    static void bindImagePatchSelect(Context mContext, ExamPagerResultActivity mFragment, ImagePatchSelectHolder mImagePatchSelectHolder, int position, Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mImagePatchSelectHolder.bottomLayout, mImagePatchSelectHolder.resultLayout);

        // Row code plus 、.
        mImagePatchSelectHolder.codeView.setText(map.get("code")+"、");
        mImagePatchSelectHolder.codeView.setVisibility(View.VISIBLE);

        // sname or "".
        mImagePatchSelectHolder.questionText.setText(TextUtils2.isBlank("" + map.get("sname")) ? "" : "" + map.get("sname"));

        // Full URL built from the image path; Glide loads it only when it is not blank.
        String imageUrl = ApiEndpoints.buildWebUrl(""+map.get("image"));
        if (!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImagePatchSelectHolder.imageView);
        }

        // Option A, shown with its letter when not blank.
        String option1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            mImagePatchSelectHolder.firstOptionButton.setText("A. " + option1);
            mImagePatchSelectHolder.firstOptionButton.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.firstOptionButton.setClickable(false);
        } else {
            mImagePatchSelectHolder.firstOptionButton.setVisibility(View.GONE);
        }
        // Option B.
        String option2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            mImagePatchSelectHolder.option2Button.setText("B. " + option2);
            mImagePatchSelectHolder.option2Button.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.option2Button.setClickable(false);
        } else {
            mImagePatchSelectHolder.option2Button.setVisibility(View.GONE);
        }
        // Option C.
        String option3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            mImagePatchSelectHolder.option3Button.setText("C. " + option3);
            mImagePatchSelectHolder.option3Button.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.option3Button.setClickable(false);
        } else {
            mImagePatchSelectHolder.option3Button.setVisibility(View.GONE);
        }
        // Option D.
        String option4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            mImagePatchSelectHolder.fourthOptionButton.setText("D. " + option4);
            mImagePatchSelectHolder.fourthOptionButton.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.fourthOptionButton.setClickable(false);
        } else {
            mImagePatchSelectHolder.fourthOptionButton.setVisibility(View.GONE);
        }

        // intValue() truncates the Double, so 1.0 becomes 1. A missing value throws
        // NullPointerException.
        int selectedOption = ((Double) map.get("selectedOption")).intValue();
        // 1 to 4 check A to D, and 0 clears and shows 未做. Other values leave the views as they
        // were.
        switch (selectedOption) {
            case 1:
                mImagePatchSelectHolder.firstOptionButton.setChecked(true);
                mImagePatchSelectHolder.selectedOptionView.setText("A");
                break;

            case 2:
                mImagePatchSelectHolder.option2Button.setChecked(true);
                mImagePatchSelectHolder.selectedOptionView.setText("B");
                break;

            case 3:
                mImagePatchSelectHolder.option3Button.setChecked(true);
                mImagePatchSelectHolder.selectedOptionView.setText("C");
                break;

            case 4:
                mImagePatchSelectHolder.fourthOptionButton.setChecked(true);
                mImagePatchSelectHolder.selectedOptionView.setText("D");
                break;
            case 0:
                mImagePatchSelectHolder.answerGroup.clearCheck();
                mImagePatchSelectHolder.selectedOptionView.setText("未做");
                break;
        }

        // Shared detail section.
        bindResultDetail(mContext, mFragment, mImagePatchSelectHolder, map);
    }

    /**
     * Picture choice without question text: code, picture, four plain-text options and the
     * recorded choice.
     */
    static void bindImageSelect(Context mContext, ExamPagerResultActivity mFragment, ImageRadioGridHolder mImageSelectHolder, int position, Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mImageSelectHolder.bottomLayout, mImageSelectHolder.resultLayout);

        // Row code plus 、.
        mImageSelectHolder.codeView.setText(map.get("code")+"、");
        mImageSelectHolder.codeView.setVisibility(View.VISIBLE);

        // Full URL built from the image path; Glide loads it only when it is not blank.
        String imageUrl = ApiEndpoints.buildWebUrl(""+map.get("image"));
        if (!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImageSelectHolder.imageView);
        }

        // Option A, shown with its letter when not blank.
        String option1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            mImageSelectHolder.firstOptionButton.setText("A. " + option1);
            mImageSelectHolder.firstOptionButton.setVisibility(View.VISIBLE);
            mImageSelectHolder.firstOptionButton.setClickable(false);
        } else {
            mImageSelectHolder.firstOptionButton.setVisibility(View.GONE);
        }
        // Option B.
        String option2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            mImageSelectHolder.option2Button.setText("B. " + option2);
            mImageSelectHolder.option2Button.setVisibility(View.VISIBLE);
            mImageSelectHolder.option2Button.setClickable(false);
        } else {
            mImageSelectHolder.option2Button.setVisibility(View.GONE);
        }
        // Option C.
        String option3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            mImageSelectHolder.option3Button.setText("C. " + option3);
            mImageSelectHolder.option3Button.setVisibility(View.VISIBLE);
            mImageSelectHolder.option3Button.setClickable(false);
        } else {
            mImageSelectHolder.option3Button.setVisibility(View.GONE);
        }
        // Option D.
        String option4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            mImageSelectHolder.fourthOptionButton.setText("D. " + option4);
            mImageSelectHolder.fourthOptionButton.setVisibility(View.VISIBLE);
            mImageSelectHolder.fourthOptionButton.setClickable(false);
        } else {
            mImageSelectHolder.fourthOptionButton.setVisibility(View.GONE);
        }

        // Truncated from the Double. For example 3.0 checks C.
        int selectedOption = ((Double) map.get("selectedOption")).intValue();
        // 0 clears and shows 未做, and 1 to 4 check A to D.
        switch (selectedOption) {
            case 1:
                mImageSelectHolder.firstOptionButton.setChecked(true);
                mImageSelectHolder.selectedOptionView.setText("A");
                break;

            case 2:
                mImageSelectHolder.option2Button.setChecked(true);
                mImageSelectHolder.selectedOptionView.setText("B");
                break;

            case 3:
                mImageSelectHolder.option3Button.setChecked(true);
                mImageSelectHolder.selectedOptionView.setText("C");
                break;

            case 4:
                mImageSelectHolder.fourthOptionButton.setChecked(true);
                mImageSelectHolder.selectedOptionView.setText("D");
                break;
            case 0:
                mImageSelectHolder.answerGroup.clearCheck();
                mImageSelectHolder.selectedOptionView.setText("未做");
                break;
        }

        // Shared detail section.
        bindResultDetail(mContext, mFragment, mImageSelectHolder, map);
    }

    /**
     * Picture-to-sentence choice: code, picture and four plain-text sentence options, with no
     * question text.
     */
    static void bindImageSelectSentence(Context mContext, ExamPagerResultActivity mFragment, ImageRadioStripHolder mImageSelectSentenceHolder, int position, Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mImageSelectSentenceHolder.bottomLayout, mImageSelectSentenceHolder.resultLayout);

        // Row code plus 、.
        mImageSelectSentenceHolder.codeView.setText(map.get("code")+"、");
        mImageSelectSentenceHolder.codeView.setVisibility(View.VISIBLE);

        // Full URL built from the image path; Glide loads it only when it is not blank.
        String imageUrl = ApiEndpoints.buildWebUrl(""+map.get("image"));
        if (!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImageSelectSentenceHolder.imageView);
        }

        // Option A, shown with its letter when not blank.
        String option1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            mImageSelectSentenceHolder.firstOptionButton.setText("A. " + option1);
            mImageSelectSentenceHolder.firstOptionButton.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.firstOptionButton.setClickable(false);
        } else {
            mImageSelectSentenceHolder.firstOptionButton.setVisibility(View.GONE);
        }
        // Option B.
        String option2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            mImageSelectSentenceHolder.option2Button.setText("B. " + option2);
            mImageSelectSentenceHolder.option2Button.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.option2Button.setClickable(false);
        } else {
            mImageSelectSentenceHolder.option2Button.setVisibility(View.GONE);
        }
        // Option C.
        String option3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            mImageSelectSentenceHolder.option3Button.setText("C. " + option3);
            mImageSelectSentenceHolder.option3Button.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.option3Button.setClickable(false);
        } else {
            mImageSelectSentenceHolder.option3Button.setVisibility(View.GONE);
        }
        // Option D.
        String option4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            mImageSelectSentenceHolder.fourthOptionButton.setText("D. " + option4);
            mImageSelectSentenceHolder.fourthOptionButton.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.fourthOptionButton.setClickable(false);
        } else {
            mImageSelectSentenceHolder.fourthOptionButton.setVisibility(View.GONE);
        }

        // Truncated from the Double. For example 2.0 checks B.
        int selectedOption = ((Double) map.get("selectedOption")).intValue();
        // 0 clears and shows 未做, and 1 to 4 check A to D.
        switch (selectedOption) {
            case 1:
                mImageSelectSentenceHolder.firstOptionButton.setChecked(true);
                mImageSelectSentenceHolder.selectedOptionView.setText("A");
                break;

            case 2:
                mImageSelectSentenceHolder.option2Button.setChecked(true);
                mImageSelectSentenceHolder.selectedOptionView.setText("B");
                break;

            case 3:
                mImageSelectSentenceHolder.option3Button.setChecked(true);
                mImageSelectSentenceHolder.selectedOptionView.setText("C");
                break;

            case 4:
                mImageSelectSentenceHolder.fourthOptionButton.setChecked(true);
                mImageSelectSentenceHolder.selectedOptionView.setText("D");
                break;
            case 0:
                mImageSelectSentenceHolder.answerGroup.clearCheck();
                mImageSelectSentenceHolder.selectedOptionView.setText("未做");
                break;
        }

        // Shared detail section.
        bindResultDetail(mContext, mFragment, mImageSelectSentenceHolder, map);
    }

    /**
     * Picture judgement row with two options A and B. It shows the code, sname and picture, then
     * marks the recorded choice.
     */
    static void bindImageSentenceJudge(Context mContext, ExamPagerResultActivity mFragment, ImageRadioTwoHolder mImageSentenceJudgeHolder, int position, Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(mImageSentenceJudgeHolder.bottomLayout, mImageSentenceJudgeHolder.resultLayout);

        // Row code plus 、.
        mImageSentenceJudgeHolder.codeView.setText(map.get("code")+"、");
        mImageSentenceJudgeHolder.codeView.setVisibility(View.VISIBLE);

        // sname or "".
        mImageSentenceJudgeHolder.questionView.setText(TextUtils2.isBlank("" + map.get("sname")) ? "" : "" + map.get("sname"));

        // Full URL built from the image path; Glide loads it only when it is not blank.
        String imageUrl = ApiEndpoints.buildWebUrl(""+map.get("image"));
        if(!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImageSentenceJudgeHolder.imageView);
        }

        // Option A, shown with its letter when not blank.
        String option1 = "" + map.get("option1");
        if(!TextUtils2.isBlank(option1)) {
            mImageSentenceJudgeHolder.option1Button.setText("A. " + option1);
            mImageSentenceJudgeHolder.option1Button.setVisibility(View.VISIBLE);
            mImageSentenceJudgeHolder.option1Button.setClickable(false);
        } else {
            mImageSentenceJudgeHolder.option1Button.setVisibility(View.GONE);
        }
        // Option B.
        String option2 = "" + map.get("option2");
        if(!TextUtils2.isBlank(option2)) {
            mImageSentenceJudgeHolder.option2Button.setText("B. " + option2);
            mImageSentenceJudgeHolder.option2Button.setVisibility(View.VISIBLE);
            mImageSentenceJudgeHolder.option2Button.setClickable(false);
        } else {
            mImageSentenceJudgeHolder.option2Button.setVisibility(View.GONE);
        }

        // Truncated from the Double. Only 0, 1 and 2 are handled, since there are two buttons.
        int selectedOption = ((Double) map.get("selectedOption")).intValue();
        switch (selectedOption) {
            case 1:
                mImageSentenceJudgeHolder.option1Button.setChecked(true);
                mImageSentenceJudgeHolder.selectedOptionView.setText("A");
                break;

            case 2:
                mImageSentenceJudgeHolder.option2Button.setChecked(true);
                mImageSentenceJudgeHolder.selectedOptionView.setText("B");
                break;

            case 0:
                // Clears marks left by an earlier row.
                mImageSentenceJudgeHolder.answerGroup.clearCheck();
                mImageSentenceJudgeHolder.selectedOptionView.setText("未做");
                break;
        }

        // Shared detail section.
        bindResultDetail(mContext, mFragment, mImageSentenceJudgeHolder, map);
    }

    /**
     * Holder for bindListenEssay: bracketed number, play button, sub-question code and text, and
     * four options.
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

        /**
         * Looks up the audio button next to the usual passage ids.
         */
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
     * Holder for bindListenChoice: code, question, play button and four options. questionNum is
     * looked up but not written by that binder.
     */
    static class ListenChoiceHolder extends BaseExamHolder {
        TextView questionNum;
        TextView codeText, questionText;
        ImageView listenImage; // 播放
        RadioGroup answerGroup; // 选项
        RadioButton option1Button; // a
        RadioButton option2Button; // b
        RadioButton option3Button; // c
        RadioButton option4Button; // d

        /**
         * Same ids as ListenChoiceHolder2, stored under different field names.
         */
        ListenChoiceHolder(View v) {
            super(v);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            listenImage = v.findViewById(R.id.questionListen);
            answerGroup = v.findViewById(R.id.questionAnswer);
            option1Button = v.findViewById(R.id.option1);
            option2Button = v.findViewById(R.id.option2);
            option3Button = v.findViewById(R.id.option3);
            option4Button = v.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for bindListenEnChoice: code, play button and four options, with no question text
     * view.
     */
    static class ListenAudioHolder extends BaseExamHolder {
        TextView codeText; // 编号
        ImageView listenImage; // 播放按钮
        RadioGroup answerGroup; // 选项
        RadioButton option1Button; // a
        RadioButton option2Button; // b
        RadioButton option3Button; // c
        RadioButton option4Button; // d

        /**
         * Looks up the audio button and the four options.
         */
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
        // Result panel first.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Row code plus 、.
        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // Concatenation turns a missing sname into text before the blank check.
        String questionName = "" + map.get("sname");
        holder.questionView.setText(TextUtils2.isBlank(questionName) ? "" : questionName);

        // Each option value is an image path, not text.
        String option1Name = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1Name)) {
            // A non-blank value shows the frame and loads the picture from the URL that
            // buildWebUrl builds.
            holder.optionLayout1.setVisibility(View.VISIBLE);
            String option1Url = ApiEndpoints.buildWebUrl(option1Name);
            if (!TextUtils2.isBlank(option1Url)) {
                // The default image shows while loading and when loading fails.
                GlideApp.with(context).load(option1Url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(holder.optionImage1);
            }
        } else {
            // A blank option hides its whole frame, picture and button together.
            holder.optionLayout1.setVisibility(View.GONE);
        }

        // Option B picture.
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

        // Option C picture.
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

        // Option D picture.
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

        // (double) on the Object casts to Double and unboxes; 4.0 becomes 4.
        int selectedOption = (int) ((double) map.get("selectedOption"));
        // All four buttons are unchecked first, so a recycled holder keeps no old mark and a 0
        // choice leaves none checked.
        holder.option1Button.setChecked(false);
        holder.option2Button.setChecked(false);
        holder.option3Button.setChecked(false);
        holder.option4Button.setChecked(false);

        switch (selectedOption) {
            case 0: {
                // Unanswered shows only the label; the buttons are already unchecked.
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

        // Shared detail section.
        bindResultDetail(context, activity, holder, map);
    }

    /** 看图选词 */
    static void bindImageWordSelect(Context context, ExamPagerResultActivity activity, ImageWordSelectHolder holder, int position, Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Row code plus 、.
        holder.codeView.setText(map.get("code") + "、");
        holder.codeView.setVisibility(View.VISIBLE);
        // Concatenation turns a missing sname into text before the blank check.
        String questionName = "" + map.get("sname");
        holder.questionView.setText(TextUtils2.isBlank(questionName) ? "" : questionName);

        // Option values are image paths; a non-blank one shows the frame and loads the picture.
        String option1Name = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1Name)) {
            holder.optionLayout1.setVisibility(View.VISIBLE);
            String option1Url = ApiEndpoints.buildWebUrl(option1Name);
            if (!TextUtils2.isBlank(option1Url)) {
                GlideApp.with(context).load(option1Url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(holder.optionImage1);
            }
        } else {
            // A blank option hides its whole frame.
            holder.optionLayout1.setVisibility(View.GONE);
        }

        // Option B picture.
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

        // Option C picture.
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

        // Option D picture.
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

        // Recorded choice unboxed from a Double.
        int selectedOption = (int) ((double) map.get("selectedOption"));
        // All four are reset before marking, so only the recorded choice stays checked.
        holder.option1Button.setChecked(false);
        holder.option2Button.setChecked(false);
        holder.option3Button.setChecked(false);
        holder.option4Button.setChecked(false);

        switch (selectedOption) {
            case 0: {
                // Unanswered shows 未做 with nothing checked.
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

        // Shared detail section.
        bindResultDetail(context, activity, holder, map);
    }

    /** 录音选择题 */
    static void bindListenChoice(Context context, ExamPagerResultActivity activity, ListenChoiceHolder holder, int position, Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Row code plus 、.
        holder.codeText.setText(map.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);

        // The button animates only while this row is the playing position recorded on the
        // activity. Every rebind after a refresh re-evaluates the match.
        if (position == activity.playingPosition) {
            // play_anim_btn must be an animation-list drawable, since getDrawable() is cast to
            // AnimationDrawable and started.
            holder.listenImage.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) holder.listenImage.getDrawable()).start();
        } else {
            // Static button image for rows that are not playing.
            holder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }

        // A new listener is set on every bind, so it uses the current map and position.
        holder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built at click time, so it uses HttpConfig.userId as it stands when
                // tapped. The enAudio value is URL-encoded into the query.
                String enAudio = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(map.get("enAudio")));
                // playAudioUrl sets playingPosition to this row and refreshes, so this row rebinds
                // with the animated icon.
                playAudioUrl(context, activity, position, map, enAudio);
            }
        });

        // The id label is set here too; bindResultDetail writes the same text again at the end.
        holder.idView.setVisibility(View.VISIBLE);
        // id unboxed from a Double. For example 88.0 gives 88.
        int id = (int) ((double) map.get("id"));
        holder.idView.setText("试题编号：" + id);

        // Option A, shown with its letter when not blank.
        String option1Name = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1Name)) {
            holder.option1Button.setText("A. " + option1Name);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        } else {
            holder.option1Button.setVisibility(View.GONE);
        }

        // Option B.
        String option2Name = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2Name)) {
            holder.option2Button.setText("B. " + option2Name);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        } else {
            holder.option2Button.setVisibility(View.GONE);
        }

        // Option C.
        String option3Name = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3Name)) {
            holder.option3Button.setText("C. " + option3Name);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        } else {
            holder.option3Button.setVisibility(View.GONE);
        }

        // Option D.
        String option4Name = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4Name)) {
            holder.option4Button.setText("D. " + option4Name);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        } else {
            holder.option4Button.setVisibility(View.GONE);
        }

        // Recorded choice unboxed from a Double.
        int selectedOption = (int) ((double) map.get("selectedOption"));
        // 0 clears and shows 未做, and 1 to 4 check A to D.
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

        // Shared detail section.
        bindResultDetail(context, activity, holder, map);
    }

    /** 听英文选择答案 */
    static void bindListenEnChoice(Context context, ExamPagerResultActivity activity, ListenAudioHolder holder, int position, Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Row code plus 、.
        holder.codeText.setText(map.get("code") + "、");
        holder.codeText.setVisibility(View.VISIBLE);

        // Animated button only for the row at activity.playingPosition.
        if (position == activity.playingPosition) {
            // The drawable must be an AnimationDrawable for the cast and start below.
            holder.listenImage.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) holder.listenImage.getDrawable()).start();
        } else {
            // Static image for rows that are not playing.
            holder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }

        // A new listener is set on every bind.
        holder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as bindListenChoice except that the path is download/media, not
                // download/playMP3. userId is read at tap time and the enAudio path is
                // URL-encoded.
                String enAudio = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(map.get("enAudio")));
                // Starts URL playback and marks this row as playing.
                playAudioUrl(context, activity, position, map, enAudio);
            }
        });

        // Option A, shown with its letter when not blank.
        String option1Name = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1Name)) {
            holder.option1Button.setText("A. " + option1Name);
            holder.option1Button.setVisibility(View.VISIBLE);
            holder.option1Button.setClickable(false);
        } else {
            holder.option1Button.setVisibility(View.GONE);
        }

        // Option B.
        String option2Name = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2Name)) {
            holder.option2Button.setText("B. " + option2Name);
            holder.option2Button.setVisibility(View.VISIBLE);
            holder.option2Button.setClickable(false);
        } else {
            holder.option2Button.setVisibility(View.GONE);
        }

        // Option C.
        String option3Name = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3Name)) {
            holder.option3Button.setText("C. " + option3Name);
            holder.option3Button.setVisibility(View.VISIBLE);
            holder.option3Button.setClickable(false);
        } else {
            holder.option3Button.setVisibility(View.GONE);
        }

        // Option D.
        String option4Name = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4Name)) {
            holder.option4Button.setText("D. " + option4Name);
            holder.option4Button.setVisibility(View.VISIBLE);
            holder.option4Button.setClickable(false);
        } else {
            holder.option4Button.setVisibility(View.GONE);
        }

        // Recorded choice unboxed from a Double.
        int selectedOption = (int) ((double) map.get("selectedOption"));
        // 0 clears and shows 未做, and 1 to 4 check A to D.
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

        // Shared detail section.
        bindResultDetail(context, activity, holder, map);
    }

    /** 听录音回答问题 */
    static void bindListenEssay(Context context, ExamPagerResultActivity activity, ListenChoiceHolder2 holder, int position, Map<String, Object> map) {
        // Result panel first.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Outer code in full-width brackets.
        holder.numberText.setText("（" + map.get("code") + "）");

        // Animated button only for the row at activity.playingPosition.
        if (position == activity.playingPosition) {
            // The drawable must be an AnimationDrawable for the cast and start.
            holder.listenImage.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) holder.listenImage.getDrawable()).start();
        } else {
            // Static image otherwise.
            holder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }

        // A new listener is set on every bind.
        holder.listenImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fetchAndPlayAudio reads audioId from the outer map. Sub-questions that share a
                // recording play the same audio, but only the tapped position animates.
                fetchAndPlayAudio(context, activity, position, map);
            }
        });

        // Raw Map cast. Without a sub-question, the code, text and options keep their earlier
        // content.
        Map itemQuestion = (Map) map.get("itemQuestion");
        if (itemQuestion != null) {
            // Sub-question code plus 、.
            holder.codeText.setText(itemQuestion.get("itemCode") + "、");

            String questionName = "" + itemQuestion.get("sname"); // 题干
            // Sub-question text, or "" when blank.
            holder.question.setText(TextUtils2.isBlank(questionName) ? "" : questionName);

            // Option A, shown with its letter when not blank.
            String option1Name = "" + itemQuestion.get("option1");
            if (!TextUtils2.isBlank(option1Name)) {
                holder.option1Button.setText("A. " + option1Name);
                holder.option1Button.setVisibility(View.VISIBLE);
                holder.option1Button.setClickable(false);
            } else {
                holder.option1Button.setVisibility(View.GONE);
            }

            // Option B.
            String option2Name = "" + itemQuestion.get("option2");
            if (!TextUtils2.isBlank(option2Name)) {
                holder.option2Button.setText("B. " + option2Name);
                holder.option2Button.setVisibility(View.VISIBLE);
                holder.option2Button.setClickable(false);
            } else {
                holder.option2Button.setVisibility(View.GONE);
            }

            // Option C.
            String option3Name = "" + itemQuestion.get("option3");
            if (!TextUtils2.isBlank(option3Name)) {
                holder.option3Button.setText("C. " + option3Name);
                holder.option3Button.setVisibility(View.VISIBLE);
                holder.option3Button.setClickable(false);
            } else {
                holder.option3Button.setVisibility(View.GONE);
            }

            // Option D.
            String option4Name = "" + itemQuestion.get("option4");
            if (!TextUtils2.isBlank(option4Name)) {
                holder.option4Button.setText("D. " + option4Name);
                holder.option4Button.setVisibility(View.VISIBLE);
                holder.option4Button.setClickable(false);
            } else {
                holder.option4Button.setVisibility(View.GONE);
            }

            // The sub-question's choice is unboxed from a Double.
            int selectedOption = (int) ((double) itemQuestion.get("selectedOption"));
            // 0 clears and shows 未做, and 1 to 4 check A to D.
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

        // Shared detail section, with answer fields taken from itemQuestion.
        bindResultDetail(context, activity, holder, map);
    }

    /**
     * 听力判断列表题
     */
    static class ListenJudgeHolder extends BaseExamHolder {
        /**
         * Outer code in full-width brackets.
         */
        TextView questionNum;
        /**
         * Play button, animated while this row is playing.
         */
        ImageView questionListen;
        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup questionAnswer;
        /**
         * The two judgement buttons.
         */
        RadioButton option1, option2;
        /**
         * Sub-question code plus 、.
         */
        TextView questionCode;
        /**
         * Sub-question text.
         */
        TextView question;

        /**
         * Looks up the passage-style ids plus the play button and two options.
         */
        ListenJudgeHolder(View v) {
            super(v);
            questionNum = v.findViewById(R.id.questionNum);
            questionListen = v.findViewById(R.id.questionListen);
            questionAnswer = v.findViewById(R.id.questionAnswer);
            option1 = v.findViewById(R.id.option1);
            option2 = v.findViewById(R.id.option2);
            questionCode = v.findViewById(R.id.questionCode);
            question = v.findViewById(R.id.question);
        }
    }

    /**
     * Holder for bindListenQuiz: code, question, play button and four options.
     */
    static class ListenQuizHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView questionCode;
        /**
         * Shows sname or "".
         */
        TextView question;
        /**
         * Play button, animated while this row is playing.
         */
        ImageView questionListen;
        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup questionAnswer;
        /**
         * Options A to D, plain text.
         */
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

        /**
         * Looks up the question ids, the play button and the four options.
         */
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
     * holder/听力选择词组
     */
    static class ListenOptionHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView questionCode;
        /**
         * Shows sname or "".
         */
        TextView question;
        /**
         * Play button, animated while this row is playing.
         */
        ImageView questionListen;
        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup questionAnswer;
        /**
         * Options A to D, plain text.
         */
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

        /**
         * Same ids as ListenQuizHolder.
         */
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
    static class ListenCodeHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView questionCode;
        /**
         * Play button, animated while this row is playing.
         */
        ImageView questionListen;
        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup questionAnswer;
        /**
         * Options A to D, plain text.
         */
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;

        /**
         * No question id is looked up; this layout shows only the code, the button and the
         * options.
         */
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
        // Result panel first.
        showOnlyChild(listenJudgeHolder.bottomLayout, listenJudgeHolder.resultLayout);
        // Outer code in full-width brackets.
        listenJudgeHolder.questionNum.setText("（" + item.get("code") + "）");
        // 音频
        if (position == activity.playingPosition) {
            // Animated button only for the row at activity.playingPosition.
            listenJudgeHolder.questionListen.setImageResource(R.drawable.play_anim_btn);
            // Cast requires play_anim_btn to be an animation-list drawable.
            AnimationDrawable drawable = (AnimationDrawable) listenJudgeHolder.questionListen.getDrawable();
            drawable.start();
        } else {
            // Static image otherwise.
            listenJudgeHolder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }
        // A new listener is set on every bind.
        listenJudgeHolder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the play auth for the outer map's audioId, then plays it.
                fetchAndPlayAudio(context, activity, position, item);
            }
        });

        // Raw Map cast to the sub-question record.
        Map<Object, Object> itemQuestion = (Map) item.get("itemQuestion");
        if (itemQuestion != null) {
            // Sub-question code plus 、.
            listenJudgeHolder.questionCode.setText(itemQuestion.get("itemCode") + "、");
            // 标题
            listenJudgeHolder.question.setText(!TextUtils2.isBlank("" + itemQuestion.get("sname")) ? "" + itemQuestion.get("sname") : "");
            // 选项
            listenJudgeHolder.option1.setClickable(false);
            // Both judgement buttons are made unclickable on every bind.
            listenJudgeHolder.option2.setClickable(false);

            // 选择的答案：0,未做；1, 选择A；2，选择B
            int selectOption = (int) ((Double) itemQuestion.get("selectedOption")).doubleValue();
            // Two buttons, so only 0, 1 and 2 are handled; larger values change nothing.
            switch (selectOption) {
                case 1: //  1,选择A
                    listenJudgeHolder.option1.setChecked(true);
                    //holder/答案
                    listenJudgeHolder.selectedOptionView.setText("A");
                    break;
                case 2: // 2选择B
                    listenJudgeHolder.option2.setChecked(true);
                    //holder/答案
                    listenJudgeHolder.selectedOptionView.setText("B");
                    break;
                case 0: // 0未做
                    //holder/答案
                    listenJudgeHolder.questionAnswer.clearCheck();
                    listenJudgeHolder.selectedOptionView.setText("未做");
                    break;
            }
        }
        // Shared detail section.
        bindResultDetail(context, activity, listenJudgeHolder, item);
    }

    static void bindListenQuiz(final Context context, final ExamPagerResultActivity activity, final ListenQuizHolder listenQuizHolder, final int position, final Map<String, Object> item) {
        // Result panel first.
        showOnlyChild(listenQuizHolder.bottomLayout, listenQuizHolder.resultLayout);
        // 题目编号
        listenQuizHolder.questionCode.setText(item.get("code") + "、");
        // Made visible on each bind.
        listenQuizHolder.questionCode.setVisibility(View.VISIBLE);
        // 标题
        listenQuizHolder.question.setText(TextUtils2.isBlank("" + item.get("sname")) ? "" : "" + item.get("sname"));
        // 语音
        if (position == activity.playingPosition) {
            // Animated button only for the row at activity.playingPosition.
            listenQuizHolder.questionListen.setImageResource(R.drawable.play_anim_btn);
            // Cast requires an animation-list drawable.
            AnimationDrawable drawable = (AnimationDrawable) listenQuizHolder.questionListen.getDrawable();
            drawable.start();
        } else {
            // Static image otherwise.
            listenQuizHolder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }
        // A new listener is set on every bind.
        listenQuizHolder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the play auth for this map's audioId, then plays it.
                fetchAndPlayAudio(context, activity, position, item);
            }
        });

        // Option A, shown with its letter when not blank.
        String option1 = "" + item.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            listenQuizHolder.option1.setText("A. " + option1);
            listenQuizHolder.option1.setVisibility(View.VISIBLE);
            listenQuizHolder.option1.setClickable(false);
        } else {
            listenQuizHolder.option1.setVisibility(View.GONE);
        }
        // Option B.
        String option2 = "" + item.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            listenQuizHolder.option2.setText("B. " + option2);
            listenQuizHolder.option2.setVisibility(View.VISIBLE);
            listenQuizHolder.option2.setClickable(false);
        } else {
            listenQuizHolder.option2.setVisibility(View.GONE);
        }
        // Option C.
        String option3 = "" + item.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            listenQuizHolder.option3.setText("C. " + option3);
            listenQuizHolder.option3.setVisibility(View.VISIBLE);
            listenQuizHolder.option3.setClickable(false);
        } else {
            listenQuizHolder.option3.setVisibility(View.GONE);
        }
        // Option D.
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
        // The numbered cases follow the mapping in the comment above; other values change nothing.
        switch (selectOption) {
            case 1: //  1,选择A
                listenQuizHolder.option1.setChecked(true);
                //holder/答案
                listenQuizHolder.selectedOptionView.setText("A");
                break;
            case 2: // 2选择B
                listenQuizHolder.option2.setChecked(true);
                //holder/答案
                listenQuizHolder.selectedOptionView.setText("B");
                break;
            case 3: // 3选择C
                listenQuizHolder.option3.setChecked(true);
                //holder/答案
                listenQuizHolder.selectedOptionView.setText("C");
                break;
            case 4: // 4选择D
                listenQuizHolder.option4.setChecked(true);
                //holder/答案
                listenQuizHolder.selectedOptionView.setText("D");
                break;
            case 0: // 0未做
                //holder/答案
                listenQuizHolder.questionAnswer.clearCheck();
                listenQuizHolder.selectedOptionView.setText("未做");
                break;
        }
        // Shared detail section.
        bindResultDetail(context, activity, listenQuizHolder, item);
    }

    /**
     * holder/听力选择语句
     */
    static void bindListenSelectSentence(final Context context, final ExamPagerResultActivity activity, ListenCodeHolder listenSelectSentenceHolder, final int position, final Map<String, Object> item) {
        // Result panel first.
        showOnlyChild(listenSelectSentenceHolder.bottomLayout, listenSelectSentenceHolder.resultLayout);
        // 题目编号
        listenSelectSentenceHolder.questionCode.setText(item.get("code") + "、");
        // Made visible on each bind.
        listenSelectSentenceHolder.questionCode.setVisibility(View.VISIBLE);
        // 语音
        if (position == activity.playingPosition) {
            // Animated button only for the row at activity.playingPosition.
            listenSelectSentenceHolder.questionListen.setImageResource(R.drawable.play_anim_btn);
            // Cast requires an animation-list drawable.
            AnimationDrawable drawable = (AnimationDrawable) listenSelectSentenceHolder.questionListen.getDrawable();
            drawable.start();
        } else {
            // Static image otherwise.
            listenSelectSentenceHolder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }
        // A new listener is set on every bind.
        listenSelectSentenceHolder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the play auth for this map's audioId, then plays it.
                fetchAndPlayAudio(context, activity, position, item);
            }
        });

        // 选项
        String option1 = "" + item.get("option1");
        // Option A, shown with its letter when not blank.
        if (!TextUtils2.isBlank(option1)) {
            listenSelectSentenceHolder.option1.setText("A. " + option1);
            listenSelectSentenceHolder.option1.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option1.setClickable(false);
        } else {
            listenSelectSentenceHolder.option1.setVisibility(View.GONE);
        }
        String option2 = "" + item.get("option2");
        // Option B.
        if (!TextUtils2.isBlank(option2)) {
            listenSelectSentenceHolder.option2.setText("B. " + option2);
            listenSelectSentenceHolder.option2.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option2.setClickable(false);
        } else {
            listenSelectSentenceHolder.option2.setVisibility(View.GONE);
        }
        String option3 = "" + item.get("option3");
        // Option C.
        if (!TextUtils2.isBlank(option3)) {
            listenSelectSentenceHolder.option3.setText("C. " + option3);
            listenSelectSentenceHolder.option3.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option3.setClickable(false);
        } else {
            listenSelectSentenceHolder.option3.setVisibility(View.GONE);
        }
        String option4 = "" + item.get("option4");
        // Option D.
        if (!TextUtils2.isBlank(option4)) {
            listenSelectSentenceHolder.option4.setText("D. " + option4);
            listenSelectSentenceHolder.option4.setVisibility(View.VISIBLE);
            listenSelectSentenceHolder.option4.setClickable(false);
        } else {
            listenSelectSentenceHolder.option4.setVisibility(View.GONE);
        }

        // 选择的答案：0,未做；1, 选择A；2，选择B；3，选择C；4，选择D
        int selectOption = (int) (double) item.get("selectedOption");
        // The numbered cases follow the mapping in the comment above.
        switch (selectOption) {
            case 1: //  1,选择A
                listenSelectSentenceHolder.option1.setChecked(true);
                //holder/答案
                listenSelectSentenceHolder.selectedOptionView.setText("A");
                break;
            case 2: // 2选择B
                listenSelectSentenceHolder.option2.setChecked(true);
                //holder/答案
                listenSelectSentenceHolder.selectedOptionView.setText("B");
                break;
            case 3: // 3选择C
                listenSelectSentenceHolder.option3.setChecked(true);
                //holder/答案
                listenSelectSentenceHolder.selectedOptionView.setText("C");
                break;
            case 4: // 4选择D
                listenSelectSentenceHolder.option4.setChecked(true);
                //holder/答案
                listenSelectSentenceHolder.selectedOptionView.setText("D");
                break;
            case 0: // 0未做
                //holder/答案
                listenSelectSentenceHolder.questionAnswer.clearCheck();
                listenSelectSentenceHolder.selectedOptionView.setText("未做");
                break;
        }
        // Shared detail section.
        bindResultDetail(context, activity, listenSelectSentenceHolder, item);
    }

    /**
     * holder/听力选择词组
     */
    static void bindListenSelectWord(final Context context, final ExamPagerResultActivity activity, ListenOptionHolder listenSelectWordHolder, final int position, final Map<String, Object> item) {
        // Result panel first.
        showOnlyChild(listenSelectWordHolder.bottomLayout, listenSelectWordHolder.resultLayout);
        // 题目编号
        listenSelectWordHolder.questionCode.setText(item.get("code") + "、");
        // Made visible on each bind.
        listenSelectWordHolder.questionCode.setVisibility(View.VISIBLE);

        // 标题
        listenSelectWordHolder.question.setText(TextUtils2.isBlank("" + item.get("sname")) ? "" : "" + item.get("sname"));
        // 语音
        if (position == activity.playingPosition) {
            // Animated button only for the row at activity.playingPosition.
            listenSelectWordHolder.questionListen.setImageResource(R.drawable.play_anim_btn);
            // Cast requires an animation-list drawable.
            AnimationDrawable drawable = (AnimationDrawable) listenSelectWordHolder.questionListen.getDrawable();
            drawable.start();
        } else {
            // Static image otherwise.
            listenSelectWordHolder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }
        // A new listener is set on every bind.
        listenSelectWordHolder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the play auth for this map's audioId, then plays it.
                fetchAndPlayAudio(context, activity, position, item);
            }
        });

        // 选项
        String option1 = "" + item.get("option1");
        // Option A, shown with its letter when not blank.
        if (!TextUtils2.isBlank(option1)) {
            listenSelectWordHolder.option1.setText("A. " + option1);
            listenSelectWordHolder.option1.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option1.setClickable(false);
        } else {
            listenSelectWordHolder.option1.setVisibility(View.GONE);
        }
        String option2 = "" + item.get("option2");
        // Option B.
        if (!TextUtils2.isBlank(option2)) {
            listenSelectWordHolder.option2.setText("B. " + option2);
            listenSelectWordHolder.option2.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option2.setClickable(false);
        } else {
            listenSelectWordHolder.option2.setVisibility(View.GONE);
        }
        String option3 = "" + item.get("option3");
        // Option C.
        if (!TextUtils2.isBlank(option3)) {
            listenSelectWordHolder.option3.setText("C. " + option3);
            listenSelectWordHolder.option3.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option3.setClickable(false);
        } else {
            listenSelectWordHolder.option3.setVisibility(View.GONE);
        }
        String option4 = "" + item.get("option4");
        // Option D.
        if (!TextUtils2.isBlank(option4)) {
            listenSelectWordHolder.option4.setText("D. " + option4);
            listenSelectWordHolder.option4.setVisibility(View.VISIBLE);
            listenSelectWordHolder.option4.setClickable(false);
        } else {
            listenSelectWordHolder.option4.setVisibility(View.GONE);
        }

        // 选择的答案：0,未做；1, 选择A；2，选择B；3，选择C；4，选择D
        int selectOption = (int) (double) item.get("selectedOption");
        // The numbered cases follow the mapping in the comment above.
        switch (selectOption) {
            case 1: //  1,选择A
                listenSelectWordHolder.option1.setChecked(true);
                listenSelectWordHolder.selectedOptionView.setText("A");
                break;
            case 2: // 2选择B
                listenSelectWordHolder.option2.setChecked(true);
                listenSelectWordHolder.selectedOptionView.setText("B");
                break;
            case 3: // 3选择C
                listenSelectWordHolder.option3.setChecked(true);
                listenSelectWordHolder.selectedOptionView.setText("C");
                break;
            case 4: // 4选择D
                listenSelectWordHolder.option4.setChecked(true);
                listenSelectWordHolder.selectedOptionView.setText("D");
                break;
            case 0: // 0未做
                listenSelectWordHolder.questionAnswer.clearCheck();
                listenSelectWordHolder.selectedOptionView.setText("未做");
                break;
        }
        // Shared detail section.
        bindResultDetail(context, activity, listenSelectWordHolder, item);
    }

    /**
     * holder/听力图片选择（图片选项）
     */
    static void bindListenSelectImage(final Context context, final ExamPagerResultActivity activity, ListenSelectImageHolder listenSelectImageHolder, final int position, final Map<String, Object> item) {
        // Result panel first.
        showOnlyChild(listenSelectImageHolder.bottomLayout, listenSelectImageHolder.resultLayout);
        // 题目编号
        listenSelectImageHolder.questionCode.setText(item.get("code") + "、");
        // Made visible on each bind.
        listenSelectImageHolder.questionCode.setVisibility(View.VISIBLE);
        // 标题
        listenSelectImageHolder.question.setText("" + item.get("qname"));
        // 语音
        if (position == activity.playingPosition) {
            // Animated button only for the row at activity.playingPosition.
            listenSelectImageHolder.questionListen.setImageResource(R.drawable.play_anim_btn);
            // Cast requires an animation-list drawable.
            AnimationDrawable drawable = (AnimationDrawable) listenSelectImageHolder.questionListen.getDrawable();
            drawable.start();
        } else {
            // Static image otherwise.
            listenSelectImageHolder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }
        // A new listener is set on every bind.
        listenSelectImageHolder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetches the play auth for this map's audioId, then plays it.
                fetchAndPlayAudio(context, activity, position, item);
            }
        });

        // 选项
        String option1 = "" + item.get("option1");
        // Option values are image paths; a non-blank one shows the frame, and the picture loads
        // when the built URL is not blank.
        if (!TextUtils2.isBlank(option1)) {
            listenSelectImageHolder.optionLayout1.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option1);
            if (!TextUtils2.isBlank(url))
                GlideApp.with(context).load(url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(listenSelectImageHolder.optionImage1);
        } else {
            listenSelectImageHolder.optionLayout1.setVisibility(View.GONE);
        }
        // Option B picture.
        String option2 = "" + item.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            listenSelectImageHolder.optionLayout2.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option2);
            if (!TextUtils2.isBlank(url))
                GlideApp.with(context).load(url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(listenSelectImageHolder.optionImage2);
        } else {
            listenSelectImageHolder.optionLayout2.setVisibility(View.GONE);
        }
        // Option C picture.
        String option3 = "" + item.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            listenSelectImageHolder.optionLayout3.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option3);
            if (!TextUtils2.isBlank(url))
                GlideApp.with(context).load(url).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(listenSelectImageHolder.optionImage3);
        } else {
            listenSelectImageHolder.optionLayout3.setVisibility(View.GONE);
        }
        // Option D picture.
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
        // Checks the radio button that belongs to the recorded picture. 0 clears the group.
        switch (selectOption) {
            case 1: //  1,选择A
                listenSelectImageHolder.option1.setChecked(true);
                //holder/答案
                listenSelectImageHolder.selectedOptionView.setText("A");
                break;
            case 2: // 2选择B
                listenSelectImageHolder.option2.setChecked(true);
                //holder/答案
                listenSelectImageHolder.selectedOptionView.setText("B");
                break;
            case 3: // 3选择C
                listenSelectImageHolder.option3.setChecked(true);
                //holder/答案
                listenSelectImageHolder.selectedOptionView.setText("C");
                break;
            case 4: // 4选择D
                listenSelectImageHolder.option4.setChecked(true);
                //holder/答案
                listenSelectImageHolder.selectedOptionView.setText("D");
                break;
            case 0: // 0未做
                //holder/答案
                listenSelectImageHolder.questionAnswer.clearCheck();
                listenSelectImageHolder.selectedOptionView.setText("未做");
                break;
        }
        // Shared detail section.
        bindResultDetail(context, activity, listenSelectImageHolder, item);
    }

    /** 其他类型使用的空 holder */
    static class OtherHolder extends RecyclerView.ViewHolder {
        /**
         * No view lookups; bindOther writes nothing to this holder.
         */
        OtherHolder(View v) { super(v); }
    }

    // ---- 听后选择 ----
    static class ListenTalkHolder extends BaseExamHolder {
        /**
         * Outer number, sub-question code and sub-question text.
         */
        TextView questionNum, codeText, questionText;
        /**
         * Play button, animated while this row is playing.
         */
        ImageView questionListen;
        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup questionAnswer;
        /**
         * Options A to D, plain text.
         */
        RadioButton option1, option2, option3, option4;

        /**
         * Passage-style ids plus the play button and four options.
         */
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
     * Listening dialogue choice: audio with a fetched auth from the outer map, and the
     * sub-question's code, text, options and choice from itemQuestion.
     */
    static void bindListenTalk(final Context context, final ExamPagerResultActivity activity,
                                ListenTalkHolder holder, final int position, final Map<String, Object> data) {
        // Result panel first.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Outer code in full-width brackets.
        holder.questionNum.setText("（" + data.get("code") + "）");
        // Animated button only for the row at activity.playingPosition.
        if (position == activity.playingPosition) {
            holder.questionListen.setImageResource(R.drawable.play_anim_btn);
            // Cast requires an animation-list drawable.
            AnimationDrawable anim = (AnimationDrawable) holder.questionListen.getDrawable();
            anim.start();
        } else {
            // Static image otherwise.
            holder.questionListen.setImageResource(R.mipmap.playbtn_02);
        }

        // A new listener is set on every bind.
        holder.questionListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outer map's audioId is played, so all sub-questions of one dialogue share
                // the recording.
                fetchAndPlayAudio(context, activity, position, data);
            }
        });

        // Unchecked cast to the sub-question record.
        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            // Sub-question code plus 、.
            holder.codeText.setText(map.get("itemCode") + "、");
            // Sub-question text, or "" when blank.
            holder.questionText.setText(TextUtils2.isBlank("" + map.get("sname")) ? "" : "" + map.get("sname"));

            // Option A, shown with its letter when not blank.
            String ans1 = "" + map.get("option1");
            if (!TextUtils2.isBlank(ans1)) {
                holder.option1.setText("A. " + ans1);
                holder.option1.setVisibility(View.VISIBLE);
                holder.option1.setClickable(false);
            } else {
                holder.option1.setVisibility(View.GONE);
            }
            // Option B.
            String ans2 = "" + map.get("option2");
            if (!TextUtils2.isBlank(ans2)) {
                holder.option2.setText("B. " + ans2);
                holder.option2.setVisibility(View.VISIBLE);
                holder.option2.setClickable(false);
            } else {
                holder.option2.setVisibility(View.GONE);
            }
            // Option C.
            String ans3 = "" + map.get("option3");
            if (!TextUtils2.isBlank(ans3)) {
                holder.option3.setText("C. " + ans3);
                holder.option3.setVisibility(View.VISIBLE);
                holder.option3.setClickable(false);
            } else {
                holder.option3.setVisibility(View.GONE);
            }
            // Option D.
            String ans4 = "" + map.get("option4");
            if (!TextUtils2.isBlank(ans4)) {
                holder.option4.setText("D. " + ans4);
                holder.option4.setVisibility(View.VISIBLE);
                holder.option4.setClickable(false);
            } else {
                holder.option4.setVisibility(View.GONE);
            }

            // The sub-question's choice is unboxed from a Double.
            int option = (int) ((Double) map.get("selectedOption")).doubleValue();
            // 1 to 4 check A to D, and 0 clears and shows 未做.
            switch (option) {
                case 1:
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
                case 0:
                    holder.questionAnswer.clearCheck();
                    holder.selectedOptionView.setText("未做");
                    break;
            }
        }
        // Shared detail section.
        bindResultDetail(context, activity, holder, data);
    }

    // ---- 阅读填空 ----
    static class ReadFillHolder extends BaseExamHolder {
        /**
         * Outer number, sub-question code and cleared question text.
         */
        TextView questionNum, codeText, questionText;
        /**
         * Passage link opening the popup.
         */
        LinearLayout toLookEssay;
        /**
         * Disabled field with the typed answer.
         */
        EditText questionAnswer;

        /**
         * Passage-style ids with an EditText under questionAnswer.
         */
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
     * Reading fill-in row: passage popup from the outer map, and the typed answer from
     * itemQuestion in a disabled field and the label.
     */
    static void bindReadFill(final Context context, final ExamPagerResultActivity activity,
                              ReadFillHolder holder, int position, final Map<String, Object> data) {
        // Result panel first.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Outer code in full-width brackets.
        holder.questionNum.setText("（" + data.get("code") + "）");
        // Popup listener replaced on each bind.
        holder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showImagePopup(context, activity, data); }
        });

        // Unchecked cast to the sub-question record.
        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            // Sub-question code plus 、.
            holder.codeText.setText(map.get("itemCode") + "、");
            // Question text cleared.
            holder.questionText.setText("");
            // Disabled, read-only display.
            holder.questionAnswer.setEnabled(false);
            String temp = "" + map.get("selectedOption");
            // an empty answer or "0" means the question was not answered
            String value = (!TextUtils2.isBlank(temp) && !"0".equals(temp)) ? temp : "";
            // Label and field mirror each other.
            holder.selectedOptionView.setText(value);
            holder.questionAnswer.setText(value);
        }
        // Shared detail section.
        bindResultDetail(context, activity, holder, data);
    }

    // ---- 阅读判断 ----
    static class ReadJudgeHolder extends BaseExamHolder {
        /**
         * Outer number, sub-question code and sub-question text.
         */
        TextView questionNum, codeText, questionText;
        /**
         * Passage link opening the popup.
         */
        LinearLayout toLookEssay;
        /**
         * Cleared when the recorded choice is 0.
         */
        RadioGroup questionAnswer;
        /**
         * The two judgement buttons.
         */
        RadioButton option1, option2;

        /**
         * Passage-style ids plus two options.
         */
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
     * Reading judgement row: passage popup from the outer map, and the two-option sub-question
     * from itemQuestion.
     */
    static void bindReadJudge(final Context context, final ExamPagerResultActivity activity,
                               ReadJudgeHolder holder, int position, final Map<String, Object> data) {
        // Result panel first.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Outer code in full-width brackets.
        holder.questionNum.setText("（" + data.get("code") + "）");
        // Popup listener replaced on each bind.
        holder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showImagePopup(context, activity, data); }
        });

        // Unchecked cast to the sub-question record.
        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            // Sub-question code plus 、.
            holder.codeText.setText(map.get("itemCode") + "、");
            // Sub-question text, or "" when blank.
            holder.questionText.setText(!TextUtils2.isBlank("" + map.get("sname")) ? "" + map.get("sname") : "");
            // Both buttons are made unclickable.
            holder.option1.setClickable(false);
            holder.option2.setClickable(false);
            // The choice is unboxed from a Double. Only 0, 1 and 2 are handled.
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
                case 0:
                    holder.questionAnswer.clearCheck();
                    holder.selectedOptionView.setText("未做");
                    break;
            }
        }
        // Shared detail section.
        bindResultDetail(context, activity, holder, data);
    }

    // ---- 阅读补全 ----
    static class ReadPatchHolder extends BaseExamHolder {
        /**
         * Outer number, sub-question code and cleared question text.
         */
        TextView questionNum, codeText, questionText;
        /**
         * Passage link opening the popup.
         */
        LinearLayout toLookEssay;
        /**
         * Looked up but not written by bindReadPatch.
         */
        RadioGroup questionAnswer;

        /**
         * Passage-style ids with a RadioGroup and no option buttons.
         */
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
     * Reading completion row: passage popup from the outer map, and only the chosen letter from
     * itemQuestion in the label.
     */
    static void bindReadPatch(final Context context, final ExamPagerResultActivity activity,
                               ReadPatchHolder holder, int position, final Map<String, Object> data) {
        // Result panel first.
        showOnlyChild(holder.bottomLayout, holder.resultLayout);
        // Outer code in full-width brackets.
        holder.questionNum.setText("（" + data.get("code") + "）");
        // Popup listener replaced on each bind.
        holder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { showImagePopup(context, activity, data); }
        });

        // Unchecked cast to the sub-question record.
        Map<String, Object> map = (Map<String, Object>) data.get("itemQuestion");
        if (map != null) {
            // Sub-question code plus 、.
            holder.codeText.setText(map.get("itemCode") + "、");
            // Question text cleared.
            holder.questionText.setText("");
            // Letters indexed by choice - 1.
            final String[] letter = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
                    "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "W", "Z"};
            // Double unboxed and truncated. For example 3.0 becomes 3 and shows C, and 0 shows 未做.
            int index = (int) ((Double) map.get("selectedOption")).doubleValue();
            if (index == 0) {
                holder.selectedOptionView.setText("未做");
            } else {
                holder.selectedOptionView.setText("" + letter[index - 1]);
            }
        }
        // Shared detail section.
        bindResultDetail(context, activity, holder, data);
    }

    // ---- 其他 ----
    static void bindOther(final Context context, final ExamPagerResultActivity activity,
                           OtherHolder holder, int position, final Map<String, Object> data) {
    }

    /**
     * Passage choice holder with the same lookups as ClozeHolder.
     */
    static class ClozeChoiceHolder extends BaseExamHolder {
        LinearLayout toLookEssay;
        TextView questionNum, codeText, questionText;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        /**
         * Passage-style ids plus four options.
         */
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

    /**
     * Passage fill-in holder: passage link, number, code, question and an EditText.
     */
    static class PassageFillHolder extends BaseExamHolder {
        LinearLayout toLookEssay;
        TextView questionNum, codeText, questionText;
        EditText questionAnswer;

        /**
         * Passage-style ids with an EditText under questionAnswer.
         */
        PassageFillHolder(View v) {
            super(v);
            toLookEssay = v.findViewById(R.id.toLookEssay);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Passage holder with a RadioGroup but no option button fields.
     */
    static class PassageMatchHolder extends BaseExamHolder {
        LinearLayout toLookEssay;
        TextView questionNum, codeText, questionText;
        RadioGroup questionAnswer;

        /**
         * Passage-style ids with a RadioGroup under questionAnswer.
         */
        PassageMatchHolder(View v) {
            super(v);
            toLookEssay = v.findViewById(R.id.toLookEssay);
            questionNum = v.findViewById(R.id.questionNum);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Passage choice holder with four option buttons.
     */
    static class ReadChoiceHolder extends BaseExamHolder {
        LinearLayout toLookEssay;
        TextView questionNum, codeText, questionText;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        /**
         * Passage-style ids plus four options.
         */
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

    /**
     * Audio holder with code, play button and four options, and no question text view.
     */
    static class ListenReplyHolder extends BaseExamHolder {
        TextView codeText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        /**
         * Play button and four options under the shared ids.
         */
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

    /**
     * Audio holder with code, question text, play button and four options.
     */
    static class ListenQuestionHolder extends BaseExamHolder {
        TextView codeText, questionText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        /**
         * Question ids plus play button and four options.
         */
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

    /**
     * Same lookups as ListenQuestionHolder.
     */
    static class ListenPassageHolder extends BaseExamHolder {
        TextView codeText, questionText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        /**
         * Question ids plus play button and four options.
         */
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
        /**
         * Code and question text.
         */
        TextView codeText, questionText;
        /**
         * Play button.
         */
        ImageView questionListen;
        /**
         * Group holding the picture options.
         */
        RadioGroup questionAnswer;
        /**
         * Frame, radio button, picture and button for option A. Options B to D repeat this set
         * with the 02 to 04 ids.
         */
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
         * Looks up all four option sets, each frame holding its own radio button, picture and
         * button.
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

    /**
     * Audio holder with code, play button and four options.
     */
    static class ListenSentenceHolder extends BaseExamHolder {
        TextView codeText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        /**
         * No question id is looked up.
         */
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

    /**
     * Same lookups as ListenSentenceHolder.
     */
    static class ListenDialogHolder extends BaseExamHolder {
        TextView codeText;
        ImageView questionListen;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;

        /**
         * No question id is looked up.
         */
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

    /**
     * Passage holder with an EditText answer.
     */
    static class EssayWriteHolder extends BaseExamHolder {
        LinearLayout toLookEssay;
        TextView questionNum, codeText, questionText;
        EditText questionAnswer;

        /**
         * Passage-style ids with an EditText under questionAnswer.
         */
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
     * Code, question and an EditText answer.
     */
    static class TranslateHolder extends BaseExamHolder {
        TextView codeText, questionText;
        EditText questionAnswer;

        /**
         * Question ids with an EditText under questionAnswer.
         */
        TranslateHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Same lookups as TranslateHolder.
     */
    static class SentenceWriteHolder extends BaseExamHolder {
        TextView codeText, questionText;
        EditText questionAnswer;

        /**
         * Question ids with an EditText under questionAnswer.
         */
        SentenceWriteHolder(View v) {
            super(v);
            codeText = v.findViewById(R.id.questionCode);
            questionText = v.findViewById(R.id.question);
            questionAnswer = v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Extends OtherHolder, so it also has no view lookups.
     */
    static class EmptyHolder extends OtherHolder {
        EmptyHolder(View v) {
            super(v);
        }
    }

    /**
     * Four-option holder with the standard ids.
     */
    static class RadioGridHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;

        RadioGroup answerGroup;

        RadioButton option1Button;
        RadioButton option2Button;

        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Each lookup is cast, so a layout with another view type under one of these ids fails
         * here.
         */
        RadioGridHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionText = (TextView) v.findViewById(R.id.question);

            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) v.findViewById(R.id.option1);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
            option3Button = (RadioButton) v.findViewById(R.id.option3);
            option4Button = (RadioButton) v.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for bindImageWordSelect: four picture options, each a frame with a radio button, a
     * picture and a button.
     */
    static class ImageWordSelectHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Shows sname or "".
         */
        TextView questionView;

        /**
         * Group that the picture options belong to.
         */
        RadioGroup answerGroup;
        //选项1
        FrameLayout optionLayout1;
        /**
         * Checked when option A is the recorded choice.
         */
        RadioButton option1Button;
        /**
         * Picture for option A.
         */
        ImageView optionImage1;
        /**
         * Button for option A, looked up under optionBtn01.
         */
        Button optionButton1;

        //选项2
        FrameLayout optionLayout2;
        /**
         * Checked when option B is the recorded choice.
         */
        RadioButton option2Button;
        /**
         * Picture for option B.
         */
        ImageView optionImage2;
        /**
         * Button for option B.
         */
        Button optionButton2;

        //选项3
        FrameLayout optionLayout3;
        /**
         * Checked when option C is the recorded choice.
         */
        RadioButton option3Button;
        /**
         * Picture for option C.
         */
        ImageView optionImage3;
        /**
         * Button for option C.
         */
        Button optionButton3;

        //选项4
        FrameLayout optionLayout4;
        /**
         * Checked when option D is the recorded choice.
         */
        RadioButton option4Button;
        /**
         * Picture for option D.
         */
        ImageView optionImage4;
        /**
         * Button for option D.
         */
        Button optionButton4;

        /**
         * Looks up the question views and then four option sets under the 01 to 04 ids.
         */
        ImageWordSelectHolder(View v) {
            super(v);

            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);

            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);

            //选项1
            optionLayout1 = (FrameLayout) v.findViewById(R.id.optionLay01);
            option1Button = (RadioButton) v.findViewById(R.id.option1);
            optionImage1 = (ImageView) v.findViewById(R.id.optionImage1);
            optionButton1 = (Button) v.findViewById(R.id.optionBtn01);

            //选项2
            optionLayout2 = (FrameLayout) v.findViewById(R.id.optionLay02);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
            optionImage2 = (ImageView) v.findViewById(R.id.optionImage2);
            optionButton2 = (Button) v.findViewById(R.id.optionBtn02);

            //选项3
            optionLayout3 = (FrameLayout) v.findViewById(R.id.optionLay03);
            option3Button = (RadioButton) v.findViewById(R.id.option3);
            optionImage3 = (ImageView) v.findViewById(R.id.optionImage3);
            optionButton3 = (Button) v.findViewById(R.id.optionBtn03);

            //选项4
            optionLayout4 = (FrameLayout) v.findViewById(R.id.optionLay04);
            option4Button = (RadioButton) v.findViewById(R.id.option4);
            optionImage4 = (ImageView) v.findViewById(R.id.optionImage4);
            optionButton4 = (Button) v.findViewById(R.id.optionBtn04);
        }
    }

    /**
     * Holder for bindImageSentenceSelect with the same option sets as ImageWordSelectHolder.
     */
    static class ImageSentenceSelectHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Shows sname or "".
         */
        TextView questionView;
        /**
         * Group that the picture options belong to.
         */
        RadioGroup answerGroup;

        /**
         * Frame for option A, hidden when option1 is blank.
         */
        FrameLayout optionLayout1;
        /**
         * Checked when option A is the recorded choice.
         */
        RadioButton option1Button;
        /**
         * Picture for option A.
         */
        ImageView optionImage1;
        Button optionButton1;

        /**
         * Frame for option B.
         */
        FrameLayout optionLayout2;
        RadioButton option2Button;
        ImageView optionImage2;
        Button optionButton2;

        /**
         * Frame for option C.
         */
        FrameLayout optionLayout3;
        RadioButton option3Button;
        ImageView optionImage3;
        Button optionButton3;

        /**
         * Frame for option D.
         */
        FrameLayout optionLayout4;
        RadioButton option4Button;
        ImageView optionImage4;
        Button optionButton4;

        /**
         * Looks up the question views and then four option sets.
         */
        ImageSentenceSelectHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);

            //选项1
            optionLayout1 = (FrameLayout) v.findViewById(R.id.optionLay01);
            option1Button = (RadioButton) v.findViewById(R.id.option1);
            optionImage1 = (ImageView) v.findViewById(R.id.optionImage1);
            optionButton1 = (Button) v.findViewById(R.id.optionBtn01);

            //选项2
            optionLayout2 = (FrameLayout) v.findViewById(R.id.optionLay02);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
            optionImage2 = (ImageView) v.findViewById(R.id.optionImage2);

            optionButton2 = (Button) v.findViewById(R.id.optionBtn02);


            //选项3
            optionLayout3 = (FrameLayout) v.findViewById(R.id.optionLay03);
            option3Button = (RadioButton) v.findViewById(R.id.option3);
            optionImage3 = (ImageView) v.findViewById(R.id.optionImage3);
            optionButton3 = (Button) v.findViewById(R.id.optionBtn03);


            //选项4
            optionLayout4 = (FrameLayout) v.findViewById(R.id.optionLay04);
            option4Button = (RadioButton) v.findViewById(R.id.option4);
            optionImage4 = (ImageView) v.findViewById(R.id.optionImage4);
            optionButton4 = (Button) v.findViewById(R.id.optionBtn04);

        }
    }

    /**
     * Holder for bindImageSentenceJudge: code, question, picture and two options.
     */
    static class ImageRadioTwoHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        ImageView imageView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;

        /**
         * Each lookup is cast to its expected view type.
         */
        ImageRadioTwoHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);
            imageView = (ImageView) v.findViewById(R.id.questionImage);
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) v.findViewById(R.id.option1);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
        }
    }

    /**
     * Four-option holder with the standard ids.
     */
    static class RadioLineHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Each lookup is cast to its expected view type.
         */
        RadioLineHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionText = (TextView) v.findViewById(R.id.question);
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) v.findViewById(R.id.option1);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
            option3Button = (RadioButton) v.findViewById(R.id.option3);
            option4Button = (RadioButton) v.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for bindSentenceTransFill: code, two text views under question1 and question2, and an
     * answer field.
     */
    static class DualTextInputHolder extends BaseExamHolder {
        /**
         * Row code plus 、.
         */
        TextView codeView;
        /**
         * Shows the translation field.
         */
        TextView questionView1;
        /**
         * Shows sname or "".
         */
        TextView questionView2;
        /**
         * Disabled field with the recorded answer.
         */
        EditText answerInput;

        DualTextInputHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView1 = (TextView) v.findViewById(R.id.question1);
            questionView2 = (TextView) v.findViewById(R.id.question2);
            answerInput = (EditText) v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Passage holder with a RadioGroup and no option buttons, matching EssayHolder's lookups.
     */
    static class EssayRadioHolder extends BaseExamHolder {
        LinearLayout essayLayout;
        TextView numberView;
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;

        /**
         * Passage-style ids with a RadioGroup under questionAnswer.
         */
        EssayRadioHolder(View v) {
            super(v);
            essayLayout = (LinearLayout) v.findViewById(R.id.toLookEssay);
            numberView = (TextView) v.findViewById(R.id.questionNum);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
        }
    }
}
