package cn.garvevel.phone.exam.holder;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.util.TextUtils2;

import java.util.Map;

/**
 * 将各类试题数据绑定到对应的 ViewHolder
 */
public class QuestionViewBinder {

    /**
     * 听音选择
     */
    static class ListenChoiceHolder extends BaseQuestionHolder {
        TextView codeText;
        ImageView listenButton;

        RadioGroup answerGroup;

        RadioButton firstOption;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton fourthOption;

        /**
         * The views are looked up once here, so each bind only sets their content.
         */
        ListenChoiceHolder ( View itemView ) {
            super ( itemView );

            codeText = itemView.findViewById ( R.id.questionCode );
            listenButton = itemView.findViewById ( R.id.questionListen );
            answerGroup = itemView.findViewById ( R.id.questionAnswer );
            firstOption = itemView.findViewById ( R.id.option1 );
            option2Button = itemView.findViewById ( R.id.option2 );
            option3Button = itemView.findViewById ( R.id.option3 );
            fourthOption = itemView.findViewById ( R.id.option4 );
        }
    }

    /**
     * 看图判断句子
     */
    static class ImageChoice2Holder extends BaseQuestionHolder {
        TextView codeView;
        TextView nameView;
        ImageView imageView;

        RadioGroup answerGroup;

        RadioButton option1Button;
        RadioButton option2Button;

        /**
         * The two options share the id names used by the four-option layouts. Only option1 and
         * option2 are looked up.
         */
        ImageChoice2Holder ( View itemView ) {
            super ( itemView );

            codeView = itemView.findViewById ( R.id.questionCode );
            nameView = itemView.findViewById ( R.id.question );
            imageView = itemView.findViewById ( R.id.questionImage );
            answerGroup = itemView.findViewById ( R.id.questionAnswer );
            option1Button = itemView.findViewById ( R.id.option1 );
            option2Button = itemView.findViewById ( R.id.option2 );
        }
    }

    /**
     * 看图选句
     */
    static class ImageChoiceHolder extends BaseQuestionHolder {
        TextView codeView;
        ImageView imageView;

        RadioGroup answerGroup;

        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * The holder expects the layout to contain option1 to option4 inside questionAnswer. A
         * missing id leaves its field null, and binding then fails.
         */
        ImageChoiceHolder ( View itemView ) {
            super ( itemView );

            codeView = itemView.findViewById ( R.id.questionCode );
            imageView = itemView.findViewById ( R.id.questionImage );
            answerGroup = itemView.findViewById ( R.id.questionAnswer );
            option1Button = itemView.findViewById ( R.id.option1 );
            option2Button = itemView.findViewById ( R.id.option2 );
            option3Button = itemView.findViewById ( R.id.option3 );
            option4Button = itemView.findViewById ( R.id.option4 );
        }
    }

    static void bindImageSelectSentence ( final Context mContext, final ExamPagerActivity activity, final ImageChoiceHolder mImageSelectSentenceHolder, final int position,
            final Map<String, Object> data ) {
        // This runs first, so the bottom area of a recycled holder is reset before any field is
        // filled in for this question.
        showOnlyChild ( mImageSelectSentenceHolder.bottomLayout, null );

        //初始化题目序号
        mImageSelectSentenceHolder.codeView.setText ( data.get ( "code" ) + "、" );
        mImageSelectSentenceHolder.codeView.setVisibility ( View.VISIBLE );

        // The image key is turned into a string before it is resolved to a full file URL. When the
        // URL is blank, no load is started.
        String url = ApiEndpoints.buildWebUrl ( "" + data.get ( "image" ) );

        //加载图片
        if ( !TextUtils2.isBlank ( url ) ) {
            // The default image is shown while loading and also when loading fails, so a broken
            // link never leaves the slot empty.
            GlideApp.with ( mContext ).load ( url ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mImageSelectSentenceHolder.imageView );
        }

        //试题编号
        mImageSelectSentenceHolder.questionIdText.setVisibility ( View.VISIBLE );
        // The id must arrive as a Double, as numbers from a JSON map typically do. It is truncated
        // to an int for display, so 1024.0 shows as "试题编号：1024". A missing id throws a
        // NullPointerException, and an id of another type throws a ClassCastException.
        mImageSelectSentenceHolder.questionIdText.setText ( "试题编号：" + ( int ) ( ( double ) data.get ( "id" ) ) );

        String option1Text = data.get ( "option1" ) + "";

        // An option is shown only when its text is not blank. This lets the same layout hold
        // questions with fewer than four options.
        if ( !TextUtils2.isBlank ( option1Text ) ) {
            mImageSelectSentenceHolder.option1Button.setText ( "A. " + option1Text );
            mImageSelectSentenceHolder.option1Button.setVisibility ( View.VISIBLE );

            // The button is checked by hand before the answer is recorded, so the screen matches
            // the stored choice. The recorded values "1" to "4" are the same codes the op switch
            // below reads back.
            mImageSelectSentenceHolder.option1Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "1" );
                }
            } );
        } else {
            // A hidden option also loses its listener. This matters because holders are reused,
            // and a hidden button must not keep a listener bound to an earlier question's data and
            // position.
            mImageSelectSentenceHolder.option1Button.setVisibility ( View.GONE );
            mImageSelectSentenceHolder.option1Button.setOnClickListener ( null );
        }

        String option2Text = data.get ( "option2" ) + "";

        if ( !TextUtils2.isBlank ( option2Text ) ) {
            mImageSelectSentenceHolder.option2Button.setText ( "B. " + option2Text );
            mImageSelectSentenceHolder.option2Button.setVisibility ( View.VISIBLE );

            mImageSelectSentenceHolder.option2Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "2" );
                }
            } );
        } else {
            mImageSelectSentenceHolder.option2Button.setVisibility ( View.GONE );
            mImageSelectSentenceHolder.option2Button.setOnClickListener ( null );
        }

        String option3Text = data.get ( "option3" ) + "";

        if ( !TextUtils2.isBlank ( option3Text ) ) {
            mImageSelectSentenceHolder.option3Button.setText ( "C. " + option3Text );
            mImageSelectSentenceHolder.option3Button.setVisibility ( View.VISIBLE );

            mImageSelectSentenceHolder.option3Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "3" );
                }
            } );
        } else {
            mImageSelectSentenceHolder.option3Button.setVisibility ( View.GONE );
            mImageSelectSentenceHolder.option3Button.setOnClickListener ( null );
        }

        String option4Text = data.get ( "option4" ) + "";

        if ( !TextUtils2.isBlank ( option4Text ) ) {
            mImageSelectSentenceHolder.option4Button.setText ( "D. " + option4Text );
            mImageSelectSentenceHolder.option4Button.setVisibility ( View.VISIBLE );

            mImageSelectSentenceHolder.option4Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "4" );
                }
            } );
        } else {
            mImageSelectSentenceHolder.option4Button.setVisibility ( View.GONE );
            mImageSelectSentenceHolder.option4Button.setOnClickListener ( null );
        }

        // This restores the saved answer each time the row is bound. "0" clears the group, while
        // any value not listed leaves the checked state as it was.
        switch ( data.get ( "op" ) + "" ) {
            case "1":
                mImageSelectSentenceHolder.option1Button.setChecked ( true );
                break;

            case "2":
                mImageSelectSentenceHolder.option2Button.setChecked ( true );
                break;

            case "3":
                mImageSelectSentenceHolder.option3Button.setChecked ( true );
                break;

            case "4":
                mImageSelectSentenceHolder.option4Button.setChecked ( true );
                break;

            case "0":
                mImageSelectSentenceHolder.answerGroup.clearCheck ();
                break;
        }
    }

    /**
     * This binds a picture-based judgement question. It has only two options, so op values "3" and
     * "4" fall through the switch and change nothing.
     */
    static void bindImageSentenceJudge ( final Context mContext, final ExamPagerActivity activity, final ImageChoice2Holder mImageSentenceJudgeHolder, final int position,
            final Map<String, Object> data ) {
        // The bottom area is reset before binding, as in the other binders, because this holder
        // may be a recycled one.
        showOnlyChild ( mImageSentenceJudgeHolder.bottomLayout, null );

        //初始化题目序号
        mImageSentenceJudgeHolder.codeView.setText ( data.get ( "code" ) + "、" );
        mImageSentenceJudgeHolder.codeView.setVisibility ( View.VISIBLE );

        mImageSentenceJudgeHolder.nameView.setText ( data.get ( "sname" ) + "" );

        //试题编号
        mImageSentenceJudgeHolder.questionIdText.setVisibility ( View.VISIBLE );
        // The id must be a Double and is shown truncated. For example, 57.0 displays as 57.
        mImageSentenceJudgeHolder.questionIdText.setText ( "试题编号：" + ( int ) ( ( double ) data.get ( "id" ) ) );

        String url = ApiEndpoints.buildWebUrl ( "" + data.get ( "image" ) );
        //加载图片
        if ( !TextUtils2.isBlank ( url ) ) {
            GlideApp.with ( mContext ).load ( url ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mImageSentenceJudgeHolder.imageView );
        }

        String option1Text = data.get ( "option1" ) + "";
        if ( !TextUtils2.isBlank ( option1Text ) ) {
            mImageSentenceJudgeHolder.option1Button.setText ( "A. " + option1Text );
            mImageSentenceJudgeHolder.option1Button.setVisibility ( View.VISIBLE );

            // The values "1" and "2" recorded here must stay in step with the cases of the op
            // switch below.
            mImageSentenceJudgeHolder.option1Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "1" );
                }
            } );
        } else {
            // The listener is cleared along with hiding, so a reused holder cannot record an
            // answer for a question it no longer shows.
            mImageSentenceJudgeHolder.option1Button.setVisibility ( View.GONE );
            mImageSentenceJudgeHolder.option1Button.setOnClickListener ( null );
        }

        String option2Text = data.get ( "option2" ) + "";

        if ( !TextUtils2.isBlank ( option2Text ) ) {
            mImageSentenceJudgeHolder.option2Button.setText ( "B. " + option2Text );
            mImageSentenceJudgeHolder.option2Button.setVisibility ( View.VISIBLE );

            mImageSentenceJudgeHolder.option2Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "2" );
                }
            } );
        } else {
            mImageSentenceJudgeHolder.option2Button.setVisibility ( View.GONE );
            mImageSentenceJudgeHolder.option2Button.setOnClickListener ( null );
        }

        // Only "1", "2" and "0" are handled. Any other stored value leaves the radio buttons in
        // the state they were in.
        switch ( data.get ( "op" ) + "" ) {
            case "1":
                mImageSentenceJudgeHolder.option1Button.setChecked ( true );
                break;

            case "2":
                mImageSentenceJudgeHolder.option2Button.setChecked ( true );
                break;

            case "0":
                mImageSentenceJudgeHolder.answerGroup.clearCheck ();
                break;
        }
    }

    /**
     * This binds a question whose options are images. Each option key holds a file path, not text.
     */
    static void bindPictureChoices ( final Context mContext, final ExamPagerActivity activity, final PictureChoiceHolder mPictureChoiceHolder, final int position,
            final Map<String, Object> data ) {
        showOnlyChild ( mPictureChoiceHolder.bottomLayout, null );

        //初始化题目序号
        mPictureChoiceHolder.codeView.setText ( data.get ( "code" ) + "、" );
        mPictureChoiceHolder.codeView.setVisibility ( View.VISIBLE );

        // sname is turned into a string before display, so the view always receives text.
        mPictureChoiceHolder.questionView.setText ( data.get ( "sname" ) + "" );

        //试题编号
        mPictureChoiceHolder.questionIdText.setVisibility ( View.VISIBLE );
        mPictureChoiceHolder.questionIdText.setText ( "试题编号：" + ( int ) ( ( double ) data.get ( "id" ) ) );

        String url1 = data.get ( "option1" ) + "";

        // A blank path hides the whole option layout, so questions with fewer images keep the gaps
        // out.
        if ( !TextUtils2.isBlank ( url1 ) ) {
            mPictureChoiceHolder.optionLayout1.setVisibility ( View.VISIBLE );

            // The path is resolved to a full URL, and the result is checked again before Glide is
            // called.
            String image1 = ApiEndpoints.buildWebUrl ( url1 );

            //加载图片
            if ( !TextUtils2.isBlank ( image1 ) ) {
                GlideApp.with ( mContext ).load ( image1 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceHolder.optionPicture1 );
            }

            // The click goes to the option's container, not to the radio button itself. That is
            // why all four buttons are set explicitly, leaving exactly one checked no matter how
            // the buttons are grouped.
            mPictureChoiceHolder.optionButton1.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceHolder.option1Button.setChecked ( true );
                    mPictureChoiceHolder.option2Button.setChecked ( false );
                    mPictureChoiceHolder.option3Button.setChecked ( false );
                    mPictureChoiceHolder.option4Button.setChecked ( false );

                    activity.recordAnswer ( data, position, "1" );
                }
            } );
        } else {
            // Unlike the text-option binders, the container's listener is not cleared here. The
            // layout is only hidden.
            mPictureChoiceHolder.optionLayout1.setVisibility ( View.GONE );
        }

        String url2 = data.get ( "option2" ) + "";
        if ( !TextUtils2.isBlank ( url2 ) ) {
            mPictureChoiceHolder.optionLayout2.setVisibility ( View.VISIBLE );

            String image2 = ApiEndpoints.buildWebUrl ( url2 );

            //加载图片
            if ( !TextUtils2.isBlank ( image2 ) ) {
                GlideApp.with ( mContext ).load ( image2 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceHolder.optionPicture2 );
            }

            mPictureChoiceHolder.optionButton2.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceHolder.option1Button.setChecked ( false );
                    mPictureChoiceHolder.option2Button.setChecked ( true );
                    mPictureChoiceHolder.option3Button.setChecked ( false );
                    mPictureChoiceHolder.option4Button.setChecked ( false );

                    activity.recordAnswer ( data, position, "2" );
                }
            } );
        } else {
            mPictureChoiceHolder.optionLayout2.setVisibility ( View.GONE );
        }

        String url3 = data.get ( "option3" ) + "";
        if ( !TextUtils2.isBlank ( url3 ) ) {
            mPictureChoiceHolder.optionLayout3.setVisibility ( View.VISIBLE );

            String image3 = ApiEndpoints.buildWebUrl ( url3 );

            //加载图片
            if ( !TextUtils2.isBlank ( image3 ) ) {
                GlideApp.with ( mContext ).load ( image3 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceHolder.optionPicture3 );
            }

            mPictureChoiceHolder.optionButton3.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceHolder.option1Button.setChecked ( false );
                    mPictureChoiceHolder.option2Button.setChecked ( false );
                    mPictureChoiceHolder.option3Button.setChecked ( true );
                    mPictureChoiceHolder.option4Button.setChecked ( false );

                    activity.recordAnswer ( data, position, "3" );
                }
            } );
        } else {
            mPictureChoiceHolder.optionLayout3.setVisibility ( View.GONE );
        }

        String url4 = data.get ( "option4" ) + "";
        if ( !TextUtils2.isBlank ( url4 ) ) {
            mPictureChoiceHolder.optionLayout4.setVisibility ( View.VISIBLE );

            String image4 = ApiEndpoints.buildWebUrl ( url4 );

            //加载图片
            if ( !TextUtils2.isBlank ( image4 ) ) {
                GlideApp.with ( mContext ).load ( image4 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceHolder.optionPicture4 );
            }

            mPictureChoiceHolder.optionButton4.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceHolder.option1Button.setChecked ( false );
                    mPictureChoiceHolder.option2Button.setChecked ( false );
                    mPictureChoiceHolder.option3Button.setChecked ( false );
                    mPictureChoiceHolder.option4Button.setChecked ( true );

                    activity.recordAnswer ( data, position, "4" );
                }
            } );
        } else {
            mPictureChoiceHolder.optionLayout4.setVisibility ( View.GONE );
        }

        // This restores the saved choice. "0" clears the answer view, and any other unknown value
        // leaves the buttons as they are.
        switch ( data.get ( "op" ) + "" ) {
            case "1":
                mPictureChoiceHolder.option1Button.setChecked ( true );
                break;

            case "2":
                mPictureChoiceHolder.option2Button.setChecked ( true );
                break;

            case "3":
                mPictureChoiceHolder.option3Button.setChecked ( true );
                break;

            case "4":
                mPictureChoiceHolder.option4Button.setChecked ( true );
                break;

            case "0":
                mPictureChoiceHolder.answerView.clearCheck ();
                break;
        }
    }

    /**
     * This has the same flow as bindPictureChoices but for the list-style holder. Changes to one
     * are likely needed in the other to keep them consistent.
     */
    static void bindPictureChoicesList ( final Context mContext, final ExamPagerActivity activity, final PictureChoiceListHolder mPictureChoiceListHolder, final int position,
            final Map<String, Object> data ) {
        showOnlyChild ( mPictureChoiceListHolder.bottomLayout, null );

        //初始化题目序号
        mPictureChoiceListHolder.codeView.setText ( data.get ( "code" ) + "、" );
        mPictureChoiceListHolder.codeView.setVisibility ( View.VISIBLE );

        mPictureChoiceListHolder.questionView.setText ( data.get ( "sname" ) + "" );

        //试题编号
        mPictureChoiceListHolder.questionIdText.setVisibility ( View.VISIBLE );
        mPictureChoiceListHolder.questionIdText.setText ( "试题编号：" + ( int ) ( ( double ) data.get ( "id" ) ) );

        String url1 = data.get ( "option1" ) + "";

        if ( !TextUtils2.isBlank ( url1 ) ) {
            mPictureChoiceListHolder.optionLayout1.setVisibility ( View.VISIBLE );

            String image1 = ApiEndpoints.buildWebUrl ( url1 );

            //加载图片
            if ( !TextUtils2.isBlank ( image1 ) ) {
                GlideApp.with ( mContext ).load ( image1 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceListHolder.optionPicture1 );
            }

            // All four buttons are set on every click, so a previously chosen image loses its
            // check even if the buttons sit in separate containers.
            mPictureChoiceListHolder.optionButton1.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceListHolder.option1Button.setChecked ( true );
                    mPictureChoiceListHolder.option2Button.setChecked ( false );
                    mPictureChoiceListHolder.option3Button.setChecked ( false );
                    mPictureChoiceListHolder.option4Button.setChecked ( false );

                    // The code "1" to "4" recorded here is the value that the op switch below maps
                    // back to a button.
                    activity.recordAnswer ( data, position, "1" );
                }
            } );
        } else {
            mPictureChoiceListHolder.optionLayout1.setVisibility ( View.GONE );
        }

        String url2 = data.get ( "option2" ) + "";
        if ( !TextUtils2.isBlank ( url2 ) ) {
            mPictureChoiceListHolder.optionLayout2.setVisibility ( View.VISIBLE );

            String image2 = ApiEndpoints.buildWebUrl ( url2 );

            //加载图片
            if ( !TextUtils2.isBlank ( image2 ) ) {
                GlideApp.with ( mContext ).load ( image2 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceListHolder.optionPicture2 );
            }

            mPictureChoiceListHolder.optionButton2.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceListHolder.option1Button.setChecked ( false );
                    mPictureChoiceListHolder.option2Button.setChecked ( true );
                    mPictureChoiceListHolder.option3Button.setChecked ( false );
                    mPictureChoiceListHolder.option4Button.setChecked ( false );

                    activity.recordAnswer ( data, position, "2" );
                }
            } );
        } else {
            mPictureChoiceListHolder.optionLayout2.setVisibility ( View.GONE );
        }

        String url3 = data.get ( "option3" ) + "";
        if ( !TextUtils2.isBlank ( url3 ) ) {
            mPictureChoiceListHolder.optionLayout3.setVisibility ( View.VISIBLE );

            String image3 = ApiEndpoints.buildWebUrl ( url3 );

            //加载图片
            if ( !TextUtils2.isBlank ( image3 ) ) {
                GlideApp.with ( mContext ).load ( image3 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceListHolder.optionPicture3 );
            }

            mPictureChoiceListHolder.optionButton3.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceListHolder.option1Button.setChecked ( false );
                    mPictureChoiceListHolder.option2Button.setChecked ( false );
                    mPictureChoiceListHolder.option3Button.setChecked ( true );
                    mPictureChoiceListHolder.option4Button.setChecked ( false );

                    activity.recordAnswer ( data, position, "3" );
                }
            } );
        } else {
            mPictureChoiceListHolder.optionLayout3.setVisibility ( View.GONE );
        }

        String url4 = data.get ( "option4" ) + "";
        if ( !TextUtils2.isBlank ( url4 ) ) {
            mPictureChoiceListHolder.optionLayout4.setVisibility ( View.VISIBLE );

            String image4 = ApiEndpoints.buildWebUrl ( url4 );

            //加载图片
            if ( !TextUtils2.isBlank ( image4 ) ) {
                GlideApp.with ( mContext ).load ( image4 ).placeholder ( R.mipmap.default_image ).error ( R.mipmap.default_image ).into ( mPictureChoiceListHolder.optionPicture4 );
            }

            mPictureChoiceListHolder.optionButton4.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    mPictureChoiceListHolder.option1Button.setChecked ( false );
                    mPictureChoiceListHolder.option2Button.setChecked ( false );
                    mPictureChoiceListHolder.option3Button.setChecked ( false );
                    mPictureChoiceListHolder.option4Button.setChecked ( true );

                    activity.recordAnswer ( data, position, "4" );
                }
            } );
        } else {
            mPictureChoiceListHolder.optionLayout4.setVisibility ( View.GONE );
        }

        // The keys and codes here must match those in bindPictureChoices, because both read the
        // same op field.
        switch ( data.get ( "op" ) + "" ) {
            case "1":
                mPictureChoiceListHolder.option1Button.setChecked ( true );
                break;

            case "2":
                mPictureChoiceListHolder.option2Button.setChecked ( true );
                break;

            case "3":
                mPictureChoiceListHolder.option3Button.setChecked ( true );
                break;

            case "4":
                mPictureChoiceListHolder.option4Button.setChecked ( true );
                break;

            case "0":
                mPictureChoiceListHolder.answerView.clearCheck ();
                break;
        }
    }

    /**
     * This binds a listening question: an audio play button plus up to four text options.
     */
    static void bindListenChoice ( final Context mContext, final ExamPagerActivity activity, final ListenChoiceHolder mListenChHolder, final int position, final Map<String, Object> data ) {
        // The bottom area is reset first, so nothing from a previous question stays visible in
        // this reused holder.
        showOnlyChild ( mListenChHolder.bottomLayout, null );

        //初始化题目序号
        mListenChHolder.codeText.setText ( data.get ( "code" ) + "、" );
        mListenChHolder.codeText.setVisibility ( View.VISIBLE );

        // Only the row whose position equals the activity's selectedIndex shows the animated play
        // button. Every other row is set back to the static icon, so a recycled view never keeps
        // the animation of another question.
        if ( position == activity.selectedIndex ) {
            mListenChHolder.listenButton.setImageResource ( R.drawable.play_anim_btn );
            ( ( AnimationDrawable ) mListenChHolder.listenButton.getDrawable () ).start ();
        } else {
            mListenChHolder.listenButton.setImageResource ( R.mipmap.playbtn_02 );
        }

        mListenChHolder.listenButton.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                //听课音频
                String urlStr = ApiEndpoints.buildApiUrl ( "download/playMP3" ) + "?userId=" + HttpConfig.userId + "&filePath=" + data.get ( "enAudio" );
                // The position and data are passed on so the activity can work out which row is
                // playing and redraw its button.
                playAudioUrl ( mContext, activity, position, data, urlStr );
            }
        } );

        //试题编号
        mListenChHolder.questionIdText.setVisibility ( View.VISIBLE );
        // The id must be a Double, as in the other binders, and it is shown truncated to an int.
        mListenChHolder.questionIdText.setText ( "试题编号：" + ( int ) ( ( double ) data.get ( "id" ) ) );

        String option1Text = data.get ( "option1" ) + "";

        if ( !TextUtils2.isBlank ( option1Text ) ) {
            mListenChHolder.firstOption.setText ( "A. " + option1Text );
            mListenChHolder.firstOption.setVisibility ( View.VISIBLE );

            // Checking the clicked button inside its RadioGroup unchecks the others. Recording "1"
            // keeps the stored answer in step with the button shown.
            mListenChHolder.firstOption.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "1" );
                }
            } );
        } else {
            // The listener is removed as well as the button being hidden, so a reused holder
            // cannot record an answer for a question it no longer shows.
            mListenChHolder.firstOption.setVisibility ( View.GONE );
            mListenChHolder.firstOption.setOnClickListener ( null );
        }

        String option2Text = data.get ( "option2" ) + "";

        if ( !TextUtils2.isBlank ( option2Text ) ) {
            mListenChHolder.option2Button.setText ( "B. " + option2Text );
            mListenChHolder.option2Button.setVisibility ( View.VISIBLE );

            mListenChHolder.option2Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "2" );
                }
            } );
        } else {
            mListenChHolder.option2Button.setVisibility ( View.GONE );
            mListenChHolder.option2Button.setOnClickListener ( null );
        }

        String option3Text = data.get ( "option3" ) + "";

        if ( !TextUtils2.isBlank ( option3Text ) ) {
            mListenChHolder.option3Button.setText ( "C. " + option3Text );
            mListenChHolder.option3Button.setVisibility ( View.VISIBLE );

            mListenChHolder.option3Button.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "3" );
                }
            } );
        } else {
            mListenChHolder.option3Button.setVisibility ( View.GONE );
            mListenChHolder.option3Button.setOnClickListener ( null );
        }

        String option4Text = data.get ( "option4" ) + "";

        if ( !TextUtils2.isBlank ( option4Text ) ) {
            mListenChHolder.fourthOption.setText ( "D. " + option4Text );
            mListenChHolder.fourthOption.setVisibility ( View.VISIBLE );

            mListenChHolder.fourthOption.setOnClickListener ( new View.OnClickListener () {
                @Override
                public void onClick ( View v ) {
                    RadioButton rbSelected = ( RadioButton ) v;
                    rbSelected.setChecked ( true );
                    activity.recordAnswer ( data, position, "4" );
                }
            } );
        } else {
            mListenChHolder.fourthOption.setVisibility ( View.GONE );
            mListenChHolder.fourthOption.setOnClickListener ( null );
        }

        // The stored answer is read once as a string. A missing key makes it the text "null",
        // which matches no case and leaves the check state untouched.
        String op = data.get ( "op" ) + "";

        // Codes "1" to "4" select an option, "0" clears the group, and anything else leaves the
        // group unchanged.
        switch ( op ) {
            case "1":
                mListenChHolder.firstOption.setChecked ( true );
                break;

            case "2":
                mListenChHolder.option2Button.setChecked ( true );
                break;

            case "3":
                mListenChHolder.option3Button.setChecked ( true );
                break;

            case "4":
                mListenChHolder.fourthOption.setChecked ( true );
                break;

            case "0":
                mListenChHolder.answerGroup.clearCheck ();
                break;
        }
    }
}
