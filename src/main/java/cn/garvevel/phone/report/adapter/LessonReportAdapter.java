/*
 * Binds a list of lesson study records, each a map keyed by strings, to rows that show three study
 * steps and a report button. Callers fill the list through the add, remove and clear methods, and
 * getView reads the same list by position. Rows are reused through a holder kept in the view's
 * tag. Each step's icon and connector lines are colored by whether the step's id is positive, or
 * else by the lesson status, and only steps with a positive id open the study detail screen when
 * tapped. None of the list mutators call notifyDataSetChanged, so callers must do so after
 * changing the list.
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
import cn.garvevel.phone.page.report_v4.lesson.ReportLessonFragment;
import cn.garvevel.phone.page.report_v4.lesson.ReportLessonStudyActivity;
import cn.garvevel.phone.ui.AliFontIconView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程报告适配器
 */

public class LessonReportAdapter extends BaseAdapter {

    /**
     * Backing rows in display order; getView casts the status and id values to Double, so numeric
     * fields must be stored that way.
     */
    private List<Map<String, Object>> items = null;

    private Context context;

    private ReportLessonFragment fragment;

    /**
     * Starts with an empty list, so getCount returns 0 until records are added.
     */
    public LessonReportAdapter(Context context, ReportLessonFragment fragment){
        items = new ArrayList<Map<String, Object>>();
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * 添加
     */
    public void addItem(Map<String, Object> product){
        items.add(product);
    }

    /**
     * Appends in the given order; a null list makes addAll throw.
     */
    public void addItems(List<Map<String, Object>> subList){
        items.addAll(subList);
    }

    /**
     * Inserts at position 0 and shifts every existing row down by one, so this record shows at the
     * top.
     */
    public void addItemFirst(Map<String, Object> product){
        items.add(0, product);
    }

    /**
     * 移除
     */
    public void removeItem(int index){
        // The index must lie in 0..size-1, or ArrayList throws IndexOutOfBoundsException.
        items.remove(index);
    }

    /**
     * 简单清空集合
     */
    public void clear(){
        items.clear();
    }

    /**
     * 获取所有Items
     */
    public List<Map<String, Object>> getItems(){
        // Returns the live list rather than a copy, so changes made through it also change what
        // the adapter shows.
        return items;
    }

    @Override
    public Map<String, Object> getItem(int i){
        return items.get(i);
    }

    @Override
    public long getItemId(int i){
        // The position doubles as the id, so ids shift whenever rows are inserted or removed.
        return i;
    }

    @Override
    public int getCount(){
        return items.size();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup){
        ViewHolder holder;
        View rowView = view;
        // Only a fresh row is inflated and searched for its views; a recycled row hands back its
        // holder from the tag set below.
        if(view == null){
            holder = new ViewHolder();
            rowView = View.inflate(context, R.layout.report_lesson_item_v4, null);

            holder.bookmark = (TextView) rowView.findViewById(R.id.bookmark);

            holder.step01LookExam = (LinearLayout) rowView.findViewById(R.id.step01LookExam);
            holder.step01LineRight = rowView.findViewById(R.id.step01LineRight);
            holder.step01Icon = (AliFontIconView) rowView.findViewById(R.id.step01AliFont);
            holder.step01Score = (TextView) rowView.findViewById(R.id.step01Score);
            holder.step01Duration = (TextView) rowView.findViewById(R.id.step01Duration);

            holder.step02LineLeft = rowView.findViewById(R.id.step02LineLeft);
            holder.step02LineRight = rowView.findViewById(R.id.step02LineRight);
            holder.step02Icon = (AliFontIconView) rowView.findViewById(R.id.step02AliFont);
            holder.step02LookProgress = (LinearLayout) rowView.findViewById(R.id.step02LookProgress);
            holder.step02Score = (TextView) rowView.findViewById(R.id.step02Score);
            holder.step02Duration = (TextView) rowView.findViewById(R.id.step02Duration);

            holder.step05LineLeft = rowView.findViewById(R.id.step05LineLeft);
            holder.step05Icon = (AliFontIconView) rowView.findViewById(R.id.step05AliFont);
            holder.step05LookExam = (LinearLayout) rowView.findViewById(R.id.step05LookExam);
            holder.step05Duration = (TextView) rowView.findViewById(R.id.step05Duration);
            holder.step05Score = (TextView) rowView.findViewById(R.id.step05Score);

            holder.toReport = (Button) rowView.findViewById(R.id.toReport);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // A null entry skips all binding, so a recycled row would keep the previous record's
        // texts, colors and listeners.
        final Map<String, Object> product = items.get(i);
        if(product != null){

            //-设置课件bookmark
            holder.bookmark.setText(product.get("bookmark") + "");

            //-第一步，口语测试
            holder.step01Score.setText(product.get("oralExamScore") + "分");
            // Concatenating with a string turns a missing key into the text "null" instead of
            // failing; a score stored as the Double 85 shows as "85.0分".
            holder.step01Duration.setText(product.get("oralExamDuration") + "");

            //-第二步，机器人对练
            holder.step02Score.setText(product.get("robotTalkScore") + "分");
            holder.step02Duration.setText(product.get("robotTalkDuration") + "");

            //-第五步，学生对练
            holder.step05Score.setText(product.get("studentTalkScore") + "分");
            holder.step05Duration.setText(product.get("studentTalkDuration") + "");

            //-设置状态
            int lessonStudyStatus = (int) ((Double) product.get("lessonStudyStatus")).doubleValue();
            // Status and ids are read as Double and truncated to int, so a missing key or a
            // non-Double value throws here. A positive id marks its step done whatever the status
            // is, for example status 1 with oralExamId 12 gives a green step one and an orange
            // step two.
            int p1_status = (int) ((Double) product.get("oralExamId")).doubleValue();
            if(p1_status > 0){ //-第一步完成
                holder.step01Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step01Icon.setText(R.string.circular_right);
                holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
            } else {
                // Status 0 shows step one as in progress; any other status without an id shows it
                // locked, including statuses above 0.
                if(lessonStudyStatus == 0){ //-第一步正在做
                    holder.step01Icon.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step01Icon.setText(R.string.circular_going);
                    holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                } else { //-第一步未解锁
                    holder.step01Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step01Icon.setText(R.string.circular_lock);
                    holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                }
            }

            // Same three-way choice for step two, with status 1 meaning in progress; it also
            // colors the line that leads into step five.
            int p2_status = (int) ((Double) product.get("robotTalkId")).doubleValue();
            if(p2_status > 0){ //-第二步完成
                holder.step02Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step02Icon.setText(R.string.circular_right);
                holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
            } else {
                if(lessonStudyStatus == 1){ //-第二步正在做
                    holder.step02Icon.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step02Icon.setText(R.string.circular_going);
                    holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                } else { //-第二步未解锁
                    holder.step02Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step02Icon.setText(R.string.circular_lock);
                    holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                }
            }

            // Step five uses status 2 for in progress and, as the last step, has no right-hand
            // line to color.
            int p5_status = (int) ((Double) product.get("studentTalkId")).doubleValue();
            if(p5_status > 0){ //-第五步完成
                holder.step05Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step05Icon.setText(R.string.circular_right);
            } else {
                if(lessonStudyStatus == 2){ //-第五步正在做
                    holder.step05Icon.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step05Icon.setText(R.string.circular_going);
                } else { //-第五步未解锁
                    holder.step05Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step05Icon.setText(R.string.circular_lock);
                }
            }

            //-点击事件
            if(p1_status > 0){
                // Each handler is set only for a finished step and is cleared otherwise, because a
                // recycled row could still carry a listener bound to an earlier record.
                holder.step01LookExam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ReportLessonStudyActivity.class);
                        // The cast needs the record map to be Serializable, or a
                        // ClassCastException is thrown when the row is tapped.
                        intent.putExtra("reportMap",(Serializable) product);
                        // studyType tells the detail screen which step to show: 1 here, 2 and 3 in
                        // the handlers below.
                        intent.putExtra("studyType",1);
                        context.startActivity(intent);
                    }
                });

            } else {
                // Clearing the listener stops a recycled row from opening another record's
                // details.
                holder.step01LookExam.setOnClickListener(null);
            }

            if(p2_status > 0){
                holder.step02LookProgress.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ReportLessonStudyActivity.class);
                        intent.putExtra("reportMap",(Serializable) product);
                        intent.putExtra("studyType",2);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.step02LookProgress.setOnClickListener(null);
            }

            if(p5_status > 0){
                holder.step05LookExam.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ReportLessonStudyActivity.class);
                        intent.putExtra("reportMap",(Serializable) product);
                        intent.putExtra("studyType",3);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.step05LookExam.setOnClickListener(null);
            }

            //-按钮状态
            if(lessonStudyStatus == 3){
                // Only status 3 turns the button green and makes it active.
                holder.toReport.setBackgroundResource(R.drawable.bg_btn_green_rect);
                holder.toReport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, StudentReportWeb.class);
                        // The address is the static base path followed by "planId=" and the idEnc
                        // value; a missing idEnc yields "planId=null".
                        String scoreUrl = ApiEndpoints.buildStaticUrl("studyLessonReport/detail?") + "planId=" + product.get("idEnc");
                        intent.putExtra("param_url", scoreUrl);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.toReport.setBackgroundResource(R.drawable.bg_btn_gray_rect);
                // Both the background and the listener are reset, so a recycled row that was
                // active for a finished lesson goes gray and does nothing.
                holder.toReport.setOnClickListener(null);
            }
        }
        // A null record still returns the row, so the list keeps one view per position.
        return rowView;
    }

    //-ViewHolder
    class ViewHolder {

        /**
         * Filled once when a row is inflated and reused for every record bound to that row
         * afterwards.
         */
        TextView bookmark;

        LinearLayout step01LookExam;
        View step01LineRight;
        AliFontIconView step01Icon;
        TextView step01Score;
        TextView step01Duration;

        /**
         * The left line of each later step is colored together with the right line of the step
         * before it, so the two always match.
         */
        View step02LineLeft;
        View step02LineRight;
        AliFontIconView step02Icon;
        LinearLayout step02LookProgress;
        TextView step02Score;
        TextView step02Duration;

        View step05LineLeft;
        AliFontIconView step05Icon;
        LinearLayout step05LookExam;
        TextView step05Score;
        TextView step05Duration;

        /**
         * Its background and listener depend only on the lesson status, not on the step ids.
         */
        Button toReport;

    }
}
