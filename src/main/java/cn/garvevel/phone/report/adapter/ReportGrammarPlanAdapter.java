/*
 * Binds grammar study-plan reports into a ListView one row at a time. Each row shows a
 * course-and-bookmark title, steps numbered 1, 2 and 5 with icons and connecting lines, and a
 * report button. getView recycles rows through a PlanItemHolder stored as the view tag and copies
 * the item map's texts. It then derives every step's state from progress, beforeExamId, isStudy,
 * isAfterExam, afterScore and afterExamSum, and reassigns all click handlers, which open
 * StudyGrammarCoursesResult, ReportGrammarPlanActivity or StudentReportWeb. items is the shared
 * state, and the add, clear and remove methods leave the call to notifyDataSetChanged to the
 * caller.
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
import cn.garvevel.phone.page.report_v4.grammar.plan.ReportGrammarFragment;
import cn.garvevel.phone.page.report_v4.grammar.plan.ReportGrammarPlanActivity;
import cn.garvevel.phone.page.study_v4.grammarCourses.plan.StudyGrammarCoursesResult;
import cn.garvevel.phone.ui.AliFontIconView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 语法学习计划报告的数据填充列表
 */
public class ReportGrammarPlanAdapter extends BaseAdapter {

    /**
     * Inflates rows, resolves colors and launches every screen reached from a row.
     */
    private Context context;
    private ReportGrammarFragment fragment;
    /**
     * Replaced by an empty list in the constructor and never reassigned afterwards; getItems hands
     * out this same instance.
     */
    private List<Map<String,Object>> items = null;


    public ReportGrammarPlanAdapter(Context context, ReportGrammarFragment fragment) {
        super();
        this.context = context;
        this.fragment = fragment;
        items = new ArrayList<Map<String, Object>>();
    }

    /**
     * None of the four mutators starting here notify the adapter, so the ListView sees the change
     * only after notifyDataSetChanged.
     */
    public void addItem(Map<String,Object> map){
        this.items.add(map);
    }

    public void addItems(List<Map<String,Object>> products){
        this.items.addAll(products);
    }

    /**
     * Puts the map at index 0, moving every earlier row one place down.
     */
    public void addItemFirst(Map<String,Object> product){
        this.items.add(0,product);
    }

    public void clear(){
        this.items.clear();
    }

    public List<Map<String,Object>> getItems(){
        return this.items;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Map<String,Object> getItem(int position) {
        // The returned map is the stored object, not a copy.
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the row index rather than the plan.
        return position;
    }

    //刪除數據，一次只能刪除一條
    public void removeItem(int position) {
        // Removes one entry by index; an index outside 0..size-1 throws IndexOutOfBoundsException.
        this.items.remove(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final PlanItemHolder holder;
        // With no view to recycle, a fresh row is inflated and each child view is found once and
        // kept in the holder.
        if(convertView==null){
            holder = new PlanItemHolder();
            // Inflated with no parent, so the ListView supplies the root's layout params.
            convertView = View.inflate(this.context, R.layout.report_grammar_item_v4, null);
            // 单词
            holder.bookmarkText = convertView.findViewById(R.id.bookmark);
            // 看单测
            holder.step01Container = convertView.findViewById(R.id.step01LookExam);
            // 步骤01右侧线
            holder.step01Line = convertView.findViewById(R.id.step01LineRight);
            // 步骤01图标
            holder.step01Icon = convertView.findViewById(R.id.step01AliFont);
            // 步骤01得分
            holder.step01Score = convertView.findViewById(R.id.step01Score);
            // 记单词
            // 步骤02左侧线
            holder .step02LineLeft = convertView.findViewById(R.id.step02LineLeft);
            // 步骤02右侧线
            holder.step02Line = convertView.findViewById(R.id.step02LineRight);
            // 步骤02图标
            holder.step02Icon = convertView.findViewById(R.id.step02AliFont);
            // 步骤02点击
            holder.step02Container = convertView.findViewById(R.id.step02LookProgress);
            // 步骤02效率
            holder.step02Progress = convertView.findViewById(R.id.step02Progress);
            // 步骤02时长
            holder.step02Duration = convertView.findViewById(R.id.step02Duration);
            // 看单测
            // 步骤05左侧线
            holder .step05LineLeft = convertView.findViewById(R.id.step05LineLeft);
            // 步骤05图标
            holder.step05Icon = convertView.findViewById(R.id.step05AliFont);
            // 步骤05点击
            holder.step05Container = convertView.findViewById(R.id.step05LookExam);
            // 步骤05效率
            holder.step05Progress = convertView.findViewById(R.id.step05Progress);
            // 步骤05得分
            holder.step05Score = convertView.findViewById(R.id.step05Score);
            // 查看报告
            holder.reportButton = convertView.findViewById(R.id.toReport);

            // Storing the holder as the tag lets later calls skip the lookups when this row
            // returns as convertView.
            convertView.setTag(holder);
        }else{
            // A reused row keeps the last item's state until it is overwritten, so each state
            // branch below sets every icon and line, and each handler is set or cleared.
            holder=(PlanItemHolder) convertView.getTag();
        }

        // Never reassigned, so the anonymous listeners below can capture it; they hold the same
        // map object that stays in items.
        Map<String,Object> item = this.items.get(position);
        // A null entry returns the reused row untouched. The title joins courseName and bookmark
        // with ">", so "Unit 3" and "Past tense" show as "Unit 3>Past tense"; a missing key prints
        // null.
        if(null != item) {
            // 课程名称-单词
            holder.bookmarkText.setText(item.get("courseName") + ">" + item.get("bookmark"));
            // 记单词效率
            holder.step02Progress.setText("(" + item.get("practiceEfficiency") + ")");
            // 看单测效率
            holder.step05Progress.setText("(" + item.get("afterEfficiency") + ")");
            // 步骤1看单测得分
            holder.step01Score.setText(item.get("beforeScore") + "分");
            // 步骤2学习时长
            holder.step02Duration.setText(item.get("practiceDuration") + "");
            // 步骤5看单测得分
            holder.step05Score.setText(item.get("afterScore") + "分");

            // ** 状态判定 ** //
            int progress = (int)(double) ((Double) item.get("progress"));
            // 整体进度100%，此情况全部环节都已学完
            if(progress == 100){
                // progress is truncated from a Double, so 100.0 lands here but 99.5 becomes 99 and
                // is judged step by step; this branch turns all three steps green.
                holder.step01Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step01Icon.setText(R.string.circular_right);
                holder.step01Line.setBackgroundColor(context.getResources().getColor(R.color.green));

                holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step02Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step02Icon.setText(R.string.circular_right);
                holder.step02Line.setBackgroundColor(context.getResources().getColor(R.color.green));

                holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step05Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step05Icon.setText(R.string.circular_right);
            }else{
                // 单测(步骤1)已完成
                if(((int)(double) ((Double) item.get("beforeExamId"))) > 0){
                    // A positive beforeExamId marks step 1 as done and turns its right line and
                    // step 2's left line green; 0 or below takes the final else.
                    holder.step01Icon.setTextColor(context.getResources().getColor(R.color.green));
                    holder.step01Icon.setText(R.string.circular_right);
                    holder.step01Line.setBackgroundColor(context.getResources().getColor(R.color.green));
                    // 记单词(步骤2)在学习中
                    holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
                    // isStudy 1 means step 2 is still running, so it shows orange and step 5 stays
                    // gray and locked; any other value marks step 2 green.
                    if ((int) (double) ((Double) item.get("isStudy")) == 1) {
                        holder.step02Icon.setTextColor(context.getResources().getColor(R.color.orange));
                        holder.step02Icon.setText(R.string.circular_going);
                        holder.step02Line.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                        // 步骤5未开启
                        holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                        holder.step05Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                        holder.step05Icon.setText(R.string.circular_lock);

                    } else {
                        // 记单词(步骤2)已完成
                        holder.step02Icon.setTextColor(context.getResources().getColor(R.color.green));
                        holder.step02Icon.setText(R.string.circular_right);
                        holder.step02Line.setBackgroundColor(context.getResources().getColor(R.color.green));
                        // 单测(步骤5)左侧线颜色
                        holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
                        // 单测(步骤5)进行中
                        if(((int)(double) ((Double) item.get("isAfterExam"))) == 1){
                            // isAfterExam 1 shows step 5 as running; any other value falls through
                            // to the score and attempt check.
                            holder.step05Icon.setTextColor(context.getResources().getColor(R.color.orange));
                            holder.step05Icon.setText(R.string.circular_going);
                            // 单测(步骤5)已完成
                        }else{
                            // These two keys are needed only on this path; a null value here
                            // throws NullPointerException when unboxed.
                            int afterScore = (int)(double) ((Double) item.get("afterScore"));
                            int afterExamSum = (int)(double) ((Double) item.get("afterExamSum"));
                            // 且步骤5考试80分及以上，显示已学完
                            // 或者步骤5考试少于80分，但是考试次数超过1次
                            if(afterScore >= 80 || afterExamSum > 1){
                                // For example, a score of 80 with one attempt, or 40 with three
                                // attempts, gives a check mark; 79 with one attempt shows the
                                // lock.
                                holder.step05Icon.setTextColor(context.getResources().getColor(R.color.green));
                                holder.step05Icon.setText(R.string.circular_right);
                                // 其他条件，步骤5未开启
                            }else{
                                holder.step05Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                                holder.step05Icon.setText(R.string.circular_lock);
                            }
                        }
                    }
                    // 单测(步骤1)未开启
                }else{
                    // No step 1 exam yet: step 1 shows as running, and steps 2 and 5 are locked
                    // with gray lines.
                    holder.step01Icon.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step01Icon.setText(R.string.circular_going);
                    holder.step01Line.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    // 步骤2未开启
                    holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step02Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step02Icon.setText(R.string.circular_lock);
                    holder.step02Line.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    // 步骤5未开启
                    holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step05Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step05Icon.setText(R.string.circular_lock);
                }
            }
            // ** end(状态判定)
            // ** 处理点击事件
            // 已做过单测
            if(((int)(double) ((Double) item.get("beforeExamId"))) > 0){
                // 点击查看单测按钮
                holder.step01Container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 进入单测结果界面
                        Intent intent = new Intent(context, StudyGrammarCoursesResult.class);
                        // Copies beforeExamId into planExamId on the stored map, so the entry in
                        // items carries the extra key after the tap.
                        item.put("planExamId",item.get("beforeExamId"));
                        // The cast needs the map object to implement Serializable, or the tap
                        // throws ClassCastException.
                        intent.putExtra("dataMap", (Serializable) item);
                        // examType 0 and showJidou false are sent only to the result screen; the
                        // plan screen below receives examType 1 or 2.
                        intent.putExtra("examType",0);
                        intent.putExtra("showJidou", false);
                        context.startActivity(intent);
                    }
                });
            } else {
                // Removes a handler left by a previously bound item that had an exam.
                holder.step01Container.setOnClickListener(null);
            }
            // 学习进度
            holder.step02Container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Bound on every row regardless of step 2's lock state, passing the item as
                    // reportMap with examType 1.
                    Intent intent = new Intent(context, ReportGrammarPlanActivity.class);
                    intent.putExtra("reportMap", (Serializable) item);
                    intent.putExtra("examType", 1);
                    context.startActivity(intent);
                }
            });


            // 点击查看单测按钮
            holder.step05Container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shares the plan screen with step 2; examType 2 is the only difference.
                    Intent intent = new Intent(context, ReportGrammarPlanActivity.class);
                    intent.putExtra("reportMap", (Serializable) item);
                    intent.putExtra("examType", 2);
                    context.startActivity(intent);
                }
            });

            // ** 控制报告按钮
            if (progress >= 100) {
                // Active green only at a progress of 100 or more; below that it is gray and
                // unclickable.
                holder.reportButton.setBackgroundResource(R.drawable.bg_btn_green_rect);
                holder.reportButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, StudentReportWeb.class);
                        String planId = item.get("idEnc") + "";
                        // planId follows the "?" that is already in the path; a missing idEnc
                        // produces planId=null.
                        String url = ApiEndpoints.buildStaticUrl("studyGrammarReport/detail?") + "planId=" + planId;
                        intent.putExtra("param_url", url);
                        context.startActivity(intent);
                    }
                });
            } else {
                holder.reportButton.setBackgroundResource(R.drawable.bg_btn_gray_rect);
                // Clearing the listener keeps a recycled row from opening the previous item's
                // report.
                holder.reportButton.setOnClickListener(null);
            }
            // ** END 报告按钮
        }
        return convertView;
    }

    /**
     * Holds one row's child views, looked up once when the row is inflated.
     */
    class PlanItemHolder{
        TextView bookmarkText;              // 单词
        LinearLayout step01Container;       // 步骤01执行容器
        View step01Line;                    // 步骤01右侧线
        AliFontIconView step01Icon;         // 步骤01图标
        TextView step01Score;               // 步骤01得分

        View step02LineLeft;                // 步骤02左侧线
        View step02Line;                    // 步骤02右侧线
        AliFontIconView step02Icon;         // 步骤02图标
        LinearLayout step02Container;       // 步骤02容器
        TextView step02Progress;            // 步骤02效率
        TextView step02Duration;            // 步骤02时长

        View step05LineLeft;                // 步骤5左侧线
        AliFontIconView step05Icon;         // 步骤5图标
        LinearLayout step05Container;       // 步骤05数据容器
        TextView step05Progress;            // 步骤05效率
        TextView step05Score;               // 步骤5得分
        Button reportButton;                // 查看报告按钮
    }

}
