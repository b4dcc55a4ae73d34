/*
 * Shows the per-word detail of one word-study report, in one of five study modes chosen by the
 * "studyType" intent extra. onCreate reads the extras, sets up the toolbar title and the loading
 * layout, then posts the report id and mode to the server. On success the returned "detailList"
 * rows go into detailList, and setupAdapter picks the row layout and bind method for the mode. The
 * bind methods turn each row map into texts and colours. The two choice modes share resetOptions,
 * showCorrectOption and showWrongOption to colour their four option cards, and the three audio
 * modes share playAudio, which uses a single AudioPlayer instance.
 */
package cn.garvevel.phone.page.report_v4.word.study;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学习单词报告详情
 *
 */
public class ReportWordStudyDetailActivity extends BaseActivity {
    /**
     * Wraps the list and switches between its loading, success, empty and error views;
     * loadReportDetail sets its status and initView wires its retry button back to
     * loadReportDetail.
     */
    private LoadDataLayout loadDataLayout;
    private ListView listView;
    /**
     * Stays null until a successful load calls setupAdapter, and also stays null when studyType
     * matches none of the five cases there.
     */
    private QuickAdapter adapter;

    private Toolbar toolbar;
    private TextView titleView;

    /**
     * Report summary passed in by the caller; only its "id" entry is read here, as the reportId
     * for the detail request.
     */
    private Map<String, Object> reportMap;
    /**
     * Row data for the list, filled only by loadReportDetail with the server's "detailList" rows;
     * the adapters are built over this list, and each row is a map of field name to value.
     */
    private List<Map<String, Object>> detailList = new ArrayList<>();
    //学习模式
    private int studyType = 2;


    /**
     * The order of steps matters: studyType is read before initToolbar so that the title can
     * follow the mode, and initView runs before loadReportDetail because the request sets the
     * status of loadDataLayout, which initView looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_word_study_detail_v4);
        studyType = getIntent().getIntExtra("studyType", 2);
        // The cast needs the extra to be a serialisable Map; a missing extra gives null here and
        // loadReportDetail then fails on reportMap.get.
        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
        initToolbar();
        initView();
        loadReportDetail();
    }

    /**
     * Posts the report id and study mode without using the cache, and moves loadDataLayout from
     * LOADING to SUCCESS, EMPTY or ERROR. Network and parse failures go to handleRequestError in
     * BaseActivity.
     */
    private void loadReportDetail() {
        // The id must arrive as a Double, as the numeric entries of maps parsed from JSON usually
        // do; the double-to-int cast drops the fraction, so 12.0 is sent as "12". Any other type
        // throws ClassCastException.
        String id = (int)((double) reportMap.get("id")) + "";
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // The chain of casts keeps the PostRequest type through the builder calls; tagging with
        // this ties the request to the activity so that it can be looked up or cancelled by that
        // tag.
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo
                .post(ApiEndpoints.buildApiUrl("studyWordReport/reportDetail"))
                .tag(this))
                .params("reportId", id))
                .params("studyType", studyType))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> body = response.body();
                // Only code "0" counts as success; any other code shows the error view, even if
                // data came with it.
                if ("0".equals(body.getCode())) {
                    Map<String, Object> data = body.getData();
                    // A null or empty data map changes no status, so the layout stays in whatever
                    // state it was set to before this point.
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The cast assumes "detailList" was parsed into an ArrayList of maps; each
                        // element then becomes one list row.
                        ArrayList<Map<String, Object>> remList = (ArrayList<Map<String, Object>>) data.get("detailList");
                        if (remList != null && remList.size() > 0) {
                            // Rows are added to the existing list rather than replacing it, and
                            // setupAdapter then builds a new adapter over the list.
                            detailList.addAll(remList);
                            setupAdapter();
                        } else {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    }
                } else {
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadDataLayout, response);
            }
        });
    }

    /**
     * Only the load-state layout is found here; the ListView is looked up later, in setupAdapter,
     * once rows exist.
     */
    private void initView() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int retryTime) {
                // A retry reruns the whole request, including the LOADING status.
                loadReportDetail();
            }
        });
    }

    /**
     * Chooses the row layout and bind method from studyType: 2 for the marked-memory rows, 3 for
     * listen-and-write, 4 for write from meaning, 6 for the word-to-meaning choice and 7 for the
     * listen-and-choose choice. Any other value leaves adapter null, so the list gets no adapter.
     */
    private void setupAdapter() {
        listView = findViewById(R.id.mListView);
        switch (studyType) {
            case 2:
                // QuickAdapter calls convert for each visible row and supplies a helper holding
                // that row's views; the helper may carry a reused row view, so each bind method
                // must set every view it changes.
                adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_word_study_detail_remember_item_v4, detailList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                        bindMarkItem(helper, item);
                    }
                };
                break;
            case 3:
                adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_word_study_detail_listen_item_v4, detailList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                        bindListenItem(helper, item);
                    }
                };
                break;
            case 4:
                adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_word_study_detail_write_item_v4, detailList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                        bindWriteItem(helper, item);
                    }
                };
                break;
            case 6:
                adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_word_study_detail_transen_item_v5, detailList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                        bindTransEnItem(helper, item);
                    }
                };
                break;
            case 7:
                adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_word_study_detail_listench_item_v5, detailList) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, final Map<String, Object> item) {
                        bindListenChoiceItem(helper, item);
                    }
                };
                break;
        }
        listView.setAdapter(adapter);
    }

    /**
     * Binds a listen-and-choose row: a play button for the English audio, a numbered label and
     * options A to D. It then colours the options from the user's choice "op" and the key
     * "rightOption", which are both 1 to 4 in the cases the option helpers handle.
     */
    private void bindListenChoiceItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setOnClickListener(R.id.questionListen, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //播放音频
                String url = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(item.get("enAudio")));
                playAudio((ImageView) v, url);
            }
        });
        // getPosition is zero-based, so the first row shows "1、".
        helper.setText(R.id.wname, (helper.getPosition() + 1) + "、");

        helper.setText(R.id.option01, "A、" + item.get("option1"));
        helper.setText(R.id.option02, "B、" + item.get("option2"));
        helper.setText(R.id.option03, "C、" + item.get("option3"));
        helper.setText(R.id.option04, "D、" + item.get("option4"));

        // Every row is reset first, because a reused row view may still carry the green or red
        // colouring of the row it showed before.
        resetOptions(helper);
        // Both values need to be Doubles, like every numeric field read in this class, and are cut
        // to int. Example: rightOption 3.0 and op 2.0 give 3 and 2, so B turns red and C turns
        // green.
        int rightOption = (int) ((double) item.get("rightOption"));
        int op = (int) ((double) item.get("op"));
        // On a wrong answer, the chosen option is marked red and the right one green. An op of 0
        // keeps all four options neutral.
        if (op != rightOption) {
            showWrongOption(helper, op);
            if (op != 0) {
                showCorrectOption(helper, rightOption);
            }
        } else {
            // A right answer is shown only by the green option; no card is red.
            showCorrectOption(helper, rightOption);
        }
    }

    //听写模式绑定每一项数据
    private void bindListenItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        // Clicking the play icon builds a download URL for the row's "usAudio0" path and passes
        // the clicked ImageView to playAudio, which animates it.
        helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放音频
                String url = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(item.get("usAudio0")));
                playAudio((ImageView) view, url);
            }
        });

        // Concatenating with "" turns a missing value into the text "null" rather than throwing.
        helper.setText(R.id.usPhonetic, item.get("usPhonetic") + "");
        helper.setText(R.id.translation, item.get("translation") + "");
        helper.setText(R.id.wname, item.get("wname") + "");
        // A res of 1 means the word was written correctly; any other value, including 0, takes the
        // wrong branch.
        int res = (int) ((double) item.get("res"));
        if (res == 1) {
            // For a right answer the input line shows the word itself rather than the user's
            // "input" field.
            helper.setText(R.id.input, item.get("wname") + "");
            helper.setTextColor(R.id.res, getResources().getColor(R.color.green));
            helper.setText(R.id.res, getResources().getString(R.string.right_bg));
            // The row's score is shown as "+1" for a right answer and "+0" otherwise.
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColorRes(R.id.jiyidou, R.color.green);
        } else {
            String input = item.get("input") + "";
            // A blank input is shown as a placeholder text meaning not done, so an unanswered word
            // can be told apart from a wrong one.
            helper.setText(R.id.input, TextUtils2.isBlank(input) ? "未完成" : input);
            helper.setTextColor(R.id.res, getResources().getColor(R.color.red));
            helper.setText(R.id.res, getResources().getString(R.string.wrong_bg));
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColorRes(R.id.jiyidou, R.color.red);
        }
    }

    /**
     * Binds a marked-memory row: a coloured label from "markTypeNum", the meaning and spelling
     * results, each with a right or wrong icon, and the score. The score is "+1" only when both
     * checks passed.
     */
    private void bindMarkItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        int markType = (int) ((double) item.get("markTypeNum"));
        // Only markTypeNum 1 to 5 set the label; any other value leaves the label text and
        // background as the layout or a reused row left them.
        switch (markType) {
            case 1:
                helper.setText(R.id.markType, "牢记");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.blue));
                break;
            case 2:
                helper.setText(R.id.markType, "记得");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.green));
                break;
            case 3:
                helper.setText(R.id.markType, "有印象－记对了");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.orange));
                break;
            case 4:
                helper.setText(R.id.markType, "有印象－记错了");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.red));
                break;
            case 5:
                helper.setText(R.id.markType, "去学习");
                helper.setBackgroundColor(R.id.markType, getResources().getColor(R.color.yellow));
                break;
        }
        helper.setText(R.id.wname, item.get("wname") + "");
        helper.setText(R.id.translation, item.get("translation") + "");
        helper.setText(R.id.transRes, item.get("transRes") + "");
        // trans == 1 means the meaning check passed; every other value shows the wrong icon in
        // red.
        int trans = (int) ((double) item.get("trans"));
        if (trans == 1) {
            helper.setText(R.id.trans, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.trans, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.trans, getResources().getColor(R.color.red));
        }

        helper.setText(R.id.spellRes, item.get("spellRes") + "");

        // Same rule as trans, for the spelling check.
        int spell = (int) ((double) item.get("spell"));
        if (spell == 1) {
            helper.setText(R.id.spell, getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.spell, getResources().getString(R.string.wrong_bg));
            helper.setTextColor(R.id.spell, getResources().getColor(R.color.red));
        }

        // Both checks must be 1 for the row to score: trans 1 with spell 0 shows "+0" in text_red.
        if (trans == 1 && spell == 1) {
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_green));
        } else {
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColor(R.id.jiyidou, getResources().getColor(R.color.text_red));
        }
    }

    //默写模式绑定每一项数据
    private void bindWriteItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        helper.setOnClickListener(R.id.studyPlayer, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放音频
                String url = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(item.get("usAudio0")));
                playAudio((ImageView) view, url);
            }
        });
        helper.setText(R.id.translation, item.get("translation") + "");
        helper.setText(R.id.wname, item.get("wname") + "");

        // A res of 1 shows the correct word in green with "+1"; any other value shows the user's
        // input, or the placeholder when it is blank, in red with "+0".
        int res = (int) ((double) item.get("res"));
        if (res == 1) {
            helper.setText(R.id.input, item.get("wname") + "");
            helper.setTextColor(R.id.res, getResources().getColor(R.color.green));
            helper.setText(R.id.res, getResources().getString(R.string.right_bg));
            helper.setText(R.id.jiyidou, "+1");
            helper.setTextColorRes(R.id.jiyidou, R.color.green);
        } else {
            String input = item.get("input") + "";
            helper.setText(R.id.input, TextUtils2.isBlank(input) ? "未完成" : input);
            helper.setTextColor(R.id.res, getResources().getColor(R.color.red));
            helper.setText(R.id.res, getResources().getString(R.string.wrong_bg));
            helper.setText(R.id.jiyidou, "+0");
            helper.setTextColorRes(R.id.jiyidou, R.color.red);
        }
    }

    /**
     * Binds a word-to-meaning choice row. It works like bindListenChoiceItem, but puts the number
     * and the word together in the wname view and sets no audio button.
     */
    private void bindTransEnItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        // Example: the third row with the word "apple" shows "3、apple".
        helper.setText(R.id.wname, (helper.getPosition() + 1) + "、" + item.get("wname") + "");

        helper.setText(R.id.option01, "A、" + item.get("option1"));
        helper.setText(R.id.option02, "B、" + item.get("option2"));
        helper.setText(R.id.option03, "C、" + item.get("option3"));
        helper.setText(R.id.option04, "D、" + item.get("option4"));

        resetOptions(helper);
        int rightOption = (int) ((double) item.get("rightOption"));
        int op = (int) ((double) item.get("op"));
        // The option colouring follows the same rule as bindListenChoiceItem: a wrong choice is
        // red and the key green, op 0 leaves all four neutral, and a right choice is green alone.
        if (op != rightOption) {
            showWrongOption(helper, op);
            if (op != 0) {
                showCorrectOption(helper, rightOption);
            }
        } else {
            showCorrectOption(helper, rightOption);
        }
    }

    /**
     * Paints one option card as the right answer: both card layers green_light, the option text
     * white and the tip icon visible showing the right mark. Values outside 1 to 4 change nothing.
     * It only adds colour, so callers run resetOptions first.
     */
    private void showCorrectOption(BaseAdapterHelper helper, int rightOption) {
        switch (rightOption) {
            case 1:
                // The four cases differ only in which numbered set of views they fetch: outer
                // card, inner background card, option text and icon view.
                CardView dingyifou = (CardView) helper.getView(R.id.optionCardView01);
                CardView dingyifouBg = (CardView) helper.getView(R.id.optionBgCardView01);
                TextView dingyifouName = (TextView) helper.getView(R.id.option01);
                TextView dingyifouTip = (AliFontIconView) helper.getView(R.id.optionRes01);

                dingyifou.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                dingyifouBg.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                dingyifouName.setTextColor(getResources().getColor(R.color.white));
                dingyifouTip.setVisibility(View.VISIBLE);
                dingyifouTip.setTextColor(getResources().getColor(R.color.white));
                dingyifouTip.setText(R.string.right_bg);
                break;
            case 2:
                CardView quebao = (CardView) helper.getView(R.id.optionCardView02);
                CardView quebaoBg = (CardView) helper.getView(R.id.optionBgCardView02);
                TextView quebaoName = (TextView) helper.getView(R.id.option02);
                TextView quebaoTip = (AliFontIconView) helper.getView(R.id.optionRes02);

                quebao.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                quebaoBg.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                quebaoName.setTextColor(getResources().getColor(R.color.white));
                quebaoTip.setVisibility(View.VISIBLE);
                quebaoTip.setTextColor(getResources().getColor(R.color.white));
                quebaoTip.setText(R.string.right_bg);
                break;
            case 3:
                CardView jiyi = (CardView) helper.getView(R.id.optionCardView03);
                CardView jiyiBg = (CardView) helper.getView(R.id.optionBgCardView03);
                TextView jiyiName = (TextView) helper.getView(R.id.option03);
                TextView jiyiTip = (AliFontIconView) helper.getView(R.id.optionRes03);

                jiyi.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                jiyiBg.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                jiyiName.setTextColor(getResources().getColor(R.color.white));
                jiyiTip.setVisibility(View.VISIBLE);
                jiyiTip.setTextColor(getResources().getColor(R.color.white));
                jiyiTip.setText(R.string.right_bg);
                break;
            case 4:
                CardView zan = (CardView) helper.getView(R.id.optionCardView04);
                CardView zanBg = (CardView) helper.getView(R.id.optionBgCardView04);
                TextView zanName = (TextView) helper.getView(R.id.option04);
                TextView zanTip = (AliFontIconView) helper.getView(R.id.optionRes04);

                zan.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                zanBg.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                zanName.setTextColor(getResources().getColor(R.color.white));
                zanTip.setVisibility(View.VISIBLE);
                zanTip.setTextColor(getResources().getColor(R.color.white));
                zanTip.setText(R.string.right_bg);
                break;
        }
    }

    /**
     * Paints the chosen option as wrong: both card layers red_light, the option text white, and a
     * red wrong mark shown in the tip. An op of 0 means no option was chosen and only resets the
     * cards; values above 4 change nothing.
     */
    private void showWrongOption(BaseAdapterHelper helper, int op) {
        switch (op) {
            case 0:
                // Calls resetOptions again, so a row with op 0 ends with all four options neutral
                // and every tip hidden.
                resetOptions(helper);
                break;
            case 1:
                CardView dingyifou = (CardView) helper.getView(R.id.optionCardView01);
                CardView dingyifouBg = (CardView) helper.getView(R.id.optionBgCardView01);
                TextView dingyifouName = (TextView) helper.getView(R.id.option01);
                TextView dingyifouTip = (AliFontIconView) helper.getView(R.id.optionRes01);

                dingyifou.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                dingyifouBg.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                dingyifouName.setTextColor(getResources().getColor(R.color.white));
                dingyifouTip.setVisibility(View.VISIBLE);
                dingyifouTip.setTextColor(getResources().getColor(R.color.red));
                dingyifouTip.setText(R.string.wrong_bg);
                break;
            case 2:
                CardView quebao = (CardView) helper.getView(R.id.optionCardView02);
                CardView quebaoBg = (CardView) helper.getView(R.id.optionBgCardView02);
                TextView quebaoName = (TextView) helper.getView(R.id.option02);
                TextView quebaoTip = (AliFontIconView) helper.getView(R.id.optionRes02);

                quebao.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                quebaoBg.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                quebaoName.setTextColor(getResources().getColor(R.color.white));
                quebaoTip.setVisibility(View.VISIBLE);
                quebaoTip.setTextColor(getResources().getColor(R.color.red));
                quebaoTip.setText(R.string.wrong_bg);
                break;
            case 3:
                CardView jiyi = (CardView) helper.getView(R.id.optionCardView03);
                CardView jiyiBg = (CardView) helper.getView(R.id.optionBgCardView03);
                TextView jiyiName = (TextView) helper.getView(R.id.option03);
                TextView jiyiTip = (AliFontIconView) helper.getView(R.id.optionRes03);

                jiyi.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                jiyiBg.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                jiyiName.setTextColor(getResources().getColor(R.color.white));
                jiyiTip.setVisibility(View.VISIBLE);
                jiyiTip.setTextColor(getResources().getColor(R.color.red));
                jiyiTip.setText(R.string.wrong_bg);
                break;
            case 4:
                CardView zan = (CardView) helper.getView(R.id.optionCardView04);
                CardView zanBg = (CardView) helper.getView(R.id.optionBgCardView04);
                TextView zanName = (TextView) helper.getView(R.id.option04);
                TextView zanTip = (AliFontIconView) helper.getView(R.id.optionRes04);

                zan.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                zanBg.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                zanName.setTextColor(getResources().getColor(R.color.white));
                zanTip.setVisibility(View.VISIBLE);
                zanTip.setTextColor(getResources().getColor(R.color.red));
                zanTip.setText(R.string.wrong_bg);
                break;
        }
    }

    /**
     * Puts all four options back to the unanswered look: outer card green_light, inner card white,
     * black option text and a grey tip that is hidden. Both choice binders call it before
     * colouring, because rows are reused.
     */
    private void resetOptions(BaseAdapterHelper helper) {
        CardView dingyi = (CardView) helper.getView(R.id.optionCardView01);
        CardView dingyiBg = (CardView) helper.getView(R.id.optionBgCardView01);
        TextView dingyi_ = (TextView) helper.getView(R.id.option01);
        TextView dingyiTip = (AliFontIconView) helper.getView(R.id.optionRes01);

        dingyi.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        dingyiBg.setCardBackgroundColor(getResources().getColor(R.color.white));
        dingyi_.setTextColor(getResources().getColor(R.color.text_black));
        dingyiTip.setTextColor(getResources().getColor(R.color.gray));
        // GONE rather than INVISIBLE, so a hidden tip takes no space in the option's layout.
        dingyiTip.setVisibility(View.GONE);

        CardView quebao = (CardView) helper.getView(R.id.optionCardView02);
        CardView quebaoBg = (CardView) helper.getView(R.id.optionBgCardView02);
        TextView quebao_ = (TextView) helper.getView(R.id.option02);
        TextView quebaoTip = (AliFontIconView) helper.getView(R.id.optionRes02);

        quebao.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        quebaoBg.setCardBackgroundColor(getResources().getColor(R.color.white));
        quebao_.setTextColor(getResources().getColor(R.color.text_black));
        quebaoTip.setTextColor(getResources().getColor(R.color.gray));
        quebaoTip.setVisibility(View.GONE);

        CardView jiyi = (CardView) helper.getView(R.id.optionCardView03);
        CardView jiyiBg = (CardView) helper.getView(R.id.optionBgCardView03);
        TextView jiyi_ = (TextView) helper.getView(R.id.option03);
        TextView jiyiTip = (AliFontIconView) helper.getView(R.id.optionRes03);

        jiyi.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        jiyiBg.setCardBackgroundColor(getResources().getColor(R.color.white));
        jiyi_.setTextColor(getResources().getColor(R.color.text_black));
        jiyiTip.setTextColor(getResources().getColor(R.color.gray));
        jiyiTip.setVisibility(View.GONE);

        CardView zan = (CardView) helper.getView(R.id.optionCardView04);
        CardView zanBg = (CardView) helper.getView(R.id.optionBgCardView04);
        TextView zan_ = (TextView) helper.getView(R.id.option04);
        TextView zanTip = (AliFontIconView) helper.getView(R.id.optionRes04);

        zan.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        zanBg.setCardBackgroundColor(getResources().getColor(R.color.white));
        zan_.setTextColor(getResources().getColor(R.color.text_black));
        zanTip.setTextColor(getResources().getColor(R.color.gray));
        zanTip.setVisibility(View.GONE);
    }

    /**
     * Sets up the fake status bar view, a back arrow that closes the screen, and a white status
     * bar with dark icons. It also sets the title from studyType, so studyType must already be
     * read from the intent.
     */
    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.title);
        // The status bar colour is set with alpha 0 so the white is shown fully opaque, and light
        // mode switches the status bar icons dark so they show on white.
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        // A studyType other than the five handled here keeps the title text that the layout
        // provides.
        switch (studyType) {
            case 2:
                titleView.setText("智能速记报告详情");
                break;
            case 3:
                titleView.setText("智能听写报告详情");
                break;
            case 4:
                titleView.setText("智能默写报告详情");
                break;
            case 6:
                titleView.setText("看词选义报告详情");
                break;
            case 7:
                titleView.setText("听音选义报告详情");
                break;
        }
    }

    /**
     * Starts the URL on the single shared AudioPlayer and swaps the clicked icon for the play
     * animation. The listener set here puts the static play icon back on stop or error, and error
     * also shows a toast.
     */
    private void playAudio(final ImageView imageView, String url) {
        if (!TextUtils2.isBlank(url)) {
            AudioPlayer.getInstance().play(url);
            // The player is shared, so each call replaces the listener and only the icon clicked
            // last gets the stop or error callback.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(ReportWordStudyDetailActivity.this, "音频文件播放失败!");
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    imageView.setImageResource(R.mipmap.playbtn_02);
                }
            });
            imageView.setImageResource(R.drawable.play_anim_btn);
            //播放动画
            AnimationDrawable ad = (AnimationDrawable) imageView.getDrawable();
            ad.start();
        }
    }
}
