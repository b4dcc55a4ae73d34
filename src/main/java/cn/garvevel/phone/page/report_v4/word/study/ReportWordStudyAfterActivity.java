/*
 * Lists a word plan's exam records page by page and opens the result screen for a chosen record.
 * onCreate reads the "reportMap" row and the "studyMode" extra, wires retry and load-more, then
 * loads page 1 through loadPage. loadPage posts the page number and plan id. Received rows are
 * appended to dataList and handed to the QuickAdapter, with page and lastPageReached tracking
 * progress. The detail button picks one of two result activities by studyMode.
 */
package cn.garvevel.phone.page.report_v4.word.study;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamSiweiResultActivity;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//学习任务-单词练习报告-考试记录列表
public class ReportWordStudyAfterActivity extends BaseActivity {
	private Toolbar toolbar;
	private LoadDataLayout loadDataLayout;
	private SmartRefreshLayout refreshLayout;
	private ListView listView;
	private QuickAdapter adapter;
	/**
	 * Plan row from the caller; loadPage reads its "id" on every request, so the extra must be
	 * present.
	 */
	private Map<String, Object> reportMap;

	/**
	 * Chooses the result screen in bindItem; set from the "studyMode" extra, 0 when absent.
	 */
	private int studyMode = 0;

	/**
	 * Next page to request; it grows by one after each loaded page that is not the last.
	 */
	private int page = 1;
	/**
	 * True once the page equal to total_page has loaded; load-more then sends no request.
	 */
	private boolean lastPageReached = false;
	private List<Map<String, Object>> dataList = new ArrayList<>();

	private void initView() {
		this.loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
		this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View v, int status) {
				// Retry always starts over from page 1.
				loadPage(true);
			}
		});
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.mListView);
		adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.report_word_study_after_item_v4, dataList) {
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
				if(!lastPageReached) {
					loadPage(false);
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
		//状态栏颜色设置为白色
		com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white),0);
		com.jaeger.library.StatusBarUtil.setLightMode(this);
	}

	/**
	 * 绑定数据
	 */
	private void bindItem(BaseAdapterHelper holder, final Map<String, Object> item) {
		holder.setText(R.id.examScope, "" + item.get("examScope"));
		// examSum and score must be Doubles in the row and are truncated: score 85.0 shows "85分".
		holder.setText(R.id.examSum, "" + (int) ((Double) item.get("examSum")).doubleValue());
		holder.setText(R.id.score, "" + (int) ((Double) item.get("score")).doubleValue() + "分");
		holder.setText(R.id.scoreDetail, "" + item.get("scoreDetail"));
		holder.setText(R.id.examDurationStr, "" + item.get("examDurationStr"));
		holder.setText(R.id.actualDurationStr, "" + item.get("actualDurationStr"));
		holder.setText(R.id.examTime, "" + item.get("examTime"));
		// The listener is set on every bind, so the row map it captures is the one last bound to
		// that view.
		holder.setOnClickListener(R.id.toDetail, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 学习模式为2或3时打开思维训练结果页
				if (studyMode == 2 || studyMode == 3) {
					// The whole row is passed on as "dataMap"; both result screens get pager_type
					// 1, and study_type is 1 here and 0 in the other branch.
					Intent intent = new Intent(ReportWordStudyAfterActivity.this, StudyExamSiweiResultActivity.class);
					intent.putExtra("dataMap", (Serializable) item);
					intent.putExtra("study_type", 1);
					intent.putExtra("pager_type", 1);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ReportWordStudyAfterActivity.this, StudyExamResultActivity.class);
					intent.putExtra("dataMap", (Serializable) item);
					intent.putExtra("study_type", 0);
					intent.putExtra("pager_type", 1);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 加载报告考试列表页数据
	 */
	private void loadPage(boolean state) {
		// A reset empties dataList and the adapter and redraws before sending the first-page
		// request.
		if(state) {
			this.page = 1;
			this.lastPageReached = false;
			this.dataList.clear();
			this.adapter.clear();
			this.adapter.notifyDataSetChanged();
		}

		String planId = "" + (int) ((Double) this.reportMap.get("id")).doubleValue();

		// Only the first page covers the screen with the loading view.
		if (this.page == 1) {
			//显示加载中
			this.loadDataLayout.setStatus(LoadDataLayout.LOADING);
		}
		com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studyWordExam/afterList"))
				.tag(this)
				.params("page", String.valueOf(page))
				.params("planId", planId)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
					@Override
					public void onFinish() {
						// Stops both the refresh and load-more indicators whether the request
						// succeeded or failed.
						refreshLayout.finishRefresh();
						refreshLayout.finishLoadMore();
					}

					@Override
					public void onError(Response<Resp<Map<String, Object>>> response) {
						// Page 1 errors go to the loading layout; later pages pass null in its
						// place.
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
							// A null or empty data map runs none of the branches below, leaving
							// page and the view status unchanged.
							if (null != data && data.size() > 0) {
								//页面显示正常内容
								loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
								int total_page = (int) ((Double) data.get("total_page")).doubleValue();
								ArrayList list = (ArrayList) data.get("data");

								// An empty list past page 1 adds nothing but still goes through
								// the total_page check below.
								if (list != null && list.size() > 0) {
									//请求过数据，并且有数据
									dataList.addAll(list);
									// The adapter is refilled with all rows accumulated so far.
									adapter.replaceAll(dataList);
									adapter.notifyDataSetChanged();
                                    // 第一页，且无任何数据
								} else if (page == 1) {
									//展示没有数据的页面
									loadDataLayout.setStatus(LoadDataLayout.EMPTY);
									refreshLayout.finishRefresh();
									return;
								}
								// Only an exact match with total_page ends paging; otherwise page
								// advances, e.g. from 2 to 3 when total_page is 5.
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
							// Any code other than "0" shows the server's message; the error view
							// is used only on page 1.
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
		setContentView(R.layout.report_word_study_after_v4);
		this.reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
		this.studyMode = getIntent().getIntExtra("studyMode", 0);
		initToolbar();
		initView();
		initListView();
		loadPage(true);
	}

}
