package cn.garvevel.phone.exam.result.holder;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import java.util.Map;

// Binds exam result items to their view holders.
public class ExamResultBinder {
    /**
     * Holder for questions rendered entirely as HTML in a WebView.
     */
    static class WebViewHolder extends RecyclerView.ViewHolder {
        WebView sname;

        WebViewHolder(View itemView) {
            super(itemView);
            sname = (WebView) itemView.findViewById(R.id.sname);
        }
    }

    /**
     * Holder for dialogue choice sub-questions. Only the letter of the chosen option is shown, in
     * score.
     */
    static class RadioAnswerHolder extends ExamResultBinder.BaseExamHolder {
        TextView questionNum;
        TextView questionCode;
        TextView question;
        RadioGroup questionAnswer;
        LinearLayout toLookEssay;

        RadioAnswerHolder(View itemView) {
            super(itemView);
            toLookEssay = itemView.findViewById(R.id.toLookEssay);
            questionNum = itemView.findViewById(R.id.questionNum);
            questionCode = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            questionAnswer = itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class DialogFillHolder extends ExamResultBinder.BaseExamHolder {
        TextView questionNum;
        TextView questionCode;
        TextView question;
        EditText questionAnswer;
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
     * Holder for cloze sub-questions with up to four fixed options, A to D.
     */
    static class ClozeHolder extends ExamResultBinder.BaseExamHolder {
        TextView questionNum;
        TextView questionCode;
        TextView question;
        RadioGroup questionAnswer;
        RadioButton option1;
        RadioButton option2;
        RadioButton option3;
        RadioButton option4;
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

    static class ClozeFillHolder extends ExamResultBinder.BaseExamHolder {
        TextView questionNum;
        TextView questionCode;
        TextView question;
        EditText questionAnswer;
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

    static class InputOnlyHolder extends ExamResultBinder.BaseExamHolder {
        TextView questionCode;
        TextView question;
        EditText questionAnswer;

        InputOnlyHolder(View itemView) {
            super(itemView);
            questionCode = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            questionAnswer = itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class ImageFillHolder extends ExamResultBinder.BaseExamHolder {
        TextView questionCode;
        ImageView questionImage;
        EditText questionAnswer;

        ImageFillHolder(View itemView) {
            super(itemView);
            questionCode = itemView.findViewById(R.id.questionCode);
            questionImage = itemView.findViewById(R.id.questionImage);
            questionAnswer = itemView.findViewById(R.id.questionAnswer);
        }
    }

    static class EditInputHolder extends ExamResultBinder.BaseExamHolder {
        TextView questionCode;
        TextView question;
        EditText questionAnswer;

        EditInputHolder(View itemView) {
            super(itemView);
            questionCode = itemView.findViewById(R.id.questionCode);
            question = itemView.findViewById(R.id.question);
            questionAnswer = itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for word choice questions with up to four options, A to D, read from the top-level
     * map.
     */
    static class RadioPanelHolder extends ExamResultBinder.BaseExamHolder {
        TextView questionCode;
        TextView question;
        RadioGroup questionAnswer;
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

    static void bindWebViewItem(Context mContext, final ExamPagerResultActivity mFragment,
                                final WebViewHolder mWebViewHolder, int position,
                                final Map<String, Object> map) {
        // The id arrives as a Double, as numbers from the parsed response do, so the cast requires
        // a Double and intValue drops the fraction. For example, 1024.0 is shown as 1024. A
        // missing id throws a NullPointerException when it is unboxed.
        String suffix = "<p style=\"text-align: right; font-size: 14px;\">试题编号：" + ((Double) map.get("id")).intValue() + "</p>";
        // The question HTML goes through loadHtml without overview mode, so it is wrapped in the
        // viewport and image-width page. The numbered suffix ends up at the bottom of the body.
        loadHtml(mWebViewHolder.sname, map.get("sname") + suffix, false, 100);
    }

    static void playAudio(final Context context, final ExamPagerResultActivity activity, final int position, String mVid, String mPlayAuth, Map<String, Object> map) {
        // Any audio already playing through AudioPlayer is stopped first, so two sources never
        // play at once.
        AudioPlayer.getInstance().stop();
        AliyunPlayerManager.getInstance().play(context, mVid, mPlayAuth, new AliyunPlayerManager.PlayerCallback() {
            @Override
            public void onError() {
                // On failure, the playing mark is cleared before the toast, so the row does not
                // stay marked as playing.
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
        // playingPosition is set after play is requested so the adapter can mark this row as
        // playing. Both the stop and error callbacks reset it to -1 and refresh, which clears the
        // mark.
        activity.playingPosition = position;
        activity.refreshAdapter();
    }

    static void bindWordPatchFillItem(final Context mContext, ExamPagerResultActivity mFragment, final InputOnlyHolder mWordPatchFillHolder,
                                      int position, final Map<String, Object> map) {
        // Every result holder shares a base frame holding several children. The other children
        // must be hidden first, or views from another question type bound to this recycled holder
        // would remain visible.
        showOnlyChild(mWordPatchFillHolder.baseLayout, mWordPatchFillHolder.baseChildView);

        mWordPatchFillHolder.questionCode.setText(map.get("code") + "、");
        mWordPatchFillHolder.questionCode.setVisibility(View.VISIBLE);
        mWordPatchFillHolder.question.setText("" + (TextUtils2.isBlank(String.valueOf(map.get("sname"))) ? "" : ("" + map.get("sname"))));

        // Disabling the input keeps the recorded answer visible but not editable on the result
        // screen.
        mWordPatchFillHolder.questionAnswer.setEnabled(false);
        // Concatenating with "" turns a missing value into the text "null" rather than throwing.
        String answer = "" + map.get("selectedOption");
        if (TextUtils2.isBlank(answer) && "0".equals(answer)) {
            answer = "";
        }
        mWordPatchFillHolder.questionAnswer.setText(answer);
        mWordPatchFillHolder.score.setText(answer);
        bindResultDetail(mContext, mFragment, mWordPatchFillHolder, map);
    }

    // Hides every child of the result layout, then shows only the given view.
    static void showOnlyChild(FrameLayout resultView, View mView) {
        // The count is read once before the loop, which works because only visibility changes and
        // no children are added or removed.
        int childCount = resultView.getChildCount();
        for (int i = 0; i < childCount; i++) {
            resultView.getChildAt(i).setVisibility(View.GONE);
        }
        // A null view leaves every child hidden, so nothing in the frame is shown.
        if (mView != null) {
            mView.setVisibility(View.VISIBLE);
        }
    }

    static void bindWordPatchItem(final Context mContext, ExamPagerResultActivity mFragment, final RadioPanelHolder mWordPatchHolder,
                                  int position, final Map<String, Object> map) {
        showOnlyChild(mWordPatchHolder.baseLayout, mWordPatchHolder.baseChildView);
        mWordPatchHolder.questionCode.setText(map.get("code") + "、");
        mWordPatchHolder.questionCode.setVisibility(View.VISIBLE);
        mWordPatchHolder.question.setText(TextUtils2.isBlank("" + map.get("qname")) ? "" : (map.get("qname") + "  " + "(" + map.get("wordTranslate") + ")"));
        String option1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            mWordPatchHolder.option1.setText("A. " + option1);
            mWordPatchHolder.option1.setVisibility(View.VISIBLE);
            // The result screen is read-only. Making the options unclickable keeps the user from
            // changing the recorded choice, which setChecked still displays.
            mWordPatchHolder.option1.setClickable(false);
        } else {
            mWordPatchHolder.option1.setVisibility(View.GONE);
        }

        String option2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            mWordPatchHolder.option2.setText("B. " + option2);
            mWordPatchHolder.option2.setVisibility(View.VISIBLE);
            mWordPatchHolder.option2.setClickable(false);
        } else {
            mWordPatchHolder.option2.setVisibility(View.GONE);
        }

        String option3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            mWordPatchHolder.option3.setText("C. " + option3);
            mWordPatchHolder.option3.setVisibility(View.VISIBLE);
            mWordPatchHolder.option3.setClickable(false);
        } else {
            mWordPatchHolder.option3.setVisibility(View.GONE);
        }

        String option4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            mWordPatchHolder.option4.setText("D. " + option4);
            mWordPatchHolder.option4.setVisibility(View.VISIBLE);
            mWordPatchHolder.option4.setClickable(false);
        } else {
            mWordPatchHolder.option4.setVisibility(View.GONE);
        }


        // selectedOption must be a Double; a null unboxes to a NullPointerException. 0 means
        // unanswered and clears the group, and 1 to 4 map to A to D. Any other value touches
        // neither the group nor the score text, so a recycled holder keeps what its previous bind
        // left there.
        switch ((int) ((double) (Double) map.get("selectedOption"))) {
            case 0:
                mWordPatchHolder.questionAnswer.clearCheck();
                mWordPatchHolder.score.setText("未做");
                break;
            case 1:
                mWordPatchHolder.option1.setChecked(true);
                mWordPatchHolder.score.setText("A");
                break;
            case 2:
                mWordPatchHolder.option2.setChecked(true);
                mWordPatchHolder.score.setText("B");
                break;
            case 3:
                mWordPatchHolder.option3.setChecked(true);
                mWordPatchHolder.score.setText("C");
                break;
            case 4:
                mWordPatchHolder.option4.setChecked(true);
                mWordPatchHolder.score.setText("D");
                break;
            default:
                break;
        }
        bindResultDetail(mContext, mFragment, mWordPatchHolder, map);
    }

    static void bindClozeFillItem(final Context context, final ExamPagerResultActivity activity, final ClozeFillHolder mClozeFillHolder, int position, final Map<String, Object> map) {
        showOnlyChild(mClozeFillHolder.baseLayout, mClozeFillHolder.baseChildView);

        mClozeFillHolder.questionNum.setText("（" + map.get("code") + "）");

        mClozeFillHolder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup(context, activity, map);
            }
        });
        // Cloze sub-questions carry their own code, options and answer in "itemQuestion". When it
        // is absent, only the number and the popup listener are bound. The code, question and
        // answer views then keep whatever a recycled holder last showed.
        Map item = (Map) map.get("itemQuestion");
        if (item != null) {
            mClozeFillHolder.questionCode.setText(item.get("itemCode") + "、");
            mClozeFillHolder.question.setText("");
            mClozeFillHolder.questionAnswer.setEnabled(false);
            String answer = "" + item.get("selectedOption");
            if (TextUtils2.isBlank(answer) && "0".equals(answer)) {
                answer = "";
            }
            mClozeFillHolder.score.setText(answer);
            mClozeFillHolder.questionAnswer.setText(answer);
        }
        bindResultDetail(context, activity, mClozeFillHolder, map);
    }

    static void bindWordPluralItem(final Context mContext, ExamPagerResultActivity mFragment, final EditInputHolder mWordPluralHolder,
                                   int position, final Map<String, Object> map) {
        showOnlyChild(mWordPluralHolder.baseLayout, mWordPluralHolder.baseChildView);

        mWordPluralHolder.questionCode.setText(map.get("code") + "、");
        mWordPluralHolder.questionCode.setVisibility(View.VISIBLE);
        mWordPluralHolder.question.setText("" + (TextUtils2.isBlank(String.valueOf(map.get("sname"))) ? "" : ("" + map.get("sname"))));

        mWordPluralHolder.questionAnswer.setEnabled(false);
        String answer = "" + map.get("selectedOption");
        if (TextUtils2.isBlank(answer) && "0".equals(answer)) {
            answer = "";
        }
        mWordPluralHolder.questionAnswer.setText(answer);
        mWordPluralHolder.score.setText(answer);
        bindResultDetail(mContext, mFragment, mWordPluralHolder, map);
    }

    static void bindClozeItem(final Context context, final ExamPagerResultActivity activity, final ClozeHolder mClozeHolder, int position, final Map<String, Object> map) {
        showOnlyChild(mClozeHolder.baseLayout, mClozeHolder.baseChildView);

        mClozeHolder.questionNum.setText("（" + map.get("code") + "）");

        mClozeHolder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup(context, activity, map);
            }
        });
        // Without "itemQuestion", the options and checked state are not reset. A recycled
        // ClozeHolder can still show a previous item's choices.
        Map item = (Map) map.get("itemQuestion");
        if (item != null) {
            mClozeHolder.questionCode.setText(item.get("itemCode") + "、");
            mClozeHolder.question.setText(TextUtils2.isBlank("" + item.get("sname")) ? "" : (item.get("sname") + ""));

            String option1 = "" + item.get("option1");
            if (!TextUtils2.isBlank(option1)) {
                mClozeHolder.option1.setText("A. " + option1);
                mClozeHolder.option1.setVisibility(View.VISIBLE);
                mClozeHolder.option1.setClickable(false);
            } else {
                mClozeHolder.option1.setVisibility(View.GONE);
            }

            String option2 = "" + item.get("option2");
            if (!TextUtils2.isBlank(option2)) {
                mClozeHolder.option2.setText("B. " + option2);
                mClozeHolder.option2.setVisibility(View.VISIBLE);
                mClozeHolder.option2.setClickable(false);
            } else {
                mClozeHolder.option2.setVisibility(View.GONE);
            }

            String option3 = "" + item.get("option3");
            if (!TextUtils2.isBlank(option3)) {
                mClozeHolder.option3.setText("C. " + option3);
                mClozeHolder.option3.setVisibility(View.VISIBLE);
                mClozeHolder.option3.setClickable(false);
            } else {
                mClozeHolder.option3.setVisibility(View.GONE);
            }

            String option4 = "" + item.get("option4");
            if (!TextUtils2.isBlank(option4)) {
                mClozeHolder.option4.setText("D. " + option4);
                mClozeHolder.option4.setVisibility(View.VISIBLE);
                mClozeHolder.option4.setClickable(false);
            } else {
                mClozeHolder.option4.setVisibility(View.GONE);
            }

            // This uses the same mapping as the top-level question, but reads from the sub-item: 0
            // clears the group and shows "未做", and 1 to 4 check A to D. Other values leave the
            // recycled holder's check and score unchanged.
            switch ((int) ((double) (Double) item.get("selectedOption"))) {
                case 0:
                    mClozeHolder.questionAnswer.clearCheck();
                    mClozeHolder.score.setText("未做");
                    break;
                case 1:
                    mClozeHolder.option1.setChecked(true);
                    mClozeHolder.score.setText("A");
                    break;
                case 2:
                    mClozeHolder.option2.setChecked(true);
                    mClozeHolder.score.setText("B");
                    break;
                case 3:
                    mClozeHolder.option3.setChecked(true);
                    mClozeHolder.score.setText("C");
                    break;
                case 4:
                    mClozeHolder.option4.setChecked(true);
                    mClozeHolder.score.setText("D");
                    break;
                default:
                    break;
            }
        }
        bindResultDetail(context, activity, mClozeHolder, map);
    }

    static void bindDialogFillItem(final Context context, final ExamPagerResultActivity activity, final DialogFillHolder mDialogFillHolder, int position, final Map<String, Object> map) {
        showOnlyChild(mDialogFillHolder.baseLayout, mDialogFillHolder.baseChildView);

        mDialogFillHolder.questionNum.setText("（" + map.get("code") + "）");

        mDialogFillHolder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup(context, activity, map);
            }
        });
        Map item = (Map) map.get("itemQuestion");
        if (item != null) {
            mDialogFillHolder.questionCode.setText(item.get("itemCode") + "、");
            mDialogFillHolder.question.setText("");
            mDialogFillHolder.questionAnswer.setEnabled(false);
            String answer = "" + item.get("selectedOption");
            if (TextUtils2.isBlank(answer) && "0".equals(answer)) {
                answer = "";
            }
            mDialogFillHolder.score.setText(answer);
            mDialogFillHolder.questionAnswer.setText(answer);
        }
        bindResultDetail(context, activity, mDialogFillHolder, map);
    }

    static void showImagePopup(final Context context, final ExamPagerResultActivity activity, Map<String, Object> map) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflating with a null root drops the layout's own root layout params. The PopupWindow
        // constructor below supplies full width and wrap-content height instead.
        final View view = layoutInflater.inflate(R.layout.exam_questions_type_webview, null, false);
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setOutsideTouchable(true);
        // A non-null background is what lets the focusable popup be dismissed by outside touches
        // and the back key.
        window.setBackgroundDrawable(new BitmapDrawable());
        // The popup drops down from the activity's question header, with no offset.
        window.showAsDropDown(activity.questionNameLayout, 0, 0);
        WebView sname = view.findViewById(R.id.sname);
        // This builds the same numbered suffix as bindWebViewItem, so the passage shows
        // identically in the list and in the popup.
        String suffix = "<p style=\"text-align: right; font-size: 14px;\">试题编号：" + ((Double) map.get("id")).intValue() + "</p>";
        loadHtml(sname, map.get("sname") + suffix, false, 100);
        window.setAnimationStyle(R.style.popWindow_animation_top_in);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // Lowering the whole activity window's alpha to 0.7 dims the screen behind the popup. The
        // dismiss listener must restore it to 1.0, or the activity stays dimmed.
        params.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(params);
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // The window alpha is restored to full opacity once the popup closes, however it
                // was dismissed.
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                params.alpha = 1.0f;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(params);
            }
        });
    }

    static void bindDialogSelectItem(final Context context, final ExamPagerResultActivity activity, final RadioAnswerHolder mDialogSelectHolder, int position, final Map<String, Object> map) {
        showOnlyChild(mDialogSelectHolder.baseLayout, mDialogSelectHolder.baseChildView);

        mDialogSelectHolder.questionNum.setText("（" + map.get("code") + "）");

        mDialogSelectHolder.toLookEssay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImagePopup(context, activity, map);
            }
        });
        // The selected letter is taken from the sub-item rather than from the outer map. The outer
        // map only supplies the number and the passage shown in the popup.
        Map item = (Map) map.get("itemQuestion");
        if (item != null) {
            mDialogSelectHolder.questionCode.setText(item.get("itemCode") + "、");
            mDialogSelectHolder.question.setText("");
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

            // Casting the Double truncates it, so 3.0 becomes 3 and shows answer[2], "C". Nonzero
            // values must lie in 1 to 26; anything outside that range throws
            // ArrayIndexOutOfBoundsException.
            int l = (int) ((double) (Double) item.get("selectedOption"));
            if (l == 0) {
                mDialogSelectHolder.score.setText("未做");
            } else {
                // The option number is 1-based while the array is 0-based, hence the minus one.
                mDialogSelectHolder.score.setText("" + answer[l - 1]);
            }
        }
        bindResultDetail(context, activity, mDialogSelectHolder, map);
    }

    static void bindImageFillItem(final Context mContext, ExamPagerResultActivity mFragment, final ImageFillHolder mImageFillHolder,
                                  int position, final Map<String, Object> map) {
        showOnlyChild(mImageFillHolder.baseLayout, mImageFillHolder.baseChildView);

        mImageFillHolder.questionCode.setText(map.get("code") + "、");
        mImageFillHolder.questionCode.setVisibility(View.VISIBLE);

        // A missing image gives the text "null", which still goes through buildWebUrl. The view is
        // then filled from the placeholder or error image.
        Object o = map.get("image");
        String src = "" + o;
        // A relative image path from the server is turned into a full web URL before Glide loads
        // it.
        src = ApiEndpoints.buildWebUrl(src);
        if (!TextUtils2.isBlank(src)) {
            GlideApp.with(mContext).load(src)
                    // 加占位图
                    .placeholder(R.mipmap.default_image)
                    // 失败将加载error图片，此处使用同一张图
                    .error(R.mipmap.default_image)
                    .into(mImageFillHolder.questionImage);
        }
        mImageFillHolder.questionAnswer.setEnabled(false);
        String answer = "" + map.get("selectedOption");
        if (TextUtils2.isBlank(answer) && "0".equals(answer)) {
            answer = "";
        }
        mImageFillHolder.questionAnswer.setText(answer);
        mImageFillHolder.score.setText(answer);
        bindResultDetail(mContext, mFragment, mImageFillHolder, map);
    }

    static void loadHtml(WebView mWebView, String desc, boolean overview, int initScale) {
        if (!overview) {
            // The fragment is wrapped in a full page. The viewport pins the width to the device
            // and disables zoom, and the style forces every image to the page width with its
            // aspect ratio kept, so wide images do not scroll sideways.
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
            desc = html;

        } else {
            // Overview mode skips the wrapper and instead zooms the raw HTML to fit. initScale is
            // a percentage, so 100 renders at 1:1.
            WebSettings webSettings = mWebView.getSettings();
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            mWebView.setInitialScale(initScale);
        }
        // Image sources are extracted after wrapping, so they come from the final HTML. Relative
        // ones are rewritten because the page is loaded with no base URL and would not resolve
        // them.
        String[] urls = TextUtils2.extractImageSrcs(desc);
        if (urls != null) {
            for (int i = 0; i < urls.length; i++) {
                String src = urls[i];

                if (!src.startsWith("http")) {
                    src = ApiEndpoints.buildWebUrl(src);
                    // String.replace swaps every occurrence of the original src text. A path that
                    // is a substring of another src would also be rewritten inside that one.
                    desc = desc.replace(urls[i], src);
                }
            }
        }
        // With a null base URL, only absolute URLs load, which is why relative image paths were
        // expanded above.
        mWebView.loadDataWithBaseURL(null, desc, "text/html; charset=UTF-8", "UTF-8", null);

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, which suppresses the WebView's
                // text-selection and context behaviour.
                return true;
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Pages or resources with certificate errors are cancelled rather than loaded.
                sslErrorHandler.cancel();
            }
        });

        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);

        // Without this, entering the WebView can take focus and pop up the soft keyboard.
        mWebView.getSettings().setNeedInitialFocus(false);//避免进入该WebView时会自动弹出键盘
    }
}
