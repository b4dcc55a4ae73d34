/*
 * Lists one study plan's report rows page by page for the study type given in the intent. onCreate
 * reads the study type and the plan map, titles the toolbar, then loadReport(true) fetches page 1
 * from the report-list endpoint. Each page's rows are appended to items, which the QuickAdapter
 * shows through bindItem, and the load-more listener of the SmartRefreshLayout asks for the next
 * page until lastPageLoaded is set. page, lastPageLoaded and items are shared by the request
 * callbacks and the listeners, so a reset through loadReport(true) must clear all three together.
 * Rows of types other than 1 and 5 carry a button that opens ReportPhraseStudyDetailActivity.
 */
package cn.garvevel.phone.page.report_v4.phrase.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.CircularProgressView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportPhraseStudyActivity extends BaseActivity {
    /**
     * The study type constants choose the toolbar title, how each row is laid out, and the
     * studyType parameter sent with every page request.
     */
    public static final int STUDY_TYPE_1 = 1; //轻松预习

    public static final int STUDY_TYPE_2 = 2; //智能速记

    public static final int STUDY_TYPE_3 = 3; //智能听写

    public static final int STUDY_TYPE_4 = 4; //智能默写

    public static final int STUDY_TYPE_5 = 5; //线下听写

    public static final int STUDY_TYPE_6 = 6; //智能翻译

    /**
     * Intent extra key holding one of the STUDY_TYPE values; onCreate falls back to STUDY_TYPE_2
     * when it is absent.
     */
    public static final String STUDY_TYPE_KEY = "studyType";

    private LoadDataLayout loadDataLayout;
    private Toolbar toolbar;
    private TextView titleView;

    private SmartRefreshLayout refreshLayout;

    private ListView listView;

    private QuickAdapter<Map<String, Object>> adapter;

    private Map<String, Object> reportMap;

    private int studyType = STUDY_TYPE_2;
    /**
     * The page number the next request will ask for; it moves forward only after a successful page
     * that is not the last.
     */
    private int page = 1;
    /**
     * Set once the server's total_page equals the page just loaded, which makes further load-more
     * gestures do nothing.
     */
    private boolean lastPageLoaded = false;

    /**
     * Backing list given to the adapter at construction and passed to replaceAll after every page;
     * loadReport(true) clears it.
     */
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

    private void initView() {
        this.loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int status) {
                // A retry restarts from page 1, throwing away rows already loaded.
                loadReport(true);
            }
        });
    }

    private void initList() {
        this.listView = (ListView) findViewById(R.id.mListView);

        this.adapter = new QuickAdapter<Map<String, Object>>(ReportPhraseStudyActivity.this, R.layout.report_phrase_study_item_v4, items) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };

        this.listView.setAdapter(this.adapter);

        this.refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        this.refreshLayout.setEnableLoadMore(true);
        this.refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // After the last page the request is skipped; the no-more-data flag set on that
                // page already tells the refresh layout to stop loading more.
                if (lastPageLoaded == true) {
                    return;
                } else {

                    loadReport(false);
                }
            }
        });
    }

    private void initToolbar() {
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                finish();
            }
        });

        this.titleView = (TextView) findViewById(R.id.title);

        com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
        com.jaeger.library.StatusBarUtil.setLightMode(this);

        // A type outside 1..6 matches no case, so the title is left as the layout defines it; this
        // depends on onCreate having read studyType before initToolbar runs.
        switch (this.studyType) {
            case STUDY_TYPE_1: //轻松预习
                this.titleView.setText("轻松预习学习报告");
                break;
            case STUDY_TYPE_2: //智能速记
                this.titleView.setText("智能速记学习报告");
                break;
            case STUDY_TYPE_3: //智能听写
                this.titleView.setText("智能听写学习报告");
                break;
            case STUDY_TYPE_4: //智能默写
                this.titleView.setText("智能默写学习报告");
                break;
            case STUDY_TYPE_5: //线下听写
                this.titleView.setText("线下听写学习报告");
                break;
            case STUDY_TYPE_6: //智能翻译
                this.titleView.setText("智能翻译学习报告");
                break;
        }

    }

    private void bindItem(BaseAdapterHelper helper, final Map<String, Object> item) {
        int totalTask = (int) (1.0d * ((Double) item.get("totalTask")).doubleValue());
        int completeTask = (int) (1.0d * ((Double) item.get("completeTask")).doubleValue());
        // RestOfTask is the total minus the completed count, both truncated to int first, e.g.
        // totalTask 20.0 and completeTask 12.0 give 8.
        int RestOfTask = (int) (1.0d * ((Double) item.get("totalTask")).doubleValue()) - (int) (1.0d * ((Double) item.get("completeTask")).doubleValue());

        String studyDuration = "" + item.get("studyDuration");
        String updateTime = "" + item.get("updateTime");
        // The title comes from the plan map, not from the row, so every row shows the same text.
        String taskTitle = "" + this.reportMap.get("bookmark");

        helper.setText(R.id.totalTask, totalTask + "");
        helper.setText(R.id.completeTask, completeTask + "");
        helper.setText(R.id.surplusTask, RestOfTask + "");
        helper.setText(R.id.studyDuration, studyDuration + "");
        helper.setText(R.id.updateTime, updateTime + "");
        helper.setText(R.id.taskTitle, taskTitle + "");

        CircularProgressView mCircularProgressView = (CircularProgressView) helper.getView().findViewById(R.id.mCircularProgressView);

        helper.setText(R.id.completePercent, item.get("completePercent") + "");
        // The ring gets the percentage truncated to an int, e.g. 66.7 becomes 66, while the text
        // above shows completePercent exactly as the server sent it.
        mCircularProgressView.setProgress((int) (1.0d * ((Double) item.get("completePercentNum")).doubleValue()));

        // Types 1 and 5 hide both the efficiency block and the button block, so their rows get no
        // click listener; every other type shows them and wires the detail button.
        if (this.studyType == STUDY_TYPE_1) {
            helper.setText(R.id.completePercentTtile, "预习进度");
            helper.setVisible(R.id.rightNumEfficiencyLay, false);

            helper.setVisible(R.id.buttonLay, false);

        } else if (this.studyType == STUDY_TYPE_5) {
            helper.setText(R.id.completePercentTtile, "线下听写进度");
            helper.setVisible(R.id.rightNumEfficiencyLay, false);

            helper.setVisible(R.id.buttonLay, false);
        } else {
            helper.setText(R.id.completePercentTtile, "学习进度");
            helper.setVisible(R.id.rightNumEfficiencyLay, true);
            helper.setText(R.id.rightNumEfficiency, "" + item.get("rightNumEfficiency"));

            helper.setVisible(R.id.buttonLay, true);

            helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ReportPhraseStudyActivity.this, ReportPhraseStudyDetailActivity.class);
                    // The row map is passed on as the detail page's "reportMap"; the cast works
                    // only if the map's concrete class is Serializable.
                    intent.putExtra("reportMap", (Serializable) item);
                    intent.putExtra("studyType", studyType);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * isFirst=true starts a fresh load from page 1; false fetches the page stored in page and
     * appends it. Page 1 shows state in the loading layout, while later pages only end the
     * load-more animation.
     */
    private void loadReport(boolean isFirst) {
        // Resetting the counter, the flag, the backing list and the adapter together keeps a
        // reload from mixing old rows with new ones.
        if (isFirst) {
            this.page = 1;
            this.lastPageLoaded = false;
            this.items.clear();
            this.adapter.clear();
            this.adapter.notifyDataSetChanged();
        }

        String planId = (int) (1.0d * ((Double) this.reportMap.get("id")).doubleValue()) + "";

        // Only the first page replaces the screen with the loading view; later pages rely on the
        // load-more footer.
        if (this.page == 1) this.loadDataLayout.setStatus(LoadDataLayout.LOADING);

        com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyPhraseReport/reportList")).tag(this);
        httpRequest.params("page", String.valueOf(this.page));
        httpRequest.params("planId", planId);
        httpRequest.params("studyType", studyType);

        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onFinish() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                // An error on a later page is passed with no layout so rows already on screen stay
                // visible.
                if (page == 1) {
                    handleRequestError(loadDataLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                if ("0".equals(resp.getCode())) {

                    final Map<String, Object> data = resp.getData();

                    if (data != null && data.size() > 0) {

                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                        // total_page is also read as a Double and truncated, so it must be present
                        // in every non-empty data map.
                        int totalPage = (int) (1.0d * ((Double) data.get("total_page")).doubleValue());
                        ArrayList dataRecords = (ArrayList) data.get("data");

                        if (dataRecords != null && dataRecords.size() > 0) {

                            items.addAll(dataRecords);

                            // replaceAll is given the whole accumulated list, not just this page's
                            // rows.
                            adapter.replaceAll(items);

                            adapter.notifyDataSetChanged();
                        } else if (page == 1) {
                            // Only an empty first page counts as an empty report; an empty later
                            // page falls through to the last-page check.
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);

                            refreshLayout.finishRefresh();

                            return;
                        }

                        // The page counter advances only while it differs from total_page, e.g.
                        // with total_page 3 loads of pages 1 and 2 move page to 2 and 3, and the
                        // load of page 3 sets lastPageLoaded.
                        if (totalPage == page) {
                            lastPageLoaded = true;

                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);

                            return;
                        } else {
                            page++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }
                } else {
                    // A non-"0" code shows the server message as a toast, and switches to the
                    // error view only on page 1.
                    ToastUtils.showShortToast(context, resp.getMsg());

                    if (page == 1) {
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.report_phrase_study_v4);

        // studyType must be read before initToolbar, which picks the title from it, and before
        // loadReport, which sends it.
        this.studyType = getIntent().getIntExtra(STUDY_TYPE_KEY, STUDY_TYPE_2);
        this.reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");

        initToolbar();

        initView();

        initList();

        loadReport(true);


    }
}
