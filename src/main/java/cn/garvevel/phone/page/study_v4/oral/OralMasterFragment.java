/*
 * Shows a list of oral-course lessons in a lazily loaded fragment and lets the user open each
 * lesson's intro, its report, its study screen or a repeat request. createContentView inflates the
 * layout and wires the LoadDataLayout and ListView. The loadData override then calls loadCourses,
 * which posts to one of three endpoints chosen by type and fills the adapter. bindItem draws each
 * row from a Map whose numeric fields are read as Double. The shared state is dataList and
 * adapter: studyAgain edits a row's map in place and refreshes the adapter, while a retry or an
 * EventBus event with code 42 re-runs loadCourses. setType must run before the first load.
 */
package cn.garvevel.phone.page.study_v4.oral;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.okgo.cache.CacheMode;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.EventBusEvent;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.DialogCallback;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OralMasterFragment extends LazyLoadFragment {

    /**
     * Values for type; loadCourses maps 0, 1 and 2 to the index1, index2 and index3 endpoints.
     */
    public static final int TYPE_INDEX1 = 0;
    public static final int TYPE_INDEX2 = 1;
    public static final int TYPE_INDEX3 = 2;

    private View rootView;
    private LoadDataLayout mLoadDataLayout;
    private ListView listView;
    /**
     * Created in initListView, so it is null until createContentView has run; the load and
     * studyAgain callbacks both use it to refresh rows.
     */
    private com.joanzapata.android.QuickAdapter adapter;

    private int type = TYPE_INDEX1;
    /**
     * Starts empty and is replaced by the server's list on each successful load that returns rows.
     */
    private List<Map<String, Object>> dataList = new ArrayList<>();


    /**
     * 初始化ListView
     */
    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.mListView);
        // convert runs for every row shown, including recycled row views, so bindItem sets every
        // view's state in each branch rather than only changing what differs from the default.
        adapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context, R.layout.study_oral_master_item_v4, dataList) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * 初始化LoadDataLayout
     */
    private void initLoadDataLayout() {
        mLoadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        // A retry repeats the whole load with the current type.
        mLoadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadCourses();
            }
        });
    }

    /**
     * 绑定数据
     */
    private void bindItem(final com.joanzapata.android.BaseAdapterHelper helper, final Map<String, Object> item) {
        // 填充数据
        helper.setText(R.id.lessonTitle, "" + item.get("lessonTitle"));
        // Numeric fields arrive as Double and the int cast truncates, e.g. 2.0 becomes 2. A
        // missing key throws NullPointerException on doubleValue(), and a non-Double value throws
        // ClassCastException.
        int studyStatus = (int) ((Double) item.get("studyStatus")).doubleValue();
        if (studyStatus == 0) {
            // 未学习
            helper.setVisible(R.id.status, false);
            // INVISIBLE rather than GONE keeps the info area's space, so rows keep the same height
            // whatever their status.
            helper.getView(R.id.studyInfo).setVisibility(View.INVISIBLE);
        } else {
            // 已学习或学习中
            helper.getView(R.id.studyInfo).setVisibility(View.VISIBLE);
            helper.setText(R.id.studyDuration, "" + item.get("studyDuration"));
            int progress = (int) ((Double) item.get("progress")).doubleValue();
            helper.setText(R.id.progress, progress + "%");
            helper.setText(R.id.studySum, "" + (int) ((Double) item.get("studySum")).doubleValue());
            // 状态
            helper.setVisible(R.id.status, true);
            // For example, status 1 with progress 40 gets the yellow label, while status 1 with
            // progress 100, or status 2, gets the green one.
            if (studyStatus == 1 && progress < 100) {
                helper.setText(R.id.status, "\u8fdb\u884c\u4e2d");
                helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.yellow));
            } else {
                helper.setText(R.id.status, "\u5df2\u5b8c\u6210");
                helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.green));
            }
        }
        // 查看简介
        helper.setOnClickListener(R.id.toContent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentDialog(item);
            }
        });
        // 查看学习报告
        if (studyStatus == 2) {
            // Only status 2 makes the report button active; every other status gets the gray
            // background and a null listener, which clears a listener left on a recycled row.
            helper.setBackgroundRes(R.id.toLook, R.drawable.bg_btn_yellow_corner);
            helper.setOnClickListener(R.id.toLook, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudyOralStudyTranscript.class);
                    // The report id is passed as an integer string, e.g. 15.0 becomes "15".
                    intent.putExtra("reportId", "" + (int) ((Double) item.get("reportId")).doubleValue());
                    startActivity(intent);
                }
            });
        } else {
            helper.setBackgroundRes(R.id.toLook, R.drawable.bg_btn_gray_corner);
            helper.setOnClickListener(R.id.toLook, null);
        }
        // 开始/继续学习
        int tipType = (int) ((Double) item.get("tipType")).doubleValue();
        // tipType -1 is checked before studyStatus, so it wins over any status and only shows an
        // alert.
        if (tipType == -1) {
            // 未开通
            helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
            helper.setText(R.id.toStudy, "\u5f00\u59cb\u5b66\u4e60");
            helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context).setTitle("\u63d0\u793a\uff1a")
                            .setMessage("\u60a8\u8fd8\u672a\u5f00\u901a\u53e3\u8bed\u5927\u5e08\u8bfe\uff0c\u8bf7\u8054\u7cfb\u60a8\u7684\u6388\u8bfe\u6559\u5e08\u5f00\u901a\u6b64\u8bfe\u7a0b\uff01")
                            .setPositiveButton("\u786e\u5b9a", null).show();
                }
            });
        } else if (studyStatus == 2) {
            // 已完成
            if (tipType == 0) {
                // 用户到期
                helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                // Both status-2 branches use the same green background and label; only the click
                // differs: tipType 0 shows an alert, and any other tipType calls studyAgain.
                helper.setText(R.id.toStudy, "\u518d\u5b66\u4e00\u6b21");
                helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context).setTitle("\u63d0\u793a\uff1a")
                                .setMessage("\u60a8\u7684\u53e3\u8bed\u5927\u5e08\u8bfe\u7a0b\u5df2\u8fc7\u671f\uff0c\u8bf7\u8054\u7cfb\u60a8\u7684\u6240\u5c5e\u6559\u5e08\u5f00\u901a\u8bfe\u7a0b\uff0c\u5373\u53ef\u5b66\u4e60\uff01")
                                .setPositiveButton("\u786e\u5b9a", null).show();
                    }
                });
            } else {
                // 未到期
                helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                helper.setText(R.id.toStudy, "\u518d\u5b66\u4e00\u6b21");
                helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // studyAgain receives the same map object this row was bound from, so its
                        // in-place edits appear when the adapter refreshes.
                        studyAgain(item);
                    }
                });
            }
        } else if (studyStatus == 1) {
            // 学习中或未学习
            if (tipType == 0) {
                // 用户到期
                helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                helper.setText(R.id.toStudy, "\u5f00\u59cb\u5b66\u4e60");
                helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new AlertDialog.Builder(context).setTitle("\u63d0\u793a\uff1a")
                                .setMessage("\u60a8\u7684\u53e3\u8bed\u5927\u5e08\u8bfe\u7a0b\u5df2\u8fc7\u671f\uff0c\u8bf7\u8054\u7cfb\u60a8\u7684\u6240\u5c5e\u6559\u5e08\u5f00\u901a\u8bfe\u7a0b\uff0c\u5373\u53ef\u5b66\u4e60\uff01")
                                .setPositiveButton("\u786e\u5b9a", null).show();
                    }
                });
            } else {
                // 未到期
                int progress = (int) ((Double) item.get("progress")).doubleValue();
                // Progress 0 versus non-zero only changes the button label. Both open
                // StudyOralStudy with the whole map as "dateMap", and the Serializable cast throws
                // if the map's runtime class does not implement it.
                if (progress == 0) {
                    // 未学习
                    helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                    helper.setText(R.id.toStudy, "\u5f00\u59cb\u5b66\u4e60");
                    helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, StudyOralStudy.class);
                            intent.putExtra("dateMap", (Serializable) item);
                            startActivity(intent);
                        }
                    });
                } else {
                    // 已学习
                    helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                    helper.setText(R.id.toStudy, "\u7ee7\u7eed\u5b66\u4e60");
                    helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, StudyOralStudy.class);
                            intent.putExtra("dateMap", (Serializable) item);
                            startActivity(intent);
                        }
                    });
                }
            }
        } else {
            // 未学习
            helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_gray_corner);
            // This branch handles status 0 and any status other than 1 or 2 (when tipType is not
            // -1): the button gets a gray background and its listener is cleared.
            helper.setText(R.id.toStudy, "\u5f00\u59cb\u5b66\u4e60");
            helper.setOnClickListener(R.id.toStudy, null);
        }
    }

    /**
     * 加载数据
     */
    private void loadCourses() {
        String url = "studyOralMaster/index1";
        // A type outside 0–2 keeps the index1 default that the url variable was initialised with.
        if (type == TYPE_INDEX1) {
            url = "studyOralMaster/index1";
        } else if (type == TYPE_INDEX2) {
            url = "studyOralMaster/index2";
        } else if (type == TYPE_INDEX3) {
            url = "studyOralMaster/index3";
        }
        // 正在加载
        mLoadDataLayout.setStatus(LoadDataLayout.LOADING);
        // 获取课程列表
        String fUrl = ApiEndpoints.buildApiUrl(url);
        // Tagged with this fragment, and NO_CACHE makes every load, including retries and event
        // refreshes, go to the network.
        com.lzy.okgo.request.PostRequest req = (com.lzy.okgo.request.PostRequest) ((com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(fUrl).tag(this)).cacheMode(CacheMode.NO_CACHE);
        req.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                // 请求失败
                handleRequestError(mLoadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> data = response.body();
                // Code "0" means success; any other code shows the server message and switches the
                // layout to ERROR.
                if ("0".equals(data.getCode())) {
                    List<Map<String, Object>> dataList = data.getData();
                    // A null or empty list only sets EMPTY; the adapter is not cleared, so rows
                    // from an earlier load stay in it.
                    if (dataList == null || dataList.size() <= 0) {
                        // 无数据
                        mLoadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    } else {
                        // 有数据
                        mLoadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        OralMasterFragment.this.dataList = dataList;
                        // Clearing before addAll makes a reload replace the rows rather than
                        // append to them.
                        adapter.clear();
                        adapter.addAll(OralMasterFragment.this.dataList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // 加载失败
                    ToastUtils.showShortToast(activity, data.getMsg());
                    mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * 再学一次
     */
    private void studyAgain(Map dataMap) {
        if (dataMap == null) {
            return ;
        }
        // planId uses the same truncation, e.g. 7.0 becomes "7"; a missing value throws before any
        // request is sent.
        String planId = "" + (int) ((Double) dataMap.get("planId")).doubleValue();
        // 再学一次
        String fUrl = ApiEndpoints.buildApiUrl("studyOralMaster/studyAgain");
        // This request is tagged with the context, while loadCourses tags its request with the
        // fragment.
        com.lzy.okgo.request.base.Request req = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(fUrl).tag(context);
        req.cacheMode(CacheMode.NO_CACHE);
        req.params("planId", planId);
        req.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                // 请求失败
                ToastUtils.showShortToast(activity, "\u8bf7\u6c42\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
            }
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> data = response.body();
                if ("0".equals(data.getCode())) {
                    // These resets make bindItem take the status-1, progress-0 path: a yellow
                    // label, "0%" and a start button that opens StudyOralStudy. studyStatus and
                    // progress are autoboxed as Double because bindItem casts them to Double.
                    dataMap.put("studyDuration", "00m00s");
                    dataMap.put("studyStatus", 1.0);
                    dataMap.put("progress", 0.0);
                    dataMap.put("reportId", "0");
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtils.showShortToast(activity, data.getMsg());
                }
            }
        });
    }

    /**
     * 显示课程简介Dialog
     */
    private void showContentDialog(Map<String, Object> dataMap) {
        // The custom layout and size are applied only after show(), once the dialog has built its
        // own content, so they replace it instead of being replaced by it.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);	// 外部触摸不隐藏
        // 设置大小
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 自定义内容
        Window window = dialog.getWindow();
        window.setContentView(R.layout.study_oral_master_content_dialog_v4);
        // 关闭
        AliFontIconView toClose = (AliFontIconView) window.findViewById(R.id.toClose);
        toClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 填充内容
        TextView lessonContent = (TextView) window.findViewById(R.id.lessonContent);
        // String concatenation turns a missing "lessonContent" into the text "null" before it
        // reaches isBlank.
        lessonContent.setText(TextUtils2.isBlank("" + dataMap.get("lessonContent")) ? "" : "" + dataMap.get("lessonContent"));
    }

    /**
     * Must be called before the first load, because loadCourses reads type to pick the endpoint. The
     * method returns this so it can be chained after the constructor.
     */
    public OralMasterFragment setType(int type) {
        this.type = type;
        return this;
    }

    @Override
    protected void loadData() {
        // 加载数据
        loadCourses();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the root layout parameters from the XML are not
        // applied to rootView.
        rootView = inflater.inflate(R.layout.study_oral_master_v4, null);

        // 初始化数据加载布局
        initLoadDataLayout();

        // 初始化ListView
        initListView();

        return rootView;
    }

    @Override
    public boolean isLoadingEnabled() {
        return true;
    }

    /**
     * 订阅EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent messageEvent) {
        // Events with any other code are ignored; a reload keeps the current type.
        if (messageEvent.getCode() == 42) {
            // 刷新列表
            loadCourses();
        }
    }

}
