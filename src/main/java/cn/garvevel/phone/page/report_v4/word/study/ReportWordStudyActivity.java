/*
 * Lists paged study reports for one word plan and one study type. onCreate reads the study type
 * and the "reportMap" row, sets the title from the type, wires the retry button and the load-more
 * gesture, then loads page 1. loadReportPage posts the page, plan id and mapped study type. Each
 * successful page is appended to dataList and pushed into the QuickAdapter, while page and
 * lastPageReached track how far paging has gone. Rows of types other than 1 and 5 open
 * ReportWordStudyDetailActivity with the row and the study type.
 */
package cn.garvevel.phone.page.report_v4.word.study;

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
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//学习任务-单词练习报告-学习tab
public class ReportWordStudyActivity extends BaseActivity {
    // 轻松预习学习
    public static final int STUDY_TYPE_1 = 1;

    // 智能速记学习
    public static final int STUDY_TYPE_2 = 2;

    // 智能听写学习
    public static final int STUDY_TYPE_3 = 3;

    // 智能默写学习
    public static final int STUDY_TYPE_4 = 4;

    // 线下听写学习
    public static final int STUDY_TYPE_5 = 5;

    // 看词选义
    public static final int STUDY_TYPE_6 = 6;

    // 听音选义
    public static final int STUDY_TYPE_7 = 7;

    /**
     * Intent key for the study type; onCreate falls back to STUDY_TYPE_2 when it is absent.
     */
    public static final String STUDY_TYPE_EXTRA = "studyType";

	private Toolbar toolbar;
	private TextView titleView;
	private LoadDataLayout loadDataLayout;
	private SmartRefreshLayout refreshLayout;
	private ListView listView;
	private QuickAdapter adapter;
    /**
     * Set from the intent in onCreate before initToolbar, which picks the title from it.
     */
    private int studyType = 2;
	private Map<String, Object> reportMap;
	/**
	 * Next page to request, starting at 1; advanced only after a page that is not the last one
	 * loads.
	 */
	private int page = 1;
	/**
	 * Set once the server's total_page has been reached; blocks further load-more requests until a
	 * reset.
	 */
	private boolean lastPageReached = false;
	/**
	 * Backs the adapter: every received row is appended here, and the adapter is then given the
	 * whole list.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<>();

	private void initView() {
		this.loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
		this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View v, int status) {
				loadReportPage(true);
			}
		});
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.mListView);
		adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_word_study_item_v4, dataList) {
			@Override
			protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
				bindItem(helper, item);
			}
		};
		listView.setAdapter(adapter);

		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setEnableLoadMore(true);
		refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
			@Override
			public void onLoadMore(final RefreshLayout refreshLayout) {
				// After the last page no request is sent; the layout was already told
				// setNoMoreData(true) when that page arrived.
				if(!lastPageReached) {
					loadReportPage(false);
				}
			}
		});
	}

	private void initToolbar() {
		//设置状态栏占位视图
		StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		this.titleView = (TextView) findViewById(R.id.title);
		//状态栏颜色设置为白色
		com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
		com.jaeger.library.StatusBarUtil.setLightMode(this);

        // A type outside 1 to 7 matches no case and leaves the title as the layout defines it.
        switch (this.studyType) {
            case STUDY_TYPE_1:
                this.titleView.setText("轻松预习学习报告");
                break;
            case STUDY_TYPE_2:
                this.titleView.setText("智能速记学习报告");
                break;
            case STUDY_TYPE_3:
                this.titleView.setText("智能听写学习报告");
                break;
            case STUDY_TYPE_4:
                this.titleView.setText("智能默写学习报告");
                break;
            case STUDY_TYPE_5:
                this.titleView.setText("线下听写学习报告");
                break;
            case STUDY_TYPE_6:
                this.titleView.setText("看词选义学习报告");
                break;
            case STUDY_TYPE_7:
                this.titleView.setText("听音选义学习报告");
                break;
        }
	}

	/**
	 * 绑定数据
	 */
	private void bindItem(BaseAdapterHelper helper, final Map<String, Object> item) {
		helper.setText(R.id.totalTask, "" + (int) ((Double) item.get("totalTask")).doubleValue());
		helper.setText(R.id.completeTask, "" + (int) ((Double) item.get("completeTask")).doubleValue());
		// Remaining tasks are total minus completed, each truncated to int first: totalTask 20.0
		// and completeTask 14.0 show "6".
		helper.setText(R.id.surplusTask, "" + ((int) ((Double) item.get("totalTask")).doubleValue() - (int) ((Double) item.get("completeTask")).doubleValue()));
		helper.setText(R.id.studyDuration, "" + item.get("studyDuration"));
		helper.setText(R.id.updateTime, "" + item.get("updateTime"));
		// Every row shows the same title, the "bookmark" of the plan row passed to this activity.
		helper.setText(R.id.taskTitle, "" + this.reportMap.get("bookmark"));
		CircularProgressView view = helper.getView().findViewById(R.id.mCircularProgressView);
		helper.setText(R.id.completePercent, "" + item.get("completePercent"));
		// completePercentNum is truncated, not rounded: 87.9 draws 87.
		view.setProgress((int) ((Double) item.get("completePercentNum")).doubleValue());

		// 轻松预习不显示正确率和详情按钮
        if (studyType == STUDY_TYPE_1) {
			// Each branch sets both the accuracy layout and the button layout explicitly, so a
			// row's visibility depends only on studyType.
			helper.setText(R.id.completePercentTtile, "预习进度");
			helper.setVisible(R.id.rightNumEfficiencyLay, false);
			helper.setVisible(R.id.buttonLay, false);
			// 线下听写不显示正确率和详情按钮
		} else if (studyType == STUDY_TYPE_5) {
			helper.setText(R.id.completePercentTtile, "线下听写进度");
			helper.setVisible(R.id.rightNumEfficiencyLay, false);
			helper.setVisible(R.id.buttonLay, false);
		} else {
			helper.setText(R.id.completePercentTtile, "学习进度");
			helper.setVisible(R.id.rightNumEfficiencyLay, true);
			helper.setText(R.id.rightNumEfficiency, "" + item.get("rightNumEfficiency"));
			helper.setVisible(R.id.buttonLay, true);

			// The detail screen gets this row, not the plan row, as its "reportMap", together with
			// the unmapped studyType (6 and 7 are passed as is).
			helper.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ReportWordStudyActivity.this, ReportWordStudyDetailActivity.class);
					intent.putExtra("reportMap", (Serializable) item);
					intent.putExtra("studyType", studyType);
					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 加载报告数据
	 */
	private void loadReportPage(boolean state) {
		// Passing true resets paging before the request: page goes back to 1, the flag is cleared,
		// and both dataList and the adapter are emptied and redrawn.
		if(state) {
			this.page = 1;
			this.lastPageReached = false;
			this.dataList.clear();
			this.adapter.clear();
			this.adapter.notifyDataSetChanged();
		}

		// The plan id must be a Double in reportMap; 345.0 is sent as "345".
		String planId = "" + (int) ((Double) this.reportMap.get("id")).doubleValue();

        String studyTypeValue;

        // 看词选义和听音选义分别以3、4提交
        if (this.studyType == STUDY_TYPE_6) {
            studyTypeValue = "" + STUDY_TYPE_3;
        } else if (this.studyType == STUDY_TYPE_7) {
            studyTypeValue = "" + STUDY_TYPE_4;
        } else {
            studyTypeValue = "" + this.studyType;
        }

        // Only the first page replaces the screen with the loading view; later pages rely on the
        // load-more footer.
        if (this.page == 1) {
            //显示加载中
            this.loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordReport/reportList"))
                .tag(this)
                .params("page", String.valueOf(page))
                .params("planId", planId)
                .params("studyType", studyTypeValue)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onFinish() {
						// Runs after success or error, so the pull-to-refresh and load-more
						// indicators stop either way.
						refreshLayout.finishRefresh();
						refreshLayout.finishLoadMore();
					}

					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						// A failure on page 1 goes to the loading layout; later pages pass null
						// instead of the layout.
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
							Map<String, Object> data = resp.getData();
							// With a null or empty data map none of the branches below runs, and
							// page stays unchanged.
							if (null != data && data.size() > 0) {
								//页面显示正常内容
								loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
								// The response must carry total_page as a number and the rows as a
								// list under "data".
								int total_page = (int) ((Double) data.get("total_page")).doubleValue();
								ArrayList list = (ArrayList) data.get("data");

								if (list != null && list.size() > 0) {
									//请求过数据，并且有数据
									dataList.addAll(list);
									// The adapter is given the whole accumulated list, not just
									// the new page.
									adapter.replaceAll(dataList);
									adapter.notifyDataSetChanged();
                                    // 第一页，且无任何数据
								} else if (page == 1) {
									//展示没有数据的页面
									loadDataLayout.setStatus(LoadDataLayout.EMPTY);
									refreshLayout.finishRefresh();
									// Returns before the paging check, so page stays 1 and
									// lastPageReached stays false.
									return;
								}
								// Only an exact match ends paging. With total_page 3, loading
								// pages 1 and 2 advances page to 2 and then 3, and loading page 3
								// sets lastPageReached.
								if (total_page == page) {
									lastPageReached = true;
									refreshLayout.finishRefresh();
									refreshLayout.setNoMoreData(true);
								} else {
									page = page + 1;
									refreshLayout.setNoMoreData(false);
								}
							}
						} else {
							// A non-"0" code shows the server message; only page 1 also switches
							// to the error view.
							ToastUtils.showShortToast(context, resp.getMsg());
							if (page == 1) {
								//页面显示错误页面
								loadDataLayout.setStatus(LoadDataLayout.ERROR);
							}
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_word_study_v4);
        this.studyType = getIntent().getIntExtra(STUDY_TYPE_EXTRA, STUDY_TYPE_2);
		// loadReportPage reads "id" from this map, so the activity needs this extra.
		this.reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
		initToolbar();
		initView();
		initListView();
		loadReportPage(true);
	}

}
