/*
 * Shows a paged report list for one course, whose row map arrives as the "dataMap" intent extra.
 * onCreate reads that map first, because the title and every request read it, then builds the
 * toolbar, the status layout and the list, and finally requests page 1. loadData posts the page
 * number and course id, appends the returned rows to dataList and advances page until it equals
 * total_page. The status layout reflects only first-page outcomes, while the load-more gesture
 * fetches the later pages.
 */
package cn.garvevel.phone.page.exam_v4.phonics;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 功能描述:自然拼读报告详情页
 */
public class ExamPhonicsDetailActivity extends BaseActivity {

    private Toolbar toolbar;
    private TextView titleView;
    /**
     * Renders dataList rows through bindItem; it is created in setupList, so loadData must not run
     * before that.
     */
    private QuickAdapter<Map<String,Object>> adapter;

    // header
    private LoadDataLayout loadDataLayout;
    // list
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    /**
     * Next page to request, starting at 1; loadData raises it after each page that is not the
     * last, e.g. with total_page 3 it goes 1, 2, 3 and then stays at 3.
     */
    private int page = 1;
    /**
     * Set once the page equal to total_page has loaded; the load-more listener then skips requests
     * until loadData(true) clears it.
     */
    private boolean lastPage = false;
    /**
     * All rows loaded so far, in page order; loadData appends each page and hands the whole list
     * to the adapter.
     */
    private List<Map<String,Object>> dataList = new ArrayList<>();

    /**
     * Row passed in by the caller: its "bookmark" becomes the title and its "id" becomes the
     * course id sent with each request.
     */
    private Map<String,Object> dataMap;

    private void initView(){
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // Retrying from the status layout restarts from page 1 with an emptied list.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });
    }

    private void setupList(){
        listView = findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String,Object>>(ExamPhonicsDetailActivity.this, R.layout.exam_phonics_detail_item_v4, dataList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String,Object> item) {
                bindItem(helper,item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        //设置上拉加载更多
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Once the last page is in, further load-more gestures send no request.
                if(lastPage)return;
                loadData(false);
            }
        });
    }

    private void setupToolbar(){
        // 设置占位状态栏
        StatusBarUtil.initFakeStatusBar(ExamPhonicsDetailActivity.this, findViewById(R.id.fake_status_bar));
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = findViewById(R.id.title);
        // String concatenation turns a missing bookmark into the text "null" rather than throwing.
        titleView.setText(""+dataMap.get("bookmark"));
        // 设置状态栏为白色
        com.jaeger.library.StatusBarUtil.setColor(ExamPhonicsDetailActivity.this, getResources().getColor(R.color.white), 0);
        // 设置状态栏字体为黑色
        com.jaeger.library.StatusBarUtil.setLightMode(ExamPhonicsDetailActivity.this);
    }

    /**
     * Fills one list row from a report map. Score fields are cast to double and then to int, so
     * they must be non-null Double values or the unboxing throws; 87.6 would show as 87.
     */
    private void bindItem(final BaseAdapterHelper helper, final Map<String,Object> item){
        helper.setText(R.id.reportTitle, ""+item.get("reportTitle"));
        helper.setText(R.id.studyDuration, ""+item.get("studyDuration"));
        helper.setText(R.id.progress, item.get("progress") + "%");
        helper.setText(R.id.wordScores, TextUtils2.isBlank(""+item.get("wordScores"))?"":""+item.get("wordScores"));
        helper.setText(R.id.sent1Score, ""+(int)(double)item.get("sent1Score"));

        // The second sentence score is shown only when the row names a second sentence; otherwise
        // the cell reads "无".
        if(!TextUtils2.isBlank(""+item.get("sentenceName2"))){
            helper.setText(R.id.sent2Score, ""+(int)(double)item.get("sent2Score"));
        }else{
            helper.setText(R.id.sent2Score, "无");
        }
        helper.setText(R.id.updateTime, ""+item.get("updateTime"));
    }

    /**
     * 加载报告列表数据
     */
    private void loadData(boolean state){
        // A reset clears both the backing list and the adapter, so a reload does not append to the
        // old rows.
        if(state){
            page = 1;
            lastPage = false;
            dataList.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The id is read as a Double and truncated, e.g. 42.0 is sent as "42".
        String courseId = ""+(int)(double)dataMap.get("id");
        if(page == 1){
            // 首页加载时显示加载状态
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        PostRequest request = (PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studyPhonicsReport/phonicsDetail")).tag(this);
        request.params("page",String.valueOf(page));
        request.params("courseId",courseId);
        ((PostRequest) request.cacheMode(CacheMode.NO_CACHE)).execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onFinish() {
                // Both the refresh and load-more animations end after every outcome, success or
                // failure.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // Only a first-page failure hands over the status layout; later failures pass null
                // and leave the rows already shown in place.
                if(page == 1){
                    // 首次获取数据网络请求错误
                    ExamPhonicsDetailActivity.this.handleRequestError(loadDataLayout, response);
                }else{
                    // 分页请求错误
                    ExamPhonicsDetailActivity.this.handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if("0".equals(resp.getCode())){
                    Map<String, Object> data = resp.getData();
                    if(data != null && data.size() > 0){
                        // 切换到数据界面
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // total_page is also unboxed as Double; the check below uses it to decide
                        // whether more pages exist.
                        int totalPage = (int)(double)data.get("total_page");
                        ArrayList<Map<String,Object>> rows = (ArrayList<Map<String,Object>>) data.get("data");
                        if(rows != null && rows.size() > 0){
                            // 加入列表显示
                            dataList.addAll(rows);
                            adapter.replaceAll(dataList);
                            adapter.notifyDataSetChanged();
                        }else{
                            // An empty later page does not switch the layout to EMPTY; it falls
                            // through to the page check below.
                            if(page == 1){
                                // 首次获取数据返回为空
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                refreshLayout.finishRefresh();
                                return;
                            }
                        }
                        // Reaching total_page ends paging. For example, with total_page 2, page
                        // becomes 2 after page 1 loads; after page 2 loads, lastPage is set and
                        // load-more is told there is no more data.
                        if(totalPage == page){
                            lastPage = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        }else{
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                }else{
                    // A non-zero code shows the server message; the ERROR state is used only on
                    // the first page, so rows already loaded stay visible.
                    ToastUtils.showShortToast(context,resp.getMsg());
                    if(page == 1){
                        // 首次获取数据失败
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_phonics_detail_v4);

        // Must be read before setupToolbar and loadData, because both dereference it.
        dataMap = (Map<String,Object>) getIntent().getSerializableExtra("dataMap");

        // 设置标题栏
        setupToolbar();

        initView();

        setupList();

        // Runs last, because it clears and fills the adapter and drives the layouts created above.
        loadData(true);
    }
}
