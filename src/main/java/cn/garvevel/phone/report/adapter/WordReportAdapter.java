/*
 * Binds a list of word-study plan rows, each a map of string keys to values, into a five-step
 * progress row with buttons that open detail screens. Callers fill the shared items list through
 * the add, remove and clear methods, and the list view then reads rows through getCount, getItem
 * and getView. getView reuses row views through a ViewHolder kept in each view's tag, so every
 * bind must reset each icon, line colour and click listener it touches. Numeric fields are read as
 * Double, and each click handler hands the row's own map, cast to Serializable, to the activity it
 * starts.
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
import cn.garvevel.phone.page.report_v4.word.study.ReportWordListFragment;
import cn.garvevel.phone.page.report_v4.word.study.ReportWordPlanRecordListActivity;
import cn.garvevel.phone.page.report_v4.word.study.ReportWordStudyActivity;
import cn.garvevel.phone.page.report_v4.word.study.ReportWordStudyAfterActivity;
import cn.garvevel.phone.page.report_v4.word.study.ReportWordTaskActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamSiweiResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The backing list is the only row state, and positions in it are the positions the list view
 * shows. None of the mutators below notify the adapter, so the caller must call
 * notifyDataSetChanged after a change for the view to redraw.
 */
public class WordReportAdapter extends BaseAdapter {

    /**
     * Rows in display order. The constructor replaces the null start value with an empty list, so
     * it is not null once the adapter exists. Entries may be null, and getView skips binding them.
     */
    private List<Map<String,Object>> items = null;
    /**
     * Used to inflate rows, look up colours and start each detail activity.
     */
    private Context context;
    private ReportWordListFragment fragment;

    /**
     * Starts with an empty list; rows arrive later through the add methods or through the list
     * returned by getItems.
     */
    public WordReportAdapter(Context context, ReportWordListFragment mFragment) {
        items = new ArrayList<Map<String,Object>>();
        this.context = context;
        this.fragment = mFragment;
    }

    /**
     * Appends at the end; the view shows it only after the caller notifies the adapter.
     */
    public void addItem(Map<String,Object> product) {
        items.add(product);
    }

    /**
     * Appends every row of subList in order; a null subList throws NullPointerException from
     * addAll.
     */
    public void addItems(List<Map<String,Object>> subList) {
        items.addAll(subList);
    }

    /**
     * Inserts at position 0 and shifts every existing row down by one, so positions and ids from
     * getItemId change for all rows already shown; for example the row at 2 moves to 3.
     */
    public void addFirst(Map<String,Object> product) {
        items.add(0,product);
    }

    /**
     * Empties the list in place, so a reference obtained from getItems sees it empty as well.
     */
    public void clear() {
        items.clear();
    }

    /**
     * Returns the live list, not a copy: changes made through it skip the add methods but still
     * change what getCount and getView report.
     */
    public List<Map<String,Object>> getItems() {
        return items;
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public Map<String,Object> getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void removeItem(int pos){ //删除指定位置的item
        // Later rows move up by one; an out-of-range pos throws IndexOutOfBoundsException.
        items.remove(pos);
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Every id looked up below must exist in report_word_item_v4; a missing one leaves a
            // null holder field, and the first call on it during binding throws.
            view = View.inflate(context, R.layout.report_word_item_v4, null);
            holder.bookmark = view.findViewById(R.id.bookmark);
            holder.step01LookExam = view.findViewById(R.id.step01LookExam);
            holder.step01LineRight = view.findViewById(R.id.step01LineRight);
            holder.step01AliFont = view.findViewById(R.id.step01AliFont);
            holder.step01Duration = view.findViewById(R.id.step01Duration);
            holder.step01Score = view.findViewById(R.id.step01Score);
            holder.step02LineLeft = view.findViewById(R.id.step02LineLeft);
            holder.step02LineRight = view.findViewById(R.id.step02LineRight);
            holder.step02AliFont = view.findViewById(R.id.step02AliFont);
            holder.step02LookProgress = view.findViewById(R.id.step02LookProgress);
            holder.step02Progress = view.findViewById(R.id.step02Progress);
            holder.step02Duration = view.findViewById(R.id.step02Duration);
            holder.step03LineLeft = view.findViewById(R.id.step03LineLeft);
            holder.step03LineRight = view.findViewById(R.id.step03LineRight);
            holder.step03Title = view.findViewById(R.id.step03Title);
            holder.step03AliFont = view.findViewById(R.id.step03AliFont);
            holder.step03LookProgress = view.findViewById(R.id.step03LookProgress);
            holder.step03Progress = view.findViewById(R.id.step03Progress);
            holder.step03Duration = view.findViewById(R.id.step03Duration);
            holder.step04LineLeft = view.findViewById(R.id.step04LineLeft);
            holder.step04LineRight = view.findViewById(R.id.step04LineRight);
            holder.step04Title = view.findViewById(R.id.step04Title);
            holder.step04AliFont = view.findViewById(R.id.step04AliFont);
            holder.step04LookProgress = view.findViewById(R.id.step04LookProgress);
            holder.step04Progress = view.findViewById(R.id.step04Progress);
            holder.step04Duration = view.findViewById(R.id.step04Duration);
            holder.step05LineLeft = view.findViewById(R.id.step05LineLeft);
            holder.step05AliFont = view.findViewById(R.id.step05AliFont);
            holder.step05LookExam = view.findViewById(R.id.step05LookExam);
            holder.step05Score = view.findViewById(R.id.step05Score);
            holder.step05Duration = view.findViewById(R.id.step05Duration);
            holder.toPrepare = view.findViewById(R.id.toPrepare);
            holder.toPrepareDuration = view.findViewById(R.id.toPrepareDuration);
            holder.toOffline = view.findViewById(R.id.toOffline);
            holder.toOfflineDuration = view.findViewById(R.id.toOfflineDuration);
            holder.toLookTask = view.findViewById(R.id.toLookTask);
            holder.toReport = view.findViewById(R.id.toReport);
            holder.toPlanRecord = view.findViewById(R.id.toPlanRecord);

            // Keeping the holder in the tag lets later calls that receive this recycled view skip
            // all the lookups above.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The click listeners below capture this map, so each acts on this row's data even after
        // the view is recycled, until the next bind replaces the listener.
        final Map<String,Object> item = items.get(pos);
        if(item != null){
            // String.valueOf turns a missing key into the text null instead of failing.
            holder.bookmark.setText(String.valueOf(item.get("bookmark")));
            // Values are joined as they are, so a Double 85.0 shows as (85.0%) and a missing key
            // as (null%).
            holder.step02Progress.setText("(" + item.get("memoryScore") + "%)");
            holder.step03Progress.setText("(" + item.get("listenScore") + "%)");
            holder.step04Progress.setText("(" + item.get("writeScore") + "%)");

            holder.step01Score.setText("(" + item.get("beforeScore") + "分）");
            // Duration values are shown exactly as stored, with no formatting done here.
            holder.step01Duration.setText(String.valueOf(item.get("beforeDurationMMSS")));

            holder.step02Duration.setText(String.valueOf(item.get("memoryDurationMMSS")));
            holder.step03Duration.setText(String.valueOf(item.get("listenDurationMMSS")));
            holder.step04Duration.setText(String.valueOf(item.get("writeDurationMMSS")));

            holder.step05Score.setText("(" + item.get("afterScore") + "分）");
            holder.step05Duration.setText(String.valueOf(item.get("afterDurationMMSS")));

            // Both keys must be present and hold a Double: a missing key throws
            // NullPointerException on unboxing and an Integer or Long throws ClassCastException.
            // intValue truncates, so 99.9 becomes 99 and does not count as complete.
            int progress = ((Double)item.get("progressNew")).intValue();
            int beforeExamId = ((Double)item.get("beforeExamId")).intValue();
            // Step icons: green when done, orange for the current step, gray when locked
            if(progress == 100){
                // Exactly 100 marks all five steps done with every connecting line green; this is
                // checked before beforeExamId, so a finished plan never reads studyStatus.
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
            }else if(beforeExamId > 0){
                int studyStatus = ((Double)item.get("studyStatus")).intValue();
                // For example studyStatus 3 gives steps 1 and 2 green, step 3 orange and steps 4
                // and 5 grey; both 1 and 2 make step 2 current.
                switch (studyStatus) {
                    case 1:
                    case 2:
                        holder.step01AliFont.setTextColor(context.getResources().getColor(R.color.green));
                        holder.step01AliFont.setText(R.string.circular_right);
                        holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                        holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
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
                        break;
                    case 3:
                        holder.step01AliFont.setTextColor(context.getResources().getColor(R.color.green));
                        holder.step01AliFont.setText(R.string.circular_right);
                        holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                        holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
                        holder.step02AliFont.setTextColor(context.getResources().getColor(R.color.green));
                        holder.step02AliFont.setText(R.string.circular_right);
                        holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                        holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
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
                        break;
                    case 4:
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
                        holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.orange));
                        holder.step04AliFont.setText(R.string.circular_going);
                        holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                        holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                        holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                        holder.step05AliFont.setText(R.string.circular_lock);
                        break;
                    case 5:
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
                        holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.orange));
                        holder.step05AliFont.setText(R.string.circular_going);
                        break;
                    // Any other value, such as 0 or 6, shows steps 1 to 4 done and the line into
                    // step 5 green, while step 5 itself stays locked rather than current.
                    default:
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
                        holder.step05AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                        holder.step05AliFont.setText(R.string.circular_lock);
                        break;
                }
            }else{
                // No pre-test id (zero or negative): step 1 is current and every later step and
                // line is grey.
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

            // studyMode must also be a Double. It is effectively final, so the anonymous listeners
            // below can capture it. Values 2 and 3 switch the pre-test result screen and swap the
            // titles and types of steps 3 and 4; any other value keeps the defaults.
            int studyMode = ((Double)item.get("studyMode")).intValue();
            // The step 1 listener is only set when there is a pre-test; otherwise it is cleared
            // so a recycled row cannot open another row's exam result.
            if(beforeExamId > 0){
                holder.step01LookExam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Modes 2 and 3 open the second result screen with study_type 1; every
                        // other mode opens the first with study_type 0. pager_type is 0 in both.
                        if(studyMode == 2 || studyMode == 3){
                            Intent intent = new Intent(context, StudyExamSiweiResultActivity.class);
                            // Writes the pre-test id into the row's own map under examId before
                            // sending it, so the key stays in the adapter's data and travels with
                            // later intents built from this row. The cast needs the map's runtime
                            // class to be Serializable, or the click throws ClassCastException.
                            item.put("examId", item.get("beforeExamId"));
                            intent.putExtra("dataMap", (Serializable) item);
                            intent.putExtra("study_type",1);
                            intent.putExtra("pager_type",0);
                            context.startActivity(intent);
                        }else{
                            Intent intent = new Intent(context, StudyExamResultActivity.class);
                            item.put("examId", item.get("beforeExamId"));
                            intent.putExtra("dataMap", (Serializable) item);
                            intent.putExtra("study_type",0);
                            intent.putExtra("pager_type",0);
                            context.startActivity(intent);
                        }
                    }
                });
            }else{
                holder.step01LookExam.setOnClickListener(null);
            }
            // Step 2 opens the study detail with studyType 2 in every mode; the listener is set on
            // each bind, so recycling replaces it.
            holder.step02LookProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ReportWordStudyActivity.class);
                    intent.putExtra("reportMap",(Serializable) item);
                    intent.putExtra("studyType",2);
                    context.startActivity(intent);
                }
            });

            // Step 3 defaults to type 3 with title 智能听写; mode 2 gives type 6 and mode 3 gives type
            // 7, each with its matching title. Step 4 below uses the mirror mapping, so in mode 2
            // step 3 is 6 and step 4 is 7, and in mode 3 the reverse.
            int step03StudyType = 3;
            String step03Title = "智能听写";
            if(studyMode == 2){
                step03StudyType = 6;
                step03Title = "看词选义";
            }else if(studyMode == 3){
                step03StudyType = 7;
                step03Title = "听音选义";
            }
            holder.step03Title.setText(step03Title);
            // A separate final copy is needed because the anonymous listener can only capture
            // effectively final locals, and step03StudyType is reassigned above.
            final int step03Type = step03StudyType;
            holder.step03LookProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ReportWordStudyActivity.class);
                    intent.putExtra("reportMap",(Serializable) item);
                    intent.putExtra("studyType",step03Type);
                    context.startActivity(intent);
                }
            });

            // Step 4 defaults to type 4 with title 智能默写; modes 2 and 3 reuse codes 7 and 6, so a
            // given type code goes with the same title in both steps.
            int step04StudyType = 4;
            String step04Title = "智能默写";
            if(studyMode == 2){
                step04StudyType = 7;
                step04Title = "听音选义";
            }else if(studyMode == 3){
                step04StudyType = 6;
                step04Title = "看词选义";
            }
            holder.step04Title.setText(step04Title);

            final int step04Type = step04StudyType;
            holder.step04LookProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ReportWordStudyActivity.class);
                    intent.putExtra("reportMap",(Serializable) item);
                    intent.putExtra("studyType",step04Type);
                    context.startActivity(intent);
                }
            });
            // The after-test step sends studyMode itself rather than a studyType code, and like
            // steps 2 to 4 it is clickable whatever its icon shows.
            holder.step05LookExam.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ReportWordStudyAfterActivity.class);
                    intent.putExtra("reportMap",(Serializable) item);
                    intent.putExtra("studyMode", studyMode);
                    context.startActivity(intent);
                }
            });

            // Opens the task view for this plan; the button is always enabled.
            holder.toLookTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ReportWordTaskActivity.class);
                    intent.putExtra("reportMap",(Serializable) item);
                    context.startActivity(intent);
                }
            });

            // Prepare and offline entries reuse the study detail screen with studyType 1 and 5;
            // with 2, 3, 4, 6 and 7 above these are all the codes this adapter sends to it.
            holder.toPrepareDuration.setText("(" + item.get("prepareDurationMMSS") +")");
            holder.toPrepare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ReportWordStudyActivity.class);
                    intent.putExtra("reportMap",(Serializable) item);
                    intent.putExtra("studyType",1);
                    context.startActivity(intent);
                }
            });

            holder.toOfflineDuration.setText("(" + item.get("offlineDurationMMSS") +")");
            holder.toOffline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ReportWordStudyActivity.class);
                    intent.putExtra("reportMap",(Serializable) item);
                    intent.putExtra("studyType",5);
                    context.startActivity(intent);
                }
            });

            // The report button is green and clickable only at progress 100 or more; otherwise it
            // turns grey and its listener is cleared so a recycled row does not keep another
            // plan's link.
            if(progress >= 100){
                holder.toReport.setBackgroundResource(R.drawable.bg_btn_green_rect);
                holder.toReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, StudentReportWeb.class);
                        // The address is the static URL for the detail path with planId appended
                        // by string concatenation; for example idEnc abc gives a URL ending in
                        // studyWordReport/detail?planId=abc, and a missing key yields planId=null.
                        intent.putExtra("param_url",ApiEndpoints.buildStaticUrl("studyWordReport/detail?") + "planId=" + item.get("idEnc"));
                        context.startActivity(intent);
                    }
                });
            }else{
                holder.toReport.setBackgroundResource(R.drawable.bg_btn_gray_rect);
                holder.toReport.setOnClickListener(null);
            }
            // studyRecordNum must be a Double like the other counters; any positive count enables
            // the plan record list, while 0 or less greys the button and removes its listener.
            if(((Double)item.get("studyRecordNum")).intValue() > 0){
                holder.toPlanRecord.setBackgroundResource(R.drawable.bg_btn_green_rect);
                holder.toPlanRecord.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ReportWordPlanRecordListActivity.class);
                        intent.putExtra("reportMap",(Serializable) item);
                        context.startActivity(intent);
                    }
                });
            }else{
                holder.toPlanRecord.setBackgroundResource(R.drawable.bg_btn_gray_rect);
                holder.toPlanRecord.setOnClickListener(null);
            }
        }

        // Returned even when the item is null, in which case it shows either the fresh layout or
        // whatever was last bound to it.
        return view;
    }

    /**
     * Caches the row's child views so each id is looked up once per inflated row. Fields are
     * grouped by step: each has an icon, connecting lines to its neighbours, a clickable area and
     * score, progress or duration text; step 1 has no left line and step 5 no right line.
     */
    class ViewHolder {

        TextView bookmark;
        LinearLayout step01LookExam;
        View step01LineRight;
        /**
         * Each step icon gets both its colour and its glyph from getView through setTextColor and
         * setText.
         */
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
        TextView step03Title;
        AliFontIconView step03AliFont;
        LinearLayout step03LookProgress;
        TextView step03Progress;
        TextView step03Duration;

        View step04LineLeft;
        View step04LineRight;
        TextView step04Title;
        AliFontIconView step04AliFont;
        LinearLayout step04LookProgress;
        TextView step04Progress;
        TextView step04Duration;

        View step05LineLeft;
        AliFontIconView step05AliFont;
        LinearLayout step05LookExam;
        TextView step05Score;
        TextView step05Duration;

        /**
         * Prepare and offline entries sit outside the five steps and show only a duration in
         * parentheses.
         */
        LinearLayout toPrepare;
        TextView toPrepareDuration;

        LinearLayout toOffline;
        TextView toOfflineDuration;

        /**
         * Of these three buttons only the report and plan record ones switch background between
         * green and grey.
         */
        Button toLookTask;
        Button toReport;
        Button toPlanRecord;
    }
}
