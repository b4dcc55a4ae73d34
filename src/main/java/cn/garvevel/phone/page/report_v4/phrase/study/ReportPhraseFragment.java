/*
 * Shows a paged, searchable list of phrase-study report entries, fetched by POST from the
 * studyPhraseReport/list endpoint. The list header holds a search box and a filter button. The
 * filter popup supplies textbook, unit and lesson ids, which are kept in fields and sent with
 * every request together with the current search text. Pull-to-refresh, search, retry and a filter
 * choice all call loadData(true), which restarts at page 1 and clears the adapter, while load-more
 * calls loadData(false) for the next page. A request sequence number means only the newest
 * request's callbacks touch the views or the paging state.
 */
package cn.garvevel.phone.page.report_v4.phrase.study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.report.adapter.PhraseAdapter;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Map;

public class ReportPhraseFragment extends BaseFragment  {

    private View rootView;

    private EditText searchEdit;
    private AliFontIconView searchButton;

    private LoadDataLayout loadLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private PhraseAdapter adapter;

    /**
     * Next page to request. It starts at 1, is reset to 1 by every fresh load, and is advanced
     * only after a successful page that is not the last one.
     */
    private int pageNum = 1;
    /**
     * Set once the last page has arrived; while it is true, a load-more gesture sends no request.
     */
    private boolean noMoreData = false;
    /**
     * Incremented for each request. Each callback compares it with the value it captured, so
     * responses to requests that have since been replaced are dropped.
     */
    private int requestSeq = 0;
    private String bookmarkKeyword = "";

    /**
     * These ids stay empty until a choice is made in the lesson filter popup, and resetFilter
     * empties them again. They are sent unchanged as request parameters.
     */
    private String textbookId = "";
    private String unitId = "";
    private String lessonId = "";

    private void resetFilter() {
        textbookId = "";
        unitId = "";
        lessonId = "";
    }

    private void initView() {
        loadLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });

        listView = (ListView) rootView.findViewById(R.id.mListView);

        // The header is inflated without a parent and added before setAdapter, the order that
        // older ListView versions require for header views.
        View headView = activity.getLayoutInflater().inflate(R.layout.top_search_v4, null);
        listView.addHeaderView(headView);

        searchEdit = (EditText) headView.findViewById(R.id.seachMag);
        searchEdit.setHint("请输入课程名称...");


        searchButton = (AliFontIconView) headView.findViewById(R.id.toSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());

                // Searching with a blank box also drops the lesson filter, so the reload asks for
                // the list without textbook, unit or lesson ids.
                if (TextUtils2.isBlank(searchEdit.getText().toString())) {
                    resetFilter();
                }
                loadData(true);
            }
        });

        LinearLayout toFilterLayout = (LinearLayout) headView.findViewById(R.id.toFilter);
        toFilterLayout.setVisibility(View.VISIBLE);
        toFilterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
                // The current ids are handed to the popup. A new selection replaces all three ids
                // and reloads from page 1.
                final LessonFilterWindow2 popup = new LessonFilterWindow2(activity, 2, textbookId, unitId, lessonId);
                popup.togglePopup(activity.getWindow().getDecorView());
                popup.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
                    @Override
                    public void onSelected(String selectedTextbookId, String selectedUnitId, String selectedLessonId) {
                        popup.dismiss();

                        textbookId = selectedTextbookId;
                        unitId = selectedUnitId;
                        lessonId = selectedLessonId;

                        loadData(true);
                    }
                });
            }
        });


        adapter = new PhraseAdapter(context, this);
        listView.setAdapter(adapter);

        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadData(true);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                if (!noMoreData) {
                    loadData(false);
                }
            }
        });

        // autoRefresh fires the refresh listener above, so the first page loads as soon as the
        // view is built.
        refreshLayout.autoRefresh();

    }

    private void loadData(boolean state) {
        // A fresh load empties the list at once rather than when the response arrives, and forgets
        // any earlier end of data.
        if (state) {
            pageNum = 1;
            noMoreData = false;
            adapter.clearData();
            adapter.notifyDataSetChanged();

        }
        // The keyword is read from the box again on every request, including load-more.
        bookmarkKeyword = searchEdit.getText().toString();

        if (pageNum == 1) {
            // loading
            loadLayout.setStatus(LoadDataLayout.LOADING);
        }

        // Example: a refresh sends seq 3, then a search sends seq 4 before 3 answers. When 3's
        // callbacks run, requestSeq is 4, so they return without touching the list, the refresh
        // footer or pageNum.
        final int seq = ++requestSeq;
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseReport/list"));
        request.tag(this);

        request.params("page", "" + pageNum);
        request.params("bookmark", bookmarkKeyword);

        request.params("textbookId", textbookId);
        request.params("unitId", unitId);
        request.params("lessonId", lessonId);

        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {

            @Override
            public void onFinish() {
                if (seq != requestSeq) {
                    return;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                // Only a first-page failure hands the load layout to the error handler, because
                // nothing is listed yet; later pages pass null instead.
                if (pageNum == 1) {
                    handleRequestError(loadLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                if (seq != requestSeq) {
                    return;
                }
                Resp<Map<String, Object>> resultEntity = response.body();

                if ("0".equals(resultEntity.getCode())) {

                    Map<String, Object> data = resultEntity.getData();

                    if (data != null && data.size() > 0) {

                        // content
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);

                        // The cast requires total_page to arrive as a Double; for example, 3.0
                        // becomes 3.
                        int totalPageNum = (int)((double)data.get("total_page"));

                        ArrayList<Map<String, Object>> items = (ArrayList<Map<String, Object>>)data.get("data");

                        // A non-empty page is appended. An empty later page adds nothing and falls
                        // through to the page-count check.
                        if (items != null && items.size() > 0) {
                            adapter.addData(items);
                            adapter.notifyDataSetChanged();

                        } else if (pageNum == 1) {
                            // empty
                            loadLayout.setStatus(LoadDataLayout.EMPTY);
                            refreshLayout.finishRefresh();

                            // An empty first page clears the search box and the lesson filter, so
                            // the next refresh asks for the unfiltered list. The return skips the
                            // page-count check.
                            searchEdit.setText("");
                            resetFilter();

                            return;
                        }


                        // With total_page 3, pages 1 and 2 advance pageNum to 2 and then 3. Page 3
                        // equals the total, so paging stops and the footer is told there is no
                        // more data.
                        if (totalPageNum == pageNum) {
                            noMoreData = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);

                            return;
                        } else {
                            pageNum++;
                            refreshLayout.setNoMoreData(false);
                        }

                    } else if (pageNum == 1) {
                        // empty
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                    }

                } else {
                    // A non-zero code shows the server's message. The error status is set only
                    // when nothing has been listed yet.
                    ToastUtils.showShortToast(context, resultEntity.getMsg());

                    if (pageNum == 1) {
                        // error
                        loadLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }


            }

        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.report_phrase_fragment_v4, null);
        initView();

        return rootView;
    }

    public void onButtonClick(Button mButton) {
    }



}
