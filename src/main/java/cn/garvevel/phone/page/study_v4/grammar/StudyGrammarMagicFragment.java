/*
 * Shows a paged grid of third-level grammar lessons for one level. loadData runs loadIndex, which
 * reads the course id, the current second-level grammar id, the bookmark label, the expiry and
 * refund flags and the first page of lessons. Later pages, and lessons for a second-level category
 * picked in GrammarSelectWindow, come from loadLessons. Both loaders share currentPage,
 * noMoreData, lessonList and requestSeq, and each reset bumps requestSeq so callbacks from an
 * older load drop their results. createContentView must bind every view before any load runs.
 */
package cn.garvevel.phone.page.study_v4.grammar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.study_v4.common.GrammarSelectWindow;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StudyGrammarMagicFragment extends LazyLoadFragment {

    /**
     * Values for level, which defaults to TYPE_ONE. It is sent as the "level" request parameter
     * and passed on to GrammarSelectWindow and the video activity.
     */
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;

    private View rootView;
    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private GridView gridView;
    private QuickAdapter lessonAdapter;
    /**
     * Set only by loadIndex, as an integer rendered to text. The value "0" means the course is not
     * opened yet.
     */
    private String studyCourseId;
    private String grammarTwoId; ////语法二级目录ID

    private Map<String, Object> selectedOneMap; ////选择的一级语法
    private Map<String, Object> selectedTwoMap; ////选择的二级语法

    /**
     * Null until initSelectLesson binds them from rootView.
     */
    private TextView selectLessonText = null;
    private LinearLayout toSelectLessonLayout = null;

    private int level = TYPE_ONE;
    /**
     * Both are filled only by a successful loadIndex. A courseStatus below zero or an isExpired of
     * 1 blocks opening a lesson.
     */
    private int courseStatus = 0;
    private int isExpired = 0;

    /**
     * Kept in step with the adapter's own list: every add and clear is applied to both, because
     * item clicks read lessonList by grid position.
     */
    private List<Map<String, Object>> lessonList = new ArrayList<Map<String, Object>>();
    /**
     * The next page to request. It advances only after a successful response that is not the last
     * page.
     */
    private int currentPage = 1;
    /**
     * Becomes true once a response's total_page equals currentPage, and the load-more listener
     * then stops requesting.
     */
    private boolean noMoreData = false;
    /** Bumped on every reset so that responses from earlier loads are ignored. */
    private int requestSeq = 0;

    private void initListView() {
        gridView = rootView.findViewById(R.id.mListView);
        lessonAdapter = new QuickAdapter<Map<String, Object>>(context, R.layout.study_grammar_item_v4, lessonList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                convertItem(helper, item);
            }
        };
        gridView.setAdapter(lessonAdapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // Load-more always goes through loadLessons, even when the first page came from
                // loadIndex, so it pages with the grammarTwoId that the index response set.
                if(!noMoreData) {
                    loadLessons(false);
                }
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The checks run in order: refund first, then expiry, then a course that is not
                // opened. The video screen opens only when all three pass.
                if(courseStatus < 0) {
                    new AlertDialog.Builder(context)
                            .setTitle("提示：")
                            .setMessage("您的课程已退款，暂无法学习！")
                            .setPositiveButton("确定", null)
                            .show();
                } else if(isExpired == 1) {
                    new AlertDialog.Builder(context)
                            .setTitle("提示：")
                            .setMessage("您的课程已过期，请及时开通新课程，过期课程将与新课程有效学习时间相同！")
                            .setPositiveButton("确定", null)
                            .show();
                } else if("0".equals(studyCourseId)) {
                    new AlertDialog.Builder(context)
                            .setTitle("提示：")
                            .setMessage("您的还未开通本课程，请联系您的所属教师开通课程，即可学习！")
                            .setNegativeButton("确定", null).setCancelable(false)
                            .show();
                } else {
                    Map<String, Object> map = lessonList.get(position);
                    Intent intent = new Intent(context, StudyGrammarVideoActivity.class);
                    intent.putExtra("studyCourseId", studyCourseId);
                    // The cast needs the concrete map parsed from JSON to be Serializable, or it
                    // throws ClassCastException.
                    intent.putExtra("data", (Serializable) map);
                    intent.putExtra("level", level);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 选择课程目录
     */
    private void initSelectLesson() {
        selectLessonText = rootView.findViewById(R.id.selectLesson);
        toSelectLessonLayout = rootView.findViewById(R.id.toSelectLesson);
        toSelectLessonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // JSON numbers arrive as Double, so the id is unboxed to double and then narrowed
                // to int. The value is -1 while nothing is selected, which is the case before the
                // first pick, because loadIndex never fills these maps.
                int oneId = selectedOneMap!=null ? (int) (double) selectedOneMap.get("id") : -1;
                int twoId = selectedTwoMap!=null ? (int) (double) selectedTwoMap.get("id") : -1;
                final GrammarSelectWindow window = new GrammarSelectWindow(activity, level, oneId, twoId);
                window.toggle(activity.getWindow().getDecorView());
                window.setOnSelectedListener(new GrammarSelectWindow.GrammarSelectListener() {

                    @Override
                    public void onSelected(Map<String, Object> oneMap, Map<String, Object> twoMap) {
                        window.dismiss();
                        selectedOneMap = oneMap;
                        selectedTwoMap = twoMap;
                        // Turns the numeric id into text, for example 12.0 becomes 12 and then
                        // "12", which loadLessons sends as grammarTwoId.
                        grammarTwoId = (int)(double)twoMap.get("id")+"";
                        selectLessonText.setText(selectedOneMap.get("oneName")+">"+selectedTwoMap.get("twoName"));
                        // A fresh load, so the old list and page state are discarded and the
                        // stale-response guard advances.
                        loadLessons(true);
                    }
                });
            }
        });
    }

    private void initLoadLayout() {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {

            @Override
            public void onRetry(View view, int status) {
                // Retry always restarts from the index endpoint, even when the failed request came
                // from loadLessons.
                loadIndex(true);
            }
        });
    }

    private void convertItem(BaseAdapterHelper helper, Map<String, Object> item) {
        helper.setText(R.id.lessonTitle, item.get("threeName") + "");

        ImageView imageView = (ImageView) helper.getView(R.id.bookImage);
        // Two columns: half the screen width minus 15dp, with the height kept at 180/320 of the
        // width. Example: a 1080px screen at density 3 gives 540 - 45 = 495px wide and 495*180/320
        // = 278px tall after integer division.
        final int imgWidth = StatusBarUtil.getScreenWidth(activity) / 2 - StatusBarUtil.dp2px(activity, 15.0F);
        int imgHeight = imgWidth * 180 / 320;
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width=imgWidth;
        layoutParams.height=imgHeight;
        imageView.setLayoutParams(layoutParams);

        String imgUrl = ApiEndpoints.buildWebUrl(item.get("videoImage") + "");
        //加载网络图片
        if(!TextUtils2.isBlank(imgUrl)) {
            GlideApp
                    .with(this)
                    .load(imgUrl)
                    .placeholder(R.mipmap.default_image_rect)
                    .error(R.mipmap.default_image_rect)
                    .into(imageView);
        }
    }

    private void loadLessons(boolean isNew) {
        if(isNew) {
            // Invalidates callbacks still pending from earlier loads, because each callback
            // compares its captured seq with this counter.
            requestSeq++;
            currentPage = 1;
            noMoreData = false;
            lessonList.clear();
            lessonAdapter.clear();
            lessonAdapter.notifyDataSetChanged();
        }
        // Captured per request. Page loads that do not reset share the current value, so they are
        // still accepted.
        final int seq = requestSeq;
        //全局加载
        if(currentPage == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyMagicGrammar/findThree"))
                .tag(this)
                .params("level", level)
                .params("grammarTwoId", grammarTwoId)
                .params("page", String.valueOf(currentPage))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        // onFinish also runs for stale responses, so the refresh header and footer
                        // always stop spinning.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        if(seq != requestSeq) return;
                        // A first-page failure shows the error state in loadDataLayout. Later
                        // pages pass null and keep the lessons already shown.
                        if(currentPage == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        if(seq != requestSeq) return;
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> map = resp.getData();
                            // A null or empty data map leaves the list, the page counter and the
                            // layout state as they were.
                            if(map != null && map.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                // total_page also arrives as a Double and is narrowed to int.
                                int total_page = (int)(double)map.get("total_page");
                                ArrayList<Map<String, Object>> mediaList = (ArrayList<Map<String, Object>>) map.get("data");
                                if(mediaList != null && mediaList.size() > 0) {
                                    lessonList.addAll(mediaList);
                                    lessonAdapter.addAll(mediaList);
                                    lessonAdapter.notifyDataSetChanged();
                                } else if(currentPage == 1) {
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    refreshLayout.finishRefresh();//没有数据也标记请求结束
                                    return;
                                }
                                // Exact equality against the page just loaded. Example with
                                // total_page 3: page 1 moves currentPage to 2, page 2 moves it to
                                // 3, and page 3 sets noMoreData.
                                if(total_page == currentPage) {
                                    noMoreData = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);//标记加载结束
                                } else {
                                    currentPage++;
                                    refreshLayout.setNoMoreData(false);//标记本次加载成功
                                }
                            }
                        } else {
                            // A non-"0" code shows the server message. Only a first-page failure
                            // switches the layout to its error state.
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if(currentPage == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    /**
     * Same paging and stale-response rules as loadLessons, but it calls the index endpoint without
     * grammarTwoId. Before reading the nested lesson page it records the course id, the grammar id
     * and the course flags.
     */
    private void loadIndex(boolean isNew) {
        if(isNew) {
            requestSeq++;
            currentPage = 1;
            noMoreData = false;
            lessonList.clear();
            lessonAdapter.clear();
            lessonAdapter.notifyDataSetChanged();
        }
        final int seq = requestSeq;
        //全局加载
        if(currentPage == 1) {
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }
        com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studyMagicGrammar/index"))
                .tag(this)
                .params("level", level)
                .params("page", String.valueOf(currentPage))
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onFinish() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        if(seq != requestSeq) return;
                        if(currentPage == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        if(seq != requestSeq) return;
                        Resp<Map<String, Object>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> map = resp.getData();
                            if(map != null && map.size() > 0) {
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // A "0" course id ends here with the empty state, so grammarTwoId,
                                // the bookmark and the course flags are not updated.
                                studyCourseId = (int)(double)map.get("studyCourseId")+"";
                                if("0".equals(studyCourseId)) {
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    return;
                                }
                                // Likewise, with no current second-level grammar there is no
                                // lesson list to show.
                                grammarTwoId = (int)(double)map.get("grammarTwoId")+"";
                                if("0".equals(grammarTwoId)) {
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    return;
                                }

                                // A blank bookmark falls back to a prompt asking the user to pick
                                // a course.
                                selectLessonText.setText(TextUtils2.isBlank(map.get("bookmark")+"")?"请选择课程...":map.get("bookmark")+"");
                                isExpired = (int)(double)map.get("isExpired");////课程是否过期
                                courseStatus = (int)(double)map.get("courseStatus");////课程状态，小于0表示已退款
                                // The nested map has the same total_page and data shape that
                                // findThree returns.
                                Map<String, Object> grammarThrees = (Map<String, Object>) map.get("grammarThrees");

                                if(grammarThrees != null && grammarThrees.size() > 0) {
                                    int total_page = (int)(double)grammarThrees.get("total_page");
                                    ArrayList<Map<String, Object>> mediaList = (ArrayList<Map<String, Object>>) grammarThrees.get("data");
                                    if(mediaList != null && mediaList.size() > 0) {
                                        lessonList.addAll(mediaList);
                                        lessonAdapter.addAll(mediaList);
                                        lessonAdapter.notifyDataSetChanged();
                                    } else if(currentPage == 1) {
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();//没有数据也标记请求结束
                                        return;
                                    }
                                    if(total_page == currentPage) {
                                        noMoreData = true;
                                        refreshLayout.finishRefresh();
                                        refreshLayout.setNoMoreData(true);//标记加载结束
                                    } else {
                                        currentPage++;
                                        refreshLayout.setNoMoreData(false);//标记本次加载成功
                                    }
                                } else {
                                    // A missing or empty nested page shows the empty state without
                                    // touching the paging fields.
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if(currentPage == 1) {
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });
    }

    /**
     * Returns this for chaining. It must run before loadData, because the loaders read level when
     * they build each request.
     */
    public StudyGrammarMagicFragment setLevel(int level) {
        this.level = level;
        return this;
    }

    @Override
    protected void loadData() {
        // Always starts with a full reset through the index endpoint.
        loadIndex(true);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The three init calls that follow bind every view that the
        // loaders and click handlers use.
        rootView = inflater.inflate(R.layout.study_grammar_magic_v4, null);
        initLoadLayout();
        initSelectLesson();
        initListView();
        return rootView;
    }


}
