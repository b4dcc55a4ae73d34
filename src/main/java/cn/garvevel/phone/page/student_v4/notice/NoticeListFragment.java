/*
 * Shows one tab of notices as a paged list, either the system tab or the campus tab, as chosen
 * through setPagerType. pagerType picks the endpoint, and for the campus tab it also adds the
 * branch school id from UserSession. onCreateView inflates the layout, restores pagerType after
 * recreation, wires the retry layout and the list, then loads page one. Pulling up loads later
 * pages. loadNotices resets the shared page and lastPage state on a reload, and the success
 * callback advances it.
 */
package cn.garvevel.phone.page.student_v4.notice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import session.UserSession;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;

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

    private QuickAdapter adapter;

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
        // Returns this so the call can be chained right after the constructor, as the hosting
        // activity does.
        this.pagerType = pagerType;
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key the activity uses for its intent extra; onCreateView reads it
        // back.
        outState.putInt(StudentNoticeActivity.EXTRA_PAGER_TYPE, pagerType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.student_notice_fragment_v4, null);
        if (savedInstanceState != null) {
            // Recreated by the system, which does not call setPagerType again.
            pagerType = savedInstanceState.getInt(StudentNoticeActivity.EXTRA_PAGER_TYPE, pagerType);
        }
        initLoadLayout();
        initList();
        // Every view creation starts again from page one and clears any previous rows.
        loadNotices(true);
        return rootView;
    }

    private void initLoadLayout() {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry starts over from page one.
                loadNotices(true);
            }
        });
    }

    private void initList() {
        listView = (ListView) rootView.findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(activity, R.layout.student_notice_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindNotice(helper, item);
            }
        };
        listView.setAdapter(adapter);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // No request is made once the last page has loaded.
                if (!lastPage) {
                    loadNotices(false);
                }
            }
        });
    }

    /**
     * 绑定界面
     */
    private void bindNotice(BaseAdapterHelper helper, final Map<String, Object> item) {
        // Title and content are concatenated with an empty string, so a missing value appears as
        // the text "null". Publisher and publishTime are checked with TextUtils2.isBlank first.
        helper.setText(R.id.title, item.get("title") + "");
        helper.setText(R.id.content, item.get("content") + "");
        helper.setText(R.id.publisher, (TextUtils2.isBlank("" + item.get("publisher")) ? "" : "" + item.get("publisher")));
        helper.setText(R.id.publishTime, (TextUtils2.isBlank("" + item.get("publishTime")) ? "" : "" + item.get("publishTime")));
    }

    /**
     * 加载通知列表
     * @param isRe 是否从第一页重新加载
     */
    private void loadNotices(boolean isRe) {
        // With isRe true, the paging state resets and the list empties before the request.
        // Otherwise the current page is requested and its rows are appended.
        if (isRe) {
            page = 1;
            lastPage = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        if (page == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // Any pagerType other than TAB_SYSTEM uses the campus endpoint.
        String url = "bschoolNotice/bschoolNoticeIndex";
        if (pagerType == StudentNoticeActivity.TAB_SYSTEM) {
            url = "bschoolNotice/noticeIndex";
        }
        Request request = (PostRequest) OkGo.post(ApiEndpoints.buildApiUrl(url)).tag(activity);
        request.cacheMode(CacheMode.NO_CACHE);

        if (pagerType == StudentNoticeActivity.TAB_CAMPUS) {
            // Only the campus tab sends the branch school id; the system endpoint only gets the
            // page number.
            request.params("branchSchoolId", UserSession.getInstance().getBschoolId());
        }

        request.params("page", String.valueOf(page));
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(activity) {

            @Override
            public void onFinish() {
                // Ends the load-more animation after either success or error.
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // Only first-page failures take over the full-screen layout; later pages pass null
                // and keep the rows already shown.
                if (page == 1) {
                    handleRequestError(loadDataLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                // Code "0" is success. Otherwise the message is shown as a toast, and only page
                // one switches to the error state.
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // Numbers in the parsed JSON arrive as Double; total_page is narrowed to
                        // int.
                        int totalPage = (int) (double) data.get("total_page");
                        @SuppressWarnings("unchecked")
                        ArrayList<Map<String, Object>> dataList = (ArrayList) data.get("data");
                        if (dataList != null && dataList.size() > 0) {
                            adapter.addAll(dataList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // An empty first page shows the empty state and skips the paging
                            // update below.
                            if (page == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                return;
                            }
                        }
                        // Example: with total_page 2, the page 1 response bumps page to 2. The
                        // page 2 response then sets lastPage and stops further loads.
                        if (totalPage == page) {
                            lastPage = true;
                            refreshLayout.setNoMoreData(true);
                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    if (page == 1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

}
