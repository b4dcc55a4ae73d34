/*
 * Backs a list of sentence review sessions, one row per map, showing the session time, task and
 * right/wrong counts, duration and a button that opens the detail screen for that session. Callers
 * fill the list through the mutators, and getView reuses inflated rows through a holder kept in
 * the view tag.
 */
package cn.garvevel.phone.report.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.report_v4.sentence.review.ReportSentenceReviewDetailActivity;
import cn.garvevel.phone.page.report_v4.sentence.review.ReportSentenceReviewFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 句子复习Adapter
 * 
 */
public class SentenceReviewAdapter extends BaseAdapter {

	/**
	 * Row order is the order of this list; it starts empty, so no rows are requested until maps
	 * are added.
	 */
	private List<Map<String,Object>> items=null;
	private Context context;
	private ReportSentenceReviewFragment fragment;

	public SentenceReviewAdapter(Context context,ReportSentenceReviewFragment mFragment) {
		this.items = new ArrayList<Map<String,Object>>();
		this.context = context;
		this.fragment = mFragment;
	}

	/**
	 * None of the mutators calls notifyDataSetChanged, so the caller must do so after changing the
	 * list.
	 */
	public void addItem(Map<String,Object> product) {
		items.add(product);
	}
	public void addAll(List<Map<String,Object>> subList) {
		items.addAll(subList);
	}

	public void addFirst(Map<String,Object> product) {
		items.add(0, product);
	}

	public void removeItem(int which) {
		items.remove(which);
	}

	public void clear() {
		items.clear();
	}

	public List<Map<String,Object>> getItems() {
		return items;
	}

	public Map<String,Object> getItem(int position) {
		return items.get(position);
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Row ids are positions, so they shift when items are inserted or removed before them.
	 */
	public long getItemId(int position) {
		return position;
	}

	class ReviewViewHolder{
		TextView createTime;            //学习时间
		TextView totalTask;             //	总目标
		TextView rightNum;              //复习正确数
		TextView wrongNum;              //复习错误数
		TextView memoryRightNum;        //记忆正确数
		TextView memoryWrongNum;        //	记忆错误数
		TextView studyDuration;         //复习时长
		Button toReport;    //去看报告
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ReviewViewHolder holder;

		// A null convertView means a fresh row is inflated and its looked-up views cached in the
		// tag; otherwise the cached holder is reused.
		if(convertView==null){

			holder = new ReviewViewHolder();

			convertView = View.inflate(context, R.layout.report_sentence_review_item_v4, null);

			holder.createTime = (TextView) convertView.findViewById(R.id.createTime);
			holder.totalTask = (TextView) convertView.findViewById(R.id.totalTask);
			holder.rightNum = (TextView) convertView.findViewById(R.id.rightNum);
			holder.wrongNum = (TextView) convertView.findViewById(R.id.wrongNum);
			holder.memoryRightNum = (TextView) convertView.findViewById(R.id.memoryRightNum);
			holder.memoryWrongNum = (TextView) convertView.findViewById(R.id.memoryWrongNum);
			holder.studyDuration = (TextView) convertView.findViewById(R.id.studyDuration);

			holder.toReport = (Button) convertView.findViewById(R.id.toReport);

			convertView.setTag(holder);

		}else{

			holder = (ReviewViewHolder)convertView.getTag();
		}

		final Map<String,Object> item = items.get(position);

		if(item!=null){

			holder.createTime.setText("复习时间："+item.get("createTime"));
			// These five counts must be non-null Doubles and are truncated to whole numbers, so
			// 12.0 shows as 12; a missing key throws NullPointerException and an Integer value
			// throws ClassCastException.
			holder.totalTask.setText(""+(int)(double)(Double)item.get("totalTask"));
			holder.rightNum.setText(""+(int)(double)(Double)item.get("rightNum"));
			holder.wrongNum.setText(""+(int)(double)(Double)item.get("wrongNum"));
			holder.memoryRightNum.setText(""+(int)(double)(Double)item.get("memoryRightNum"));
			holder.memoryWrongNum.setText(""+(int)(double)(Double)item.get("memoryWrongNum"));
			// studyDuration is printed as given, so a missing key shows null.
			holder.studyDuration.setText(""+item.get("studyDuration"));

			// The listener is replaced on every bind, so a recycled row opens the map it now
			// shows; the map must be Serializable for the extra.
			holder.toReport.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReportSentenceReviewDetailActivity.class);
					intent.putExtra("reportMap", (Serializable) item);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
