/*
 * Shows the study records for one student and lesson. onCreate reads the "reportMap" extra, builds
 * the toolbar, the loading layout and the list, then calls loadData. loadData posts the student
 * and lesson ids. Its callback then does one of three things: it fills the
 * ReportWordPlanRecordAdapter and shows the content, shows the empty page for a null or empty
 * list, or shows the error page. The retry button on the loading layout calls loadData again, so
 * reportMap is read on every request.
 */
package cn.garvevel.phone.page.report_v4.word.study;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.report.adapter.ReportWordPlanRecordAdapter;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//学习任务-单词练习报告-学习记录详情
public class ReportWordPlanRecordListActivity extends BaseActivity {
	private Toolbar toolbar;
	private TextView titleView;
	private LoadDataLayout loadDataLayout;
	private ListView listView;
	private ReportWordPlanRecordAdapter adapter;
	/**
	 * Report row passed in by the caller; loadData reads its "studentId" and "lessonId" entries.
	 */
	private Map<String, Object> reportMap;
	/**
	 * Collects each record list received; the adapter is filled separately through addItems.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<>();

	private void initView() {
		this.loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
		this.loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
			@Override
			public void onRetry(View v, int status) {
				loadData();
			}
		});
	}

	private void initListView() {
		listView = (ListView) findViewById(R.id.mListView);
		adapter = new ReportWordPlanRecordAdapter(this, this);
		listView.setAdapter(adapter);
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
	}

	private void loadData() {
		// Numbers in the map must be Double values, so each is cast and truncated to int before
		// becoming text: 1024.0 becomes "1024". A missing key throws a NullPointerException on
		// unboxing.
		String studentId = "" + (int) ((Double) this.reportMap.get("studentId")).doubleValue();
		String lessonId = "" + (int) ((Double) this.reportMap.get("lessonId")).doubleValue();
		//显示加载中
		this.loadDataLayout.setStatus(LoadDataLayout.LOADING);
		com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("studyWordReport/findPlanRecordListByLessonId"))
				.tag(this)
				.params("studentId", studentId)
				.params("lessonId", lessonId)
				.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
				.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
					@Override
					public void onError(Response<Resp<List<Map<String, Object>>>> response) {
						handleRequestError(loadDataLayout, response);
					}

					@Override
					public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
						Resp<List<Map<String, Object>>> resp = response.body();
						// Only code "0" counts as success; any other code shows the error page.
						if ("0".equals(resp.getCode())) {
							//页面显示正常内容
							loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
							List<Map<String, Object>> data = resp.getData();
							if (data != null && data.size() > 0) {
								// Records go to both dataList and the adapter; the list view shows
								// what the adapter holds.
								dataList.addAll(data);
								adapter.addItems(data);
								//通知界面刷新
								adapter.notifyDataSetChanged();
							} else {
								//展示没有数据的页面
								loadDataLayout.setStatus(LoadDataLayout.EMPTY);
							}
						} else {
							loadDataLayout.setStatus(LoadDataLayout.ERROR);
						}
					}
				});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_word_plan_record_list_v4);
		// Must run before loadData, which dereferences reportMap; a start without this extra makes
		// loadData throw.
		this.reportMap = (Map<String, Object>) getIntent().getSerializableExtra("reportMap");
		initToolbar();
		initView();
		initListView();
		loadData();
	}

}
