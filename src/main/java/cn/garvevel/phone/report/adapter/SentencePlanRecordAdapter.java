/*
 * Backs a list of sentence study plans, one row per plan map, drawing each plan as a five-step
 * track plus four extra activity entries and a report button. Callers fill the shared items list
 * through the mutators. getView reads each map by string keys and colors the step icons and
 * connectors from progressNew, beforeExamId and studyStatus. It also wires click listeners that
 * hand the same map to the detail screens. Rows are recycled through a holder kept in the view
 * tag, so every bind rewrites every icon, connector and listener it uses.
 */
package cn.garvevel.phone.report.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.page.report_v4.StudentReportWeb;
import cn.garvevel.phone.page.report_v4.sentence.study.ReportSentencePlanRecordListActivity;
import cn.garvevel.phone.page.report_v4.sentence.study.ReportSentenceStudyActivity;
import cn.garvevel.phone.page.report_v4.sentence.study.ReportSentenceStudyAfterActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 句子计划列表适配器
 * 
 */
public class SentencePlanRecordAdapter extends BaseAdapter {

	/**
	 * Backing list shared with callers through getItems and setData; row positions are indexes
	 * into it, so its order is the display order.
	 */
	private List<Map<String,Object>> items=null;
	/**
	 * Used to inflate rows, resolve colors and start every screen opened from a row.
	 */
	private Context context;
	private ReportSentencePlanRecordListActivity activity;

	/**
	 * Starts with an empty ArrayList, so getCount returns 0 and no rows are requested until maps
	 * are added.
	 */
	public SentencePlanRecordAdapter(Context context,ReportSentencePlanRecordListActivity mActivity) {
		this.items = new ArrayList<Map<String,Object>>();
		this.context = context;
		this.activity = mActivity;
	}

	/**
	 * None of the mutators below calls notifyDataSetChanged, so the caller must do so after
	 * changing the list before the rows reflect it.
	 */
	public void addItem(Map<String,Object> product) {
		items.add(product);
	}
	public void addAll(List<Map<String,Object>> subList) {
		items.addAll(subList);
	}

	/**
	 * Keeps the caller's list object itself, not a copy, so later edits through either reference
	 * change the rows; passing null makes getCount throw a NullPointerException.
	 */
	public void setData(List<Map<String,Object>> list) {
		items = list;
	}

	public void addFirst(Map<String,Object> product) {
		items.add(0, product);
	}

	/**
	 * Removes by index; an index outside 0..getCount()-1 throws IndexOutOfBoundsException.
	 */
	public void removeItem(int which) {
		items.remove(which);
	}

	public void clear() {
		items.clear();
	}

	public List<Map<String,Object>> getItems() {
		return items;
	}

	/**
	 * Returns the live map from the list, so changes made to it by the caller appear on the next
	 * bind.
	 */
	public Map<String,Object> getItem(int position) {
		return items.get(position);
	}

	public int getCount() {
		return items.size();
	}

	/**
	 * Row ids are just positions, so an item's id shifts when items are inserted or removed before
	 * it.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row; the step groups
	 * follow the track left to right, where step01 has only a right connector and step05 only a
	 * left one.
	 */
	class PlanRecordViewHolder{
		TextView     bookmark          ;//书本

		LinearLayout step01LookExam    ;//前测-查看考试
		View step01LineRight    ;//前测-横向右边连接线
		AliFontIconView step01AliFont       ;//前测-阿里图标
		TextView step01Score        ;//前测-分数
		TextView step01Duration     ;//前测-学习时长

		View step02LineLeft     ;//记忆-横向左边连接线
		View step02LineRight    ;//记忆-横向右边连接线
		AliFontIconView step02AliFont       ;//记忆-阿里图标
		LinearLayout step02LookProgress;//记忆-查看进度
		TextView     step02Progress    ;//记忆-进度
		TextView step02Duration     ;//记忆-学习时长

		View step03LineLeft     ;//听音-横向左边连接线
		View step03LineRight    ;//听音-横向右边连接线
		AliFontIconView step03AliFont       ;//听音-阿里图标
		LinearLayout step03LookProgress;//听音-查看进度
		TextView     step03Progress    ;//听音-进度
		TextView step03Duration     ;//听音-学习时长

		View step04LineLeft     ;//翻译-横向左边连接线
		View step04LineRight    ;//翻译-横向右边连接线
		AliFontIconView step04AliFont       ;//翻译-阿里图标
		LinearLayout step04LookProgress;//翻译-查看进度
		TextView     step04Progress    ;//翻译-进度
		TextView step04Duration     ;//翻译-学习时长

		View step05LineLeft     ;//后测-横向左边连接线
		AliFontIconView step05AliFont       ;//后测-阿里图标
		LinearLayout step05LookExam    ;//后测-查看考试
		TextView step05Score        ;//后测-分数
		TextView step05Duration     ;//后测-学习时长

		/**
		 * Four extra activity entries, each a clickable container paired with a label for its
		 * duration.
		 */
		LinearLayout toPrepare;
		TextView toPrepareDuration;
		LinearLayout toOffline;
		TextView toOfflineDuration;
		LinearLayout toWrite;
		TextView toWriteDuration;
		LinearLayout toRead;
		TextView toReadDuration;

		Button       toReport          ;//定制报告-按钮
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		PlanRecordViewHolder holder;

		// A null convertView means no row is available for reuse, so a new one is inflated and its
		// holder stored in the tag; otherwise the holder from that earlier inflate is taken back.
		if(convertView==null){

			holder = new PlanRecordViewHolder();

			convertView = View.inflate(context, R.layout.report_sentence_plan_record_list_item_v4, null);

			holder.bookmark = (TextView) convertView.findViewById(R.id.bookmark);

			holder.step01LookExam = (LinearLayout) convertView.findViewById(R.id.step01LookExam);
			holder.step01LineRight = convertView.findViewById(R.id.step01LineRight);
			holder.step01AliFont = (AliFontIconView) convertView.findViewById(R.id.step01AliFont);
			holder.step01Score = (TextView) convertView.findViewById(R.id.step01Score);
			holder.step01Duration = (TextView) convertView.findViewById(R.id.step01Duration);

			holder.step02LineLeft = convertView.findViewById(R.id.step02LineLeft);
			holder.step02LineRight = convertView.findViewById(R.id.step02LineRight);
			holder.step02AliFont = (AliFontIconView) convertView.findViewById(R.id.step02AliFont);
			holder.step02LookProgress = (LinearLayout) convertView.findViewById(R.id.step02LookProgress);
			holder.step02Progress = (TextView) convertView.findViewById(R.id.step02Progress);
			holder.step02Duration = (TextView) convertView.findViewById(R.id.step02Duration);

			holder.step03LineLeft = convertView.findViewById(R.id.step03LineLeft);
			holder.step03LineRight = convertView.findViewById(R.id.step03LineRight);
			holder.step03AliFont = (AliFontIconView) convertView.findViewById(R.id.step03AliFont);
			holder.step03LookProgress = (LinearLayout) convertView.findViewById(R.id.step03LookProgress);
			holder.step03Progress = (TextView) convertView.findViewById(R.id.step03Progress);
			holder.step03Duration = (TextView) convertView.findViewById(R.id.step03Duration);

			holder.step04LineLeft = convertView.findViewById(R.id.step04LineLeft);
			holder.step04LineRight = convertView.findViewById(R.id.step04LineRight);
			holder.step04AliFont = (AliFontIconView) convertView.findViewById(R.id.step04AliFont);
			holder.step04LookProgress = (LinearLayout) convertView.findViewById(R.id.step04LookProgress);
			holder.step04Progress = (TextView) convertView.findViewById(R.id.step04Progress);
			holder.step04Duration = (TextView) convertView.findViewById(R.id.step04Duration);

			holder.step05LineLeft = convertView.findViewById(R.id.step05LineLeft);
			holder.step05AliFont = (AliFontIconView) convertView.findViewById(R.id.step05AliFont);
			holder.step05LookExam = (LinearLayout) convertView.findViewById(R.id.step05LookExam);
			holder.step05Score = (TextView) convertView.findViewById(R.id.step05Score);
			holder.step05Duration = (TextView) convertView.findViewById(R.id.step05Duration);

			holder.toPrepare = (LinearLayout) convertView.findViewById(R.id.toPrepare);
			holder.toPrepareDuration = (TextView) convertView.findViewById(R.id.toPrepareDuration);
			holder.toOffline = (LinearLayout) convertView.findViewById(R.id.toOffline);
			holder.toOfflineDuration = (TextView) convertView.findViewById(R.id.toOfflineDuration);
			holder.toWrite = (LinearLayout) convertView.findViewById(R.id.toWrite);
			holder.toWriteDuration = (TextView) convertView.findViewById(R.id.toWriteDuration);
			holder.toRead = (LinearLayout) convertView.findViewById(R.id.toRead);
			holder.toReadDuration = (TextView) convertView.findViewById(R.id.toReadDuration);

			holder.toReport = (Button) convertView.findViewById(R.id.toReport);

			convertView.setTag(holder);

		}else{

			holder = (PlanRecordViewHolder)convertView.getTag();
		}

		// Every listener below captures this map, so a click acts on the map bound here, and
		// rebinding the row replaces those listeners.
		final Map<String,Object> item = items.get(position);

		// For a null entry nothing is rebound, so a recycled row keeps what the previous item
		// drew.
		if(item!=null){

			// Copies sentencePlanId under id in place, so the map in the list and every map handed
			// to the study screens carry the plan id under that key too.
			item.put("id", item.get("sentencePlanId"));

			// Values are joined by string concatenation, so a missing key prints as null; for
			// example a bookmark of Unit 3 with no studyTimeStr shows Unit 3 (null ).
			holder.bookmark.setText(item.get("bookmark")+" ("+item.get("studyTimeStr")+" )");

			holder.step02Progress.setText("("+item.get("memoryScore")+"%)");
			holder.step03Progress.setText("("+item.get("listenScore")+"%)");
			holder.step04Progress.setText("("+item.get("translateScore")+"%)");

			holder.step01Score.setText("("+item.get("beforeScore")+"分）");

			holder.step01Duration.setText(""+item.get("beforeDurationMMSS"));
			holder.step02Duration.setText(""+item.get("memoryDurationMMSS"));
			holder.step03Duration.setText(""+item.get("listenDurationMMSS"));
			holder.step04Duration.setText(""+item.get("translateDurationMMSS"));

			holder.step05Score.setText("("+item.get("afterScore")+"分）");
			holder.step05Duration.setText(""+item.get("afterDurationMMSS"));

			// progressNew must be a non-null Double: a missing key throws NullPointerException on
			// unboxing and an Integer value throws ClassCastException. The fraction is truncated,
			// so 99.9 becomes 99 and does not count as complete.
			int progress = (int)(double)(Double)item.get("progressNew");

			// A finished plan shows all five steps done in green, whatever studyStatus holds.
			if(progress == 100){

				holder.step01AliFont.setTextColor(context.getResources().getColor(R.color.green));
				holder.step01AliFont.setText(R.string.circular_right);
				// A connector is green when the step to its right is done or current and gray when
				// that step is locked.
				holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));

				holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
				holder.step02AliFont.setTextColor(context.getResources().getColor(R.color.green));
				holder.step02AliFont.setText(R.string.circular_right);
				holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));

				holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
				holder.step03AliFont.setTextColor(context.getResources().getColor(R.color.green));
				holder.step03AliFont.setText(R.string.circular_right);
				holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));

				holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
				holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.green));
				holder.step04AliFont.setText(R.string.circular_right);
				holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));

				holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
				holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.green));
				holder.step05AliFont.setText(R.string.circular_right);

			}else if((int)(double)(Double)item.get("beforeExamId")>0){

				//前测部分
				holder.step01AliFont.setTextColor(context.getResources().getColor(R.color.green));
				// Reached when progress is below 100 and beforeExamId, also a required Double, is
				// positive: the pre-test counts as done and studyStatus picks the current step.
				holder.step01AliFont.setText(R.string.circular_right);
				holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));

				//完成状态：
				//1：记忆学习
				//2：记忆复习
				//3：听音学习
				//4：翻译学习
				holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
				// studyStatus is read only on this path, so it must be a non-null Double only for
				// plans with a pre-test. Each nested branch marks earlier steps green, the current
				// one orange and later ones gray with a lock; for example studyStatus 3 gives
				// step02 green, step03 orange, step04 and step05 gray.
				int studyStatus = (int)(double)(Double)item.get("studyStatus");
				if(studyStatus == 1 || studyStatus == 2){

					holder.step02AliFont.setTextColor(context.getResources().getColor(R.color.orange));
					holder.step02AliFont.setText(R.string.circular_going);
					holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

					holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
					holder.step03AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
					holder.step03AliFont.setText(R.string.circular_lock);
					holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

					holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
					holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
					holder.step04AliFont.setText(R.string.circular_lock);
					holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

					holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
					holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
					holder.step05AliFont.setText(R.string.circular_lock);

				}else{

					// Any status other than 1 and 2 counts as past the memory step, so that step
					// is green from here on.
					holder.step02AliFont.setTextColor(context.getResources().getColor(R.color.green));
					holder.step02AliFont.setText(R.string.circular_right);
					holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));

					holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));

					if(studyStatus == 3){

						holder.step03AliFont.setTextColor(context.getResources().getColor(R.color.orange));
						holder.step03AliFont.setText(R.string.circular_going);
						holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

						holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
						holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
						holder.step04AliFont.setText(R.string.circular_lock);
						holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

						holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
						holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
						holder.step05AliFont.setText(R.string.circular_lock);

					}else{

						// A status other than 3 at this depth means listening is done.
						holder.step03AliFont.setTextColor(context.getResources().getColor(R.color.green));
						holder.step03AliFont.setText(R.string.circular_right);
						holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));

						holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));

						if(studyStatus == 4){

							holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.orange));
							holder.step04AliFont.setText(R.string.circular_going);
							holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

							holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
							holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
							holder.step05AliFont.setText(R.string.circular_lock);

						}else{

							// Statuses outside 1 to 5, such as 0 or 6, fall through every else to
							// here, so steps 2 to 4 show green and the post-test takes the gray
							// lock below.
							holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.green));
							holder.step04AliFont.setText(R.string.circular_right);
							holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));

							holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
							// studyStatus 5 marks the post-test as the current step.
							if(studyStatus == 5){

								holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.orange));
								holder.step05AliFont.setText(R.string.circular_going);

							}else if(progress == 100){

								holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.green));
								holder.step05AliFont.setText(R.string.circular_right);

							}else{

								holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
								holder.step05AliFont.setText(R.string.circular_lock);
							}
						}
					}
				}
			}else{

				// No positive pre-test exam id: the pre-test is the current step in orange and
				// every later step is locked in gray.
				holder.step01AliFont.setTextColor(context.getResources().getColor(R.color.orange));
				holder.step01AliFont.setText(R.string.circular_going);
				holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

				holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
				holder.step02AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
				holder.step02AliFont.setText(R.string.circular_lock);
				holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

				holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
				holder.step03AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
				holder.step03AliFont.setText(R.string.circular_lock);
				holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

				holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
				holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
				holder.step04AliFont.setText(R.string.circular_lock);
				holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

				holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
				holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
				holder.step05AliFont.setText(R.string.circular_lock);
			}

			// Only a pre-test with an exam id gets a click target; the id is read again with the
			// same non-null Double rule.
			if((int)(double)(Double)item.get("beforeExamId") > 0){
				holder.step01LookExam.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Intent intent = new Intent(context, StudyExamResultActivity.class);
						// Writes beforeExamId into the shared map under examId, so the map in the
						// list keeps that key afterwards. The map must be Serializable, such as a
						// HashMap, or the cast throws ClassCastException.
						item.put("examId",item.get("beforeExamId"));
						intent.putExtra("dataMap", (Serializable) item);
						intent.putExtra("study_type", 2);
						intent.putExtra("pager_type", 0);
						context.startActivity(intent);
					}
				});
			}else{
				// recycled rows must not keep a previous item's listener
				holder.step01LookExam.setOnClickListener(null);
			}

			// Steps 2 to 4 open the same study screen with the whole map, told apart only by
			// studyType 2, 3 and 4; they are wired on every bind, even when the step icon shows a
			// lock.
			holder.step02LookProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReportSentenceStudyActivity.class);
					intent.putExtra("reportMap", (Serializable) item);
					intent.putExtra("studyType",2);
					context.startActivity(intent);
				}
			});

			holder.step03LookProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReportSentenceStudyActivity.class);
					intent.putExtra("reportMap", (Serializable) item);
					intent.putExtra("studyType",3);
					context.startActivity(intent);
				}
			});

			holder.step04LookProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReportSentenceStudyActivity.class);
					intent.putExtra("reportMap", (Serializable) item);
					intent.putExtra("studyType",4);
					context.startActivity(intent);
				}
			});

			// The four extra entries reuse that study screen with studyType 1, 7, 5 and 6 in this
			// order; each label wraps its duration string in parentheses.
			holder.toPrepareDuration.setText("("+item.get("prepareDurationMMSS")+")");
			holder.toPrepare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReportSentenceStudyActivity.class);
					intent.putExtra("reportMap", (Serializable) item);
					intent.putExtra("studyType",1);
					context.startActivity(intent);
				}
			});

			holder.toOfflineDuration.setText("("+item.get("offlineDurationMMSS")+")");
			holder.toOffline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReportSentenceStudyActivity.class);
					intent.putExtra("reportMap", (Serializable) item);
					intent.putExtra("studyType",7);
					context.startActivity(intent);
				}
			});

			holder.toWriteDuration.setText("("+item.get("writeDurationMMSS")+")");
			holder.toWrite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReportSentenceStudyActivity.class);
					intent.putExtra("reportMap", (Serializable) item);
					intent.putExtra("studyType",5);
					context.startActivity(intent);
				}
			});

			holder.toReadDuration.setText("("+item.get("speakDurationMMSS")+")");
			holder.toRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReportSentenceStudyActivity.class);
					intent.putExtra("reportMap", (Serializable) item);
					intent.putExtra("studyType",6);
					context.startActivity(intent);
				}
			});

			// The post-test container opens its own screen and is wired on every bind, whatever
			// step05 state was drawn above.
			holder.step05LookExam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReportSentenceStudyAfterActivity.class);
					intent.putExtra("reportMap", (Serializable) item);
					context.startActivity(intent);
				}
			});

			// The report button is green and clickable with a listener only at progress 100 or
			// more; below that it turns gray and the listener is removed, since the recycled row
			// may have shown a finished plan before.
			if(progress >= 100){
				holder.toReport.setBackgroundResource(R.drawable.bg_btn_green_rect);
				holder.toReport.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, StudentReportWeb.class);
						// Appends sentencePlanIdEnc to the built address as is, without URL
						// encoding; a missing key yields planId=null.
						String url = ApiEndpoints.buildStaticUrl("studySentenceReport/detailFromRecord?")+"planId="+item.get("sentencePlanIdEnc");
						intent.putExtra("param_url",url);
						context.startActivity(intent);
					}
				});
			}else{
				holder.toReport.setBackgroundResource(R.drawable.bg_btn_gray_rect);
				holder.toReport.setOnClickListener(null);
			}
		}

		return convertView;
	}
}
