/*
 * Feeds a ListView with word-review records, one map per row, showing the review time, task and
 * answer counts and duration, with a button that opens the detail screen for that record. Rows are
 * recycled through ReviewViewHolder, and after changing the list through the add, remove or clear
 * methods the caller must call notifyDataSetChanged.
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
import cn.garvevel.phone.page.report_v4.word.review.ReportWordReviewDetailActivity;
import cn.garvevel.phone.page.report_v4.word.review.WordReviewFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReportWordReviewAdapter extends BaseAdapter {

    private Context context;
    /**
     * Backing list; getItems returns this same list, so outside edits take effect directly on the
     * next redraw.
     */
    private List<Map<String, Object>> items = null;
    private WordReviewFragment fragment;

    public ReportWordReviewAdapter(Context context, WordReviewFragment fragment) {
        this.items = new ArrayList<>();
        this.context = context;
        this.fragment = fragment;
    }

    public void addItem(Map<String, Object> product) {
        this.items.add(product);
    }

    public void addItems(List<Map<String, Object>> subList) {
        this.items.addAll(subList);
    }

    public void addItemFirst(Map<String, Object> product) {
        this.items.add(0, product);
    }

    /**
     * Index-based; a position outside the list throws IndexOutOfBoundsException.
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
        return position;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ReviewViewHolder pvh;

        // Inflate and look up the children only for a new row; recycled rows reuse the holder
        // stored as their tag.
        if (convertView == null) {
            pvh = new ReviewViewHolder();
            convertView = View.inflate(this.context, R.layout.report_word_review_item_4, null);
            // 获取item的布局实例
            pvh.createTimeText = (TextView)convertView.findViewById(R.id.createTime);
            pvh.totalTaskText = (TextView) convertView.findViewById(R.id.totalTask);
            pvh.rightNumText = (TextView) convertView.findViewById(R.id.rightNum);
            pvh.wrongNumText = (TextView) convertView.findViewById(R.id.wrongNum);
            pvh.memoryRightNumText = (TextView) convertView.findViewById(R.id.memoryRightNum);
            pvh.memoryWrongNumText = (TextView) convertView.findViewById(R.id.memoryWrongNum);
            pvh.studyDurationText = (TextView) convertView.findViewById(R.id.studyDuration);
            pvh.reportButton = (Button) convertView.findViewById(R.id.toReport);
            convertView.setTag(pvh);
        } else {
            pvh = (ReviewViewHolder) convertView.getTag();
        }

        final Map<String, Object> item = items.get(position);
        if (item != null) {
            pvh.createTimeText.setText("复习时间：" + item.get("createTime"));
            // Count fields must be present and stored as Double; casting to int before printing
            // shows 12.0 as 12 instead of 12.0.
            pvh.totalTaskText.setText("" + (int)((double)item.get("totalTask")));
            pvh.rightNumText.setText("" + (int)((double)item.get("rightNum")));
            pvh.wrongNumText.setText("" + (int)((double)item.get("wrongNum")));
            pvh.memoryRightNumText.setText("" + (int)((double)item.get("memoryRightNum")));
            pvh.memoryWrongNumText.setText("" + (int)((double)item.get("memoryWrongNum")));
            // studyDuration is printed as stored, so a missing key shows as the text null.
            pvh.studyDurationText.setText("" + item.get("studyDuration"));
            // The listener is replaced on every bind, so a recycled row always opens the record it
            // now shows; the map must be serializable for the extra.
            pvh.reportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent( context,ReportWordReviewDetailActivity.class);
                    intent.putExtra("reportMap", (Serializable) item);
                    context.startActivity(intent);
                }
            });
        }

        // A null item leaves the recycled view showing the previous row.
        return convertView;
    }

    /**
     * Holds the row's text views and button so each bind only sets values.
     */
    class ReviewViewHolder {
        TextView createTimeText;
        TextView rightNumText;
        TextView memoryRightNumText;
        TextView totalTaskText;
        TextView wrongNumText;
        TextView memoryWrongNumText;
        TextView studyDurationText;
        Button reportButton;
    }

}
