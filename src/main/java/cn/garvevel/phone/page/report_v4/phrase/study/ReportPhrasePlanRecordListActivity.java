/*
 * Shows the plan records of one lesson in a list. onCreate reads the "reportMap" extra, sets up
 * the toolbar, the loading layout and the list, then posts the map's studentId and lessonId to the
 * plan-record endpoint. A reply with code "0" and a non-empty list fills the shared records list
 * and hands it to PlanRecordAdapter. An empty list switches the loading layout to its empty state,
 * and a failed request goes to handleRequestError. The retry button of the loading layout runs the
 * same request again.
 */
package cn.garvevel.phone.page.report_v4.phrase.study;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.report.adapter.PlanRecordAdapter;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportPhrasePlanRecordListActivity extends BaseActivity {
    private LoadDataLayout loadDataLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private ListView listView;

    private PlanRecordAdapter adapter;

    private Map<String, Object> reportMap;

    /**
     * Accumulates every record received; a successful reply appends its rows and the adapter is
     * handed this same list.
     */
    private List<Map<String, Object>> records = new ArrayList<Map<String, Object>>();

    private void initView() {
        this.loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                // A retry repeats the full request with the ids from reportMap, which onCreate set
                // before any request could run.
                loadPlanRecords();
            }
        });
    }

    private void initListView() {
        this.listView = (ListView) findViewById(R.id.mListView);

        this.adapter = new PlanRecordAdapter(this, this);

        this.listView.setAdapter(this.adapter);
    }

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                finish();
            }
        });

        titleView = (TextView) findViewById(R.id.title);

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void loadPlanRecords() {
        // The ids are read as Double, so the cast fails if the map holds any other number type;
        // the double is truncated to an int so the parameter has no decimal part, e.g. 1234.0 is
        // sent as "1234".
        String studentId = (int) (1.0d * ((Double) this.reportMap.get("studentId")).doubleValue()) + "";
        String lessonId = (int) (1.0d * ((Double) this.reportMap.get("lessonId")).doubleValue()) + "";

        this.loadDataLayout.setStatus(LoadDataLayout.LOADING);

        // Tagging the request with this activity makes it possible to find and cancel it by tag.
        com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseReport/findPlanRecordListByLessonId")).tag(this);

        httpRequest.params("studentId", studentId);
        httpRequest.params("lessonId", lessonId);

        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        httpRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
            @Override
            public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                // The loading layout is passed so the error is shown in it.
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                // Only code "0" counts as success; any other code moves the layout out of its loading
                // state into the error state.
                if ("0".equals(resp.getCode())) {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    List<Map<String, Object>> data = resp.getData();

                    if (data != null && data.size() > 0) {

                        // New rows are added to what records already holds rather than replacing
                        // it.
                        records.addAll(data);

                        adapter.setData(records);

                        adapter.notifyDataSetChanged();

                    } else {
                        // A "0" reply whose list is null or empty shows the empty state and leaves
                        // the adapter unchanged.
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_phrase_plan_record_list_v4);

        // Must come before loadPlanRecords, which unboxes studentId and lessonId from this map.
        this.reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        initToolbar();

        initView();

        initListView();

        // Runs last because its callbacks use loadDataLayout from initView and adapter from
        // initListView.
        loadPlanRecords();
    }
}
