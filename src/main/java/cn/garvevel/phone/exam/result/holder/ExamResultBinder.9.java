package cn.garvevel.phone.exam.result.holder;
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
import cn.garvevel.phone.ui.AliFontIconView;

// Nested RecyclerView holder types that hold the views of each exam answer row.
public class ExamResultBinder {
    /**
     * Base holder for every answer row that shows a result. It looks up the shared result,
     * error-report and analysis views once, so subclasses only add the views for their own
     * question layout.
     */
    static class BaseExamHolder extends RecyclerView.ViewHolder {
        TextView idView;
        FrameLayout bottomLayout;

        //answer result
        LinearLayout resultLayout;
        LinearLayout reportErrorLayout;
        AliFontIconView resultIconView;
        TextView resultTextView;
        TextView selectedOptionView;
        TextView rightOptionView;

        //解析+语法
        LinearLayout analysisLayout;
        TextView analysisView;
        TextView grammarTagView;
        LinearLayout toPlayGrammarLayout;
        LinearLayout toOpenAnalysisLayout;
        TextView toOpenAnalysisNameView;
        AliFontIconView toOpenAnalysisIconView;

        /**
         * Every row layout built on this holder must use these shared ids with these view types. A
         * missing id leaves the field null. An id on a different view type throws
         * ClassCastException here, when the holder is created rather than when it is bound.
         */
        BaseExamHolder(View v) {
            super(v);
            // The id and bottom views are looked up before the result group. Subclass constructors
            // run their own lookups only after this constructor returns.
            idView = (TextView) v.findViewById(R.id.questionId);
            bottomLayout = (FrameLayout) v.findViewById(R.id.bottomView);

            // resultLayout, reportErrorLayout and the option text views live in the same result
            // block. Code that hides resultLayout should be expected to hide the selected and
            // right option texts with it.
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
            toOpenAnalysisLayout = (LinearLayout) v.findViewById(R.id.toOpenAnalysisLayResult);

            // The name text and icon of the analysis toggle are kept apart from
            // toOpenAnalysisLayout so the label and icon can change without rebuilding the layout.
            toOpenAnalysisNameView = (TextView) v.findViewById(R.id.toOpenAnalysisLayNameResult);
            toOpenAnalysisIconView = (AliFontIconView) v.findViewById(R.id.toOpenAnalysisLayIconResult);

        }
    }

    /**
     * Holds no views of its own and does not extend BaseExamHolder. Binding code must not cast it
     * to BaseExamHolder or reach for result fields on it.
     */
    static class EmptyHolder extends RecyclerView.ViewHolder {
        EmptyHolder(View v) {
            super(v);
        }
    }

    /**
     * Stands alone, outside BaseExamHolder. Its row has only a WebView and none of the shared
     * result or analysis views.
     */
    static class WebViewHolder extends RecyclerView.ViewHolder {
        WebView nameWebView;

        WebViewHolder(View v) {
            super(v);
            // The WebView is only looked up here. Nothing in this holder loads content or
            // configures settings.
            nameWebView = (WebView) v.findViewById(R.id.sname);
        }
    }

    /**
     * Four-option radio row. The same set of ids (questionCode, question, questionAnswer,
     * option1..option4) recurs in many holders below. Each holder is paired with its own layout,
     * so the layouts may differ while the lookups stay the same.
     */
    static class RadioGridHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;

        RadioGroup answerGroup;

        RadioButton option1Button;
        RadioButton option2Button;

        RadioButton option3Button;
        RadioButton option4Button;

        RadioGridHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionText = (TextView) v.findViewById(R.id.question);

            // R.id.questionAnswer is a RadioGroup in the radio holders but an EditText in the
            // input holders. A layout must give that id the view type its holder casts to, or
            // construction throws ClassCastException.
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) v.findViewById(R.id.option1);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
            option3Button = (RadioButton) v.findViewById(R.id.option3);
            option4Button = (RadioButton) v.findViewById(R.id.option4);
        }
    }

    /**
     * Free-text answer row. Here questionAnswer is read as an EditText.
     */
    static class InputOnlyHolder extends BaseExamHolder {
        TextView codeText;
        TextView questionText;
        EditText answerEdit;

        InputOnlyHolder(View v) {
            super(v);
            codeText = (TextView) v.findViewById(R.id.questionCode);
            questionText = (TextView) v.findViewById(R.id.question);
            // Same id as the RadioGroup in the radio holders. Only the type used in this row's
            // layout decides whether the cast succeeds.
            answerEdit = (EditText) v.findViewById(R.id.questionAnswer);
        }
    }

    static class RadioPanelHolder extends BaseExamHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioPanelHolder(View v) {
            super(v);
            codeText = (TextView) v.findViewById(R.id.questionCode);
            questionText = (TextView) v.findViewById(R.id.question);
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) v.findViewById(R.id.option1);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
            option3Button = (RadioButton) v.findViewById(R.id.option3);
            option4Button = (RadioButton) v.findViewById(R.id.option4);
        }
    }

    static class RadioBankHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioBankHolder(View v) {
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


    static class RadioBoardHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioBoardHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) v.findViewById(R.id.option1);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
            option3Button = (RadioButton) v.findViewById(R.id.option3);
            option4Button = (RadioButton) v.findViewById(R.id.option4);
        }
    }

    static class RadioListHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioListHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) v.findViewById(R.id.option1);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
            option3Button = (RadioButton) v.findViewById(R.id.option3);
            option4Button = (RadioButton) v.findViewById(R.id.option4);
        }
    }

    /**
     * Image question with typed answer. It has no question text view, so binders must not expect
     * R.id.question in this layout.
     */
    static class ImageFillHolder extends BaseExamHolder {
        TextView codeText;
        ImageView imageView;
        EditText answerEdit;

        ImageFillHolder(View v) {
            super(v);
            codeText = (TextView) v.findViewById(R.id.questionCode);
            imageView = (ImageView) v.findViewById(R.id.questionImage);
            answerEdit = (EditText) v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Picture-option row. Each of the four options is a FrameLayout wrapping a RadioButton, an
     * ImageView and a Button, all looked up by numbered ids.
     */
    static class ImageWordSelectHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;

        RadioGroup answerGroup;
        //选项1
        FrameLayout optionLayout1;
        RadioButton option1Button;
        ImageView optionImage1;
        Button optionButton1;

        //选项2
        FrameLayout optionLayout2;
        RadioButton option2Button;
        ImageView optionImage2;
        Button optionButton2;

        //选项3
        FrameLayout optionLayout3;
        RadioButton option3Button;
        ImageView optionImage3;
        Button optionButton3;

        //选项4
        FrameLayout optionLayout4;
        RadioButton option4Button;
        ImageView optionImage4;
        Button optionButton4;

        /**
         * The option containers use two-digit ids (optionLay01, optionBtn01) while the images and
         * radio buttons use one-digit ids (optionImage1, option1). Keep both forms when renaming
         * layout ids.
         */
        ImageWordSelectHolder(View v) {
            super(v);

            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);

            // The RadioGroup and the per-option RadioButtons are looked up on their own. If the
            // buttons sit inside FrameLayouts rather than directly under the group, the group
            // alone does not keep only one of them checked.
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
     * Same view set and ids as ImageWordSelectHolder. Only the layout paired with it differs.
     */
    static class ImageSentenceSelectHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;

        FrameLayout optionLayout1;
        RadioButton option1Button;
        ImageView optionImage1;
        Button optionButton1;

        FrameLayout optionLayout2;
        RadioButton option2Button;
        ImageView optionImage2;
        Button optionButton2;

        FrameLayout optionLayout3;
        RadioButton option3Button;
        ImageView optionImage3;
        Button optionButton3;

        FrameLayout optionLayout4;
        RadioButton option4Button;
        ImageView optionImage4;
        Button optionButton4;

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
     * Two-option image row. It looks up only option1 and option2, so its layout needs no option3
     * or option4.
     */
    static class ImageRadioTwoHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        ImageView imageView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;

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

    static class RadioColumnHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioColumnHolder(View v) {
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

    static class RadioRowHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioRowHolder(View v) {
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

    static class ImageRadioGridHolder extends BaseExamHolder {
        TextView codeView;
        ImageView imageView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        ImageRadioGridHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            imageView = (ImageView) v.findViewById(R.id.questionImage);

            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) v.findViewById(R.id.option1);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
            option3Button = (RadioButton) v.findViewById(R.id.option3);
            option4Button = (RadioButton) v.findViewById(R.id.option4);
        }
    }

    /**
     * Option fields one and four are named firstOptionButton and fourthOptionButton but still map
     * to R.id.option1 and R.id.option4.
     */
    static class ImageRadioStripHolder extends BaseExamHolder {
        TextView codeView;
        ImageView imageView;
        RadioGroup answerGroup;
        RadioButton firstOptionButton;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton fourthOptionButton;

        ImageRadioStripHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            imageView = (ImageView) v.findViewById(R.id.questionImage);

            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
            firstOptionButton = (RadioButton) v.findViewById(R.id.option1);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
            option3Button = (RadioButton) v.findViewById(R.id.option3);
            fourthOptionButton = (RadioButton) v.findViewById(R.id.option4);
        }
    }

    static class RadioStripHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioStripHolder(View v) {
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

    static class RadioTrayHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioTrayHolder(View v) {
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

    static class RadioDeckHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioDeckHolder(View v) {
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
     * Two-option row with two question texts, read from question1 and question2 instead of
     * question.
     */
    static class DualTextRadioHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        TextView questionText2;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;

        DualTextRadioHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            // This layout uses question1 where the single-question rows use question.
            questionText = (TextView) v.findViewById(R.id.question1);
            questionText2 = (TextView) v.findViewById(R.id.question2);
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) v.findViewById(R.id.option1);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
        }
    }

    static class RadioLineHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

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
     * Typed-answer row with the same lookups as CodeInputHolder, FillBlankHolder and
     * SentenceFillWrongHolder. Each is kept as its own type so each can be bound by its own rules.
     */
    static class SentenceFillFromHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        EditText answerInput;

        SentenceFillFromHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);
            answerInput = (EditText) v.findViewById(R.id.questionAnswer);
        }
    }

    static class EditInputHolder extends BaseExamHolder {
        TextView codeText;
        TextView questionText;
        EditText answerEdit;

        EditInputHolder(View v) {
            super(v);
            codeText = (TextView) v.findViewById(R.id.questionCode);
            questionText = (TextView) v.findViewById(R.id.question);
            answerEdit = (EditText) v.findViewById(R.id.questionAnswer);
        }
    }

    static class ImageInputHolder extends BaseExamHolder {
        TextView codeView;
        ImageView imageView;
        TextView questionText;
        EditText answerEdit;

        ImageInputHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            imageView = (ImageView) v.findViewById(R.id.questionImage);
            questionText = (TextView) v.findViewById(R.id.question);
            answerEdit = (EditText) v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Typed-answer row with two question texts, read from question1 and question2.
     */
    static class DualTextInputHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView1;
        TextView questionView2;
        EditText answerInput;

        DualTextInputHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView1 = (TextView) v.findViewById(R.id.question1);
            questionView2 = (TextView) v.findViewById(R.id.question2);
            answerInput = (EditText) v.findViewById(R.id.questionAnswer);
        }
    }

    static class CodeInputHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        EditText answerInput;

        CodeInputHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);
            answerInput = (EditText) v.findViewById(R.id.questionAnswer);
        }
    }

    static class FillBlankHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        EditText answerInput;

        FillBlankHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);
            answerInput = (EditText) v.findViewById(R.id.questionAnswer);
        }
    }

    static class SentenceFillWrongHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionView;
        EditText answerInput;

        SentenceFillWrongHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);
            answerInput = (EditText) v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Essay row with a jump view (toLookEssay), a number view and a RadioGroup, but no option
     * buttons. Any options inside the group are reached through the group itself.
     */
    static class EssayHolder extends BaseExamHolder {
        LinearLayout essayLayout;
        TextView numberView;
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;

        EssayHolder(View v) {
            super(v);
            // R.id.questionNum is used only by the essay holders. Other row layouts need not
            // define it.
            essayLayout = (LinearLayout) v.findViewById(R.id.toLookEssay);
            numberView = (TextView) v.findViewById(R.id.questionNum);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holds the same views and ids as EssayHolder. The separate type lets a view type map to its
     * own layout.
     */
    static class EssayRadioHolder extends BaseExamHolder {
        LinearLayout essayLayout;
        TextView numberView;
        TextView codeView;
        TextView questionView;
        RadioGroup answerGroup;

        EssayRadioHolder(View v) {
            super(v);
            essayLayout = (LinearLayout) v.findViewById(R.id.toLookEssay);
            numberView = (TextView) v.findViewById(R.id.questionNum);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            questionView = (TextView) v.findViewById(R.id.question);
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
        }
    }

    static class RadioFourHolder extends BaseExamHolder {
        TextView codeView;
        TextView questionText;

        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        RadioFourHolder(View v) {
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
     * Image question that also has a question text, with four radio options. Like
     * ImageRadioStripHolder, it names options one and four firstOptionButton and
     * fourthOptionButton.
     */
    static class ImagePatchSelectHolder extends BaseExamHolder {
        TextView codeView;
        ImageView imageView;
        TextView questionText;

        RadioGroup answerGroup;
        RadioButton firstOptionButton;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton fourthOptionButton;

        ImagePatchSelectHolder(View v) {
            super(v);
            codeView = (TextView) v.findViewById(R.id.questionCode);
            imageView = (ImageView) v.findViewById(R.id.questionImage);
            questionText = (TextView) v.findViewById(R.id.question);
            // The answer group and all four options must exist in this layout. Without them the
            // fields stay null and binding them throws NullPointerException.
            answerGroup = (RadioGroup) v.findViewById(R.id.questionAnswer);
            firstOptionButton = (RadioButton) v.findViewById(R.id.option1);
            option2Button = (RadioButton) v.findViewById(R.id.option2);
            option3Button = (RadioButton) v.findViewById(R.id.option3);
            fourthOptionButton = (RadioButton) v.findViewById(R.id.option4);
        }
    }

}
