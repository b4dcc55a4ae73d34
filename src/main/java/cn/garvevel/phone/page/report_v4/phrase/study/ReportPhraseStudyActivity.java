package cn.garvevel.phone.page.report_v4.phrase.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import c.d.a.a_2;
import c.d.a.d_2;
import c.e.a.m.f;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.CircularProgressView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.b.h;
import com.scwang.smartrefresh.layout.e.b_2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Paged list of phrase study reports for one plan, titled and laid out by studyType; rows of most
 * types open a detail page.
 */
public class ReportPhraseStudyActivity extends BaseActivity {
    public static final int STUDY_TYPE_1 = 1; //轻松预习

    public static final int STUDY_TYPE_2 = 2; //智能速记

    public static final int STUDY_TYPE_3 = 3; //智能听写

    public static final int STUDY_TYPE_4 = 4; //智能默写

    public static final int STUDY_TYPE_5 = 5; //线下听写

    public static final int STUDY_TYPE_6 = 6; //智能翻译

    public static final String STUDY_TYPE_KEY = "studyType";

    private LoadDataLayout loadDataLayout;
    private Toolbar toolbar;
    private TextView titleView;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    private d_2<Map<String, Object>> adapter;

    private Map<String, Object> reportMap;

    /**
     * Default used when the intent carries no "studyType" extra; it matches the fallback in
     * onCreate.
     */
    private int studyType = STUDY_TYPE_2;
    private int page = 1;
    /**
     * Set once the page equal to total_page has loaded; it stops further load-more requests.
     */
    private boolean lastPageLoaded = false;

    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    private void initView() {
        this.loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                loadReport(true);
            }
        });
    }

    private void initList() {
        this.listView = (ListView) findViewById(R.id.mListView);

        this.adapter = new d_2<Map<String, Object>>(ReportPhraseStudyActivity.this, R.layout.report_phrase_study_item_v4, items) {
            @Override
            protected void e(a_2 helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };

        this.listView.setAdapter(this.adapter);

        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        this.refreshLayout.V(true);
        this.refreshLayout.y(new b_2() {
            @Override
            public void q(final h refreshlayout) {
                // Once the last page is in, load-more does nothing, so the same page is not
                // fetched twice.
                if (lastPageLoaded == true) {
                    return;
                } else {

                    loadReport(false);
                }
            }
        });
    }

    private void initToolbar() {
        StatusBarUtil.setFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                finish();
            }
        });

        this.titleView = (TextView) findViewById(R.id.title);

        com.jaeger.library.b_2.j(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.b_2.u(this);

        // No title is set for a studyType outside 1 to 6.
        switch (this.studyType) {
            case STUDY_TYPE_1: //轻松预习
                this.titleView.setText("轻松预习学习报告");
                break;
            case STUDY_TYPE_2: //智能速记
                this.titleView.setText("智能速记学习报告");
                break;
            case STUDY_TYPE_3: //智能听写
                this.titleView.setText("智能听写学习报告");
                break;
            case STUDY_TYPE_4: //智能默写
                this.titleView.setText("智能默写学习报告");
                break;
            case STUDY_TYPE_5: //线下听写
                this.titleView.setText("线下听写学习报告");
                break;
            case STUDY_TYPE_6: //智能翻译
                this.titleView.setText("智能翻译学习报告");
                break;
        }

    }

    private void bindItem(a_2 helper, final Map<String, Object> item) {
        // Counts arrive as Double; the remaining figure is total minus complete, for example 10
        // and 7 give 3.
        int totalTask = (int) (1.0d * ((Double) item.get("totalTask")).doubleValue());
        int completeTask = (int) (1.0d * ((Double) item.get("completeTask")).doubleValue());
        int RestOfTask = (int) (1.0d * ((Double) item.get("totalTask")).doubleValue()) - (int) (1.0d * ((Double) item.get("completeTask")).doubleValue());

        String studyDuration = "" + item.get("studyDuration");
        String updateTime = "" + item.get("updateTime");
        String taskTitle = "" + this.reportMap.get("bookmark");

        helper.D(R.id.totalTask, totalTask + "");
        helper.D(R.id.completeTask, completeTask + "");
        helper.D(R.id.surplusTask, RestOfTask + "");
        helper.D(R.id.studyDuration, studyDuration + "");
        helper.D(R.id.updateTime, updateTime + "");
        helper.D(R.id.taskTitle, taskTitle + "");

        CircularProgressView mCircularProgressView = (CircularProgressView) helper.e().findViewById(R.id.mCircularProgressView);

        helper.D(R.id.completePercent, item.get("completePercent") + "");
        // completePercentNum is truncated to int for the ring, so 66.7 shows as 66.
        mCircularProgressView.setProgress((int) (1.0d * ((Double) item.get("completePercentNum")).doubleValue()));

        // Types 1 and 5 hide the accuracy block and the detail button; every other type shows both
        // and can open the detail page.
        if (this.studyType == STUDY_TYPE_1) {
            helper.D(R.id.completePercentTtile, "预习进度");
            helper.I(R.id.rightNumEfficiencyLay, false);

            helper.I(R.id.buttonLay, false);

        } else if (this.studyType == STUDY_TYPE_5) {
            helper.D(R.id.completePercentTtile, "线下听写进度");
            helper.I(R.id.rightNumEfficiencyLay, false);

            helper.I(R.id.buttonLay, false);
        } else {
            helper.D(R.id.completePercentTtile, "学习进度");
            helper.I(R.id.rightNumEfficiencyLay, true);
            helper.D(R.id.rightNumEfficiency, "" + item.get("rightNumEfficiency"));

            helper.I(R.id.buttonLay, true);

            helper.u(R.id.toDetail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReportPhraseStudyActivity.this, ReportPhraseStudyDetailActivity.class);
                    // The whole row map is passed on, so it must stay Serializable.
                    intent.putExtra("reportMap", (Serializable) item);
                    intent.putExtra("studyType", studyType);
                    startActivity(intent);
                }
            });
        }
    }

    private void loadReport(boolean isFirst) {
        // A first load resets paging and empties both the backing list and the adapter, so retry
        // starts from page 1.
        if (isFirst) {
            this.page = 1;
            this.lastPageLoaded = false;
            this.items.clear();
            this.adapter.c();
            this.adapter.notifyDataSetChanged();
        }

        String planId = (int) (1.0d * ((Double) this.reportMap.get("id")).doubleValue()) + "";

        // Only page 1 shows the full-screen loading state; later pages rely on the footer of the
        // refresh layout.
        if (this.page == 1) this.loadDataLayout.setStatus(10);

        c.e.a.n.f httpRequest = (c.e.a.n.f) c.e.a.b_2.w(ApiEndpoints.buildApiUrl("studyPhraseReport/reportList")).n0(this);
        httpRequest.e0("page", String.valueOf(this.page));
        httpRequest.e0("planId", planId);
        httpRequest.c0("studyType", studyType);

        httpRequest.w(c.e.a.e.b_2.NO_CACHE);

        httpRequest.D(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void a() {
                // Runs when the request ends, so the refresh and load-more indicators stop on both
                // success and failure.
                refreshLayout.q();
                refreshLayout.t();
            }

            @Override
            public void c(f<Resp<Map<String, Object>>> response) {
                // Errors on page 1 go to the load layout; later pages report the error without
                // replacing the list already shown.
                if (page == 1) {
                    handleRequestError(loadDataLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void d(f<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.a();
                if ("0".equals(resp.getCode())) {

                    final Map<String, Object> data = resp.getData();

                    if (data != null && data.size() > 0) {

                        // Status 11 shows the content; status 13 is used further down for a
                        // server-side failure on page 1.
                        loadDataLayout.setStatus(11);

                        int totalPage = (int) (1.0d * ((Double) data.get("total_page")).doubleValue());
                        ArrayList dataRecords = (ArrayList) data.get("data");

                        if (dataRecords != null && dataRecords.size() > 0) {

                            // The adapter is built over items, so items is appended to and then
                            // handed back as the adapter's data.
                            items.addAll(dataRecords);

                            adapter.j(items);

                            adapter.notifyDataSetChanged();
                        } else if (page == 1) {
                            loadDataLayout.setStatus(12);

                            refreshLayout.q();

                            return;
                        }

                        // Equality only: if total_page is 0, or below the current page, this never
                        // matches, so page keeps growing and load-more stays on.
                        if (totalPage == page) {
                            lastPageLoaded = true;

                            refreshLayout.q();
                            refreshLayout.a(true);

                            return;
                        } else {
                            // Page moves forward only after a successful page that is not the
                            // last, so a failed request retries the same page.
                            page++;
                            refreshLayout.a(false);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());

                    if (page == 1) {
                        loadDataLayout.setStatus(13);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_phrase_study_v4);

        // studyType must be set before initToolbar, which picks the title from it.
        this.studyType = getIntent().getIntExtra(STUDY_TYPE_KEY, STUDY_TYPE_2);
        this.reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        initToolbar();

        initView();

        initList();

        loadReport(true);


    }
}
