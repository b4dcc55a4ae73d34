/*
 * Feeds a ListView with word-study plan records, one map per row, and draws each row as a
 * five-step timeline with prepare, offline and report entries below it. Callers fill the list
 * through the add, remove and clear methods, and getView then reads the row's map. It colours each
 * step's icon and connecting lines from progressNew, beforeExamId and studyStatus, and wires click
 * listeners that start the matching screen with the map attached. Rows are recycled through
 * PlanRecordViewHolder, so every styling branch sets every icon and line, and the two optional
 * listeners are either set or cleared.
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
import cn.garvevel.phone.page.report_v4.word.study.ReportWordPlanRecordListActivity;
import cn.garvevel.phone.page.report_v4.word.study.ReportWordStudyActivity;
import cn.garvevel.phone.page.report_v4.word.study.ReportWordStudyAfterActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamResultActivity;
import cn.garvevel.phone.page.study_v4.common.exam.StudyExamSiweiResultActivity;
import cn.garvevel.phone.ui.AliFontIconView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportWordPlanRecordAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, look up colours and start every screen a row opens, so it must be a
     * context that can start activities.
     */
    private Context context;
    /**
     * Backing list read by getCount, getItem and getView; getItems hands out this same list, so
     * edits made through it show up on the next redraw.
     */
    private List<Map<String, Object>> items = null;

    private ReportWordPlanRecordListActivity activity;

    /**
     * The list starts empty, and rows appear only after one of the add methods has been called.
     */
    public ReportWordPlanRecordAdapter(Context context, ReportWordPlanRecordListActivity activity) {
        this.items = new ArrayList<>();
        this.context = context;
        this.activity = activity;
    }

    /**
     * None of the list mutators call notifyDataSetChanged, so the caller must do that after a
     * change or the ListView keeps drawing the old rows.
     */
    public void addItem(Map<String, Object> product) {
        this.items.add(product);
    }

    public void addItems(List<Map<String, Object>> subList) {
        this.items.addAll(subList);
    }

    /**
     * Inserting at index 0 shifts every existing row down by one, which also changes the id
     * getItemId reports for each of them.
     */
    public void addItemFirst(Map<String, Object> product) {
        this.items.add(0, product);
    }

    /**
     * Takes an index, not a map; an index outside 0 to size-1 throws IndexOutOfBoundsException
     * from the list.
     */
    public void removeItem(int position) {
        this.items.remove(position);
    }

    public void clear() {
        this.items.clear();
    }

    public List<Map<String, Object>> getItems() {
        return this.items;
    }

    @Override
    public Map<String, Object> getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable once rows are inserted or removed.
        return position;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final PlanRecordViewHolder pvh;

        // A fresh row is inflated and its child views are looked up once and kept in a holder
        // stored as the row's tag; recycled rows skip the lookups and reuse that holder.
        if (convertView == null) {
            pvh = new PlanRecordViewHolder();
            convertView = View.inflate(this.context, R.layout.report_word_plan_record_list_item_v4, null);
            // 获取item的布局实例
            pvh.bookmarkText = (TextView)convertView.findViewById(R.id.bookmark);
            pvh.examLayout = (LinearLayout) convertView.findViewById(R.id.step01LookExam);
            pvh.step01LineRight = convertView.findViewById(R.id.step01LineRight);
            pvh.step01Icon = (AliFontIconView) convertView.findViewById(R.id.step01AliFont);
            pvh.step01Duration = (TextView) convertView.findViewById(R.id.step01Duration);
            pvh.step01Score = (TextView) convertView.findViewById(R.id.step01Score);
            pvh.step02LineLeft = convertView.findViewById(R.id.step02LineLeft);
            pvh.step02LineRight = convertView.findViewById(R.id.step02LineRight);
            pvh.step02Icon = (AliFontIconView) convertView.findViewById(R.id.step02AliFont);
            pvh.step02ProgressLayout = (LinearLayout) convertView.findViewById(R.id.step02LookProgress);
            pvh.step02Progress = (TextView) convertView.findViewById(R.id.step02Progress);
            pvh.step02Duration = (TextView) convertView.findViewById(R.id.step02Duration);
            pvh.step03LineLeft = convertView.findViewById(R.id.step03LineLeft);
            pvh.step03LineRight = convertView.findViewById(R.id.step03LineRight);
            pvh.step03Title = (TextView)convertView.findViewById(R.id.step03Title);
            pvh.step03Icon = (AliFontIconView) convertView.findViewById(R.id.step03AliFont);
            pvh.step03ProgressLayout = (LinearLayout) convertView.findViewById(R.id.step03LookProgress);
            pvh.step03Progress = (TextView) convertView.findViewById(R.id.step03Progress);
            pvh.step03Duration = (TextView) convertView.findViewById(R.id.step03Duration);
            pvh.step04LineLeft = convertView.findViewById(R.id.step04LineLeft);
            pvh.step04LineRight = convertView.findViewById(R.id.step04LineRight);
            pvh.step04Title = (TextView)convertView.findViewById(R.id.step04Title);
            pvh.step04Icon = (AliFontIconView) convertView.findViewById(R.id.step04AliFont);
            pvh.step04ProgressLayout = (LinearLayout) convertView.findViewById(R.id.step04LookProgress);
            pvh.step04Progress = (TextView) convertView.findViewById(R.id.step04Progress);
            pvh.step04Duration = (TextView) convertView.findViewById(R.id.step04Duration);
            pvh.step05LineLeft = convertView.findViewById(R.id.step05LineLeft);
            pvh.step05Icon = (AliFontIconView) convertView.findViewById(R.id.step05AliFont);
            pvh.step05ExamLayout = (LinearLayout) convertView.findViewById(R.id.step05LookExam);
            pvh.step05Score = (TextView) convertView.findViewById(R.id.step05Score);
            pvh.step05Duration = (TextView) convertView.findViewById(R.id.step05Duration);
            pvh.prepareLayout = (LinearLayout) convertView.findViewById(R.id.toPrepare);
            pvh.prepareDuration = (TextView) convertView.findViewById(R.id.toPrepareDuration);
            pvh.offlineLayout = (LinearLayout) convertView.findViewById(R.id.toOffline);
            pvh.offlineDuration = (TextView) convertView.findViewById(R.id.toOfflineDuration);
            pvh.reportButton = (Button) convertView.findViewById(R.id.toReport);
            convertView.setTag(pvh);
        } else {
            pvh = (PlanRecordViewHolder) convertView.getTag();
        }

        // Each bind reads the live map at this position, and the listeners created below keep a
        // reference to that same map, so they see any later edits made to it.
        final Map<String, Object> item = items.get(position);
        if (item != null) {
            // Copies wordPlanId into an id key on the row's own map, so every screen later started
            // with this map can also find the plan under id.
            item.put("id", item.get("wordPlanId"));
            // Text is built by string concatenation, so a missing key prints as the text null
            // rather than failing; for example bookmark A and studyTimeStr B give A (B ).
            pvh.bookmarkText.setText(item.get("bookmark") + " (" + item.get("studyTimeStr") + " )");
            // Scores and durations are printed exactly as stored, with no rounding or formatting
            // applied here.
            pvh.step02Progress.setText("(" + item.get("memoryScore") + "%)");
            pvh.step03Progress.setText("(" + item.get("listenScore") + "%)");
            pvh.step04Progress.setText("(" + item.get("writeScore") + "%)");
            pvh.step01Score.setText("(" + item.get("beforeScore") + "分）");
            pvh.step01Duration.setText("" + item.get("beforeDurationMMSS"));
            pvh.step02Duration.setText("" + item.get("memoryDurationMMSS"));
            pvh.step03Duration.setText("" + item.get("listenDurationMMSS"));
            pvh.step04Duration.setText("" + item.get("writeDurationMMSS"));
            pvh.step05Score.setText("(" + item.get("afterScore") + "分）");
            pvh.step05Duration.setText("" + item.get("afterDurationMMSS"));
            // progressNew must be present and stored as a Double, since the cast unboxes it;
            // truncation to int turns 99.9 into 99, which then counts as not finished both for the
            // timeline and for the report button.
            int theProgress = (int)((double)item.get("progressNew"));
            // Finished plan: all five step icons become green check marks and every connecting
            // line turns green, whatever studyStatus says.
            if(theProgress == 100){
                pvh.step01Icon.setTextColor(this.context.getResources().getColor(R.color.green));
                pvh.step01Icon.setText(R.string.circular_right);
                pvh.step01LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                pvh.step02LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                pvh.step02Icon.setTextColor(this.context.getResources().getColor(R.color.green));
                pvh.step02Icon.setText(R.string.circular_right);
                pvh.step02LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                pvh.step03LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                pvh.step03Icon.setTextColor(this.context.getResources().getColor(R.color.green));
                pvh.step03Icon.setText(R.string.circular_right);
                pvh.step03LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                pvh.step04LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                pvh.step04Icon.setTextColor(this.context.getResources().getColor(R.color.green));
                pvh.step04Icon.setText(R.string.circular_right);
                pvh.step04LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                pvh.step05LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                pvh.step05Icon.setTextColor(this.context.getResources().getColor(R.color.green));
                pvh.step05Icon.setText(R.string.circular_right);
            }
            else if((int)((double)item.get("beforeExamId")) > 0){
                pvh.step01Icon.setTextColor(this.context.getResources().getColor(R.color.green));
                pvh.step01Icon.setText(R.string.circular_right);
                pvh.step01LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                pvh.step02LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                int studyStatus = (int)((double)item.get("studyStatus"));
                // Values 1 and 2 both mark the second step as under way, and studyStatus must also
                // be stored as a Double for this cast.
                if(studyStatus == 1 || studyStatus == 2){
                    pvh.step02Icon.setTextColor(this.context.getResources().getColor(R.color.orange));
                    pvh.step02Icon.setText(R.string.circular_going);
                    pvh.step02LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                    pvh.step03LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                    pvh.step03Icon.setTextColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                    pvh.step03Icon.setText(R.string.circular_lock);
                    pvh.step03LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                    pvh.step04LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                    pvh.step04Icon.setTextColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                    pvh.step04Icon.setText(R.string.circular_lock);
                    pvh.step04LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                    pvh.step05LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                    pvh.step05Icon.setTextColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                    pvh.step05Icon.setText(R.string.circular_lock);
                }
                else{
                    pvh.step02Icon.setTextColor(this.context.getResources().getColor(R.color.green));
                    pvh.step02Icon.setText(R.string.circular_right);
                    pvh.step02LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                    pvh.step03LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                    if(studyStatus == 3){
                        pvh.step03Icon.setTextColor(this.context.getResources().getColor(R.color.orange));
                        pvh.step03Icon.setText(R.string.circular_going);
                        pvh.step03LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                        pvh.step04LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                        pvh.step04Icon.setTextColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                        pvh.step04Icon.setText(R.string.circular_lock);
                        pvh.step04LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                        pvh.step05LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                        pvh.step05Icon.setTextColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                        pvh.step05Icon.setText(R.string.circular_lock);
                    }
                    else{
                        pvh.step03Icon.setTextColor(this.context.getResources().getColor(R.color.green));
                        pvh.step03Icon.setText(R.string.circular_right);
                        pvh.step03LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                        pvh.step04LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                        if(studyStatus == 4){
                            pvh.step04Icon.setTextColor(this.context.getResources().getColor(R.color.orange));
                            pvh.step04Icon.setText(R.string.circular_going);
                            pvh.step04LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                            pvh.step05LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                            pvh.step05Icon.setTextColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                            pvh.step05Icon.setText(R.string.circular_lock);
                        }
                        else{
                            pvh.step04Icon.setTextColor(this.context.getResources().getColor(R.color.green));
                            pvh.step04Icon.setText(R.string.circular_right);
                            pvh.step04LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                            pvh.step05LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.green));
                            if(studyStatus == 5){
                                pvh.step05Icon.setTextColor(this.context.getResources().getColor(R.color.orange));
                                pvh.step05Icon.setText(R.string.circular_going);
                            }
                            else{
                                if(theProgress == 100){
                                    pvh.step05Icon.setTextColor(this.context.getResources().getColor(R.color.green));
                                    pvh.step05Icon.setText(R.string.circular_right);
                                }
                                else{
                                    pvh.step05Icon.setTextColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                                    pvh.step05Icon.setText(R.string.circular_lock);
                                }

                            }
                        }
                    }
                }
            }
            else{
                // No pre-test yet, meaning beforeExamId is 0 or below: step 1 is in progress and
                // every later step and line is grey and locked.
                pvh.step01Icon.setTextColor(this.context.getResources().getColor(R.color.orange));
                pvh.step01Icon.setText(R.string.circular_going);
                pvh.step01LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step02LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step02Icon.setTextColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step02Icon.setText(R.string.circular_lock);
                pvh.step02LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step03LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step03Icon.setTextColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step03Icon.setText(R.string.circular_lock);
                pvh.step03LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step04LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step04Icon.setTextColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step04Icon.setText(R.string.circular_lock);
                pvh.step04LineRight.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step05LineLeft.setBackgroundColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step05Icon.setTextColor(this.context.getResources().getColor(R.color.gray_a9a9a9));
                pvh.step05Icon.setText(R.string.circular_lock);
            }
            // studyMode decides which result screen the pre-test opens and which exercises steps 3
            // and 4 show; like the other numeric keys it must be stored as a Double.
            final int studyMode = (int)((double)item.get("studyMode"));
            // Only a taken pre-test is clickable; otherwise the listener is cleared so a recycled
            // row does not keep a listener bound to another record's map.
            if((int)((double)item.get("beforeExamId")) > 0){
                pvh.examLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Modes 2 and 3 open the other result screen with study_type 1, and every
                        // other mode uses study_type 0. Both copy beforeExamId into examId on the
                        // shared map before passing it, and the cast to Serializable throws
                        // ClassCastException if the map type is not serializable.
                        if(studyMode == 2 || studyMode == 3){
                            Intent intent = new Intent( context,StudyExamSiweiResultActivity.class);
                            item.put("examId", item.get("beforeExamId"));
                            intent.putExtra("dataMap", (Serializable) item);
                            intent.putExtra("study_type", 1);
                            intent.putExtra("pager_type", 0);
                            context.startActivity(intent);
                        }
                        else{
                            Intent intent = new Intent( context,StudyExamResultActivity.class);
                            item.put("examId", item.get("beforeExamId"));
                            intent.putExtra("dataMap", (Serializable) item);
                            intent.putExtra("study_type", 0);
                            intent.putExtra("pager_type", 0);
                            context.startActivity(intent);
                        }
                    }
                });
            }
            else{
                pvh.examLayout.setOnClickListener(null);
            }
            // Steps 2 to 5 and the prepare and offline entries get listeners whatever the step
            // status is, so locked steps can still be tapped.
            pvh.step02ProgressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent( context,ReportWordStudyActivity.class);
                    intent.putExtra("reportMap", (Serializable) item);
                    intent.putExtra("studyType", 2);
                    context.startActivity(intent);
                }
            });
            // Step 3 defaults to exercise type 3; mode 2 switches it to type 6 and mode 3 to type
            // 7, and the title is changed to match.
            int step03StudyType = 3;
            String step03StudyTypeName = "智能听写";
            if(studyMode == 2){
                step03StudyTypeName = "看词选义";
                step03StudyType = 6;
            }
            else if(studyMode == 3){
                step03StudyTypeName = "听音选义";
                step03StudyType = 7;
            }
            pvh.step03Title.setText(step03StudyTypeName);
            // A final copy is needed because an anonymous listener can only capture effectively
            // final locals, and step03StudyType is reassigned above.
            final int recite03StudyType = step03StudyType;
            pvh.step03ProgressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent( context,ReportWordStudyActivity.class);
                    intent.putExtra("reportMap", (Serializable) item);
                    intent.putExtra("studyType", recite03StudyType);
                    context.startActivity(intent);
                }
            });
            // Step 4 mirrors step 3 with a default of type 4, where mode 2 gives type 7 and mode 3
            // gives type 6. In modes 2 and 3 the two steps therefore hold the same pair of
            // exercises in opposite order.
            int step04StudyType = 4;
            String step04StudyTypeName = "智能默写";
            if(studyMode == 2){
                step04StudyTypeName = "听音选义";
                step04StudyType = 7;
            }
            else if(studyMode == 3){
                step04StudyTypeName = "看词选义";
                step04StudyType = 6;
            }
            pvh.step04Title.setText(step04StudyTypeName);
            final int recite04StudyType = step04StudyType;
            pvh.step04ProgressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent( context,ReportWordStudyActivity.class);
                    intent.putExtra("reportMap", (Serializable) item);
                    intent.putExtra("studyType", recite04StudyType);
                    context.startActivity(intent);
                }
            });
            // The post-test screen gets studyMode as its own extra instead of a studyType number.
            pvh.step05ExamLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent( context,ReportWordStudyAfterActivity.class);
                    intent.putExtra("reportMap", (Serializable) item);
                    intent.putExtra("studyMode", studyMode);
                    context.startActivity(intent);
                }
            });
            pvh.prepareDuration.setText("(" + item.get("prepareDurationMMSS") + ")");
            // Prepare opens the same study screen with type 1 and offline with type 5, next to
            // types 2, 3/6/7 and 4/7/6 used by the steps, so this number is the only thing that
            // tells these entries apart.
            pvh.prepareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent( context,ReportWordStudyActivity.class);
                    intent.putExtra("reportMap", (Serializable) item);
                    intent.putExtra("studyType", 1);
                    context.startActivity(intent);
                }
            });
            pvh.offlineDuration.setText("(" + item.get("offlineDurationMMSS") + ")");
            pvh.offlineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent( context,ReportWordStudyActivity.class);
                    intent.putExtra("reportMap", (Serializable) item);
                    intent.putExtra("studyType", 5);
                    context.startActivity(intent);
                }
            });
            // The report is enabled from 100 upward; below that the button is grey with no
            // listener, which also clears any listener left over from a recycled row.
            if(theProgress >= 100){
                pvh.reportButton.setBackgroundResource(R.drawable.bg_btn_green_rect);
                pvh.reportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent( context, StudentReportWeb.class);
                        // The link is the static report path followed by planId set to
                        // wordPlanIdEnc as stored, with no URL encoding applied.
                        intent.putExtra("param_url", ApiEndpoints.buildStaticUrl("studyWordReport/detailFromRecord?") +"planId=" + item.get("wordPlanIdEnc"));
                        context.startActivity(intent);
                    }
                });
            }
            else{
                pvh.reportButton.setBackgroundResource(R.drawable.bg_btn_gray_rect);
                pvh.reportButton.setOnClickListener(null);
            }
        }

        // A null item skips all binding, so the recycled view is returned as it was and still
        // shows the previous row's data.
        return convertView;
    }

    /**
     * Caches a row's child views so getView does not repeat findViewById on each redraw; step 1
     * has only a right line and step 5 only a left line.
     */
    class PlanRecordViewHolder {
        TextView bookmarkText;
        LinearLayout examLayout;
        View step01LineRight;
        AliFontIconView step01Icon;
        TextView step01Score;
        TextView step01Duration;
        View step02LineLeft;
        View step02LineRight;
        AliFontIconView step02Icon;
        LinearLayout step02ProgressLayout;
        TextView step02Progress;
        TextView step02Duration;
        View step03LineLeft;
        View step03LineRight;
        TextView step03Title;
        AliFontIconView step03Icon;
        LinearLayout step03ProgressLayout;
        TextView step03Progress;
        TextView step03Duration;
        View step04LineLeft;
        View step04LineRight;
        TextView step04Title;
        AliFontIconView step04Icon;
        LinearLayout step04ProgressLayout;
        TextView step04Progress;
        TextView step04Duration;
        View step05LineLeft;
        AliFontIconView step05Icon;
        LinearLayout step05ExamLayout;
        TextView step05Score;
        TextView step05Duration;
        LinearLayout prepareLayout;
        TextView prepareDuration;
        LinearLayout offlineLayout;
        TextView offlineDuration;
        Button reportButton;
    }

}
