/*
 * Binds a list of study-plan rows, each a string-keyed map, into list rows that show a five-step
 * progress chain and buttons that open detail screens. getView inflates a row layout once, caches
 * its child views in a ViewHolder kept in the view's tag, and on every call re-sets step icons,
 * connector colours, texts and click listeners from the row's map so a recycled row carries
 * nothing over. The step states come from the map's progressNew, beforeExamId and studyStatus
 * values, and every click hands that same map to the launched activity as a Serializable extra.
 * Rows change through the add, remove and clear methods or the list from getProducts, none of
 * which notify observers, so callers must call notifyDataSetChanged afterwards.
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
import cn.garvevel.phone.page.report_v4.sentence.study.ReportSentenceListFragment;
import cn.garvevel.phone.page.report_v4.sentence.study.ReportSentencePlanRecordListActivity;
import cn.garvevel.phone.page.report_v4.sentence.study.ReportSentenceStudyActivity;
import cn.garvevel.phone.page.report_v4.sentence.study.ReportSentenceStudyAfterActivity;
import cn.garvevel.phone.page.report_v4.sentence.study.ReportSentenceTaskActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @desc 句子基础信息列表
 */
public class ReportSentenceAdapter extends BaseAdapter {

	/**
	 * Rows in display order; a row's index here is both its adapter position and its item id. The
	 * numeric fields read in getView must be stored as Double, because each is cast to double
	 * before it is converted to int.
	 */
	private List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
	/**
	 * Used to inflate rows, look up colours and launch every screen opened from a row.
	 */
	private Context context;

	private ReportSentenceListFragment fragment;

	/**
	 * Starts with an empty row list; nothing shows until items are added and the adapter is
	 * notified.
	 */
	public ReportSentenceAdapter(Context context, ReportSentenceListFragment mFragment) {
		super();
		this.context = context;
		this.fragment = mFragment;
	}


	/**
	 * Appends at the end; the list does not redraw until notifyDataSetChanged is called.
	 */
	public void addItem(Map<String, Object> object){
		products.add(object);
	}


	/**
	 * Appends in the order of subList; a null subList makes addAll throw NullPointerException.
	 */
	public void addAllItems(List<Map<String, Object>> subList) {
		products.addAll(subList);
	}

	/**
	 * Inserts at index zero, which shifts every other row's position, and so its item id, up by
	 * one.
	 */
	public void addItemFirst(Map<String, Object> map) {
		products.add(0, map);
	}

	/**
	 * The ListView keeps showing the old rows until the adapter is notified.
	 */
	public void clear() {
		products.clear();
	}

	/**
	 * Returns the live list rather than a copy, so changes made through it are what getCount and
	 * getView see next.
	 */
	public List<Map<String, Object>> getProducts() {
		return products;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Map<String, Object> getItem(int position) {
		// Throws IndexOutOfBoundsException for a position outside zero to getCount() minus one.
		return products.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so a row's id changes whenever rows are inserted or
		// removed before it.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return products.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means no recycled row is available, so the layout is inflated and
		// each child view is looked up once; a recycled row reuses the holder saved in its tag
		// instead.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.report_sentence_item_v4, null);

			holder.bookmark = convertView.findViewById(R.id.bookmark);
			holder.step01LookExam = convertView.findViewById(R.id.step01LookExam);
			holder.step01LineRight = convertView.findViewById(R.id.step01LineRight);
			holder.step01AliFont = convertView.findViewById(R.id.step01AliFont);
			holder.step01Score = convertView.findViewById(R.id.step01Score);
			holder.step01Duration = convertView.findViewById(R.id.step01Duration);

            holder.step02LineLeft = convertView.findViewById(R.id.step02LineLeft);
            holder.step02LineRight = convertView.findViewById(R.id.step02LineRight);
            holder.step02AliFont = convertView.findViewById(R.id.step02AliFont);
			holder.step02LookProgress = convertView.findViewById(R.id.step02LookProgress);
			holder.step02Progress = convertView.findViewById(R.id.step02Progress);
			holder.step02Duration = convertView.findViewById(R.id.step02Duration);

            holder.step03LineLeft = convertView.findViewById(R.id.step03LineLeft);
            holder.step03LineRight = convertView.findViewById(R.id.step03LineRight);
            holder.step03AliFont = convertView.findViewById(R.id.step03AliFont);
			holder.step03LookProgress = convertView.findViewById(R.id.step03LookProgress);
			holder.step03Progress = convertView.findViewById(R.id.step03Progress);
			holder.step03Duration = convertView.findViewById(R.id.step03Duration);

            holder.step04LineLeft = convertView.findViewById(R.id.step04LineLeft);
            holder.step04LineRight = convertView.findViewById(R.id.step04LineRight);
            holder.step04AliFont = convertView.findViewById(R.id.step04AliFont);
			holder.step04LookProgress = convertView.findViewById(R.id.step04LookProgress);
			holder.step04Progress = convertView.findViewById(R.id.step04Progress);
			holder.step04Duration = convertView.findViewById(R.id.step04Duration);

            holder.step05LineLeft = convertView.findViewById(R.id.step05LineLeft);
            holder.step05AliFont = convertView.findViewById(R.id.step05AliFont);
			holder.step05LookExam = convertView.findViewById(R.id.step05LookExam);
			holder.step05Score = convertView.findViewById(R.id.step05Score);
			holder.step05Duration = convertView.findViewById(R.id.step05Duration);

			holder.toPrepare = convertView.findViewById(R.id.toPrepare);
			holder.toPrepareDuration = convertView.findViewById(R.id.toPrepareDuration);
			holder.toOffline = convertView.findViewById(R.id.toOffline);
			holder.toOfflineDuration = convertView.findViewById(R.id.toOfflineDuration);
			holder.toWrite = convertView.findViewById(R.id.toWrite);
			holder.toWriteDuration = convertView.findViewById(R.id.toWriteDuration);
			holder.toRead = convertView.findViewById(R.id.toRead);
			holder.toReadDuration = convertView.findViewById(R.id.toReadDuration);

			holder.toLookTask = convertView.findViewById(R.id.toLookTask);
			holder.toReport = convertView.findViewById(R.id.toReport);
			holder.toPlanRecord = convertView.findViewById(R.id.toPlanRecord);

			// Keeping the holder in the tag is what lets the reuse branch skip every findViewById
			// call.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Map<String, Object> item = products.get(position);
		// A null entry skips all binding, leaving the row's views as inflated or as last bound for
		// another item.
		if(item != null) {

			// Concatenating with an empty string turns any value into text; a key absent from the
			// map shows as the text null.
			holder.bookmark.setText(item.get("bookmark")+"");

			// Scores are wrapped as "(value%)", so a memoryScore of 85 shows as "(85%)".
			holder.step02Progress.setText("("+item.get("memoryScore")+"%)");
			holder.step03Progress.setText("("+item.get("listenScore")+"%)");
			holder.step04Progress.setText("("+item.get("translateScore")+"%)");

			// The exam scores use the 分 suffix and a full-width closing parenthesis, so a
			// beforeScore of 90 shows as "(90分）".
			holder.step01Score.setText("("+item.get("beforeScore")+"分）");
			// Durations are shown exactly as the MMSS strings in the map; no formatting happens
			// here.
			holder.step01Duration.setText(item.get("beforeDurationMMSS")+"");
			holder.step02Duration.setText(item.get("memoryDurationMMSS")+"");
			holder.step03Duration.setText(item.get("listenDurationMMSS")+"");
			holder.step04Duration.setText(item.get("translateDurationMMSS")+"");
			holder.step05Score.setText("("+item.get("afterScore")+"分）");
			holder.step05Duration.setText(item.get("afterDurationMMSS")+"");

			// The cast truncates, so a progressNew of 99.9 becomes 99 and the row is not treated
			// as finished; a null value throws NullPointerException on unboxing and an Integer
			// throws ClassCastException.
			int progress =(int)((double)item.get("progressNew"));
			// Exactly 100 overrides every other field: all five icons show the done mark and all
			// connectors turn green whatever beforeExamId and studyStatus hold.
			if (progress == 100) {
				holder.step01AliFont.setTextColor(context.getResources().getColor(R.color.green));
				holder.step01AliFont.setText(R.string.circular_right);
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
			} else {
				// Below 100, beforeExamId decides whether step one is done; zero or less leaves
				// step one current and every later step locked.
				int beforeExamId = (int)((double)item.get("beforeExamId"));
				if (beforeExamId > 0) {
					holder.step01AliFont.setTextColor(context.getResources().getColor(R.color.green));
					holder.step01AliFont.setText(R.string.circular_right);
					holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
					holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
					// studyStatus picks the current step: 1 or 2 for step two, 3 for step three, 4
					// for step four, 5 for step five. Earlier steps go green, the current one
					// orange with the going icon, later ones gray with the lock icon. Example:
					// progress 60, beforeExamId 12, studyStatus 3 gives steps one and two green,
					// step three orange, steps four and five locked.
					int studyStatus = (int)((double)item.get("studyStatus"));
					if (studyStatus == 1 || studyStatus == 2) {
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
					} else {
						// Any status other than 1 or 2 lands here, so step two is marked done
						// before status 3 is checked.
						holder.step02AliFont.setTextColor(context.getResources().getColor(R.color.green));
						holder.step02AliFont.setText(R.string.circular_right);
						holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
						holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
						if (studyStatus == 3) {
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
						} else{
							// Statuses other than 1 to 3 mark step three done and its connector
							// into step four green.
							holder.step03AliFont.setTextColor(context.getResources().getColor(R.color.green));
							holder.step03AliFont.setText(R.string.circular_right);
							holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
							holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
							if (studyStatus == 4) {
								holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.orange));
								holder.step04AliFont.setText(R.string.circular_going);
								holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
								holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
								holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
								holder.step05AliFont.setText(R.string.circular_lock);
							} else {
								// Statuses other than 1 to 4 mark step four done, leaving only
								// step five's icon to decide.
								holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.green));
								holder.step04AliFont.setText(R.string.circular_right);
								holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
								holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
								// studyStatus 5 marks step five as the current step; a finished
								// plan is handled above, so otherwise step five stays locked.
								if (studyStatus == 5) {
									holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.orange));
									holder.step05AliFont.setText(R.string.circular_going);
								} else if (progress == 100) {
									holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.green));
									holder.step05AliFont.setText(R.string.circular_right);
								} else{
									holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
									holder.step05AliFont.setText(R.string.circular_lock);
								}
							}
						}
					}
				} else {
					// Without a pre-exam id, step one is the current step and every connector and
					// later step is gray and locked, whatever studyStatus holds.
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
			}

			// beforeExamId is read again because the earlier local exists only in the branch where
			// progress is below 100, while the step-one link is needed in both cases.
			if ((int) ((double) item.get("beforeExamId")) > 0) {
				holder.step01LookExam.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						Intent i = new Intent(context, StudyExamResultActivity.class);
						// put writes into the same map held in products, so the examId key stays
						// on the row after the click and is sent along with the rest of the map.
						item.put("examId", item.get("beforeExamId"));
						// The map goes in as a Serializable extra, so the concrete map must
						// implement Serializable or the cast throws ClassCastException when the
						// link is tapped.
						i.putExtra("dataMap", (Serializable) item);
						i.putExtra("study_type", 2);
						i.putExtra("pager_type", 0);
						context.startActivity(i);
					}
				});
			} else {
				// a recycled row must not keep the previous item's listener
				holder.step01LookExam.setOnClickListener(null);
			}

			// Steps two to four open the same activity and differ only in studyType 2, 3 and 4;
			// these listeners are set on every bind, so a recycled row always captures the current
			// item.
			holder.step02LookProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent i = new Intent(context, ReportSentenceStudyActivity.class);
					i.putExtra("reportMap", (Serializable) item);
					i.putExtra("studyType", 2);
					context.startActivity(i);
				}
			});

			holder.step03LookProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent i = new Intent(context, ReportSentenceStudyActivity.class);
					i.putExtra("reportMap", (Serializable) item);
					i.putExtra("studyType", 3);
					context.startActivity(i);
				}
			});

			holder.step04LookProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent i = new Intent(context, ReportSentenceStudyActivity.class);
					i.putExtra("reportMap", (Serializable) item);
					i.putExtra("studyType", 4);
					context.startActivity(i);
				}
			});

			// The four study-time buttons also open that activity, with studyType 1 for prepare, 7
			// for offline, 5 for write and 6 for read, so the numbers do not follow the button
			// order.
			holder.toPrepareDuration.setText("(" + item.get("prepareDurationMMSS") + ")");
			holder.toPrepare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent param = new Intent(context, ReportSentenceStudyActivity.class);
					param.putExtra("reportMap", (Serializable) item);
					param.putExtra("studyType", 1);
					context.startActivity(param);
				}
			});

			holder.toOfflineDuration.setText("(" + item.get("offlineDurationMMSS") + ")");
			holder.toOffline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent param = new Intent(context, ReportSentenceStudyActivity.class);
					param.putExtra("reportMap", (Serializable) item);
					param.putExtra("studyType", 7);
					context.startActivity(param);
				}
			});

			holder.toWriteDuration.setText("(" + item.get("writeDurationMMSS") + ")");
			holder.toWrite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent param = new Intent(context, ReportSentenceStudyActivity.class);
					param.putExtra("reportMap", (Serializable) item);
					param.putExtra("studyType", 5);
					context.startActivity(param);
				}
			});

			// The read button's duration comes from the speakDurationMMSS key, not a key named
			// after reading.
			holder.toReadDuration.setText("(" + item.get("speakDurationMMSS") + ")");
			holder.toRead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent param = new Intent(context, ReportSentenceStudyActivity.class);
					param.putExtra("reportMap", (Serializable) item);
					param.putExtra("studyType", 6);
					context.startActivity(param);
				}
			});

			// Unlike step one, step five's link is attached whatever the step states, and it opens
			// a different activity from the step-one exam result.
			holder.step05LookExam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent i = new Intent(context, ReportSentenceStudyAfterActivity.class);
					i.putExtra("reportMap", (Serializable) item);
					context.startActivity(i);
				}
			});

			// The task button is always active and needs no reset branch, since every bind
			// replaces its listener.
			holder.toLookTask.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ReportSentenceTaskActivity.class);
					intent.putExtra("reportMap", (Serializable) item);
					context.startActivity(intent);
				}
			});

			// This test uses at least 100 while the step chain uses exactly 100; both the gray
			// background and the null listener in the else branch are needed so a recycled row
			// that was enabled for another item turns inactive.
			if (progress >= 100) {
				holder.toReport.setBackgroundResource(R.drawable.bg_btn_green_rect);
				holder.toReport.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, StudentReportWeb.class);
						// The link is the static URL for the report detail path followed by planId
						// and the row's idEnc as text, so an idEnc of a1b2 ends the URL with
						// detail?planId=a1b2.
						intent.putExtra("param_url", ApiEndpoints.buildStaticUrl("studySentenceReport/detail?")+"planId="+item.get("idEnc"));
						context.startActivity(intent);
					}
				});
			} else {
				holder.toReport.setBackgroundResource(R.drawable.bg_btn_gray_rect);
				holder.toReport.setOnClickListener(null);
			}

			// studyRecordNum must also be a Double; zero or less grays the button and removes its
			// listener, while any positive count opens the record list with the whole row map.
			int studyRecordNum = (int)((double) item.get("studyRecordNum"));
			if (studyRecordNum > 0) {
				holder.toPlanRecord.setBackgroundResource(R.drawable.bg_btn_green_rect);
				holder.toPlanRecord.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						Intent i = new Intent(context, ReportSentencePlanRecordListActivity.class);
						i.putExtra("reportMap", (Serializable) item);
						context.startActivity(i);
					}
				});
			} else {
				holder.toPlanRecord.setBackgroundResource(R.drawable.bg_btn_gray_rect);
				holder.toPlanRecord.setOnClickListener(null);
			}
		}
		return convertView;
	}

	/**
	 * Removes by index through the int overload, shifting later rows and their ids down by one; a
	 * bad index throws IndexOutOfBoundsException, and notifyDataSetChanged must follow.
	 */
	public void removeItem(int position) {
		products.remove(position);
	}

	/**
	 * One instance per inflated row, holding direct references to every view getView rewrites; its
	 * fields are filled only when the row is first inflated and reused on every later bind.
	 */
	class ViewHolder {
		TextView bookmark;
		LinearLayout step01LookExam;
		View step01LineRight;
		AliFontIconView step01AliFont;
		TextView step01Score;
		TextView step01Duration;
		View step02LineLeft;
		View step02LineRight;
		AliFontIconView step02AliFont;
		LinearLayout step02LookProgress;
		TextView step02Progress;
		TextView step02Duration;
		View step03LineLeft;
		View step03LineRight;
		AliFontIconView step03AliFont;
		LinearLayout step03LookProgress;
		TextView step03Progress;
		TextView step03Duration;
		View step04LineLeft;
		View step04LineRight;
		AliFontIconView step04AliFont;
		LinearLayout step04LookProgress;
		TextView step04Progress;
		TextView step04Duration;
		View step05LineLeft;
		AliFontIconView step05AliFont;
		LinearLayout step05LookExam;
		TextView step05Score;
		TextView step05Duration;
		LinearLayout toPrepare;
		TextView toPrepareDuration;
		LinearLayout toOffline;
		TextView toOfflineDuration;
		LinearLayout toWrite;
		TextView toWriteDuration;
		LinearLayout toRead;
		TextView toReadDuration;
		Button toLookTask;
		Button toReport;
		Button toPlanRecord;
	}
}
