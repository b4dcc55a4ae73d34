package cn.garvevel.phone.page.student_v4.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import a.UserSession;

import c.d.a.CommonAdapter;
import c.d.a.ViewHolder;
import c.e.a.HttpClient;
import c.e.a.e.CacheMode;
import c.e.a.m.HttpResponse;
import c.e.a.n.HttpRequest;
import c.e.a.n.i.BaseRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公告列表
 */

public class NoticeListFragment extends BaseFragment {

    private View rootView;

    private LoadDataLayout loadDataLayout;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    private CommonAdapter adapter;

    // 页面类型
    private int pagerType = StudentNoticeActivity.TAB_SYSTEM;

    /**
     * 通知列表
     */
    private List<Map<String, Object>> items = new ArrayList<>();

    private int page = 1;

    private boolean lastPage = false;

    /**
     * 设置页面类型
     */
    public NoticeListFragment setPagerType(int pagerType) {
        this.pagerType = pagerType;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.student_notice_fragment_v4, null);
        initLoadLayout();
        initList();
        // A fresh reload runs each time the view is created, starting again from page 1.
        loadNotices(true);
        return rootView;
    }

    private void initLoadLayout() {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadNotices(true);
            }
        });
    }

    private void initList() {
        listView = (ListView) rootView.findViewById(R.id.mListView);
        adapter = new CommonAdapter<Map<String, Object>>(activity, R.layout.student_notice_item_v4, items) {
            @Override
            protected void e(ViewHolder helper, Map<String, Object> item) {
                bindNotice(helper, item);
            }
        };
        listView.setAdapter(adapter);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.V(true);
        refreshLayout.y(new OnLoadMoreListener() {
            @Override
            public void q(final RefreshLayout refreshlayout) {
                if (!lastPage) {
                    loadNotices(false);
                }
            }
        });
    }

    /**
     * 绑定界面
     */
    private void bindNotice(ViewHolder helper, final Map<String, Object> item) {
        // Missing title or content keys are shown as the text "null". Publisher and time are
        // blanked instead.
        helper.D(R.id.title, item.get("title") + "");
        helper.D(R.id.content, item.get("content") + "");
        helper.D(R.id.publisher, (TextUtils2.isBlank("" + item.get("publisher")) ? "" : "" + item.get("publisher")));
        helper.D(R.id.publishTime, (TextUtils2.isBlank("" + item.get("publishTime")) ? "" : "" + item.get("publishTime")));
    }

    /**
     * 加载通知列表
     * @param isRe 是否从第一页重新加载
     */
    private void loadNotices(boolean isRe) {
        if (isRe) {
            // Paging is reset and the list emptied before the request, so reloaded rows do not
            // follow stale ones.
            page = 1;
            lastPage = false;
            adapter.c();
            adapter.notifyDataSetChanged();
        }
        if (page == 1) {
            loadDataLayout.setStatus(10);
        }

        // The campus endpoint is the default, and only the system tab switches to the notice
        // index.
        String url = "bschoolNotice/bschoolNoticeIndex";
        if (pagerType == StudentNoticeActivity.TAB_SYSTEM) {
            url = "bschoolNotice/noticeIndex";
        }
        BaseRequest request = (HttpRequest) HttpClient.w(ApiEndpoints.buildApiUrl(url)).n0(activity);
        request.w(CacheMode.NO_CACHE);

        // Only campus requests carry the branch school id, taken from the current user session.
        if (pagerType == StudentNoticeActivity.TAB_CAMPUS) {
            request.e0("branchSchoolId", UserSession.getInstance().getBschoolId());
        }

        request.e0("page", String.valueOf(page));
        request.D(new JsonCallback<Resp<Map<String, Object>>>(activity) {

            @Override
            public void a() {
                refreshLayout.t();
            }

            @Override
            public void c(HttpResponse<Resp<Map<String, Object>>> response) {
                // Only first-page failures are reported through loadDataLayout, so a failed
                // load-more keeps the shown rows.
                if (page == 1) {
                    handleRequestError(loadDataLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void d(HttpResponse<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.a();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(11);
                        // total_page arrives as a Double and is truncated to int.
                        int totalPage = (int) (double) data.get("total_page");
                        @SuppressWarnings("unchecked")
                        ArrayList<Map<String, Object>> dataList = (ArrayList) data.get("data");
                        if (dataList != null && dataList.size() > 0) {
                            adapter.b(dataList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page returns early with paging unchanged. An empty
                            // later page still reaches the total-page check.
                            if (page == 1) {
                                loadDataLayout.setStatus(12);
                                return;
                            }
                        }
                        // With exact equality, page advances until it equals total_page. With
                        // total_page 2, page 1 advances to 2 and page 2 marks the end.
                        if (totalPage == page) {
                            lastPage = true;
                            refreshLayout.a(true);
                        } else {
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

}
