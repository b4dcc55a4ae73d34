/*
 * Shows a bottom popup, two thirds of the screen tall, that lists the courses or textbooks a
 * student can pick, fetched from the server by study type. The constructor builds the window,
 * wires the retry and close controls, creates the list adapter and then starts the request,
 * because the request's callbacks fill the adapter and drive the loading layout. The host window
 * is dimmed when the popup is built, and dismiss restores it. Callers open or close it with
 * toggle, and they receive the tapped entry through OnCourseSelectedListener.
 */
package cn.garvevel.phone.page.report_v4.course;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseSelectWindow extends PopupWindow {

    private View contentView;
    private ListView listView;
    private LoadDataLayout loadDataLayout;
    private QuickAdapter<Map<String, Object>> adapter;
    private List<Map<String, Object>> bookList;


    private int type = 1;
    private OnCourseSelectedListener listener;
    private Context context;
    private Activity activity;
    private ImageButton closeButton;
    /**
     * Id of the textbook already chosen. It is compared as a string with each row's textbookId,
     * and the matching row gets the green background.
     */
    private String textbookId;

    /**
     * The call order matters. contentView must be inflated before any view is looked up, and both
     * the adapter and loadDataLayout must exist before loadCourses, whose callbacks use them.
     */
    public CourseSelectWindow(Activity context, int type, String textbookId) {
        this.activity = context;
        this.context = context;
        this.type = type;
        this.textbookId = textbookId;
        this.setupWindow();
        this.initListeners();
        this.initListView();
        this.loadCourses();
    }

    private void setupWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.my_courses_select_window_v4, null, false);
        int w = StatusBarUtil.getScreenWidth(activity);
        int h = StatusBarUtil.getScreenHeight(activity);
        // The division runs first, so a 1920-pixel screen gives 640 * 2 = 1280 and a 1000-pixel
        // screen gives 333 * 2 = 666.
        h = h / 3 * 2;
        this.setContentView(contentView);
        this.setWidth(w);
        this.setHeight(h);
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        this.update();
        this.setBackgroundDrawable(new BitmapDrawable());
        //设置popupWindow显示的动画
        this.setAnimationStyle(R.style.popWindow_animation);// 设置动画

        // The host window is dimmed here, when the popup is built, not when it is shown; dismiss
        // sets alpha back to 1.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    private void initListeners() {
        loadDataLayout = contentView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadCourses();
            }
        });
        closeButton = (ImageButton) contentView.findViewById(R.id.toClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void loadCourses() {

        // Types 1 to 4, 6 and 7 send their own value as studyType to the student course endpoint,
        // and 8 and 9 switch to their own endpoints. Any other type, such as 5, falls through and
        // sends studyType 1 to the default endpoint.
        int studyType = 1;
        String url = "courseSelect/findCourseForStudent";
        if (type == 1) {
            studyType = 1;
        } else if (type == 2) {
            studyType = 2;
        } else if (type == 3) {
            studyType = 3;
        } else if (type == 4) {
            studyType = 4;
        } else if (type == 6) {
            studyType = 6;
        } else if (type == 7) {
            studyType = 7;
        } else if (type == 8) {
            url = "courseSelect/findOralTextbookForSelect";
            studyType = 8;
        } else if (type == 9) {
            url = "courseSelect/findNaturalTextbookForSelect";
            studyType = 9;
        }
        // 10: loading
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // The context tag lets OkGo cancel the request by that tag. NO_CACHE sends every load,
        // retries included, to the network.
        Request request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(url));
        request.tag(context);
        request.params("studyType", studyType);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this.context) {
            @Override
            public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                // 13: error
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }

            @Override
            public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                // Only code "0" counts as success. Any other code shows the server's message as a
                // toast and puts the layout into the error state.
                if ("0".equals(resp.getCode())) {
                    // 11: loaded
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    List<Map<String, Object>> books = resp.getData();
                    if (null != books && books.size() > 0) {
                        // placeholder entry shown first in the list
                        Map<String, Object> placeholder = new HashMap<>();
                        placeholder.put("studyCourseId", -1d);
                        placeholder.put("bookName", "请选择课程...");
                        placeholder.put("textbookId", -1d);
                        books.add(0, placeholder);
                        bookList = books;
                        adapter.addAll(books);
                        adapter.notifyDataSetChanged();
                    } else {
                        // 12: empty
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    private void initListView() {
        listView = (ListView) contentView.findViewById(R.id.mListView);
        // bookList is still null at this point. Rows arrive later, when loadCourses calls addAll.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.my_courses_select_item_v4, bookList) {
            @Override
            protected void convert(BaseAdapterHelper h, Map<String, Object> item) {
                h.setText(R.id.bookmark, item.get("bookName") + "");
                // textbookId arrives as a Double and is narrowed to int before it becomes text.
                // For example, 12.0 becomes "12" and the placeholder's -1.0 becomes "-1".
                String bookId = ((int) (double) ((Double) item.get("textbookId"))) + "";
                if (!TextUtils2.isBlank(textbookId) && textbookId.equals(bookId)) {
                    h.setBackgroundRes(R.id.lessonTitleBg, R.drawable.bg_btn_green_corner);
                } else {
                    h.setBackgroundRes(R.id.lessonTitleBg, R.drawable.bg_btn_yellow_corner);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup stays open after a tap, and the listener receives the row's map
                // exactly as it is stored.
                Map<String, Object> item = adapter.getItem(position);
                if (null != listener) {
                    listener.onCourseSelected(item);
                }
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Undoes the dimming from setupWindow by restoring full opacity on the host window.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    public void setOnSelectedListener(OnCourseSelectedListener onSelectedListener) {
        this.listener = onSelectedListener;
    }

    /**
     * Shows the popup at the bottom of the window that holds v, or dismisses it if it is already
     * showing.
     */
    public void toggle(View v) {
        if (!this.isShowing()) {
            this.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else {
            this.dismiss();
        }
    }

    public interface OnCourseSelectedListener {
        void onCourseSelected(Map<String, Object> course);
    }
}
