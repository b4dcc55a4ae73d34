package cn.garvevel.phone.exam.holder;
import android.view.View;
import android.webkit.WebView;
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

/**
 * Holds the view holders for the question list. Each holder resolves its child views once, in its
 * constructor, and the same instance is then rebound for other positions as the list recycles.
 * Binding code therefore has to set or clear every field it uses, or a recycled row keeps the
 * previous question's text, checked option or typed answer.
 */
public class QuestionViewBinder {

    /**
     * All the Choice*Holder classes look up the same seven ids with the same types. They differ
     * only by class, so each type can be matched to its own layout. A changed id or widget type
     * must be changed in every one of them.
     */
    static class ChoiceBoxHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoiceBoxHolder(View itemView) {
            super(itemView);
            // The id names are the same in every layout, so each inflated item must contain
            // exactly these ids. A view under one of these ids with a different type throws
            // ClassCastException here.
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            // Exactly four option slots are resolved. Questions with fewer options have to hide or
            // clear the unused buttons when bound, because a recycled holder still shows the last
            // values.
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ChoiceGroupHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoiceGroupHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ChoiceListHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoiceListHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ChoiceGridHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoiceGridHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ChoiceTileHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoiceTileHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ChoiceRowHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoiceRowHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ChoiceSetHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoiceSetHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ChoicePanelHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoicePanelHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ChoiceBlockHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoiceBlockHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ChoiceCardHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoiceCardHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ChoiceFrameHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoiceFrameHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    static class ChoiceSelectHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ChoiceSelectHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Each of the four options is a group of four views: a FrameLayout, a RadioButton, an
     * ImageView and a Button. Index n of each kind belongs to option n, for example optionLay02,
     * option2, optionImage2 and optionBtn02.
     */
    static class PictureChoiceListHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        FrameLayout optionLay01, optionLay02, optionLay03, optionLay04;
        RadioButton option1, option2, option3, option4;
        ImageView optionImage1, optionImage2, optionImage3, optionImage4;
        Button optionBtn01, optionBtn02, optionBtn03, optionBtn04;
        PictureChoiceListHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            // Lookups run option by option, so keep the grouping by index when adding or removing
            // a slot.
            optionLay01 = (FrameLayout) itemView.findViewById(R.id.optionLay01);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            optionImage1 = (ImageView) itemView.findViewById(R.id.optionImage1);
            optionBtn01 = (Button) itemView.findViewById(R.id.optionBtn01);
            optionLay02 = (FrameLayout) itemView.findViewById(R.id.optionLay02);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            optionImage2 = (ImageView) itemView.findViewById(R.id.optionImage2);
            optionBtn02 = (Button) itemView.findViewById(R.id.optionBtn02);
            optionLay03 = (FrameLayout) itemView.findViewById(R.id.optionLay03);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            optionImage3 = (ImageView) itemView.findViewById(R.id.optionImage3);
            optionBtn03 = (Button) itemView.findViewById(R.id.optionBtn03);
            optionLay04 = (FrameLayout) itemView.findViewById(R.id.optionLay04);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
            optionImage4 = (ImageView) itemView.findViewById(R.id.optionImage4);
            optionBtn04 = (Button) itemView.findViewById(R.id.optionBtn04);
        }
    }

    /**
     * Looks up the same ids and types as PictureChoiceListHolder. The two are kept as separate
     * classes so different layouts can be used.
     */
    static class PictureChoiceHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        FrameLayout optionLay01, optionLay02, optionLay03, optionLay04;
        RadioButton option1, option2, option3, option4;
        ImageView optionImage1, optionImage2, optionImage3, optionImage4;
        Button optionBtn01, optionBtn02, optionBtn03, optionBtn04;
        PictureChoiceHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            optionLay01 = (FrameLayout) itemView.findViewById(R.id.optionLay01);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            optionImage1 = (ImageView) itemView.findViewById(R.id.optionImage1);
            optionBtn01 = (Button) itemView.findViewById(R.id.optionBtn01);
            optionLay02 = (FrameLayout) itemView.findViewById(R.id.optionLay02);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            optionImage2 = (ImageView) itemView.findViewById(R.id.optionImage2);
            optionBtn02 = (Button) itemView.findViewById(R.id.optionBtn02);
            optionLay03 = (FrameLayout) itemView.findViewById(R.id.optionLay03);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            optionImage3 = (ImageView) itemView.findViewById(R.id.optionImage3);
            optionBtn03 = (Button) itemView.findViewById(R.id.optionBtn03);
            optionLay04 = (FrameLayout) itemView.findViewById(R.id.optionLay04);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
            optionImage4 = (ImageView) itemView.findViewById(R.id.optionImage4);
            optionBtn04 = (Button) itemView.findViewById(R.id.optionBtn04);
        }
    }

    /**
     * There is no question TextView. The prompt is carried by questionImage, so binding code must
     * not touch a question field for this type.
     */
    static class ImageChoiceGridHolder extends BaseQuestionHolder{
        TextView questionCode;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ImageView questionImage;
        ImageChoiceGridHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
        }
    }

    /**
     * A two-option variant. option3 and option4 do not exist here, so shared binding code written
     * for four options cannot be used as it stands.
     */
    static class ImageChoice2Holder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2;
        ImageView questionImage;
        ImageChoice2Holder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            // questionImage is looked up before questionAnswer. The order does not matter, because
            // each lookup is independent of the others.
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
        }
    }

    /**
     * Like ImageChoiceGridHolder, this has no question text field. Only the image and the code
     * label are shown.
     */
    static class ImageChoiceHolder extends BaseQuestionHolder{
        TextView questionCode;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ImageView questionImage;
        ImageChoiceHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
        }
    }

    /**
     * Unlike ImageChoiceHolder, this also has a question TextView next to the image.
     */
    static class ImageChoice4Holder extends BaseQuestionHolder{
        TextView questionCode, question;
        RadioGroup questionAnswer;
        RadioButton option1, option2, option3, option4;
        ImageView questionImage;
        ImageChoice4Holder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
            option3 = (RadioButton) itemView.findViewById(R.id.option3);
            option4 = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * The answer is typed into an EditText. Typed text survives recycling unless binding resets
     * it, so each bind has to set or clear it.
     */
    static class ImageFillHolder extends BaseQuestionHolder{
        TextView questionCode;
        EditText questionAnswer;
        ImageView questionImage;
        ImageFillHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            questionAnswer = (EditText) itemView.findViewById(R.id.questionAnswer);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
        }
    }

    /**
     * Holds both an image and question text, with an EditText answer.
     */
    static class ImageEditHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        EditText questionAnswer;
        ImageView questionImage;
        ImageEditHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Shows two question texts, question1 and question2, and has no single question field. It has
     * only two options.
     */
    static class DoubleQuestionChoiceHolder extends BaseQuestionHolder{
        TextView questionCode, question1, question2;
        RadioGroup questionAnswer;
        RadioButton option1, option2;
        DoubleQuestionChoiceHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question1 = (TextView) itemView.findViewById(R.id.question1);
            question2 = (TextView) itemView.findViewById(R.id.question2);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1 = (RadioButton) itemView.findViewById(R.id.option1);
            option2 = (RadioButton) itemView.findViewById(R.id.option2);
        }
    }

    /**
     * ClozeHolder, FillInitialHolder, FillBlankHolder, SentenceFillWrongHolder,
     * TextQuestionEditHolder and NoteAnswerHolder all look up the same three ids with the same
     * types. They differ only by class.
     */
    static class ClozeHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        EditText questionAnswer;
        ClozeHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class FillInitialHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        EditText questionAnswer;
        FillInitialHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class FillBlankHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        EditText questionAnswer;
        FillBlankHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class SentenceFillWrongHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        EditText questionAnswer;
        SentenceFillWrongHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class TextQuestionEditHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        EditText questionAnswer;
        TextQuestionEditHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Two question texts share one EditText answer.
     */
    static class DoubleQuestionEditHolder extends BaseQuestionHolder{
        TextView questionCode, question1, question2;
        EditText questionAnswer;
        DoubleQuestionEditHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question1 = (TextView) itemView.findViewById(R.id.question1);
            question2 = (TextView) itemView.findViewById(R.id.question2);
            questionAnswer = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }


    /**
     * The same lookups as the other text fill holders.
     */
    static class NoteAnswerHolder extends BaseQuestionHolder{
        TextView questionCode, question;
        EditText questionAnswer;
        NoteAnswerHolder(View itemView) {
            super(itemView);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class EssayHolder extends BaseQuestionHolder{
        /**
         * The same field set as EssayNumHolder. The two stay separate types so the adapter can
         * tell the rows apart by class.
         */
        LinearLayout toLookEssay;
        TextView questionNum, questionCode, question;
        /**
         * Here questionAnswer is a RadioGroup, while the fill and edit holders use an EditText
         * under the same id. Each layout must declare the widget type its holder casts to, or this
         * constructor throws ClassCastException when the view is created.
         */
        RadioGroup questionAnswer;
        EssayHolder(View itemView) {
            super(itemView);
            toLookEssay = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            questionNum = (TextView) itemView.findViewById(R.id.questionNum);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            // The id questionAnswer is shared with the choice holders, which also expect a
            // RadioGroup, and with the fill holders, which expect an EditText.
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * The same lookups as EssayHolder, including questionNum and toLookEssay. Any change to one
     * should be mirrored in the other unless the layouts differ.
     */
    static class EssayNumHolder extends BaseQuestionHolder{
        LinearLayout toLookEssay;
        TextView questionNum, questionCode, question;
        RadioGroup questionAnswer;
        EssayNumHolder(View itemView) {
            super(itemView);
            toLookEssay = (LinearLayout) itemView.findViewById(R.id.toLookEssay);
            questionNum = (TextView) itemView.findViewById(R.id.questionNum);
            questionCode = (TextView) itemView.findViewById(R.id.questionCode);
            question = (TextView) itemView.findViewById(R.id.question);
            questionAnswer = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Base for every question holder. questionId and bottomView are looked up for all subclasses,
     * so a subclass layout without those ids leaves these fields null. Callers must null-check
     * them before use.
     */
    static class BaseQuestionHolder extends RecyclerView.ViewHolder{
        TextView questionId;
        FrameLayout bottomView;

        /**
         * Runs before the subclass constructor's own lookups, so the shared fields are already set
         * when a subclass fills in its own.
         */
        BaseQuestionHolder(View itemView) {
            super(itemView);
            // findViewById returns null when the id is absent from this item's layout. The cast
            // then still succeeds, so the failure only shows later, when the field is used.
            questionId = (TextView) itemView.findViewById(R.id.questionId);
            bottomView = (FrameLayout) itemView.findViewById(R.id.bottomView);
        }
    }

    /**
     * Extends RecyclerView.ViewHolder directly rather than BaseQuestionHolder, so it has no
     * questionId or bottomView. Code that treats every holder as a BaseQuestionHolder must test
     * the type first.
     */
    static class WebViewHolder extends RecyclerView.ViewHolder{
        /**
         * The field sname holds the WebView under id sname.
         */
        WebView sname;
        WebViewHolder(View itemView) {
            super(itemView);
            sname = (WebView) itemView.findViewById(R.id.sname);
        }
    }

    /**
     * Holds no views. It also does not extend BaseQuestionHolder, so casts to that type fail for
     * this holder.
     */
    static class EmptyHolder extends RecyclerView.ViewHolder{
        EmptyHolder(View itemView) {
            super(itemView);
        }
    }
}
