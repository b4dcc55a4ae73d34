/*
 * Binds a list of reading-plan report rows, each a string-keyed map, to a seven-step progress
 * strip inflated from report_read_item_v4. Callers fill the backing list through the add, clear
 * and remove methods. getView then reads each row's scores, durations, completion ids and
 * studyStatus to color every step icon and connector, and to decide which step panels and the
 * report button respond to taps. Completed steps open ReportReadStudyActivity or
 * ReportReadPractice with the whole row map and a step number, and the report button opens
 * StudentReportWeb on a URL built from the row's idEnc. Views are recycled through a ViewHolder
 * kept in the view's tag, so every binding pass rewrites each state it touches.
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
import cn.garvevel.phone.page.report_v4.read.ReportReadFragment;
import cn.garvevel.phone.page.report_v4.read.ReportReadPractice;
import cn.garvevel.phone.page.report_v4.read.ReportReadStudyActivity;
import cn.garvevel.phone.ui.AliFontIconView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rows are identified only by position. The adapter never calls notifyDataSetChanged itself, so
 * after any mutating method below the caller must notify the list before it redraws.
 */
public class ReportReadAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, resolve colors and start activities from the click handlers. It is
     * expected to be an activity context, because the handlers start activities through it without
     * adding a new-task flag.
     */
    private Context context;
    /**
     * Backing rows, created empty in the constructor and owned here. getItems exposes this same
     * list rather than a copy.
     */
    private List<Map<String, Object>> items = null;
    private ReportReadFragment fragment;

    /**
     * Starts with an empty list, so getCount is zero until rows are added.
     */
    public ReportReadAdapter(Context context, ReportReadFragment fragment) {
        items = new ArrayList<>();
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Appends one row at the end. The list accepts null, and getView later skips binding for that
     * position.
     */
    public void addItem(Map<String, Object> item) {
        items.add(item);
    }

    /**
     * Appends every row in the given list's order. A null argument makes addAll throw
     * NullPointerException.
     */
    public void addItems(List<Map<String, Object>> items) {
        this.items.addAll(items);
    }

    /**
     * Inserts at index 0, shifting every existing row down by one. Because getItemId returns the
     * position, the id of each shifted row changes as well.
     */
    public void addItemFirst(Map<String, Object> item) {
        this.items.add(0, item);
    }

    /**
     * Empties the list, so getCount returns 0 and no rows are drawn once the caller notifies the
     * list.
     */
    public void clear(){
        this.items.clear();
    }

    /**
     * Returns the live backing list, so edits made through it change what the adapter shows, just
     * as the add methods do.
     */
    public List<Map<String, Object>> getItems() {
        return items;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount minus one.
     */
    @Override
    public Map<String, Object> getItem(int position) {
        return items.get(position);
    }

    /**
     * The position doubles as the id, so ids are not stable across insertions or removals.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Null rows are counted too, since they stay in the list.
     */
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Binds row position into a new or recycled view. Each of the first six steps follows one
     * rule. A positive id in the row marks the step done: green check, green connectors toward the
     * next step, and a panel that opens a detail screen. Otherwise the step whose number equals
     * studyStatus shows an orange in-progress icon, and any other step shows a gray lock; both get
     * gray connectors and no click handler. The seventh step makes the same test on
     * readExplainTime and never gets a click handler.
     */
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            // Inflating with a null parent ignores the root's layout params. The holder caches
            // every child view once, so recycled rows skip the findViewById lookups.
            view = View.inflate(context, R.layout.report_read_item_v4, null);

            holder.bookmarkText = (TextView) view.findViewById(R.id.bookmark);//关卡
            holder.step01LookExam = (LinearLayout) view.findViewById(R.id.step01LookExam);//单词测验
            holder.step01LineRight = view.findViewById(R.id.step01LineRight);
            holder.step01Icon = (AliFontIconView) view.findViewById(R.id.step01AliFont);
            holder.step01Score = (TextView) view.findViewById(R.id.step01Score);//单词测验分数
            holder.step01Duration = (TextView) view.findViewById(R.id.step01Duration);//单词测验时长
            holder.step02LineLeft = view.findViewById(R.id.step02LineLeft);
            holder.step02LineRight = view.findViewById(R.id.step02LineRight);
            holder.step02Icon = (AliFontIconView) view.findViewById(R.id.step02AliFont);
            holder.step02LookProgress = (LinearLayout) view.findViewById(R.id.step02LookProgress);//单词认读进度
            holder.step02Score = (TextView) view.findViewById(R.id.step02Score);//单词认读分数
            holder.step02Duration = (TextView) view.findViewById(R.id.step02Duration);//单词认读时长
            holder.step03LineLeft = view.findViewById(R.id.step03LineLeft);
            holder.step03LineRight = view.findViewById(R.id.step03LineRight);
            holder.step03Icon = (AliFontIconView) view.findViewById(R.id.step03AliFont);
            holder.step03LookProgress = (LinearLayout) view.findViewById(R.id.step03LookProgress);//单词默写进度
            holder.step03Score = (TextView) view.findViewById(R.id.step03Score);//单词默写分数
            holder.step03Duration = (TextView) view.findViewById(R.id.step03Duration);//单词默写时长
            holder.step04LineLeft = view.findViewById(R.id.step04LineLeft);
            holder.step04LineRight = view.findViewById(R.id.step04LineRight);
            holder.step04Icon = (AliFontIconView) view.findViewById(R.id.step04AliFont);
            holder.step04LookProgress = (LinearLayout) view.findViewById(R.id.step04LookProgress);//中译英进度
            holder.step04Score = (TextView) view.findViewById(R.id.step04Score);//中译英分数
            holder.step04Duration = (TextView) view.findViewById(R.id.step04Duration);//中译英时长
            holder.step05LineLeft = view.findViewById(R.id.step05LineLeft);
            holder.step05LineRight = view.findViewById(R.id.step05LineRight);
            holder.step05Icon = (AliFontIconView) view.findViewById(R.id.step05AliFont);
            holder.step05LookProgress = (LinearLayout) view.findViewById(R.id.step05LookProgress);//英译中进度
            holder.step05Score = (TextView) view.findViewById(R.id.step05Score);//英译中分数
            holder.step05Duration = (TextView) view.findViewById(R.id.step05Duration);//英译中时长
            holder.step06LineLeft = view.findViewById(R.id.step06LineLeft);
            holder.step06LineRight = view.findViewById(R.id.step06LineRight);
            holder.step06Icon = (AliFontIconView) view.findViewById(R.id.step06AliFont);
            holder.step06LookProgress = (LinearLayout) view.findViewById(R.id.step06LookProgress);//课文练习
            holder.step06Score = (TextView) view.findViewById(R.id.step06Score);//课文练习分数
            holder.step06Duration = (TextView) view.findViewById(R.id.step06Duration);//课文练习时长
            holder.step07LineLeft = view.findViewById(R.id.step07LineLeft);
            holder.step07Icon = (AliFontIconView) view.findViewById(R.id.step07AliFont);
            holder.step07LookExam = (LinearLayout) view.findViewById(R.id.step07LookExam);//课文测验
            holder.step07Duration = (TextView) view.findViewById(R.id.step07Duration);//课文测验时长
            holder.step07Score = (TextView) view.findViewById(R.id.step07Score);//课文测验分数
            holder.toReportButton = (Button) view.findViewById(R.id.toReport);
            // The holder travels with the view through its tag, and the else branch relies on this
            // when the list hands the view back for another position.
            view.setTag(holder);
        } else {
            // The cast assumes the view was inflated by this method, since only those views carry
            // a ViewHolder tag.
            holder = (ViewHolder) view.getTag();
        }
        final Map<String ,Object> item = items.get(position);
        // A null row leaves the view unbound, so a recycled view keeps whatever the last row drawn
        // into it showed.
        if (item != null) {
            // Concatenating with an empty string turns a missing key into the text "null" instead
            // of throwing.
            holder.bookmarkText.setText(item.get("bookmark") + "");//关卡号
            // Scores are printed as the stored object with the unit appended; for example, a
            // Double 85.0 shows as "85.0分".
            holder.step01Score.setText(item.get("wordExamScore")+"分");//单词测验分数
            holder.step01Duration.setText(item.get("wordExamTimeStr")+"");//单词测验时长
            holder.step02Score.setText(item.get("wordReadScore")+"分");//单词认读分数
            holder.step02Duration.setText(item.get("wordReadTimeStr")+"");//单词认读时长
            holder.step03Score.setText(item.get("wordWriteScore")+"分");//单词默写分数
            holder.step03Duration.setText(item.get("wordWriteTimeStr")+"");//单词默写时长
            holder.step04Score.setText(item.get("wordChScore")+"分");//中译英分数
            holder.step04Duration.setText(item.get("wordChTimeStr")+"");//中译英时长
            holder.step05Score.setText(item.get("wordEnScore")+"分");//英译中分数
            holder.step05Duration.setText(item.get("wordEnTimeStr")+"");//英译中时长
            holder.step06Score.setText(item.get("readPracticeScore")+"分");//课文练习分数
            holder.step06Duration.setText(item.get("readPracticeTimeStr")+"");//课文练习时长
            holder.step07Duration.setText(item.get("readExplainTimeStr")+"");//课文测验时长

            // Numeric fields must arrive as Double. A missing key throws NullPointerException on
            // doubleValue, and an Integer or String throws ClassCastException. The cast truncates,
            // so 3.0 selects step 3 and 8.0 enables the report button below.
            final int studyType = (int) ((Double)item.get("studyStatus")).doubleValue();//当前学习环节
            //单词测验
            if ((int)((Double)item.get("wordExamId")).doubleValue() > 0) {
                holder.step01Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step01Icon.setText(R.string.circular_right);
                // This step's right connector and the next step's left connector are colored
                // together, so the line between two steps turns green only when the earlier step
                // is done.
                holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
                // The listener captures the final row map, so a tap opens the row this view showed
                // when it was bound. The cast to Serializable succeeds only if the map
                // implementation is serializable; otherwise it fails at tap time.
                holder.step01LookExam.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ReportReadStudyActivity.class);
                            intent.putExtra("reportMap", (Serializable) item);
                            // Step number 1 is sent as studyType, and the next four study steps
                            // send 2 to 5 in the same way.
                            intent.putExtra("studyType", 1);
                            context.startActivity(intent);
                        }
                    }
                );
            } else{
                // For example, with wordExamId 0 and studyStatus 1 this step shows the orange
                // in-progress icon; with studyStatus 3 it shows the gray lock instead.
                if(studyType == 1) {
                    holder.step01Icon.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step01Icon.setText(R.string.circular_going);
                    holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                } else{
                    holder.step01Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step01Icon.setText(R.string.circular_lock);
                    holder.step01LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step02LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                }
                // The listener must be cleared because the view may be recycled from a completed
                // row, whose handler would otherwise still open that other row's details.
                holder.step01LookExam.setOnClickListener(null);
            }
            //单词认读进度
            if ((int)((Double)item.get("wordReadId")).doubleValue() > 0) {
                holder.step02Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step02Icon.setText(R.string.circular_right);
                holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step02LookProgress.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ReportReadStudyActivity.class);
                            intent.putExtra("reportMap", (Serializable) item);
                            intent.putExtra("studyType", 2);
                            context.startActivity(intent);
                        }
                    }
                );
            } else{
                if(studyType == 2) {
                    holder.step02Icon.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step02Icon.setText(R.string.circular_going);
                    holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                } else{
                    holder.step02Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step02Icon.setText(R.string.circular_lock);
                    holder.step02LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step03LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                }
                holder.step02LookProgress.setOnClickListener(null);
            }
            //单词默写进度
            if ((int)((Double)item.get("wordWriteId")).doubleValue() > 0) {
                holder.step03Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step03Icon.setText(R.string.circular_right);
                holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step03LookProgress.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ReportReadStudyActivity.class);
                            intent.putExtra("reportMap", (Serializable) item);
                            intent.putExtra("studyType", 3);
                            context.startActivity(intent);
                        }
                    }
                );
            } else{
                if(studyType == 3) {
                    holder.step03Icon.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step03Icon.setText(R.string.circular_going);
                    holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                } else{
                    holder.step03Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step03Icon.setText(R.string.circular_lock);
                    holder.step03LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step04LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                }
                holder.step03LookProgress.setOnClickListener(null);
            }
            //中译英进度
            if ((int)((Double)item.get("wordChId")).doubleValue() > 0) {
                holder.step04Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step04Icon.setText(R.string.circular_right);
                holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step04LookProgress.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ReportReadStudyActivity.class);
                            intent.putExtra("reportMap", (Serializable) item);
                            intent.putExtra("studyType", 4);
                            context.startActivity(intent);
                        }
                    }
                );
            } else{
                if(studyType == 4) {
                    holder.step04Icon.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step04Icon.setText(R.string.circular_going);
                    holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                } else{
                    holder.step04Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step04Icon.setText(R.string.circular_lock);
                    holder.step04LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step05LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                }
                holder.step04LookProgress.setOnClickListener(null);
            }
            //英译中进度
            if ((int)((Double)item.get("wordEnId")).doubleValue() > 0) {
                holder.step05Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step05Icon.setText(R.string.circular_right);
                holder.step05LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step06LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step05LookProgress.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ReportReadStudyActivity.class);
                            intent.putExtra("reportMap", (Serializable) item);
                            intent.putExtra("studyType", 5);
                            context.startActivity(intent);
                        }
                    }
                );
            } else{
                if(studyType == 5) {
                    holder.step05Icon.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step05Icon.setText(R.string.circular_going);
                    holder.step05LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step06LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                } else{
                    holder.step05Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step05Icon.setText(R.string.circular_lock);
                    holder.step05LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step06LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                }
                holder.step05LookProgress.setOnClickListener(null);
            }
            //课文练习
            if ((int)((Double)item.get("readPracticeId")).doubleValue() > 0) {
                holder.step06Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step06Icon.setText(R.string.circular_right);
                holder.step06LineRight.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step07LineLeft.setBackgroundColor(context.getResources().getColor(R.color.green));
                holder.step06LookProgress.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, ReportReadPractice.class);
                            intent.putExtra("reportMap", (Serializable) item);
                            intent.putExtra("studyType", 5);
                            context.startActivity(intent);
                        }
                    }
                );
            } else{
                if(studyType == 6) {
                    holder.step06Icon.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step06Icon.setText(R.string.circular_going);
                    holder.step06LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step07LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                } else{
                    holder.step06Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step06Icon.setText(R.string.circular_lock);
                    holder.step06LineRight.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step07LineLeft.setBackgroundColor(context.getResources().getColor(R.color.gray_a9a9a9));
                }
                holder.step06LookProgress.setOnClickListener(null);
            }
            //课文测验
            if ((int)((Double)item.get("readExplainTime")).doubleValue() > 0) {
                holder.step07Icon.setTextColor(context.getResources().getColor(R.color.green));
                holder.step07Icon.setText(R.string.circular_right);
            } else{
                if(studyType == 7) {
                    holder.step07Icon.setTextColor(context.getResources().getColor(R.color.orange));
                    holder.step07Icon.setText(R.string.circular_going);
                } else{
                    holder.step07Icon.setTextColor(context.getResources().getColor(R.color.gray_a9a9a9));
                    holder.step07Icon.setText(R.string.circular_lock);
                }
            }
            //学习报告按钮
            if(studyType==8){
                holder.toReportButton.setBackgroundResource(R.drawable.bg_btn_green_rect);
                holder.toReportButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, StudentReportWeb.class);
                            // The URL is the static base for studyReadReport/detail with planId
                            // appended from idEnc. A missing idEnc puts the text planId=null into
                            // the URL.
                            intent.putExtra("param_url", ApiEndpoints.buildStaticUrl("studyReadReport/detail?")+"planId="+item.get("idEnc"));
                            context.startActivity(intent);
                        }
                    }
                );
            } else{
                // Both the gray background and the null listener are reset so that a view recycled
                // from a finished row does not stay green and clickable.
                holder.toReportButton.setBackgroundResource(R.drawable.bg_btn_gray_rect);
                holder.toReportButton.setOnClickListener(null);
            }
        }
        return view;
    }

    /**
     * Removes by index through List.remove(int), so an out-of-range position throws
     * IndexOutOfBoundsException. Later rows move up, and their ids shift with them.
     */
    public void removeItem(int position) {
        items.remove(position);
    }

    /**
     * Caches a row's child views, filled once per inflated view. Step one has no left connector
     * and step seven no right one, matching the two ends of the strip.
     */
    class ViewHolder {
        TextView bookmarkText;
        LinearLayout step01LookExam;
        View step01LineRight;
        AliFontIconView step01Icon;
        TextView step01Score;
        TextView step01Duration;
        View step02LineLeft;
        View step02LineRight;
        AliFontIconView step02Icon;
        LinearLayout step02LookProgress;
        TextView step02Score;
        TextView step02Duration;
        View step03LineLeft;
        View step03LineRight;
        AliFontIconView step03Icon;
        LinearLayout step03LookProgress;
        TextView step03Score;
        TextView step03Duration;
        View step04LineLeft;
        View step04LineRight;
        AliFontIconView step04Icon;
        LinearLayout step04LookProgress;
        TextView step04Score;
        TextView step04Duration;
        View step05LineLeft;
        View step05LineRight;
        AliFontIconView step05Icon;
        LinearLayout step05LookProgress;
        TextView step05Score;
        TextView step05Duration;
        View step06LineLeft;
        View step06LineRight;
        AliFontIconView step06Icon;
        LinearLayout step06LookProgress;
        TextView step06Score;
        TextView step06Duration;
        View step07LineLeft;
        AliFontIconView step07Icon;
        LinearLayout step07LookExam;
        TextView step07Score;
        TextView step07Duration;
        Button toReportButton;
    }
}
