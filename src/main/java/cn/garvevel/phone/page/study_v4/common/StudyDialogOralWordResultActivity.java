/*
 * Fetches and shows a read-aloud scoring result, either for a speech text (TYPE_SPEECH) or for a
 * word (TYPE_WORD). onCreate reads the type and ids from the intent, binds views, then loadResult
 * posts to the endpoint for that type while driving LoadDataLayout through its loading, success
 * and error states. A retry from that layout reruns loadResult. On success, showSpeechResult fills
 * in the overall score, star rating and three weighted percentage bars, then adds one row per
 * scored subword. Rows scoring below 8 get a button whose click runs openVideoForPhonetic, which
 * looks the text up as a phonetic and opens StudyDialogOralResultVideoActivity with the returned
 * map.
 */
package cn.garvevel.phone.page.study_v4.common;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 跟读结果：区分学习语流和学习单词两种类型，按类型请求对应接口，然后UI相应变化显示
 */
public class StudyDialogOralWordResultActivity extends BaseActivity {
    /**
     * Intent extra key for the study type. Its value should be TYPE_SPEECH or TYPE_WORD, and it
     * selects both the endpoint and the request parameters in loadResult.
     */
    public static final String EXTRA_STUDY_TYPE = "study_type";
    public static final int TYPE_SPEECH = 1;
    public static final int TYPE_WORD = 2;

    private LoadDataLayout loadDataLayout;
    private ImageView closeButton;//关闭按钮

    private TextView sampleView;//单词or语句
    private TextView userTextView;
    private AppCompatRatingBar ratingBar;
    private TextView scoreView;//得分

    // 完整度
    private View integrityBar;
    private LinearLayout integrityNoBar;
    private TextView integrityText;

    //流畅度
    private View fluencyBar;
    private LinearLayout fluencyNoBar;
    private TextView fluencyText;

    //准确度
    private View pronunciationBar;
    private LinearLayout pronunciationNoBar;
    private TextView pronunciationText;

    //分割内容区域
    private TextView errorText;//分数过低
    private LinearLayout resultContainer;//分词容器

    /**
     * Also the fallback in readIntentExtras when the extra is absent.
     */
    private int studyType = TYPE_SPEECH;
    /**
     * Sent only for TYPE_SPEECH. wordId and lessonId are sent only for TYPE_WORD.
     */
    private String speechId;
    private String wordId;
    private String lessonId;

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                // Retries with the same type and ids read at creation.
                loadResult();
            }
        });
        closeButton = (ImageView) findViewById(R.id.toClose);
        sampleView = (TextView) findViewById(R.id.sample);
        userTextView = (TextView) findViewById(R.id.usertext);

        ratingBar = (AppCompatRatingBar) findViewById(R.id.mRatingBar);
        scoreView = (TextView) findViewById(R.id.score);

        //完整度
        integrityBar = findViewById(R.id.integrityView);
        integrityNoBar = (LinearLayout) findViewById(R.id.integrityNoView);
        integrityText = (TextView) findViewById(R.id.integrity);

        //流畅度
        fluencyBar = findViewById(R.id.fluencyView);
        fluencyNoBar = (LinearLayout) findViewById(R.id.fluencyNoView);
        fluencyText = (TextView) findViewById(R.id.fluency);

        //准确度(发音)
        pronunciationBar = findViewById(R.id.pronunciationView);
        pronunciationNoBar = (LinearLayout) findViewById(R.id.pronunciationNoView);
        pronunciationText = (TextView) findViewById(R.id.pronunciation);

        errorText = (TextView) findViewById(R.id.testResError);

        //内容区域
        resultContainer = (LinearLayout) findViewById(R.id.yinbiaoRes);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //加载顶部样式
        ImageView topIcon = (ImageView) findViewById(R.id.oralTop);
        int width = StatusBarUtil.getScreenWidth(this);
        // Keeps the header image at a 690:249 aspect ratio across the full screen width. For
        // example, a width of 1080 gives 1080 * 249 / 690 = 389 px, using integer division.
        int height = width * 249 / 690;
        ViewGroup.LayoutParams layoutParams = topIcon.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        topIcon.setLayoutParams(layoutParams);
    }

    /**
     * Posts the subword text as "pname" to phonetic/findByPname. toSpeechSkill is the button that
     * was tapped, so that its row can be restyled from the response.
     */
    private void openVideoForPhonetic(final String pname,LinearLayout toSpeechSkill) {
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("phonetic/findByPname"))
                .tag(this).cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("pname", pname)
                .execute(new DialogCallback<Resp<Map<String, Object>>>(StudyDialogOralWordResultActivity.this) {
                    //请求成功
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> nodata = response.body();
                        String code = nodata.getCode();
                        if ("0".equals(code)) {
                            Map<String, Object> phonetic = nodata.getData();
                            // Code "0" with null data does nothing.
                            if (phonetic != null) {//跳转音标视频
                                Intent intent = new Intent(StudyDialogOralWordResultActivity.this, StudyDialogOralResultVideoActivity.class);
                                // Stored under the "videoInfo" key that
                                // StudyDialogOralResultVideoActivity reads. The cast requires the
                                // returned map's runtime class to implement Serializable.
                                intent.putExtra("videoInfo", (Serializable) phonetic);
                                StudyDialogOralWordResultActivity.this.startActivity(intent);
                            }

                        } else if ("200".equals(code)) {
                            // Code "200" only grays the tapped button. Its click listener stays
                            // attached.
                            toSpeechSkill.setBackgroundResource(R.drawable.bg_btn_gray_corner);
                        } else {
                            ToastUtils.showShortToast(context, nodata.getMsg());
                        }
                    }

                    //请求失败
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(null, response);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_dialog_oral_word_result_v4);
        // Sizes the window to full width and to the height of its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The ids must be read before loadResult, and initView must run before it too, because
        // loadResult uses loadDataLayout.
        readIntentExtras();
        initView();
        loadResult();
    }

    private void showSpeechResult(Map<String, Object> speechResult) {
        if (speechResult != null) {
            String sample = "" + speechResult.get("sample");
            String usertext = "" + speechResult.get("usertext");
            sampleView.setText(sample);
            userTextView.setText(usertext);

            // The direct casts require every numeric field to arrive as a Double. An Integer would
            // throw ClassCastException, and a missing value would throw NullPointerException on
            // unboxing.
            double score = (double) speechResult.get("score");
            ratingBar.setNumStars(5);//设置星星数量
            ratingBar.setStepSize(0);//设置每次可评的分数间隔，1则为最小评1颗星
            // Maps the 0–100 score onto 5 stars. For example, a score of 84 gives 84 / 100 * 5 =
            // 4.2 stars.
            ratingBar.setRating((float) (score / 100D * 5D));//设置默认评星
            // Prints the double as is, so a score of 84 shows as "84.0".
            scoreView.setText(score + "");

            //完整度
            double integrity = (double) speechResult.get("integrity");
            LinearLayout.LayoutParams layoutParamsInt = (LinearLayout.LayoutParams) integrityBar.getLayoutParams();
            // Each bar is a filled and an empty view sharing a LinearLayout. The filled weight is
            // min(value, 100) and the empty weight is max(100 - value, 0), so values in 0–100 fill
            // that percentage. For example, 72.5 gives weights 72.5 and 27.5, and 120 gives 100
            // and 0.
            layoutParamsInt.weight = (float) integrity > 100 ? 100 : (float) integrity;
            integrityBar.setLayoutParams(layoutParamsInt);

            LinearLayout.LayoutParams layoutParamsInt1 = (LinearLayout.LayoutParams) integrityNoBar.getLayoutParams();
            double no_integrity = 100 - integrity;
            layoutParamsInt1.weight = no_integrity < 0 ? 0 : (float) no_integrity;
            integrityNoBar.setLayoutParams(layoutParamsInt1);
            // Shows the raw double, so 80 appears as "80.0%".
            integrityText.setText(integrity + "%");

            //流畅度
            double fluency = (double) speechResult.get("fluency");
            LinearLayout.LayoutParams layoutParamsFlu = (LinearLayout.LayoutParams) fluencyBar.getLayoutParams();
            layoutParamsFlu.weight = (float) fluency > 100 ? 100 : (float) fluency;
            fluencyBar.setLayoutParams(layoutParamsFlu);

            LinearLayout.LayoutParams layoutParamsFlu1 = (LinearLayout.LayoutParams) fluencyNoBar.getLayoutParams();
            double no_fluency = 100 - fluency;
            layoutParamsFlu1.weight = no_fluency < 0 ? 0 : (float) no_fluency;
            fluencyNoBar.setLayoutParams(layoutParamsFlu1);
            fluencyText.setText(fluency + "%");

            //发音准确度
            double pronunciation = (double) speechResult.get("pronunciation");
            LinearLayout.LayoutParams layoutParamsPro = (LinearLayout.LayoutParams) pronunciationBar.getLayoutParams();
            layoutParamsPro.weight = (float) pronunciation > 100 ? 100 : (float) pronunciation;
            pronunciationBar.setLayoutParams(layoutParamsPro);

            LinearLayout.LayoutParams layoutParamsPro1 = (LinearLayout.LayoutParams) pronunciationNoBar.getLayoutParams();
            double no_pronunciation = 100 - pronunciation;
            layoutParamsPro1.weight = no_pronunciation < 0 ? 0 : (float) no_pronunciation;
            pronunciationNoBar.setLayoutParams(layoutParamsPro1);
            pronunciationText.setText(pronunciation + "%");
            // A score below 50 or a blank sample hides the per-word breakdown and shows only the
            // error text.
            if (score < 50 || TextUtils2.isBlank("" + speechResult.get("sample"))) {//评分低于50
                errorText.setVisibility(View.VISIBLE);
                resultContainer.setVisibility(View.GONE);
            } else {
                errorText.setVisibility(View.GONE);
                resultContainer.setVisibility(View.VISIBLE);
                List<Map<String, Object>> words = (List<Map<String, Object>>) speechResult.get("words");
                if (words != null && words.size() > 0) {
                    for (int i = 0; i < words.size(); i++) {
                        Map<String, Object> word = words.get(i);
                        // The JSON number arrives as a double and is narrowed to int, so 2.0
                        // becomes 2. Only type 2 gets per-subword rows. Every other type takes the
                        // default branch and adds a label.
                        int type = (int) (double) word.get("type");
                        switch (type) {
                            case 2://正常词
                                List<Map<String, Object>> subwords = (List<Map<String, Object>>) word.get("subwords");
                                if (subwords != null && subwords.size() > 0) {
                                    for (int k = 0; k < subwords.size(); k++) {
                                        // One row is inflated per subword and added to the
                                        // container even when its text is "sil". Such a row keeps
                                        // whatever text and visibility the layout file gives it.
                                        View view = LayoutInflater.from(this).inflate(R.layout.study_dialog_oral_other_result_02_v4, null);
                                        TextView subTxt = view.findViewById(R.id.subtext);
                                        TextView subRes = view.findViewById(R.id.subRes);
                                        LinearLayout toSpeechSkill = view.findViewById(R.id.toSpeechSkill);//跳转到口语技巧课
                                        View progressView = view.findViewById(R.id.progressView);
                                        View progressNoView = view.findViewById(R.id.progressNoView);
                                        Map<String, Object> subword = subwords.get(k);
                                        String subtext = "" + subword.get("subtext");
                                        if (!"sil".equals(subtext)) {//静音文本不填充内容
                                            subTxt.setText(subtext);
                                            // The skill button is shown in speech mode and hidden
                                            // in word mode. Its listener below is attached in both
                                            // modes.
                                            if (studyType == TYPE_SPEECH) {//跟读学习文本
                                                toSpeechSkill.setVisibility(View.VISIBLE);
                                            } else if (studyType == TYPE_WORD) {//单词详情
                                                toSpeechSkill.setVisibility(View.GONE);
                                            }

                                            // Sorts the subword score into fixed bands. 8 or more
                                            // is green with a full bar and no click. From 4 up to
                                            // below 8 is yellow with bar weights 60/40. Below 4 is
                                            // red with weights 20/80. For example, 6.5 falls in
                                            // the yellow band. The bar weights come from the band,
                                            // not from the exact score.
                                            double score1 = (double) subword.get("score");
                                            if (score1 >= 8) {
                                                subRes.setText("发音优秀 继续保持");
                                                subRes.setTextColor(getResources().getColor(R.color.green));
                                                toSpeechSkill.setBackgroundResource(R.drawable.bg_btn_gray_corner);
                                                toSpeechSkill.setOnClickListener(null);

                                                progressView.setBackgroundColor(getResources().getColor(R.color.green));
                                                LinearLayout.LayoutParams layoutParamsProgress = (LinearLayout.LayoutParams) progressView.getLayoutParams();
                                                layoutParamsProgress.weight = 100;
                                                progressView.setLayoutParams(layoutParamsProgress);

                                                LinearLayout.LayoutParams layoutParamsProgressNo = (LinearLayout.LayoutParams) progressNoView.getLayoutParams();
                                                layoutParamsProgressNo.weight = 0;
                                                progressNoView.setLayoutParams(layoutParamsProgressNo);
                                            } else if (score1 >= 4) {
                                                subRes.setText("发音正常 有待提高");
                                                subRes.setTextColor(getResources().getColor(R.color.yellow));
                                                toSpeechSkill.setBackgroundResource(R.drawable.bg_btn_yellow_corner);
                                                toSpeechSkill.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        // subtext is passed as the phonetic name to look up.
                                                        // This row's own button is passed so that a "200"
                                                        // reply grays only this row.
                                                        openVideoForPhonetic(subtext,toSpeechSkill);
                                                    }
                                                });

                                                progressView.setBackgroundColor(getResources().getColor(R.color.yellow));
                                                LinearLayout.LayoutParams layoutParamsProgress = (LinearLayout.LayoutParams) progressView.getLayoutParams();
                                                layoutParamsProgress.weight = 60;
                                                progressView.setLayoutParams(layoutParamsProgress);

                                                LinearLayout.LayoutParams layoutParamsProgressNo = (LinearLayout.LayoutParams) progressNoView.getLayoutParams();
                                                layoutParamsProgressNo.weight = 40;
                                                progressNoView.setLayoutParams(layoutParamsProgressNo);
                                            } else {
                                                subRes.setText("发音失败 纠正发音");
                                                subRes.setTextColor(getResources().getColor(R.color.red_d54448));
                                                toSpeechSkill.setBackgroundResource(R.drawable.bg_btn_red_corner);
                                                toSpeechSkill.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View view) {
                                                        openVideoForPhonetic(subtext,toSpeechSkill);
                                                    }
                                                });

                                                progressView.setBackgroundColor(getResources().getColor(R.color.red_d54448));
                                                LinearLayout.LayoutParams layoutParamsProgress = (LinearLayout.LayoutParams) progressView.getLayoutParams();
                                                layoutParamsProgress.weight = 20;
                                                progressView.setLayoutParams(layoutParamsProgress);

                                                LinearLayout.LayoutParams layoutParamsProgressNo = (LinearLayout.LayoutParams) progressNoView.getLayoutParams();
                                                layoutParamsProgressNo.weight = 80;
                                                progressNoView.setLayoutParams(layoutParamsProgressNo);
                                            }
                                        }
                                        resultContainer.addView(view);
                                    }
                                } else {
                                    // An entry of type 2 without subwords hides the whole
                                    // container, including rows already added for earlier words.
                                    resultContainer.setVisibility(View.GONE);
                                }
                                break;
                            default:
                                // Non-type-2 entries get a plain 14sp label with 5dp vertical
                                // margins. Types 0, 1, 3 and 5 get a text. Any other type, such as
                                // 4, adds an empty TextView.
                                TextView textView = new TextView(this);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                textView.setTextColor(getResources().getColor(R.color.text_black));
                                LinearLayout.LayoutParams layoutParamsTxt = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                                layoutParamsTxt.rightMargin = 0;//外边距
                                layoutParamsTxt.leftMargin = 0;
                                layoutParamsTxt.topMargin = StatusBarUtil.dp2px(this, 5);
                                layoutParamsTxt.bottomMargin = StatusBarUtil.dp2px(this, 5);
                                textView.setLayoutParams(layoutParamsTxt);
                                if (type == 0) {
                                    textView.setText("多词");
                                } else if (type == 1) {
                                    textView.setText("漏词");
                                } else if (type == 5) {
                                    textView.setText("重复词");
                                } else if (type == 2) {
                                    textView.setText("正常词");
                                } else if (type == 3) {
                                    textView.setText("错误词");
                                }
                                resultContainer.addView(textView);
                                break;
                        }
                    }
                }
            }
        }
    }

    private void readIntentExtras() {
        // A missing type extra falls back to TYPE_SPEECH.
        studyType = getIntent().getIntExtra(EXTRA_STUDY_TYPE, TYPE_SPEECH);
        speechId = getIntent().getStringExtra("speechId");//学习语流用的传递
        wordId = getIntent().getStringExtra("wordId");//现在单词详情传递
        lessonId = getIntent().getStringExtra("lessonId");
    }

    private void loadResult() {
        String url = "speech/speechDetail";
        // Any study type other than TYPE_WORD keeps the speech endpoint. A type other than the two
        // constants also sends no id parameters.
        if (studyType == TYPE_SPEECH) {
        } else if (studyType == TYPE_WORD) {
            url = "phonetic/findResult";
        }
        loadDataLayout.setStatus(LoadDataLayout.LOADING);//请求中
        // Tagged with this activity. Caching is off so that each load and retry hits the server.
        com.lzy.okgo.request.base.Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(url)).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        if (studyType == TYPE_SPEECH) {
            request.params("speechId", speechId);
        } else if (studyType == TYPE_WORD) {
            request.params("wordId", wordId);
            request.params("lessonId", lessonId);
        }
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(StudyDialogOralWordResultActivity.this) {
            //请求成功
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> nodata = response.body();
                if ("0".equals(nodata.getCode())) {
                    Map<String, Object> speechResult = nodata.getData();
                    // The layout is set to success for code "0" even when the data is null. In
                    // that case nothing is rendered.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);//请求成功
                    if (speechResult != null) {
                        showSpeechResult(speechResult);
                    }
                } else {
                    // The error status makes the retry path available, and the toast shows the
                    // server message.
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);//请求失败
                    ToastUtils.showShortToast(context, nodata.getMsg());
                }
            }

            //请求失败
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // Unlike the video activity, this passes the load layout, so transport failures
                // also update its status.
                handleRequestError(loadDataLayout, response);
            }
        });
    }
}
