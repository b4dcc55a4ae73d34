/*
 * Shows a student's wrong exam questions by question type and sub-tab, loads them page by page
 * from the server into a RecyclerView, and keeps a basket of picked questions for each type.
 * Choosing a type (the built-in grammar type or one from the popup) goes through setQuestionType
 * to loadTabsForType, which builds the tabs or fetches them. setTabs then rebuilds the TabLayout,
 * and selecting a tab sets currentModel and calls loadQuestions(true). loadQuestions shares page,
 * loadSeq and reachedEnd with the load-more listener, and uses loadSeq to drop replies from
 * requests made before the last reset. Adding a question runs flyToCart's ball animation and then
 * addToCart, removeFromCart undoes it, and refreshCartButton sets a cart control to match
 * cartItems.
 */
package cn.garvevel.phone.page.examError_v4;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.examerror.adapter.ExamErrorAdapter;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.page.examError_v4.questionType.QuestionTypeMoreDialog;
import cn.garvevel.phone.page.examError_v4.questionType.QuestionTypePopup;
import cn.garvevel.phone.ui.AliFontIconView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AliyunPlayerManager;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TabUtils;
import cn.garvevel.phone.util.ToastUtils;

import com.google.android.material.tabs.TabLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Views are looked up by the init methods called from onCreateView, so every method below assumes
 * rootView is inflated and those methods have already run.
 */
public class ExamErrorFragment extends BaseFragment {
    private View rootView;

    private View fakeStatusBar;

    private LinearLayout changeTypeLayout;
    private AliFontIconView typeIcon;
    private TextView typeNameText;
    /**
     * Selected question type map; its id is held as a Double, and 9999 selects the grammar
     * endpoint, the search bar and the fixed single tab.
     */
    private Map<String,Object> currentType;
    /**
     * Map of the selected tab, taken from tabList by tab position; supplies the id sent as
     * questionNameId, plus the qname, modelName and description copied into rows and the title.
     */
    private Map<String,Object> currentModel;
    private LinearLayout searchLayout;
    private EditText searchInput;
    private AliFontIconView searchIcon;

    private LoadDataLayout typeLoadLayout;
    /**
     * Holds the tabs in the same order as the TabLayout, so a tab position indexes straight into
     * this list; also handed to the more dialog.
     */
    private List<Map<String, Object>> tabList;
    private TabLayout tabLayout;
    private FrameLayout moreButton;

    private LoadDataLayout questionLoadLayout;
    private TextView questionTitle;
    private RecyclerView recyclerView;
    private ExamErrorAdapter adapter;
    private SmartRefreshLayout refreshLayout;
    /**
     * Next page to request, starting at 1; advanced only after a successful page that is not the
     * last one.
     */
    private int page = 1;
    /**
     * Bumped on every reset; each request captures it, and a reply whose captured value no longer
     * matches is ignored. Example: page 2 of tab A is in flight with seq 3, the user picks tab B
     * so loadSeq becomes 4, and A's late reply is dropped instead of being added to B's list.
     */
    private int loadSeq = 0;

    //加入试题篮
    private TextView cartCountText;
    private FrameLayout cartButton;
    //设置根布局
    private FrameLayout questionContainer;
    /**
     * Built fresh for each flight and read by the update listener to turn an animated distance
     * into a point.
     */
    private PathMeasure pathMeasure;
    private float[] flyPosition = new float[2];//设置飞出去小球的坐标

    //存储购物车数据
    public Map<String, List<Map<String, Object>>> cartItems = new HashMap<>();

    /**
     * Set when total_page equals the page just loaded; the load-more listener checks it, and only
     * a refresh clears it.
     */
    private boolean reachedEnd = false;//是否到最后一页

    /**
     * Public so other objects can set it; onHiddenChanged puts it back to -1 and redraws the list.
     */
    public int selectedTabIndex = -1;

    /**
     * Animates a small ball from sourceView to the cart badge and only then calls addToCart, so
     * cartItems changes after the flight ends; typeKey picks the cart list and is passed through
     * unchanged.
     */
    private void flyToCart(final View sourceView,final LinearLayout cartLayout,final Map<String, Object> question,String typeKey) {
        //要飞出去的View（一般为ImageView）
        final ImageView target = new ImageView(context);
        //设置图片（小球）
        target.setImageResource(R.drawable.shape_red);
        //设置上面图片大小
        int w = StatusBarUtil.dp2px(context, 15.0f);
        // The ball is added with no gravity or margins, so it sits at the container's top-left and
        // its translation equals a position in container coordinates.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(w, w);
        //添加View到根布局question_rel
        questionContainer.addView(target, params);

        // 获取容器位置
        int[] containerLoc = new int[2];
        questionContainer.getLocationInWindow(containerLoc);

        // 获取源View位置（图片）
        int[] sourceLoc = new int[2];
        sourceView.getLocationInWindow(sourceLoc);

        // 获取目标View位置（购物车数量）
        int[] destinationLoc = new int[2];
        cartCountText.getLocationInWindow(destinationLoc);

        // 计算实际坐标（转换为容器坐标）
        float startX = sourceLoc[0] - containerLoc[0];
        float startY = sourceLoc[1] - containerLoc[1];
        // Example: container at (0, 200), source at (300, 900) and badge at (40, 1500) give a
        // start of (300, 700) and an end of (40, 1300).
        float endX = destinationLoc[0] - containerLoc[0];
        float endY = destinationLoc[1] - containerLoc[1];
        Path path = new Path();
        path.moveTo(startX, startY);
        // 构建路径
        float controlX = (startX + endX) / 2;
        float controlY = startY; // 控制点取起点高度

        // The control point sits halfway across at the start height, so the ball moves mostly
        // sideways first and then curves toward the badge; with the numbers above the control
        // point is (170, 700).
        path.quadTo(controlX, controlY, endX, endY);

        //计算path路径，移动的坐标在path上
        pathMeasure = new PathMeasure(path, false);
        // 创建动画
        ValueAnimator anim = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        anim.setDuration(500); // 设置时长
        anim.setInterpolator(new LinearInterpolator()); // 设置插值器

        // 设置动画更新监听
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is a distance along the path; with the linear interpolator
                // the ball moves at a steady speed over the 500 ms, and getPosTan writes the point
                // at that distance into flyPosition.
                float value = (Float) animation.getAnimatedValue();
                // 计算当前点的坐标
                pathMeasure.getPosTan(value, flyPosition, null);
                target.setTranslationX(flyPosition[0]);
                target.setTranslationY(flyPosition[1]);
            }
        });
        // Both the row's control and the cart button are disabled during the flight, so the row
        // cannot start a second flight and the cart dialog cannot open before the question is
        // added.
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // 动画开始前禁用按钮
                cartLayout.setEnabled(false);
                cartButton.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // 从容器移除动画View
                questionContainer.removeView(target);
                // The ball is removed before the controls are re-enabled and addToCart runs, which
                // then switches the row's control to remove mode.
                cartLayout.setEnabled(true);
                cartButton.setEnabled(true);
                addToCart(sourceView,cartLayout,question,typeKey);
            }

            @Override
            public void onAnimationCancel(Animator animation) { }

            @Override
            public void onAnimationRepeat(Animator animation) { }
        });
        anim.start();
    }

    /**
     * Fetches one page of wrong questions for currentType and currentModel and appends it to the
     * adapter. With reFresh true it restarts from page 1 and empties the list first; with false it
     * asks for the stored next page. Audio is stopped and the video player released on every call,
     * load-more included.
     */
    private void  loadQuestions(boolean reFresh) {
        // 释放之前的播放器资源
        AudioPlayer.getInstance().stop();
        AliyunPlayerManager.getInstance().release();

        // Ids arrive as Double, hence the cast; 9999 is the id addGrammarType gives the grammar
        // type, and it switches to the grammar endpoint.
        int qtypeId = ((Double) currentType.get("id")).intValue();
        String url = "studentExamError/errorQuestion";
        if(qtypeId == 9999){
            url = "studentExamError/grammarErrorQuestion";
        }
        if(reFresh){
            page = 1;
            // Bumping loadSeq here makes any reply still pending from before this reset stale.
            loadSeq++;
            reachedEnd = false;
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Only the first page covers the list with the loading state; later pages rely on the
        // load-more footer.
        if(page==1){
            questionLoadLayout.setStatus(LoadDataLayout.LOADING);
        }
        com.lzy.okgo.request.base.Request httpRequest = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl(url))
                .tag(context); // 用来区别请求该接口的管理类
        //设置缓存模式
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpRequest.params("page",String.valueOf(page));
        // The grammar type sends the search box text as the filter; other types send the selected
        // tab's id and do not send the search text.
        if(qtypeId==9999){
            httpRequest.params("modelName", "SelectOne");
            httpRequest.params("grammarTag", searchInput.getText().toString());
        } else {
            httpRequest.params("questionNameId",((Double) currentModel.get("id")).intValue());
        }
        // Captured now so the callbacks can tell whether a reset happened while this request was
        // out.
        final int seq = loadSeq;
        httpRequest.execute(new JsonCallback<Resp<Map<String,Object>>>(context) {
            // Runs for stale replies too, ending both the refresh and the load-more spinners.
            @Override
            public void onFinish() {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(final com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                if (seq != loadSeq) {
                    return;
                }

                // Only a failure on the first page passes the load layout; later pages pass null,
                // and the rows already loaded are not touched here.
                if(page==1){
                    handleRequestError(questionLoadLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                if (seq != loadSeq) {
                    return;
                }
                Resp<Map<String,Object>> body = response.body();

                String code = body.getCode();
                // A code of "0" means success; any other code shows the server message and, on
                // page 1, the error state.
                if ("0".equals(code)) {

                    Map<String,Object> data = body.getData();
                    // An empty or missing data map changes nothing here, including page and
                    // reachedEnd.
                    if(data!=null&&data.size()>0){

                        questionLoadLayout.setStatus(LoadDataLayout.SUCCESS);
                        // total_page is the server's page count, compared with page below to
                        // detect the last page.
                        int maxPage = ((Double) data.get("total_page")).intValue();
                        ArrayList<Map<String,Object>> items = (ArrayList<Map<String,Object>>)data.get("data");
                        if(items!=null&&items.size()>0){
                            for (int i = 0; i < items.size(); i++) {
                                // Each row is tagged with the current model and type so the
                                // adapter and cart can read them per item. Rows from a request
                                // made before the last reset are dropped above.
                                items.get(i).put("qnameStr", currentModel.get("qname"));
                                items.get(i).put("modelName", currentModel.get("modelName"));
                                items.get(i).put("qtypeId", currentType.get("id"));
                            }
                            Logger.d(items);

                            // The title and the adapter's type name are reset from currentModel on
                            // every page.
                            questionTitle.setText("" + currentModel.get("description"));
                            adapter.setTypeName("" + currentModel.get("modelName"));
                            adapter.addItems(items);
                            adapter.notifyDataSetChanged();

                        } else if(page==1){
                            // An empty first page shows the empty state and returns before the
                            // paging check; an empty later page falls through to it.
                            questionLoadLayout.setStatus(LoadDataLayout.EMPTY);
                            refreshLayout.finishRefresh();
                            return;
                        }

                        // Example with total_page 3: the replies for pages 1 and 2 advance page to
                        // 2 and then 3; the reply for page 3 matches, sets reachedEnd and tells
                        // the layout there is no more data, and page stays 3.
                        if(maxPage == page){
                            reachedEnd = true;
                            refreshLayout.finishRefresh();
                            refreshLayout.setNoMoreData(true);
                        }else {
                            page ++;
                            refreshLayout.setNoMoreData(false);
                        }
                    }

                } else {
                    ToastUtils.showShortToast(context, body.getMsg());
                    if (page == 1) {
                        questionLoadLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    //初始化购物车按钮
    private void initCartButton(){
        // cartCountText and questionContainer found here are also used by flyToCart and
        // updateCartCount.
        cartButton = (FrameLayout) rootView.findViewById(R.id.toOpenErrorCart);
        cartCountText = (TextView) rootView.findViewById(R.id.questionNum);
        questionContainer = rootView.findViewById(R.id.questionRel); // 获取根布局
        cartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 创建对话框并显示
                ErrorExamCartDialog dialog = new ErrorExamCartDialog(context, R.style.Dialog,ExamErrorFragment.this,""+ currentModel.get("modelName"));
                dialog.showDialog();
                // Sized after showing: full screen width by four fifths of the height, computed in
                // integer steps, so a 1920 px screen gives 1920/5*4 = 1536.
                dialog.setDialogSize(StatusBarUtil.getScreenWidth(activity),StatusBarUtil.getScreenHeight(activity)/5*4);
                dialog.setDismissCallback(new ErrorExamCartDialog.DismissListener() {
                    @Override
                    public void onDismiss(boolean isChanged) {
                        // The badge is recounted on every dismiss; the list is redrawn only when
                        // the dialog reports a change, so the rows are rebound.
                        updateCartCount();
                        if(isChanged) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }
    //初始化试题列表
    private void initQuestionList(){
        questionLoadLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout02);
        //加载错误，点击重试
        questionLoadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v,  int status) {
                // Retry restarts from page 1 with a fresh loadSeq.
                loadQuestions(true);
            }
        });
        questionTitle = (TextView) rootView.findViewById(R.id.questionTile);
        recyclerView = rootView.findViewById(R.id.mRecyclerView);
        adapter =new ExamErrorAdapter(context,ExamErrorFragment.this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);//这里用线性显示 类似于listview;

        recyclerView.setHasFixedSize(true);
        refreshLayout = rootView.findViewById(R.id.mSmartRefreshLayout);
        // SmartRefreshLayout设置
        refreshLayout.setEnableRefresh(false); // 禁用下拉刷新
        refreshLayout.setEnableLoadMore(true);            // 启用上拉加载

        // 设置加载更多监听
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                // 检查是否已经到达最后一页
                if (!reachedEnd) {
                    loadQuestions(false);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }
    //语法专项
    private void addGrammarType(){
        // Builds the grammar type locally instead of loading it; the id is the Double 9999.0 so
        // the (Double) casts elsewhere succeed and the 9999 checks match.
        Map<String,Object> map = new HashMap<>();
        map.put("iconFont","&#xe605;");
        map.put("typeName","语法专项课");
        map.put("id",9999.0);

        // Selecting it starts the tab build and the first question load, so the list and adapter
        // must already exist.
        setQuestionType(map);
    }
    //初始化tabs部分
    private void initTabs(){
        // 初始化加载状态布局
        typeLoadLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout01);
        //加载错误，点击重试
        typeLoadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Retry reloads the tabs of the current type, re-running either the grammar branch
                // or the request.
                loadTabsForType(currentType);
            }
        });
        // 设置“更多”按钮点击事件
        moreButton = (FrameLayout) rootView.findViewById(R.id.toMore);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens with the current tabList, so each entry lines up with a tab position.
                QuestionTypeMoreDialog questionTypeMoreDialog = QuestionTypeMoreDialog.newInstance();
                questionTypeMoreDialog.setDataList(tabList);
                questionTypeMoreDialog.show(getChildFragmentManager(), "CHANNEL");
                questionTypeMoreDialog.setOnChannelClickListener(new QuestionTypeMoreDialog.OnChannelClickListener() {
                    @Override
                    public void onChannelClick(int id) {
                        // The dialog reports a tab position; selecting that tab fires
                        // onTabSelected, which loads its questions.
                        tabLayout.getTabAt(id).select();
                    }
                });
            }
        });

        // 初始化TabLayout
        tabLayout = (TabLayout) rootView.findViewById(R.id.mTabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Reselecting the current tab does nothing, so it does not reload.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // 将oldTab设置为普通样式
                View oldTabView = tab.getCustomView();
                if (oldTabView != null) {
                    TextView oldTitle = oldTabView.findViewById(R.id.title);
                    // Typeface.create with NORMAL undoes the bold set on selection; the green
                    // marker views are made invisible rather than gone, so they keep their space
                    // in the tab.
                    oldTitle.setTypeface(Typeface.create(oldTitle.getTypeface(), Typeface.NORMAL), 0);
                    oldTitle.invalidate();
                    oldTitle.setTextColor(getResources().getColor(R.color.text_grey));
                    oldTabView.findViewById(R.id.greenView).setVisibility(View.INVISIBLE);
                    oldTabView.findViewById(R.id.greenTriangle).setVisibility(View.INVISIBLE);
                }
            }
            @Override
            public void onTabSelected(TabLayout.Tab newTab) {
                // 将newTab设置为加粗样式
                View newTabView = newTab.getCustomView();
                if (newTabView != null) {
                    TextView newTitle = newTabView.findViewById(R.id.title);
                    newTitle.setTypeface(Typeface.DEFAULT_BOLD);
                    newTitle.setTextColor(getResources().getColor(R.color.text_black));
                    newTabView.findViewById(R.id.greenView).setVisibility(View.VISIBLE);
                    newTabView.findViewById(R.id.greenTriangle).setVisibility(View.VISIBLE);
                }
                //切换二级页面
                currentModel= tabList.get(tabLayout.getSelectedTabPosition());
                loadQuestions(true);
            }
        });
    }
    //初始化View
    private void initViews() {
        // 状态栏占位
        fakeStatusBar = rootView.findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(activity,fakeStatusBar);
        changeTypeLayout = (LinearLayout) rootView.findViewById(R.id.toChangeQType);
        typeIcon = (AliFontIconView) rootView.findViewById(R.id.aliIconPType);
        typeNameText = (TextView) rootView.findViewById(R.id.nameQtype);
        searchLayout = (LinearLayout) rootView.findViewById(R.id.seachLay);
        searchInput = (EditText) rootView.findViewById(R.id.seachMag);
        searchIcon = (AliFontIconView) rootView.findViewById(R.id.toSearch);

        changeTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup receives currentType; a chosen type goes through setQuestionType,
                // which reloads the tabs and then the questions.
                QuestionTypePopup questionTypePopup = new QuestionTypePopup(activity, changeTypeLayout,currentType);
                questionTypePopup.setOnTypeSelectedListener(new QuestionTypePopup.OnTypeSelectedListener() {
                    @Override
                    public void onTypeSelected(Map<String, Object> dateMap) {
                        setQuestionType(dateMap);
                    }

                });
            }
        });

        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search always restarts from page 1; only the grammar type sends the search text.
                loadQuestions(true);
            }
        });
    }

    /**
     * Puts question into the typeKey list, replacing any entry with the same id, so a question
     * appears once and moves to the end. It then switches the row's control to remove mode and
     * updates the badge. Example: list [id 5, id 7] plus id 5 becomes [id 7, id 5].
     */
    private void addToCart(final View sourceView,final LinearLayout cartLayout,final Map<String, Object> question,String typeKey) {
        List<Map<String, Object>> items = cartItems.get(typeKey);
        if (items == null){
            items = new ArrayList<>();
        }

        int questionId = ((Double) question.get("id")).intValue();

        // 检查是否已存在相同questionId的数据
        boolean isDuplicate = false;
        int duplicateIndex = -1;

        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> existingItem = items.get(i);
            if (((Double) existingItem.get("id")).intValue() == questionId) {
                duplicateIndex = i;
                isDuplicate = true;
                break;
            }
        }

        // 如果存在重复数据，先移除
        if (isDuplicate) {
            items.remove(duplicateIndex);
        }
        // 将新数据添加到列表末尾
        items.add(question);
        // The put stores a newly created list; for an existing list it stores the same object
        // again.
        cartItems.put(typeKey,items);


        AliFontIconView addQuestionToCartIcon = (AliFontIconView) cartLayout.findViewById(R.id.addQuestionToCartIcon);
        TextView addQuestionToCartText = (TextView) cartLayout.findViewById(R.id.addQuestionToCartText);
        addQuestionToCartIcon.setText(R.string.remove);
        addQuestionToCartText.setText("移除试题篮");
        // The new listener replaces the old one, so the next tap removes the question instead of
        // animating again.
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFromCart(sourceView,cartLayout,question,typeKey);
            }
        });
        updateCartCount();
    }
    /**
     * Takes the entry with question's id out of the typeKey list if it is present and switches the
     * control back to add mode; a missing list or id only resets the control and the badge.
     */
    private void removeFromCart(final View sourceView,final LinearLayout cartLayout,final Map<String, Object> question,String typeKey) {
        List<Map<String, Object>> items = cartItems.get(typeKey);
        if (items == null){
            items = new ArrayList<>();
        }

        int questionId = ((Double) question.get("id")).intValue();

        // 检查是否已存在相同questionId的数据
        boolean isDuplicate = false;
        int duplicateIndex = -1;

        for (int i = 0; i < items.size(); i++) {
            Map<String, Object> existingItem = items.get(i);
            if (((Double) existingItem.get("id")).intValue() == questionId) {
                duplicateIndex = i;
                isDuplicate = true;
                break;
            }
        }

        // 存在则移除
        if (isDuplicate) {
            items.remove(duplicateIndex);
        }

        AliFontIconView addQuestionToCartIcon = (AliFontIconView) cartLayout.findViewById(R.id.addQuestionToCartIcon);
        TextView addQuestionToCartText = (TextView) cartLayout.findViewById(R.id.addQuestionToCartText);
        addQuestionToCartIcon.setText(R.string.add);
        addQuestionToCartText.setText("加入试题篮");
        cartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-adding animates again, starting the ball from the add icon rather than from
                // sourceView.
                flyToCart(addQuestionToCartIcon,cartLayout,question,typeKey);
            }
        });
        updateCartCount();
    }

    /**
     * Counts items across every type list, so the badge shows the whole basket; for example lists
     * of 2 and 3 give 5. A total of 0 hides the badge.
     */
    private void updateCartCount() {
        int totalItems = 0;
        for (Map.Entry<String, List<Map<String, Object>>> entry : cartItems.entrySet()) {
            List<Map<String, Object>> items = entry.getValue();
            if (items != null && items.size() > 0) {
                totalItems += items.size();
            }
        }
        if(totalItems<=0){
            cartCountText.setText("0");
            cartCountText.setVisibility(View.GONE);
        }else {
            cartCountText.setText(""+totalItems);
            cartCountText.setVisibility(View.VISIBLE);
        }
    }
    //初始化Tab数据
    private void setTabs(List<Map<String, Object>> questionTypes) {
        // Assigned before tabs are added: adding the first tab to an empty TabLayout selects it,
        // and onTabSelected reads tabList at once, sets currentModel and starts
        // loadQuestions(true).
        tabList = questionTypes; // 存储完整的标签列表

        // 清空所有现有的tab
        tabLayout.removeAllTabs();

        // 添加所有tab
        for(Map<String, Object> tab : questionTypes){
            TabLayout.Tab newTab = tabLayout.newTab().setText(""+tab.get("qname"));
            tabLayout.addTab(newTab);
        }
        //自定义tab样式
        int tabCount = tabLayout.getTabCount();
        // Custom views are attached only after all tabs exist.
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(TabUtils.createTabView(context, tab));
        }
        //默认选中第一项
        View newTabView = tabLayout.getTabAt(0).getCustomView();
        TextView newTitle = newTabView.findViewById(R.id.title);
        newTitle.setTypeface(Typeface.DEFAULT_BOLD);
        newTitle.setTextColor(getResources().getColor(R.color.text_black));
        newTabView.findViewById(R.id.greenView).setVisibility(View.VISIBLE);
        newTabView.findViewById(R.id.greenTriangle).setVisibility(View.VISIBLE);

    }


    private void setQuestionType(Map<String, Object> dateMap) {
        currentType = dateMap;
        // Html.fromHtml turns the iconFont entity string into the character shown by the icon
        // view.
        typeIcon.setText(Html.fromHtml("" + dateMap.get("iconFont")));
        typeNameText.setText("" + dateMap.get("typeName"));

        loadTabsForType(currentType);
    }

    //加载当前题目类型的二级标签
    private void loadQuestionNames(final int typeId) {
        // Fetches the sub-tabs for typeId under the type load layout; a non-empty list goes to
        // setTabs, which triggers the first question load.
        typeLoadLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.request.base.Request httpRequest = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("studentExamError/findQuestionName"))
                .tag(context); // 用来区别请求该接口的管理类
        //设置缓存模式
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpRequest.params("typeId",typeId);

        httpRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {

                // A failure leaves the old tabs in place and shows the error state, whose retry
                // calls loadTabsForType again.
                typeLoadLayout.setStatus(LoadDataLayout.ERROR);
            }

            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> body = response.body();

                String code =body.getCode();
                if("0".equals(code)){
                    List<Map<String, Object>> data = body.getData();
                    // SUCCESS is set before the empty check, so an empty list ends in EMPTY.
                    typeLoadLayout.setStatus(LoadDataLayout.SUCCESS);
                    if(data==null||data.size()<=0){
                        typeLoadLayout.setStatus(LoadDataLayout.EMPTY);
                    } else {
                        setTabs(data);
                    }
                } else {
                    ToastUtils.showShortToast(context, body.getMsg());
                    typeLoadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    private void loadTabsForType(Map<String, Object> questionType) {
        int typeId = ((Double) questionType.get("id")).intValue();

        // 如果是语法专项课，加载固定tabs
        if (typeId == 9999) {
            // The search bar is shown only for the grammar type, whose questions are filtered by
            // its text.
            searchLayout.setVisibility(View.VISIBLE);
            List<Map<String, Object>> grammarTabs = new ArrayList<>();

            Map<String,Object> map = new HashMap<>();
            map.put("modelName", "SelectOne");
            map.put("qname","单项选择");
            map.put("description","单项选择，请选出正确答案。");
            // Same Double id as the type; loadQuestions does not send it for the grammar type.
            map.put("id",9999.0);

            grammarTabs.add(map);

            setTabs(grammarTabs);
        } else {
            // INVISIBLE keeps the bar's space in the layout.
            searchLayout.setVisibility(View.INVISIBLE);
            loadQuestionNames(typeId);
        }
    }

    /**
     * Sets a cart control to remove mode when question's id is already in the typeKey list, and to
     * add mode otherwise, and binds the matching click action; it changes no cart data. In add
     * mode the ball starts from the add icon.
     */
    public void refreshCartButton(final LinearLayout cartLayout, final Map<String, Object> question, String typeKey){
        List<Map<String, Object>> items = cartItems.get(typeKey);
        final AliFontIconView addQuestionToCartIcon = (AliFontIconView) cartLayout.findViewById(R.id.addQuestionToCartIcon);
        final TextView addQuestionToCartText = (TextView) cartLayout.findViewById(R.id.addQuestionToCartText);


        // 检查是否已存在相同questionId的数据
        boolean isDuplicate = false;
        if(items!=null) {
            // Casting doubleValue to int truncates the same way as the intValue used for the
            // stored ids.
            int questionId = (int) ((Double) question.get("id")).doubleValue();
            for (int i = 0; i < items.size(); i++) {
                Map<String, Object> existingItem = items.get(i);
                if (((Double) existingItem.get("id")).intValue() == questionId) {
                    isDuplicate = true;
                    break;
                }
            }
        }

        if(items!=null&&isDuplicate){
            addQuestionToCartIcon.setText(R.string.remove);
            addQuestionToCartText.setText("移除试题篮");
            cartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeFromCart(addQuestionToCartIcon,cartLayout,question,typeKey);
                }
            });
        }else {
            addQuestionToCartIcon.setText(R.string.add);
            addQuestionToCartText.setText("加入试题篮");
            cartLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flyToCart(addQuestionToCartIcon,cartLayout,question,typeKey);
                }
            });
        }
    }

    /**
     * Does nothing until initQuestionList has created the adapter.
     */
    public void refreshAdapter(){
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // 加载布局
        rootView = inflater.inflate(R.layout.exam_error_fragment_v4, null);
        // 初始化Views
        initViews();
        // 初始化tabs
        initTabs();
        //初始化题目列表
        initQuestionList();
        //在加载语法分支题
        addGrammarType();
        //初始化购物车按钮
        initCartButton();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Stops audio and releases the video player before the fragment is destroyed.
        AudioPlayer.getInstance().stop();
        AliyunPlayerManager.getInstance().release();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Both showing and hiding stop playback, reset selectedTabIndex and redraw the list; the
        // adapter exists because onCreateView has already run.
        AudioPlayer.getInstance().stop();
        AliyunPlayerManager.getInstance().release();
        selectedTabIndex = -1;
        adapter.notifyDataSetChanged();
        super.onHiddenChanged(hidden);
    }
}
