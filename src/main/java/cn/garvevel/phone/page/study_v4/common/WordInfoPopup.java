/*
 * Shows a bottom popup three-fifths of the screen tall with one word's dictionary entry. The word
 * is trimmed of surrounding punctuation, looked up on the server, and shown with its translation
 * and UK and US phonetics. The constructor builds the window, binds the views and starts the
 * lookup; the views must be found before `showWordInfo` fills them. After a successful load one
 * pronunciation plays at once, chosen by the member's sound mode. Each phonetic also has a
 * tap-to-play icon that animates while the shared `AudioPlayer` plays and resets on stop or error.
 * Building the popup fades the activity to alpha 0.7, and `dismiss` restores it.
 */
package cn.garvevel.phone.page.study_v4.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.Map;

public class WordInfoPopup extends PopupWindow {

    private Activity activity;
    private Context context;
    private BaseApplication app;
    private String word;

    private View contentView;
    private LoadDataLayout loadLayout;
    private Button closeButton;
    private TextView wordName, translation, enPhonetic, usPhonetic;
    private ImageView enListen, usListen;

    /**
     * The order is required: `setupWindow` creates `contentView`, `setupViews` finds `loadLayout`
     * and the text views in it, and only then can the lookup start. Showing is left to `toggle`.
     */
    public WordInfoPopup(Activity activity, BaseApplication mApplication, String word) {
        this.activity = activity;
        this.context = activity;
        this.app = mApplication;
        this.word = word;
        setupWindow();
        setupViews();
        loadWordInfo();
    }

    private void setupWindow() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.study_dialog_word_info_v4, null);

        int w = StatusBarUtil.getScreenWidth(activity);
        // Divides before multiplying; for example, a 1920 px screen gives 384 * 3 = 1152 px.
        int h = StatusBarUtil.getScreenHeight(activity) / 5 * 3;

        this.setContentView(contentView);
        this.setWidth(w);
        this.setHeight(h);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setTouchable(true);
        this.update();
        BitmapDrawable dw = new BitmapDrawable();
        this.setBackgroundDrawable(dw);
        this.setAnimationStyle(R.style.popWindow_animation);

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private void setupViews() {
        loadLayout = contentView.findViewById(R.id.mLoadDataLayout);
        // A retry repeats the same lookup for the same word.
        loadLayout.setOnRetryListener((v, s) -> onRetry(v, s));

        closeButton = contentView.findViewById(R.id.toClose);
        closeButton.setOnClickListener(v -> onCloseClick(v));

        wordName = contentView.findViewById(R.id.wname);
        translation = contentView.findViewById(R.id.translation);
        enPhonetic = contentView.findViewById(R.id.enPhonetic);
        enListen = contentView.findViewById(R.id.enListen);
        usPhonetic = contentView.findViewById(R.id.usPhonetic);
        usListen = contentView.findViewById(R.id.usListen);
    }

    private void onRetry(View v, int s) {
        loadWordInfo();
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    /**
     * Only a success code with non-empty data leaves the LOADING state. A failure, a non-zero code
     * or empty data leaves the spinner showing.
     */
    private void loadWordInfo() {
        // loading
        loadLayout.setStatus(LoadDataLayout.LOADING);
        // strip leading and trailing non-alphanumeric characters
        String wname = word.replaceAll("^[^a-zA-Z0-9]+|[^a-zA-Z0-9]+$", "");
        com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("common/findWordByName"))
                .tag(this);
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpRequest.params("wname", wname);
        //noinspection unchecked
        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        // content
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        showWordInfo(data);
                    }
                }
            }

        });
    }

    private void showWordInfo(final Map<String, Object> data) {
        // Missing keys are shown as the text "null" because of the string concatenation.
        wordName.setText("" + data.get("wname"));
        translation.setText("" + data.get("translation"));
        // The 英 and 美 prefixes label the UK and US phonetics.
        enPhonetic.setText("英" + data.get("enPhonetic"));
        enListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio("" + data.get("enAudio0"), enListen);
            }
        });
        usPhonetic.setText("美" + data.get("usPhonetic"));
        usListen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAudio("" + data.get("usAudio0"), usListen);
            }
        });
        // A sound mode of 1 autoplays the UK recording; every other value plays the US one.
        if (app.session.getMemberInfo().getSoundMode() == 1) {
            playAudio("" + data.get("enAudio0"), enListen);
        } else {
            playAudio("" + data.get("usAudio0"), usListen);
        }
    }

    /**
     * Streams a recording through the server's MP3 endpoint. The endpoint takes the user id and
     * the file name, URL-encoded with `Uri.encode`. While audio plays, the icon switches to an
     * animation; the player listener restores the static icon on stop or error. A blank file name
     * only shows a toast.
     */
    private void playAudio(String fileName, final ImageView imageView) {
        if (!TextUtils2.isBlank(fileName)) {
            String playUrl = ApiEndpoints.buildApiUrl("download/playMP3") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(fileName);
            AudioPlayer.getInstance().play(playUrl);
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {

                @Override
                public void onError() {
                    ToastUtils.showShortToast(context, "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The cast needs `play_anim_btn` to be an animation-list drawable; the listener is set
            // before the animation starts.
            imageView.setImageResource(R.drawable.play_anim_btn);
            ((AnimationDrawable) imageView.getDrawable()).start();
        } else {
            ToastUtils.showShortToast(context, "音频文件不存在!");
        }
    }

    /**
     * Restores the activity window's alpha to 1 after the normal dismissal, so the fade from
     * `setupWindow` is undone on every close.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Shows the popup at the bottom of the parent's window, or closes it if it is already showing.
     */
    public void toggle(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }
}
