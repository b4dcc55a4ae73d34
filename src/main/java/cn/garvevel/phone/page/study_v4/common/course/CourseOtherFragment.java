/*
 * Shows one course category's textbooks as a paged list that grows as the user scrolls. Creating
 * the view builds the widgets, reads the arguments and requests page 1 with the owner fragment's
 * keyword. Each load-more gesture asks the server for the next page until the last one is reached,
 * and a retry on the status layout starts over from page 1. loadData and its network callback
 * share the page counter, the last-page flag and the adapter rows, and the callback advances the
 * page only after a successful response. setOwnerFragment must be called before the view is
 * created, because every load reads the keyword from that owner.
 */
package cn.garvevel.phone.page.study_v4.common.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description 课程
 */
public class CourseOtherFragment extends BaseFragment {

    private LoadDataLayout loadDataLayout;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    /**
     * Sent as the courseTypeId request parameter; when it is blank or the arguments carry none,
     * loadData returns before requesting anything.
     */
    private String courseTypeId;              //分类id
    private Map<String, Object> courseData;   //当前分类的详细信息
    private View rootView;                    //根视图
    /**
     * Next page to request, starting at 1; the success callback increments it only when the
     * returned page is not the last, so a failed load-more asks for the same page again.
     */
    private int page = 1;                     //分页页码
    /**
     * Set once the server's total_page equals the page just loaded; after that the load-more
     * listener sends nothing until a first load resets it.
     */
    private boolean lastPageReached = false;  //是否已经是最后一页
    private com.joanzapata.android.QuickAdapter adapter;
    private List<Map<String, Object>> items = new ArrayList<>();
    private AllCourseFragment ownerFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.course_all_other_v4, null);
        readArguments();
        initViews();
        // Reads the keyword from the owner, so setOwnerFragment has to run before this fragment's
        // view is created.
        loadData(true, ownerFragment.keyword);
        return rootView;
    }

    private void initViews() {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry goes through a first load, so it clears all rows and restarts at page 1
                // rather than repeating only the failed page.
                loadData(true, ownerFragment.keyword);
            }
        });
        listView = (ListView) rootView.findViewById(R.id.mListView);
        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context, R.layout.course_all_other_item_v4, items) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.mSmartRefreshLayout);
        // Pull-to-refresh is off, so the bottom load-more gesture is the only user action that
        // requests pages here; first loads come from creation, retry or outside callers of
        // loadData.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final com.scwang.smartrefresh.layout.api.RefreshLayout refreshlayout) {
                // Guarding on the flag means that once the last page is in, further load-more
                // gestures issue no request.
                if (!lastPageReached) {
                    loadData(false, ownerFragment.keyword);
                }
            }
        });
    }

    /**
     * 读取 arguments
     */
    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            courseTypeId = bundle.getString("courseTypeId");
            courseData = (Map<String, Object>) bundle.getSerializable("data");
        }
    }

    /**
     * 绑定 item View数据
     */
    private void bindItem(com.joanzapata.android.BaseAdapterHelper helper, Map<String, Object> item) {
        ImageView bookImage = (ImageView) helper.getView().findViewById(R.id.bookImage);
        GlideApp
                .with(context)
                .load(ApiEndpoints.buildWebUrl("" + item.get("image")))
                .placeholder(R.mipmap.cover)
                .error(R.mipmap.cover)
                .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCorners(20)))
                .into(bookImage);
        helper.setText(R.id.bookName, "" + item.get("bookName"));
        helper.setText(R.id.checkInfo, item.get("checkYear") + "审 课程编号：" + item.get("number"));
        helper.setText(R.id.startPoint, "" + item.get("startPoint"));
        helper.setText(R.id.press, "" + item.get("press"));
        helper.setText(R.id.grade, item.get("courseTypeName") + "(" + item.get("volume") + ")");

        // openStatus is cast from Double and truncated to int; 1 gets the green right_bg text, and
        // any other value gets the orange no_open text.
        int openStatus = (int) ((double) item.get("openStatus"));
        if (openStatus == 1) {
            helper.setText(R.id.isSelected, context.getResources().getString(R.string.right_bg));
            helper.setTextColor(R.id.isSelected, context.getResources().getColor(R.color.green));
        } else {
            helper.setText(R.id.isSelected, context.getResources().getString(R.string.no_open));
            helper.setTextColor(R.id.isSelected, context.getResources().getColor(R.color.orange));
        }
    }

    /**
     * 加载数据
     */
    public void loadData(boolean first, String bookName) {
        // Without a category id there is nothing to query, so no paging state is touched and no
        // request is sent.
        if (TextUtils2.isBlank(courseTypeId)) return;

        // A first load discards the shown rows and the paging state, so a new keyword or a retry
        // never appends to an earlier query's results.
        if (first) {
            this.page = 1;
            this.lastPageReached = false;
            this.adapter.clear();
            this.adapter.notifyDataSetChanged();
        }

        // Only page 1 switches the whole layout to the loading view; later pages use the load-more
        // footer, so the rows already shown stay visible.
        if (this.page == 1) {
            this.loadDataLayout.setStatus(LoadDataLayout.LOADING); //加载中
        }

        com.lzy.okgo.OkGo
                .<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("courseSelect/findTextbookList"))
                .tag(this)
                .params("courseTypeId", courseTypeId)
                .params("bookname", bookName)
                .params("page", String.valueOf(this.page))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        // On page 1 the layout is handed over so it can show its error view; for
                        // later pages null is passed and the rows already loaded stay on screen.
                        if (CourseOtherFragment.this.page == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                CourseOtherFragment.this.loadDataLayout.setStatus(LoadDataLayout.SUCCESS); //加载成功

                                // Example with total_page 3: pages 1 and 2 each add their rows and
                                // move page to 2 and then 3 with more data allowed; when page 3
                                // returns the numbers match, lastPageReached is set and the footer
                                // shows no more data.
                                int totalPage = (int) ((double) data.get("total_page"));
                                ArrayList<Map<String, Object>> list = (ArrayList<Map<String, Object>>) data.get("data");
                                if (list != null && list.size() > 0) {
                                    CourseOtherFragment.this.adapter.addAll(list);
                                    CourseOtherFragment.this.adapter.notifyDataSetChanged();
                                } else { //已到最后一页
                                    // An empty list on page 1 shows the empty view and returns
                                    // before the page check; on a later page it falls through, so
                                    // the total_page comparison still decides whether paging
                                    // stops.
                                    if (CourseOtherFragment.this.page == 1) {
                                        CourseOtherFragment.this.loadDataLayout.setStatus(LoadDataLayout.EMPTY); //无数据
                                        CourseOtherFragment.this.refreshLayout.finishRefresh();
                                        return;
                                    }
                                }
                                if (totalPage == CourseOtherFragment.this.page) { //最后一页
                                    CourseOtherFragment.this.lastPageReached = true;
                                    CourseOtherFragment.this.refreshLayout.finishRefresh();
                                    CourseOtherFragment.this.refreshLayout.setNoMoreData(true);
                                } else {                                                            //不是最后一页
                                    CourseOtherFragment.this.page++;
                                    CourseOtherFragment.this.refreshLayout.setNoMoreData(false);
                                }
                            }
                        } else {
                            // A non-zero code shows the server's message; only a page-1 failure
                            // replaces the list with the error view.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (CourseOtherFragment.this.page == 1) {
                                CourseOtherFragment.this.loadDataLayout.setStatus(LoadDataLayout.ERROR); //加载失败
                            }
                        }
                    }

                });
    }

    /**
     * Returns this so the call can be chained where the fragment is created.
     */
    public CourseOtherFragment setOwnerFragment(AllCourseFragment fragment) {
        this.ownerFragment = fragment;

        return this;
    }

}
