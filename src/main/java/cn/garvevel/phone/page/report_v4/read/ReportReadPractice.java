/*
 * Shows the result of one reading-practice report as a list of multiple-choice questions, marking
 * the correct option and the option that was picked. onCreate reads the report map from the
 * intent, sets up the title bar and load layout, then posts the report's readPracticeId to
 * studyReadReport/findReadSelect. A successful response with a non-empty itemList is stored in
 * practiceData and practiceItems, and only then is the list built, so the header and the adapter
 * read the loaded values. Each row shows up to four option cards. bindItem resets all four cards
 * to neutral colours, then colours the right option and, if it differs, the picked one.
 */
package cn.garvevel.phone.page.report_v4.read;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.read.plan.practice.StudyReadPracticeEssay;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportReadPractice extends BaseActivity {

    private LoadDataLayout loadLayout;
    private ImageButton backButton;

    /**
     * Report map from the launching intent. loadPractice reads readPracticeId from it, so it must
     * be set before the first load.
     */
    private Map<String, Object> reportExtras;
    /**
     * Replaced by the response map on success. The header title and the essay screen both read
     * from this map.
     */
    private Map<String, Object> practiceData = new HashMap<>();
    /**
     * Replaced by the response's itemList on success; it is the list the adapter is built over.
     */
    private List<Map<String, Object>> practiceItems = new ArrayList<>();

    private ListView listView;
    private QuickAdapter adapter;

    private void initView() {
        loadLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry repeats the whole request, starting again from the loading status.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadPractice();
            }
        });
    }

    private void readReportExtras() {
        // Unchecked cast: the launching intent must carry a map under the key reportMap, because
        // loadPractice depends on it.
        reportExtras = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
    }

    private void setupList() {
        listView = (ListView) findViewById(R.id.mListView);

        // The header is added before setAdapter, as older ListView versions require. It takes its
        // title from the loaded practiceData, so setupList must run after that field is set.
        View headerView = getLayoutInflater().inflate(R.layout.study_read_practice_top_v4, null);
        listView.addHeaderView(headerView);

        TextView qNameTxt = (TextView) headerView.findViewById(R.id.qnameTxt);
        qNameTxt.setText("" + practiceData.get("qnameTxt"));

        AliFontIconView enlarge = (AliFontIconView) headerView.findViewById(R.id.toEnlarge);
        enlarge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportReadPractice.this, StudyReadPracticeEssay.class);
                intent.putExtra("studyPlan", (Serializable) practiceData);
                startActivity(intent);
            }
        });


        // The adapter is given practiceItems as it stands when setupList runs, and every row is
        // filled by bindItem.
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_read_practice_item_v4, practiceItems) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

    }

    /**
     * Puts all four cards back to the neutral look: grey card, black code and name, result icon
     * hidden. Rows are reused by the ListView, so without this reset a card could keep the green
     * or red of an earlier question.
     */
    private void resetOptionColors(BaseAdapterHelper helper) {
        CardView question01 = (CardView) helper.getView(R.id.question01);
        TextView question01Code = (TextView) helper.getView(R.id.question01Code);
        TextView question01Name = (TextView) helper.getView(R.id.question01Name);
        AliFontIconView question01Result = (AliFontIconView) helper.getView(R.id.question01Result);

        question01.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question01Code.setTextColor(getResources().getColor(R.color.text_black));
        question01Name.setTextColor(getResources().getColor(R.color.text_black));
        question01Result.setTextColor(getResources().getColor(R.color.white));
        question01Result.setVisibility(View.GONE);

        CardView question02 = (CardView) helper.getView(R.id.question02);
        TextView question02Code = (TextView) helper.getView(R.id.question02Code);
        TextView question02Name = (TextView) helper.getView(R.id.question02Name);
        AliFontIconView question02Result = (AliFontIconView) helper.getView(R.id.question02Result);

        question02.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question02Code.setTextColor(getResources().getColor(R.color.text_black));
        question02Name.setTextColor(getResources().getColor(R.color.text_black));
        question02Result.setTextColor(getResources().getColor(R.color.white));
        question02Result.setVisibility(View.GONE);

        CardView question03 = (CardView) helper.getView(R.id.question03);
        TextView question03Code = (TextView) helper.getView(R.id.question03Code);
        TextView question03Name = (TextView) helper.getView(R.id.question03Name);
        AliFontIconView question03Result = (AliFontIconView) helper.getView(R.id.question03Result);

        question03.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question03Code.setTextColor(getResources().getColor(R.color.text_black));
        question03Name.setTextColor(getResources().getColor(R.color.text_black));
        question03Result.setTextColor(getResources().getColor(R.color.white));
        question03Result.setVisibility(View.GONE);

        CardView question04 = (CardView) helper.getView(R.id.question04);
        TextView question04Code = (TextView) helper.getView(R.id.question04Code);
        TextView question04Name = (TextView) helper.getView(R.id.question04Name);
        AliFontIconView question04Result = (AliFontIconView) helper.getView(R.id.question04Result);
        question04.setCardBackgroundColor(getResources().getColor(R.color.gray_f7f7f7));
        question04Code.setTextColor(getResources().getColor(R.color.text_black));
        question04Name.setTextColor(getResources().getColor(R.color.text_black));
        question04Result.setTextColor(getResources().getColor(R.color.white));
        question04Result.setVisibility(View.GONE);

    }

    private void initTitleBar() {

        // The placeholder status-bar view from the layout is set up first. The status bar is then
        // coloured white with alpha 0 and switched to light mode, so its icons are drawn dark.
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        backButton = (ImageButton) findViewById(R.id.toBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportReadPractice.this.finish();
            }
        });

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

    }

    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {

        // The adapter position starts at 0 for the first question because the header is not
        // counted, so numbering reads 1、, 2、 and so on.
        helper.setText(R.id.questionCode, (helper.getPosition() + 1) + "、");
        helper.setText(R.id.question, "" + item.get("sname"));
        helper.setText(R.id.clueTxt, "" + item.get("clueTxt"));
        helper.setText(R.id.clueTrans, "" + item.get("clueTrans"));
        helper.setText(R.id.analysis, "" + item.get("analysis"));

        FrameLayout question01 = (CardView) helper.getView(R.id.question01);
        TextView question01Name = (TextView) helper.getView(R.id.question01Name);
        // Each option is turned into text before the blank check. A blank option hides its card
        // and clears its click listener; a non-blank option shows the card with that text. The
        // same steps repeat for options 2 to 4.
        String option1 = "" + item.get("option1");

        if (!TextUtils2.isBlank(option1)) {
            question01.setVisibility(View.VISIBLE);

            question01Name.setText(option1);
        } else {
            question01.setVisibility(View.GONE);
            question01.setOnClickListener(null);
        }

        FrameLayout question02 = (CardView) helper.getView(R.id.question02);
        TextView question02Name = (TextView) helper.getView(R.id.question02Name);
        String option2 = "" + item.get("option2");

        if (!TextUtils2.isBlank(option2)) {
            question02.setVisibility(View.VISIBLE);

            question02Name.setText(option2);
        } else {
            question02.setVisibility(View.GONE);
            question02.setOnClickListener(null);
        }

        FrameLayout question03 = (CardView) helper.getView(R.id.question03);
        TextView question03Name = (TextView) helper.getView(R.id.question03Name);
        String option3 = "" + item.get("option3");

        if (!TextUtils2.isBlank(option3)) {
            question03.setVisibility(View.VISIBLE);

            question03Name.setText(option3);
        } else {
            question03.setVisibility(View.GONE);
            question03.setOnClickListener(null);
        }

        FrameLayout question04 = (CardView) helper.getView(R.id.question04);
        TextView question04Name = (TextView) helper.getView(R.id.question04Name);
        String option4 = "" + item.get("option4");

        if (!TextUtils2.isBlank(option4)) {
            question04.setVisibility(View.VISIBLE);

            question04Name.setText(option4);
        } else {
            question04.setVisibility(View.GONE);
            question04.setOnClickListener(null);
        }

        // Colours are reset after visibility is set and before any marking, so a recycled row
        // loses earlier marks on all four cards, hidden ones included.
        resetOptionColors(helper);
        // Both values must arrive as Doubles for these casts, and 1 to 4 select the four cards.
        // Example: rightOption 2.0 and operId 3.0 give card 3 the red wrong mark and card 2 the
        // green right mark. With 2.0 and 2.0, only card 2 turns green.
        int rightOption = (int)((double)item.get("rightOption"));
        int reportOption = (int)((double)item.get("operId"));

        // On a wrong answer the picked option is marked red and the right option is marked
        // green.
        if (rightOption != reportOption) {

            markWrongOption(helper, reportOption);
            markRightOption(helper, rightOption);

        } else {
            // Equal values mean the picked option was the right one, so only that card is marked.
            markRightOption(helper, rightOption);
        }

    }

    /**
     * Colours one card green with white text and shows the right-mark icon. operId selects the
     * card from 1 to 4; any other value changes nothing.
     */
    private void markRightOption(BaseAdapterHelper helper, int operId) {
        switch (operId) {
            case 1:
                CardView question01 = (CardView) helper.getView(R.id.question01);
                TextView question01Code = (TextView) helper.getView(R.id.question01Code);
                TextView question01Name = (TextView) helper.getView(R.id.question01Name);
                AliFontIconView question01Result = (AliFontIconView) helper.getView(R.id.question01Result);

                question01.setCardBackgroundColor(getResources().getColor(R.color.green));
                question01Code.setTextColor(getResources().getColor(R.color.white));
                question01Name.setTextColor(getResources().getColor(R.color.white));
                question01Result.setVisibility(View.VISIBLE);
                question01Result.setText(R.string.right_bg);

                break;
            case 2:
                CardView question02 = (CardView) helper.getView(R.id.question02);
                TextView question02Code = (TextView) helper.getView(R.id.question02Code);
                TextView question02Name = (TextView) helper.getView(R.id.question02Name);
                AliFontIconView question02Result = (AliFontIconView) helper.getView(R.id.question02Result);

                question02.setCardBackgroundColor(getResources().getColor(R.color.green));
                question02Code.setTextColor(getResources().getColor(R.color.white));
                question02Name.setTextColor(getResources().getColor(R.color.white));
                question02Result.setVisibility(View.VISIBLE);
                question02Result.setText(R.string.right_bg);

                break;
            case 3:
                CardView question03 = (CardView) helper.getView(R.id.question03);
                TextView question03Code = (TextView) helper.getView(R.id.question03Code);
                TextView question03Name = (TextView) helper.getView(R.id.question03Name);
                AliFontIconView question03Result = (AliFontIconView) helper.getView(R.id.question03Result);

                question03.setCardBackgroundColor(getResources().getColor(R.color.green));
                question03Code.setTextColor(getResources().getColor(R.color.white));
                question03Name.setTextColor(getResources().getColor(R.color.white));
                question03Result.setVisibility(View.VISIBLE);
                question03Result.setText(R.string.right_bg);

                break;
            case 4:
                CardView question04 = (CardView) helper.getView(R.id.question04);
                TextView question04Code = (TextView) helper.getView(R.id.question04Code);
                TextView question04Name = (TextView) helper.getView(R.id.question04Name);
                AliFontIconView question04Result = (AliFontIconView) helper.getView(R.id.question04Result);

                question04.setCardBackgroundColor(getResources().getColor(R.color.green));
                question04Code.setTextColor(getResources().getColor(R.color.white));
                question04Name.setTextColor(getResources().getColor(R.color.white));
                question04Result.setVisibility(View.VISIBLE);
                question04Result.setText(R.string.right_bg);
                break;
        }

    }

    /**
     * Same layout changes as markRightOption, but in red with the wrong-mark icon. A value of 0
     * matches no card and only repeats the reset, after which bindItem still greens the right
     * card. Values outside 0 to 4 change nothing.
     */
    private void markWrongOption(BaseAdapterHelper helper, int reportOption) {
        switch (reportOption) {
            case 0:
                resetOptionColors(helper);
                break;

            case 1:
                CardView question01 = (CardView) helper.getView(R.id.question01);
                TextView question01Code = (TextView) helper.getView(R.id.question01Code);
                TextView question01Name = (TextView) helper.getView(R.id.question01Name);
                AliFontIconView question01Result = (AliFontIconView) helper.getView(R.id.question01Result);

                question01.setCardBackgroundColor(getResources().getColor(R.color.red));
                question01Code.setTextColor(getResources().getColor(R.color.white));
                question01Name.setTextColor(getResources().getColor(R.color.white));
                question01Result.setVisibility(View.VISIBLE);
                question01Result.setText(R.string.wrong_bg);

                break;
            case 2:
                CardView question02 = (CardView) helper.getView(R.id.question02);
                TextView question02Code = (TextView) helper.getView(R.id.question02Code);
                TextView question02Name = (TextView) helper.getView(R.id.question02Name);
                AliFontIconView question02Result = (AliFontIconView) helper.getView(R.id.question02Result);

                question02.setCardBackgroundColor(getResources().getColor(R.color.red));
                question02Code.setTextColor(getResources().getColor(R.color.white));
                question02Name.setTextColor(getResources().getColor(R.color.white));
                question02Result.setVisibility(View.VISIBLE);
                question02Result.setText(R.string.wrong_bg);

                break;
            case 3:
                CardView question03 = (CardView) helper.getView(R.id.question03);
                TextView question03Code = (TextView) helper.getView(R.id.question03Code);
                TextView question03Name = (TextView) helper.getView(R.id.question03Name);
                AliFontIconView question03Result = (AliFontIconView) helper.getView(R.id.question03Result);

                question03.setCardBackgroundColor(getResources().getColor(R.color.red));
                question03Code.setTextColor(getResources().getColor(R.color.white));
                question03Name.setTextColor(getResources().getColor(R.color.white));
                question03Result.setVisibility(View.VISIBLE);
                question03Result.setText(R.string.wrong_bg);

                break;
            case 4:
                CardView question04 = (CardView) helper.getView(R.id.question04);
                TextView question04Code = (TextView) helper.getView(R.id.question04Code);
                TextView question04Name = (TextView) helper.getView(R.id.question04Name);
                AliFontIconView question04Result = (AliFontIconView) helper.getView(R.id.question04Result);

                question04.setCardBackgroundColor(getResources().getColor(R.color.red));
                question04Code.setTextColor(getResources().getColor(R.color.white));
                question04Name.setTextColor(getResources().getColor(R.color.white));
                question04Result.setVisibility(View.VISIBLE);
                question04Result.setText(R.string.wrong_bg);
                break;

        }
    }

    private void loadPractice() {

        // loading
        loadLayout.setStatus(LoadDataLayout.LOADING);

        // Caching is switched off, so every load, including a retry, goes to the server.
        Request request = (PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyReadReport/findReadSelect")).tag(this);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        // readPracticeId must be a Double in the report map. It is cut to an int and sent as text,
        // so 15.0 is sent as "15", not "15.0".
        request.params("reportId", "" + (int)((double)reportExtras.get("readPracticeId")));

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // Request failures go to the shared handler together with the load layout, because
                // the screen has nothing else to show.
                handleRequestError(loadLayout, response);

            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resultEntity = response.body();

                // The whole response body goes to the debug log before its code is checked.
                Logger.d(resultEntity);
                if ("0".equals(resultEntity.getCode())) {

                    Map<String, Object> data = resultEntity.getData();

                    // A missing or empty data map and an empty itemList both end in the empty
                    // status with the same toast.
                    if (data != null && data.size() > 0) {
                        List<Map<String, Object>> itemList = (List<Map<String, Object>>) data.get("itemList");
                        if (itemList != null && itemList.size() > 0) {
                            // content
                            loadLayout.setStatus(LoadDataLayout.SUCCESS);

                            // Both fields are set before setupList, which reads practiceData for
                            // the header and hands practiceItems to the adapter.
                            practiceData = data;
                            practiceItems = itemList;

                            setupList();
                        } else {
                            // empty
                            loadLayout.setStatus(LoadDataLayout.EMPTY);
                            ToastUtils.showShortToast(context, "暂无学习任务!");
                        }

                    } else {
                        // empty
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                        ToastUtils.showShortToast(context, "暂无学习任务!");
                    }

                } else {
                    // A non-zero code shows the server's message and puts the page into the error
                    // status.
                    ToastUtils.showShortToast(context, resultEntity.getMsg());
                    // error
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }


            }

        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. The content view must exist before any view lookup, and the report
        // map and load layout must be ready before loadPractice reads them.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_read_practice_v4);

        readReportExtras();

        initTitleBar();

        initView();

        loadPractice();
    }

}
