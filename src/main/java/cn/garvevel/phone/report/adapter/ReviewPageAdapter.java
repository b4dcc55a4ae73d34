/*
 * Lists review records held as maps, one row each, and opens the detail screen for a row. The
 * owner fills the list with addAll or empties it with clear. Neither method calls
 * notifyDataSetChanged, so the caller must do so before the list shows the change. getView reuses
 * a recycled row when one is given, fills each field from the row's map and binds the report
 * button to that same map.
 */
package cn.garvevel.phone.report.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.report_v4.phrase.review.ReportPhraseReviewDetailActivity;
import cn.garvevel.phone.page.report_v4.phrase.review.ReportPhraseReviewFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 短语复习记录列表: one row per review, opening its detail report.
 */
public class ReviewPageAdapter extends BaseAdapter {

	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private Context context;
	private ReportPhraseReviewFragment fragment;

	public ReviewPageAdapter(Context context, ReportPhraseReviewFragment fragment) {
		this.context = context;
		this.fragment = fragment;
	}

	public void addAll(List<Map<String, Object>> subList) {
		items.addAll(subList);
	}

	public void clear() {
		items.clear();
	}

	@Override
	public Map<String, Object> getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids shift whenever earlier rows are removed.
		return position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.report_phrase_review_item_v4, null);
		}
		// This is final so the click listener below captures the map of this row. A recycled view
		// gets a new listener on each bind, so a tap opens the row it now shows, not an earlier
		// one.
		final Map<String, Object> item = items.get(position);
		((TextView) convertView.findViewById(R.id.createTime)).setText("复习时间：" + item.get("createTime"));
		// Counts arrive as Doubles and are shown as integers.
		((TextView) convertView.findViewById(R.id.totalTask)).setText("" + (int) (double) (Double) item.get("totalTask"));
		((TextView) convertView.findViewById(R.id.rightNum)).setText("" + (int) (double) (Double) item.get("rightNum"));
		((TextView) convertView.findViewById(R.id.wrongNum)).setText("" + (int) (double) (Double) item.get("wrongNum"));
		((TextView) convertView.findViewById(R.id.memoryRightNum)).setText("" + (int) (double) (Double) item.get("memoryRightNum"));
		((TextView) convertView.findViewById(R.id.memoryWrongNum)).setText("" + (int) (double) (Double) item.get("memoryWrongNum"));
		((TextView) convertView.findViewById(R.id.studyDuration)).setText("" + item.get("studyDuration"));
		convertView.findViewById(R.id.toReport).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ReportPhraseReviewDetailActivity.class);
				// The cast needs the row's map implementation to be Serializable; it throws
				// ClassCastException otherwise.
				intent.putExtra("reportMap", (Serializable) item);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
