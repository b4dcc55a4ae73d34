package cn.garvevel.phone.exam.holder;

import android.content.Context;
import android.net.http.SslError;
import android.view.Gravity;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import cn.garvevel.phone.page.exam_v4.pager.papers.ExamPagerActivity;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

// View holders for image and dialog question layouts, and the helpers that bind those
// holders, load HTML into a web view and play audio for a question.
public class QuestionViewBinder {
    /**
     * Holder for a dialog-completion question whose option buttons are created at bind time.
     */
    static class DialogSelectHolder extends BaseQuestionHolder {
        LinearLayout lookEssayLayout;
        RadioGroup answerGroup;
        TextView questionText;
        TextView numberText;
        TextView codeText;

        DialogSelectHolder(View view) {
            super(view);
            this.lookEssayLayout = (LinearLayout) view.findViewById(R.id.toLookEssay);
            this.numberText = (TextView) view.findViewById(R.id.questionNum);
            this.codeText = (TextView) view.findViewById(R.id.questionCode);
            this.questionText = (TextView) view.findViewById(R.id.question);
            this.answerGroup = (RadioGroup) view.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for an image choice question with up to four fixed option buttons and no title text.
     */
    static class ImageChoiceGridHolder extends BaseQuestionHolder {
        TextView codeView;
        ImageView imageView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        ImageChoiceGridHolder(View view) {
            super(view);
            this.codeView = (TextView) view.findViewById(R.id.questionCode);
            this.imageView = (ImageView) view.findViewById(R.id.questionImage);
            this.answerGroup = (RadioGroup) view.findViewById(R.id.questionAnswer);
            this.option1Button = (RadioButton) view.findViewById(R.id.option1);
            this.option2Button = (RadioButton) view.findViewById(R.id.option2);
            this.option3Button = (RadioButton) view.findViewById(R.id.option3);
            this.option4Button = (RadioButton) view.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for an image choice question with a title text and up to four fixed option buttons.
     */
    static class ImageChoice4Holder extends BaseQuestionHolder {
        TextView codeView;
        TextView questionView;
        ImageView imageView;
        RadioGroup answerGroup;
        RadioButton option1Button;
        RadioButton option2Button;
        RadioButton option3Button;
        RadioButton option4Button;

        ImageChoice4Holder(View view) {
            super(view);
            this.codeView = (TextView) view.findViewById(R.id.questionCode);
            this.imageView = (ImageView) view.findViewById(R.id.questionImage);
            this.questionView = (TextView) view.findViewById(R.id.question);
            this.answerGroup = (RadioGroup) view.findViewById(R.id.questionAnswer);
            this.option1Button = (RadioButton) view.findViewById(R.id.option1);
            this.option2Button = (RadioButton) view.findViewById(R.id.option2);
            this.option3Button = (RadioButton) view.findViewById(R.id.option3);
            this.option4Button = (RadioButton) view.findViewById(R.id.option4);
        }
    }

    /**
     * Holder for an image question with a title text and a typed answer.
     */
    static class ImageEditHolder extends BaseQuestionHolder {
        TextView codeView;
        TextView questionView;
        ImageView imageView;
        EditText answerInput;

        ImageEditHolder(View view) {
            super(view);
            this.codeView = (TextView) view.findViewById(R.id.questionCode);
            this.imageView = (ImageView) view.findViewById(R.id.questionImage);
            this.questionView = (TextView) view.findViewById(R.id.question);
            this.answerInput = (EditText) view.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Holder for an image question with a typed answer and no title text.
     */
    static class ImageFillHolder extends BaseQuestionHolder {
        TextView codeView;
        ImageView imageView;
        EditText answerInput;

        ImageFillHolder(View view) {
            super(view);
            this.codeView = (TextView) view.findViewById(R.id.questionCode);
            this.imageView = (ImageView) view.findViewById(R.id.questionImage);
            this.answerInput = (EditText) view.findViewById(R.id.questionAnswer);
        }
    }

    /**
     * Loads an HTML fragment into the web view. When the flag is false the fragment is wrapped in
     * a full page whose viewport fits the device width and whose images are stretched to full
     * width; when true the markup is loaded as given, using a wide viewport, overview mode and the
     * given initial scale.
     */
    static void loadHtml(WebView webView, String str, boolean z, int i) {
        String str2 = str;
        if (!z) {
            str2 = "<!DOCTYPE HTML html>\n<head><meta charset=\"utf-8\"/>\n<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, user-scalable=no\"/>\n</head>\n<body>\n<style> \nimg{width:100%!important;height:auto!important}\n </style>" + str + "</body></html>";
        } else {
            WebSettings settings = webView.getSettings();
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            webView.setInitialScale(i);
        }
        // Relative image sources are turned into full server URLs.
        String[] extractImageSrcs = TextUtils2.extractImageSrcs(str2);
        if (extractImageSrcs != null && extractImageSrcs.length > 0) {
            int i2 = 0;
            while (i2 < extractImageSrcs.length) {
                String str3 = extractImageSrcs[i2];
                // Sources already starting with "http", which also covers "https", are left
                // untouched; all others are passed through buildWebUrl.
                if (!str3.startsWith("http")) {
                    // Every occurrence of the source text in the page is replaced, not only the
                    // one inside the img tag, so identical text elsewhere in the markup changes as
                    // well.
                    str2 = str2.replace(str3, ApiEndpoints.buildWebUrl(str3));
                }
                i2++;
            }
        }
        // A null base URL is used, which is why relative image paths were rewritten to full URLs
        // beforehand.
        webView.loadDataWithBaseURL(null, str2, "text/html; charset=UTF-8", "UTF-8", null);
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes long presses, so the web view shows no text selection or
                // context menu.
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView1, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
                super.onReceivedSslError(webView1, sslErrorHandler, sslError);
            }

            @Override
            public void onPageFinished(final WebView webView1, String str) {
            }
        });
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.getSettings().setNeedInitialFocus(false);
    }

    /**
     * Binds a dialog-completion question: a fixed instruction line, a link that opens the passage
     * in a popup, and one lettered radio button per blank from "itemSum", with the stored answer
     * restored from "op". Nothing beyond the header is bound when "itemQuestion" is absent.
     */
    static void bindDialogSelect(Context context, ExamPagerActivity examPagerActivity, final DialogSelectHolder dialogSelectHolder, final int i, final Map<String, Object> map) {
        showOnlyChild(dialogSelectHolder.bottomLayout, (View) null);
        TextView textView = dialogSelectHolder.numberText;
        textView.setText("（" + map.get("code") + "）");
        dialogSelectHolder.questionIdText.setVisibility(View.VISIBLE);
        TextView textView2 = dialogSelectHolder.questionIdText;
        StringBuilder sb = new StringBuilder();
        sb.append("试题编号：");
        // "id" is expected as a Double and shown without decimals, so 1234.0 is displayed as 1234;
        // a missing id throws here.
        sb.append((int) ((Double) map.get("id")).doubleValue());
        textView2.setText(sb.toString());
        dialogSelectHolder.lookEssayLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showWebPopup(context, examPagerActivity, map);
            }
        });
        Map map2 = (Map) map.get("itemQuestion");
        if (map2 != null) {
            TextView textView3 = dialogSelectHolder.codeText;
            textView3.setText(map2.get("itemCode") + "、");
            dialogSelectHolder.questionText.setText("根据对话内容，选择正确的句子填空，使对话意思完整、通顺。");
            // "itemSum" must arrive as a Double, as the JSON numbers in this map do, and sets how
            // many option buttons are built; a value above 26 runs past the letter table and
            // throws.
            int doubleValue = (int) ((Double) map.get("itemSum")).doubleValue();
            final String[] strArr = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
            // Old buttons are removed first because the holder may be reused for another question
            // with a different number of options.
            dialogSelectHolder.answerGroup.removeAllViews();
            // The stored answer in "op" is parsed as a whole number, so it must be digits; "0"
            // matches no button because button numbers start at 1, leaving nothing checked.
            int parseInt = Integer.parseInt("" + map.get("op"));
            for (int i2 = 0; i2 < doubleValue; i2++) {
                final int i3 = i2 + 1;
                RadioButton radioButton = new RadioButton(context);
                RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(-2, -2);
                int b = StatusBarUtil.dp2px(context, 5.0f);
                int b2 = StatusBarUtil.dp2px(context, 8.0f);
                layoutParams.setMargins(b, b2, b, b2);
                radioButton.setLayoutParams(layoutParams);
                radioButton.setText(strArr[i2]);
                radioButton.setTextSize(2, 16.0f);
                radioButton.setGravity(Gravity.CENTER_VERTICAL);
                radioButton.setPadding(b, 0, 0, 0);
                radioButton.setTextColor(context.getResources().getColor(R.color.text_black));
                radioButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Every button in the group is unchecked except the one tapped, so exactly
                        // one stays checked even though the buttons are added to the group in
                        // code.
                        int childCount = dialogSelectHolder.answerGroup.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            RadioButton radioButton = (RadioButton) dialogSelectHolder.answerGroup.getChildAt(i);
                            if (radioButton != view) {
                                radioButton.setChecked(false);
                            } else {
                                ((RadioButton) view).setChecked(true);
                            }
                        }
                        // The answer is recorded as the 1-based button number, so tapping "C"
                        // stores "3"; this is the same numbering "op" is compared against when the
                        // question is shown again.
                        examPagerActivity.recordAnswer(map, i, "" + i3);
                    }
                });
                // Clearing the group before each button is added drops any check left from an
                // earlier binding of this recycled holder; only the button whose number equals
                // "op" is checked afterwards.
                dialogSelectHolder.answerGroup.clearCheck();
                if (parseInt == i3) {
                    radioButton.setChecked(true);
                }
                dialogSelectHolder.answerGroup.addView(radioButton);
            }
        }
    }

    /**
     * Starts streaming playback through AliyunPlayerManager with the play auth fetched for this
     * audio id. The other player is stopped first so two sources never play at once.
     */
    static void playAudio(final Context context, final ExamPagerActivity examPagerActivity, final int i, final String str, String str2, final Map<String, Object> map) {
        AudioPlayer.getInstance().stop();
        AliyunPlayerManager.getInstance().play(context, str, str2, new AliyunPlayerManager.PlayerCallback() {
            @Override
            public void onError() {
                examPagerActivity.selectedIndex = -1;
                examPagerActivity.refreshAdapter();
                ToastUtils.showShortToast(context, "音频播放失败！");
            }

            @Override
            public void onStop() {
                examPagerActivity.selectedIndex = -1;
                examPagerActivity.refreshAdapter();
            }
        });
        // The selected index is set after playback is started so the adapter can mark item i as
        // playing; either callback resets it to -1 and refreshes again.
        examPagerActivity.selectedIndex = i;
        examPagerActivity.refreshAdapter();
    }

    /**
     * Binds a fill-in question shown as an image with an answer field. The field is not focusable,
     * so a tap opens the answer dialog instead of the soft keyboard.
     */
    static void bindImageFill(final Context context, final ExamPagerActivity examPagerActivity, final ImageFillHolder imageFillHolder, final int i, final Map<String, Object> map) {
        showOnlyChild(imageFillHolder.bottomLayout, (View) null);
        imageFillHolder.codeView.setText(map.get("code") + "、");
        imageFillHolder.codeView.setVisibility(View.VISIBLE);
        imageFillHolder.questionIdText.setVisibility(View.VISIBLE);
        TextView textView = imageFillHolder.questionIdText;
        StringBuilder sb = new StringBuilder();
        sb.append("试题编号：");
        sb.append((int) ((Double) map.get("id")).doubleValue());
        textView.setText(sb.toString());
        // A missing "image" turns into the text "null" before the URL is built, so the blank check
        // tests the built URL rather than the raw value.
        String buildWebUrl = ApiEndpoints.buildWebUrl("" + map.get("image"));
        if (!TextUtils2.isBlank(buildWebUrl)) {
            GlideApp.with(context).load(buildWebUrl).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(imageFillHolder.imageView);
        }
        imageFillHolder.answerInput.setEnabled(true);
        imageFillHolder.answerInput.setFocusable(false);
        imageFillHolder.answerInput.setFocusableInTouchMode(false);
        imageFillHolder.answerInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showAnswerDialog(context, examPagerActivity, map, i, (EditText) view);
            }
        });
        String str = "" + map.get("op");
        // An "op" of "0" means no answer yet and shows an empty field; any other value is shown as
        // the answer text.
        if (!"0".equals(str)) {
            imageFillHolder.answerInput.setText(str);
        } else {
            imageFillHolder.answerInput.setText("");
        }
    }

    /**
     * Plays a direct audio URL with AudioPlayer. Nothing happens when the map is null. The
     * streaming player is released first so only one player is active.
     */
    static void playAudioUrl(Context context, final ExamPagerActivity examPagerActivity, final int i, Map<String, Object> map, String str) {
        if (map != null) {
            final Context context2 = context;
            AliyunPlayerManager.getInstance().release();
            AudioPlayer.getInstance().play(str);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    examPagerActivity.selectedIndex = -1;
                    examPagerActivity.refreshAdapter();
                    ToastUtils.showShortToast(context2, "音频播放失败！");
                }

                @Override
                public void onStop() {
                    examPagerActivity.selectedIndex = -1;
                    examPagerActivity.refreshAdapter();
                }
            });
            // Marks item i as playing; the listener's error and stop callbacks clear the mark with
            // -1.
            examPagerActivity.selectedIndex = i;
            examPagerActivity.refreshAdapter();
        }
    }

    /**
     * Binds a fill-in question with a title from "sname", an image and an answer field opened
     * through the answer dialog; "op" is restored the same way as in bindImageFill.
     */
    static void bindImagePatchFill(final Context context, final ExamPagerActivity examPagerActivity, final ImageEditHolder imageEditHolder, final int i, final Map<String, Object> map) {
        showOnlyChild(imageEditHolder.bottomLayout, (View) null);
        imageEditHolder.codeView.setText(map.get("code") + "、");
        imageEditHolder.codeView.setVisibility(View.VISIBLE);
        imageEditHolder.questionView.setText("" + map.get("sname"));
        imageEditHolder.questionIdText.setVisibility(View.VISIBLE);
        TextView textView = imageEditHolder.questionIdText;
        StringBuilder sb = new StringBuilder();
        sb.append("试题编号：");
        sb.append((int) ((Double) map.get("id")).doubleValue());
        textView.setText(sb.toString());
        String buildWebUrl = ApiEndpoints.buildWebUrl("" + map.get("image"));
        if (!TextUtils2.isBlank(buildWebUrl)) {
            GlideApp.with(context).load(buildWebUrl).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(imageEditHolder.imageView);
        }
        imageEditHolder.answerInput.setEnabled(true);
        imageEditHolder.answerInput.setFocusable(false);
        imageEditHolder.answerInput.setFocusableInTouchMode(false);
        imageEditHolder.answerInput.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                showAnswerDialog(context, examPagerActivity, map, i, (EditText) view);
            }
        });
        String str = "" + map.get("op");
        if (!"0".equals(str)) {
            imageEditHolder.answerInput.setText(str);
        } else {
            imageEditHolder.answerInput.setText("");
        }
    }

    /**
     * Fetches a play auth for the question's "audioId" from "common/playAuth" without caching,
     * then starts playback with it. A null map or blank id shows a toast and makes no request.
     */
    static void requestPlayAuth(final Context context, final ExamPagerActivity examPagerActivity, final int i, final Map<String, Object> map) {
        Logger.d(map);
        if (map == null) {
            ToastUtils.showShortToast(context, "音频数据有误，播放失败！");
            return;
        }
        // A missing key becomes the text "null" through string concatenation, which isBlank
        // treats as blank.
        final String str = "" + map.get("audioId");
        if (TextUtils2.isBlank(str)) {
            ToastUtils.showShortToast(context, "音频audioId不存在，播放失败！");
            return;
        }
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("common/playAuth")).tag(context)).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)).params("videoId", str)).execute(new DialogCallback<Resp<String>>(context) {
            @Override
            public void onError(Response<Resp<String>> httpResponse) {
                ToastUtils.showShortToast(context, "音频秘钥获取失败，播放失败！");
            }

            @Override
            public void onSuccess(Response<Resp<String>> httpResponse) {
                Resp resp = httpResponse.body();
                // Only a response code of "0" counts as success; any other code shows the server's
                // message and plays nothing.
                if ("0".equals(resp.getCode())) {
                    playAudio(context, examPagerActivity, i, str, (String) resp.getData(), map);
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                }
            }
        });
    }

    /**
     * Binds a four-option choice question with a title and image. Blank options are hidden and
     * lose their click listener so a recycled holder keeps no listener from an earlier question.
     */
    static void bindImagePatchSelect(final Context context, final ExamPagerActivity examPagerActivity, final ImageChoice4Holder imageChoice4Holder, final int i, final Map<String, Object> map) {
        showOnlyChild(imageChoice4Holder.bottomLayout, (View) null);
        imageChoice4Holder.codeView.setText(map.get("code") + "、");
        imageChoice4Holder.codeView.setVisibility(View.VISIBLE);
        imageChoice4Holder.questionView.setText("" + map.get("sname"));
        String buildWebUrl = ApiEndpoints.buildWebUrl("" + map.get("image"));
        if (!TextUtils2.isBlank(buildWebUrl)) {
            GlideApp.with(context).load(buildWebUrl).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(imageChoice4Holder.imageView);
        }
        imageChoice4Holder.questionIdText.setVisibility(View.VISIBLE);
        TextView textView = imageChoice4Holder.questionIdText;
        StringBuilder sb = new StringBuilder();
        sb.append("试题编号：");
        sb.append((int) ((Double) map.get("id")).doubleValue());
        textView.setText(sb.toString());
        String str = "" + map.get("option1");
        if (!TextUtils2.isBlank(str)) {
            RadioButton radioButton = imageChoice4Holder.option1Button;
            radioButton.setText("A. " + str);
            imageChoice4Holder.option1Button.setVisibility(View.VISIBLE);
            imageChoice4Holder.option1Button.setOnClickListener(new View.OnClickListener() {
                // Each tap records the 1-based option number, matching the "op" values used below
                // to restore the check.
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "1");
                }
            });
        } else {
            imageChoice4Holder.option1Button.setVisibility(View.GONE);
            imageChoice4Holder.option1Button.setOnClickListener((View.OnClickListener) null);
        }
        String str2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(str2)) {
            RadioButton radioButton2 = imageChoice4Holder.option2Button;
            radioButton2.setText("B. " + str2);
            imageChoice4Holder.option2Button.setVisibility(View.VISIBLE);
            imageChoice4Holder.option2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "2");
                }
            });
        } else {
            imageChoice4Holder.option2Button.setVisibility(View.GONE);
            imageChoice4Holder.option2Button.setOnClickListener((View.OnClickListener) null);
        }
        String str3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(str3)) {
            RadioButton radioButton3 = imageChoice4Holder.option3Button;
            radioButton3.setText("C. " + str3);
            imageChoice4Holder.option3Button.setVisibility(View.VISIBLE);
            imageChoice4Holder.option3Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "3");
                }
            });
        } else {
            imageChoice4Holder.option3Button.setVisibility(View.GONE);
            imageChoice4Holder.option3Button.setOnClickListener((View.OnClickListener) null);
        }
        String str4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(str4)) {
            RadioButton radioButton4 = imageChoice4Holder.option4Button;
            radioButton4.setText("D. " + str4);
            imageChoice4Holder.option4Button.setVisibility(View.VISIBLE);
            imageChoice4Holder.option4Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "4");
                }
            });
        } else {
            imageChoice4Holder.option4Button.setVisibility(View.GONE);
            imageChoice4Holder.option4Button.setOnClickListener((View.OnClickListener) null);
        }
        // "0" clears the group for an unanswered question; values other than "0" to "4" leave the
        // buttons as they were.
        String str5 = "" + map.get("op");
        switch (str5) {
            case "0":
                imageChoice4Holder.answerGroup.clearCheck();
                return;
            case "1":
                imageChoice4Holder.option1Button.setChecked(true);
                return;
            case "2":
                imageChoice4Holder.option2Button.setChecked(true);
                return;
            case "3":
                imageChoice4Holder.option3Button.setChecked(true);
                return;
            case "4":
                imageChoice4Holder.option4Button.setChecked(true);
                return;
            default:
                return;
        }
    }

    /**
     * Binds an image choice question without a title text; options and the stored answer follow
     * the same rules as bindImagePatchSelect.
     */
    static void bindImageSelect(final Context context, final ExamPagerActivity examPagerActivity, final ImageChoiceGridHolder imageChoiceGridHolder, final int i, final Map<String, Object> map) {
        showOnlyChild(imageChoiceGridHolder.bottomLayout, (View) null);
        imageChoiceGridHolder.codeView.setText(map.get("code") + "、");
        imageChoiceGridHolder.codeView.setVisibility(View.VISIBLE);
        imageChoiceGridHolder.questionIdText.setVisibility(View.VISIBLE);
        TextView textView = imageChoiceGridHolder.questionIdText;
        StringBuilder sb = new StringBuilder();
        sb.append("试题编号：");
        sb.append((int) ((Double) map.get("id")).doubleValue());
        textView.setText(sb.toString());
        String buildWebUrl = ApiEndpoints.buildWebUrl("" + map.get("image"));
        if (!TextUtils2.isBlank(buildWebUrl)) {
            GlideApp.with(context).load(buildWebUrl).placeholder(R.mipmap.default_image).error(R.mipmap.default_image).into(imageChoiceGridHolder.imageView);
        }
        String str = "" + map.get("option1");
        if (!TextUtils2.isBlank(str)) {
            RadioButton radioButton = imageChoiceGridHolder.option1Button;
            radioButton.setText("A. " + str);
            imageChoiceGridHolder.option1Button.setVisibility(View.VISIBLE);
            imageChoiceGridHolder.option1Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "1");
                }
            });
        } else {
            imageChoiceGridHolder.option1Button.setVisibility(View.GONE);
            imageChoiceGridHolder.option1Button.setOnClickListener((View.OnClickListener) null);
        }
        String str2 = "" + map.get("option2");
        if (!TextUtils2.isBlank(str2)) {
            RadioButton radioButton2 = imageChoiceGridHolder.option2Button;
            radioButton2.setText("B. " + str2);
            imageChoiceGridHolder.option2Button.setVisibility(View.VISIBLE);
            imageChoiceGridHolder.option2Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "2");
                }
            });
        } else {
            imageChoiceGridHolder.option2Button.setVisibility(View.GONE);
            imageChoiceGridHolder.option2Button.setOnClickListener((View.OnClickListener) null);
        }
        String str3 = "" + map.get("option3");
        if (!TextUtils2.isBlank(str3)) {
            RadioButton radioButton3 = imageChoiceGridHolder.option3Button;
            radioButton3.setText("C. " + str3);
            imageChoiceGridHolder.option3Button.setVisibility(View.VISIBLE);
            imageChoiceGridHolder.option3Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "3");
                }
            });
        } else {
            imageChoiceGridHolder.option3Button.setVisibility(View.GONE);
            imageChoiceGridHolder.option3Button.setOnClickListener((View.OnClickListener) null);
        }
        String str4 = "" + map.get("option4");
        if (!TextUtils2.isBlank(str4)) {
            RadioButton radioButton4 = imageChoiceGridHolder.option4Button;
            radioButton4.setText("D. " + str4);
            imageChoiceGridHolder.option4Button.setVisibility(View.VISIBLE);
            imageChoiceGridHolder.option4Button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    ((RadioButton) view).setChecked(true);
                    examPagerActivity.recordAnswer(map, i, "4");
                }
            });
        } else {
            imageChoiceGridHolder.option4Button.setVisibility(View.GONE);
            imageChoiceGridHolder.option4Button.setOnClickListener((View.OnClickListener) null);
        }
        String str5 = "" + map.get("op");
        switch (str5) {
            case "0":
                imageChoiceGridHolder.answerGroup.clearCheck();
                return;
            case "1":
                imageChoiceGridHolder.option1Button.setChecked(true);
                return;
            case "2":
                imageChoiceGridHolder.option2Button.setChecked(true);
                return;
            case "3":
                imageChoiceGridHolder.option3Button.setChecked(true);
                return;
            case "4":
                imageChoiceGridHolder.option4Button.setChecked(true);
                return;
            default:
                return;
        }
    }

}
