/*
 * Shows a student's family points: a header with the total passed in by the caller, and a paged
 * list of point records fetched by POST from studentPoint/familyPoint. onCreate sets up the views
 * in order, then calls loadData(true) to fetch page 1. After that, pulling up to load more calls
 * loadData(false) for each next page until allLoaded is set. pageIndex and allLoaded are shared
 * between the load-more listener and the request callbacks, which advance or stop paging. The
 * toolbar and fake status bar start fully transparent and fade in as the list scrolls past the
 * header, or turn opaque when page 1 fails or is empty.
 */
package cn.garvevel.phone.page.student_v4.points;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import cn.garvevel.phone.ui.ListViewScrollListener;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudentParentPointsActivity extends BaseActivity {

    private Toolbar toolbar;

    private RelativeLayout topLayout;

    private View fakeStatusBar;

    private TextView pointsText;

    private TextView pointsMsgText;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    private QuickAdapter adapter;

    private LoadDataLayout loadLayout;

    /**
     * Total shown in the header; it comes from the "familyPoint" intent extra, defaults to 0, and
     * the server response does not change it.
     */
    private int familyPoint = 0;

    /**
     * Backing list handed to the adapter; each row is a raw map taken from the response's "data"
     * array.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    /**
     * Next page to request, starting at 1; a refresh resets it, and each successful page that is
     * not the last increments it.
     */
    private int pageIndex = 1;

    /**
     * Set once the page just loaded equals total_page, so further load-more gestures send no
     * request until a refresh clears it.
     */
    private boolean allLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_parent_points_v4);
        familyPoint = getIntent().getIntExtra("familyPoint", 0);
        initStatusBar();
        initView();
        initListView();
        initScrollListener();
        // Runs last because it uses loadLayout, adapter and refreshLayout from the init calls
        // above; initScrollListener likewise needs listView and topLayout from initListView.
        loadData(true);
    }

    private void initView() {
        loadLayout = (LoadDataLayout)findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int i) {
                // Retry restarts from page 1 and discards any rows already shown.
                loadData(true);
            }
        });
    }

    private void initStatusBar() {
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar = findViewById(R.id.fake_status_bar));
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both bars start fully transparent; mutate gives each drawable its own state, so the
        // alpha change does not reach other views that use the same drawable resource.
        toolbar.getBackground().mutate().setAlpha(0);
        fakeStatusBar.getBackground().mutate().setAlpha(0);
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null);
    }

    private void initListView() {
        listView = (ListView)findViewById(R.id.mListView);
        // The header holding the total and its caption is added as a list header, so it scrolls
        // with the rows and sits at list position 0.
        View topView = getLayoutInflater().inflate(R.layout.student_parent_points_top_v4, null);
        listView.addHeaderView(topView);
        topLayout = (RelativeLayout)topView.findViewById(R.id.toply);
        pointsText = (TextView)topView.findViewById(R.id.points);
        pointsMsgText = (TextView)topView.findViewById(R.id.pointsMsg);

        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.student_parent_points_item_v4,dataList) {
            @Override
            protected void convert(BaseAdapterHelper holder, Map<String, Object> item) {
                bindItem(holder, item);
            }
        };
        listView.setAdapter(adapter);
        refreshLayout = findViewById(R.id.refreshLayout);//获取刷新布局
        refreshLayout.setEnableLoadMore(true);//是否启用上拉加载功能
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Skips the request once the last page has arrived.
                if(!allLoaded) loadData(false);
            }
        });
    }

    private void initScrollListener() {
        listView.setOnScrollListener(new ListViewScrollListener(listView) {
            @Override
            protected void onScrollChanged(int mDistanceY) {
                Log.d("onScrollChanged", "---dy-->" + mDistanceY + "  mDistanceY-->" + mDistanceY);
                // The fade distance is the header's bottom edge, and alpha grows linearly with
                // scroll: with a bottom of 400 px, a scroll of 200 gives (200/400)*255 = 127 after
                // truncation, and any scroll past 400 sets 255.
                int limitL = topLayout.getBottom();
                if (mDistanceY <= limitL) {
                    int alpha = (int)(((float)mDistanceY/(float)limitL)*255);
                    toolbar.getBackground().mutate().setAlpha(alpha);
                    fakeStatusBar.getBackground().mutate().setAlpha(alpha);
                    Log.d("onScrollChanged", "透明度："+alpha+" -->"+mDistanceY);
                } else if (mDistanceY > limitL) {
                    toolbar.getBackground().mutate().setAlpha(255);
                    fakeStatusBar.getBackground().mutate().setAlpha(255);
                    Log.d("onScrollChanged", "透明度："+255);
                }
            }
        });
    }

    private void bindItem(BaseAdapterHelper holder, final Map<String, Object> item) {
        holder.setText(R.id.pointTypeStr, item.get("pointTypeStr")+"");
        // Numeric fields arrive as Double objects, so each is unboxed and truncated to int before
        // display, e.g. 12.0 shows as "12".
        holder.setText(R.id.currentPoint, (int)(double)(Double)item.get("currentPoint")+"");
        int point = (int)(double)(Double)item.get("point");
        // Zero and positive changes get a "+" and green, e.g. 5 shows "+5" and 0 shows "+0";
        // negatives already carry their minus sign, e.g. -3 shows "-3", and are red.
        if(point>=0){
            holder.setText(R.id.point, "+"+point);
            holder.setTextColor(R.id.point,getResources().getColor(R.color.text_green));
        }else{
            holder.setText(R.id.point, point+"");
            holder.setTextColor(R.id.point,getResources().getColor(R.color.text_red));
        }
        holder.setText(R.id.gainPoint, (int)(double)(Double)item.get("gainPoint")+"");
        holder.setText(R.id.lostPoint, (int)(double)(Double)item.get("lostPoint")+"");
        holder.setText(R.id.createTime, item.get("createTime")+"");

        // The whole row map goes to the details screen under "pointsMap", cast to Serializable so
        // it can travel as an intent extra.
        holder.setOnClickListener(R.id.toDetails, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StudentParentPointsActivity.this, StudentParentDetailsActivity.class);
                intent.putExtra("pointsMap", (Serializable)item);
                startActivity(intent);
            }
        });
    }

    private void loadData(final boolean isFromRefresh){
        // A refresh resets paging and empties the adapter first, so page 1 does not append to old
        // rows.
        if(isFromRefresh){
            pageIndex = 1;
            allLoaded = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Only page 1 shows the full-screen loading state; later pages rely on the load-more
        // footer.
        if(pageIndex == 1) loadLayout.setStatus(LoadDataLayout.LOADING);
        // tag(this) lets this activity's requests be cancelled by tag, and NO_CACHE skips OkGo's
        // cache; the page number is sent as text.
        PostRequest<Resp<Map<String, Object>>> request = OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studentPoint/familyPoint"))
                .tag(this).cacheMode(CacheMode.NO_CACHE).params("page",pageIndex+"");
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(StudentParentPointsActivity.this) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response){
                // A failure on the first page replaces the screen with the error state and makes
                // the bars opaque; a failure on a later page keeps the rows already shown.
                if(pageIndex == 1) {
                    handleRequestError(loadLayout, response);
                    toolbar.getBackground().mutate().setAlpha(255);
                    fakeStatusBar.getBackground().mutate().setAlpha(255);
                }else{
                    handleRequestError(null, response);
                }
            }
            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response){
                Resp<Map<String, Object>> resp = response.body();
                String code = resp.getCode();
                if("0".equals(code)) {
                    Map<String, Object> data = resp.getData();
                    if(data!=null&&data.size()>0){
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        // total_page is read before the rows so the paging decision below can use
                        // it even when this page adds no rows.
                        int total_page = (int)(double)(Double)data.get("total_page");
                        Map<String,Object> param = (Map<String, Object> )data.get("param");
                        if(param!=null&&param.size()>0) {
                            //计分
                            pointsText.setText(familyPoint+"");
                            //标题
                            pointsMsgText.setText(app.session.getMemberInfo().getSname() + "同学家庭积分总分");
                        }
                        // Rows are appended, so the list grows page by page; an empty page 1
                        // returns early with the empty state and leaves pageIndex at 1.
                        ArrayList<Map<String, Object>> tempList = (ArrayList<Map<String, Object>>) data.get("data");
                        if(tempList!=null&&tempList.size()>0){
                            adapter.addAll(tempList);
                            adapter.notifyDataSetChanged();
                        }else{
                            if(pageIndex == 1) {
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                                toolbar.getBackground().mutate().setAlpha(255);
                                fakeStatusBar.getBackground().mutate().setAlpha(255);
                                return;
                            }
                        }
                        // Paging stops when this page equals total_page. For example, with 3 pages
                        // the requests go 1, 2, 3 and the third sets allLoaded; otherwise
                        // pageIndex moves on and load-more stays enabled.
                        if(total_page==pageIndex){
                            allLoaded = true;
                            refreshLayout.setNoMoreData(true);
                        }else{
                            pageIndex++;
                            refreshLayout.setNoMoreData(false);
                        }
                    } else if(pageIndex == 1) {
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                        toolbar.getBackground().mutate().setAlpha(255);
                        fakeStatusBar.getBackground().mutate().setAlpha(255);
                    }
                } else {
                    // A code other than "0" is a server-side failure: its message is toasted, and
                    // only page 1 switches to the error state.
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if(pageIndex == 1) {
                        loadLayout.setStatus(LoadDataLayout.ERROR);
                        toolbar.getBackground().mutate().setAlpha(255);
                        fakeStatusBar.getBackground().mutate().setAlpha(255);
                    }
                }
            }
            @Override
            public void onFinish(){
                // OkGo calls this after either outcome; it stops the load-more footer animation,
                // including after the page 1 request.
                refreshLayout.finishLoadMore();
            }
        });
    }
}
