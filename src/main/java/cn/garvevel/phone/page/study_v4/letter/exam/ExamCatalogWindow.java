/*
 * A bottom popup answer card for the letter tests, sized to the full screen width and two thirds
 * of its height. The constructor inflates the layout and sets the heading from reportType. It
 * fills a flow-laid RecyclerView with one numbered cell per catalog entry, each coloured by how it
 * compares with the current question number. toggle opens or closes the card. The overridden
 * dismiss reports closing to the listener whatever closed it, so callers can track whether the
 * card is up.
 */
package cn.garvevel.phone.page.study_v4.letter.exam;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.List;
import java.util.Map;

/**
 * Answer card of the letter tests: question numbers 1..n, the current one (1-based) green, earlier
 * ones grey, later ones framed. The listener hears true when it opens and false when it closes.
 */
public class ExamCatalogWindow extends PopupWindow {
    private Activity activity;
    /**
     * Only its size is used: it sets how many numbered cells appear, and the entries themselves
     * are not read.
     */
    private List<Map<String, Object>> catalogList;
    /**
     * 1-based question number; cells use 0-based positions, hence the minus one in the adapter.
     */
    private int currentQuestion;
    private DismissListener listener;

    public ExamCatalogWindow(Activity activity, List<Map<String, Object>> data, int qCode, int reportType) {
        this.activity = activity;
        this.catalogList = data;
        this.currentQuestion = qCode;
        View rootView = LayoutInflater.from(activity).inflate(R.layout.study_exam_catalog_window_v4, null);
        setContentView(rootView);
        setWidth(StatusBarUtil.getScreenWidth(activity));
        // The integer division happens first: a 1920 pixel screen gives 640 times 2, which is
        // 1280.
        setHeight(StatusBarUtil.getScreenHeight(activity) / 3 * 2);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is set so that touches outside the popup can close it on older platform
        // versions.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popWindow_animation);
        // Any reportType other than 3 to 6 leaves the layout's own title text.
        TextView titleView = rootView.findViewById(R.id.title);
        // The test's own heading: 3 听力王, 4 发音王, 5 口语王, 6 记忆王.
        if (reportType == 3) titleView.setText("一、听录音, 选出正确的单词。 每题发音一次");
        else if (reportType == 4) titleView.setText("一、根据所播放的字母发音, 正确录音, 每题录音一次");
        else if (reportType == 5) titleView.setText("一、根据所写字母, 正确发音, 每题发音一次");
        else if (reportType == 6) titleView.setText("一、听声音，根据听到的内容, 写出对应的小写字母。 每题发音一次");
        ((ImageButton) rootView.findViewById(R.id.toClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        RecyclerView recyclerView = rootView.findViewById(R.id.mRecyclerView);
        recyclerView.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(activity, 6.0F)));
        recyclerView.setLayoutManager(new FlowLayoutManager());
        recyclerView.setAdapter(new CatalogAdapter());
    }

    public void setDismissListener(DismissListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the card at the bottom of the window that holds v, or closes it when it is showing.
     */
    public void toggle(View v) {
        if (isShowing()) {
            dismiss();
            return;
        }
        showAtLocation(v, Gravity.BOTTOM, 0, 0);
        // The listener hears true only after showAtLocation; when the card is already showing, the
        // dismiss branch reports false instead.
        if (listener != null) listener.onDismiss(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Runs for the close button, outside touches and toggle alike, because they all end in
        // dismiss.
        if (listener != null) listener.onDismiss(false);
    }

    class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(R.layout.study_exam_catalog_window_item_v4, null)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView textView = holder.itemView.findViewById(R.id.letter);
            textView.setText("" + (position + 1));
            // Example: qCode 3 makes position 2 green, positions 0 and 1 grey, and position 3
            // onward framed; a qCode of 0 or beyond the count leaves no cell green.
            if (position == currentQuestion - 1) {
                textView.setTextColor(activity.getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.fillet_green_shape);
            } else {
                textView.setTextColor(activity.getResources().getColor(R.color.text_black));
                textView.setBackgroundResource(position < currentQuestion - 1 ? R.drawable.fillet_grap_shape : R.drawable.fillet_grap_frame_shape);
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives an empty card.
            return catalogList == null ? 0 : catalogList.size();
        }
    }

    public interface DismissListener {
        void onDismiss(boolean isShowing);
    }
}
