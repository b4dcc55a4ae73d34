/*
 * Lists the courses a user can switch to for one study type and lets them pick one. Loading waits
 * for the lazy loadData hook, and updateBookname reloads with a new search name; each load
 * replaces the whole list. The row whose id matches selectedCourseId is colored green. A tap
 * stores the new selection, posts the chosen row as an event whose code depends on studyType, and
 * closes the hosting activity. The setters must run before the content loads, because the request
 * and the row colors read their values.
 */
package cn.garvevel.phone.page.study_v4.common.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description 课程
 */
public class CourseSelectFragment extends LazyLoadFragment {

    private LoadDataLayout loadDataLayout;

    private ListView listView;

    private View rootView;
    private com.joanzapata.android.QuickAdapter adapter;
    private List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Selects the event code posted on a tap and is sent as the request's studyType, with 5 sent
     * as 3.
     */
    private int studyType;
    /**
     * Last search name used; it starts empty, so the first lazy load sends an empty bookname, and
     * updateBookname compares new names against it.
     */
    private String bookname = "";
    /**
     * Holds the decimal text of a studyCourseId, such as "12", and is compared with each row's id
     * to pick its isSelected color.
     */
    private String selectedCourseId;

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * Subscribes because isLoadingEnabled returns true, but no event changes this fragment's
     * state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final EventBusEvent even) {

    }

    private void initLoadLayout() {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadCourses(bookname);
            }
        });
    }

    /**
     * One request returns every matching course, with no paging, and each success replaces the
     * rows instead of appending; studyType 5 is sent to the server as 3.
     */
    private void loadCourses(String bookName) {
        loadDataLayout.setStatus(LoadDataLayout.LOADING); //加载中
        com.lzy.okgo.OkGo
                .<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("courseSelect/changeCourse"))
                .tag(this)
                .params("bookname", bookName)
                .params("studyType", studyType == 5 ? 3 : studyType)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                        // Passing the layout lets the shared handler switch the whole list to its
                        // error state, which the retry listener can then reload.
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS); //加载成功

                            // A non-empty result replaces both the field and the adapter contents;
                            // an empty one only switches the layout to the empty view.
                            List<Map<String, Object>> items = resp.getData();
                            if (items != null && items.size() > 0) {

                                CourseSelectFragment.this.items = items;
                                CourseSelectFragment.this.adapter.clear();
                                CourseSelectFragment.this.adapter.addAll(items);
                                CourseSelectFragment.this.adapter.notifyDataSetChanged();

                            } else { //未找到数据
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }

                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR); //加载失败
                        }
                    }

                });
    }

    private void initList() {
        listView = (ListView) rootView.findViewById(R.id.mListView);
        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context, R.layout.course_selected_item_v4, items) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, Map<String, Object> item) {
                ImageView bookImage = (ImageView) helper.getView().findViewById(R.id.bookImage);
                GlideApp
                        .with(context)
                        .load(ApiEndpoints.buildWebUrl("" + item.get("image")))
                        .placeholder(R.mipmap.cover)
                        .error(R.mipmap.cover)
                        .apply(com.bumptech.glide.request.RequestOptions.bitmapTransform(new RoundedCorners(20)))
                        .into(bookImage);
                helper.setText(R.id.bookName, "" + item.get("bookName"));
                helper.setText(R.id.checkInfo, item.get("checkYear") + "审 课程编号：" + item.get("number"));
                helper.setText(R.id.press, "" + item.get("press"));
                helper.setText(R.id.statusBtn, "" + item.get("statusBtn"));

                // studyCourseId is cast from Double and truncated, so 12.0 becomes 12 and is
                // compared as "12" with selectedCourseId; a blank selection leaves every row gray.
                final int studyCourseId = (int) ((double) item.get("studyCourseId"));
                if (!TextUtils2.isBlank(selectedCourseId) && selectedCourseId.equals("" + studyCourseId)) {
                    helper.setTextColor(R.id.isSelected, context.getResources().getColor(R.color.green));
                } else {
                    helper.setTextColor(R.id.isSelected, context.getResources().getColor(R.color.gray));
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the selection with the same Double-to-int conversion used in convert,
                // then redraws the rows so the new choice turns green before the activity closes.
                CourseSelectFragment.this.selectedCourseId = "" + (int) ((double) ((Map<String, Object>) adapter.getItem(position)).get("studyCourseId"));
                adapter.notifyDataSetChanged();

                // Each study type maps to its own event code: 1 to 30, 2 to 32, 3 to 34, 5 to 36,
                // 4 to 37, 6 to 56 and 7 to 59; any other type posts nothing but still finishes
                // the activity.
                if (studyType == 1) {
                    EventBusUtil.post(new EventBusEvent<>(30, adapter.getItem(position)));
                } else if (studyType == 2) {
                    EventBusUtil.post(new EventBusEvent<>(32, adapter.getItem(position)));
                } else if (studyType == 3) {
                    EventBusUtil.post(new EventBusEvent<>(34, adapter.getItem(position)));
                } else if (studyType == 5) {
                    EventBusUtil.post(new EventBusEvent<>(36, adapter.getItem(position)));
                } else if (studyType == 4) {
                    EventBusUtil.post(new EventBusEvent<>(37, adapter.getItem(position)));
                } else if (studyType == 6) {
                    EventBusUtil.post(new EventBusEvent<>(56, adapter.getItem(position)));
                } else if (studyType == 7) {
                    EventBusUtil.post(new EventBusEvent<>(59, adapter.getItem(position)));
                }

                activity.finish();
            }
        });
    }

    /**
     * Chainable; it affects only which row is colored green, not which rows are requested.
     */
    public CourseSelectFragment setSelectedCourseId(String id) {
        this.selectedCourseId = id;

        return this;
    }

    public CourseSelectFragment setStudyType(int type) {
        this.studyType = type;

        return this;
    }

    /**
     * Skips the request when the name has not changed, so repeated calls with the same text do not
     * reload the list.
     */
    public void updateBookname(String bookname) {
        if (this.bookname.equals(bookname)) return;
        this.bookname = bookname;
        loadCourses(bookname);
    }

    @Override
    protected void loadData() {
        loadCourses(bookname);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.course_selected_v4, null);
        initLoadLayout();
        initList();
        return rootView;
    }

}
