/*
 * Shows a list of phonics lessons for one page type, either study or review, and lets the user
 * view a lesson's text, open its report, or start, continue or redo it. The lazy-load hook and the
 * retry button both call loadList, which posts to the endpoint chosen by pagerType and refills the
 * adapter, while the load layout switches between loading, success, empty and error. bindItem
 * turns each lesson map's studyStatus, progress and tipType into label text, colours and click
 * targets. studyAgain resets one lesson map in place after the server accepts it, and an event
 * with code 39 reloads the list.
 */
package cn.garvevel.phone.page.study_v4.natural;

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

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.OkGo;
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

public class StudyNaturalPhonicsFragment extends LazyLoadFragment {


    /**
     * 本次的页面类型
     */
    public static final String PAGER_TYPE_KEY = "pager_type";
    /**
     * Page type values for setPagerType; loadList treats any value other than PAGER_TYPE_STUDY as
     * review.
     */
    public static final int PAGER_TYPE_STUDY = 1;
    public static final int PAGER_TYPE_REVIEW = 2;


    /**
     * 根布局
     */
    private View rootView;

    /**
     * 会动态改变的布局
     */
    private LoadDataLayout loadDataLayout;
    /**
     * The adapter below is created over dataList, and every later refill goes through the
     * adapter's clear and addAll calls.
     */
    private ListView listView;
    private QuickAdapter<Map<String, Object>> adapter;

    /**
     * 默认进门就是学习
     */
    private int pagerType = PAGER_TYPE_STUDY;
    private List<Map<String, Object>> dataList = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are looked up from this root, so both init methods must run after the inflate.
        rootView = inflater.inflate(R.layout.study_natural_phonics_v4, null);
        initLoadDataLayout();
        initListView();
        return rootView;
    }

    private void initLoadDataLayout() {
        loadDataLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        // Retry reissues the same request, so it uses whatever pagerType is current at the time of
        // the tap.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadList();
            }
        });
    }

    private void initListView() {
        listView = (ListView) rootView.findViewById(R.id.mListView);
        // The adapter's convert step hands each row to bindItem, where all per-row logic lives.
        adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_natural_phonics_item_v4, dataList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final Map<String, Object> item) {
                StudyNaturalPhonicsFragment.this.bindItem(helper, item);
            }
        };
        // 设置adapter
        listView.setAdapter(adapter);
    }

    /**
     * Numeric fields are read with (double) casts, so they must arrive as Double values; a missing
     * key or another type throws here. Rows are recycled, so every branch sets the text,
     * background and listener again instead of relying on defaults.
     */
    private void bindItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        // 1.处理课程的标题
        helper.setText(R.id.lessonTitle, "" + item.get("lessonTitle"));
        // 2.处理的学习的数据
        int studyStatus = (int) ((double) item.get("studyStatus"));
        // Status 0 hides the badge and makes the info block INVISIBLE rather than GONE, so the row
        // keeps its height.
        if (studyStatus == 0) {
            //未学习
            helper.setVisible(R.id.status, false);
            helper.getView(R.id.studyInfo).setVisibility(View.INVISIBLE);
        } else {
            helper.getView(R.id.studyInfo).setVisibility(View.VISIBLE);
            helper.setText(R.id.studyDuration, "" + item.get("studyDuration"));
            int progress = (int) ((double) item.get("progress"));
            helper.setText(R.id.progress, progress + "%");
            helper.setText(R.id.studySum, "" + ((int) (double) item.get("studySum")));
            helper.setVisible(R.id.status, true);
            // With status 1 and progress 40 the badge reads in progress on yellow; status 1 with
            // progress 100, or status 2, reads completed on green.
            if (studyStatus == 1 && progress < 100) {
                helper.setText(R.id.status, "进行中");
                helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.yellow));
            } else {
                helper.setText(R.id.status, "已完成");
                helper.setBackgroundColor(R.id.status, getResources().getColor(R.color.green));
            }
        }
        // 3.点击内容
        helper.setOnClickListener(R.id.toContent, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContentDialog(item);
            }
        });
        // 4.点击报告
        if (studyStatus == 2) {
            helper.setBackgroundRes(R.id.toLook, R.drawable.bg_btn_yellow_corner);
            helper.setOnClickListener(R.id.toLook, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, StudyNaturalStudyTranscript.class);
                    intent.putExtra("reportId", "" + (int) (double) item.get("reportId"));
                    startActivity(intent);
                }
            });
        } else {
            helper.setBackgroundRes(R.id.toLook, R.drawable.bg_btn_gray_corner);
            // The listener is cleared because a recycled row could still hold a click handler from
            // a completed lesson.
            helper.setOnClickListener(R.id.toLook, null);
        }
        // 5.学习
        int tipType = (int) (double) item.get("tipType");
        // tipType -1 wins over every studyStatus and shows the not-opened notice; a tipType of 0
        // shows the expired notice for status 1 or 2.
        if (tipType == -1) {
            helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
            helper.setText(R.id.toStudy, "开始学习");
            helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setTitle("提示：")
                            .setMessage("您还未开通自然拼读课，请联系您的授课教师开通此课程！")
                            .setPositiveButton("确定", null)
                            .show();
                }
            });
        } else {
            // A completed lesson with a usable tipType offers a redo, which goes through
            // studyAgain and not straight to the study screen.
            if (studyStatus == 2) {
                if (tipType == 0) {
                    helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                    helper.setText(R.id.toStudy, "再学一次");
                    helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的自然拼读课程已过期，请联系您的所属教师开通课程，即可学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    });
                } else {
                    helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                    helper.setText(R.id.toStudy, "再学一次");
                    helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            studyAgain(item);
                        }
                    });
                }
            } else if (studyStatus == 1) {
                if (tipType == 0) {
                    helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                    helper.setText(R.id.toStudy, "开始学习");
                    helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示：")
                                    .setMessage("您的自然拼读课程已过期，请联系您的所属教师开通课程，即可学习！")
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    });
                } else {
                    // Progress only changes the label here: 0 gives start, anything else gives
                    // continue, and both open the same screen with the whole row map.
                    int progress = (int) (double) item.get("progress");
                    if (progress == 0) {
                        helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                        helper.setText(R.id.toStudy, "开始学习");
                        helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, StudyPictureBookStudy.class);
                                // The row map itself is passed as the extra, so the target screen
                                // receives every field the server sent for this lesson.
                                intent.putExtra("dateMap", (Serializable) item);
                                startActivity(intent);
                            }
                        });
                    } else {
                        helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_green_corner);
                        helper.setText(R.id.toStudy, "继续学习");
                        helper.setOnClickListener(R.id.toStudy, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, StudyPictureBookStudy.class);
                                intent.putExtra("dateMap", (Serializable) item);
                                startActivity(intent);
                            }
                        });
                    }
                }
            } else {
                // Any other studyStatus, such as 0, gets a gray button with no listener.
                helper.setBackgroundRes(R.id.toStudy, R.drawable.bg_btn_gray_corner);
                helper.setText(R.id.toStudy, "开始学习");
                helper.setOnClickListener(R.id.toStudy, null);
            }
        }
    }

    /**
     * 再学一次
     */
    private void studyAgain(final Map dataMap) {
        if (dataMap != null) {
            // planId must be numeric in the map; 12.0 becomes the string "12" through the int
            // cast.
            String planId = "" + (int) (double) dataMap.get("planId");
            // The request is tagged with the context, while loadList tags its request with the
            // fragment.
            com.lzy.okgo.request.base.Request request = (com.lzy.okgo.request.PostRequest) OkGo.post(ApiEndpoints.buildApiUrl("studyNaturalPhonics/studyAgain")).tag(context);
            request.cacheMode(CacheMode.NO_CACHE);
            request.params("planId", planId);
            // The dialog callback is built with the context, and failures only show a toast
            // without touching the list.
            request.execute(new DialogCallback<Resp<Map<String, Object>>>(context) {
                @Override
                public void onError(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    ToastUtils.showShortToast(app, "请求失败，请重试");
                }

                @Override
                public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String, Object>>> response) {
                    Resp<Map<String, Object>> resp = response.body();
                    // Code "0" marks success here as in loadList; any other code shows the server
                    // message and leaves the row unchanged.
                    if ("0".equals(resp.getCode())) {
                        // 本地数据修改
                        dataMap.put("studyDuration", "00m00s");
                        dataMap.put("studyStatus", 1d);
                        dataMap.put("progress", 0d);
                        // reportId is stored as a String here, which is only safe while the status
                        // stays 1, since bindItem casts reportId only for status 2.
                        dataMap.put("reportId", "0");
                        // The map is the same object the adapter holds, so redrawing is enough to
                        // show the reset.
                        adapter.notifyDataSetChanged();
                    } else {
                        ToastUtils.showShortToast(app, resp.getMsg());
                    }
                }
            });
        }
    }

    /**
     * 查看课程内容
     */
    private void showContentDialog(Map<String, Object> dataMap) {
        // show() runs before the content is set, so that setContentView on the window replaces the
        // layout the AlertDialog installs when it is shown.
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Outside touches do not close the dialog, so the close icon is the way to dismiss it
        // apart from the back key.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.study_natural_phonics_content_dialog_v4);
        // 关闭
        AliFontIconView toClose = (AliFontIconView) window.findViewById(R.id.toClose);
        toClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // 文本内容
        TextView lessonContent = (TextView) window.findViewById(R.id.lessonContent);
        // The concatenation turns a missing value into the text "null" before the blank check
        // runs.
        String content = ("" + dataMap.get("lessonContent"));
        lessonContent.setText(TextUtils2.isBlank(content) ? "" : content);
    }


    /**
     * 按页面类型加载列表数据
     */
    private void loadList() {
        // Picks index1 for the study page and index2 for any other page type.
        String url;
        if (pagerType == PAGER_TYPE_STUDY) {
            url = "studyNaturalPhonics/index1";
        } else {
            url = "studyNaturalPhonics/index2";
        }
        // The loading state is set before the request, so a retry also shows the spinner again.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.PostRequest request = (com.lzy.okgo.request.PostRequest) OkGo.post(ApiEndpoints.buildApiUrl(url)).tag(this);
        request.cacheMode(CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                // Network and parse failures go to the shared handler with this layout, which
                // decides the error view.
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                if ("0".equals(resp.getCode())) {
                    List<Map<String, Object>> data = resp.getData();
                    // A null or empty list shows the empty state and leaves the previous rows in
                    // the adapter.
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                        // The field is replaced by the response list, while the adapter is
                        // refilled through clear and addAll.
                        dataList = data;
                        adapter.clear();
                        adapter.addAll(dataList);
                        adapter.notifyDataSetChanged();
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    // A non-zero code both toasts the server message and switches to the error
                    // state, so retry stays available.
                    ToastUtils.showShortToast(app, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    /**
     * Returns this so it can be chained after construction; it has to be called before the first
     * load, because loadList reads pagerType when the request is sent.
     */
    public StudyNaturalPhonicsFragment setPagerType(int pagerType) {
        this.pagerType = pagerType;
        return this;
    }

    /**
     * The lazy-load hook from the base class is the first entry into loadList, so nothing is
     * requested in createContentView.
     */
    @Override
    protected void loadData() {
        // 加载数据
        loadList();
    }

    /**
     * Runs on the main thread because loadList changes views. Only code 39 reloads, and every
     * other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusEvent event) {
        if (event.getCode() == 39) {
            // 重新加载数据
            loadList();
        }
    }

    /**
     * Returns true unconditionally to the base class's loading hook.
     */
    @Override
    public boolean isLoadingEnabled() {
        return true;
    }
}
