/*
 * Shows the graded result of a quiz in which each word has four lettered options, fetched from the
 * server with the intent's report id and study type 6. onCreate reads the id and wires the
 * toolbar, the LoadDataLayout and the submit button before calling loadReport, which needs
 * loadDataLayout already set. A successful response feeds one detail list both to setupList, which
 * builds a row per word, and to showScoreDialog, which counts correct answers. Each row is first
 * returned to neutral colours by resetOptions, then coloured by markAnswerOptions and
 * markRightOptions from the row's op and rightOption numbers.
 */
package cn.garvevel.phone.page.study_v4.word.plan;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.ShowJiyidouDialog;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StudyWordTransEnReport extends BaseActivity {

    private Toolbar toolbar;
    private ListView listView;
    private Button submitButton;
    /**
     * Replaced with a new QuickAdapter each time setupList runs, so a reload shows only the latest
     * rows.
     */
    private QuickAdapter adapter;
    private LoadDataLayout loadDataLayout;
    /**
     * Read once in onCreate and sent unchanged on every load and retry; it is 0 when the intent
     * carries no reportId extra.
     */
    private int reportId;

    /**
     * Must run before initSubmitButton and loadReport, since both use views looked up here. The
     * retry listener reissues the whole request, so a failed load can be repeated from the error
     * view.
     */
    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int type) {
                loadReport();
            }
        });

        submitButton = (Button) findViewById(R.id.subOk);
        listView = (ListView) findViewById(R.id.mListView);
    }

    private void loadReportId() {
        reportId = getIntent().getIntExtra("reportId", 0);
    }

    /**
     * 复原配色
     */
    private void resetOptions(BaseAdapterHelper viewHolder) {
        // All four options get the same neutral look: green_light outer card, white inner card,
        // black text and a hidden gray result glyph. convert calls this before marking because the
        // ListView reuses row views, so colours set for an earlier word would otherwise stay on a
        // later one.
        CardView optionCardView01 = (CardView) viewHolder.getView(R.id.optionCardView01);
        CardView optionBgCardView01 = (CardView) viewHolder.getView(R.id.optionBgCardView01);
        TextView option01 = (TextView) viewHolder.getView(R.id.option01);
        TextView optionRes01 = (AliFontIconView) viewHolder.getView(R.id.optionRes01);
        optionCardView01.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        optionBgCardView01.setCardBackgroundColor(getResources().getColor(R.color.white));
        option01.setTextColor(getResources().getColor(R.color.text_black));
        optionRes01.setTextColor(getResources().getColor(R.color.gray));
        optionRes01.setVisibility(View.GONE);

        CardView optionCardView02 = (CardView) viewHolder.getView(R.id.optionCardView02);
        CardView optionBgCardView02 = (CardView) viewHolder.getView(R.id.optionBgCardView02);
        TextView option02 = (TextView) viewHolder.getView(R.id.option02);
        TextView optionRes02 = (AliFontIconView) viewHolder.getView(R.id.optionRes02);
        optionCardView02.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        optionBgCardView02.setCardBackgroundColor(getResources().getColor(R.color.white));
        option02.setTextColor(getResources().getColor(R.color.text_black));
        optionRes02.setTextColor(getResources().getColor(R.color.gray));
        optionRes02.setVisibility(View.GONE);

        CardView optionCardView03 = (CardView) viewHolder.getView(R.id.optionCardView03);
        CardView optionBgCardView03 = (CardView) viewHolder.getView(R.id.optionBgCardView03);
        TextView option03 = (TextView) viewHolder.getView(R.id.option03);
        TextView optionRes03 = (AliFontIconView) viewHolder.getView(R.id.optionRes03);
        optionCardView03.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        optionBgCardView03.setCardBackgroundColor(getResources().getColor(R.color.white));
        option03.setTextColor(getResources().getColor(R.color.text_black));
        optionRes03.setTextColor(getResources().getColor(R.color.gray));
        optionRes03.setVisibility(View.GONE);

        CardView optionCardView04 = (CardView) viewHolder.getView(R.id.optionCardView04);
        CardView optionBgCardView04 = (CardView) viewHolder.getView(R.id.optionBgCardView04);
        TextView option04 = (TextView) viewHolder.getView(R.id.option04);
        TextView optionRes04 = (AliFontIconView) viewHolder.getView(R.id.optionRes04);
        optionCardView04.setCardBackgroundColor(getResources().getColor(R.color.green_light));
        optionBgCardView04.setCardBackgroundColor(getResources().getColor(R.color.white));
        option04.setTextColor(getResources().getColor(R.color.text_black));
        optionRes04.setTextColor(getResources().getColor(R.color.gray));
        optionRes04.setVisibility(View.GONE);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 对答案对了的选项标记颜色
     */
    private void markRightOptions(BaseAdapterHelper viewHolder, int rightOption) {
        // rightOption is 1-based, 1 to 4 for A to D; any other value matches no case and leaves
        // the row as resetOptions left it. The matching option turns fully green_light with white
        // text and shows the right_bg glyph in white.
        switch (rightOption) {
            case 1:
                CardView optionCardView01 = (CardView) viewHolder.getView(R.id.optionCardView01);
                CardView optionBgCardView01 = (CardView) viewHolder.getView(R.id.optionBgCardView01);
                TextView option01 = (TextView) viewHolder.getView(R.id.option01);
                TextView optionRes01 = (AliFontIconView) viewHolder.getView(R.id.optionRes01);
                optionCardView01.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionBgCardView01.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                option01.setTextColor(getResources().getColor(R.color.white));
                optionRes01.setVisibility(View.VISIBLE);
                optionRes01.setTextColor(getResources().getColor(R.color.white));
                optionRes01.setText(R.string.right_bg);
                break;
            case 2:
                CardView optionCardView02 = (CardView) viewHolder.getView(R.id.optionCardView02);
                CardView optionBgCardView02 = (CardView) viewHolder.getView(R.id.optionBgCardView02);
                TextView option02 = (TextView) viewHolder.getView(R.id.option02);
                TextView optionRes02 = (AliFontIconView) viewHolder.getView(R.id.optionRes02);
                optionCardView02.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionBgCardView02.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                option02.setTextColor(getResources().getColor(R.color.white));
                optionRes02.setVisibility(View.VISIBLE);
                optionRes02.setTextColor(getResources().getColor(R.color.white));
                optionRes02.setText(R.string.right_bg);
                break;
            case 3:
                CardView optionCardView03 = (CardView) viewHolder.getView(R.id.optionCardView03);
                CardView optionBgCardView03 = (CardView) viewHolder.getView(R.id.optionBgCardView03);
                TextView option03 = (TextView) viewHolder.getView(R.id.option03);
                TextView optionRes03 = (AliFontIconView) viewHolder.getView(R.id.optionRes03);
                optionCardView03.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionBgCardView03.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                option03.setTextColor(getResources().getColor(R.color.white));
                optionRes03.setVisibility(View.VISIBLE);
                optionRes03.setTextColor(getResources().getColor(R.color.white));
                optionRes03.setText(R.string.right_bg);
                break;
            case 4:
                CardView optionCardView04 = (CardView) viewHolder.getView(R.id.optionCardView04);
                CardView optionBgCardView04 = (CardView) viewHolder.getView(R.id.optionBgCardView04);
                TextView option04 = (TextView) viewHolder.getView(R.id.option04);
                TextView optionRes04 = (AliFontIconView) viewHolder.getView(R.id.optionRes04);
                optionCardView04.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                optionBgCardView04.setCardBackgroundColor(getResources().getColor(R.color.green_light));
                option04.setTextColor(getResources().getColor(R.color.white));
                optionRes04.setVisibility(View.VISIBLE);
                optionRes04.setTextColor(getResources().getColor(R.color.white));
                optionRes04.setText(R.string.right_bg);
                break;
        }
    }

    /**
     * 对出现错误的选项标记 ×
     */
    private void markAnswerOptions(BaseAdapterHelper viewHolder, int op) {
        // op is the learner's pick, 1 to 4 for A to D, while 0 calls resetOptions again so the row
        // stays neutral; values outside 0 to 4 change nothing. A picked option turns red_light
        // with white text and a red wrong_bg glyph. convert only calls this when op differs from
        // rightOption, so red never lands on a correct pick.
        switch (op) {
            case 0:
                resetOptions(viewHolder);
                break;
            case 1:
                CardView optionCardView01 = (CardView) viewHolder.getView(R.id.optionCardView01);
                CardView optionBgCardView01 = (CardView) viewHolder.getView(R.id.optionBgCardView01);
                TextView option01 = (TextView) viewHolder.getView(R.id.option01);
                TextView optionRes01 = (AliFontIconView) viewHolder.getView(R.id.optionRes01);
                optionCardView01.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionBgCardView01.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                option01.setTextColor(getResources().getColor(R.color.white));
                optionRes01.setVisibility(View.VISIBLE);
                optionRes01.setTextColor(getResources().getColor(R.color.red));
                optionRes01.setText(R.string.wrong_bg);
                break;
            case 2:
                CardView optionCardView02 = (CardView) viewHolder.getView(R.id.optionCardView02);
                CardView optionBgCardView02 = (CardView) viewHolder.getView(R.id.optionBgCardView02);
                TextView option02 = (TextView) viewHolder.getView(R.id.option02);
                TextView optionRes02 = (AliFontIconView) viewHolder.getView(R.id.optionRes02);
                optionCardView02.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionBgCardView02.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                option02.setTextColor(getResources().getColor(R.color.white));
                optionRes02.setVisibility(View.VISIBLE);
                optionRes02.setTextColor(getResources().getColor(R.color.red));
                optionRes02.setText(R.string.wrong_bg);
                break;
            case 3:
                CardView optionCardView03 = (CardView) viewHolder.getView(R.id.optionCardView03);
                CardView optionBgCardView03 = (CardView) viewHolder.getView(R.id.optionBgCardView03);
                TextView option03 = (TextView) viewHolder.getView(R.id.option03);
                TextView optionRes03 = (AliFontIconView) viewHolder.getView(R.id.optionRes03);
                optionCardView03.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionBgCardView03.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                option03.setTextColor(getResources().getColor(R.color.white));
                optionRes03.setVisibility(View.VISIBLE);
                optionRes03.setTextColor(getResources().getColor(R.color.red));
                optionRes03.setText(R.string.wrong_bg);
                break;
            case 4:
                CardView optionCardView04 = (CardView) viewHolder.getView(R.id.optionCardView04);
                CardView optionBgCardView04 = (CardView) viewHolder.getView(R.id.optionBgCardView04);
                TextView option04 = (TextView) viewHolder.getView(R.id.option04);
                TextView optionRes04 = (AliFontIconView) viewHolder.getView(R.id.optionRes04);
                optionCardView04.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                optionBgCardView04.setCardBackgroundColor(getResources().getColor(R.color.red_light));
                option04.setTextColor(getResources().getColor(R.color.white));
                optionRes04.setVisibility(View.VISIBLE);
                optionRes04.setTextColor(getResources().getColor(R.color.red));
                optionRes04.setText(R.string.wrong_bg);
                break;
        }
    }

    private void initSubmitButton() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Closes this screen and posts an EventBusEvent with code 31 and an empty payload
                // for any subscriber listening for that code.
                finish();
                EventBusUtil.post(new EventBusEvent<>(
                        31,
                        ""));

            }
        });
    }

    /** 显示答对数对话框 */
    private void showScoreDialog(List<Map<String, Object>> lessonList) {
        // Counts rows whose op equals rightOption, so rows with op/rightOption of 2/2, 3/1 and 0/4
        // give a score of 1.
        int score = 0;
        for (int i = 0; i < lessonList.size(); i++) {
            final Map<String, Object> lesson = lessonList.get(i);
            // Both numbers are read by casting to double and truncating to int, so each row map
            // must hold them as Double; a missing key fails at the unboxing cast.
            final int rightOption = (int) ((double) lesson.get("rightOption"));
            final int op = (int) ((double) lesson.get("op"));
            if (op == rightOption) {
                score++;
            }
        }

        // No dialog appears when the score is 0. The height keeps a 920 to 1040 ratio with integer
        // division, e.g. a 1080 px wide screen gives 1080 * 1040 / 920 = 1220 px.
        if (score > 0) {
            ShowJiyidouDialog jiyidouDialog = new ShowJiyidouDialog(this, R.style.Dialog);
            jiyidouDialog.showDialog();
            // 获取屏幕宽度
            final int width = StatusBarUtil.getScreenWidth(this);
            // 按比例设置宽高
            jiyidouDialog.setSize(width, width * 1040 / 920);
            jiyidouDialog.setCount(score);
        }
    }

    private void loadReport() {
        // Every callback path later replaces this loading state with SUCCESS, EMPTY or ERROR, or
        // hands the layout to handleRequestError.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // Posts reportId and studyType 6 to the report detail endpoint; NO_CACHE sends every load,
        // retries included, to the network, and the tag links the request to this activity in
        // OkGo.
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyWordReport/reportDetail"))
                .tag(this)
                .params("reportId", reportId)
                .params("studyType", 6)
                .cacheMode(CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // Network and parsing failures go to the inherited handleRequestError together
                // with the layout, which decides what the user sees.
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                final Resp<Map<String, Object>> resp = response.body();
                // Only a code of exactly "0" counts as success; any other code shows the server
                // message as a toast and switches to the error view, from which retry reloads.
                if ("0".equals(resp.getCode())) {
                    final Map<String, Object> data = resp.getData();
                    // A null or empty data map shows the empty view instead of the list.
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                        // A missing detailList is skipped; an empty JSON array becomes "[]" and
                        // still passes.
                        String detailList = data.get("detailList") + "";
                        if (data.get("detailList") != null && !TextUtils2.isEmpty(detailList)) {
                            // The cast requires detailList to be parsed as an ArrayList of maps;
                            // the same list object backs the adapter and the score count.
                            List<Map<String, Object>> mListMap = (ArrayList<Map<String, Object>>) data.get("detailList");
                            setupList(mListMap);
                            showScoreDialog(mListMap);
                        }

                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    private void setupList(List<Map<String, Object>> mListMap) {
        // Builds a fresh adapter over the given list on every call, so a retry replaces the
        // previous rows rather than adding to them.
        listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_word_transen_report_item_v4, mListMap) {
            @Override
            protected void convert(final BaseAdapterHelper viewHolder, Map<String, Object> item) {
                // Row numbers come from the adapter position plus one, and the options are
                // prefixed A to D in the order option1 to option4, matching the 1 to 4 values of
                // op and rightOption.
                viewHolder.setText(R.id.wname, (viewHolder.getPosition() + 1) + "、" + item.get("wname"));

                viewHolder.setText(R.id.option01, "A、" + item.get("option1"));
                viewHolder.setText(R.id.option02, "B、" + item.get("option2"));
                viewHolder.setText(R.id.option03, "C、" + item.get("option3"));
                viewHolder.setText(R.id.option04, "D、" + item.get("option4"));

                // 复原配色
                resetOptions(viewHolder);

                // Same double-to-int reads as in showScoreDialog, so both keys must be present as
                // numbers in every row.
                int rightOption = (int) ((double) item.get("rightOption"));
                int op = (int) ((double) item.get("op"));
                // A wrong answer marks the chosen option with × and the right option green; a
                // right answer marks the chosen option, which is the right one.
                if (op != rightOption) {
                    // 如果答案是错误的，用 × 标注错误的选项
                    markAnswerOptions(viewHolder, op);
                    // With op 0 the row stays neutral and the right option is not revealed.
                    // Example: op 2 and rightOption 3 colour B red with × and C green; op 0 and
                    // rightOption 3 leave all four options neutral.
                    if (op != 0) {
                        markRightOptions(viewHolder, rightOption);
                    }
                } else {
                    // 如果答案对了，标正确答案
                    markRightOptions(viewHolder, rightOption);
                }
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init methods below look up their views.
        setContentView(R.layout.study_word_transen_report_v4);

        loadReportId();
        // 初始化工具条和LoadDataLayout
        initToolbar();
        initView();
        initSubmitButton();
        loadReport();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
    }

    @Override
    protected void onDestroy() {
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }
}
