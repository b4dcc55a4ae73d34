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
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhrasePlanRecordListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 短语计划记录列表: the study records of one lesson, each with the five plan steps of PhraseAdapter.
 */
public class PlanRecordAdapter extends BaseAdapter {

	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private Context context;
	private ReportPhrasePlanRecordListActivity activity;

	public PlanRecordAdapter(Context context, ReportPhrasePlanRecordListActivity activity) {
		this.context = context;
		this.activity = activity;
	}

	public void setData(List<Map<String, Object>> list) {
		items = list;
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
			convertView = View.inflate(context, R.layout.report_phrase_plan_record_list_item_v4, null);
		}
		final Map<String, Object> item = items.get(position);
		// The step reports read the plan id from "id".
		item.put("id", item.get("phrasePlanId"));
		((TextView) convertView.findViewById(R.id.bookmark)).setText(item.get("bookmark") + " (" + item.get("studyTimeStr") + " )");
		int progress = PhraseAdapter.bindPlanSteps(context, convertView, item);
		View toReport = convertView.findViewById(R.id.toReport);
		if (progress >= 100) {
			toReport.setBackgroundResource(R.drawable.bg_btn_green_rect);
			toReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, StudentReportWeb.class);
					intent.putExtra("param_url", ApiEndpoints.buildStaticUrl("studyPhraseReport/detailFromRecord?") + "planId=" + item.get("phrasePlanIdEnc"));
					context.startActivity(intent);
				}
			});
		} else {
			toReport.setBackgroundResource(R.drawable.bg_btn_gray_rect);
			toReport.setOnClickListener(null);
		}
		return convertView;
	}
}
