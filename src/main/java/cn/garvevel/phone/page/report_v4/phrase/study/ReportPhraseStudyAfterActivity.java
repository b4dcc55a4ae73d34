package cn.garvevel.phone.page.report_v4.phrase.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import c.d.a.a_2;
import c.d.a.d_2;
import c.e.a.m.f;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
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
 * Paged list of phrase exam results for one plan; each row opens the exam result page. Paging
 * works as in the study report list.
 */
public class ReportPhraseStudyAfterActivity extends BaseActivity {
    private LoadDataLayout loadDataLayout;
    private Toolbar toolbar;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    private d_2<Map<String, Object>> adapter;

    private Map<String, Object> reportMap;

    private int page = 1;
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

        this.adapter = new d_2<Map<String, Object>>(ReportPhraseStudyAfterActivity.this, R.layout.report_phrase_study_after_item_v4, items) {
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
                // After the last page, load-more does nothing.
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

        com.jaeger.library.b_2.j(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.b_2.u(this);
    }

    private void bindItem(a_2 helper, final Map<String, Object> item) {

        String examScope = "" + item.get("examScope");
        // examSum and score arrive as Double and are truncated to int, so 87.5 is shown as 87分.
        int examSum = (int) (1.0d * ((Double) item.get("examSum")).doubleValue());
        int score = (int) (1.0d * ((Double) item.get("score")).doubleValue());
        String scoreDetail = "" + item.get("scoreDetail");
        String examDurationStr = "" + item.get("examDurationStr");
        String actualDurationStr = "" + item.get("actualDurationStr");
        String examTime = "" + item.get("examTime");

        helper.D(R.id.examScope, examScope + "");
        helper.D(R.id.examSum, examSum + "");
        helper.D(R.id.score, score + "分");
        helper.D(R.id.scoreDetail, scoreDetail + "");

        helper.D(R.id.examDurationStr, examDurationStr + "");
        helper.D(R.id.actualDurationStr, actualDurationStr + "");
        helper.D(R.id.examTime, examTime + "");

        helper.u(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ReportPhraseStudyAfterActivity.this, StudyExamResultActivity.class);
                // The row map is passed as "dataMap", together with study_type and pager_type both
                // set to 1, for the result page.
                intent.putExtra("dataMap", (Serializable) item);
                intent.putExtra("study_type", 1);
                intent.putExtra("pager_type", 1);
                startActivity(intent);
            }
        });

    }

    private void loadReport(boolean isFirst) {
        // A fresh load resets page, the last-page flag, the list and the adapter, so retry never
        // keeps old rows.
        if (isFirst) {
            this.page = 1;
            this.lastPageLoaded = false;
            this.items.clear();
            this.adapter.c();
            this.adapter.notifyDataSetChanged();
        }

        // The plan id is a Double in reportMap and is sent as an int string, such as 5.0 sent as
        // "5"; a missing id throws.
        String planId = (int) (1.0d * ((Double) this.reportMap.get("id")).doubleValue()) + "";

        if (this.page == 1) this.loadDataLayout.setStatus(10);

        c.e.a.n.f httpRequest = (c.e.a.n.f) c.e.a.b_2.w(ApiEndpoints.buildApiUrl("studyPhraseExam/afterList")).n0(this);
        httpRequest.e0("page", String.valueOf(this.page));
        httpRequest.e0("planId", planId);

        httpRequest.w(c.e.a.e.b_2.NO_CACHE);

        httpRequest.D(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void a() {
                refreshLayout.q();
                refreshLayout.t();
            }

            @Override
            public void c(f<Resp<Map<String, Object>>> response) {
                // Only a failing first page takes over the screen with the error state.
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

                        loadDataLayout.setStatus(11);

                        int totalPage = (int) (1.0d * ((Double) data.get("total_page")).doubleValue());
                        ArrayList dataRecords = (ArrayList) data.get("data");

                        // An empty first page shows status 12 and stops; an empty later page goes
                        // on to the page check.
                        if (dataRecords != null && dataRecords.size() > 0) {

                            items.addAll(dataRecords);

                            adapter.j(items);

                            adapter.notifyDataSetChanged();
                        } else if (page == 1) {
                            loadDataLayout.setStatus(12);

                            refreshLayout.q();

                            return;
                        }

                        // The last page is found by equality with total_page; reaching it ends
                        // load-more and sets the no-more-data footer.
                        if (totalPage == page) {
                            lastPageLoaded = true;

                            refreshLayout.q();
                            refreshLayout.a(true);

                            return;
                        } else {
                            // page advances only after a successful, non-final page.
                            page++;
                            refreshLayout.a(false);
                        }
                    }
                } else {
                    // A non-zero code shows the server message; only on page 1 does it also switch
                    // to error status 13.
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

        setContentView(R.layout.report_phrase_study_after_v4);

        this.reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        initToolbar();

        initView();

        initList();

        loadReport(true);
    }
}
