/*
 * Shows the lessons of one course as a paged, two-wide grid of thumbnails. Clicking a lesson opens
 * its video only if the course is open, not refunded and not expired. createContentView inflates
 * the layout and wires the retry listener, the grid, load-more and the click handling. The
 * lazy-load hook then calls loadData(true) to fetch page 1. Each successful response refreshes the
 * course flags (isOpen, isExpired, studyCourseId, courseStatus) that the click handler reads, and
 * appends that page's lessons to both items and the adapter.
 */
package cn.garvevel.phone.page.study_v4.letter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 魔法字母课程的视频列表
 */
public class StudyLetterListFragment extends LazyLoadFragment {
    private View rootView;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private GridView gridView;
    private QuickAdapter adapter;
    //接口返回的课程信息
    private int isOpen;
    private int isExpired;
    private String studyCourseId;
    /**
     * Number of the next page to request. Reset to 1 on reload, and raised only after a successful
     * page that is not the last one.
     */
    private int currentPage = 1;
    private boolean isLastPage = false;
    /**
     * Kept in step with the adapter: both are cleared on reload and get the same list appended, so
     * items.get(position) in the click handler matches the clicked cell.
     */
    private List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Read by the click handler, where a negative value means the course was refunded. It is only
     * overwritten when the response has isOpen == 1, so otherwise it keeps its previous value,
     * which starts at 0.
     */
    public int courseStatus = 0;

    //初始化GridView
    private void initListView() {
        gridView = (GridView) rootView.findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_letter_study_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        gridView.setAdapter(adapter);
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshLayout) {
                // Once the last page has been loaded, further load-more gestures send no request.
                // The indicator is already stopped by setNoMoreData(true).
                if (!isLastPage) {
                    loadData(false);
                }
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The checks run in a fixed order: not opened, then refunded, then expired. Only a
                // course that passes all three reaches the video screen.
                if (isOpen == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("提示：");
                    builder.setMessage("您还未开通魔法字母课，请联系您的授课教师开通此课程！");
                    builder.setNegativeButton("确定", null);
                    builder.setCancelable(false);
                    builder.show();
                    return;
                }
                //已开通
                if (courseStatus < 0) {
                    new AlertDialog.Builder(context)
                            .setTitle("提示：")
                            .setMessage("您的课程已退款，暂无法学习！")
                            .setPositiveButton("确定", null)
                            .show();
                } else {
                    if (isExpired == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("提示：");
                        builder.setMessage("您的魔法字母课已过期，请联系您的所属教师开通课程，即可学习！");
                        builder.setNegativeButton("确定", null);
                        builder.setCancelable(false);
                        builder.show();
                    } else {
                        // The clicked lesson map is passed whole as a Serializable extra, together
                        // with the course id taken from the latest response.
                        Map map = items.get(position);
                        Intent intent = new Intent(context, StudyLetterVideoActivity.class);
                        intent.putExtra("studyCourseId", studyCourseId);
                        intent.putExtra("courseBook", (Serializable) map);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void initLoadDataLayout() {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int type) {
                // Retry always restarts from page 1, clearing what was already shown.
                loadData(true);
            }
        });
    }


    //填充布局
    private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.lessonTitle, item.get("lessonTitle") + "");
        ImageView view = (ImageView) helper.getView(R.id.bookImage);
        // Each cell gets half the screen width minus 15dp, with a fixed 320:180 ratio. For
        // example, a 1080px screen at density 3 gives 540 − 45 = 495 wide and 495 * 180 / 320 =
        // 278 high (integer division).
        int imageWidth = StatusBarUtil.getScreenWidth(activity) / 2 - StatusBarUtil.dp2px(context, 15.0F);
        int imageHeight = imageWidth * 180 / 320;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageHeight;
        view.setLayoutParams(layoutParams);
        // The relative path in videoImage is turned into a full web URL. The placeholder and error
        // image cover loading and failure.
        String imageUrl = ApiEndpoints.buildWebUrl(item.get("videoImage") + "");
        if (!TextUtils2.isBlank(imageUrl)) {
            //加载图片
            GlideApp.with(this).load(imageUrl).placeholder(R.mipmap.default_image_rect).error(R.mipmap.default_image_rect).into(view);
        }
    }

    private void loadData(boolean isReload) {
        // A reload resets paging and empties both the backing list and the adapter before page 1
        // is requested.
        if (isReload) {
            currentPage = 1;
            isLastPage = false;
            items.clear();
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // The full-screen loading state is shown only for the first page. Later pages rely on the
        // load-more footer instead.
        if (currentPage == 1) {
            //加载中
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyLetter/list"));
        request.tag(this);
        // The page number is sent as a string form parameter, and caching is disabled so each page
        // is fetched fresh.
        request.params("page", String.valueOf(currentPage));
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // Runs after both success and error, so whichever indicator
                        // (pull-to-refresh or load-more) is active gets stopped.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        //请求列表出错
                        if (currentPage == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map data = resp.getData();
                            if (data != null && data.size() > 0) {
                                //加载成功
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // Numbers in the parsed map are expected to arrive as Double and
                                // are truncated to int. For example, a studyCourseId of 12.0
                                // becomes 12 and then the string "12".
                                isOpen = (int) ((Double) data.get("isOpen")).doubleValue();
                                isExpired = (int) ((Double) data.get("isExpired")).doubleValue();
                                studyCourseId = (int) ((Double) data.get("studyCourseId")).doubleValue() + "";
                                // courseStatus is read only when the course is open. For an
                                // unopened course the click handler stops at the first check
                                // anyway.
                                if (isOpen == 1) {
                                    courseStatus = (int) ((Double) data.get("courseStatus")).doubleValue();
                                }
                                Map map = (Map) data.get("pager");
                                if (map != null && map.size() > 0) {
                                    int totalPage = (int) ((Double) map.get("total_page")).doubleValue();
                                    ArrayList list = (ArrayList) map.get("data");
                                    // A non-empty page is appended to both lists, and the grid is
                                    // then redrawn.
                                    if (list != null && list.size() > 0) {
                                        items.addAll(list);
                                        adapter.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        //空
                                        if (currentPage == 1) {
                                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                            refreshLayout.finishRefresh();
                                            return;
                                        }
                                    }
                                    // Paging ends when the page just loaded equals total_page.
                                    // With total_page 3, loading page 1 moves currentPage to 2,
                                    // and loading page 3 marks the last page and disables
                                    // load-more.
                                    if (totalPage == currentPage) {
                                        isLastPage = true;
                                        refreshLayout.finishRefresh();
                                        refreshLayout.setNoMoreData(true);
                                    } else {
                                        currentPage++;
                                        refreshLayout.setNoMoreData(false);
                                    }
                                }
                            }
                        } else {
                            // Any response code other than "0" shows the server message as a
                            // toast. The error state replaces the content only when the first page
                            // failed.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (currentPage == 1) {
                                //加载失败
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    @Override
    protected void loadData() {
        // The lazy-load entry point always performs a full reload from page 1.
        loadData(true);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载布局
        rootView = inflater.inflate(R.layout.study_letter_study_v4, null);
        //加载load类
        initLoadDataLayout();
        //加载GridView
        initListView();
        // The loading layout and grid are wired here, before loadData can run, because loadData
        // uses loadDataLayout, adapter and refreshLayout.
        return rootView;
    }

}
