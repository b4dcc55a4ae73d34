/*
 * Shows a points-mall page: a two-column grid filled by three separate POST requests (banner,
 * recommended goods, goods grouped by type), plus a side popup that lists every goods type. A
 * pull-to-refresh starts all three list requests at once. Each request's callback writes into the
 * shared adapter, sets the shared load-status layout, and ends the refresh when it finishes.
 * Scrolling the grid adds up a vertical offset that fades the toolbar and fake status bar from
 * transparent to opaque, and it also shows or hides a floating back-to-top button.
 */
package cn.garvevel.phone.page.pointsMall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.adapter.pointsmall.PointsMallAdapter;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.ToastUtils;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointsMallFragment extends BaseFragment {
    /**
     * Set in onCreateView. Every setup method finds its views through it, so those methods can
     * only run after inflation.
     */
    private View rootView;
    private RecyclerView recyclerView;
    /****
     * 顶部栏信息
     *****/
    private int scrollY; //recyclerView的滑动距离
    /**
     * Starts with a fully transparent background and an empty title. fadeInBars is the only code
     * that later changes its alpha and title.
     */
    public Toolbar toolbar;
    private View fakeStatusBar;
    /**
     * Shared by the three list requests. Each one fills its own section through setBanners,
     * setRecommend or setGoods, and the grid asks it for span sizes.
     */
    private PointsMallAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    /**
     * The three requests run at the same time in no fixed order. Each callback calls finishRefresh
     * in onFinish, so the first request to end, whether it succeeds or fails, stops the refresh
     * indicator.
     */
    private void loadData() {
        loadBanner();
        loadRecommend();
        loadTypeTop8();
    }

    /****
     * 设置浮动按钮
     *****/
    private FloatingActionButton floatingButton;

    private void setupFloatingButton() {
        // Needs recyclerView to be assigned already, which is why onCreateView calls
        // setupRecyclerView first.
        floatingButton = rootView.findViewById(R.id.mFloatingActionButton);
        floatingButton.setShadow(false);
        floatingButton.attachToRecyclerView(recyclerView); //绑定RecyclerView的滑动事件
        // This attach adds two listeners. The direction listener hides the button on a downward
        // scroll and shows it on an upward one. The scroll listener below also tracks the offset
        // that drives the bar fade.
        floatingButton.attachToRecyclerView(recyclerView, new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                floatingButton.hide();
            }

            @Override
            public void onScrollUp() {
                floatingButton.show();

            }
        }, new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //根据首个可见位置显示/隐藏浮动按钮
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                // GridLayoutManager is a subclass of LinearLayoutManager, so this check holds for
                // the grid set in setupRecyclerView.
                if (layoutManager instanceof LinearLayoutManager) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
                    int visibleCount = linearLayoutManager.findFirstVisibleItemPosition();
                    // The button appears once the first visible position is past 3. For example,
                    // position 4 shows it, while positions 0 to 3 hide it near the top.
                    if (visibleCount > 3) {
                        floatingButton.show();
                    } else {
                        floatingButton.hide();
                    }
                }

                // Adds up the per-event deltas to get the distance from the top. Scrolling back up
                // gives negative dy, which lowers the total again.
                scrollY = scrollY + dy;
                fadeInBars(scrollY, toolbar, fakeStatusBar);
            }
        });
        floatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The smooth scroll sends onScrolled events with negative dy. These bring scrollY
                // back down, so the bars fade out again as the list reaches the top.
                recyclerView.smoothScrollToPosition(0);
            }
        });

    }

    /****
     * 设置数据列表
     *****/
    private void setupRecyclerView() {
        recyclerView = rootView.findViewById(R.id.mRecyclerView);
        // The adapter receives the fragment as well as the context.
        adapter = new PointsMallAdapter(context, this);
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        // Every pull reloads all three sections through loadData.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadData();
            }
        });
        recyclerView.setAdapter(adapter);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setOrientation(RecyclerView.VERTICAL);
        // A position whose span size is 2 fills a whole row of the two-column grid, and one with
        // span size 1 takes half a row. The adapter decides which case applies to each position.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(manager);
        // Triggers the refresh listener and so the first loadData. It comes after the listener and
        // adapter are set because the request callbacks write into the adapter and call
        // finishRefresh.
        refreshLayout.autoRefresh();
    }


    /****
     * 设置顶部栏
     *****/
    private void setupToolbar() {
        fakeStatusBar = rootView.findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(activity, fakeStatusBar);
        // mutate() gives this view its own drawable state. Without it, the alpha change could also
        // affect other views that share the same background resource.
        fakeStatusBar.getBackground().mutate().setAlpha(0);
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.getBackground().mutate().setAlpha(0);
        toolbar.setTitle("");
        // Called after both bars are made transparent at the top of the page. They only become
        // opaque through fadeInBars() as the list scrolls.
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(activity, 0, null);
    }

    /****
     * 页面异常状态
     *****/
    private LoadDataLayout loadDataLayout;

    private void setupLoadDataLayout() {
        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Clears the error state before the refresh, so the list shows again while the
                // three requests reload.
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                refreshLayout.autoRefresh();
            }
        });
    }

    // 改变值, 可使用修改透明度动画
    private void fadeInBars(int y, Toolbar toolbar, View fakeStatusBar) {
        // The fade covers the distance from the top of the list to the toolbar's bottom edge. For
        // example, with a bottom of 200 px and y = 50, scale is 0.25, alpha is 63.75, and the cast
        // gives 63.
        int headerHeight = toolbar.getBottom();
        if (y <= headerHeight) {
            float scale = (float) y / headerHeight;
            float alpha = (255 * scale);
            toolbar.getBackground().mutate().setAlpha((int) alpha);
            fakeStatusBar.getBackground().mutate().setAlpha((int) alpha);
            // The title appears only once the cast alpha reaches 1. At y = 0, alpha is 0 and the
            // title is cleared, so the title and the background fade in together.
            if((int) alpha>0){
                toolbar.setTitle("积分商城");
            }else{
                toolbar.setTitle("");
            }
        } else {
            fakeStatusBar.getBackground().mutate().setAlpha(255);
            toolbar.getBackground().mutate().setAlpha(255);
            toolbar.setTitle("积分商城");
        }
    }

    /****
     * 显示种类清单
     *****/
    private void setupTypeList(List<Map<String, Object>> dateList, ListView mListView) {
        // Each row shows only the type's "tname" value. String concatenation turns any value into
        // text.
        final com.joanzapata.android.QuickAdapter typeAdapter = new com.joanzapata.android.QuickAdapter<Map<String, Object>>(context,
                R.layout.points_mall_all_type_item, dateList) {
            @Override
            protected void convert(com.joanzapata.android.BaseAdapterHelper helper, Map<String, Object> item) {
                helper.setText(R.id.typeName, item.get("tname") + "");
            }
        };

        mListView.setAdapter(typeAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, PointsMallGoodsTypeActivity.class);
                // The whole type map is passed as the extra. The cast means the map object must
                // implement Serializable.
                intent.putExtra("goodsType", (Serializable) typeAdapter.getItem(position));
                context.startActivity(intent);
            }
        });
    }

    /****
     * 全部种类
     *****/
    private void loadAllTypes(final RelativeLayout loadDataView,
                              final RelativeLayout loadErrorView,
                              final ListView listView) {
        // Resetting both views here lets a retry from the error view start again from the loading
        // state.
        loadDataView.setVisibility(View.VISIBLE);
        loadErrorView.setVisibility(View.GONE);

        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("shop/allType"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp body = response.body();
                Logger.d("成功-->" + body.toString());
                // A code of "0" marks success. Only a non-empty list swaps the loading view for
                // the list.
                if ("0".equals(body.getCode())) {
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) body.getData();
                    if (dataList != null && dataList.size() > 0) {
                        loadDataView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        setupTypeList(dataList, listView);
                    }
                } else {
                    // Any other code shows the server message and the error view. Tapping that
                    // view calls this method again.
                    ToastUtils.showShortToast(app, body.getMsg());
                    loadErrorView.setVisibility(View.VISIBLE);
                    loadDataView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                // On a request or parse failure the error view appears, and tapping it retries.
                loadErrorView.setVisibility(View.VISIBLE);
                loadDataView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 加载轮播图
     */
    private void loadBanner() {
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("shop/banner"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp body = response.body();
                Logger.d("成功-->" + body.toString());
                // Any of the three list callbacks that gets code "0" marks the page as loaded. Any
                // failure goes to handleRequestError with the same layout.
                if ("0".equals(body.getCode())) {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) body.getData();
                    List<Map<String, String>> list = new ArrayList<>();
                    if (dataList != null && dataList.size() > 0) {
                        for (int i = 0; i < dataList.size(); i++) {
                            Map<String, String> item = new HashMap<>();
                            // The id arrives as a double in the parsed map, so it is cast to
                            // double, then truncated to int and turned into text. For example,
                            // 12.0 becomes "12".
                            item.put("id", (int)((double)dataList.get(i).get("id")) + "");
                            // The image path from the server is turned into a full address before
                            // it goes to the adapter.
                            item.put("imgUrl", ApiEndpoints.buildWebUrl(dataList.get(i).get("image") + ""));
                            // Titles come from the list index, so the first banner is titled "海报
                            // 0" whatever the server sends.
                            item.put("title", "海报 " + i);
                            list.add(item);
                        }
                        // The adapter only gets banners when the list is non-empty, so an empty
                        // response leaves the previous banners in place.
                        adapter.setBanners(list);
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // onFinish runs after both success and error, so a failed request also ends the
                // refresh.
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * 加载推荐
     */
    private void loadRecommend() {
        // Reads the member's school id from the session. The session must hold member info, or
        // this chained call cannot reach the id.
        String bschoolId = app.session.getMemberInfo().getBschoolId();
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("shop/recommend"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("bschoolId", bschoolId);
        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp body = response.body();
                Logger.d("成功-->" + body.toString());
                if ("0".equals(body.getCode())) {
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) body.getData();
                    if (dataList != null && dataList.size() > 0) {
                        // Like the banners, recommended goods are replaced only when the response
                        // list is non-empty.
                        adapter.setRecommend(dataList);
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.finishRefresh();
            }
        });
    }

    /****
     * top8的商品信息
     *****/
    private void loadTypeTop8() {
        // Sends the same school id as loadRecommend.
        String bschoolId = app.session.getMemberInfo().getBschoolId();
        com.lzy.okgo.request.PostRequest request = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("shop/typeTop8"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("bschoolId", bschoolId);

        request.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(context) {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                Resp body = response.body();
                Logger.d("成功-->" + body.toString());
                if ("0".equals(body.getCode())) {
                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) body.getData();
                    if (dataList != null && dataList.size() > 0) {
                        if (dataList != null && dataList.size() > 0) {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            List<Map<String, Object>> list = new ArrayList<>();
                            // Numbers only the types that are actually shown. A type with a null
                            // or empty "top8" list is skipped and uses no number, so the shown
                            // types are numbered 1, 2 and so on in order.
                            int code = 1;
                            for (int i = 0; i < dataList.size(); i++) {
                                Map<String, Object> type = dataList.get(i);
                                List<Map<String, Object>> dataItem = (List<Map<String, Object>>) type.get("top8");
                                if (dataItem != null && dataItem.size() > 0) {
                                    // Adds one header entry before each type's goods, holding the
                                    // number, name and type id.
                                    Map<String, Object> topic = new HashMap<>();
                                    topic.put("code", code);
                                    topic.put("tname", type.get("tname"));
                                    topic.put("tid", type.get("tid"));
                                    list.add(topic);
                                    // 每个种类补足8格
                                    int needDummy = 8 - dataItem.size();
                                    list.addAll(dataItem);
                                    if (needDummy > 0) {
                                        for (int k = 0; k < needDummy; k++) {
                                            list.add(null);
                                        }
                                    }
                                    code++;
                                }
                            }
                            Logger.d(list);
                            // Hands over the whole flattened list in one call, so the adapter
                            // receives headers, goods and null padding in display order.
                            adapter.setGoods(list);
                        }
                    }
                }
            }

            @Override
            public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String, Object>>>> response) {
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                refreshLayout.finishRefresh();
            }
        });
    }


    /**
     * 全部种类
     */
    public void showTypePopup() {
        //窗口对象布局文件
        View popupWindowView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.points_mall_all_type, null);
        //建立窗口对象
        PopupWindow popupWindow = new PopupWindow(popupWindowView,
                StatusBarUtil.getScreenWidth(activity) / 3 * 2,
                StatusBarUtil.getScreenHeight(activity) - StatusBarUtil.getStatusBarHeight(activity));
        //动画
        popupWindow.setAnimationStyle(R.style.popWindow_animation_side);
        //透明度操作
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // Setting the window alpha to 0.7 dims the page behind the popup. onDismiss sets it back
        // to 1.
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
        // 设置触摸、焦点及点击外部关闭
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // A background drawable together with focusable and outside-touchable lets a touch outside
        // the popup, or the back key, dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        //在左侧显示
        popupWindow.showAtLocation(rootView, Gravity.LEFT, 0, StatusBarUtil.getStatusBarHeight(activity));
        popupWindow.update();
        //添加pop窗口关闭事件
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.alpha = 1f;
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                activity.getWindow().setAttributes(lp);
            }
        });

        ///////////////////////////////
        ///////我的积分
        ///////////////////////////////
        TextView nowPointsNumView = (TextView) popupWindowView.findViewById(R.id.nowPointsNum);
        // Shows the current points balance from the session member info, read once when the popup
        // opens.
        nowPointsNumView.setText(app.session.getMemberInfo().getSchoolPoint() + "个");

        ///////////////////////////////
        ///////全部种类信息数据
        ///////////////////////////////
        final RelativeLayout loadData = (RelativeLayout) popupWindowView.findViewById(R.id.loadData);
        final RelativeLayout loadError = (RelativeLayout) popupWindowView.findViewById(R.id.loadError);
        TextView iCanBuyView = (TextView) popupWindowView.findViewById(R.id.iCanBuy);
        final ListView listView = (ListView) popupWindowView.findViewById(R.id.mListView);
        // The error view is the retry control: tapping it requests the type list again with the
        // same three views.
        loadError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAllTypes(loadData, loadError, listView);
            }
        });

        iCanBuyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PointsMallGoodsIcanActivity.class);
                context.startActivity(intent);
            }
        });

        // The type list is requested half a second after the popup is shown, and the loading view
        // is visible during that wait. The Handler posts to the thread that opened the popup.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadAllTypes(loadData, loadError, listView);
            }
        }, 500);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The setup calls below depend on this view.
        rootView = inflater.inflate(R.layout.points_mall_fragment, null);
        setupToolbar();
        // Runs before setupRecyclerView, so loadDataLayout exists before the automatic refresh
        // starts requests whose callbacks use it.
        setupLoadDataLayout();
        setupRecyclerView();
        setupFloatingButton();
        return rootView;
    }
}
