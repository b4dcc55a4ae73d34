/*
 * Fills a ListView-style list with one row per writing lesson report, each row showing a bookmark
 * label and four study steps drawn as a progress track. Rows come from string-keyed maps that
 * callers add through the list methods. getView inflates or reuses a row, keeps its subviews in a
 * ReportItemHolder stored as the view's tag, then sets texts, state icons, connector line colors
 * and click handlers from the row's map. A step counts as finished when its duration value is
 * above zero, shows as in progress when studyStatus equals its step number, and otherwise shows as
 * locked. Only finished steps get a click handler, which opens that step's report screen.
 */
package cn.garvevel.phone.report.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.page.report_v4.write.ReportWriteFragment;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteBorrowReport;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteDissectReoprt;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteExerciseResult;
import cn.garvevel.phone.page.study_v4.write.plan.StudyWriteModelEssayReport;
import cn.garvevel.phone.ui.AliFontIconView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportWriteAdapter extends BaseAdapter {
    private Context context;
    /**
     * Backing rows in display order; getCount, getItem and getView all read it by position. The
     * mutators below change it without notifying the list, so callers must call
     * notifyDataSetChanged after changing it.
     */
    private List<Map<String, Object>> items=null;
    private ReportWriteFragment fragment;

    public ReportWriteAdapter(Context context,ReportWriteFragment fragment) {
        items = new ArrayList<Map<String, Object>>();
        this.context = context;
        this.fragment = fragment;
    }

    public void addItem(Map<String, Object> product) {
        items.add(product);
    }

    public void addItems(List<Map<String, Object>> subList) {
        items.addAll(subList);
    }
    /**
     * Inserts at index 0, which moves every existing row down by one position.
     */
    public void addItemFirst(Map<String, Object> product) {
        items.add(0, product);
    }

    public void clearItems() {
        items.clear();
    }

    /**
     * Returns the live backing list, not a copy, so changes made through it show up in the adapter
     * at the next refresh.
     */
    public List<Map<String, Object>> getItems() {
        return items;
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable: after addItemFirst, the row that
        // had id 0 reports id 1.
        return position;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ReportItemHolder holder = null;
        // A recycled row is reused when the list offers one, so only a fresh inflation pays for
        // the findViewById lookups; the holder is kept in the view's tag so the else branch can
        // get it back.
        if (convertView == null) {
            holder = new ReportItemHolder();
            view = View.inflate(context, R.layout.report_write_item_v4, null);
            holder.bookmark = (TextView) view.findViewById(R.id.bookmark);

            // Step 1 has no left connector and step 4 has no right connector because they are the
            // ends of the track; each middle step owns a left and a right line.
            holder.step01LookExam = (LinearLayout) view.findViewById(R.id.step01LookExam);
            holder.step01LineRight =  view.findViewById(R.id.step01LineRight);
            holder.step01AliFont = (AliFontIconView) view.findViewById(R.id.step01AliFont);
            holder.step01Score = (TextView) view.findViewById(R.id.step01Score);
            holder.step01Duration = (TextView) view.findViewById(R.id.step01Duration);

            holder.step02LineLeft =  view.findViewById(R.id.step02LineLeft);
            holder.step02LineRight =  view.findViewById(R.id.step02LineRight);
            holder.step02AliFont = (AliFontIconView) view.findViewById(R.id.step02AliFont);
            holder.step02LookProgress = (LinearLayout) view.findViewById(R.id.step02LookProgress);
            holder.step02Score = (TextView) view.findViewById(R.id.step02Score);
            holder.step02Duration = (TextView) view.findViewById(R.id.step02Duration);

            holder.step03LineLeft =  view.findViewById(R.id.step03LineLeft);
            holder.step03LineRight =  view.findViewById(R.id.step03LineRight);
            holder.step03AliFont = (AliFontIconView) view.findViewById(R.id.step03AliFont);
            holder.step03LookProgress = (LinearLayout) view.findViewById(R.id.step03LookProgress);
            holder.step03Score = (TextView) view.findViewById(R.id.step03Score);
            holder.step03Duration = (TextView) view.findViewById(R.id.step03Duration);

            holder.step04LineLeft =  view.findViewById(R.id.step04LineLeft);
            holder.step04AliFont = (AliFontIconView) view.findViewById(R.id.step04AliFont);
            holder.step04LookExam = (LinearLayout) view.findViewById(R.id.step04LookExam);
            holder.step04Duration = (TextView) view.findViewById(R.id.step04Duration);
            holder.step04Score = (TextView) view.findViewById(R.id.step04Score);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ReportItemHolder) view.getTag();
        }

        // Every visual value set below is set in both branches of its check, because a reused row
        // still carries the previous position's colors, icons and listeners.
        final Map<String, Object> item = items.get(position);

        if (item != null) {
            // Concatenating with an empty string turns a missing key into the text "null" instead
            // of throwing.
            holder.bookmark.setText(""+ item.get("bookmark"));

            holder.step01Duration.setText(""+ item.get("dissectDurationMMSS"));

            // Scores are wrapped in parentheses with the literal suffix 分, and the raw map value
            // is concatenated unconverted, so a Double 85.0 would show as (85.0分).
            holder.step02Score.setText("("+ item.get("modelEssayScore")+"分)");
            holder.step02Duration.setText(""+ item.get("modelEssayDurationMMSS"));

            holder.step03Duration.setText(""+ item.get("borrowLiftDurationMMSS"));
            holder.step04Score.setText("("+ item.get("exerciseScore")+"分)");
            holder.step04Duration.setText(""+ item.get("exerciseDurationMMSS"));

            //设置显示状态
            int studyStatus = (int)(double)(Double)item.get("studyStatus");
            //积累1
            int dissectDuration = (int)(double)(Double)item.get("dissectDuration");
            // studyStatus and every duration are read as Double and narrowed to int, so each key
            // must be present and hold a Double or the cast throws; 12.7 becomes 12. A step is
            // finished when its duration is positive regardless of studyStatus, which is checked
            // only when the duration is zero or less.
            if (dissectDuration > 0 ) {
                //dissectDuration > 0 表示完成学习
                holder.step01AliFont.setTextColor(context.getResources().getColor(R.color.green));
                holder.step01AliFont.setText(R.string.circular_right);
                holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));

                // A new listener is attached on each bind and captures this position's item, so a
                // tap uses the map that was bound here.
                holder.step01LookExam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(context, StudyWriteDissectReoprt.class);
                        // The id passes through int before becoming text, so 1234.0 is sent as
                        // "1234". Steps 1 and 3 send lessonId as a String extra, while steps 2 and
                        // 4 send reportId as an int extra, and each receiving screen must read the
                        // matching type.
                        String lessonId = ""+(int)(double)(Double)item.get("lessonId");

                        intent.putExtra("lessonId",lessonId);

                        context.startActivity(intent);
                    }
                });

            }  else {
                // studyStatus names the step now in progress: 1 here, and 2, 3 and 4 for the later
                // steps. For example, dissectDuration 0 with studyStatus 1 gives an orange step 1
                // with gray lines, while studyStatus 3 leaves step 1 locked.
                if (studyStatus == 1) {
                    holder.step01AliFont.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step01AliFont.setText(R.string.circular_going);
                    holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

                } else {
                    holder.step01AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step01AliFont.setText(R.string.circular_lock);
                    holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));

                }

                // Clearing the listener matters on reused rows: without it, a locked step could
                // still open the report of the row this view showed before.
                holder.step01LookExam.setOnClickListener(null);
            }

            //积累2
            int modelEssayDuration = (int)(double)(Double)item.get("modelEssayDuration");
            // Same pattern as step 1, one step along. Trace: dissectDuration 120.0,
            // modelEssayDuration 0.0 and studyStatus 2 give a green step 1, a green line from 1 to
            // 2, an orange step 2 and a gray line from 2 to 3.
            if (modelEssayDuration > 0 ) {
                holder.step02AliFont.setTextColor(context.getResources().getColor(R.color.green));
                holder.step02AliFont.setText(R.string.circular_right);
                holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));

                holder.step02LookProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id is read when the row is tapped, not when it is bound, so a
                        // missing or non-Double modelEssayId fails only on click.
                        int reportId = (int)(double)(Double)item.get("modelEssayId");
                        Intent intent = new Intent(context, StudyWriteModelEssayReport.class);
                        intent.putExtra("reportId",reportId);
                        context.startActivity(intent);
                    }
                });

            } else {

                if (studyStatus == 2) {
                    holder.step02AliFont.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step02AliFont.setText(R.string.circular_going);
                    holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                } else {
                    holder.step02AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step02AliFont.setText(R.string.circular_lock);
                    holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                }
                holder.step02LookProgress.setOnClickListener(null);

            }

            //积累3
            int borrowLiftDuration = (int)(double)(Double)item.get("borrowLiftDuration");
            // Step 3 mirrors step 1, including sending lessonId as text, but opens
            // StudyWriteBorrowReport.
            if (borrowLiftDuration > 0 ) {
                holder.step03AliFont.setTextColor(context.getResources().getColor(R.color.green));
                holder.step03AliFont.setText(R.string.circular_right);
                holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));

                holder.step03LookProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(context, StudyWriteBorrowReport.class);
                        String lessonId = ""+(int)(double)(Double)item.get("lessonId");

                        intent.putExtra("lessonId",lessonId);

                        context.startActivity(intent);
                    }
                });

            } else {
                if (studyStatus == 3) {
                    holder.step03AliFont.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step03AliFont.setText(R.string.circular_going);
                    holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                } else {
                    holder.step03AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step03AliFont.setText(R.string.circular_lock);
                    holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                }
                holder.step03LookProgress.setOnClickListener(null);

            }

            //积累4
            int exerciseDuration = (int)(double)(Double)item.get("exerciseDuration");
            // Step 4 is last, so it has no right connector to color; its left line was already set
            // by step 3's branch.
            if (exerciseDuration > 0 ) {
                holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.green));
                holder.step04AliFont.setText(R.string.circular_right);


                holder.step04LookExam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int reportId = (int)(double)(Double)item.get("exerciseId");
                        Intent intent = new Intent(context, StudyWriteExerciseResult.class);
                        intent.putExtra("reportId",reportId);
                        context.startActivity(intent);
                    }
                });

            } else {
                // Only studyStatus 4 marks this step in progress; any other value, such as 0 or 5,
                // shows it locked.
                if (studyStatus == 4) {
                    holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step04AliFont.setText(R.string.circular_going);
                } else {
                    holder.step04AliFont.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step04AliFont.setText(R.string.circular_lock);
                }
                holder.step04LookExam.setOnClickListener(null);
            }
        }

        // A null map skips all binding and returns the row showing whatever a reused view last
        // held.
        return view;
    }


    /**
     * Holds the row's subviews so recycled rows skip findViewById; fields are grouped by step, one
     * to four.
     */
    class ReportItemHolder {

        TextView bookmark;

        View step01LineRight;
        AliFontIconView step01AliFont;
        TextView step01Score;
        TextView step01Duration;
        LinearLayout step01LookExam;

        View step02LineLeft;
        View step02LineRight;
        AliFontIconView step02AliFont;
        LinearLayout step02LookProgress;
        TextView step02Score;
        TextView step02Duration;

        View step03LineLeft;
        View step03LineRight;
        AliFontIconView step03AliFont;
        LinearLayout step03LookProgress;
        TextView step03Score;
        TextView step03Duration;

        View step04LineLeft;
        AliFontIconView step04AliFont;
        TextView step04Score;
        TextView step04Duration;
        LinearLayout step04LookExam;
    }

    /**
     * Removes by index through List.remove(int), so an index outside 0 to getCount()-1 throws;
     * like the other mutators, it does not refresh the list.
     */
    public void removeItem(int index) {
        items.remove(index);
    }

}
