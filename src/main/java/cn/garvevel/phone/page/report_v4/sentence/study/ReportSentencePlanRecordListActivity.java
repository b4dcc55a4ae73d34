/*
 * Shows a list of plan records for one student and lesson, fetched when the screen opens. onCreate
 * reads the "reportMap" extra, then sets up the toolbar, the multi-state layout and the list
 * before loadRecords runs, because that request reads reportMap and writes to loadLayout, records
 * and adapter. loadRecords posts the two ids, and its callback either appends the returned rows to
 * records and hands them to the adapter, or switches loadLayout to its empty or error status. The
 * retry button on loadLayout calls loadRecords again.
 */
package cn.garvevel.phone.page.report_v4.sentence.study;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.report.adapter.SentencePlanRecordAdapter;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportSentencePlanRecordListActivity extends BaseActivity {

    private LoadDataLayout loadLayout;
    private Toolbar toolbar;
    private TextView titleView;
    private ListView listView;
    private SentencePlanRecordAdapter adapter;

    private Map<String, Object> reportMap;
    /**
     * Rows shown by the adapter; each successful load appends to this list and passes the whole
     * list to adapter.setData.
     */
    private List<Map<String, Object>> records = new ArrayList<>();

    private void initView() {
        // 多状态布局
        loadLayout = findViewById(R.id.mLoadDataLayout);
        // Retry sends the same request again, with the ids still taken from reportMap.
        loadLayout.setOnRetryListener((v, status) -> loadRecords());
    }

    private void setupList() {
        listView = findViewById(R.id.mListView);
        adapter = new SentencePlanRecordAdapter(this, this);
        listView.setAdapter(adapter);
    }

    private void setupToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        toolbar = findViewById(R.id.toolbar);

        // 返回
        toolbar.setNavigationOnClickListener(v -> finish());

        // 标题
        titleView = findViewById(R.id.title);

        // 状态栏设为白色
        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    private void loadRecords() {
        // The ids arrive as Double values inside the map, so they are narrowed to int before
        // becoming strings; 12.0 becomes "12", not "12.0". A missing key or a non-Double value
        // throws here, before any request is sent.
        String studentId = "" + (int) ((Double) reportMap.get("studentId")).doubleValue();
        String lessonId = "" + (int) ((Double) reportMap.get("lessonId")).doubleValue();
        // 加载中
        loadLayout.setStatus(LoadDataLayout.LOADING);
        // NO_CACHE sends every call to the network; the request is tagged with this activity.
        com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("studySentenceReport/findPlanRecordListByLessonId"))
                .tag(this)
                .params("studentId", studentId)
                .params("lessonId", lessonId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
                    @Override
                    public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                        // On failure, the shared handler from BaseActivity is given loadLayout
                        // along with the response.
                        handleRequestError(loadLayout,response);
                    }
                    @Override
                    public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> res=response.body();
                        // A code other than "0" moves the layout out of its loading status into
                        // the error status.
                        if("0".equals(res.getCode())) {
                            // 请求成功
                            loadLayout.setStatus(LoadDataLayout.SUCCESS);
                            List<Map<String,Object>> ncList=res.getData();
                            // A null or empty list with code "0" counts as no data and shows the
                            // empty status instead of an empty list.
                            if(ncList!=null && ncList.size()>0){
                                records.addAll(ncList);
                                adapter.setData(records);
                                adapter.notifyDataSetChanged();
                            }else{
                                // 无数据
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        }else{
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_sentence_plan_record_list_v4);
        // Must be read before loadRecords, which dereferences it; if the extra is absent it stays
        // null.
        reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
        setupToolbar();
        initView();
        setupList();
        loadRecords();
    }

}
