/*
 * Drop-down list under an anchor view that fetches the question types from the server and lets the
 * user pick one. The constructor builds and shows the popup at once, then wires the load-status
 * layout and the list and starts the request, so the list first appears in a loading state. A
 * successful, non-empty reply gets a local all-types entry put in front and fills the adapter. An
 * error or a non-zero code shows the error state, whose retry repeats the request. A tap reports
 * the chosen map, moves the check mark to it and closes the popup.
 */
package cn.garvevel.phone.page.examError_v4.questionType;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.request.PostRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionTypePopup extends PopupWindow {

    public static final String TYPE_KEY = "q_type";

    /**
     * Matches the id 9999.0 given to the local entry that loadData puts first.
     */
    public static final int ALL_TYPE_ID = 9999;

    private Activity activity;
    private Context context;

    private View contentView;
    private View anchorView;
    private ListView listView;
    private LoadDataLayout loadDataLayout;
    private QuickAdapter<Map<String, Object>> adapter;


    /**
     * The currently marked type, compared by its "id" value; while it is null, the adapter never
     * changes any row's marker.
     */
    private Map<String, Object> selectedType;
    private List<Map<String, Object>> typeList = new ArrayList<>();

    private OnTypeSelectedListener typeSelectedListener;


    public QuestionTypePopup(Activity context, View parent, Map<String, Object> qtypeMap) {
        this.activity = context;
        this.context = context;
        this.anchorView = parent;
        this.selectedType = qtypeMap;
        // Order matters: initPopupView inflates contentView, in which the next two calls look up
        // their views, and loadData needs the loadDataLayout set by initLoadLayout.
        initPopupView();
        initLoadLayout();
        initListView();
        loadData();
    }


    private void initListView() {
        listView = (ListView) contentView.findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.exam_question_type_select_item_v4, typeList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                //图标
                ((AliFontIconView) helper.getView(R.id.aliIconType)).setText(Html.fromHtml("" + item.get("iconFont")));
                //图标名称
                helper.setText(R.id.typeName, "" + item.get("typeName"));
                View selectView = helper.getView(R.id.selectView);
                if (selectedType != null) {
                    // Both ids are unboxed as Double and truncated to int before comparing, so
                    // both maps must hold a Double under "id"; for example, 3.0 and 3.0 both
                    // become 3 and match, while any other type there throws ClassCastException.
                    if ((int) ((double) item.get("id")) ==
                            (int) ((double) selectedType.get("id"))) {
                        selectView.setVisibility(View.VISIBLE);
                    } else {
                        selectView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All of the selection handling is inside this check, so without a listener a tap
                // neither marks the row nor closes the popup.
                if (typeSelectedListener != null) {
                    Map<String, Object> item = adapter.getItem(position);
                    typeSelectedListener.onTypeSelected(item);
                    selectedType = item;
                    // Redraws the rows so the marker moves to the row just chosen before the popup
                    // closes.
                    adapter.notifyDataSetChanged();
                    dismiss();
                }
            }
        });
    }


    private void initPopupView() {
        contentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).
                inflate(R.layout.exam_question_type_select_window_v4, null);
        // 获取anchorView的宽度
        int width = anchorView.getWidth();
        // 获取屏幕的高度
        int height = StatusBarUtil.getScreenHeight(activity) / 2;
        // The width is read from the laid-out anchor, so an anchor that has not been measured yet
        // gives 0; the height is half the screen height, for example 960 px on a 1920 px screen.
        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        // Focusable together with outside-touchable lets a tap outside the popup or the back key
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        update();
        // 在anchorView下方显示PopupWindow
        showAsDropDown(anchorView, 0, 0);
    }

    private void initLoadLayout() {
        loadDataLayout = (LoadDataLayout) contentView.findViewById(R.id.mLoadDataLayout);
        // Retry reruns the whole request through loadData.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData();
            }
        });
    }

    private void loadData() {
        // 10：加载中
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // The request is tagged with the context and uses no cache, so every load, including a
        // retry, goes to the server.
        PostRequest request = (PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studentExamError/findAllQuestionType")).tag(context);
        request.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                // 13：加载失败
                loadDataLayout.setStatus(LoadDataLayout.ERROR);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> result = response.body();
                // The server marks success with the string code "0"; any other code counts as a
                // failure and its message is shown in a toast.
                if ("0".equals(result.getCode())) {
                    // 11：加载成功
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    List<Map<String, Object>> resultList = result.getData();
                    // A null or empty list shows the empty state, and the local entry is not
                    // added.
                    if (resultList != null && resultList.size() > 0) {
                        //在题目类型数组的最前面，添加一个虚拟的【语法专项课】
                        Map<String, Object> type = new HashMap<String, Object>();
                        type.put("iconFont", "&#xe605;");
                        type.put("typeName", "语法专项课");
                        type.put("id", 9999.0);
                        // Inserted at index 0 with id 9999.0, which equals ALL_TYPE_ID and follows
                        // the Double id format that the selection marker expects.
                        resultList.add(0, type);
                        //使用服务器返回的真正的值，进行展示
                        typeList = resultList;
                        adapter.addAll(resultList);
                        adapter.notifyDataSetChanged();
                    } else {
                        //没有错题记录，12：无数据
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    // The failed state still lets the user retry.
                    ToastUtils.showShortToast(context, result.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });

    }


    public void setOnTypeSelectedListener(OnTypeSelectedListener mOnSelectedListener) {
        this.typeSelectedListener = mOnSelectedListener;
    }


    public interface OnTypeSelectedListener {
        void onTypeSelected(Map<String, Object> curType);
    }
}
