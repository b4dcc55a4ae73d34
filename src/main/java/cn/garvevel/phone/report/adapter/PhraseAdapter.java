package cn.garvevel.phone.report.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.page.report_v4.StudentReportWeb;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseFragment;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhrasePlanRecordListActivity;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseStudyActivity;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseStudyAfterActivity;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseTaskActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 短语计划报告列表: each row shows the five plan steps (pre-test, memory, listening, translation,
 * post-test) and opens the step reports, the task list, the plan records and the web report.
 */
public class PhraseAdapter extends BaseAdapter {

	private static final int[] STEP_ICONS = {R.id.step01AliFont, R.id.step02AliFont, R.id.step03AliFont, R.id.step04AliFont, R.id.step05AliFont};
	// line i joins step i and step i+1: {right line of step i, left line of step i+1}
	private static final int[][] STEP_LINES = {{R.id.step01LineRight, R.id.step02LineLeft}, {R.id.step02LineRight, R.id.step03LineLeft},
			{R.id.step03LineRight, R.id.step04LineLeft}, {R.id.step04LineRight, R.id.step05LineLeft}};

	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private Context context;
	private ReportPhraseFragment fragment;

	public PhraseAdapter(Context context, ReportPhraseFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	public void addData(List<Map<String, Object>> subList) {
		items.addAll(subList);
	}

	public void clearData() {
		items.clear();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.report_phrase_item_v4, null);
		}
		final Map<String, Object> item = items.get(position);
		((TextView) convertView.findViewById(R.id.bookmark)).setText(item.get("bookmark") + "");
		int progress = bindPlanSteps(context, convertView, item);

		convertView.findViewById(R.id.toLookTask).setOnClickListener(open(context, ReportPhraseTaskActivity.class, item, 0));
		View toReport = convertView.findViewById(R.id.toReport);
		if (progress >= 100) {
			toReport.setBackgroundResource(R.drawable.bg_btn_green_rect);
			toReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, StudentReportWeb.class);
					intent.putExtra("param_url", ApiEndpoints.buildStaticUrl("studyPhraseReport/detail?") + "planId=" + item.get("idEnc"));
					context.startActivity(intent);
				}
			});
		} else {
			toReport.setBackgroundResource(R.drawable.bg_btn_gray_rect);
			toReport.setOnClickListener(null);
		}
		View toPlanRecord = convertView.findViewById(R.id.toPlanRecord);
		if ((int) (double) (Double) item.get("studyRecordNum") > 0) {
			toPlanRecord.setBackgroundResource(R.drawable.bg_btn_green_rect);
			toPlanRecord.setOnClickListener(open(context, ReportPhrasePlanRecordListActivity.class, item, 0));
		} else {
			toPlanRecord.setBackgroundResource(R.drawable.bg_btn_gray_rect);
			toPlanRecord.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Binds the scores, durations and state of the five plan steps of one phrase plan, and their
	 * report links; returns progressNew. Steps before the current one are done (green), the current
	 * one is going (orange) and later ones are locked (grey). The current step is 1 until a pre-test
	 * exists, then follows studyStatus (1 or 2 memory, 3 listening, 4 translation); any other status
	 * leaves only the post-test, still locked. A finished plan shows every step done.
	 */
	static int bindPlanSteps(final Context context, View row, final Map<String, Object> item) {
		((TextView) row.findViewById(R.id.step01Score)).setText("(" + item.get("beforeScore") + "分）");
		((TextView) row.findViewById(R.id.step01Duration)).setText(item.get("beforeDurationMMSS") + "");
		((TextView) row.findViewById(R.id.step02Progress)).setText("(" + item.get("memoryScore") + "%)");
		((TextView) row.findViewById(R.id.step02Duration)).setText(item.get("memoryDurationMMSS") + "");
		((TextView) row.findViewById(R.id.step03Progress)).setText("(" + item.get("listenScore") + "%)");
		((TextView) row.findViewById(R.id.step03Duration)).setText(item.get("listenDurationMMSS") + "");
		((TextView) row.findViewById(R.id.step04Progress)).setText("(" + item.get("translateScore") + "%)");
		((TextView) row.findViewById(R.id.step04Duration)).setText(item.get("translateDurationMMSS") + "");
		((TextView) row.findViewById(R.id.step05Score)).setText("(" + item.get("afterScore") + "分）");
		((TextView) row.findViewById(R.id.step05Duration)).setText(item.get("afterDurationMMSS") + "");
		((TextView) row.findViewById(R.id.toPrepareDuration)).setText("(" + item.get("prepareDurationMMSS") + ")");
		((TextView) row.findViewById(R.id.toOfflineDuration)).setText("(" + item.get("offlineDurationMMSS") + ")");
		((TextView) row.findViewById(R.id.toWriteDuration)).setText("(" + item.get("writeDurationMMSS") + ")");

		int progress = (int) (double) (Double) item.get("progressNew");
		final int beforeExamId = (int) (double) (Double) item.get("beforeExamId");
		int current;
		if (progress == 100) {
			current = 6;
		} else if (beforeExamId <= 0) {
			current = 1;
		} else {
			int studyStatus = (int) (double) (Double) item.get("studyStatus");
			current = (studyStatus == 1 || studyStatus == 2) ? 2 : (studyStatus == 3 || studyStatus == 4) ? studyStatus : 5;
		}
		int green = context.getResources().getColor(R.color.green);
		int orange = context.getResources().getColor(R.color.orange);
		int grey = context.getResources().getColor(R.color.gray_a9a9a9);
		for (int i = 0; i < 5; i++) {
			AliFontIconView icon = row.findViewById(STEP_ICONS[i]);
			int step = i + 1;
			if (step < current) {
				icon.setTextColor(green);
				icon.setText(R.string.circular_right);
			} else if (step == current && step < 5) {
				icon.setTextColor(orange);
				icon.setText(R.string.circular_going);
			} else {
				icon.setTextColor(grey);
				icon.setText(R.string.circular_lock);
			}
			if (i < 4) {
				int lineColor = step + 1 <= current ? green : grey;
				row.findViewById(STEP_LINES[i][0]).setBackgroundColor(lineColor);
				row.findViewById(STEP_LINES[i][1]).setBackgroundColor(lineColor);
			}
		}

		if (beforeExamId > 0) {
			row.findViewById(R.id.step01LookExam).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, StudyExamResultActivity.class);
					item.put("examId", item.get("beforeExamId"));
					intent.putExtra("dataMap", (Serializable) item);
					intent.putExtra("study_type", StudyExamResultActivity.STUDY_PHRASE_EXAM);
					intent.putExtra("pager_type", StudyExamResultActivity.PAGER_PRE_TEST);
					context.startActivity(intent);
				}
			});
		} else {
			row.findViewById(R.id.step01LookExam).setOnClickListener(null);
		}
		// studyType of ReportPhraseStudyActivity: 1 prepare, 2 memory, 3 listening, 4 writing, 5 offline, 6 translation
		row.findViewById(R.id.step02LookProgress).setOnClickListener(open(context, ReportPhraseStudyActivity.class, item, 2));
		row.findViewById(R.id.step03LookProgress).setOnClickListener(open(context, ReportPhraseStudyActivity.class, item, 3));
		row.findViewById(R.id.step04LookProgress).setOnClickListener(open(context, ReportPhraseStudyActivity.class, item, 6));
		row.findViewById(R.id.toPrepare).setOnClickListener(open(context, ReportPhraseStudyActivity.class, item, 1));
		row.findViewById(R.id.toWrite).setOnClickListener(open(context, ReportPhraseStudyActivity.class, item, 4));
		row.findViewById(R.id.toOffline).setOnClickListener(open(context, ReportPhraseStudyActivity.class, item, 5));
		row.findViewById(R.id.step05LookExam).setOnClickListener(open(context, ReportPhraseStudyAfterActivity.class, item, 0));
		return progress;
	}

	/**
	 * A listener that opens the page with the row as "reportMap", and with studyType when it is not 0.
	 */
	static View.OnClickListener open(final Context context, final Class<?> page, final Map<String, Object> item, final int studyType) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, page);
				intent.putExtra("reportMap", (Serializable) item);
				if (studyType != 0) {
					intent.putExtra("studyType", studyType);
				}
				context.startActivity(intent);
			}
		};
	}
}
