/*
 * Shows a bottom-anchored popup, full screen width and two thirds of screen height, that lists
 * catalog entries in a six-column grid whose item widths come from ExamCatalogAdapter. Building
 * the popup already dims the host activity window. dismiss restores full opacity, whether it is
 * reached from the close button, an outside touch or toggle.
 */
package cn.garvevel.phone.page.study_v4.common.exam;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.catalog.adapter.ExamCatalogAdapter;
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CatalogDialog extends PopupWindow {
    private View rootView;
    private Context context;
    private ExamCatalogAdapter adapter;
    private RecyclerView recyclerView;
    private ImageView closeButton;
    private Activity activity;
    private CardClickListener listener;
    private List<Map<String, Object>> catalogList = new ArrayList<>();


    /**
     * Order matters: setupWindow inflates rootView, and the two later steps call findViewById on
     * it, so running them earlier would throw a NullPointerException. The given list is stored by
     * reference and passed to the adapter.
     */
    public CatalogDialog(Activity context, List<Map<String, Object>> data) {
        this.activity = context;
        this.context = context;
        catalogList = data;
        setupWindow();
        setupCloseButton();
        setupRecycler();
    }

    private void setupWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.study_exam_siwei_catalog_window_v4, null);
        int w = StatusBarUtil.getScreenWidth(activity);
        // Integer division runs first, so a 1000-pixel screen gives 1000 / 3 = 333, then 666
        // pixels rather than 667.
        int h = StatusBarUtil.getScreenHeight(activity) / 3 * 2;
        setContentView(rootView);
        setWidth(w);
        setHeight(h);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        update();

        // The background lets outside touches dismiss the popup together with setOutsideTouchable.
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popWindow_animation);
        // Fading the activity window to 0.7 alpha happens here at construction, not at show time;
        // dismiss sets it back to 1.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private void setupRecycler() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.mRecyclerView);
        adapter = new ExamCatalogAdapter(context, this, catalogList);
        recyclerView.setAdapter(adapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 6);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Each item spans as many of the six columns as the adapter reports for its position: span
        // 6 fills a whole row, while span 1 lets six items share one.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                             @Override
                             public int getSpanSize(int position) {
                                 return adapter.getSpanSize(position);
                             }
                         }
        );
        recyclerView.setLayoutManager(gridLayoutManager);
    }

    private void setupCloseButton() {
        closeButton = (ImageView) rootView.findViewById(R.id.toClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }


    public void setOnSelectedListener(CardClickListener mOnSelectedListener) {
        listener = mOnSelectedListener;
    }

    /**
     * Anchored at the bottom of the window holding v with zero offsets; calling it while showing
     * closes the popup.
     */
    public void toggle(View v) {
        if (!isShowing()) {
            showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }

    public interface CardClickListener {
        void onSelected(Map<String, Object> map);
    }

}
