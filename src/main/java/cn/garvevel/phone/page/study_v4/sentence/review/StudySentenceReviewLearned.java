/*
 * Activity that lists the sentences returned by the "studySentence/findReview" endpoint with
 * findType 4, one page at a time, optionally narrowed by a textbook, unit and lesson picked in a
 * popup. onCreate sets up the top bar, the loading layer and the list, then calls loadData(true).
 * loadData posts the current pageIndex and filter ids, then appends the returned rows to the
 * adapter's list. It either advances pageIndex or marks the list as finished. Load-more, retry and
 * filter selection all go through loadData, sharing pageIndex, noMorePages, requestSeq and the
 * filter fields.
 */
package cn.garvevel.phone.page.study_v4.sentence.review;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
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
import cn.garvevel.phone.page.study_v4.common.LessonFilterWindow2;
import cn.garvevel.phone.ui.CircularProgressView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;
import cn.garvevel.phone.util.StatusBarUtil;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudySentenceReviewLearned extends BaseActivity {

	private Toolbar toolbar;
	private ImageView topMore;
	// 加载失败或者加载中层
	private LoadDataLayout loadDataLayout;
	private SmartRefreshLayout refreshLayout;
	private ListView listView;
	private QuickAdapter adapter;

	// 页码
	private int pageIndex = 1;
	// 是否已加载完所有数据
	private boolean noMorePages = false;
	/**
	 * Incremented once per request; each callback compares the value it captured, so only the
	 * newest request updates the screen.
	 */
	private int requestSeq = 0;

	// 数据
	private List<Map<String, Object>> dataList = new ArrayList<>();

	// 过滤条件
	private String textbookId = "";
	private String unitId = "";
	private String lessonId = "";

	/**
	 * Must run before loadData, which uses adapter and refreshLayout; the adapter renders
	 * dataList, so rows added through it land there.
	 */
	private void initListView() {
		listView = findViewById(R.id.mListView);
		adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.study_sentence_review_learned_item_v4, dataList) {
			@Override
			protected void convert(BaseAdapterHelper holder, final Map<String, Object> model) {
				bindItem(holder, model);
			}
		};
		listView.setAdapter(adapter);

		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setEnableLoadMore(true);// 启用加载更多功能
		refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
			@Override
			public void onLoadMore(final RefreshLayout refreshlayout) {
				StudySentenceReviewLearned activity = StudySentenceReviewLearned.this;
				// Once the last page has arrived, pulling up sends no further request.
				if (!activity.noMorePages) {
					activity.loadData(false);
				}
			}
		});
	}

	private void initTopBar() {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		topMore = findViewById(R.id.topMore);
		topMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A new popup is built on every tap and receives the current filter ids.
				final LessonFilterWindow2 filterWindow= new LessonFilterWindow2(StudySentenceReviewLearned.this, 3,
						textbookId, unitId, lessonId);
				filterWindow.togglePopup(getWindow().getDecorView());
				filterWindow.setOnSelectedListener(new LessonFilterWindow2.LessonSelectedListener() {
					@Override
					public void onSelected(String textbookId, String unitId, String lessonId) {
						filterWindow.dismiss();
						StudySentenceReviewLearned.this.textbookId = textbookId;
						StudySentenceReviewLearned.this.unitId = unitId;
						StudySentenceReviewLearned.this.lessonId = lessonId;
						// Reloads from page 1 so rows from the old filter are not kept.
						loadData(true);
					}
				});
			}
		});

		// 状态栏白色背景，黑色文字
		StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
		// Status bar is set to white with dark icons, matching the white fake status bar view.
		com.jaeger.library.StatusBarUtil.setColor(this, getResources().getColor(R.color.white), 0);
		com.jaeger.library.StatusBarUtil.setLightMode(this);
	}

	private void bindItem(BaseAdapterHelper helper, Map<String, Object> item) {
		helper.setText(R.id.sentenceName, item.get("sentenceName") + "");
		helper.setText(R.id.sentenceTranslate, item.get("sentenceTranslate") + "");

		CircularProgressView mCircularProgressView = helper.getView().findViewById(R.id.mCircularProgressView);
		// Numeric JSON fields arrive as Double, so they are unboxed and truncated, e.g. 1.0
		// becomes 1.
		int isLaoji = (int) ((Double) item.get("isLaoji")).doubleValue();
		// A memorised sentence always shows 100% and the green label, whatever its memoryStrength
		// says.
		if (isLaoji == 1) {
			helper.setText(R.id.memoryStrength, "100%");
			mCircularProgressView.setProgress(100);
			helper.setText(R.id.isLaoji, "已牢记");
			helper.setBackgroundRes(R.id.isLaoji, R.drawable.bg_btn_green_corner);
		} else {
			// Truncated rather than rounded, e.g. 73.9 is shown as 73%.
			int memoryStrength = (int) ((Double) item.get("memoryStrength")).doubleValue();
			helper.setText(R.id.memoryStrength, memoryStrength + "%");
			mCircularProgressView.setProgress(memoryStrength);
			helper.setText(R.id.isLaoji, "未牢记");
			helper.setBackgroundRes(R.id.isLaoji, R.drawable.bg_btn_yellow_corner);
		}

		helper.setText(R.id.taskStatus, item.get("taskStudyStatus") + "");
		// taskStatusColor must be a string Color.parseColor accepts, such as "#RRGGBB".
		helper.setBackgroundColor(R.id.taskStatusBg, Color.parseColor(item.get("taskStatusColor") + ""));
		helper.setText(R.id.studyTimeStr, item.get("studyTimeStr") + "");
		helper.setText(R.id.nextStudyTimeStr, item.get("nextStudyTimeStr") + "");
		helper.setText(R.id.taskTitle, item.get("taskTitle") + "");
	}

	private void loadData(boolean reload) {
		// A full reload empties the list and resets paging before the request, so the old rows
		// vanish at once.
		if (reload) {
			pageIndex = 1;
			noMorePages = false;
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		// The full-screen loading layer is only shown for the first page; later pages use the
		// refresh layout's footer.
		if (pageIndex == 1) {
			loadDataLayout.setStatus(LoadDataLayout.LOADING);
		}

		final int seq = ++requestSeq;
		com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studySentence/findReview"))
				.tag(this)
				.params("page", String.valueOf(pageIndex))
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.params("findType", 4)
				.params("textbookId", textbookId)
				.params("unitId", unitId)
				.params("lessonId", lessonId)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.execute(new JsonCallback<Resp<Map<String, Object>>>(StudySentenceReviewLearned.this) {
					@Override
					public void onFinish() {
						// Stale requests must not end the refresh or load-more state started by
						// the newer one.
						if (seq != requestSeq) {
							return;
						}
						refreshLayout.finishRefresh();
						//调用刷新结束的SmartRefreshLayout
						refreshLayout.finishLoadMore();
					}

					@Override
					public void onError(Response<Resp<Map<String, Object>>> r) {
						if (seq != requestSeq) {
							return;
						}
						// On the first page the error is shown in the loading layer with its retry
						// option; later pages report it without replacing the list.
						if (pageIndex == 1) {
							handleRequestError(loadDataLayout, r);
						} else {
							handleRequestError(null, r);
						}
					}

					@Override
					public void onSuccess(Response<Resp<Map<String, Object>>> r) {
						if (seq != requestSeq) {
							return;
						}
						Resp<Map<String, Object>> model = r.body();
						// A code of "0" means success; any other code shows the server message.
						if ("0".equals(model.getCode())) {
							Map<String, Object> data = model.getData();
							// A null or empty data map changes nothing, so the loading layer stays
							// as it was.
							if (data != null && data.size() > 0) {
								loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
								// 总页数
								int total_page = (int) ((Double) data.get("total_page")).doubleValue();
								// 数据
								ArrayList list = (ArrayList) data.get("data");
								if (list != null && list.size() > 0) {
									adapter.addAll(list);
									adapter.notifyDataSetChanged();
								} else if (pageIndex == 1) {
									loadDataLayout.setStatus(LoadDataLayout.EMPTY);
									refreshLayout.finishRefresh();
									return;
								}
								// With total_page 3, pages 1 and 2 bump pageIndex to 3; the
								// response for page 3 then marks the list as complete.
								if (total_page == pageIndex) {
									refreshLayout.finishRefresh();
									noMorePages = true;
									refreshLayout.setNoMoreData(true);
								} else {
									// Prepares the next load-more request for the following page.
									pageIndex++;
									refreshLayout.setNoMoreData(false);
								}
							}
						} else {
							ToastUtils.showShortToast(context, model.getMsg());
							// Only a first-page failure replaces the screen with the error state;
							// later pages keep their rows.
							if (pageIndex == 1) {
								loadDataLayout.setStatus(LoadDataLayout.ERROR);
							}
						}
					}
				});
	}

	private void initView() {
		loadDataLayout = findViewById(R.id.mLoadDataLayout);
		// Retry always restarts from page 1 with the current filter.
		loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View v, int status) {
				loadData(true);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_sentence_review_learned_v4);

		// Order matters: loadData needs the loading layer from initView and the adapter from
		// initListView.
		initTopBar();
		initView();
		initListView();
		// 初始化数据
		loadData(true);
	}
}
