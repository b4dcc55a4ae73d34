/*
 * Fills read-only review rows for wrongly answered exam questions. Each static bind method takes a
 * RecyclerView holder, the row position and a question Map; it hides every child of bottomLayout
 * except errorLayout, sets the number, question, options and right answer, then calls
 * bindErrorItem or bindWebErrorItem for the shared footer. Numeric fields such as id, rightOption,
 * qtypeId and errorSum must be Double values in the map. The footer stores its expand state in the
 * map under showAnalysis, so a click only flips that flag and asks the fragment to refresh. Audio
 * rows share the fragment's selectedTabIndex with the play helpers, which set it to the playing
 * position and back to -1.
 */
package cn.garvevel.phone.examerror.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.page.examError_v4.ExamErrorFragment;
import cn.garvevel.phone.page.examError_v4.ExamErrorGrammarTagVideoActivity;
import cn.garvevel.phone.page.exam_v4.pager.ErrorReportActivity;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only static members: the bind methods, the footer and play helpers, and the nested holder
 * classes. No instance state is kept here; all shared state lives in the fragment
 * (selectedTabIndex) or in each question map (showAnalysis, and examId once the title is clicked).
 */
public class ErrorViewBinder {
    /**
     * Binds nothing. OtherViewHolder looks up no child views, so the row shows only what its
     * layout inflates. The parameter list matches the other bind methods.
     */
    static void bindEmptyOther(Context mContext, ExamErrorFragment mFragment, OtherViewHolder mOtherView, final int position, final Map<String, Object> data) {
    }

    /**
     * Fills a grammar single-choice row. Like every binder here, it first calls showOnlyChild on
     * bottomLayout so only errorLayout stays visible in a recycled holder. The number is position
     * + 1, so position 0 reads "1、". The question comes from sname and up to four options are
     * parsed as HTML with A to D prefixes. Unlike most choice binders, it always shows the
     * learner's own answer from myAnswer next to the right option, then hands the footer to
     * bindErrorItem.
     */
    static void bindGrammarSelectOne(Context mContext, ExamErrorFragment mFragment, GrammarSelectOneHolder mGrammarSelectOne, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mGrammarSelectOne.bottomLayout, mGrammarSelectOne.errorLayout);
        //编号
        mGrammarSelectOne.codeText.setText((position + 1) + "、");
        //问题
        mGrammarSelectOne.questionText.setText(data.get("sname") + "");
        //选项1
        String option1 = data.get("option1") + "";
        // Concatenating with "" turns a missing option into the text "null", so the blank test
        // receives that text instead of null; TextUtils2.isBlank alone decides whether the button
        // is hidden.
        if (!TextUtils2.isBlank(option1)) {
            // Html.fromHtml parses the whole "A. ..." string, so markup in the option text, such
            // as underline or bold tags, renders instead of showing literally.
            mGrammarSelectOne.option1Button.setText(Html.fromHtml("A. " + option1));
            mGrammarSelectOne.option1Button.setVisibility(View.VISIBLE);
            // Non-clickable buttons cannot change their checked state, which keeps the review row
            // read-only while the options stay visible.
            mGrammarSelectOne.option1Button.setClickable(false);
        } else {
            // GONE removes the slot from the layout. The else branch is needed because a recycled
            // holder may still have this button VISIBLE from a question that had more options.
            mGrammarSelectOne.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Same pattern as option1: a non-blank value shows the button with an HTML-parsed "B. "
        // label, and a blank value hides it.
        if (!TextUtils2.isBlank(option2)) {
            mGrammarSelectOne.option2Button.setText(Html.fromHtml("B. " + option2));
            mGrammarSelectOne.option2Button.setVisibility(View.VISIBLE);
            mGrammarSelectOne.option2Button.setClickable(false);
        } else {
            // A question with only two options, for example, ends with option3 and option4 hidden
            // by these else branches.
            mGrammarSelectOne.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // The third option uses the "C. " prefix. Letters are fixed by slot, not by how many
        // options are present, so a blank option2 still leaves option3 labelled C.
        if (!TextUtils2.isBlank(option3)) {
            mGrammarSelectOne.option3Button.setText(Html.fromHtml("C. " + option3));
            mGrammarSelectOne.option3Button.setVisibility(View.VISIBLE);
            mGrammarSelectOne.option3Button.setClickable(false);
        } else {
            mGrammarSelectOne.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // The fourth option is the last slot. The layout has no room for a fifth, and any option5
        // key in the map is ignored.
        if (!TextUtils2.isBlank(option4)) {
            mGrammarSelectOne.option4Button.setText(Html.fromHtml("D. " + option4));
            mGrammarSelectOne.option4Button.setVisibility(View.VISIBLE);
            mGrammarSelectOne.option4Button.setClickable(false);
        } else {
            mGrammarSelectOne.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mGrammarSelectOne.selectedOptionLayout.setVisibility(View.VISIBLE);
        // myAnswer is compared as text, so only the exact strings "1" to "4" map to A to D.
        // Anything else, including a missing key that becomes "null", shows 未做.
        String myAnswer = data.get("myAnswer") + "";
        if ("1".equals(myAnswer)) {
            mGrammarSelectOne.selectedOptionText.setText("A");
        } else if ("2".equals(myAnswer)) {
            mGrammarSelectOne.selectedOptionText.setText("B");
        } else if ("3".equals(myAnswer)) {
            mGrammarSelectOne.selectedOptionText.setText("C");
        } else if ("4".equals(myAnswer)) {
            mGrammarSelectOne.selectedOptionText.setText("D");
        } else {
            // This branch also catches the "null" text produced when myAnswer is absent, so an
            // unanswered question and a missing field look the same.
            mGrammarSelectOne.selectedOptionText.setText("未做");
        }
        //正确答案
        mGrammarSelectOne.rightOptionText.setVisibility(View.VISIBLE);
        // The cast requires rightOption to be a Double: for example 2.0 becomes 2 and shows "B". A
        // missing key throws NullPointerException on unboxing, and an Integer value throws
        // ClassCastException.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Only 1 to 4 set text. Any other value sets nothing, so the TextView keeps whatever text
        // it held before this binding.
        if (rightOption == 1) {
            mGrammarSelectOne.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mGrammarSelectOne.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mGrammarSelectOne.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mGrammarSelectOne.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mGrammarSelectOne, data);
    }

    /**
     * Fills a choice row whose question is the fixed placeholder "(  )" rather than any field from
     * the map. The four options are set as plain text, so markup is not parsed. The learner's own
     * answer is hidden and only the right option letter is shown before bindErrorItem fills the
     * footer. The row is numbered from position + 1.
     */
    static void bindSelectDiff(Context mContext, ExamErrorFragment mFragment, SelectDiffHolder mSelectDiffHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSelectDiffHolder.bottomLayout, mSelectDiffHolder.errorLayout);
        //编号
        mSelectDiffHolder.codeText.setText((position + 1) + "、");
        //问题
        mSelectDiffHolder.questionText.setText("(  )");
        //选项1
        String option1 = data.get("option1") + "";
        // A missing option1 becomes the text "null" before this test. Whether that hides the
        // button depends on TextUtils2.isBlank.
        if (!TextUtils2.isBlank(option1)) {
            // Plain setText: tags in option text show literally here, unlike the Html.fromHtml
            // options in bindGrammarSelectOne.
            mSelectDiffHolder.option1Button.setText("A. " + option1);
            mSelectDiffHolder.option1Button.setVisibility(View.VISIBLE);
            mSelectDiffHolder.option1Button.setClickable(false);
        } else {
            // Hiding is required on every bind because recycled holders keep the visibility set
            // for the previous question.
            mSelectDiffHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B follows the same show-or-hide rule. Each slot is decided on its own, so a gap,
        // such as a blank B with a present C, is possible.
        if (!TextUtils2.isBlank(option2)) {
            mSelectDiffHolder.option2Button.setText("B. " + option2);
            mSelectDiffHolder.option2Button.setVisibility(View.VISIBLE);
            mSelectDiffHolder.option2Button.setClickable(false);
        } else {
            mSelectDiffHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C: shown with a "C. " prefix and made non-clickable, or removed from layout when
        // blank.
        if (!TextUtils2.isBlank(option3)) {
            mSelectDiffHolder.option3Button.setText("C. " + option3);
            mSelectDiffHolder.option3Button.setVisibility(View.VISIBLE);
            mSelectDiffHolder.option3Button.setClickable(false);
        } else {
            mSelectDiffHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D: the last of the four fixed slots filled from option1 to option4.
        if (!TextUtils2.isBlank(option4)) {
            mSelectDiffHolder.option4Button.setText("D. " + option4);
            mSelectDiffHolder.option4Button.setVisibility(View.VISIBLE);
            mSelectDiffHolder.option4Button.setClickable(false);
        } else {
            mSelectDiffHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mSelectDiffHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSelectDiffHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double, so 4.0 shows "D". The same cast is repeated in every
        // choice binder, so the map's number type is a shared precondition.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // A rightOption outside 1 to 4 sets no letter, leaving the previous text in place.
        if (rightOption == 1) {
            mSelectDiffHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mSelectDiffHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mSelectDiffHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mSelectDiffHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mSelectDiffHolder, data);
    }

    /**
     * Fills a choice row with sname as the question and four plain-text options. The learner's
     * answer is hidden and the right option letter is shown, then bindErrorItem fills the footer.
     * showOnlyChild runs first so only errorLayout shows under bottomLayout.
     */
    static void bindSelectSame(Context mContext, ExamErrorFragment mFragment, SelectSameHolder mSelectSameHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSelectSameHolder.bottomLayout, mSelectSameHolder.errorLayout);
        //编号
        mSelectSameHolder.codeText.setText((position + 1) + "、");
        //问题
        mSelectSameHolder.questionText.setText(data.get("sname") + "");
        //选项1
        String option1 = data.get("option1") + "";
        // The "null" text of a missing option1 reaches TextUtils2.isBlank rather than a null
        // reference.
        if (!TextUtils2.isBlank(option1)) {
            // Options are not HTML-parsed in this type, so the text appears exactly as stored.
            mSelectSameHolder.option1Button.setText("A. " + option1);
            mSelectSameHolder.option1Button.setVisibility(View.VISIBLE);
            mSelectSameHolder.option1Button.setClickable(false);
        } else {
            mSelectSameHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B is set the same way as A: shown and made non-clickable when present, hidden
        // otherwise.
        if (!TextUtils2.isBlank(option2)) {
            mSelectSameHolder.option2Button.setText("B. " + option2);
            mSelectSameHolder.option2Button.setVisibility(View.VISIBLE);
            mSelectSameHolder.option2Button.setClickable(false);
        } else {
            mSelectSameHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C, shown only when option3 has text.
        if (!TextUtils2.isBlank(option3)) {
            mSelectSameHolder.option3Button.setText("C. " + option3);
            mSelectSameHolder.option3Button.setVisibility(View.VISIBLE);
            mSelectSameHolder.option3Button.setClickable(false);
        } else {
            mSelectSameHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D, shown only when option4 has text.
        if (!TextUtils2.isBlank(option4)) {
            mSelectSameHolder.option4Button.setText("D. " + option4);
            mSelectSameHolder.option4Button.setVisibility(View.VISIBLE);
            mSelectSameHolder.option4Button.setClickable(false);
        } else {
            mSelectSameHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mSelectSameHolder.option2Button.setClickable(false);
        // Only the right answer is shown for this type; the learner's own selection stays hidden.
        // Setting option2Button non-clickable just before also covers the case where option2 was
        // blank and the button is GONE.
        mSelectSameHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSelectSameHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double; for example 1.0 shows "A".
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Values outside 1 to 4 set no text on rightOptionText.
        if (rightOption == 1) {
            mSelectSameHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mSelectSameHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mSelectSameHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mSelectSameHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mSelectSameHolder, data);
    }

    /**
     * Fills a single-choice row with sname and HTML-parsed options. It shows the learner's answer
     * only when qtypeId is 9999 and hides it for every other type. The right option letter is
     * always shown before bindErrorItem, which checks qtypeId 9999 again to decide whether to show
     * the grammar link.
     */
    static void bindSelectOne(Context mContext, ExamErrorFragment mFragment, SelectOneHolder mSelectOneHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSelectOneHolder.bottomLayout, mSelectOneHolder.errorLayout);
        //编号
        mSelectOneHolder.codeText.setText((position + 1) + "、");
        //问题
        mSelectOneHolder.questionText.setText(data.get("sname") + "");
        //选项1
        String option1 = data.get("option1") + "";
        // A missing option becomes "null" text before the blank test, which TextUtils2 evaluates.
        if (!TextUtils2.isBlank(option1)) {
            // Html.fromHtml lets option text carry markup; the "A. " prefix is parsed as part of
            // the HTML.
            mSelectOneHolder.option1Button.setText(Html.fromHtml("A. " + option1));
            mSelectOneHolder.option1Button.setVisibility(View.VISIBLE);
            mSelectOneHolder.option1Button.setClickable(false);
        } else {
            mSelectOneHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B: HTML-parsed, shown and non-clickable when present, otherwise GONE.
        if (!TextUtils2.isBlank(option2)) {
            mSelectOneHolder.option2Button.setText(Html.fromHtml("B. " + option2));
            mSelectOneHolder.option2Button.setVisibility(View.VISIBLE);
            mSelectOneHolder.option2Button.setClickable(false);
        } else {
            mSelectOneHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C: the same rule applied to option3.
        if (!TextUtils2.isBlank(option3)) {
            mSelectOneHolder.option3Button.setText(Html.fromHtml("C. " + option3));
            mSelectOneHolder.option3Button.setVisibility(View.VISIBLE);
            mSelectOneHolder.option3Button.setClickable(false);
        } else {
            mSelectOneHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D: the same rule applied to option4.
        if (!TextUtils2.isBlank(option4)) {
            mSelectOneHolder.option4Button.setText(Html.fromHtml("D. " + option4));
            mSelectOneHolder.option4Button.setVisibility(View.VISIBLE);
            mSelectOneHolder.option4Button.setClickable(false);
        } else {
            mSelectOneHolder.option4Button.setVisibility(View.GONE);
        }
        // qtypeId must be a Double in the map; for example 9999.0 becomes 9999. A missing key
        // throws NullPointerException on unboxing.
        int qtypeId = ((Double) data.get("qtypeId")).intValue();
        // Only the exact value 9999 shows the learner's answer. bindErrorItem makes the same test,
        // so both parts of the row switch together.
        if (qtypeId == 9999) {
            //选择的答案
            mSelectOneHolder.selectedOptionLayout.setVisibility(View.VISIBLE);
            // myAnswer is compared as text, so "3" shows "C" while "3.0" or a missing key falls
            // through to 未做.
            String myAnswer = data.get("myAnswer") + "";
            if ("1".equals(myAnswer)) {
                mSelectOneHolder.selectedOptionText.setText("A");
            } else if ("2".equals(myAnswer)) {
                mSelectOneHolder.selectedOptionText.setText("B");
            } else if ("3".equals(myAnswer)) {
                mSelectOneHolder.selectedOptionText.setText("C");
            } else if ("4".equals(myAnswer)) {
                mSelectOneHolder.selectedOptionText.setText("D");
            } else {
                mSelectOneHolder.selectedOptionText.setText("未做");
            }
        } else {
            // An explicit GONE is needed because a recycled holder may still have this layout
            // VISIBLE from a 9999 row.
            mSelectOneHolder.selectedOptionLayout.setVisibility(View.GONE);
        }
        //正确答案
        mSelectOneHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double, read the same way as in the other choice binders.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Values outside 1 to 4 leave rightOptionText unchanged.
        if (rightOption == 1) {
            mSelectOneHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mSelectOneHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mSelectOneHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mSelectOneHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mSelectOneHolder, data);
    }

    /**
     * Fills a choice row whose question comes from cname, not sname. The four options are plain
     * text, the learner's answer is hidden and only the right letter is shown, then bindErrorItem
     * fills the footer. showOnlyChild first hides everything under bottomLayout except
     * errorLayout.
     */
    static void bindTransCh(Context mContext, ExamErrorFragment mFragment, TransChHolder mTransChHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mTransChHolder.bottomLayout, mTransChHolder.errorLayout);
        //编号
        mTransChHolder.codeText.setText((position + 1) + "、");
        //问题
        mTransChHolder.questionText.setText(data.get("cname") + "");
        //选项1
        String option1 = data.get("option1") + "";
        // The blank test receives "null" text for a missing option1.
        if (!TextUtils2.isBlank(option1)) {
            // Plain text: option content is not parsed as HTML in this type.
            mTransChHolder.option1Button.setText("A. " + option1);
            mTransChHolder.option1Button.setVisibility(View.VISIBLE);
            mTransChHolder.option1Button.setClickable(false);
        } else {
            mTransChHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B is shown only when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mTransChHolder.option2Button.setText("B. " + option2);
            mTransChHolder.option2Button.setVisibility(View.VISIBLE);
            mTransChHolder.option2Button.setClickable(false);
        } else {
            mTransChHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C is shown only when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mTransChHolder.option3Button.setText("C. " + option3);
            mTransChHolder.option3Button.setVisibility(View.VISIBLE);
            mTransChHolder.option3Button.setClickable(false);
        } else {
            mTransChHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D is shown only when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mTransChHolder.option4Button.setText("D. " + option4);
            mTransChHolder.option4Button.setVisibility(View.VISIBLE);
            mTransChHolder.option4Button.setClickable(false);
        } else {
            mTransChHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mTransChHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mTransChHolder.rightOptionText.setVisibility(View.VISIBLE);
        // The Double cast is the only numeric conversion here; for example 3.0 shows "C".
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // No else branch: a rightOption outside 1 to 4 sets nothing.
        if (rightOption == 1) {
            mTransChHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mTransChHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mTransChHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mTransChHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mTransChHolder, data);
    }

    /**
     * Fills a choice row whose question comes from wname and whose four options are HTML-parsed.
     * The learner's answer is hidden and the right letter is shown before bindErrorItem fills the
     * footer.
     */
    static void bindTransEn(Context mContext, ExamErrorFragment mFragment, TransEnHolder mTransEnHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mTransEnHolder.bottomLayout, mTransEnHolder.errorLayout);
        //编号
        mTransEnHolder.codeText.setText((position + 1) + "、");
        //问题
        mTransEnHolder.questionText.setText(data.get("wname") + "");
        //选项1
        String option1 = data.get("option1") + "";
        // The option1 text has already been concatenated, so a missing key arrives as "null".
        if (!TextUtils2.isBlank(option1)) {
            // Html.fromHtml renders tags inside the option rather than showing them.
            mTransEnHolder.option1Button.setText(Html.fromHtml("A. " + option1));
            mTransEnHolder.option1Button.setVisibility(View.VISIBLE);
            mTransEnHolder.option1Button.setClickable(false);
        } else {
            mTransEnHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B: HTML-parsed when present, GONE otherwise.
        if (!TextUtils2.isBlank(option2)) {
            mTransEnHolder.option2Button.setText(Html.fromHtml("B. " + option2));
            mTransEnHolder.option2Button.setVisibility(View.VISIBLE);
            mTransEnHolder.option2Button.setClickable(false);
        } else {
            mTransEnHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C: HTML-parsed when present, GONE otherwise.
        if (!TextUtils2.isBlank(option3)) {
            mTransEnHolder.option3Button.setText(Html.fromHtml("C. " + option3));
            mTransEnHolder.option3Button.setVisibility(View.VISIBLE);
            mTransEnHolder.option3Button.setClickable(false);
        } else {
            mTransEnHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D: HTML-parsed when present, GONE otherwise.
        if (!TextUtils2.isBlank(option4)) {
            mTransEnHolder.option4Button.setText(Html.fromHtml("D. " + option4));
            mTransEnHolder.option4Button.setVisibility(View.VISIBLE);
            mTransEnHolder.option4Button.setClickable(false);
        } else {
            mTransEnHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mTransEnHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mTransEnHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double; 2.0 shows "B".
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Only 1 to 4 produce a letter.
        if (rightOption == 1) {
            mTransEnHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mTransEnHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mTransEnHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mTransEnHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mTransEnHolder, data);
    }

    /**
     * Fills a choice row with cname as the question and four plain-text options. It shows the
     * right letter only and then calls bindErrorItem. The structure matches bindTransCh; only the
     * holder type differs.
     */
    static void bindSentenceCh(Context mContext, ExamErrorFragment mFragment, SentenceChHolder mSentenceChHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentenceChHolder.bottomLayout, mSentenceChHolder.errorLayout);
        //编号
        mSentenceChHolder.codeText.setText((position + 1) + "、");
        //问题
        mSentenceChHolder.questionText.setText(data.get("cname") + "");
        //选项1
        String option1 = data.get("option1") + "";
        // A missing option1 reaches the blank test as the text "null".
        if (!TextUtils2.isBlank(option1)) {
            // The "A. " prefix is joined to the raw option text without HTML parsing.
            mSentenceChHolder.option1Button.setText("A. " + option1);
            mSentenceChHolder.option1Button.setVisibility(View.VISIBLE);
            mSentenceChHolder.option1Button.setClickable(false);
        } else {
            mSentenceChHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B: shown and made non-clickable when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mSentenceChHolder.option2Button.setText("B. " + option2);
            mSentenceChHolder.option2Button.setVisibility(View.VISIBLE);
            mSentenceChHolder.option2Button.setClickable(false);
        } else {
            mSentenceChHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C: shown and made non-clickable when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mSentenceChHolder.option3Button.setText("C. " + option3);
            mSentenceChHolder.option3Button.setVisibility(View.VISIBLE);
            mSentenceChHolder.option3Button.setClickable(false);
        } else {
            mSentenceChHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D: shown and made non-clickable when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mSentenceChHolder.option4Button.setText("D. " + option4);
            mSentenceChHolder.option4Button.setVisibility(View.VISIBLE);
            mSentenceChHolder.option4Button.setClickable(false);
        } else {
            mSentenceChHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mSentenceChHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSentenceChHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be stored as a Double for this cast.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // An unmatched value leaves the earlier letter in place.
        if (rightOption == 1) {
            mSentenceChHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mSentenceChHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mSentenceChHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mSentenceChHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mSentenceChHolder, data);
    }

    /**
     * Fills a choice row with sname as the question and plain-text options, showing only the right
     * letter before bindErrorItem. showOnlyChild runs first so recycled rows show only errorLayout
     * in bottomLayout.
     */
    static void bindSentenceEn(Context mContext, ExamErrorFragment mFragment, SentenceEnHolder mSentenceEnHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentenceEnHolder.bottomLayout, mSentenceEnHolder.errorLayout);
        //编号
        mSentenceEnHolder.codeText.setText((position + 1) + "、");
        //问题
        mSentenceEnHolder.questionText.setText(data.get("sname") + "");
        //选项1
        String option1 = data.get("option1") + "";
        // Option A is decided by TextUtils2.isBlank on the concatenated text.
        if (!TextUtils2.isBlank(option1)) {
            // No HTML parsing for this type's options.
            mSentenceEnHolder.option1Button.setText("A. " + option1);
            mSentenceEnHolder.option1Button.setVisibility(View.VISIBLE);
            mSentenceEnHolder.option1Button.setClickable(false);
        } else {
            mSentenceEnHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B: same rule as A.
        if (!TextUtils2.isBlank(option2)) {
            mSentenceEnHolder.option2Button.setText("B. " + option2);
            mSentenceEnHolder.option2Button.setVisibility(View.VISIBLE);
            mSentenceEnHolder.option2Button.setClickable(false);
        } else {
            mSentenceEnHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C: same rule as A.
        if (!TextUtils2.isBlank(option3)) {
            mSentenceEnHolder.option3Button.setText("C. " + option3);
            mSentenceEnHolder.option3Button.setVisibility(View.VISIBLE);
            mSentenceEnHolder.option3Button.setClickable(false);
        } else {
            mSentenceEnHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D: same rule as A.
        if (!TextUtils2.isBlank(option4)) {
            mSentenceEnHolder.option4Button.setText("D. " + option4);
            mSentenceEnHolder.option4Button.setVisibility(View.VISIBLE);
            mSentenceEnHolder.option4Button.setClickable(false);
        } else {
            mSentenceEnHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mSentenceEnHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSentenceEnHolder.rightOptionText.setVisibility(View.VISIBLE);
        // A Double rightOption of 4.0 shows "D".
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Values outside 1 to 4 set no letter.
        if (rightOption == 1) {
            mSentenceEnHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mSentenceEnHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mSentenceEnHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mSentenceEnHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mSentenceEnHolder, data);
    }

    /**
     * Fills a fill-in row: sname as the question, the answer EditText disabled, the learner's
     * entry hidden, and rightAnswer shown as text. bindErrorItem then fills the footer. Nothing
     * sets text on answerInput here, so the field only shows what the layout or a previous binding
     * left in it.
     */
    static void bindSentenceFill(Context mContext, ExamErrorFragment mFragment, SentenceFillHolder mSentenceFillHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentenceFillHolder.bottomLayout, mSentenceFillHolder.errorLayout);
        //编号
        mSentenceFillHolder.codeText.setText((position + 1) + "、");
        //问题
        mSentenceFillHolder.questionText.setText(data.get("sname") + "");
        //禁用输入框
        mSentenceFillHolder.answerInput.setEnabled(false);
        //输入的答案
        mSentenceFillHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSentenceFillHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightAnswer is read as text; a missing key gives "null".
        String rightAnswer = data.get("rightAnswer") + "";
        // The second read returns the same string, so the net effect is that a value
        // TextUtils2.isBlank rejects shows as empty and any other value shows as stored; for
        // example "went" shows "went".
        rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : data.get("rightAnswer") + "";
        // The text field reused here is named rightOptionText even though it holds a full answer
        // string for fill-in types.
        mSentenceFillHolder.rightOptionText.setText(rightAnswer);
        //解析
        bindErrorItem(mContext, mFragment, mSentenceFillHolder, data);
    }

    /**
     * Fills a fill-in row whose question comes from qname. The answer input is disabled, the
     * learner's entry hidden, and rightAnswer shown, then bindErrorItem fills the footer.
     */
    static void bindSentenceFillTrain(Context mContext, ExamErrorFragment mFragment, SentenceFillTrainHolder mSentenceFillTrainHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentenceFillTrainHolder.bottomLayout, mSentenceFillTrainHolder.errorLayout);
        //编号
        mSentenceFillTrainHolder.codeText.setText((position + 1) + "、");
        //问题
        mSentenceFillTrainHolder.questionText.setText(data.get("qname") + "");
        //禁用输入框
        mSentenceFillTrainHolder.answerInput.setEnabled(false);
        //输入的答案
        mSentenceFillTrainHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSentenceFillTrainHolder.rightOptionText.setVisibility(View.VISIBLE);
        // A missing rightAnswer becomes the text "null" before the blank test.
        String rightAnswer = data.get("rightAnswer") + "";
        // Blank values become "", and any other value is kept as read.
        rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : data.get("rightAnswer") + "";
        // The answer is shown as plain text, without HTML parsing.
        mSentenceFillTrainHolder.rightOptionText.setText(rightAnswer);
        //解析
        bindErrorItem(mContext, mFragment, mSentenceFillTrainHolder, data);
    }

    /**
     * Fills a fill-in row with qname as the question. The layout is the same as
     * bindSentenceFillTrain: input disabled, learner entry hidden, and rightAnswer shown before
     * the footer.
     */
    static void bindSentenceFillWrong(Context mContext, ExamErrorFragment mFragment, SentenceFillWrongHolder mSentenceFillWrongHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentenceFillWrongHolder.bottomLayout, mSentenceFillWrongHolder.errorLayout);
        //编号
        mSentenceFillWrongHolder.codeText.setText((position + 1) + "、");
        //问题
        mSentenceFillWrongHolder.questionText.setText(data.get("qname") + "");
        //禁用输入框
        mSentenceFillWrongHolder.answerInput.setEnabled(false);
        //输入的答案
        mSentenceFillWrongHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSentenceFillWrongHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightAnswer is read as text, so numbers arrive in their Java string form, such as "5.0"
        // for a Double.
        String rightAnswer = data.get("rightAnswer") + "";
        // Only blank values are replaced, by "".
        rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : data.get("rightAnswer") + "";
        // Displays the correct answer string under the hidden learner entry.
        mSentenceFillWrongHolder.rightOptionText.setText(rightAnswer);
        //解析
        bindErrorItem(mContext, mFragment, mSentenceFillWrongHolder, data);
    }

    /**
     * Fills a fill-in row with sname as the question. The input is disabled and only rightAnswer
     * is shown, then bindErrorItem fills the footer.
     */
    static void bindSentenceFillPattern(Context mContext, ExamErrorFragment mFragment, SentencePatternFillHolder mSentenceFillPatternHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentenceFillPatternHolder.bottomLayout, mSentenceFillPatternHolder.errorLayout);
        //编号
        mSentenceFillPatternHolder.codeText.setText((position + 1) + "、");
        //问题
        mSentenceFillPatternHolder.questionText.setText(data.get("sname") + "");
        //禁用输入框
        mSentenceFillPatternHolder.answerInput.setEnabled(false);
        //输入的答案
        mSentenceFillPatternHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSentenceFillPatternHolder.rightOptionText.setVisibility(View.VISIBLE);
        // A missing key yields "null" here.
        String rightAnswer = data.get("rightAnswer") + "";
        // The ternary keeps non-blank text and maps blank text to "".
        rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : data.get("rightAnswer") + "";
        // Shows the stored answer verbatim.
        mSentenceFillPatternHolder.rightOptionText.setText(rightAnswer);
        //解析
        bindErrorItem(mContext, mFragment, mSentenceFillPatternHolder, data);
    }

    /**
     * Fills a fill-in row with sname as the question, a disabled input and the right answer. The
     * steps are identical to the other sentence fill binders.
     */
    static void bindSentenceFillInitial(Context mContext, ExamErrorFragment mFragment, SentenceFillInitialHolder mSentenceFillInitialHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentenceFillInitialHolder.bottomLayout, mSentenceFillInitialHolder.errorLayout);
        //编号
        mSentenceFillInitialHolder.codeText.setText((position + 1) + "、");
        //问题
        mSentenceFillInitialHolder.questionText.setText(data.get("sname") + "");
        //禁用输入框
        mSentenceFillInitialHolder.answerInput.setEnabled(false);
        //输入的答案
        mSentenceFillInitialHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSentenceFillInitialHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightAnswer is concatenated to text before the check.
        String rightAnswer = data.get("rightAnswer") + "";
        // A blank answer shows as empty rather than as "null" or spaces, when TextUtils2 treats
        // those as blank.
        rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : data.get("rightAnswer") + "";
        // Plain setText; markup is not parsed.
        mSentenceFillInitialHolder.rightOptionText.setText(rightAnswer);
        //解析
        bindErrorItem(mContext, mFragment, mSentenceFillInitialHolder, data);
    }

    /**
     * Fills a translation fill-in row with two question lines: translation in question1Text and
     * sname in question2Text. The input is disabled and rightAnswer is shown before the footer.
     */
    static void bindSentenceTransFill(Context mContext, ExamErrorFragment mFragment, TransSentenceFillHolder mSentenceTransFillHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentenceTransFillHolder.bottomLayout, mSentenceTransFillHolder.errorLayout);
        //编号
        mSentenceTransFillHolder.codeText.setText((position + 1) + "、");
        //问题
        mSentenceTransFillHolder.question1Text.setText(data.get("translation") + "");
        // The second line shows sname; a missing key shows the text "null", because no blank check
        // is made for question text.
        mSentenceTransFillHolder.question2Text.setText(data.get("sname") + "");
        //禁用输入框
        mSentenceTransFillHolder.answerInput.setEnabled(false);
        //输入的答案
        mSentenceTransFillHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSentenceTransFillHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightAnswer is read as text.
        String rightAnswer = data.get("rightAnswer") + "";
        // Blank answers become "".
        rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : data.get("rightAnswer") + "";
        // Shows the correct answer below the two question lines.
        mSentenceTransFillHolder.rightOptionText.setText(rightAnswer);
        //解析
        bindErrorItem(mContext, mFragment, mSentenceTransFillHolder, data);
    }

    /**
     * Fills a fill-in row with sname as the question. The answer input is disabled and rightAnswer
     * is shown, followed by bindErrorItem.
     */
    static void bindSentenceFillFrom(Context mContext, ExamErrorFragment mFragment, SentenceFillFromHolder mSentenceFillFromHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentenceFillFromHolder.bottomLayout, mSentenceFillFromHolder.errorLayout);
        //编号
        mSentenceFillFromHolder.codeText.setText((position + 1) + "、");
        //问题
        mSentenceFillFromHolder.questionText.setText(data.get("sname") + "");
        //禁用输入框
        mSentenceFillFromHolder.answerInput.setEnabled(false);
        //输入的答案
        mSentenceFillFromHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSentenceFillFromHolder.rightOptionText.setVisibility(View.VISIBLE);
        // A missing key gives "null" text.
        String rightAnswer = data.get("rightAnswer") + "";
        // Blank text maps to "".
        rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : data.get("rightAnswer") + "";
        // Shows the answer string as stored.
        mSentenceFillFromHolder.rightOptionText.setText(rightAnswer);
        //解析
        bindErrorItem(mContext, mFragment, mSentenceFillFromHolder, data);
    }

    /**
     * Fills a fill-in row with sname as the question, a disabled input and the right answer text,
     * then the shared footer from bindErrorItem.
     */
    static void bindWordPluralFill(Context mContext, ExamErrorFragment mFragment, WordPluralHolder mWordPluralHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mWordPluralHolder.bottomLayout, mWordPluralHolder.errorLayout);
        //编号
        mWordPluralHolder.codeText.setText((position + 1) + "、");
        //问题
        mWordPluralHolder.questionText.setText(data.get("sname") + "");
        //禁用输入框
        mWordPluralHolder.answerInput.setEnabled(false);
        //输入的答案
        mWordPluralHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mWordPluralHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightAnswer is read as text.
        String rightAnswer = data.get("rightAnswer") + "";
        // Blank text maps to "", and anything else is kept.
        rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : data.get("rightAnswer") + "";
        // Shows the answer string, for example "boxes".
        mWordPluralHolder.rightOptionText.setText(rightAnswer);
        //解析
        bindErrorItem(mContext, mFragment, mWordPluralHolder, data);
    }

    /**
     * Fills an image fill-in row that has no question text. The picture path comes from image and
     * is turned into a URL for Glide. The input is disabled, the learner entry hidden, and
     * rightAnswer shown before bindErrorItem.
     */
    static void bindImageFill(Context mContext, ExamErrorFragment mFragment, ImageFillHolder mImageFillHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mImageFillHolder.bottomLayout, mImageFillHolder.errorLayout);
        //编号
        mImageFillHolder.codeText.setText((position + 1) + "、");
        //加载图片
        String imgPath = data.get("image") + "";
        // buildWebUrl turns the stored path into a loadable address. A missing image key passes
        // the text "null" into it.
        String url = ApiEndpoints.buildWebUrl(imgPath);
        // Glide is skipped only when the built URL is blank. In that case questionImage keeps
        // whatever image it already showed.
        if (!TextUtils2.isBlank(url)) {
            // GlideApp.with(mContext) scopes the request to that context. default_image shows
            // while loading and again if the load fails, so a broken URL never leaves the view
            // empty.
            GlideApp.with(mContext)
                    .load(url)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImageFillHolder.questionImage);
        }
        //禁用输入框
        mImageFillHolder.answerInput.setEnabled(false);
        //输入的答案
        mImageFillHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mImageFillHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightAnswer is read as text.
        String rightAnswer = data.get("rightAnswer") + "";
        // Blank answers become "".
        rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : data.get("rightAnswer") + "";
        // Shows the correct answer beneath the image.
        mImageFillHolder.rightOptionText.setText(rightAnswer);
        //解析
        bindErrorItem(mContext, mFragment, mImageFillHolder, data);
    }

    /**
     * Fills a fill-in row with sname as the question, the input disabled and rightAnswer shown.
     * bindErrorItem then fills the footer.
     */
    static void bindWordPatchFill(Context mContext, ExamErrorFragment mFragment, WordPatchFillHolder mWordPatchFillHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mWordPatchFillHolder.bottomLayout, mWordPatchFillHolder.errorLayout);
        //编号
        mWordPatchFillHolder.codeText.setText((position + 1) + "、");
        //问题
        mWordPatchFillHolder.questionText.setText(data.get("sname") + "");
        //禁用输入框
        mWordPatchFillHolder.answerInput.setEnabled(false);
        //输入的答案
        mWordPatchFillHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mWordPatchFillHolder.rightOptionText.setVisibility(View.VISIBLE);
        // A missing key gives "null" text.
        String rightAnswer = data.get("rightAnswer") + "";
        // Blank text maps to "".
        rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : data.get("rightAnswer") + "";
        // Shows the stored answer.
        mWordPatchFillHolder.rightOptionText.setText(rightAnswer);
        //解析
        bindErrorItem(mContext, mFragment, mWordPatchFillHolder, data);
    }

    /**
     * Fills a choice row whose question joins qname and wordTranslate, for example "run  (跑)". The
     * four plain-text options are shown and only the right letter is displayed before
     * bindErrorItem. A missing wordTranslate shows as "(null)" because no blank check is made.
     */
    static void bindWordPatch(Context mContext, ExamErrorFragment mFragment, WordPatchHolder mWordPatchHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mWordPatchHolder.bottomLayout, mWordPatchHolder.errorLayout);
        //编号
        mWordPatchHolder.codeText.setText((position + 1) + "、");
        //问题及释义
        mWordPatchHolder.questionText.setText(data.get("qname") + "  (" + data.get("wordTranslate") + ")");
        //选项1
        String option1 = data.get("option1") + "";
        // A missing option1 becomes "null" before the blank test.
        if (!TextUtils2.isBlank(option1)) {
            // Options are set as plain text in this type.
            mWordPatchHolder.option1Button.setText("A. " + option1);
            mWordPatchHolder.option1Button.setVisibility(View.VISIBLE);
            mWordPatchHolder.option1Button.setClickable(false);
        } else {
            mWordPatchHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B: shown when non-blank, GONE otherwise.
        if (!TextUtils2.isBlank(option2)) {
            mWordPatchHolder.option2Button.setText("B. " + option2);
            mWordPatchHolder.option2Button.setVisibility(View.VISIBLE);
            mWordPatchHolder.option2Button.setClickable(false);
        } else {
            mWordPatchHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C: shown when non-blank, GONE otherwise.
        if (!TextUtils2.isBlank(option3)) {
            mWordPatchHolder.option3Button.setText("C. " + option3);
            mWordPatchHolder.option3Button.setVisibility(View.VISIBLE);
            mWordPatchHolder.option3Button.setClickable(false);
        } else {
            mWordPatchHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D: shown when non-blank, GONE otherwise.
        if (!TextUtils2.isBlank(option4)) {
            mWordPatchHolder.option4Button.setText("D. " + option4);
            mWordPatchHolder.option4Button.setVisibility(View.VISIBLE);
            mWordPatchHolder.option4Button.setClickable(false);
        } else {
            mWordPatchHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mWordPatchHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mWordPatchHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double; 1.0 shows "A".
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Only 1 to 4 set a letter.
        if (rightOption == 1) {
            mWordPatchHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mWordPatchHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mWordPatchHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mWordPatchHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mWordPatchHolder, data);
    }

    /**
     * Fills an image fill-in row that has both question text from sname and a picture from image.
     * The input is disabled, the learner entry hidden, the picture loaded through Glide and
     * rightAnswer shown before bindErrorItem.
     */
    static void bindImagePatchFill(Context mContext, ExamErrorFragment mFragment, ImagePatchFillHolder mImagePatchFillHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mImagePatchFillHolder.bottomLayout, mImagePatchFillHolder.errorLayout);
        //编号
        mImagePatchFillHolder.codeText.setText((position + 1) + "、");
        //问题
        mImagePatchFillHolder.questionText.setText(data.get("sname") + "");
        //禁用输入框
        mImagePatchFillHolder.answerInput.setEnabled(false);
        //输入的答案
        mImagePatchFillHolder.selectedOptionLayout.setVisibility(View.GONE);
        //加载图片
        String imgPath = data.get("image") + "";
        // The image path, or the text "null" if missing, is turned into a URL by buildWebUrl.
        String url = ApiEndpoints.buildWebUrl(imgPath);
        // A blank URL skips loading and leaves the current image in questionImage.
        if (!TextUtils2.isBlank(url)) {
            // Uses default_image both as a placeholder and as the failure image.
            GlideApp.with(mContext)
                    .load(url)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImagePatchFillHolder.questionImage);
        }
        //正确答案
        mImagePatchFillHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightAnswer is read as text.
        String rightAnswer = data.get("rightAnswer") + "";
        // Blank text maps to "".
        rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : data.get("rightAnswer") + "";
        // Shows the answer string.
        mImagePatchFillHolder.rightOptionText.setText(rightAnswer);
        //解析
        bindErrorItem(mContext, mFragment, mImagePatchFillHolder, data);
    }

    /**
     * Fills a row whose question is HTML from sname shown in a WebView. It calls
     * loadHtmlIntoWebView with auto set to true and scale 250, so the page keeps its own layout
     * and opens zoomed. The footer comes from bindWebErrorItem, which lists per-item answers from
     * itemList instead of a single right option.
     */
    static void bindSentencePair(Context mContext, ExamErrorFragment mFragment, SentencePairHolder mSentencePairHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentencePairHolder.bottomLayout, mSentencePairHolder.errorLayout);
        //编号
        mSentencePairHolder.codeText.setText((position + 1) + "、");
        //问题
        String question = data.get("sname") + "";
        //全屏自适应显示
        loadHtmlIntoWebView(mSentencePairHolder.questionWeb, question, true, 250);
        //解析
        bindWebErrorItem(mContext, mFragment, mSentencePairHolder, data);
    }

    /**
     * Fills a row whose sname HTML is shown in a WebView through the wrapped, device-width path,
     * followed by the per-item footer from bindWebErrorItem.
     */
    static void bindSentenceSelectFill(Context mContext, ExamErrorFragment mFragment, SentenceSelectFillHolder mSentenceSelectFillHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentenceSelectFillHolder.bottomLayout, mSentenceSelectFillHolder.errorLayout);
        //编号
        mSentenceSelectFillHolder.codeText.setText((position + 1) + "、");
        //问题
        String question = data.get("sname") + "";
        // With auto false the fragment is wrapped in a page with a device-width viewport and
        // full-width images. The scale argument of 100 is ignored on this path.
        loadHtmlIntoWebView(mSentenceSelectFillHolder.questionWeb, question, false, 100);
        //解析
        bindWebErrorItem(mContext, mFragment, mSentenceSelectFillHolder, data);
    }

    /**
     * Fills a choice row with sname as the question and four plain-text options. It shows only the
     * right letter, then calls bindErrorItem.
     */
    static void bindSituationCh(Context mContext, ExamErrorFragment mFragment, SituationChHolder mSituationChHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSituationChHolder.bottomLayout, mSituationChHolder.errorLayout);
        //编号
        mSituationChHolder.codeText.setText((position + 1) + "、");
        //问题
        mSituationChHolder.questionText.setText(data.get("sname") + "");
        //选项1
        String option1 = data.get("option1") + "";
        // A missing option1 reaches the blank test as "null" text.
        if (!TextUtils2.isBlank(option1)) {
            // Plain text options; no HTML parsing.
            mSituationChHolder.option1Button.setText("A. " + option1);
            mSituationChHolder.option1Button.setVisibility(View.VISIBLE);
            mSituationChHolder.option1Button.setClickable(false);
        } else {
            mSituationChHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B: shown when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mSituationChHolder.option2Button.setText("B. " + option2);
            mSituationChHolder.option2Button.setVisibility(View.VISIBLE);
            mSituationChHolder.option2Button.setClickable(false);
        } else {
            mSituationChHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C: shown when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mSituationChHolder.option3Button.setText("C. " + option3);
            mSituationChHolder.option3Button.setVisibility(View.VISIBLE);
            mSituationChHolder.option3Button.setClickable(false);
        } else {
            mSituationChHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D: shown when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mSituationChHolder.option4Button.setText("D. " + option4);
            mSituationChHolder.option4Button.setVisibility(View.VISIBLE);
            mSituationChHolder.option4Button.setClickable(false);
        } else {
            mSituationChHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mSituationChHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSituationChHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double, read with the same cast as every other choice binder.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // An unmatched value sets no letter.
        if (rightOption == 1) {
            mSituationChHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mSituationChHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mSituationChHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mSituationChHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mSituationChHolder, data);
    }

    /**
     * Fills a choice row with sname as the question and four plain-text options, showing only the
     * right letter before bindErrorItem.
     */
    static void bindSituationEn(Context mContext, ExamErrorFragment mFragment, SituationEnHolder mSituationEnHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSituationEnHolder.bottomLayout, mSituationEnHolder.errorLayout);
        //编号
        mSituationEnHolder.codeText.setText((position + 1) + "、");
        //问题
        mSituationEnHolder.questionText.setText(data.get("sname") + "");
        //选项1
        String option1 = data.get("option1") + "";
        // A missing option1 is "null" text here.
        if (!TextUtils2.isBlank(option1)) {
            // Options are shown verbatim.
            mSituationEnHolder.option1Button.setText("A. " + option1);
            mSituationEnHolder.option1Button.setVisibility(View.VISIBLE);
            mSituationEnHolder.option1Button.setClickable(false);
        } else {
            mSituationEnHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B: shown when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mSituationEnHolder.option2Button.setText("B. " + option2);
            mSituationEnHolder.option2Button.setVisibility(View.VISIBLE);
            mSituationEnHolder.option2Button.setClickable(false);
        } else {
            mSituationEnHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C: shown when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mSituationEnHolder.option3Button.setText("C. " + option3);
            mSituationEnHolder.option3Button.setVisibility(View.VISIBLE);
            mSituationEnHolder.option3Button.setClickable(false);
        } else {
            mSituationEnHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D: shown when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mSituationEnHolder.option4Button.setText("D. " + option4);
            mSituationEnHolder.option4Button.setVisibility(View.VISIBLE);
            mSituationEnHolder.option4Button.setClickable(false);
        } else {
            mSituationEnHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mSituationEnHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSituationEnHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double; 3.0 shows "C".
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Values outside 1 to 4 set nothing.
        if (rightOption == 1) {
            mSituationEnHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mSituationEnHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mSituationEnHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mSituationEnHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mSituationEnHolder, data);
    }

    /**
     * Fills a choice row whose question is the placeholder "(  )". The four options are
     * HTML-parsed, so marked-up letters inside a word can render. The learner's answer text is
     * hidden, the right letter shown, and the footer is filled by bindErrorItem.
     */
    static void bindSoundMarkDiff(Context mContext, ExamErrorFragment mFragment, SoundMarkDiffHolder mSoundMarkDiff, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSoundMarkDiff.bottomLayout, mSoundMarkDiff.errorLayout);
        //编号
        mSoundMarkDiff.codeText.setText((position + 1) + "、");
        //问题
        mSoundMarkDiff.questionText.setText("(  )");
        //选项1
        String option1 = data.get("option1") + "";
        // A missing option1 reaches the blank test as "null".
        if (!TextUtils2.isBlank(option1)) {
            // Html.fromHtml renders tags in the option, for example an underlined letter inside a
            // word.
            mSoundMarkDiff.option1Button.setText(Html.fromHtml("A. " + option1));
            mSoundMarkDiff.option1Button.setVisibility(View.VISIBLE);
            mSoundMarkDiff.option1Button.setClickable(false);
        } else {
            mSoundMarkDiff.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B: HTML-parsed, shown when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mSoundMarkDiff.option2Button.setText(Html.fromHtml("B. " + option2));
            mSoundMarkDiff.option2Button.setVisibility(View.VISIBLE);
            mSoundMarkDiff.option2Button.setClickable(false);
        } else {
            mSoundMarkDiff.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C: HTML-parsed, shown when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mSoundMarkDiff.option3Button.setText(Html.fromHtml("C. " + option3));
            mSoundMarkDiff.option3Button.setVisibility(View.VISIBLE);
            mSoundMarkDiff.option3Button.setClickable(false);
        } else {
            mSoundMarkDiff.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D: HTML-parsed, shown when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mSoundMarkDiff.option4Button.setText(Html.fromHtml("D. " + option4));
            mSoundMarkDiff.option4Button.setVisibility(View.VISIBLE);
            mSoundMarkDiff.option4Button.setClickable(false);
        } else {
            mSoundMarkDiff.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mSoundMarkDiff.selectedOptionText.setVisibility(View.GONE);
        //正确答案
        mSoundMarkDiff.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double for this cast.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Only 1 to 4 set a letter.
        if (rightOption == 1) {
            mSoundMarkDiff.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mSoundMarkDiff.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mSoundMarkDiff.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mSoundMarkDiff.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mSoundMarkDiff, data);
    }

    /**
     * Fills a choice row where both the sname question and the four options are HTML-parsed. Only
     * the right letter is shown before bindErrorItem.
     */
    static void bindSoundMarkSame(Context mContext, ExamErrorFragment mFragment, SoundMarkSameHolder mSoundMarkSame, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSoundMarkSame.bottomLayout, mSoundMarkSame.errorLayout);
        //编号
        mSoundMarkSame.codeText.setText((position + 1) + "、");
        //问题
        mSoundMarkSame.questionText.setText(Html.fromHtml(data.get("sname") + ""));
        //选项1
        String option1 = data.get("option1") + "";
        // A missing option1 is the text "null" here.
        if (!TextUtils2.isBlank(option1)) {
            // HTML parsing lets the option mark parts of a word.
            mSoundMarkSame.option1Button.setText(Html.fromHtml("A. " + option1));
            mSoundMarkSame.option1Button.setVisibility(View.VISIBLE);
            mSoundMarkSame.option1Button.setClickable(false);
        } else {
            mSoundMarkSame.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B: HTML-parsed when present.
        if (!TextUtils2.isBlank(option2)) {
            mSoundMarkSame.option2Button.setText(Html.fromHtml("B. " + option2));
            mSoundMarkSame.option2Button.setVisibility(View.VISIBLE);
            mSoundMarkSame.option2Button.setClickable(false);
        } else {
            mSoundMarkSame.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C: HTML-parsed when present.
        if (!TextUtils2.isBlank(option3)) {
            mSoundMarkSame.option3Button.setText(Html.fromHtml("C. " + option3));
            mSoundMarkSame.option3Button.setVisibility(View.VISIBLE);
            mSoundMarkSame.option3Button.setClickable(false);
        } else {
            mSoundMarkSame.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D: HTML-parsed when present.
        if (!TextUtils2.isBlank(option4)) {
            mSoundMarkSame.option4Button.setText(Html.fromHtml("D. " + option4));
            mSoundMarkSame.option4Button.setVisibility(View.VISIBLE);
            mSoundMarkSame.option4Button.setClickable(false);
        } else {
            mSoundMarkSame.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mSoundMarkSame.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSoundMarkSame.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // A value outside 1 to 4 sets no text.
        if (rightOption == 1) {
            mSoundMarkSame.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mSoundMarkSame.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mSoundMarkSame.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mSoundMarkSame.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mSoundMarkSame, data);
    }

    /**
     * Fills a two-item judge row. option1 and option2 are HTML-parsed into the two question texts,
     * and the two judge buttons are made non-clickable. The learner's answer is hidden and the
     * right letter is shown, then bindErrorItem fills the footer. No blank check is made, so a
     * missing item shows the text "null".
     */
    static void bindSoundMarkJudge(Context mContext, ExamErrorFragment mFragment, SoundMarkJudgeHolder mSoundMarkJudge, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSoundMarkJudge.bottomLayout, mSoundMarkJudge.errorLayout);
        //编号
        mSoundMarkJudge.codeText.setText((position + 1) + "、");
        //问题
        mSoundMarkJudge.question1Text.setText(Html.fromHtml(data.get("option1") + ""));
        // The second compared item comes from option2 and goes into a question text, not into a
        // button; the buttons keep their layout labels.
        mSoundMarkJudge.question2Text.setText(Html.fromHtml(data.get("option2") + ""));
        //禁用选项框
        mSoundMarkJudge.option1Button.setClickable(false);
        // Both judge buttons are disabled unconditionally; they are never hidden, even when an
        // option is blank.
        mSoundMarkJudge.option2Button.setClickable(false);
        //选择的答案
        mSoundMarkJudge.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mSoundMarkJudge.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double; 1.0 shows "A" and 2.0 shows "B".
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // The chain also maps 3 and 4, although this layout has only two buttons.
        if (rightOption == 1) {
            mSoundMarkJudge.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mSoundMarkJudge.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mSoundMarkJudge.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mSoundMarkJudge.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mSoundMarkJudge, data);
    }

    /**
     * Fills a row whose sname HTML is shown in the question WebView. The wrapped, device-width
     * path is used and bindWebErrorItem fills the per-item footer.
     */
    static void bindDialogFill(Context mContext, ExamErrorFragment mFragment, DialogFillHolder mDialogFillHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mDialogFillHolder.bottomLayout, mDialogFillHolder.errorLayout);
        //编号
        mDialogFillHolder.codeText.setText((position + 1) + "、");
        // A missing sname becomes the text "null" and is loaded as page content.
        String question = data.get("sname") + "";
        // auto false wraps the fragment; the scale of 100 has no effect on that path.
        loadHtmlIntoWebView(mDialogFillHolder.questionWeb, question, false, 100);
        //解析
        bindWebErrorItem(mContext, mFragment, mDialogFillHolder, data);
    }

    /**
     * 加载html内容到web控件，同时替换图片路径
     */
    static void loadHtmlIntoWebView(WebView web, String html, boolean auto, int scale) {
        // Chooses how the HTML is shown. When auto is false the fragment gets a full page wrapper;
        // when auto is true the WebView settings and initial scale are changed instead. Either way
        // relative image sources are then rewritten and the page is loaded. Settings changed on
        // the auto path stay on that WebView for later loads.
        if (!auto) {
            // The wrapper sets UTF-8 and a device-width, non-zoomable viewport, and its style
            // forces every img to 100% width with auto height, so pictures scale to the view width
            // and keep their aspect ratio.
            html = "<!DOCTYPE HTML html>\n"
                    + "<head><meta charset=\"utf-8\"/>\n"
                    + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n"
                    + "</head>\n"
                    + "<body>\n"
                    + "<style> \n"
                    + "img{" + "width:100%!important;height:auto!important}\n"
                    + " </style>"
                    + html
                    + "</body></html>";
        } else {
            // The settings object belongs to this WebView, so these changes persist across later
            // loadDataWithBaseURL calls on it.
            WebSettings settings = web.getSettings();
            // A wide viewport makes the WebView honour the page's own viewport meta, or a wide
            // default, instead of the view width.
            settings.setUseWideViewPort(true);
            // Overview mode zooms out so the content width fits the view on first load.
            settings.setLoadWithOverviewMode(true);
            // setInitialScale takes a percentage; scale 250 starts the page at two and a half
            // times its size.
            web.setInitialScale(scale);//100：等同于不做缩放，250：等同于放大250%，50：等同于缩放50%
        }
        // Image sources are extracted from the final HTML, wrapper included. A null result skips
        // the rewrite.
        String[] imgSrcs = TextUtils2.extractImageSrcs(html);
        if (imgSrcs != null) {
            // Sources are processed in the order extractImageSrcs returns them.
            for (int i = 0; i < imgSrcs.length; i++) {
                String src = imgSrcs[i];
                if (!src.startsWith("http")) {
                    // String.replace swaps every occurrence of the src text anywhere in the
                    // document. For example, "upload/a.png" becomes buildWebUrl("upload/a.png") in
                    // every place it appears, including inside a longer src that contains it.
                    html = html.replace(src, ApiEndpoints.buildWebUrl(src));
                }
            }
        }
        // With a null base URL nothing can resolve relative paths, which is why image sources were
        // made absolute first. The MIME string carries the charset, and "UTF-8" is also passed as
        // the encoding.
        web.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
        // A fresh listener is installed on every load.
        web.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's own long-press
                // handling, such as text selection, does not start.
                return true;
            }
        });
        // Each call replaces the WebViewClient set by the previous binding of this WebView.
        web.setWebViewClient(new WebViewClient() {
            // Nothing runs when the page finishes loading.
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // On a certificate error the existing comment applies: handler.cancel() stops the load
            // rather than proceeding.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时终止加载
                handler.cancel();
            }
        });
    }

    /**
     * Fills a row whose sname HTML is shown with auto set to true and scale 250, the same way as
     * bindSentencePair. bindWebErrorItem then fills the footer from itemList.
     */
    static void bindSentenceFillSelect(Context mContext, ExamErrorFragment mFragment, SentenceFillSelectHolder mSentenceFillSelectHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mSentenceFillSelectHolder.bottomLayout, mSentenceFillSelectHolder.errorLayout);
        //编号
        mSentenceFillSelectHolder.codeText.setText((position + 1) + "、");
        //问题
        String question = data.get("sname") + "";
        //全屏自适应显示
        loadHtmlIntoWebView(mSentenceFillSelectHolder.questionWeb, question, true, 250);
        //解析
        bindWebErrorItem(mContext, mFragment, mSentenceFillSelectHolder, data);
    }

    /**
     * Fills a row whose sname HTML is shown in a WebView through the wrapped path. The footer is
     * built by bindWebErrorItem.
     */
    static void bindDialogSelect(Context mContext, ExamErrorFragment mFragment, DialogSelectHolder mDialogSelectHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mDialogSelectHolder.bottomLayout, mDialogSelectHolder.errorLayout);
        //编号
        mDialogSelectHolder.codeText.setText((position + 1) + "、");
        // A missing sname loads the text "null" as the page body.
        String question = data.get("sname") + "";
        // auto false: device-width wrapper and full-width images; the scale is ignored.
        loadHtmlIntoWebView(mDialogSelectHolder.questionWeb, question, false, 100);
        //解析
        bindWebErrorItem(mContext, mFragment, mDialogSelectHolder, data);
    }

    /**
     * Fills a row whose question is the sname HTML in a WebView, using the wrapped path, with the
     * per-item footer from bindWebErrorItem. The holder's answerLayout is not filled by this
     * method.
     */
    static void bindClozeFill(Context mContext, ExamErrorFragment mFragment, ClozeFillHolder mClozeFillHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mClozeFillHolder.bottomLayout, mClozeFillHolder.errorLayout);
        //编号
        mClozeFillHolder.codeText.setText((position + 1) + "、");
        // The fragment is passed as read; any image sources in it are rewritten by
        // loadHtmlIntoWebView.
        String html = data.get("sname") + "";
        // Wrapped, device-width rendering; scale 100 is ignored.
        loadHtmlIntoWebView(mClozeFillHolder.questionWeb, html, false, 100);
        //解析
        bindWebErrorItem(mContext, mFragment, mClozeFillHolder, data);
    }

    /**
     * Fills a cloze row. The passage is the sname HTML in a WebView, and below it one inflated sub
     * row per itemList entry shows that blank's four plain-text options. bindWebErrorItem then
     * lists the answer and analysis for the same entries.
     */
    static void bindCloze(Context mContext, ExamErrorFragment mFragment, ClozeHolder mClozeHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mClozeHolder.bottomLayout, mClozeHolder.errorLayout);
        //编号
        mClozeHolder.codeText.setText((position + 1) + "、");
        // The passage HTML comes from sname.
        String html = data.get("sname") + "";
        // Wrapped, device-width rendering of the passage.
        loadHtmlIntoWebView(mClozeHolder.questionWeb, html, false, 100);
        //选项
        //获取选项数据列表
        List<Map<String, Object>> itemList = (List<Map<String, Object>>) data.get("itemList");
        // Sub rows are rebuilt only when the list has entries. A missing or empty itemList leaves
        // answerLayout exactly as the previous binding left it.
        if (itemList != null && itemList.size() > 0) {
            // Clearing first keeps a recycled holder from stacking old sub rows under new ones.
            mClozeHolder.answerLayout.removeAllViews();
            // One sub row per entry, in list order.
            for (int i = 0; i < itemList.size(); i++) {
                // The cast to List is checked at runtime but the element type is not, so a list
                // whose entries are not Maps fails here, when an item is read.
                Map<String, Object> item = itemList.get(i);
                // Fetching the inflater inside the loop returns the same service each time.
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflating with a null parent ignores the item root's layout_ attributes; addView
                // below supplies default layout parameters from answerLayout.
                View subView = inflater.inflate(R.layout.exam_questions_type_cloze_item_v4, null);
                //编号
                TextView codeText = (TextView) subView.findViewById(R.id.questionCode);
                // Sub rows are numbered from 1 within this question, independent of the outer
                // position.
                codeText.setText((i + 1) + "、");
                //选项1
                RadioButton option1Button = subView.findViewById(R.id.option1);
                // Each entry has its own option1 to option4 keys; a missing one becomes "null"
                // text.
                String option1 = item.get("option1") + "";
                // Same show-or-hide rule as the single-question binders, applied per entry.
                if (!TextUtils2.isBlank(option1)) {
                    option1Button.setText("A. " + option1);
                    option1Button.setVisibility(View.VISIBLE);
                    option1Button.setClickable(false);
                } else {
                    // Freshly inflated views start from the layout's visibility, so hiding here
                    // only removes blank options of this entry.
                    option1Button.setVisibility(View.GONE);
                }
                //选项2
                RadioButton option2Button = subView.findViewById(R.id.option2);
                // Option B of this blank.
                String option2 = item.get("option2") + "";
                if (!TextUtils2.isBlank(option2)) {
                    option2Button.setText("B. " + option2);
                    option2Button.setVisibility(View.VISIBLE);
                    option2Button.setClickable(false);
                } else {
                    option2Button.setVisibility(View.GONE);
                }
                //选项3
                RadioButton option3Button = subView.findViewById(R.id.option3);
                // Option C of this blank.
                String option3 = item.get("option3") + "";
                if (!TextUtils2.isBlank(option3)) {
                    option3Button.setText("C. " + option3);
                    option3Button.setVisibility(View.VISIBLE);
                    option3Button.setClickable(false);
                } else {
                    option3Button.setVisibility(View.GONE);
                }
                //选项4
                RadioButton option4Button = subView.findViewById(R.id.option4);
                // Option D of this blank.
                String option4 = item.get("option4") + "";
                if (!TextUtils2.isBlank(option4)) {
                    option4Button.setText("D. " + option4);
                    option4Button.setVisibility(View.VISIBLE);
                    option4Button.setClickable(false);
                } else {
                    option4Button.setVisibility(View.GONE);
                }
                // Appends the finished sub row; the order matches itemList.
                mClozeHolder.answerLayout.addView(subView);
            }
        }
        //解析
        bindWebErrorItem(mContext, mFragment, mClozeHolder, data);
    }

    /**
     * Fills a reading row whose sname HTML is shown through the wrapped WebView path, with the
     * per-item footer from bindWebErrorItem.
     */
    static void bindReadFill(Context mContext, ExamErrorFragment mFragment, ReadFillHolder mReadFillHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mReadFillHolder.bottomLayout, mReadFillHolder.errorLayout);
        //编号
        mReadFillHolder.codeText.setText((position + 1) + "、");
        // The passage comes from sname.
        String html = data.get("sname") + "";
        // Wrapped, device-width rendering; scale 100 is ignored.
        loadHtmlIntoWebView(mReadFillHolder.questionWeb, html, false, 100);
        //解析
        bindWebErrorItem(mContext, mFragment, mReadFillHolder, data);
    }

    /**
     * Fills a reading row. The passage is the sname HTML in a WebView, and one sub row per
     * itemList entry holds its own question text from the entry's sname and four plain-text
     * options. bindWebErrorItem then lists the answers for the same entries.
     */
    static void bindReadSelect(Context mContext, ExamErrorFragment mFragment, ReadSelectHolder mReadSelectHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mReadSelectHolder.bottomLayout, mReadSelectHolder.errorLayout);
        //编号
        mReadSelectHolder.codeText.setText((position + 1) + "、");
        // The passage HTML comes from sname.
        String html = data.get("sname") + "";
        // Wrapped rendering; images are forced to full width.
        loadHtmlIntoWebView(mReadSelectHolder.questionWeb, html, false, 100);
        //选项
        //获取选项数据列表
        List<Map<String, Object>> itemList = (List<Map<String, Object>>) data.get("itemList");
        // Sub rows are rebuilt only for a non-empty list; otherwise answerLayout keeps its earlier
        // children.
        if (itemList != null && itemList.size() > 0) {
            // Clears sub rows from a previous binding of this holder.
            mReadSelectHolder.answerLayout.removeAllViews();
            // One sub row per entry, in list order.
            for (int i = 0; i < itemList.size(); i++) {
                // Entries must be Maps; a different element type fails here.
                Map<String, Object> item = itemList.get(i);
                // The same inflater service is returned on each pass.
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // A null parent means the item root's layout_ attributes are ignored.
                View subView = inflater.inflate(R.layout.exam_questions_type_readselect_item_v4, null);
                //编号
                TextView codeText = subView.findViewById(R.id.questionCode);
                // Sub questions are numbered from 1 within the passage.
                codeText.setText((i + 1) + "、");
                //问题
                TextView questionText = subView.findViewById(R.id.question);
                // The entry's own sname is its sub question; a missing key shows "null".
                questionText.setText(item.get("sname") + "");
                //选项1
                RadioButton option1Button = subView.findViewById(R.id.option1);
                // Each entry carries its own option keys.
                String option1 = item.get("option1") + "";
                // Option A of this sub question, shown only when non-blank.
                if (!TextUtils2.isBlank(option1)) {
                    option1Button.setText("A. " + option1);
                    option1Button.setVisibility(View.VISIBLE);
                    option1Button.setClickable(false);
                } else {
                    option1Button.setVisibility(View.GONE);
                }
                //选项2
                RadioButton option2Button = subView.findViewById(R.id.option2);
                // Option B of this sub question.
                String option2 = item.get("option2") + "";
                if (!TextUtils2.isBlank(option2)) {
                    option2Button.setText("B. " + option2);
                    option2Button.setVisibility(View.VISIBLE);
                    option2Button.setClickable(false);
                } else {
                    option2Button.setVisibility(View.GONE);
                }
                //选项3
                RadioButton option3Button = subView.findViewById(R.id.option3);
                // Option C of this sub question.
                String option3 = item.get("option3") + "";
                if (!TextUtils2.isBlank(option3)) {
                    option3Button.setText("C. " + option3);
                    option3Button.setVisibility(View.VISIBLE);
                    option3Button.setClickable(false);
                } else {
                    option3Button.setVisibility(View.GONE);
                }
                //选项4
                RadioButton option4Button = subView.findViewById(R.id.option4);
                // Option D of this sub question.
                String option4 = item.get("option4") + "";
                if (!TextUtils2.isBlank(option4)) {
                    option4Button.setText("D. " + option4);
                    option4Button.setVisibility(View.VISIBLE);
                    option4Button.setClickable(false);
                } else {
                    option4Button.setVisibility(View.GONE);
                }
                // Appends the sub row in list order.
                mReadSelectHolder.answerLayout.addView(subView);
            }
        }
        //解析
        bindWebErrorItem(mContext, mFragment, mReadSelectHolder, data);
    }

    /**
     * Fills a reading judge row. The passage is the sname HTML in a WebView, and each itemList
     * entry becomes a sub row with its own sname statement and two disabled judge buttons.
     * bindWebErrorItem then lists the answers.
     */
    static void bindReadJudge(Context mContext, ExamErrorFragment mFragment, ReadJudgeHolder mReadJudgeHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mReadJudgeHolder.bottomLayout, mReadJudgeHolder.errorLayout);
        //编号
        mReadJudgeHolder.codeText.setText((position + 1) + "、");
        // The passage HTML comes from sname.
        String html = data.get("sname") + "";
        // Wrapped, device-width rendering.
        loadHtmlIntoWebView(mReadJudgeHolder.questionWeb, html, false, 100);
        //选项
        //获取选项数据列表
        List<Map<String, Object>> itemList = (List<Map<String, Object>>) data.get("itemList");
        // Only a non-empty list rebuilds the sub rows.
        if (itemList != null && itemList.size() > 0) {
            // Removes sub rows left by a previous binding.
            mReadJudgeHolder.answerLayout.removeAllViews();
            // One judge sub row per entry.
            for (int i = 0; i < itemList.size(); i++) {
                // Entries must be Maps.
                Map<String, Object> item = itemList.get(i);
                // The same inflater service is returned each time.
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated without a parent, so root layout_ attributes are dropped.
                View subView = inflater.inflate(R.layout.exam_questions_type_readjudge_item_v4, null);
                //编号
                TextView codeText = subView.findViewById(R.id.questionCode);
                // Numbered from 1 within this passage.
                codeText.setText((i + 1) + "、");
                //问题
                TextView questionText = subView.findViewById(R.id.question);
                // Each statement comes from the entry's sname.
                questionText.setText(item.get("sname") + "");
                //禁用选项框
                RadioButton option1Button = subView.findViewById(R.id.option1);
                // Both judge buttons are disabled and never hidden, because judge rows always have
                // two choices.
                option1Button.setClickable(false);
                RadioButton option2Button = subView.findViewById(R.id.option2);
                // The second judge button is disabled the same way.
                option2Button.setClickable(false);
                // Appends the judge sub row.
                mReadJudgeHolder.answerLayout.addView(subView);
            }
        }
        //解析
        bindWebErrorItem(mContext, mFragment, mReadJudgeHolder, data);
    }

    /**
     * Fills a reading row whose sname HTML is shown through the wrapped WebView path, with the
     * per-item footer from bindWebErrorItem.
     */
    static void bindReadPatch(Context mContext, ExamErrorFragment mFragment, ReadPatchHolder mReadPatchHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mReadPatchHolder.bottomLayout, mReadPatchHolder.errorLayout);
        //编号
        mReadPatchHolder.codeText.setText((position + 1) + "、");
        // A missing sname loads the text "null".
        String html = data.get("sname") + "";
        // auto false, so the scale value is ignored.
        loadHtmlIntoWebView(mReadPatchHolder.questionWeb, html, false, 100);
        //解析
        bindWebErrorItem(mContext, mFragment, mReadPatchHolder, data);
    }

    /**
     * Fills an image choice row that has no question text. The picture comes from image through
     * buildWebUrl and Glide, the four plain-text options follow, and only the right letter is
     * shown before bindErrorItem.
     */
    static void bindImageSelect(Context mContext, ExamErrorFragment mFragment, ImageSelectHolder mImageSelectHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mImageSelectHolder.bottomLayout, mImageSelectHolder.errorLayout);
        //编号
        mImageSelectHolder.codeText.setText((position + 1) + "、");
        //图片
        String imgPath = data.get("image") + "";
        // The image path, or "null" if missing, becomes a URL.
        String url = ApiEndpoints.buildWebUrl(imgPath);
        // A blank URL skips Glide and keeps the current picture.
        if (!TextUtils2.isBlank(url)) {
            // Shows default_image while loading and on failure.
            GlideApp.with(mContext)
                    .load(url)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImageSelectHolder.questionImage);
        }
        //选项1
        String option1 = data.get("option1") + "";
        // Option A is shown when non-blank.
        if (!TextUtils2.isBlank(option1)) {
            // Options are plain text in this type.
            mImageSelectHolder.option1Button.setText("A. " + option1);
            mImageSelectHolder.option1Button.setVisibility(View.VISIBLE);
            mImageSelectHolder.option1Button.setClickable(false);
        } else {
            mImageSelectHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B is shown when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mImageSelectHolder.option2Button.setText("B. " + option2);
            mImageSelectHolder.option2Button.setVisibility(View.VISIBLE);
            mImageSelectHolder.option2Button.setClickable(false);
        } else {
            mImageSelectHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C is shown when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mImageSelectHolder.option3Button.setText("C. " + option3);
            mImageSelectHolder.option3Button.setVisibility(View.VISIBLE);
            mImageSelectHolder.option3Button.setClickable(false);
        } else {
            mImageSelectHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D is shown when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mImageSelectHolder.option4Button.setText("D. " + option4);
            mImageSelectHolder.option4Button.setVisibility(View.VISIBLE);
            mImageSelectHolder.option4Button.setClickable(false);
        } else {
            mImageSelectHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mImageSelectHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mImageSelectHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Values outside 1 to 4 set nothing.
        if (rightOption == 1) {
            mImageSelectHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mImageSelectHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mImageSelectHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mImageSelectHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mImageSelectHolder, data);
    }

    /**
     * Fills an image choice row with both sname text and a picture from image. The four plain-text
     * options and the right letter follow, and the footer comes from bindErrorItem.
     */
    static void bindImagePatchSelect(Context mContext, ExamErrorFragment mFragment, ImagePatchSelectHolder mImagePatchSelectHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mImagePatchSelectHolder.bottomLayout, mImagePatchSelectHolder.errorLayout);
        //编号
        mImagePatchSelectHolder.codeText.setText((position + 1) + "、");
        //问题
        mImagePatchSelectHolder.questionText.setText(data.get("sname") + "");
        //图片
        String imgPath = data.get("image") + "";
        // Builds the picture URL from the image path.
        String url = ApiEndpoints.buildWebUrl(imgPath);
        // Loads only when the built URL is non-blank.
        if (!TextUtils2.isBlank(url)) {
            // default_image covers loading and failure.
            GlideApp.with(mContext)
                    .load(url)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImagePatchSelectHolder.questionImage);
        }
        //选项1
        String option1 = data.get("option1") + "";
        // Option A is shown when non-blank.
        if (!TextUtils2.isBlank(option1)) {
            mImagePatchSelectHolder.option1Button.setText("A. " + option1);
            mImagePatchSelectHolder.option1Button.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.option1Button.setClickable(false);
        } else {
            mImagePatchSelectHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B is shown when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mImagePatchSelectHolder.option2Button.setText("B. " + option2);
            mImagePatchSelectHolder.option2Button.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.option2Button.setClickable(false);
        } else {
            mImagePatchSelectHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C is shown when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mImagePatchSelectHolder.option3Button.setText("C. " + option3);
            mImagePatchSelectHolder.option3Button.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.option3Button.setClickable(false);
        } else {
            mImagePatchSelectHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D is shown when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mImagePatchSelectHolder.option4Button.setText("D. " + option4);
            mImagePatchSelectHolder.option4Button.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.option4Button.setClickable(false);
        } else {
            mImagePatchSelectHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mImagePatchSelectHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mImagePatchSelectHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // An unmatched value leaves the earlier letter.
        if (rightOption == 1) {
            mImagePatchSelectHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mImagePatchSelectHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mImagePatchSelectHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mImagePatchSelectHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mImagePatchSelectHolder, data);
    }

    /**
     * Fills a row with a picture from image and four plain-text sentence options, with no question
     * text. Only the right letter is shown before bindErrorItem.
     */
    static void bindImageSelectSentence(Context mContext, ExamErrorFragment mFragment, ImageSelectSentenceHolder mImageSelectSentenceHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mImageSelectSentenceHolder.bottomLayout, mImageSelectSentenceHolder.errorLayout);
        //编号
        mImageSelectSentenceHolder.codeText.setText((position + 1) + "、");
        //图片
        String imgPath = data.get("image") + "";
        // Turns the image path into a URL.
        String url = ApiEndpoints.buildWebUrl(imgPath);
        // Skips loading when the URL is blank.
        if (!TextUtils2.isBlank(url)) {
            // The placeholder and error image are both default_image.
            GlideApp.with(mContext)
                    .load(url)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImageSelectSentenceHolder.questionImage);
        }
        //选项1
        String option1 = data.get("option1") + "";
        // Option A is shown when non-blank.
        if (!TextUtils2.isBlank(option1)) {
            mImageSelectSentenceHolder.option1Button.setText("A. " + option1);
            mImageSelectSentenceHolder.option1Button.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.option1Button.setClickable(false);
        } else {
            mImageSelectSentenceHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B is shown when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mImageSelectSentenceHolder.option2Button.setText("B. " + option2);
            mImageSelectSentenceHolder.option2Button.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.option2Button.setClickable(false);
        } else {
            mImageSelectSentenceHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C is shown when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mImageSelectSentenceHolder.option3Button.setText("C. " + option3);
            mImageSelectSentenceHolder.option3Button.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.option3Button.setClickable(false);
        } else {
            mImageSelectSentenceHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D is shown when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mImageSelectSentenceHolder.option4Button.setText("D. " + option4);
            mImageSelectSentenceHolder.option4Button.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.option4Button.setClickable(false);
        } else {
            mImageSelectSentenceHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mImageSelectSentenceHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mImageSelectSentenceHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Only 1 to 4 set a letter.
        if (rightOption == 1) {
            mImageSelectSentenceHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mImageSelectSentenceHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mImageSelectSentenceHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mImageSelectSentenceHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mImageSelectSentenceHolder, data);
    }

    /**
     * Fills a two-choice judge row with sname text, a picture from image, and two plain-text
     * options from option1 and option2. The right letter is shown and bindErrorItem fills the
     * footer.
     */
    static void bindImageSentenceJudge(Context mContext, ExamErrorFragment mFragment, ImageSentenceJudgeHolder mImageSentenceJudgeHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mImageSentenceJudgeHolder.bottomLayout, mImageSentenceJudgeHolder.errorLayout);
        //编号
        mImageSentenceJudgeHolder.codeText.setText((position + 1) + "、");
        //问题
        mImageSentenceJudgeHolder.questionText.setText(data.get("sname") + "");
        //图片
        String imgPath = data.get("image") + "";
        // Builds the picture URL from image.
        String url = ApiEndpoints.buildWebUrl(imgPath);
        // A blank URL leaves questionImage unchanged.
        if (!TextUtils2.isBlank(url)) {
            // default_image shows while loading and on failure.
            GlideApp.with(mContext)
                    .load(url)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImageSentenceJudgeHolder.questionImage);
        }
        //选项1
        String option1 = data.get("option1") + "";
        // Only two option slots exist for this type; option3 and option4 are not read.
        if (!TextUtils2.isBlank(option1)) {
            mImageSentenceJudgeHolder.option1Button.setText("A. " + option1);
            mImageSentenceJudgeHolder.option1Button.setVisibility(View.VISIBLE);
            mImageSentenceJudgeHolder.option1Button.setClickable(false);
        } else {
            mImageSentenceJudgeHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // The second and last option.
        if (!TextUtils2.isBlank(option2)) {
            mImageSentenceJudgeHolder.option2Button.setText("B. " + option2);
            mImageSentenceJudgeHolder.option2Button.setVisibility(View.VISIBLE);
            mImageSentenceJudgeHolder.option2Button.setClickable(false);
        } else {
            mImageSentenceJudgeHolder.option2Button.setVisibility(View.GONE);
        }
        //选择的答案
        mImageSentenceJudgeHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mImageSentenceJudgeHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double; 2.0 shows "B".
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // The chain also covers 3 and 4, which this two-option layout does not show.
        if (rightOption == 1) {
            mImageSentenceJudgeHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mImageSentenceJudgeHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mImageSentenceJudgeHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mImageSentenceJudgeHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mImageSentenceJudgeHolder, data);
    }

    /**
     * Fills a choice row whose four options are pictures. Each option value is an image path
     * loaded into its optionImage inside a frame, and frames with blank paths are hidden. sname is
     * the question, and the right letter is shown before bindErrorItem.
     */
    static void bindImageSentenceSelect(Context mContext, ExamErrorFragment mFragment, ImageSentenceSelectHolder mImageSentenceSelectHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mImageSentenceSelectHolder.bottomLayout, mImageSentenceSelectHolder.errorLayout);
        //编号
        mImageSentenceSelectHolder.codeText.setText((position + 1) + "、");
        //问题
        mImageSentenceSelectHolder.questionText.setText(data.get("sname") + "");
        //选项1
        String option1 = data.get("option1") + "";
        // The option value is an image path here, not a label.
        if (!TextUtils2.isBlank(option1)) {
            // Shows the whole frame. The RadioButton and button inside it are not given text or
            // click state by this method.
            mImageSentenceSelectHolder.option1Layout.setVisibility(View.VISIBLE);
            // Each option path gets its own URL.
            String url = ApiEndpoints.buildWebUrl(option1);
            // A blank URL keeps the frame visible without starting a load.
            if (!TextUtils2.isBlank(url)) {
                // default_image shows while loading and on failure.
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mImageSentenceSelectHolder.option1Image);
            }
        } else {
            // A blank path hides the whole frame, image included.
            mImageSentenceSelectHolder.option1Layout.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Picture option B follows the same rule.
        if (!TextUtils2.isBlank(option2)) {
            mImageSentenceSelectHolder.option2Layout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option2);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mImageSentenceSelectHolder.option2Image);
            }
        } else {
            mImageSentenceSelectHolder.option2Layout.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Picture option C follows the same rule.
        if (!TextUtils2.isBlank(option3)) {
            mImageSentenceSelectHolder.option3Layout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option3);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mImageSentenceSelectHolder.option3Image);
            }
        } else {
            mImageSentenceSelectHolder.option3Layout.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Picture option D follows the same rule.
        if (!TextUtils2.isBlank(option4)) {
            mImageSentenceSelectHolder.option4Layout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option4);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mImageSentenceSelectHolder.option4Image);
            }
        } else {
            mImageSentenceSelectHolder.option4Layout.setVisibility(View.GONE);
        }
        //选择的答案
        mImageSentenceSelectHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mImageSentenceSelectHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double; the letter refers to the frame order A to D.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Values outside 1 to 4 set nothing.
        if (rightOption == 1) {
            mImageSentenceSelectHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mImageSentenceSelectHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mImageSentenceSelectHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mImageSentenceSelectHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mImageSentenceSelectHolder, data);
    }

    /**
     * Fills a choice row with sname as the word or question and four picture options. Frames with
     * blank paths are hidden, each present path is loaded through Glide, and the right letter is
     * shown before bindErrorItem.
     */
    static void bindImageWordSelect(Context mContext, ExamErrorFragment mFragment, ImageWordSelectHolder mImageWordSelectHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mImageWordSelectHolder.bottomLayout, mImageWordSelectHolder.errorLayout);
        //编号
        mImageWordSelectHolder.codeText.setText((position + 1) + "、");
        //问题
        mImageWordSelectHolder.questionText.setText(data.get("sname") + "");
        //选项1
        String option1 = data.get("option1") + "";
        // option1 holds an image path for this type.
        if (!TextUtils2.isBlank(option1)) {
            // Shows the frame that holds the first picture.
            mImageWordSelectHolder.option1Layout.setVisibility(View.VISIBLE);
            // Builds the picture URL.
            String url = ApiEndpoints.buildWebUrl(option1);
            // Loads only for a non-blank URL.
            if (!TextUtils2.isBlank(url)) {
                // default_image covers loading and failure.
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mImageWordSelectHolder.option1Image);
            }
        } else {
            // Hides the frame when no path is given.
            mImageWordSelectHolder.option1Layout.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Picture option B.
        if (!TextUtils2.isBlank(option2)) {
            mImageWordSelectHolder.option2Layout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option2);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mImageWordSelectHolder.option2Image);
            }
        } else {
            mImageWordSelectHolder.option2Layout.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Picture option C.
        if (!TextUtils2.isBlank(option3)) {
            mImageWordSelectHolder.option3Layout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option3);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mImageWordSelectHolder.option3Image);
            }
        } else {
            mImageWordSelectHolder.option3Layout.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Picture option D.
        if (!TextUtils2.isBlank(option4)) {
            mImageWordSelectHolder.option4Layout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option4);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mImageWordSelectHolder.option4Image);
            }
        } else {
            mImageWordSelectHolder.option4Layout.setVisibility(View.GONE);
        }
        //选择的答案
        mImageWordSelectHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mImageWordSelectHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Only 1 to 4 set a letter.
        if (rightOption == 1) {
            mImageWordSelectHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mImageWordSelectHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mImageWordSelectHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mImageWordSelectHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mImageWordSelectHolder, data);
    }

    /**
     * Fills a listening choice row with no question text. The play icon is animated when this row
     * is the one playing, and a tap streams enAudio through the download/media URL with the local
     * player. Four plain-text options and the right letter follow, then bindErrorItem fills the
     * footer.
     */
    static void bindListenCh(Context mContext, ExamErrorFragment mFragment, ListenChHolder mListenChHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mListenChHolder.bottomLayout, mListenChHolder.errorLayout);
        //编号
        mListenChHolder.codeText.setText((position + 1) + "、");
        // selectedTabIndex is the position of the row whose audio is playing, or -1. When it
        // matches, play_anim_btn must be an animation-list, because the drawable is cast to
        // AnimationDrawable and started on every bind; otherwise the static playbtn_02 image
        // replaces it.
        if (position == mFragment.selectedTabIndex) {
            //正在播放
            mListenChHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            // 获取动画对象
            AnimationDrawable anim = (AnimationDrawable) mListenChHolder.listenImage.getDrawable();
            // 启动动画
            anim.start();
        } else {
            //没有播放
            mListenChHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        //播放音频
        mListenChHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            // Reads enAudio at click time, so the current map contents are used.
            @Override
            public void onClick(View v) {
                //播放在线音频
                String enAudio = data.get("enAudio") + "";
                // Builds the media URL. Uri.encode escapes the whole path, so for example "en/a
                // b.mp3" is sent as filePath=en%2Fa%20b.mp3. userId is the value HttpConfig holds
                // at click time.
                String audioPath = ApiEndpoints.buildApiUrl("download/media")
                        + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(enAudio);
                // Plays through playRemoteAudio and the local AudioPlayer, not through the
                // credential request used by playAudioById.
                playRemoteAudio(mContext, mFragment, position, data, audioPath);
            }
        });
        //选项1
        String option1 = data.get("option1") + "";
        // Option A is shown when non-blank.
        if (!TextUtils2.isBlank(option1)) {
            mListenChHolder.option1Button.setText("A. " + option1);
            mListenChHolder.option1Button.setVisibility(View.VISIBLE);
            mListenChHolder.option1Button.setClickable(false);
        } else {
            mListenChHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B is shown when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mListenChHolder.option2Button.setText("B. " + option2);
            mListenChHolder.option2Button.setVisibility(View.VISIBLE);
            mListenChHolder.option2Button.setClickable(false);
        } else {
            mListenChHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C is shown when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mListenChHolder.option3Button.setText("C. " + option3);
            mListenChHolder.option3Button.setVisibility(View.VISIBLE);
            mListenChHolder.option3Button.setClickable(false);
        } else {
            mListenChHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D is shown when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mListenChHolder.option4Button.setText("D. " + option4);
            mListenChHolder.option4Button.setVisibility(View.VISIBLE);
            mListenChHolder.option4Button.setClickable(false);
        } else {
            mListenChHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mListenChHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mListenChHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // An unmatched value sets no letter.
        if (rightOption == 1) {
            mListenChHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mListenChHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mListenChHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mListenChHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mListenChHolder, data);
    }

    /**
     * Fills a listening choice row the same way as bindListenCh: animated icon for the playing
     * row, a tap streams enAudio through the local player, four plain-text options, and the right
     * letter before bindErrorItem.
     */
    static void bindListenEn(Context mContext, ExamErrorFragment mFragment, ListenEnHolder mListenEnHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mListenEnHolder.bottomLayout, mListenEnHolder.errorLayout);
        //编号
        mListenEnHolder.codeText.setText((position + 1) + "、");
        // The row animates only while selectedTabIndex equals its position; any other value,
        // including -1, shows the static icon.
        if (position == mFragment.selectedTabIndex) {
            //正在播放
            mListenEnHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            // 获取动画对象
            AnimationDrawable anim = (AnimationDrawable) mListenEnHolder.listenImage.getDrawable();
            // 启动动画
            anim.start();
        } else {
            //没有播放
            mListenEnHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        //播放音频
        mListenEnHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            // The click builds the URL from the map when tapped.
            @Override
            public void onClick(View v) {
                //播放在线音频
                String enAudio = data.get("enAudio") + "";
                // The media URL carries userId and the Uri-encoded enAudio path; a missing enAudio
                // is sent as "null".
                String audioPath = ApiEndpoints.buildApiUrl("download/media")
                        + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(enAudio);
                // Hands the URL to playRemoteAudio, which releases the streaming player first.
                playRemoteAudio(mContext, mFragment, position, data, audioPath);
            }
        });
        //选项1
        String option1 = data.get("option1") + "";
        // Option A is shown when non-blank.
        if (!TextUtils2.isBlank(option1)) {
            mListenEnHolder.option1Button.setText("A. " + option1);
            mListenEnHolder.option1Button.setVisibility(View.VISIBLE);
            mListenEnHolder.option1Button.setClickable(false);
        } else {
            mListenEnHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B is shown when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mListenEnHolder.option2Button.setText("B. " + option2);
            mListenEnHolder.option2Button.setVisibility(View.VISIBLE);
            mListenEnHolder.option2Button.setClickable(false);
        } else {
            mListenEnHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C is shown when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mListenEnHolder.option3Button.setText("C. " + option3);
            mListenEnHolder.option3Button.setVisibility(View.VISIBLE);
            mListenEnHolder.option3Button.setClickable(false);
        } else {
            mListenEnHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D is shown when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mListenEnHolder.option4Button.setText("D. " + option4);
            mListenEnHolder.option4Button.setVisibility(View.VISIBLE);
            mListenEnHolder.option4Button.setClickable(false);
        } else {
            mListenEnHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mListenEnHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mListenEnHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Values outside 1 to 4 set nothing.
        if (rightOption == 1) {
            mListenEnHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mListenEnHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mListenEnHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mListenEnHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mListenEnHolder, data);
    }

    /**
     * Fills a listening choice row with sname as the question. A tap fetches a play credential for
     * audioId and then streams it. The icon animates for the playing row, and four options with
     * the right letter precede bindErrorItem.
     */
    static void bindListenQuiz(Context mContext, ExamErrorFragment mFragment, ListenQuizHolder mListenQuizHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mListenQuizHolder.bottomLayout, mListenQuizHolder.errorLayout);
        //编号
        mListenQuizHolder.codeText.setText((position + 1) + "、");
        //问题
        mListenQuizHolder.questionText.setText(data.get("sname") + "");
        // Compares the row position with the fragment's playing index to pick the animated or
        // static icon.
        if (position == mFragment.selectedTabIndex) {
            //正在播放
            mListenQuizHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            // 获取动画对象
            AnimationDrawable anim = (AnimationDrawable) mListenQuizHolder.listenImage.getDrawable();
            // 启动动画
            anim.start();
        } else {
            //没有播放
            mListenQuizHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        //播放音频
        mListenQuizHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            // Nothing plays until the playAuth request succeeds, so the icon changes only after
            // the server replies with code "0".
            @Override
            public void onClick(View v) {
                //播放在线音频
                playAudioById(mContext, mFragment, position, data);
            }
        });
        //选项1
        String option1 = data.get("option1") + "";
        // Option A is shown when non-blank.
        if (!TextUtils2.isBlank(option1)) {
            mListenQuizHolder.option1Button.setText("A. " + option1);
            mListenQuizHolder.option1Button.setVisibility(View.VISIBLE);
            mListenQuizHolder.option1Button.setClickable(false);
        } else {
            mListenQuizHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B is shown when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mListenQuizHolder.option2Button.setText("B. " + option2);
            mListenQuizHolder.option2Button.setVisibility(View.VISIBLE);
            mListenQuizHolder.option2Button.setClickable(false);
        } else {
            mListenQuizHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C is shown when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mListenQuizHolder.option3Button.setText("C. " + option3);
            mListenQuizHolder.option3Button.setVisibility(View.VISIBLE);
            mListenQuizHolder.option3Button.setClickable(false);
        } else {
            mListenQuizHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D is shown when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mListenQuizHolder.option4Button.setText("D. " + option4);
            mListenQuizHolder.option4Button.setVisibility(View.VISIBLE);
            mListenQuizHolder.option4Button.setClickable(false);
        } else {
            mListenQuizHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mListenQuizHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mListenQuizHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Only 1 to 4 set a letter.
        if (rightOption == 1) {
            mListenQuizHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mListenQuizHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mListenQuizHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mListenQuizHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mListenQuizHolder, data);
    }

    /**
     * Fills a listening judge row. The audio is played by audioId, and each itemList entry becomes
     * a sub row with its sname statement and two disabled judge buttons. bindWebErrorItem lists
     * answers and analysis per entry.
     */
    static void bindListenJudge(Context mContext, ExamErrorFragment mFragment, ListenJudgeHolder mListenJudgeHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mListenJudgeHolder.bottomLayout, mListenJudgeHolder.errorLayout);
        //编号
        mListenJudgeHolder.codeText.setText((position + 1) + "、");
        // An animated icon for the playing row, a static one otherwise.
        if (position == mFragment.selectedTabIndex) {
            //正在播放
            mListenJudgeHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            // 获取动画对象
            AnimationDrawable anim = (AnimationDrawable) mListenJudgeHolder.listenImage.getDrawable();
            // 启动动画
            anim.start();
        } else {
            //没有播放
            mListenJudgeHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        //播放音频
        mListenJudgeHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            // Plays by audioId after a credential request.
            @Override
            public void onClick(View v) {
                //播放在线音频
                playAudioById(mContext, mFragment, position, data);
            }
        });
        //选项
        //获取选项数据列表
        List<Map<String, Object>> itemList = (List<Map<String, Object>>) data.get("itemList");
        // Only a non-empty list rebuilds the sub rows; otherwise the old children stay.
        if (itemList != null && itemList.size() > 0) {
            // Clears sub rows from a previous binding.
            mListenJudgeHolder.answerLayout.removeAllViews();
            // One judge sub row per entry, in list order.
            for (int i = 0; i < itemList.size(); i++) {
                // Entries must be Maps.
                Map<String, Object> item = itemList.get(i);
                // The same inflater service is returned on each pass.
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated with a null parent, so root layout_ attributes are ignored.
                View subView = inflater.inflate(R.layout.exam_questions_type_listenjudge_item_v4, null);
                //编号
                TextView codeText = subView.findViewById(R.id.questionCode);
                // Numbered from 1 within this question.
                codeText.setText((i + 1) + "、");
                //问题
                TextView questionText = subView.findViewById(R.id.question);
                // The statement text comes from the entry's sname.
                questionText.setText(item.get("sname") + "");
                //禁用选项框
                RadioButton option1Button = subView.findViewById(R.id.option1);
                // Both judge buttons are disabled; they are never hidden.
                option1Button.setClickable(false);
                RadioButton option2Button = subView.findViewById(R.id.option2);
                // The second judge button is disabled the same way.
                option2Button.setClickable(false);
                // Appends the sub row.
                mListenJudgeHolder.answerLayout.addView(subView);
            }
        }
        //解析
        bindWebErrorItem(mContext, mFragment, mListenJudgeHolder, data);
    }

    /**
     * Fills a listening row with qname as the question and four picture options. Each option value
     * is an image path loaded into its frame, blank paths hide the frame, and the audio plays by
     * audioId. The right letter is shown before bindErrorItem.
     */
    static void bindListenSelectImage(Context mContext, ExamErrorFragment mFragment, ListenSelectImageHolder mListenSelectImageHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mListenSelectImageHolder.bottomLayout, mListenSelectImageHolder.errorLayout);
        //编号
        mListenSelectImageHolder.codeText.setText((position + 1) + "、");
        //问题
        mListenSelectImageHolder.questionText.setText(data.get("qname") + "");
        // Picks the animated icon when this row is playing.
        if (position == mFragment.selectedTabIndex) {
            //正在播放
            mListenSelectImageHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            // 获取动画对象
            AnimationDrawable anim = (AnimationDrawable) mListenSelectImageHolder.listenImage.getDrawable();
            // 启动动画
            anim.start();
        } else {
            //没有播放
            mListenSelectImageHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        //播放音频
        mListenSelectImageHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            // Plays through playAudioById, which needs audioId in the map.
            @Override
            public void onClick(View v) {
                //播放在线音频
                playAudioById(mContext, mFragment, position, data);
            }
        });
        //选项1
        String option1 = data.get("option1") + "";
        // option1 is an image path here.
        if (!TextUtils2.isBlank(option1)) {
            // Shows the first picture frame.
            mListenSelectImageHolder.option1Layout.setVisibility(View.VISIBLE);
            // Builds the picture URL.
            String url = ApiEndpoints.buildWebUrl(option1);
            // Loads only for a non-blank URL.
            if (!TextUtils2.isBlank(url)) {
                // default_image covers loading and failure.
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mListenSelectImageHolder.option1Image);
            }
        } else {
            // Hides the frame for a blank path.
            mListenSelectImageHolder.option1Layout.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Picture option B.
        if (!TextUtils2.isBlank(option2)) {
            mListenSelectImageHolder.option2Layout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option2);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mListenSelectImageHolder.option2Image);
            }
        } else {
            mListenSelectImageHolder.option2Layout.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Picture option C.
        if (!TextUtils2.isBlank(option3)) {
            mListenSelectImageHolder.option3Layout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option3);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mListenSelectImageHolder.option3Image);
            }
        } else {
            mListenSelectImageHolder.option3Layout.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Picture option D.
        if (!TextUtils2.isBlank(option4)) {
            mListenSelectImageHolder.option4Layout.setVisibility(View.VISIBLE);
            String url = ApiEndpoints.buildWebUrl(option4);
            if (!TextUtils2.isBlank(url)) {
                GlideApp.with(mContext)
                        .load(url)
                        .placeholder(R.mipmap.default_image)
                        .error(R.mipmap.default_image)
                        .into(mListenSelectImageHolder.option4Image);
            }
        } else {
            mListenSelectImageHolder.option4Layout.setVisibility(View.GONE);
        }
        //选择的答案
        mListenSelectImageHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mListenSelectImageHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Values outside 1 to 4 set nothing.
        if (rightOption == 1) {
            mListenSelectImageHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mListenSelectImageHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mListenSelectImageHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mListenSelectImageHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mListenSelectImageHolder, data);
    }

    /**
     * Fills a listening choice row with no question text. The audio plays by audioId, and four
     * plain-text sentence options and the right letter precede bindErrorItem.
     */
    static void bindListenSelectSentence(Context mContext, ExamErrorFragment mFragment, ListenSelectSentenceHolder mListenSelectSentenceHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mListenSelectSentenceHolder.bottomLayout, mListenSelectSentenceHolder.errorLayout);
        //编号
        mListenSelectSentenceHolder.codeText.setText((position + 1) + "、");
        // The animated icon shows only for the playing position.
        if (position == mFragment.selectedTabIndex) {
            //正在播放
            mListenSelectSentenceHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            // 获取动画对象
            AnimationDrawable anim = (AnimationDrawable) mListenSelectSentenceHolder.listenImage.getDrawable();
            // 启动动画
            anim.start();
        } else {
            //没有播放
            mListenSelectSentenceHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        //播放音频
        mListenSelectSentenceHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            // A tap requests a credential for audioId and then plays.
            @Override
            public void onClick(View v) {
                //播放在线音频
                playAudioById(mContext, mFragment, position, data);
            }
        });
        //选项1
        String option1 = data.get("option1") + "";
        // Option A is shown when non-blank.
        if (!TextUtils2.isBlank(option1)) {
            mListenSelectSentenceHolder.option1Button.setText("A. " + option1);
            mListenSelectSentenceHolder.option1Button.setVisibility(View.VISIBLE);
            mListenSelectSentenceHolder.option1Button.setClickable(false);
        } else {
            mListenSelectSentenceHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B is shown when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mListenSelectSentenceHolder.option2Button.setText("B. " + option2);
            mListenSelectSentenceHolder.option2Button.setVisibility(View.VISIBLE);
            mListenSelectSentenceHolder.option2Button.setClickable(false);
        } else {
            mListenSelectSentenceHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C is shown when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mListenSelectSentenceHolder.option3Button.setText("C. " + option3);
            mListenSelectSentenceHolder.option3Button.setVisibility(View.VISIBLE);
            mListenSelectSentenceHolder.option3Button.setClickable(false);
        } else {
            mListenSelectSentenceHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D is shown when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mListenSelectSentenceHolder.option4Button.setText("D. " + option4);
            mListenSelectSentenceHolder.option4Button.setVisibility(View.VISIBLE);
            mListenSelectSentenceHolder.option4Button.setClickable(false);
        } else {
            mListenSelectSentenceHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mListenSelectSentenceHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mListenSelectSentenceHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Only 1 to 4 set a letter.
        if (rightOption == 1) {
            mListenSelectSentenceHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mListenSelectSentenceHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mListenSelectSentenceHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mListenSelectSentenceHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mListenSelectSentenceHolder, data);
    }

    /**
     * Fills a listening choice row with sname as the question. The audio plays by audioId, and
     * four plain-text options and the right letter precede bindErrorItem.
     */
    static void bindListenSelectWord(Context mContext, ExamErrorFragment mFragment, ListenSelectWordHolder mListenSelectWordHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mListenSelectWordHolder.bottomLayout, mListenSelectWordHolder.errorLayout);
        //编号
        mListenSelectWordHolder.codeText.setText((position + 1) + "、");
        // A missing sname shows the text "null"; no blank check is made for question text.
        mListenSelectWordHolder.questionText.setText(data.get("sname") + "");
        // The animated icon shows only for the playing position.
        if (position == mFragment.selectedTabIndex) {
            //正在播放
            mListenSelectWordHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            // 获取动画对象
            AnimationDrawable anim = (AnimationDrawable) mListenSelectWordHolder.listenImage.getDrawable();
            // 启动动画
            anim.start();
        } else {
            //没有播放
            mListenSelectWordHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        //播放音频
        mListenSelectWordHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            // Plays by audioId after the credential request.
            @Override
            public void onClick(View v) {
                //播放在线音频
                playAudioById(mContext, mFragment, position, data);
            }
        });
        //选项1
        String option1 = data.get("option1") + "";
        // Option A is shown when non-blank.
        if (!TextUtils2.isBlank(option1)) {
            mListenSelectWordHolder.option1Button.setText("A. " + option1);
            mListenSelectWordHolder.option1Button.setVisibility(View.VISIBLE);
            mListenSelectWordHolder.option1Button.setClickable(false);
        } else {
            mListenSelectWordHolder.option1Button.setVisibility(View.GONE);
        }
        //选项2
        String option2 = data.get("option2") + "";
        // Option B is shown when non-blank.
        if (!TextUtils2.isBlank(option2)) {
            mListenSelectWordHolder.option2Button.setText("B. " + option2);
            mListenSelectWordHolder.option2Button.setVisibility(View.VISIBLE);
            mListenSelectWordHolder.option2Button.setClickable(false);
        } else {
            mListenSelectWordHolder.option2Button.setVisibility(View.GONE);
        }
        //选项3
        String option3 = data.get("option3") + "";
        // Option C is shown when non-blank.
        if (!TextUtils2.isBlank(option3)) {
            mListenSelectWordHolder.option3Button.setText("C. " + option3);
            mListenSelectWordHolder.option3Button.setVisibility(View.VISIBLE);
            mListenSelectWordHolder.option3Button.setClickable(false);
        } else {
            mListenSelectWordHolder.option3Button.setVisibility(View.GONE);
        }
        //选项4
        String option4 = data.get("option4") + "";
        // Option D is shown when non-blank.
        if (!TextUtils2.isBlank(option4)) {
            mListenSelectWordHolder.option4Button.setText("D. " + option4);
            mListenSelectWordHolder.option4Button.setVisibility(View.VISIBLE);
            mListenSelectWordHolder.option4Button.setClickable(false);
        } else {
            mListenSelectWordHolder.option4Button.setVisibility(View.GONE);
        }
        //选择的答案
        mListenSelectWordHolder.selectedOptionLayout.setVisibility(View.GONE);
        //正确答案
        mListenSelectWordHolder.rightOptionText.setVisibility(View.VISIBLE);
        // rightOption must be a Double.
        int rightOption = ((Double) data.get("rightOption")).intValue();
        // Values outside 1 to 4 set nothing.
        if (rightOption == 1) {
            mListenSelectWordHolder.rightOptionText.setText("A");
        } else if (rightOption == 2) {
            mListenSelectWordHolder.rightOptionText.setText("B");
        } else if (rightOption == 3) {
            mListenSelectWordHolder.rightOptionText.setText("C");
        } else if (rightOption == 4) {
            mListenSelectWordHolder.rightOptionText.setText("D");
        }
        //解析
        bindErrorItem(mContext, mFragment, mListenSelectWordHolder, data);
    }

    /**
     * Fills a listening passage row. The audio plays by audioId, and one sub row per itemList
     * entry shows its sname question and four plain-text options. bindWebErrorItem then lists each
     * entry's answer and analysis.
     */
    static void bindListenEssay(Context mContext, ExamErrorFragment mFragment, ListenEssayHolder mListenEssayHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mListenEssayHolder.bottomLayout, mListenEssayHolder.errorLayout);
        //编号
        mListenEssayHolder.codeText.setText((position + 1) + "、");
        // The animated icon shows only for the playing position.
        if (position == mFragment.selectedTabIndex) {
            //正在播放
            mListenEssayHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            // 获取动画对象
            AnimationDrawable anim = (AnimationDrawable) mListenEssayHolder.listenImage.getDrawable();
            // 启动动画
            anim.start();
        } else {
            //没有播放
            mListenEssayHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        //播放音频
        mListenEssayHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            // Plays by audioId.
            @Override
            public void onClick(View v) {
                //播放在线音频
                playAudioById(mContext, mFragment, position, data);
            }
        });
        //选项
        //获取选项数据列表
        List<Map<String, Object>> itemList = (List<Map<String, Object>>) data.get("itemList");
        // Only a non-empty list rebuilds the sub rows.
        if (itemList != null && itemList.size() > 0) {
            // Removes sub rows left by a previous binding.
            mListenEssayHolder.answerLayout.removeAllViews();
            // One sub row per entry.
            for (int i = 0; i < itemList.size(); i++) {
                // Entries must be Maps.
                Map<String, Object> item = itemList.get(i);
                // The same inflater service is returned each time.
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // A null parent drops the root's layout_ attributes.
                View subView = inflater.inflate(R.layout.exam_questions_type_listenessay_item_v4, null);
                //编号
                TextView codeText = subView.findViewById(R.id.questionCode);
                // Numbered from 1 within this passage.
                codeText.setText((i + 1) + "、");
                //问题
                TextView questionText = subView.findViewById(R.id.question);
                // The sub question text comes from the entry's sname.
                questionText.setText(item.get("sname") + "");
                //选项1
                RadioButton option1Button = subView.findViewById(R.id.option1);
                // Each entry has its own option1 to option4.
                String option1 = item.get("option1") + "";
                // Option A of this sub question.
                if (!TextUtils2.isBlank(option1)) {
                    option1Button.setText("A. " + option1);
                    option1Button.setVisibility(View.VISIBLE);
                    option1Button.setClickable(false);
                } else {
                    option1Button.setVisibility(View.GONE);
                }
                //选项2
                RadioButton option2Button = subView.findViewById(R.id.option2);
                // Option B of this sub question.
                String option2 = item.get("option2") + "";
                if (!TextUtils2.isBlank(option2)) {
                    option2Button.setText("B. " + option2);
                    option2Button.setVisibility(View.VISIBLE);
                    option2Button.setClickable(false);
                } else {
                    option2Button.setVisibility(View.GONE);
                }
                //选项3
                RadioButton option3Button = subView.findViewById(R.id.option3);
                // Option C of this sub question.
                String option3 = item.get("option3") + "";
                if (!TextUtils2.isBlank(option3)) {
                    option3Button.setText("C. " + option3);
                    option3Button.setVisibility(View.VISIBLE);
                    option3Button.setClickable(false);
                } else {
                    option3Button.setVisibility(View.GONE);
                }
                //选项4
                RadioButton option4Button = subView.findViewById(R.id.option4);
                // Option D of this sub question.
                String option4 = item.get("option4") + "";
                if (!TextUtils2.isBlank(option4)) {
                    option4Button.setText("D. " + option4);
                    option4Button.setVisibility(View.VISIBLE);
                    option4Button.setClickable(false);
                } else {
                    option4Button.setVisibility(View.GONE);
                }
                // Appends the sub row in list order.
                mListenEssayHolder.answerLayout.addView(subView);
            }
        }
        //解析
        bindWebErrorItem(mContext, mFragment, mListenEssayHolder, data);
    }

    /**
     * Fills a listening dialogue row. The structure matches bindListenEssay: audio by audioId, one
     * sub row per itemList entry with its sname and four plain-text options, and the per-item
     * footer from bindWebErrorItem.
     */
    static void bindListenTalk(Context mContext, ExamErrorFragment mFragment, ListenTalkHolder mListenTalkHolder, final int position, final Map<String, Object> data) {
        //显示或隐藏布局
        showOnlyChild(mListenTalkHolder.bottomLayout, mListenTalkHolder.errorLayout);
        //编号
        mListenTalkHolder.codeText.setText((position + 1) + "、");
        // The animated icon shows only for the playing position.
        if (position == mFragment.selectedTabIndex) {
            //正在播放
            mListenTalkHolder.listenImage.setImageResource(R.drawable.play_anim_btn);
            // 获取动画对象
            AnimationDrawable anim = (AnimationDrawable) mListenTalkHolder.listenImage.getDrawable();
            // 启动动画
            anim.start();
        } else {
            //没有播放
            mListenTalkHolder.listenImage.setImageResource(R.mipmap.playbtn_02);
        }
        //播放音频
        mListenTalkHolder.listenImage.setOnClickListener(new View.OnClickListener() {
            // Plays by audioId after the credential request.
            @Override
            public void onClick(View v) {
                //播放在线音频
                playAudioById(mContext, mFragment, position, data);
            }
        });
        //选项
        //获取选项数据列表
        List<Map<String, Object>> itemList = (List<Map<String, Object>>) data.get("itemList");
        // Only a non-empty list rebuilds the sub rows.
        if (itemList != null && itemList.size() > 0) {
            // Clears earlier sub rows.
            mListenTalkHolder.answerLayout.removeAllViews();
            // One sub row per entry.
            for (int i = 0; i < itemList.size(); i++) {
                // Entries must be Maps.
                Map<String, Object> item = itemList.get(i);
                // The same inflater service is returned each time.
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated without a parent.
                View subView = inflater.inflate(R.layout.exam_questions_type_listentalk_item_v4, null);
                //编号
                TextView codeText = subView.findViewById(R.id.questionCode);
                // Numbered from 1 within this question.
                codeText.setText((i + 1) + "、");
                //问题
                TextView questionText = subView.findViewById(R.id.question);
                // The sub question comes from the entry's sname.
                questionText.setText(item.get("sname") + "");
                //选项1
                RadioButton option1Button = subView.findViewById(R.id.option1);
                // Each entry carries its own options.
                String option1 = item.get("option1") + "";
                // Option A of this sub question.
                if (!TextUtils2.isBlank(option1)) {
                    option1Button.setText("A. " + option1);
                    option1Button.setVisibility(View.VISIBLE);
                    option1Button.setClickable(false);
                } else {
                    option1Button.setVisibility(View.GONE);
                }
                //选项2
                RadioButton option2Button = subView.findViewById(R.id.option2);
                // Option B of this sub question.
                String option2 = item.get("option2") + "";
                if (!TextUtils2.isBlank(option2)) {
                    option2Button.setText("B. " + option2);
                    option2Button.setVisibility(View.VISIBLE);
                    option2Button.setClickable(false);
                } else {
                    option2Button.setVisibility(View.GONE);
                }
                //选项3
                RadioButton option3Button = subView.findViewById(R.id.option3);
                // Option C of this sub question.
                String option3 = item.get("option3") + "";
                if (!TextUtils2.isBlank(option3)) {
                    option3Button.setText("C. " + option3);
                    option3Button.setVisibility(View.VISIBLE);
                    option3Button.setClickable(false);
                } else {
                    option3Button.setVisibility(View.GONE);
                }
                //选项4
                RadioButton option4Button = subView.findViewById(R.id.option4);
                // Option D of this sub question.
                String option4 = item.get("option4") + "";
                if (!TextUtils2.isBlank(option4)) {
                    option4Button.setText("D. " + option4);
                    option4Button.setVisibility(View.VISIBLE);
                    option4Button.setClickable(false);
                } else {
                    option4Button.setVisibility(View.GONE);
                }
                // Appends the sub row.
                mListenTalkHolder.answerLayout.addView(subView);
            }
        }
        //解析
        bindWebErrorItem(mContext, mFragment, mListenTalkHolder, data);
    }

    /**
     * 错题解析
     */
    static void bindErrorItem(Context mContext, final ExamErrorFragment mFragment, final ErrorBaseHolder mErrorView, final Map<String, Object> data) {
        //试题编号
        mErrorView.questionIdText.setVisibility(View.VISIBLE);
        // Fills the footer shared by single-question rows: the id line, analysis text, first
        // non-empty tag, grammar video link for qtypeId 9999, the expand toggle, error count,
        // update time, exam title link, report link and cart control. The cast unboxes id as a
        // Double and truncates it, so 1024.0 shows "试题编号：1024"; a missing id throws
        // NullPointerException.
        mErrorView.questionIdText.setText("试题编号：" + (int) (double) data.get("id"));
        //解析
        String analysis = data.get("analysis") + "";
        // analysis is read twice. A value TextUtils2.isBlank rejects shows as empty; anything else
        // shows as stored.
        mErrorView.analysisText.setText(TextUtils2.isBlank(analysis) ? "" : data.get("analysis") + "");
        //grammarTag listenTag oralTag readTag writeTag
        if (!TextUtils2.isBlank(data.get("grammarTag") + "")) {
            // Only the first non-blank tag is shown, in the order grammarTag, listenTag, oralTag,
            // readTag, writeTag. For example, a blank grammarTag and a readTag of "main idea" show
            // "main idea".
            mErrorView.grammarTagText.setText(data.get("grammarTag") + "");
        } else if (!TextUtils2.isBlank(data.get("listenTag") + "")) {
            // Reached only when grammarTag is blank.
            mErrorView.grammarTagText.setText(data.get("listenTag") + "");
        } else if (!TextUtils2.isBlank(data.get("oralTag") + "")) {
            // Reached only when the two earlier tags are blank.
            mErrorView.grammarTagText.setText(data.get("oralTag") + "");
        } else if (!TextUtils2.isBlank(data.get("readTag") + "")) {
            // Reached only when the three earlier tags are blank.
            mErrorView.grammarTagText.setText(data.get("readTag") + "");
        } else if (!TextUtils2.isBlank(data.get("writeTag") + "")) {
            // The last tag checked.
            mErrorView.grammarTagText.setText(data.get("writeTag") + "");
        } else {
            // Clears text a recycled holder may still show when all five tags are blank.
            mErrorView.grammarTagText.setText("");
        }

        //播放同步语法视频
        int qtypeId = ((Double) data.get("qtypeId")).intValue();
        // qtypeId must be a Double in the map. The same local is captured by the exam-title
        // listener below, so both behaviours use the value read at bind time.
        if (qtypeId == 9999) {
            //显示
            mErrorView.grammarTagLayout.setVisibility(View.VISIBLE);
            //语法名称
            mErrorView.grammarNameText.setText(data.get("threeName") + "");
            //播放视频
            mErrorView.playGrammarLayout.setOnClickListener(new View.OnClickListener() {
                // The listener is attached only on the 9999 path.
                @Override
                public void onClick(View v) {
                    //跳转到媒体播放页
                    Intent intent = new Intent(mContext, ExamErrorGrammarTagVideoActivity.class);
                    // The whole question map is sent. The cast throws ClassCastException if the
                    // map implementation is not Serializable; a HashMap passes.
                    intent.putExtra("dataMap", (Serializable) data);
                    // Starts the activity from mContext. Starting from a non-Activity context
                    // would need FLAG_ACTIVITY_NEW_TASK, which is not set here.
                    mContext.startActivity(intent);
                }
            });
        } else {
            // Hides the grammar section for every other qtypeId, which also covers recycled
            // holders bound earlier as 9999.
            mErrorView.grammarTagLayout.setVisibility(View.GONE);
        }

        //解析显示控制
        boolean showAnalysis = data.get("showAnalysis") == null ? false : (boolean) data.get("showAnalysis");
        // The flag lives in the question map, not the holder, so it follows the question when
        // views are recycled. A missing key counts as collapsed, and a present value must be a
        // Boolean.
        if (showAnalysis) {
            // The expanded state shows analysisLayout with the collapse label and the up arrow.
            mErrorView.analysisLayout.setVisibility(View.VISIBLE);
            mErrorView.toggleAnalysisText.setText("收起");
            mErrorView.toggleAnalysisIcon.setText(R.string.arrow_up);
        } else {
            // The collapsed state hides analysisLayout and shows the prompt with the down arrow.
            mErrorView.analysisLayout.setVisibility(View.GONE);
            mErrorView.toggleAnalysisText.setText("查看解析");
            mErrorView.toggleAnalysisIcon.setText(R.string.arrow_down);
        }
        // The click changes no views itself: it flips the flag in the map and asks the fragment to
        // refresh, and the rebind above shows the new state.
        mErrorView.toggleAnalysisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //状态切换
                boolean showAnalysisStatus = data.get("showAnalysis") == null ? false : (boolean) data.get("showAnalysis");
                // Reads the flag again at click time rather than capturing showAnalysis, so
                // repeated clicks without a rebind still alternate.
                if (showAnalysisStatus) {
                    // Writes false so the next rebind collapses the analysis.
                    data.put("showAnalysis", false);
                } else {
                    // Writes true, adding the key if it was absent.
                    data.put("showAnalysis", true);
                }
                //刷新
                mFragment.refreshAdapter();
            }
        });
        //错误次数
        mErrorView.errorSumText.setText(((int) (double) data.get("errorSum")) + "次");
        //更新日期
        mErrorView.updateTimeText.setText(data.get("updateTime") + "");
        //试卷标题
        String errorExamTitle = data.get("errorExamTitle") + "";
        // Just above, errorSum is unboxed and truncated like id (3.0 shows "3次") and updateTime is
        // shown as stored, or "null" if missing. The exam title is blanked when TextUtils2.isBlank
        // rejects it.
        mErrorView.errorExamTitleText.setText(TextUtils2.isBlank(errorExamTitle) ? "" : data.get("errorExamTitle") + "");
        // A new listener is set on every bind, replacing the one for the question this holder
        // showed before.
        mErrorView.errorExamTitleText.setOnClickListener(new View.OnClickListener() {
            // For qtypeId 9999 the title does nothing when tapped.
            @Override
            public void onClick(View v) {
                //qtypeId 为 9999 时不跳转
                if (qtypeId == 9999) {
                    // Returns before building the intent, so the map is not changed on this path.
                    return;
                }
                // Opens the exam result page for the exam this question was answered in.
                Intent intent = new Intent(mContext, ExamPagerResultActivity.class);
                // The int extra 0 is read by ExamPagerResultActivity.
                intent.putExtra("exam_pager_extra", 0);
                // This writes examId into the shared question map before it is sent. The change
                // persists in the map the caller passed in; for example, errorExamId 55.0 becomes
                // examId 55.0.
                data.put("examId", data.get("errorExamId"));
                // The map must be Serializable, as in the grammar video intent.
                intent.putExtra("dataMap", (Serializable) data);
                // A separate small map names the question to show.
                HashMap<String, Object> questionMap = new HashMap<>();
                // questionId is id truncated to an int; a missing id throws on unboxing.
                questionMap.put("questionId", (int) (double) data.get("id"));
                // qname is taken from modelName as stored, possibly null.
                questionMap.put("qname", data.get("modelName"));
                // HashMap is Serializable, so putExtra accepts it.
                intent.putExtra("showQuestion", questionMap);

                // Launched from mContext, as with the other intents here.
                mContext.startActivity(intent);
            }
        });
        //试题反馈
        mErrorView.reportErrorLayout.setOnClickListener(new View.OnClickListener() {
            // Reporting a problem opens ErrorReportActivity with the whole question map.
            @Override
            public void onClick(View v) {
                //跳转到指定页面
                Intent intent = new Intent(mContext, ErrorReportActivity.class);
                // The cast to Serializable applies here too.
                intent.putExtra("data", (Serializable) data);
                // modelName is passed as text, or "null" if missing.
                intent.putExtra("qname", data.get("modelName") + "");
                // Starts the report screen.
                mContext.startActivity(intent);
            }
        });
        //加入试题篮
        mFragment.refreshCartButton(mErrorView.addToCartLayout, data, data.get("modelName") + "");
    }

    /**
     * Fills the footer for rows whose question is HTML or has sub items. It shows the id, then one
     * inflated analysis row per itemList entry with that entry's right answer, analysis and first
     * non-empty tag. The expand toggle, count, time, title link, report link and cart control
     * follow, as in bindErrorItem. There is no grammar video section and no qtypeId check.
     */
    static void bindWebErrorItem(Context mContext, final ExamErrorFragment mFragment, final ErrorWebBaseHolder mErrorView, final Map<String, Object> data) {
        //试题编号
        mErrorView.questionIdText.setVisibility(View.VISIBLE);
        // id must be a Double; for example 77.0 shows "试题编号：77".
        mErrorView.questionIdText.setText("试题编号：" + (int) (double) data.get("id"));
        // Cleared unconditionally, so an empty or missing itemList leaves no analysis rows from a
        // previous binding.
        mErrorView.analysisList.removeAllViews();
        //获取选项数据列表
        List<Map<String, Object>> itemList = (List<Map<String, Object>>) data.get("itemList");
        // Skips the loop for a null or empty list.
        if (itemList != null && itemList.size() > 0) {
            // One analysis row per entry, in the same order as the question's sub rows.
            for (int i = 0; i < itemList.size(); i++) {
                // Entries must be Maps.
                Map<String, Object> item = itemList.get(i);
                // The same inflater service is returned each time.
                LayoutInflater inflater = LayoutInflater.from(mContext);
                // Inflated with a null parent, so the root's layout_ attributes are ignored.
                View subView = inflater.inflate(R.layout.exam_questions_type_error_analysislist_info_item_v4, null);
                //编号
                TextView codeText = subView.findViewById(R.id.questionCode);
                // Numbered from 1, matching the sub row numbers above it.
                codeText.setText((i + 1) + "、");
                //正确答案
                TextView rightOptionText = subView.findViewById(R.id.rightOption);
                // rightOption wins when present; otherwise rightAnswer is used; otherwise the text
                // is cleared. This lets one list mix choice and fill-in entries.
                if (item.get("rightOption") != null) {
                    // A present rightOption must be a Double; 3.0 shows "C".
                    int rightOption = ((Double) item.get("rightOption")).intValue();
                    if (rightOption == 1) {
                        // Letters follow option order 1 to 4.
                        rightOptionText.setText("A");
                    } else if (rightOption == 2) {
                        rightOptionText.setText("B");
                    } else if (rightOption == 3) {
                        rightOptionText.setText("C");
                    } else if (rightOption == 4) {
                        rightOptionText.setText("D");
                    }
                } else if (item.get("rightAnswer") != null) {
                    // Reached only when rightOption is absent and rightAnswer is present.
                    String rightAnswer = item.get("rightAnswer") + "";
                    // Blank answers show as empty.
                    rightAnswer = TextUtils2.isBlank(rightAnswer) ? "" : item.get("rightAnswer") + "";
                    // Shows the stored answer text.
                    rightOptionText.setText(rightAnswer);
                } else {
                    // Neither field is present, so the row shows no answer.
                    rightOptionText.setText("");
                }
                //解析
                TextView analysisText = subView.findViewById(R.id.analysis);
                // Each entry has its own analysis.
                String analysis = item.get("analysis") + "";
                // Blank analysis shows as empty.
                analysisText.setText(TextUtils2.isBlank(analysis) ? "" : item.get("analysis") + "");
                //语法标签
                TextView grammarTagText = subView.findViewById(R.id.grammarTag);
                //grammarTag listenTag oralTag readTag writeTag
                if (!TextUtils2.isBlank(item.get("grammarTag") + "")) {
                    // The first non-blank tag wins, in the order grammarTag, listenTag, oralTag,
                    // readTag, writeTag, as in bindErrorItem.
                    grammarTagText.setText(item.get("grammarTag") + "");
                } else if (!TextUtils2.isBlank(item.get("listenTag") + "")) {
                    // Checked when grammarTag is blank.
                    grammarTagText.setText(item.get("listenTag") + "");
                } else if (!TextUtils2.isBlank(item.get("oralTag") + "")) {
                    // Checked when the two earlier tags are blank.
                    grammarTagText.setText(item.get("oralTag") + "");
                } else if (!TextUtils2.isBlank(item.get("readTag") + "")) {
                    // Checked when the three earlier tags are blank.
                    grammarTagText.setText(item.get("readTag") + "");
                } else if (!TextUtils2.isBlank(item.get("writeTag") + "")) {
                    // The last tag checked.
                    grammarTagText.setText(item.get("writeTag") + "");
                } else {
                    // No tag: the row shows an empty tag line.
                    grammarTagText.setText("");
                }

                // Appends the analysis row.
                mErrorView.analysisList.addView(subView);
            }
        }
        //解析显示控制
        boolean showAnalysis = data.get("showAnalysis") == null ? false : (boolean) data.get("showAnalysis");
        // The same showAnalysis flag as bindErrorItem, but it shows or hides the whole
        // analysisCard that holds the list.
        if (showAnalysis) {
            // Expanded: the card is visible with the collapse label and the up arrow.
            mErrorView.analysisCard.setVisibility(View.VISIBLE);
            mErrorView.toggleAnalysisText.setText("收起");
            mErrorView.toggleAnalysisIcon.setText(R.string.arrow_up);
        } else {
            // Collapsed: the card is hidden with the prompt and the down arrow.
            mErrorView.analysisCard.setVisibility(View.GONE);
            mErrorView.toggleAnalysisText.setText("查看解析");
            mErrorView.toggleAnalysisIcon.setText(R.string.arrow_down);
        }
        // Flips the flag in the map and relies on the fragment refresh to redraw.
        mErrorView.toggleAnalysisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //状态切换
                boolean showAnalysisStatus = data.get("showAnalysis") == null ? false : (boolean) data.get("showAnalysis");
                // Reads the current flag at click time.
                if (showAnalysisStatus) {
                    // Stores false to collapse on the next rebind.
                    data.put("showAnalysis", false);
                } else {
                    // Stores true to expand on the next rebind.
                    data.put("showAnalysis", true);
                }
                //刷新
                mFragment.refreshAdapter();
            }
        });
        //错误次数
        mErrorView.errorSumText.setText(((int) (double) data.get("errorSum")) + "次");
        //更新日期
        mErrorView.updateTimeText.setText(data.get("updateTime") + "");
        //试卷标题
        String errorExamTitle = data.get("errorExamTitle") + "";
        // Above, errorSum is truncated to an int count and updateTime is shown as stored. The
        // title is blanked when TextUtils2.isBlank rejects it.
        mErrorView.errorExamTitleText.setText(TextUtils2.isBlank(errorExamTitle) ? "" : data.get("errorExamTitle") + "");
        // Unlike bindErrorItem, there is no qtypeId check, so every web-type title opens the exam
        // result page.
        mErrorView.errorExamTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the exam result page for this question's exam.
                Intent intent = new Intent(mContext, ExamPagerResultActivity.class);
                // The int extra 0 is passed as in bindErrorItem.
                intent.putExtra("exam_pager_extra", 0);
                // Copies errorExamId into examId on the shared map before it is sent; the change
                // stays in the map.
                data.put("examId", data.get("errorExamId"));
                // The map must be Serializable.
                intent.putExtra("dataMap", (Serializable) data);
                // Names the question to show.
                HashMap<String, Object> questionMap = new HashMap<>();
                // questionId is id truncated to an int.
                questionMap.put("questionId", (int) (double) data.get("id"));
                // qname comes from modelName.
                questionMap.put("qname", data.get("modelName"));
                // Passes the question selector.
                intent.putExtra("showQuestion", questionMap);

                // Starts from mContext.
                mContext.startActivity(intent);
            }
        });
        //试题反馈
        mErrorView.reportErrorLayout.setOnClickListener(new View.OnClickListener() {
            // Opens ErrorReportActivity with the whole question map.
            @Override
            public void onClick(View v) {
                //跳转到指定页面
                Intent intent = new Intent(mContext, ErrorReportActivity.class);
                // The cast to Serializable applies here too.
                intent.putExtra("data", (Serializable) data);
                // modelName is sent as text.
                intent.putExtra("qname", data.get("modelName") + "");
                // Starts the report screen.
                mContext.startActivity(intent);
            }
        });
        //加入试题篮
        mFragment.refreshCartButton(mErrorView.addToCartLayout, data, data.get("modelName") + "");
    }

    /**
     * Streams audio through AliyunPlayerManager with a vid and credential from playAudioById. The
     * local AudioPlayer is stopped first so the two players do not sound together. The callbacks
     * reset selectedTabIndex to -1 and refresh on stop or error; after starting, the method marks
     * this position as playing and refreshes so that row shows the animated icon. data is not read
     * here.
     */
    static void playListenAudio(Context mContext, ExamErrorFragment mFragment, int position, String vid, String playAuth, final Map<String, Object> data) {
        //先停掉本地播放
        AudioPlayer.getInstance().stop();
        // vid is the audioId, and playAuth is the credential string the server returned.
        AliyunPlayerManager.getInstance().play(mContext, vid, playAuth,
                new AliyunPlayerManager.PlayerCallback() {
                    // Fires when playback ends.
                    @Override
                    public void onStop() {
                        //播放完刷新界面
                        mFragment.selectedTabIndex = -1;
                        // A reset index of -1 matches no row, so the refresh returns every play
                        // icon to static.
                        mFragment.refreshAdapter();
                    }

                    // Fires when playback fails.
                    @Override
                    public void onError() {
                        // Same reset as onStop, so a failed row does not keep animating.
                        mFragment.selectedTabIndex = -1;
                        mFragment.refreshAdapter();//失败的也刷新
                        // Tells the user playback failed.
                        ToastUtils.showShortToast(mContext, "音频播放失败！");
                    }
                }
        );
        //播放的时候更新下界面,使图标变换
        mFragment.selectedTabIndex = position;
        // Set after play() is called; the refresh rebinds the row at position with the animated
        // icon.
        mFragment.refreshAdapter();
    }

    /**
     * Plays a row's audio by audioId. It logs the map, checks it, then posts audioId as videoId to
     * common/playAuth with caching off and mContext as the OkGo tag so requests can be cancelled
     * by that tag. On code "0" the returned credential goes to playListenAudio; otherwise the
     * server message is shown.
     */
    static void playAudioById(Context mContext, ExamErrorFragment mFragment, int position, final Map<String, Object> data) {
        // Logs the question map through Logger before any check.
        Logger.d(data);
        // This null check runs after Logger.d(data) has already been handed the map.
        if (data == null) {
            // A null map shows an error toast and plays nothing.
            ToastUtils.showShortToast(mContext, "音频数据有误，播放失败！");
            // Nothing else runs for a null map.
            return;
        }
        // Prefixing "" turns a missing audioId into the text "null", so the blank test receives
        // that text. A Double id would read like "123.0".
        String audioId = "" + data.get("audioId");
        // TextUtils2.isBlank decides whether the id is usable.
        if (TextUtils2.isBlank(audioId)) {
            ToastUtils.showShortToast(mContext, "音频audioId不存在，播放失败！");
            // No request is sent without an audioId.
            return;
        }
        //获取播放凭证后播放
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("common/playAuth")).tag(mContext))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)).params("videoId", audioId)).execute(new DialogCallback<Resp<String>>(mContext) {
            // A transport or parse failure shows a toast and leaves selectedTabIndex unchanged.
            @Override
            public void onError(Response<Resp<String>> response) {
                // The icon stays as it was, because nothing was started.
                ToastUtils.showShortToast(mContext, "音频秘钥获取失败，播放失败！");
            }

            // A successful HTTP reply still has to carry code "0".
            @Override
            public void onSuccess(Response<Resp<String>> response) {
                // The body is a Resp of String whose data is the credential.
                Resp<String> resp = response.body();
                // A literal comparison, so a null code falls to the else branch without throwing.
                if ("0".equals(resp.getCode())) {
                    // audioId doubles as the vid, and the credential as playAuth; position lets
                    // the player mark this row as playing.
                    ErrorViewBinder.playListenAudio(mContext, mFragment, position, audioId, resp.getData(), data);
                } else {
                    // Shows the server's own message for any other code.
                    ToastUtils.showShortToast(mContext, resp.getMsg());
                }
            }
        });
    }

    /**
     * Plays a direct media URL with the local AudioPlayer. The streaming player is released first,
     * the URL is started, and a listener is set that resets selectedTabIndex and refreshes on stop
     * or error. The row at position is then marked as playing. A null map does nothing.
     */
    static void playRemoteAudio(Context mContext, ExamErrorFragment mFragment, int position, final Map<String, Object> data, String audioPath) {
        // A null map skips everything, including the icon update.
        if (data != null) {
            //先停掉阿里云播放
            AliyunPlayerManager.getInstance().release();
            // Follows the release of the streaming player, so only the local player is left to
            // play.
            AudioPlayer.getInstance().play(audioPath);
            // The listener is set after play() is called.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                // Fires when the local playback ends.
                @Override
                public void onStop() {
                    //播放完刷新界面
                    mFragment.selectedTabIndex = -1;
                    // The refresh returns all icons to static because -1 matches no position.
                    mFragment.refreshAdapter();
                }

                // Fires when the local playback fails.
                @Override
                public void onError() {
                    // Resets the index so the failed row stops animating.
                    mFragment.selectedTabIndex = -1;
                    mFragment.refreshAdapter();//失败的也刷新
                    // Tells the user playback failed.
                    ToastUtils.showShortToast(mContext, "音频播放失败！");
                }
            });
            //播放的时候更新下界面,使图标变换
            mFragment.selectedTabIndex = position;
            // Marks this position as playing and rebinds so the icon animates.
            mFragment.refreshAdapter();
        }
    }

    /**
     * 隐藏容器内所有子布局，只显示指定的布局
     */
    static void showOnlyChild(FrameLayout container, View visibleView) {
        // Hides every direct child of container, then shows visibleView. Every binder calls it
        // with bottomLayout and errorLayout so only the error section shows. A child that is not
        // direct is left as it is.
        int childCount = container.getChildCount();
        // Loops over direct children only.
        for (int i = 0; i < childCount; i++) {
            // Each child is set to GONE, so none keeps layout space.
            container.getChildAt(i).setVisibility(View.GONE);
        }
        // A null visibleView leaves every child hidden.
        if (visibleView != null) {
            // visibleView is normally one of the children just hidden, so the net effect is one
            // visible child.
            visibleView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holder for cloze-fill rows. ErrorWebBaseHolder supplies the footer views, and this class
     * adds the number text, the question WebView and the answer container. findViewById returns
     * null for an id the layout lacks, and each cast checks only the view type.
     */
    static class ClozeFillHolder extends ErrorWebBaseHolder {
        TextView codeText;
        WebView questionWeb;
        LinearLayout answerLayout;

        /**
         * Looks up views once when the holder is created, so binders can reuse them on every bind.
         */
        ClozeFillHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionWeb = (WebView) itemView.findViewById(R.id.question);
            answerLayout = (LinearLayout) itemView.findViewById(R.id.questionAnswerLay);
        }
    }

    /**
     * Holder for cloze rows. It adds the number, the passage WebView and answerLayout, into which
     * bindCloze inflates one sub row per blank.
     */
    static class ClozeHolder extends ErrorWebBaseHolder {
        TextView codeText;
        WebView questionWeb;
        LinearLayout answerLayout;

        /**
         * Resolves the three views from the row layout.
         */
        ClozeHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionWeb = (WebView) itemView.findViewById(R.id.question);
            answerLayout = (LinearLayout) itemView.findViewById(R.id.questionAnswerLay);
        }
    }

    /**
     * Holder for reading fill rows: the number text and question WebView on top of the web footer.
     */
    static class ReadFillHolder extends ErrorWebBaseHolder {
        TextView codeText;
        WebView questionWeb;

        /**
         * Looks up the number text and WebView.
         */
        ReadFillHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionWeb = (WebView) itemView.findViewById(R.id.question);
        }
    }

    /**
     * Holder for reading rows with the web footer: the number and passage WebView.
     */
    static class ReadPatchHolder extends ErrorWebBaseHolder {
        TextView codeText;
        WebView questionWeb;

        /**
         * Resolves the two question views.
         */
        ReadPatchHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionWeb = (WebView) itemView.findViewById(R.id.question);
        }
    }

    /**
     * Holder for dialogue fill rows: the number and question WebView.
     */
    static class DialogFillHolder extends ErrorWebBaseHolder {
        TextView codeText;
        WebView questionWeb;

        /**
         * Resolves the two question views.
         */
        DialogFillHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionWeb = (WebView) itemView.findViewById(R.id.question);
        }
    }

    /**
     * Holder for dialogue choice rows: the number and question WebView.
     */
    static class DialogSelectHolder extends ErrorWebBaseHolder {
        TextView codeText;
        WebView questionWeb;

        /**
         * Resolves the two question views.
         */
        DialogSelectHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionWeb = (WebView) itemView.findViewById(R.id.question);
        }
    }

    /**
     * Holder for reading judge rows. answerLayout receives one judge sub row per itemList entry.
     */
    static class ReadJudgeHolder extends ErrorWebBaseHolder {
        TextView codeText;
        WebView questionWeb;
        LinearLayout answerLayout;

        /**
         * Resolves the number, WebView and sub row container.
         */
        ReadJudgeHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionWeb = (WebView) itemView.findViewById(R.id.question);
            answerLayout = (LinearLayout) itemView.findViewById(R.id.questionAnswerLay);
        }
    }

    /**
     * Holder for reading choice rows. answerLayout receives one sub question per itemList entry.
     */
    static class ReadSelectHolder extends ErrorWebBaseHolder {
        TextView codeText;
        WebView questionWeb;
        LinearLayout answerLayout;

        /**
         * Resolves the number, WebView and sub row container.
         */
        ReadSelectHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionWeb = (WebView) itemView.findViewById(R.id.question);
            answerLayout = (LinearLayout) itemView.findViewById(R.id.questionAnswerLay);
        }
    }

    /**
     * Holder for listening judge rows: the number, the play icon whose drawable the binder swaps,
     * and the sub row container.
     */
    static class ListenJudgeHolder extends ErrorWebBaseHolder {
        TextView codeText;
        ImageView listenImage;
        LinearLayout answerLayout;

        /**
         * questionListen is the ImageView that receives the static or animated play drawable.
         */
        ListenJudgeHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerLayout = (LinearLayout) itemView.findViewById(R.id.questionAnswerLay);
        }
    }

    /**
     * Holder for listening dialogue rows: the number, play icon and sub row container.
     */
    static class ListenTalkHolder extends ErrorWebBaseHolder {
        TextView codeText;
        ImageView listenImage;
        LinearLayout answerLayout;

        /**
         * Resolves the number, play icon and container.
         */
        ListenTalkHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerLayout = (LinearLayout) itemView.findViewById(R.id.questionAnswerLay);
        }
    }

    /**
     * Holder for listening sentence choice rows, built on ErrorBaseHolder. It has the play icon,
     * the radio group and four option buttons that the binder labels or hides.
     */
    static class ListenSelectSentenceHolder extends ErrorBaseHolder {
        TextView codeText;
        ImageView listenImage;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * The option ids option1 to option4 map to slots A to D.
         */
        ListenSelectSentenceHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for listening passage rows: the number, play icon and sub row container.
     */
    static class ListenEssayHolder extends ErrorWebBaseHolder {
        TextView codeText;
        ImageView listenImage;
        LinearLayout answerLayout;

        /**
         * Resolves the number, play icon and container.
         */
        ListenEssayHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerLayout = (LinearLayout) itemView.findViewById(R.id.questionAnswerLay);
        }
    }

    /**
     * Holder for listening word rows: the number, question text, play icon and four option
     * buttons.
     */
    static class ListenSelectWordHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        ImageView listenImage;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question text alongside the play icon and options.
         */
        ListenSelectWordHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for listening quiz rows, with the same views as ListenSelectWordHolder.
     */
    static class ListenQuizHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        ImageView listenImage;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the number, question, play icon, group and options.
         */
        ListenQuizHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for listening rows with picture options. Each of the four slots has a frame, a
     * RadioButton, an ImageView and a Button; the binder uses the frame and the image.
     */
    static class ListenSelectImageHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        ImageView listenImage;
        RadioGroup answerGroup;
        FrameLayout option1Layout;
        RadioButton option1Button;
        ImageView option1Image;
        Button option1Btn;
        FrameLayout option2Layout;
        RadioButton option2Button;
        ImageView option2Image;
        Button option2Btn;
        FrameLayout option3Layout;
        RadioButton option3Button;
        ImageView option3Image;
        Button option3Btn;
        FrameLayout option4Layout;
        RadioButton option4Button;
        ImageView option4Image;
        Button option4Btn;

        /**
         * The optionLay, optionImage and optionBtn ids are numbered 01 to 04 and 1 to 4 to match
         * slots A to D.
         */
        ListenSelectImageHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Layout = (FrameLayout) itemView.findViewById(R.id.optionLay01);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option1Image = (ImageView) itemView.findViewById(R.id.optionImage1);
            option1Btn = (Button) itemView.findViewById(R.id.optionBtn01);
            option2Layout = (FrameLayout) itemView.findViewById(R.id.optionLay02);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option2Image = (ImageView) itemView.findViewById(R.id.optionImage2);
            option2Btn = (Button) itemView.findViewById(R.id.optionBtn02);
            option3Layout = (FrameLayout) itemView.findViewById(R.id.optionLay03);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option3Image = (ImageView) itemView.findViewById(R.id.optionImage3);
            option3Btn = (Button) itemView.findViewById(R.id.optionBtn03);
            option4Layout = (FrameLayout) itemView.findViewById(R.id.optionLay04);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
            option4Image = (ImageView) itemView.findViewById(R.id.optionImage4);
            option4Btn = (Button) itemView.findViewById(R.id.optionBtn04);
        }
    }

    /**
     * Holder for listening choice rows without question text: the number, play icon and four
     * option buttons.
     */
    static class ListenChHolder extends ErrorBaseHolder {
        TextView codeText;
        ImageView listenImage;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the play icon and options.
         */
        ListenChHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder with the same views as ListenChHolder, used by bindListenEn.
     */
    static class ListenEnHolder extends ErrorBaseHolder {
        TextView codeText;
        ImageView listenImage;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the number, play icon, group and options.
         */
        ListenEnHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            listenImage = (ImageView) itemView.findViewById(R.id.questionListen);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for sentence select-fill rows: the number and question WebView on the web footer.
     */
    static class SentenceSelectFillHolder extends ErrorWebBaseHolder {
        TextView codeText;
        WebView questionWeb;

        /**
         * Resolves the two question views.
         */
        SentenceSelectFillHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionWeb = (WebView) itemView.findViewById(R.id.question);
        }
    }

    /**
     * Holder for fill-in rows: the number, question text and the answer EditText that the binder
     * disables.
     */
    static class SentenceFillTrainHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        EditText answerInput;

        /**
         * questionAnswer is an EditText in this layout, not a RadioGroup as in the choice holders.
         */
        SentenceFillTrainHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerInput = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for sentence fill rows: the number, question text and disabled answer input.
     */
    static class SentenceFillHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        EditText answerInput;

        /**
         * Resolves the three views.
         */
        SentenceFillHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerInput = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for pattern fill rows, with the same views as the other fill holders.
     */
    static class SentencePatternFillHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        EditText answerInput;

        /**
         * Resolves the three views.
         */
        SentencePatternFillHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerInput = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for fill rows bound by bindSentenceFillWrong.
     */
    static class SentenceFillWrongHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        EditText answerInput;

        /**
         * Resolves the three views.
         */
        SentenceFillWrongHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerInput = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for fill rows bound by bindSentenceFillInitial.
     */
    static class SentenceFillInitialHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        EditText answerInput;

        /**
         * Resolves the three views.
         */
        SentenceFillInitialHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerInput = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for translation fill rows. It has two question texts, question1 for translation and
     * question2 for sname, plus the disabled input.
     */
    static class TransSentenceFillHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView question1Text;
        TextView question2Text;
        EditText answerInput;

        /**
         * Resolves both question lines and the input.
         */
        TransSentenceFillHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            question1Text = (TextView) itemView.findViewById(R.id.question1);
            question2Text = (TextView) itemView.findViewById(R.id.question2);
            answerInput = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for fill rows bound by bindSentenceFillFrom.
     */
    static class SentenceFillFromHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        EditText answerInput;

        /**
         * Resolves the three views.
         */
        SentenceFillFromHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerInput = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for fill-select rows shown in a WebView with the web footer.
     */
    static class SentenceFillSelectHolder extends ErrorWebBaseHolder {
        TextView codeText;
        WebView questionWeb;

        /**
         * Resolves the number and WebView.
         */
        SentenceFillSelectHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionWeb = (WebView) itemView.findViewById(R.id.question);
        }
    }

    /**
     * Holder for fill rows bound by bindWordPluralFill.
     */
    static class WordPluralHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        EditText answerInput;

        /**
         * Resolves the three views.
         */
        WordPluralHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerInput = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for single-choice rows: the number, question text, radio group and four option
     * buttons.
     */
    static class SelectOneHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question and option views.
         */
        SelectOneHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for image fill rows that also carry question text.
     */
    static class ImagePatchFillHolder extends ErrorBaseHolder {
        TextView codeText;
        ImageView questionImage;
        TextView questionText;
        EditText answerInput;

        /**
         * Resolves the image, question text and input.
         */
        ImagePatchFillHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerInput = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for image choice rows with question text and four option buttons.
     */
    static class ImagePatchSelectHolder extends ErrorBaseHolder {
        TextView codeText;
        ImageView questionImage;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the image, question, group and options.
         */
        ImagePatchSelectHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for image judge rows: the question text, image and two option buttons only.
     */
    static class ImageSentenceJudgeHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        ImageView questionImage;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;

        /**
         * Only two option ids are looked up, matching the two slots the binder fills.
         */
        ImageSentenceJudgeHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
        }
    }

    /**
     * Holder for choice rows bound by bindSituationEn.
     */
    static class SituationEnHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and four options.
         */
        SituationEnHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for choice rows bound by bindSituationCh.
     */
    static class SituationChHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and four options.
         */
        SituationChHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for picture-option rows bound by bindImageSentenceSelect. Each slot has a frame,
     * RadioButton, ImageView and Button.
     */
    static class ImageSentenceSelectHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        FrameLayout option1Layout;
        RadioButton option1Button;
        ImageView option1Image;
        Button option1Btn;
        FrameLayout option2Layout;
        RadioButton option2Button;
        ImageView option2Image;
        Button option2Btn;
        FrameLayout option3Layout;
        RadioButton option3Button;
        ImageView option3Image;
        Button option3Btn;
        FrameLayout option4Layout;
        RadioButton option4Button;
        ImageView option4Image;
        Button option4Btn;

        /**
         * Slot ids run 01 to 04 and 1 to 4 for A to D.
         */
        ImageSentenceSelectHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Layout = (FrameLayout) itemView.findViewById(R.id.optionLay01);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option1Image = (ImageView) itemView.findViewById(R.id.optionImage1);
            option1Btn = (Button) itemView.findViewById(R.id.optionBtn01);
            option2Layout = (FrameLayout) itemView.findViewById(R.id.optionLay02);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option2Image = (ImageView) itemView.findViewById(R.id.optionImage2);
            option2Btn = (Button) itemView.findViewById(R.id.optionBtn02);
            option3Layout = (FrameLayout) itemView.findViewById(R.id.optionLay03);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option3Image = (ImageView) itemView.findViewById(R.id.optionImage3);
            option3Btn = (Button) itemView.findViewById(R.id.optionBtn03);
            option4Layout = (FrameLayout) itemView.findViewById(R.id.optionLay04);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
            option4Image = (ImageView) itemView.findViewById(R.id.optionImage4);
            option4Btn = (Button) itemView.findViewById(R.id.optionBtn04);
        }
    }

    /**
     * Holder for choice rows bound by bindSentenceEn.
     */
    static class SentenceEnHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and options.
         */
        SentenceEnHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for choice rows bound by bindSentenceCh.
     */
    static class SentenceChHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and options.
         */
        SentenceChHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for sentence pair rows: the number and the WebView shown in zoomed auto mode.
     */
    static class SentencePairHolder extends ErrorWebBaseHolder {
        TextView codeText;
        WebView questionWeb;

        /**
         * Resolves the two question views.
         */
        SentencePairHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionWeb = (WebView) itemView.findViewById(R.id.question);
        }
    }

    /**
     * Holder for image rows with four sentence options and no question text.
     */
    static class ImageSelectSentenceHolder extends ErrorBaseHolder {
        TextView codeText;
        ImageView questionImage;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the image, group and options.
         */
        ImageSelectSentenceHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for fill rows bound by bindWordPatchFill.
     */
    static class WordPatchFillHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        EditText answerInput;

        /**
         * Resolves the three views.
         */
        WordPatchFillHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerInput = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for word choice rows whose question text joins qname and wordTranslate.
     */
    static class WordPatchHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and options.
         */
        WordPatchHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for choice rows bound by bindSelectSame.
     */
    static class SelectSameHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and options.
         */
        SelectSameHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for two-item judge rows: two question texts that receive the compared items, and two
     * judge buttons.
     */
    static class SoundMarkJudgeHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView question1Text;
        TextView question2Text;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;

        /**
         * Resolves both question lines and both buttons.
         */
        SoundMarkJudgeHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            question1Text = (TextView) itemView.findViewById(R.id.question1);
            question2Text = (TextView) itemView.findViewById(R.id.question2);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
        }
    }

    /**
     * Holder for picture-option rows bound by bindImageWordSelect.
     */
    static class ImageWordSelectHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        FrameLayout option1Layout;
        RadioButton option1Button;
        ImageView option1Image;
        Button option1Btn;
        FrameLayout option2Layout;
        RadioButton option2Button;
        ImageView option2Image;
        Button option2Btn;
        FrameLayout option3Layout;
        RadioButton option3Button;
        ImageView option3Image;
        Button option3Btn;
        FrameLayout option4Layout;
        RadioButton option4Button;
        ImageView option4Image;
        Button option4Btn;

        /**
         * Slot ids run 01 to 04 and 1 to 4 for A to D.
         */
        ImageWordSelectHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Layout = (FrameLayout) itemView.findViewById(R.id.optionLay01);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option1Image = (ImageView) itemView.findViewById(R.id.optionImage1);
            option1Btn = (Button) itemView.findViewById(R.id.optionBtn01);
            option2Layout = (FrameLayout) itemView.findViewById(R.id.optionLay02);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option2Image = (ImageView) itemView.findViewById(R.id.optionImage2);
            option2Btn = (Button) itemView.findViewById(R.id.optionBtn02);
            option3Layout = (FrameLayout) itemView.findViewById(R.id.optionLay03);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option3Image = (ImageView) itemView.findViewById(R.id.optionImage3);
            option3Btn = (Button) itemView.findViewById(R.id.optionBtn03);
            option4Layout = (FrameLayout) itemView.findViewById(R.id.optionLay04);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
            option4Image = (ImageView) itemView.findViewById(R.id.optionImage4);
            option4Btn = (Button) itemView.findViewById(R.id.optionBtn04);
        }
    }

    /**
     * Holder for choice rows bound by bindSelectDiff, whose question text is set to a placeholder.
     */
    static class SelectDiffHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and options.
         */
        SelectDiffHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for choice rows bound by bindTransCh.
     */
    static class TransChHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and options.
         */
        TransChHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for choice rows bound by bindSoundMarkSame, whose question and options are
     * HTML-parsed.
     */
    static class SoundMarkSameHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and options.
         */
        SoundMarkSameHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for image choice rows without question text.
     */
    static class ImageSelectHolder extends ErrorBaseHolder {
        TextView codeText;
        ImageView questionImage;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the image, group and options.
         */
        ImageSelectHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for image fill rows: the number, image and disabled input, with no question text.
     */
    static class ImageFillHolder extends ErrorBaseHolder {
        TextView codeText;
        ImageView questionImage;
        EditText answerInput;

        /**
         * Resolves the image and input.
         */
        ImageFillHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionImage = (ImageView) itemView.findViewById(R.id.questionImage);
            answerInput = (EditText) itemView.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for choice rows bound by bindTransEn.
     */
    static class TransEnHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and options.
         */
        TransEnHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for choice rows bound by bindSoundMarkDiff.
     */
    static class SoundMarkDiffHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and options.
         */
        SoundMarkDiffHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for grammar single-choice rows, which show both the learner's answer and the right
     * answer.
     */
    static class GrammarSelectOneHolder extends ErrorBaseHolder {
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        /**
         * Resolves the question, group and options.
         */
        GrammarSelectOneHolder(View itemView) {
            super(itemView);
            codeText = (TextView) itemView.findViewById(R.id.questionCode);
            questionText = (TextView) itemView.findViewById(R.id.question);
            answerGroup = (RadioGroup) itemView.findViewById(R.id.questionAnswer);
            option1Button = (RadioButton) itemView.findViewById(R.id.option1);
            option2Button = (RadioButton) itemView.findViewById(R.id.option2);
            option3Button = (RadioButton) itemView.findViewById(R.id.option3);
            option4Button = (RadioButton) itemView.findViewById(R.id.option4);
        }
    }

    /**
     * 网页题型的错题解析布局
     */
    static class ErrorWebBaseHolder extends RecyclerView.ViewHolder {
        /**
         * Shows "试题编号：" followed by the truncated id.
         */
        TextView questionIdText;
        /**
         * The container passed to showOnlyChild; every binder hides all its children and then
         * shows errorLayout.
         */
        FrameLayout bottomLayout;
        /**
         * The child of bottomLayout that stays visible in review rows.
         */
        LinearLayout errorLayout;
        /**
         * Shown or hidden as a whole by the showAnalysis flag.
         */
        CardView analysisCard;
        /**
         * Cleared and refilled with inflated analysis rows on every bind.
         */
        LinearLayout analysisList;
        /**
         * Tap target that flips showAnalysis and refreshes the fragment.
         */
        LinearLayout toggleAnalysisLayout;
        /**
         * Switches between the expand prompt and the collapse label.
         */
        TextView toggleAnalysisText;
        /**
         * An icon-font view whose text is set to the up or down arrow string.
         */
        AliFontIconView toggleAnalysisIcon;
        /**
         * Shows the truncated error count followed by 次.
         */
        TextView errorSumText;
        TextView updateTimeText;
        /**
         * The exam title, which also works as a link to the result page.
         */
        TextView errorExamTitleText;
        /**
         * Tap target that opens the report screen.
         */
        LinearLayout reportErrorLayout;
        /**
         * Passed to the fragment's refreshCartButton with the question map.
         */
        LinearLayout addToCartLayout;
        AliFontIconView addToCartIcon;
        TextView addToCartText;

        /**
         * Resolves every footer view once, when the holder is created.
         */
        ErrorWebBaseHolder(View itemView) {
            super(itemView);
            questionIdText = (TextView) itemView.findViewById(R.id.questionId);
            bottomLayout = (FrameLayout) itemView.findViewById(R.id.bottomView);
            errorLayout = (LinearLayout) itemView.findViewById(R.id.errorView);
            analysisCard = (CardView) itemView.findViewById(R.id.analysisLayCardView);
            analysisList = (LinearLayout) itemView.findViewById(R.id.analysislist);
            toggleAnalysisLayout = (LinearLayout) itemView.findViewById(R.id.toOpenAnalysisLay);
            toggleAnalysisText = (TextView) itemView.findViewById(R.id.toOpenAnalysisLayName);
            toggleAnalysisIcon = (AliFontIconView) itemView.findViewById(R.id.toOpenAnalysisLayIcon);
            errorSumText = (TextView) itemView.findViewById(R.id.errorSum);
            updateTimeText = (TextView) itemView.findViewById(R.id.updateTime);
            errorExamTitleText = (TextView) itemView.findViewById(R.id.errorExamTitle);
            reportErrorLayout = (LinearLayout) itemView.findViewById(R.id.reportError);
            addToCartLayout = (LinearLayout) itemView.findViewById(R.id.addQuestionToCart);
            addToCartIcon = (AliFontIconView) itemView.findViewById(R.id.addQuestionToCartIcon);
            addToCartText = (TextView) itemView.findViewById(R.id.addQuestionToCartText);
        }
    }

    /**
     * 普通题型的错题解析布局
     */
    static class ErrorBaseHolder extends RecyclerView.ViewHolder {
        /**
         * Shows the question id line.
         */
        TextView questionIdText;
        /**
         * Container whose children showOnlyChild hides before showing errorLayout.
         */
        FrameLayout bottomLayout;
        /**
         * Kept visible in every review row.
         */
        LinearLayout errorLayout;
        /**
         * Shown by bindGrammarSelectOne and by bindSelectOne for 9999; hidden by the other
         * binders.
         */
        LinearLayout selectedOptionLayout;
        /**
         * Shows A to D or 未做.
         */
        TextView selectedOptionText;
        /**
         * Holds the right letter for choice types or the full answer for fill types.
         */
        TextView rightOptionText;
        /**
         * Shown or hidden by the showAnalysis flag.
         */
        LinearLayout analysisLayout;
        TextView analysisText;
        /**
         * Receives the first non-blank of the five tag fields.
         */
        TextView grammarTagText;
        /**
         * Visible only when qtypeId is 9999.
         */
        LinearLayout grammarTagLayout;
        /**
         * Tap target that opens the grammar video screen.
         */
        LinearLayout playGrammarLayout;
        /**
         * Shows threeName.
         */
        TextView grammarNameText;
        /**
         * Tap target that flips showAnalysis.
         */
        LinearLayout toggleAnalysisLayout;
        TextView toggleAnalysisText;
        AliFontIconView toggleAnalysisIcon;
        /**
         * Shows the error count text.
         */
        TextView errorSumText;
        TextView updateTimeText;
        /**
         * Exam title text; taps are ignored for qtypeId 9999.
         */
        TextView errorExamTitleText;
        /**
         * Opens the report screen.
         */
        LinearLayout reportErrorLayout;
        /**
         * Handed to the fragment for the cart control.
         */
        LinearLayout addToCartLayout;
        AliFontIconView addToCartIcon;
        TextView addToCartText;

        /**
         * Resolves every footer view once, so each bind only sets values.
         */
        ErrorBaseHolder(View itemView) {
            super(itemView);
            questionIdText = (TextView) itemView.findViewById(R.id.questionId);
            bottomLayout = (FrameLayout) itemView.findViewById(R.id.bottomView);
            errorLayout = (LinearLayout) itemView.findViewById(R.id.errorView);
            selectedOptionLayout = (LinearLayout) itemView.findViewById(R.id.selectedOptionLay);
            selectedOptionText = (TextView) itemView.findViewById(R.id.selectedOption);
            rightOptionText = (TextView) itemView.findViewById(R.id.rightOption);
            analysisLayout = (LinearLayout) itemView.findViewById(R.id.analysisLay);
            analysisText = (TextView) itemView.findViewById(R.id.analysis);
            grammarTagText = (TextView) itemView.findViewById(R.id.grammarTag);
            grammarTagLayout = (LinearLayout) itemView.findViewById(R.id.grammarTagLay);
            playGrammarLayout = (LinearLayout) itemView.findViewById(R.id.toPlayGrammar);
            grammarNameText = (TextView) itemView.findViewById(R.id.grammarName);
            toggleAnalysisLayout = (LinearLayout) itemView.findViewById(R.id.toOpenAnalysisLay);
            toggleAnalysisText = (TextView) itemView.findViewById(R.id.toOpenAnalysisLayName);
            toggleAnalysisIcon = (AliFontIconView) itemView.findViewById(R.id.toOpenAnalysisLayIcon);
            errorSumText = (TextView) itemView.findViewById(R.id.errorSum);
            updateTimeText = (TextView) itemView.findViewById(R.id.updateTime);
            errorExamTitleText = (TextView) itemView.findViewById(R.id.errorExamTitle);
            reportErrorLayout = (LinearLayout) itemView.findViewById(R.id.reportError);
            addToCartLayout = (LinearLayout) itemView.findViewById(R.id.addQuestionToCart);
            addToCartIcon = (AliFontIconView) itemView.findViewById(R.id.addQuestionToCartIcon);
            addToCartText = (TextView) itemView.findViewById(R.id.addQuestionToCartText);
        }
    }

    /**
     * Holder for rows of an unhandled kind; bindEmptyOther fills nothing in it.
     */
    static class OtherViewHolder extends RecyclerView.ViewHolder {
        /**
         * Keeps only the item view, with no child lookups.
         */
        OtherViewHolder(View itemView) {
            super(itemView);
        }
    }
}
