/*
 * Shows one type of reported error as a paged list; the type picks the reportError endpoint and
 * how each row is bound. onCreateView restores the type from saved state, wires the status layout,
 * list and load-more listener, then requests page one. Each successful page is appended to the
 * adapter and advances page until the server's total page count is reached. noMore then stops
 * further load-more requests. bindItem fills one row, drawing it red while its status is 0 and
 * green with feedback text otherwise.
 */
package cn.garvevel.phone.page.student_v4.wrong;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WrongQuestionFragment extends BaseFragment {

    private View rootView;

    private LoadDataLayout loadDataLayout;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    /**
     * Shows the rows as one student_wrong_item_v4 layout per map, filled by bindItem.
     */
    private com.joanzapata.android.QuickAdapter adapter;

    // 默认界面
    private int pagerType = StudentWrongActivity.TYPE_WORD;

    /**
     * items is the list handed to the adapter when it is built; pagerType defaults to the word
     * type until setPagerType or saved state changes it.
     */
    private List<Map<String, Object>> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.student_wrong_fragment_v4, null);
        if (savedInstanceState != null) {
            // Recreated by the system, which does not call setPagerType again.
            pagerType = savedInstanceState.getInt(StudentWrongActivity.EXTRA_PAGER_TYPE, pagerType);
        }
        initLoadLayout();
        initListView();
        // loadData needs the adapter and status layout created just above, since a reload clears
        // the one and switches the other.
        loadData(true);
        return rootView;
    }

    /**
     * Returns this so the type can be set in the same expression that creates the fragment. It
     * must run before the view is created, since loadData and bindItem read the type.
     */
    public WrongQuestionFragment setPagerType(int pagerType) {
        this.pagerType = pagerType;
        return this;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the activity's extra key and read back in onCreateView on recreation.
        outState.putInt(StudentWrongActivity.EXTRA_PAGER_TYPE, pagerType);
    }

    private void initListView() {
        listView = rootView.findViewById(R.id.mListView);
        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(activity, R.layout.student_wrong_item_v4, items) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        // Load-more asks for the page already advanced by the last success; after the final page,
        // noMore skips the request.
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                if (!noMore) {
                    loadData(false);
                }
            }
        });
    }

    private void initLoadLayout() {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });
    }

    private int page = 1;
    private boolean noMore = false;

    /**
     * state true restarts from page one and empties the list; false appends the next page.
     */
    private void loadData(boolean state) {
        if (state) {
            page = 1;
            noMore = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }

        if (page == 1) {
            // 加载中
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // Word reports are the default endpoint; a type outside the four constants also falls back
        // to it.
        String url = "reportError/word";
        if (pagerType != StudentWrongActivity.TYPE_WORD) {
            if (pagerType == StudentWrongActivity.TYPE_PHRASE) {
                url = "reportError/phrase";
            } else if (pagerType == StudentWrongActivity.TYPE_SENTENCE) {
                url = "reportError/sentence";
            } else if (pagerType == StudentWrongActivity.TYPE_EXAM) {
                url = "reportError/exam";
            }
        }

        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(url))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("page", String.valueOf(page))
                .execute(new JsonCallback<Resp<Map<String, Object>>>(activity) {
                    // Closes the load-more indicator after either outcome.
                    @Override
                    public void onFinish() {
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        // Only a first-page failure is passed the status layout. page stays
                        // unchanged, so the next pull asks for the same page.
                        if (page == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();

                        if ("0".equals(resp.getCode())) {

                            Map<String, Object> dataMap = resp.getData();
                            if (dataMap != null && dataMap.size() > 0) {
                                // 加载成功
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // total_page must arrive as a Double and is truncated, e.g. 2.0
                                // becomes 2.
                                int totalPage = (int)((double)dataMap.get("total_page"));
                                ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>)dataMap.get("data");
                                if (data != null && data.size() > 0) {
                                    adapter.addAll(data);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty state and skips the
                                    // paging check.
                                    if (page == 1) {
                                        // 无数据
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        return;
                                    }
                                }

                                // With total_page 2, the response for page 1 moves page to 2. The
                                // response for page 2 then matches, sets noMore and marks the
                                // footer as finished.
                                if (totalPage == page) {
                                    noMore = true;
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    page ++ ;
                                    refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            // Any code other than "0" shows the server's message as a toast.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                // 加载失败
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    /**
     * Exam reports show the question name after an exam-type label; the other types show the
     * reported content. Map values become text by appending an empty string.
     */
    private void bindItem(com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {

        if (pagerType == StudentWrongActivity.TYPE_EXAM) {
            helper.setText(R.id.errorName, "报错题型：");
            helper.setText(R.id.errorContent, item.get("questionName") + "");
        } else {
            helper.setText(R.id.errorContent, item.get("errorContent") + "");
        }

        // status must be a Double in the map. A status of 0 is drawn red with the feedback area
        // hidden. Any other value is drawn green with feedback and update time shown, using
        // "暂无反馈内容" (no feedback yet) and "无" (none) when blank.
        int status = (int) (double) item.get("status");

        if (status == 0) {
            helper.setBackgroundRes(R.id.state, R.drawable.shape_red);
            helper.setVisible(R.id.feedbackLay, false);
        } else {
            helper.setBackgroundRes(R.id.state, R.drawable.shape_green);
            helper.setVisible(R.id.feedbackLay, true);

            helper.setText(R.id.feedback, "" + (TextUtils2.isBlank(item.get("feedback") + "") ? "暂无反馈内容" : item.get("feedback") + ""));
            helper.setText(R.id.updateTime, "" + (TextUtils2.isBlank(item.get("updateTime") + "") ? "无" : item.get("updateTime") + ""));
        }

        // These three fields are shown for every type.
        helper.setText(R.id.errorInfo, item.get("errorInfoStr") + "");
        helper.setText(R.id.createTime, item.get("createTime") + "");
        helper.setText(R.id.reporter, item.get("reporter") + "");
    }
}
