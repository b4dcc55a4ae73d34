/*
 * Fetches one listening multiple-choice report for the reportId passed in the intent and shows
 * each question with the user's choice and the correct option marked, followed by a score dialog.
 * onCreate wires the toolbar, the state layout and the submit button, then calls loadReport, which
 * posts reportId with studyType 7. A success with a non-empty detailList hands that same list
 * first to showDetailList and then to showScoreDialog. For each row, convert resets all four
 * option cards and then recolours them through markWrongOption and markRightOption from the
 * numeric op and rightOption fields, where 1 to 4 stand for A to D. Tapping a row's listen button
 * streams that row's audio through the shared AudioPlayer singleton, which onDestroy releases.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 单词听力选择题 - 报表
 */
public class StudyWordListenChReport extends BaseActivity {

    // 报表ID
    private int reportId;

    /**
     * Shows the loading, success, empty or error state; loadReport sets it on every path of the
     * request, and its retry listener calls loadReport again.
     */
    private LoadDataLayout loadDataLayout;

    private Toolbar toolbar;
    /**
     * Looked up in initView and again in showDetailList, which is where the adapter is attached.
     */
    private ListView listView;
    /**
     * Replaced by a new adapter on each successful load, so a retry rebuilds the whole list.
     */
    private com.joanzapata.android.QuickAdapter adapter;
    /**
     * Assigned in initView, so bindSubmitButton has to run after initView.
     */
    private Button submitButton;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }


    /**
     * 加载报表数据
     */
    private void loadReport() {
        // Set at the start of every call, so a retry also returns the layout to the loading state.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordReport/reportDetail"))
                .tag(this))
                .params("reportId", reportId))
                .params("studyType", 7))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        // The parsed Resp's code decides between the data branch and the error
                        // branch.
                        Resp<Map<String, Object>> resp = response.body();
                        // Because the comparison is written as "0".equals, a null code lands in
                        // the error branch instead of throwing.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            // Null or empty data shows the empty state, while non-empty data
                            // without a usable detailList still shows success but fills no rows
                            // and shows no dialog.
                            if (data != null && data.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // A null detailList is skipped; otherwise the map value is joined
                                // with "" before the blank check. The cast on
                                // the next line also assumes the parser produced an ArrayList.
                                if (data.get("detailList") != null && !TextUtils2.isBlank(data.get("detailList") + "")) {
                                    ArrayList<Map<String, Object>> dateList = (ArrayList<Map<String, Object>>) data.get("detailList");
                                    // Both calls receive the same list, so the rows are drawn
                                    // first and the score is then counted from the same op and
                                    // rightOption values.
                                    showDetailList(dateList);
                                    showScoreDialog(dateList);
                                }
                            } else {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            // Any other code shows the server's message and switches to the error
                            // state, from which the user can retry.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Request or parse failures go to the inherited handleRequestError
                        // together with the state layout.
                        handleRequestError(loadDataLayout, response);
                    }

                });
    }

    /**
     * 显示明细信息
     *
     * @param mListMap 明细列表
     */
    private void showDetailList(List<Map<String, Object>> mListMap) {
        listView = (ListView) findViewById(R.id.mListView);
        // Each map in the list becomes one row of the item layout, bound by convert.
        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(this, R.layout.study_word_listench_report_item_v4, mListMap) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, Map<String, Object> item) {
                // helper.getPosition() is taken as a zero-based position, so the first row is numbered "1、".
                helper.setText(R.id.wname, (helper.getPosition() + 1) + "、");
                // The listener is set again on every bind, so a recycled row always plays the
                // audio of the item it currently shows.
                helper.setOnClickListener(R.id.questionListen, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The audio is streamed from the download endpoint, with the user id and
                        // the item's enAudio path as query parameters, URL-encoded.
                        String path = ApiEndpoints.buildApiUrl("download/media") + "?userId=" + HttpConfig.userId + "&filePath=" + Uri.encode(String.valueOf(item.get("enAudio")));
                        // The tapped view is passed on so playAudio can swap its image to the
                        // animation and back.
                        playAudio((ImageView) v, path);
                    }
                });
                // A label is joined to its value by string concatenation, so an absent option key
                // shows as "A、null".
                helper.setText(R.id.option01, "A、" + item.get("option1"));
                helper.setText(R.id.option02, "B、" + item.get("option2"));
                helper.setText(R.id.option03, "C、" + item.get("option3"));
                helper.setText(R.id.option04, "D、" + item.get("option4"));

                // 重置选项
                resetOptionViews(helper);

                // The reset just above is needed because ListView reuses row views; without it a
                // row would keep the red or green marks of the item it showed before. The (double)
                // cast unboxes a Double, so each value must be a non-null Double, for example 3.0
                // becomes 3.
                int answer = (int) ((double) item.get("rightOption"));
                // op uses the same 1 to 4 meaning as rightOption, and 0 is the value the marking
                // code treats as no choice.
                int option = (int) ((double) item.get("op"));
                // The user's choice is marked red when it is wrong, and the correct option green;
                // a row with no answer stays reset.
                if (option != answer) {
                    // Example: op 2 with rightOption 3 paints B red and then C green, while op 0
                    // with rightOption 3 calls markWrongOption with 0, which only resets.
                    markWrongOption(helper, option);
                    if (option != 0) {
                        markRightOption(helper, answer);
                    }
                } else {
                    // When op matches rightOption, only the correct option turns green and nothing
                    // is painted red; if both are 0, markRightOption has no matching case and the
                    // row stays reset.
                    markRightOption(helper, answer);
                }

            }
        };
        // Setting a fresh adapter replaces any list from an earlier load.
        listView.setAdapter(adapter);
    }

    /**
     * 初始化视图组件
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // A retry repeats the same request with the same reportId.
                loadReport();
            }
        });
        submitButton = (Button) findViewById(R.id.subOk);
        listView = (ListView) findViewById(R.id.mListView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_word_listench_report_v4);
        // The order matters: reportId is read before loadReport sends it, and initView assigns
        // loadDataLayout and submitButton before bindSubmitButton and loadReport use them.
        readReportId();
        initToolbar();
        initView();
        bindSubmitButton();
        loadReport();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    @Override
    protected void onDestroy() {
        // 释放声音文件
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }


    /**
     * 读取reportId
     */
    private void readReportId() {
        // With no extra the id is 0, and that 0 is still sent to the server.
        reportId = getIntent().getIntExtra("reportId", 0);
    }


    /**
     * 重置选项前端展示
     *
     * @param helper 视图
     */
    private void resetOptionViews(com.joanzapata.android.BaseAdapterHelper helper) {
        // Every option block is restored to the same default: the outer card green_light, the
        // inner card white, black text, and a gray result icon that is hidden.
        CardView cardView01 = (CardView) helper.getView(R.id.optionCardView01);
        CardView cardBgView01 = (CardView) helper.getView(R.id.optionBgCardView01);
        TextView optionText01 = (TextView) helper.getView(R.id.option01);
        TextView optionIcon01 = (AliFontIconView) helper.getView(R.id.optionRes01);
        cardView01.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        cardBgView01.setCardBackgroundColor(getResources().getColor(R.color.white));
        optionText01.setTextColor(getResources().getColor(R.color.text_black));
        optionIcon01.setTextColor(getResources().getColor(R.color.gray));
        optionIcon01.setVisibility(View.GONE);

        // Options B, C and D repeat the same steps on their own view ids, so a new option needs
        // another block here and in both mark methods.
        CardView cardView02 = (CardView) helper.getView(R.id.optionCardView02);
        CardView cardBgView02 = (CardView) helper.getView(R.id.optionBgCardView02);
        TextView optionText02 = (TextView) helper.getView(R.id.option02);
        TextView optionIcon02 = (AliFontIconView) helper.getView(R.id.optionRes02);
        cardView02.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        cardBgView02.setCardBackgroundColor(getResources().getColor(R.color.white));
        optionText02.setTextColor(getResources().getColor(R.color.text_black));
        optionIcon02.setTextColor(getResources().getColor(R.color.gray));
        optionIcon02.setVisibility(View.GONE);

        CardView cardView03 = (CardView) helper.getView(R.id.optionCardView03);
        CardView cardBgView03 = (CardView) helper.getView(R.id.optionBgCardView03);
        TextView optionText03 = (TextView) helper.getView(R.id.option03);
        TextView optionIcon03 = (AliFontIconView) helper.getView(R.id.optionRes03);
        cardView03.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        cardBgView03.setCardBackgroundColor(getResources().getColor(R.color.white));
        optionText03.setTextColor(getResources().getColor(R.color.text_black));
        optionIcon03.setTextColor(getResources().getColor(R.color.gray));
        optionIcon03.setVisibility(View.GONE);

        CardView cardView04 = (CardView) helper.getView(R.id.optionCardView04);
        CardView cardBgView04 = (CardView) helper.getView(R.id.optionBgCardView04);
        TextView optionText04 = (TextView) helper.getView(R.id.option04);
        TextView optionIcon04 = (AliFontIconView) helper.getView(R.id.optionRes04);
        cardView04.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        cardBgView04.setCardBackgroundColor(getResources().getColor(R.color.white));
        optionText04.setTextColor(getResources().getColor(R.color.text_black));
        optionIcon04.setTextColor(getResources().getColor(R.color.gray));
        optionIcon04.setVisibility(View.GONE);
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only closes the screen and, unlike the submit button, posts no
                // event.
                finish();
            }
        });
    }

    /**
     * 标记错误选项
     *
     * @param helper 视图
     * @param option 选中的选项
     */
    private void markWrongOption(com.joanzapata.android.BaseAdapterHelper helper, int option) {
        // Values 1 to 4 select options A to D and 0 resets the row; any other value matches no
        // case and leaves the row as it was.
        switch (option) {
            case 1: {
                // 选择的是A
                CardView cardView01 = (CardView) helper.getView(R.id.optionCardView01);
                CardView cardBgView01 = (CardView) helper.getView(R.id.optionBgCardView01);
                TextView optionText01 = (TextView) helper.getView(R.id.option01);
                TextView optionIcon01 = (AliFontIconView) helper.getView(R.id.optionRes01);
                // Both cards turn red_light and the text white, and the icon becomes visible
                // showing the wrong_bg string in red.
                cardView01.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                cardBgView01.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionText01.setTextColor(getResources().getColor(R.color.white));
                optionIcon01.setVisibility(View.VISIBLE);
                optionIcon01.setTextColor(getResources().getColor(R.color.red));
                optionIcon01.setText(R.string.wrong_bg);
                break;
            }
            case 2: {
                // 选择的是B
                CardView cardView02 = (CardView) helper.getView(R.id.optionCardView02);
                CardView cardBgView02 = (CardView) helper.getView(R.id.optionBgCardView02);
                TextView optionText02 = (TextView) helper.getView(R.id.option02);
                TextView optionIcon02 = (AliFontIconView) helper.getView(R.id.optionRes02);
                cardView02.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                cardBgView02.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionText02.setTextColor(getResources().getColor(R.color.white));
                optionIcon02.setVisibility(View.VISIBLE);
                optionIcon02.setTextColor(getResources().getColor(R.color.red));
                optionIcon02.setText(R.string.wrong_bg);
                break;
            }
            case 3: {
                // 选择的是C
                CardView cardView03 = (CardView) helper.getView(R.id.optionCardView03);
                CardView cardBgView03 = (CardView) helper.getView(R.id.optionBgCardView03);
                TextView optionText03 = (TextView) helper.getView(R.id.option03);
                TextView optionIcon03 = (AliFontIconView) helper.getView(R.id.optionRes03);
                cardView03.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                cardBgView03.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionText03.setTextColor(getResources().getColor(R.color.white));
                optionIcon03.setVisibility(View.VISIBLE);
                optionIcon03.setTextColor(getResources().getColor(R.color.red));
                optionIcon03.setText(R.string.wrong_bg);
                break;
            }
            case 4: {
                // 选择的是D
                CardView cardView04 = (CardView) helper.getView(R.id.optionCardView04);
                CardView cardBgView04 = (CardView) helper.getView(R.id.optionBgCardView04);
                TextView optionText04 = (TextView) helper.getView(R.id.option04);
                TextView optionIcon04 = (AliFontIconView) helper.getView(R.id.optionRes04);
                cardView04.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                cardBgView04.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionText04.setTextColor(getResources().getColor(R.color.white));
                optionIcon04.setVisibility(View.VISIBLE);
                optionIcon04.setTextColor(getResources().getColor(R.color.red));
                optionIcon04.setText(R.string.wrong_bg);
                break;
            }
            // Reached when op is 0; convert has already reset the row, so this repeats the reset.
            case 0:
                resetOptionViews(helper);
                break;
        }
    }

    /**
     * 标记正确选项
     *
     * @param helper 视图
     * @param answer 正确的选项
     */
    private void markRightOption(com.joanzapata.android.BaseAdapterHelper helper, int answer) {
        // Uses the same 1 to 4 mapping as markWrongOption but has no case 0, so 0 or any other
        // value leaves the row unchanged.
        switch (answer) {
            case 1: {
                // 选择的是A
                CardView cardView01 = (CardView) helper.getView(R.id.optionCardView01);
                CardView cardBgView01 = (CardView) helper.getView(R.id.optionBgCardView01);
                TextView optionText01 = (TextView) helper.getView(R.id.option01);
                TextView optionIcon01 = (AliFontIconView) helper.getView(R.id.optionRes01);
                // Both cards turn green_light with white text and a white right_bg icon, unlike
                // the reset state where only the outer card is green_light.
                cardView01.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                cardBgView01.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionText01.setTextColor(getResources().getColor(R.color.white));
                optionIcon01.setVisibility(View.VISIBLE);
                optionIcon01.setTextColor(getResources().getColor(R.color.white));
                optionIcon01.setText(R.string.right_bg);
                break;
            }
            case 2: {
                // 选择的是B
                CardView cardView02 = (CardView) helper.getView(R.id.optionCardView02);
                CardView cardBgView02 = (CardView) helper.getView(R.id.optionBgCardView02);
                TextView optionText02 = (TextView) helper.getView(R.id.option02);
                TextView optionIcon02 = (AliFontIconView) helper.getView(R.id.optionRes02);
                cardView02.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                cardBgView02.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionText02.setTextColor(getResources().getColor(R.color.white));
                optionIcon02.setVisibility(View.VISIBLE);
                optionIcon02.setTextColor(getResources().getColor(R.color.white));
                optionIcon02.setText(R.string.right_bg);
                break;
            }
            case 3: {
                // 选择的是C
                CardView cardView03 = (CardView) helper.getView(R.id.optionCardView03);
                CardView cardBgView03 = (CardView) helper.getView(R.id.optionBgCardView03);
                TextView optionText03 = (TextView) helper.getView(R.id.option03);
                TextView optionIcon03 = (AliFontIconView) helper.getView(R.id.optionRes03);
                cardView03.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                cardBgView03.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionText03.setTextColor(getResources().getColor(R.color.white));
                optionIcon03.setVisibility(View.VISIBLE);
                optionIcon03.setTextColor(getResources().getColor(R.color.white));
                optionIcon03.setText(R.string.right_bg);
                break;
            }
            case 4: {
                // 选择的是D
                CardView cardView04 = (CardView) helper.getView(R.id.optionCardView04);
                CardView cardBgView04 = (CardView) helper.getView(R.id.optionBgCardView04);
                TextView optionText04 = (TextView) helper.getView(R.id.option04);
                TextView optionIcon04 = (AliFontIconView) helper.getView(R.id.optionRes04);
                cardView04.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                cardBgView04.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionText04.setTextColor(getResources().getColor(R.color.white));
                optionIcon04.setVisibility(View.VISIBLE);
                optionIcon04.setTextColor(getResources().getColor(R.color.white));
                optionIcon04.setText(R.string.right_bg);
                break;
            }
        }
    }

    /**
     * 播放音频
     *
     * @param view   播放按钮
     * @param urlStr 音频地址
     */
    private void playAudio(final ImageView view, String urlStr) {
        // The URL built in convert always contains its query string, so for that caller this check
        // always passes.
        if (!TextUtils2.isBlank(urlStr)) {
            // Playback starts before the listener is attached and before the icon switches to the
            // animation.
            AudioPlayer.getInstance().play(urlStr);

            // Both callbacks put back the static playbtn_02 image, which replaces the animated
            // drawable started below.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(StudyWordListenChReport.this, "音频文件播放失败!");
                    view.setImageResource(R.mipmap.playbtn_02);
                }

                @Override
                public void onStop() {
                    view.setImageResource(R.mipmap.playbtn_02);
                }
            });
            // The next line casts this resource to AnimationDrawable, so play_anim_btn must be an
            // animation list; it keeps running until a callback swaps the image.
            view.setImageResource(R.drawable.play_anim_btn);
            AnimationDrawable animationDrawable = (AnimationDrawable) view.getDrawable();
            animationDrawable.start();
        }

    }

    /**
     * 绑定提交按钮事件
     */
    private void bindSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() only schedules the close, so the event on the following line is still
                // posted.
                finish();
                // 发送通信事件
                EventBusUtil.post(new EventBusEvent<String>(31, ""));
            }
        });
    }

    /**
     * 显示成绩弹框
     *
     * @param dateList 明细列表
     */
    private void showScoreDialog(List<Map<String, Object>> dateList) {
        // Counts the rows where op equals rightOption; op values 1, 0, 3 against answers 1, 2, 4
        // give a score of 1, and a row where both are 0 also counts.
        int score = 0;
        for (int i = 0; i < dateList.size(); i++) {
            Map<String, Object> item = dateList.get(i);
            // Uses the same Double unboxing as convert, so each value must be a non-null Double.
            int rightOption = (int) ((double) item.get("rightOption"));

            int option = (int) ((double) item.get("op"));
            if (option == rightOption) {
                score++;
            }
        }
        // A score of 0, which includes an empty list, shows no dialog.
        if (score > 0) {
            ShowJiyidouDialog dialog = new ShowJiyidouDialog(this, R.style.Dialog);
            dialog.showDialog();

            // 设置积分提示框的宽和高
            int width = StatusBarUtil.getScreenWidth(this);
            // Integer division keeps a 920:1040 ratio, so a width of 1080 gives 1080 * 1040 / 920
            // = 1220 after truncation.
            int height = width * 1040 / 920;
            dialog.setSize(width, height);

            // The dialog is shown before its size and count are set.
            dialog.setCount(score);
        }
    }
}
