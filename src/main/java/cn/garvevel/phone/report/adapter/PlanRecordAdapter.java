/*
 * Binds a list of study-record maps into list rows. Each row shows a five-step chain of icons and
 * connector lines, per-step scores, durations and percentages, and buttons that open report
 * screens. The caller fills the adapter through setData, and getView then reads each row's map by
 * key, converting numeric fields from Double to int to choose icon states. Every click handler
 * passes its row's map to the screen it starts, so keys written into that map while binding or
 * clicking, such as "id" and "examId", go along with it. Rows are recycled through a ViewHolder,
 * so each bind rewrites the icon colors, line colors and listeners it manages.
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
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhrasePlanRecordListActivity;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseStudyActivity;
import cn.garvevel.phone.page.report_v4.phrase.study.ReportPhraseStudyAfterActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 短语计划记录列表: the study records of one lesson, each with the five plan steps (pre-test,
 * memory, listening, translation, post-test), their step reports and the web report.
 */
public class PlanRecordAdapter extends BaseAdapter {

	/**
	 * Starts empty, so getCount returns 0 and the list draws nothing until setData supplies data.
	 */
	private List<Map<String, Object>> products = new ArrayList<Map<String, Object>>();
	/**
	 * Used to inflate rows, look up colors and start every detail screen from the click handlers.
	 */
	private Context context;

	private ReportPhrasePlanRecordListActivity activity;

	/**
	 * Both arguments are stored as given, and no view work happens until the list asks for rows.
	 */
	public PlanRecordAdapter(Context context, ReportPhrasePlanRecordListActivity mActivity) {
		super();
		this.context = context;
		this.activity = mActivity;
	}

	/**
	 * Keeps the caller's list by reference rather than copying it, so later changes to that list
	 * appear on the next bind. The list view redraws only after notifyDataSetChanged is called on
	 * this adapter. A null list makes getCount throw.
	 */
	public void setData(List<Map<String, Object>> list) {
		products = list;
	}

	/**
	 * Returns the live map rather than a copy, which is the same object getView writes "id" and
	 * "examId" into.
	 */
	@Override
	public Map<String, Object> getItem(int position) {
		return products.get(position);
	}

	/**
	 * The row position doubles as the id, so ids do not stay with a record when the data changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return products.size();
	}

	/**
	 * Builds or recycles a row, then fills it from the map at position. When convertView is null
	 * it inflates the layout and caches every child in a ViewHolder stored as the view's tag.
	 * Otherwise it reuses that holder. Because rows are reused, each call writes every state it
	 * manages instead of relying on layout defaults.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent means the row's root layout parameters are not taken
			// from the list.
			convertView = View.inflate(context, R.layout.report_phrase_plan_record_list_item_v4, null);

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

			holder.toReport = convertView.findViewById(R.id.toReport);

			// The tag lets the else branch below skip the findViewById lookups on recycled rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The click handlers close over this map and read it when clicked, so they see any keys
		// added to it after binding.
		final Map<String, Object> item = products.get(position);
		// A null entry leaves the recycled row showing whatever the previous item put there.
		if(item != null) {

			// The step reports read the plan id from "id".
			item.put("id", item.get("phrasePlanId"));
			// A bookmark B and time T produce "B (T )", with a space before the closing bracket.
			// Concatenation prints a missing key as null.
			holder.bookmark.setText(item.get("bookmark") + " (" + item.get("studyTimeStr") + " )");

			// Values are shown exactly as stored, with no number formatting. For example, a Double
			// 85.0 renders as (85.0%).
			holder.step02Progress.setText("("+item.get("memoryScore")+"%)");
			holder.step03Progress.setText("("+item.get("listenScore")+"%)");
			holder.step04Progress.setText("("+item.get("translateScore")+"%)");

			// Steps 1 and 5 show a score with the 分 suffix and a full-width closing bracket, while
			// steps 2 to 4 show the percentages set above.
			holder.step01Score.setText("("+item.get("beforeScore")+"分）");
			holder.step01Duration.setText(item.get("beforeDurationMMSS")+"");
			holder.step02Duration.setText(item.get("memoryDurationMMSS")+"");
			holder.step03Duration.setText(item.get("listenDurationMMSS")+"");
			holder.step04Duration.setText(item.get("translateDurationMMSS")+"");
			holder.step05Score.setText("("+item.get("afterScore")+"分）");
			holder.step05Duration.setText(item.get("afterDurationMMSS")+"");

			// The unboxing cast requires progressNew to be stored as a Double, and an Integer or a
			// missing key throws here. The cast truncates, so 99.9 becomes 99 and the record
			// counts as unfinished.
			int progress =(int)((double)item.get("progressNew"));
			// A completed record marks all five steps done with green check icons and green lines,
			// without consulting beforeExamId or studyStatus.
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
				// When the record is not complete, a positive beforeExamId marks step 1 done. Zero
				// or less leaves step 1 in progress and locks every later step.
				int beforeExamId = (int)((double)item.get("beforeExamId"));
				if (beforeExamId > 0) {
					holder.step01AliFont.setTextColor(context.getResources().getColor(R.color.green));
					holder.step01AliFont.setText(R.string.circular_right);
					holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
					holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
					// studyStatus selects the step in progress: 1 or 2 means step 2, 3 means step
					// 3, 4 means step 4, and any other value marks steps 2 to 4 done. Earlier
					// steps turn green, the current step turns orange with the going icon, and
					// later steps turn gray with the lock icon. For example, status 3 yields steps
					// 1 and 2 green, step 3 orange, and steps 4 and 5 gray.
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
						// Reaching here means step 2 is finished, and the nested checks repeat the
						// same pattern one step further along.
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
								// A status outside 1 to 4 leaves step 5 locked even though steps 1
								// to 4 are green. Step 5 turns green only through the progress ==
								// 100 branch above.
								holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.green));
								holder.step04AliFont.setText(R.string.circular_right);
								holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
								holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
								holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
								holder.step05AliFont.setText(R.string.circular_lock);
							}
						}
					}
				} else {
					// Like every other branch, this one sets all five icons and all eight
					// connector lines, so a recycled row keeps none of the previous item's colors.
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

			// Reads beforeExamId again with the same Double cast. The pre-test result opens only
			// when that id is positive. Otherwise the listener is cleared, so a recycled row
			// cannot open another record's exam.
			if ((int) ((double) item.get("beforeExamId")) > 0) {
				holder.step01LookExam.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v){
						Intent i = new Intent(context, StudyExamResultActivity.class);
						// examId is written into the row map at click time, so from then on the
						// map in the list carries it too.
						item.put("examId", item.get("beforeExamId"));
						// The cast requires the list to hold Serializable maps, such as HashMap.
						// The whole row map travels as the dataMap extra, together with the
						// phrase-exam and pre-test type constants.
						i.putExtra("dataMap", (Serializable) item);
						i.putExtra("study_type", StudyExamResultActivity.STUDY_PHRASE_EXAM);
						i.putExtra("pager_type", StudyExamResultActivity.PAGER_PRE_TEST);
						context.startActivity(i);
					}
				});
			} else {
				holder.step01LookExam.setOnClickListener(null);
			}

			// Steps 2, 3 and 4 open the same study report screen and differ only in the studyType
			// extra, which is 2, 3 and 6 respectively. These listeners are set on every bind,
			// whatever the step's status.
			holder.step02LookProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent i = new Intent(context, ReportPhraseStudyActivity.class);
					i.putExtra("reportMap", (Serializable) item);
					i.putExtra("studyType", 2);
					context.startActivity(i);
				}
			});

			holder.step03LookProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent i = new Intent(context, ReportPhraseStudyActivity.class);
					i.putExtra("reportMap", (Serializable) item);
					i.putExtra("studyType", 3);
					context.startActivity(i);
				}
			});

			holder.step04LookProgress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent i = new Intent(context, ReportPhraseStudyActivity.class);
					i.putExtra("reportMap", (Serializable) item);
					i.putExtra("studyType", 6);
					context.startActivity(i);
				}
			});

			// The three extra entries below open that same screen with studyType 1, 5 and 4, and
			// each shows its duration in brackets.
			holder.toPrepareDuration.setText("(" + item.get("prepareDurationMMSS") + ")");
			holder.toPrepare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent param = new Intent(context, ReportPhraseStudyActivity.class);
					param.putExtra("reportMap", (Serializable) item);
					param.putExtra("studyType", 1);
					context.startActivity(param);
				}
			});

			holder.toOfflineDuration.setText("(" + item.get("offlineDurationMMSS") + ")");
			holder.toOffline.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent param = new Intent(context, ReportPhraseStudyActivity.class);
					param.putExtra("reportMap", (Serializable) item);
					param.putExtra("studyType", 5);
					context.startActivity(param);
				}
			});

			holder.toWriteDuration.setText("(" + item.get("writeDurationMMSS") + ")");
			holder.toWrite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent param = new Intent(context, ReportPhraseStudyActivity.class);
					param.putExtra("reportMap", (Serializable) item);
					param.putExtra("studyType", 4);
					context.startActivity(param);
				}
			});

			// Step 5 opens a separate after-study screen with only the row map, and unlike step 1
			// it is wired whatever the record's state.
			holder.step05LookExam.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent i = new Intent(context, ReportPhraseStudyAfterActivity.class);
					i.putExtra("reportMap", (Serializable) item);
					context.startActivity(i);
				}
			});

			// The web report unlocks once progress reaches 100, with a green button and a
			// listener. Below that, the button turns gray and its listener is removed, so a
			// recycled row does not keep an earlier item's link.
			if (progress >= 100) {
				holder.toReport.setBackgroundResource(R.drawable.bg_btn_green_rect);
				holder.toReport.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, StudentReportWeb.class);
						// The query is appended to a static path that already ends in '?', so a
						// phrasePlanIdEnc value X gives
						// .../studyPhraseReport/detailFromRecord?planId=X.
						intent.putExtra("param_url", ApiEndpoints.buildStaticUrl("studyPhraseReport/detailFromRecord?")+"planId="+item.get("phrasePlanIdEnc"));
						context.startActivity(intent);
					}
				});
			} else {
				holder.toReport.setBackgroundResource(R.drawable.bg_btn_gray_rect);
				holder.toReport.setOnClickListener(null);
			}

		}
		// The row view is returned even when the item is null, so the list receives a non-null
		// view for every position.
		return convertView;
	}

	/**
	 * Caches the row's child views so recycled rows skip the lookups. Step 1 has only a right
	 * connector and step 5 only a left one, matching the two ends of the chain, while steps 2 to 4
	 * have both.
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
		Button toReport;
	}
}
