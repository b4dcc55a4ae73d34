package cn.garvevel.phone.exam.result.holder;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.page.exam_v4.pager.result.ExamPagerResultActivity;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;
import java.util.Map;

// View holders and binders for the image-based question types of the exam result list,
// plus the audio playback helpers.
public class ExamResultBinder {

    /**
     * Holder for cloze rows: a link to the passage, number, code, question text and up to four
     * radio options.
     */
    static class ClozeHolder extends BaseExamHolder{
        LinearLayout lookEssayLayout;
        TextView numText;
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;
        RadioButton firstOptionButton;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton fourthOptionButton;

        ClozeHolder(View itemView) {
            super(itemView);
            lookEssayLayout = itemView.findViewById(R.id.toLookEssay);
            numText = itemView.findViewById(R.id.questionNum);
            codeText = itemView.findViewById(R.id.questionCode);
            questionText = itemView.findViewById(R.id.question);
            answerGroup = itemView.findViewById(R.id.questionAnswer);
            firstOptionButton = itemView.findViewById(R.id.option1);
            option2Button = itemView.findViewById(R.id.option2);
            option3Button = itemView.findViewById(R.id.option3);
            fourthOptionButton = itemView.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for dialogue fill rows: like the cloze holder, but with a text answer box instead of
     * options.
     */
    static class DialogFillHolder extends BaseExamHolder{
        LinearLayout lookEssayLayout;
        TextView numText;
        TextView codeText;
        TextView questionText;
        EditText answerEdit;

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
     * Holder with a radio group but no option button fields; the group's children are reached
     * through the group itself.
     */
    static class RadioAnswerHolder extends BaseExamHolder{
        LinearLayout lookEssayLayout;
        TextView questionNum;
        TextView codeText;
        TextView questionText;
        RadioGroup answerGroup;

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
     * Holder for image questions answered by typed text.
     */
    static class ImageInputHolder extends BaseExamHolder{
        TextView codeView;
        ImageView imageView;
        TextView questionText;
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
     * Holder for image questions with a title and four radio options.
     */
    static class ImagePatchSelectHolder extends BaseExamHolder{
        TextView codeView;
        ImageView imageView;

        TextView questionText;
        RadioGroup answerGroup;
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
     * Image choice holder without a title, laid out as a strip.
     */
    static class ImageRadioStripHolder extends BaseExamHolder{
        TextView codeView;
        ImageView imageView;

        RadioGroup answerGroup;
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
     * Image choice holder without a title, laid out as a grid; its fields match the strip holder.
     */
    static class ImageRadioGridHolder extends BaseExamHolder{
        TextView codeView;
        ImageView imageView;

        RadioGroup answerGroup;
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
        // A null map does nothing at all: no stop, no play and no position change.
        if (map != null) {
            // The Aliyun player is stopped first so that two sources never play at once.
            AliyunPlayerManager.getInstance().release();
            AudioPlayer.getInstance().play(urlStr);
            // The listener is set after play() is called. An error or stop reported before this
            // line would not reset the playing position.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    // On error or stop, -1 clears the playing marker, and the list is refreshed so
                    // the play icon goes back to idle.
                    activity.playingPosition = -1;
                    activity.refreshList();
                    ToastUtils.showShortToast(context, "音频播放失败！");
                }

                @Override
                public void onStop() {
                    activity.playingPosition = -1;
                    activity.refreshList();
                }
            });
            // The position is set and the list refreshed right after play starts, so the row at
            // this position shows as playing until a listener callback resets it.
            activity.playingPosition = position;
            activity.refreshList();
        }
    }

    static void bindImagePatchFill(Context mContext, ExamPagerResultActivity mFragment, ImageInputHolder mImagePatchFillHolder, int position, Map<String, Object> map) {
        // Only the result panel stays visible in the bottom area; this list shows graded results,
        // not answer input.
        showOnlyChild(mImagePatchFillHolder.bottomLayout, mImagePatchFillHolder.resultLayout);

        // The question code is followed by the Chinese enumeration comma. A missing code shows as
        // "null、".
        mImagePatchFillHolder.codeView.setText(map.get("code")+"、");
        mImagePatchFillHolder.codeView.setVisibility(View.VISIBLE);

        // sname is shown only when it is not blank. A missing value becomes "null", which counts as
        // blank, so nothing is shown.
        mImagePatchFillHolder.questionText.setText(TextUtils2.isBlank("" + map.get("sname")) ? "" : "" + map.get("sname"));

        // The answer field is read-only in result view; it only shows what was submitted.
        mImagePatchFillHolder.answerEdit.setEnabled(false);

        String imageUrl = ApiEndpoints.buildWebUrl(""+map.get("image"));
        // The image is loaded only when the built URL is not blank. Otherwise the ImageView keeps
        // whatever a recycled holder loaded last.
        if (!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImagePatchFillHolder.imageView);
        }

        // String concatenation turns a missing value into "null", which counts as blank, so it is
        // shown as empty. A selectedOption of 0 or "0" means unanswered and is shown as empty. A
        // Double 0 would become "0.0", which this check does not catch.
        String selectedOption = "" + map.get("selectedOption");

        // Blank and "0" both end up as an empty answer, so an unanswered fill question shows
        // nothing in both the edit box and the result label.
        if(TextUtils2.isBlank(selectedOption)) {
            selectedOption = "";
        } else if("0".equals(selectedOption)){
            selectedOption = "";
        }

        mImagePatchFillHolder.answerEdit.setText(selectedOption);
        mImagePatchFillHolder.selectedOptionView.setText(selectedOption);

        // The shared result details are bound last, after this type's own fields are set.
        bindResultDetail(mContext, mFragment, mImagePatchFillHolder, map);
    }

    // Fetches the play auth for the question's audio, then starts playback.
    static void requestAudioPlayAuth(Context mContext, ExamPagerResultActivity activity, int position, Map<String, Object> map) {
        // j.c(map) is called before the null check, so it sees the map even when it is null.
        Logger.d(map);
        if (map == null) {
            ToastUtils.showShortToast(mContext, "音频数据有误，播放失败！");
            return;
        }
        // Concatenation turns a missing audioId into the text "null", which fails the blank check
        // and shows the toast.
        String audioId = "" + map.get("audioId");
        if (TextUtils2.isBlank(audioId)) {
            ToastUtils.showShortToast(mContext, "音频audioId不存在，播放失败！");
            return;
        }
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("common/playAuth")).tag(mContext))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)).params("videoId", audioId)).execute(new DialogCallback<Resp<String>>(mContext) {
            @Override
            public void onError(Response<Resp<String>> response) {
                ToastUtils.showShortToast(context, "音频秘钥获取失败，播放失败！");
            }

            @Override
            public void onSuccess(Response<Resp<String>> response) {
                Resp<String> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    // playAudio receives both the id and the auth string; it starts playback once
                    // the key has been fetched.
                    ExamResultBinder.playAudio(context, activity, position, audioId, resp.getData(), map);
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    static void bindImagePatchSelect(Context mContext, ExamPagerResultActivity mFragment, ImagePatchSelectHolder mImagePatchSelectHolder, int position, Map<String, Object> map) {
        // Same layout as the image fill binder: only the result panel is shown, with code, title
        // and image bound the same way.
        showOnlyChild(mImagePatchSelectHolder.bottomLayout, mImagePatchSelectHolder.resultLayout);

        mImagePatchSelectHolder.codeView.setText(map.get("code")+"、");
        mImagePatchSelectHolder.codeView.setVisibility(View.VISIBLE);

        mImagePatchSelectHolder.questionText.setText(TextUtils2.isBlank("" + map.get("sname")) ? "" : "" + map.get("sname"));

        String imageUrl = ApiEndpoints.buildWebUrl(""+map.get("image"));
        if (!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImagePatchSelectHolder.imageView);
        }

        String option1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            // Each option row shows only when its text is not blank, with a letter prefix A to D.
            // It is made non-clickable so the user cannot change a graded answer. Blank options
            // are removed from the layout with GONE.
            mImagePatchSelectHolder.firstOptionButton.setText("A. " + option1);
            mImagePatchSelectHolder.firstOptionButton.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.firstOptionButton.setClickable(false);
        } else {
            mImagePatchSelectHolder.firstOptionButton.setVisibility(View.GONE);
        }
        String option2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            mImagePatchSelectHolder.option2Button.setText("B. " + option2);
            mImagePatchSelectHolder.option2Button.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.option2Button.setClickable(false);
        } else {
            mImagePatchSelectHolder.option2Button.setVisibility(View.GONE);
        }
        String option3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            mImagePatchSelectHolder.option3Button.setText("C. " + option3);
            mImagePatchSelectHolder.option3Button.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.option3Button.setClickable(false);
        } else {
            mImagePatchSelectHolder.option3Button.setVisibility(View.GONE);
        }
        String option4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            mImagePatchSelectHolder.fourthOptionButton.setText("D. " + option4);
            mImagePatchSelectHolder.fourthOptionButton.setVisibility(View.VISIBLE);
            mImagePatchSelectHolder.fourthOptionButton.setClickable(false);
        } else {
            mImagePatchSelectHolder.fourthOptionButton.setVisibility(View.GONE);
        }

        // selectedOption is read as a Double because numbers in the map arrive that way; a missing
        // key or an Integer value would throw here. 1 to 4 map to A to D, 0 means unanswered, and
        // any other value leaves the previous check state and label of a recycled holder
        // untouched.
        int selectedOption = ((Double) map.get("selectedOption")).intValue();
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
                // Unanswered clears any check left over from a recycled holder and shows the "not
                // done" label.
                mImagePatchSelectHolder.answerGroup.clearCheck();
                mImagePatchSelectHolder.selectedOptionView.setText("未做");
                break;
        }

        bindResultDetail(mContext, mFragment, mImagePatchSelectHolder, map);
    }

    /**
     * Grid variant of image choice. No question title is bound, so only the code, image and up to
     * four options are shown.
     */
    static void bindImageSelect(Context mContext, ExamPagerResultActivity mFragment, ImageRadioGridHolder mImageSelectHolder, int position, Map<String, Object> map) {
        showOnlyChild(mImageSelectHolder.bottomLayout, mImageSelectHolder.resultLayout);

        mImageSelectHolder.codeView.setText(map.get("code")+"、");
        mImageSelectHolder.codeView.setVisibility(View.VISIBLE);

        String imageUrl = ApiEndpoints.buildWebUrl(""+map.get("image"));
        if (!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImageSelectHolder.imageView);
        }

        String option1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            mImageSelectHolder.firstOptionButton.setText("A. " + option1);
            mImageSelectHolder.firstOptionButton.setVisibility(View.VISIBLE);
            mImageSelectHolder.firstOptionButton.setClickable(false);
        } else {
            mImageSelectHolder.firstOptionButton.setVisibility(View.GONE);
        }
        String option2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            mImageSelectHolder.option2Button.setText("B. " + option2);
            mImageSelectHolder.option2Button.setVisibility(View.VISIBLE);
            mImageSelectHolder.option2Button.setClickable(false);
        } else {
            mImageSelectHolder.option2Button.setVisibility(View.GONE);
        }
        String option3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            mImageSelectHolder.option3Button.setText("C. " + option3);
            mImageSelectHolder.option3Button.setVisibility(View.VISIBLE);
            mImageSelectHolder.option3Button.setClickable(false);
        } else {
            mImageSelectHolder.option3Button.setVisibility(View.GONE);
        }
        String option4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            mImageSelectHolder.fourthOptionButton.setText("D. " + option4);
            mImageSelectHolder.fourthOptionButton.setVisibility(View.VISIBLE);
            mImageSelectHolder.fourthOptionButton.setClickable(false);
        } else {
            mImageSelectHolder.fourthOptionButton.setVisibility(View.GONE);
        }

        // Same Double rule as the patch-select binder: a missing selectedOption throws, and values
        // outside 0 to 4 keep whatever the reused holder showed before.
        int selectedOption = ((Double) map.get("selectedOption")).intValue();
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

        bindResultDetail(mContext, mFragment, mImageSelectHolder, map);
    }

    /**
     * Strip variant of image choice. Its binding matches the grid variant; only the holder layout
     * differs.
     */
    static void bindImageSelectSentence(Context mContext, ExamPagerResultActivity mFragment, ImageRadioStripHolder mImageSelectSentenceHolder, int position, Map<String, Object> map) {
        showOnlyChild(mImageSelectSentenceHolder.bottomLayout, mImageSelectSentenceHolder.resultLayout);

        mImageSelectSentenceHolder.codeView.setText(map.get("code")+"、");
        mImageSelectSentenceHolder.codeView.setVisibility(View.VISIBLE);

        String imageUrl = ApiEndpoints.buildWebUrl(""+map.get("image"));
        if (!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImageSelectSentenceHolder.imageView);
        }

        String option1 = "" + map.get("option1");
        if (!TextUtils2.isBlank(option1)) {
            mImageSelectSentenceHolder.firstOptionButton.setText("A. " + option1);
            mImageSelectSentenceHolder.firstOptionButton.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.firstOptionButton.setClickable(false);
        } else {
            mImageSelectSentenceHolder.firstOptionButton.setVisibility(View.GONE);
        }
        String option2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(option2)) {
            mImageSelectSentenceHolder.option2Button.setText("B. " + option2);
            mImageSelectSentenceHolder.option2Button.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.option2Button.setClickable(false);
        } else {
            mImageSelectSentenceHolder.option2Button.setVisibility(View.GONE);
        }
        String option3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(option3)) {
            mImageSelectSentenceHolder.option3Button.setText("C. " + option3);
            mImageSelectSentenceHolder.option3Button.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.option3Button.setClickable(false);
        } else {
            mImageSelectSentenceHolder.option3Button.setVisibility(View.GONE);
        }
        String option4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(option4)) {
            mImageSelectSentenceHolder.fourthOptionButton.setText("D. " + option4);
            mImageSelectSentenceHolder.fourthOptionButton.setVisibility(View.VISIBLE);
            mImageSelectSentenceHolder.fourthOptionButton.setClickable(false);
        } else {
            mImageSelectSentenceHolder.fourthOptionButton.setVisibility(View.GONE);
        }

        // Same Double rule as the other choice binders: only 0 to 4 are handled, so any other
        // value leaves stale state from the previous binding.
        int selectedOption = ((Double) map.get("selectedOption")).intValue();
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

        bindResultDetail(mContext, mFragment, mImageSelectSentenceHolder, map);
    }

    /**
     * Two-option judge type. It also binds the sname title, and buttons C and D are not used.
     */
    static void bindImageSentenceJudge(Context mContext, ExamPagerResultActivity mFragment, ImageRadioTwoHolder mImageSentenceJudgeHolder, int position, Map<String, Object> map) {
        showOnlyChild(mImageSentenceJudgeHolder.bottomLayout, mImageSentenceJudgeHolder.resultLayout);

        mImageSentenceJudgeHolder.codeView.setText(map.get("code")+"、");
        mImageSentenceJudgeHolder.codeView.setVisibility(View.VISIBLE);

        mImageSentenceJudgeHolder.questionView.setText(TextUtils2.isBlank("" + map.get("sname")) ? "" : "" + map.get("sname"));

        String imageUrl = ApiEndpoints.buildWebUrl(""+map.get("image"));
        if(!TextUtils2.isBlank(imageUrl)) {
            GlideApp.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.mipmap.default_image)
                    .error(R.mipmap.default_image)
                    .into(mImageSentenceJudgeHolder.imageView);
        }

        String option1 = "" + map.get("option1");
        if(!TextUtils2.isBlank(option1)) {
            mImageSentenceJudgeHolder.option1Button.setText("A. " + option1);
            mImageSentenceJudgeHolder.option1Button.setVisibility(View.VISIBLE);
            mImageSentenceJudgeHolder.option1Button.setClickable(false);
        } else {
            mImageSentenceJudgeHolder.option1Button.setVisibility(View.GONE);
        }
        String option2 = "" + map.get("option2");
        if(!TextUtils2.isBlank(option2)) {
            mImageSentenceJudgeHolder.option2Button.setText("B. " + option2);
            mImageSentenceJudgeHolder.option2Button.setVisibility(View.VISIBLE);
            mImageSentenceJudgeHolder.option2Button.setClickable(false);
        } else {
            mImageSentenceJudgeHolder.option2Button.setVisibility(View.GONE);
        }

        // This type has only two options, so only 1, 2 and 0 are handled; a stored 3 or 4 would
        // leave the label and check state from the last question bound to this holder.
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
                // Unanswered clears the group so no stale check carries over from an earlier
                // binding.
                mImageSentenceJudgeHolder.answerGroup.clearCheck();
                mImageSentenceJudgeHolder.selectedOptionView.setText("未做");
                break;
        }

        bindResultDetail(mContext, mFragment, mImageSentenceJudgeHolder, map);
    }

}
