/*
 * Shows a bottom popup, full screen width and two thirds of screen height, with one numbered cell
 * per entry of the given list. Each cell is coloured by whether its question comes before, at or
 * after the current one. Only the list's size drives the cells; the entries themselves are never
 * read here. The constructor inflates the window first, then wires the close button and heading,
 * then builds the list, because the later steps look up views inside the inflated root.
 * Construction dims the host window, and dismiss restores it.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.ui.flowlayout.FlowLayoutManager;
import cn.garvevel.phone.ui.flowlayout.SpaceItemDecoration;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LookCardDialog extends PopupWindow {
    private View rootView;
    private Context context;
    private CatalogAdapter adapter;
    private RecyclerView recyclerView;
    private Activity activity;
    private ExamCardListener listener;
    /**
     * Compared against zero-based adapter positions as currentQuestion - 1 in onBindViewHolder.
     */
    private int currentQuestion;//当前第几题

    private List<Map<String, Object>> catalogList = new ArrayList<>();
    private TextView titleView;
    private int type;
    private ImageButton closeButton;

    public LookCardDialog(Activity context, List<Map<String, Object>> data, int qCode, int type) {//qCode 第几题
        this.activity = context;
        this.context = context;
        catalogList = data;
        currentQuestion = qCode;
        this.type = type;
        setupWindow();
        setupTitle();
        setupRecycler();
    }

    private void setupWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.study_exam_catalog_window_v4, null);
        int w = StatusBarUtil.getScreenWidth(activity);
        // Dividing before multiplying means a 1000-pixel height yields 666.
        int h = StatusBarUtil.getScreenHeight(activity) / 3 * 2;
        setContentView(rootView);
        setWidth(w);
        setHeight(h);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        update();
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popWindow_animation);
        // The window fades to 0.7 alpha at construction rather than on show; dismiss puts it back
        // to 1.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private void setupRecycler() {
        FlowLayoutManager mFlowLayoutManager = new FlowLayoutManager();
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        LinearLayout.LayoutParams lp;
        // With fewer than six entries the list fills the popup's width, and from six on it wraps
        // its content width; the height always matches the parent.
        if (catalogList.size() < 6) {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        recyclerView.setLayoutParams(lp);
        // Item spacing is 6dp converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new SpaceItemDecoration(StatusBarUtil.dp2px(context, 6.0F)));
        recyclerView.setLayoutManager(mFlowLayoutManager);
        adapter = new CatalogAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private void setupTitle() {
        closeButton = (ImageButton) rootView.findViewById(R.id.toClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 dismiss();
            }
        });

        titleView = (TextView) rootView.findViewById(R.id.title);
        // Types 0, 1 and 2 choose spelling headings for words, phrases and sentences, and type 3
        // chooses the single-choice heading; any other value keeps whatever text the layout
        // defines.
        if(type == 0) titleView.setText("一、根据中文提示，拼写下列单词");
        else if(type == 1) titleView.setText("一、根据中文提示，拼写下列短语");
        else if(type == 2) titleView.setText("一、根据中文提示，拼写下列句子");
        else if(type == 3) titleView.setText("一、单项选择");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }


    public void setOnSelectedListener(ExamCardListener mOnSelectedListener) {
        listener = mOnSelectedListener;
    }

    public void toggle(View v) {
        if (!isShowing()) {
            showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }


    class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public CatalogAdapter(Context mContext) {

        }

        class CatalogViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public CatalogViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.letter);
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the item root's layout parameters are not resolved
            // against the RecyclerView.
            return new CatalogViewHolder(LayoutInflater.from(context).inflate(R.layout.study_exam_catalog_window_item_v4, null));
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView textView = ((CatalogViewHolder) holder).textView;
            // Cells are labelled from 1, so position 0 shows "1".
            textView.setText("" + (position + 1));
            // With currentQuestion = 3, position 2 is the current cell with white text on green,
            // positions 0 and 1 are done with a grey fill, and positions 3 onward get a grey
            // frame. A currentQuestion of 0 or less matches neither earlier branch, so every cell
            // counts as not yet done.
            if (position == currentQuestion -1) {
                textView.setTextColor(context.getResources().getColor(R.color.white));
                textView.setBackgroundResource(R.drawable.fillet_green_shape);//当前操作
            } else if (position < currentQuestion -1) {
                textView.setTextColor(context.getResources().getColor(R.color.text_black));
                textView.setBackgroundResource(R.drawable.fillet_grap_shape);//已经做过
            } else {
                textView.setTextColor(context.getResources().getColor(R.color.text_black));
                textView.setBackgroundResource(R.drawable.fillet_grap_frame_shape);//还未操作
            }
        }

        @Override
        public int getItemCount() {
            // One cell per list entry; an empty list shows no cells.
            return catalogList.size();
        }
    }

    /**
     * Callback carrying one entry map, stored through setOnSelectedListener.
     */
    public interface ExamCardListener {
        void onSelected(Map<String, Object> map);
    }
}
