/*
 * Shows the goods of one points-mall category in a two-column grid, filtered by a points range and
 * ordered by either a general sort or a sales sort, each picked from one of three drop-down tabs.
 * onCreate builds the three menu views first, so popupViews holds them in the same order as
 * tabTitles. It then builds the refreshable content and finally hands the tabs, menus and content
 * to the DropDownMenu. Every menu click, pull-to-refresh and retry calls loadGoods with clearing,
 * which resets paging and posts the current filters, while load-more fetches the next page without
 * clearing. The fields page and lastPageReached carry paging state from one request to the next.
 */
package cn.garvevel.phone.page.pointsMall;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import session.UserSession;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.adapter.pointsmall.DropDownMenuAdapter;
import cn.garvevel.phone.adapter.pointsmall.PointsMallAdapter2;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.ui.dropdownmenu.DropDownMenu;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.melnykov.fab.FloatingActionButton;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PointsMallGoodsTypeActivity extends BaseActivity {

    private Toolbar toolbar;
    private DropDownMenu dropDownMenu;
    private List<String> tabTitles;

    //子菜单:价格区间
    private DropDownMenuAdapter priceRangeAdapter;
    private View priceRangeView;
    /**
     * Each item map holds a display "name" and an integer "code"; the chosen item's code is sent
     * as the scope parameter.
     */
    private List<Map<String, Object>> priceRangeItems = new ArrayList<>();
    /**
     * Set by initPriceRangeMenu to the first entry before any load, and loadGoods reads it without
     * a null check.
     */
    private Map<String, Object> selectedPriceRange; // 选中的积分范围

    //子菜单:排序
    private DropDownMenuAdapter sortAdapter;
    private View sortMenuView;
    private List<Map<String, Object>> sortItems = new ArrayList<>();
    /**
     * The sort and sales click handlers each clear the other selection, so after any menu click at
     * most one ordering is active.
     */
    private Map<String, Object> selectedSort; // 选中的排序

    //子菜单:销量
    private DropDownMenuAdapter salesAdapter;
    private View salesMenuView;
    private List<Map<String, Object>> salesItems = new ArrayList<>();
    private Map<String, Object> selectedSales; // 选中的销量排序

    private View contentView;

    //内容区域控件
    private com.scwang.smartrefresh.layout.SmartRefreshLayout refreshLayout;//刷新
    private LoadDataLayout loadDataLayout;
    private RecyclerView recyclerView;
    private PointsMallAdapter2 goodsAdapter;
    /**
     * Filled by the three init...Menu methods in call order; its index must match the tab index in
     * tabTitles, because the reset methods address tabs by that index through setTabTextAt.
     */
    private List<View> popupViews = new ArrayList<>();
    //悬浮按钮
    private FloatingActionButton floatingActionButton;

    /**
     * Read from the launching intent; loadGoods casts its numeric "tid" through Double.
     */
    public Map<String, Object> goodsType; //商品分类信息(tid,tname)
    /**
     * Next page to request; loadGoods increments it only after a page succeeds and is not the last
     * one.
     */
    private int page = 1; //默认第1页
    /**
     * Set when the server's total_page equals the page just loaded; the load-more listener then
     * skips requests until a clearing load resets it.
     */
    private boolean lastPageReached = false; //是否达到最后一页
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_mall_goods_type);

        // The extra is read as a serializable map; updateTitle shows its "tname" entry.
        goodsType = (Map<String, Object>)getIntent().getSerializableExtra("goodsType");

        initToolbar();
        updateTitle(); //更新标题

        // The menus are built before the content view because the load that autoRefresh starts
        // reads selectedPriceRange, and before initDropDownMenu because that call needs popupViews
        // filled.
        initPriceRangeMenu();
        initSortMenu();
        initSalesMenu();

        //初始化内容区域
        this.initContentView();

        //初始下拉菜单
        this.initDropDownMenu();

        //初始悬浮按钮
        this.initFloatingButton();

    }

    /**
     * 清除销量选择
     *
     */
    private void resetSalesSelection(){
        // Called from the sort menu's click handler so that only one ordering is sent; position -1
        // leaves no row highlighted, and tab 2 gets its default title back.
        this.selectedSales = null;
        salesAdapter.setSelectedPosition(-1); //清除选中

        salesAdapter.notifyDataSetChanged();

        //更新标题
        dropDownMenu.setTabTextAt(2, tabTitles.get(2));
    }

    /**
     * 清除排序选择
     *
     */
    private void resetSortSelection(){
        // Counterpart of resetSalesSelection for tab 1, called when a sales order is picked.
        this.selectedSort = null;
        sortAdapter.setSelectedPosition(-1); //清除选中

        sortAdapter.notifyDataSetChanged();

        //更新标题
        dropDownMenu.setTabTextAt(1, tabTitles.get(1));
    }

    /**
     * 初始内容区域
     */
    private void initContentView(){
        // Inflated without a parent because initDropDownMenu later passes it to DropDownMenu as
        // the content view.
        contentView = getLayoutInflater().inflate(R.layout.points_mall_goods_type_content, null);

        //加载数据控件
        loadDataLayout = (LoadDataLayout) contentView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // Hides the error view before the refresh, which calls loadGoods(true, false), so
                // the list is fetched again from page 1.
                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                refreshLayout.autoRefresh(); //手动触发刷新
            }
        });

        //内容区域子控件
        recyclerView = (RecyclerView) contentView.findViewById(R.id.mRecyclerView);

        goodsAdapter = new PointsMallAdapter2(this, this);

        // 获取刷新控件
        refreshLayout = (com.scwang.smartrefresh.layout.SmartRefreshLayout)contentView.findViewById(R.id.refreshLayout);

        // 刷新参数设置
        refreshLayout.setEnableLoadMore(true);
        // Pull-to-refresh clears the list and restarts at page 1 without the loading status,
        // leaving the refresh header as the only progress indicator.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                loadGoods(true, false);
            }
        });
        // 刷新控件加载更多
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener(){
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                //加载更多
                //如果还没有到达最后一页数据,就去加载更多
                if (!lastPageReached) {
                    // With the last page reached, the listener sends no request at all.
                    loadGoods(false, true);
                }
            }
        });
        recyclerView.setAdapter(goodsAdapter);
        //设置RecyclerView 布局(两列网格布局管理器)
        LinearLayoutManager llm = new GridLayoutManager(this, 2);//2列
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        // Starts the first load through the same refresh listener as a pull, so it takes the
        // clearing path of loadGoods.
        refreshLayout.autoRefresh(); //手动触发刷新
    }

    /**
     * 初始化下拉菜单
     *
     */
    private void initDropDownMenu(){
        dropDownMenu = (DropDownMenu)findViewById(R.id.dropDownMenu);
        tabTitles = new ArrayList<>();
        tabTitles.add("积分范围");
        tabTitles.add("综合排序");
        tabTitles.add("销量排序");

        // Tab i opens popupViews.get(i): price range, then sort, then sales, matching the three
        // titles added above.
        dropDownMenu.setDropDownMenu(tabTitles, this.popupViews, contentView);
    }

    /**
     * 初始化悬浮按钮
     *
     */
    private void initFloatingButton(){
        floatingActionButton = (FloatingActionButton) findViewById(R.id.mFloatingActionButton);
        floatingActionButton.setShadow(false);

        floatingActionButton.attachToRecyclerView(recyclerView);
        // The scroll-direction callbacks show or hide the button, and the scroll listener then
        // decides again by position.
        floatingActionButton.attachToRecyclerView(recyclerView, new com.melnykov.fab.ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
                floatingActionButton.hide();
            }

            @Override
            public void onScrollUp() {
                floatingActionButton.show();
            }
        },new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof LinearLayoutManager) {
                    // Holds the first visible position; the button is shown only while that
                    // position is above 3, for example shown with item 4 at the top and hidden
                    // with item 2.
                    int lastItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                    if (lastItemPosition > 3) {
                        floatingActionButton.show();
                    } else {
                        floatingActionButton.hide();
                    }
                }
            }

        });
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls back to the first item, which in turn hides the button through the
                // position check.
                recyclerView.smoothScrollToPosition(0);
            }
        });
    }

    /**
     * 加载数据
     *
     * @param isClear :
     */
    private void loadGoods(boolean isClear, final boolean isShowLoading) {
        // A clearing load empties the adapter and resets paging before the request, so page 1
        // replaces the items rather than being appended to them.
        if (isClear) {
            page = 1;
            lastPageReached = false;
            goodsAdapter.clear();
            goodsAdapter.notifyDataSetChanged();
        }
        // tid is read as a Double and truncated to an int, so 12.0 becomes "12".
        String typeId = ""+(int)((double)goodsType.get("tid"));
        String bschoolId = UserSession.getInstance().getBschoolId();
        // The code is the menu index, so "1000－2000分" sends "2"; index 0 (unlimited) is turned
        // into an empty string below.
        String scope = ""+this.selectedPriceRange.get("code"); //价格区间
        if (!TextUtils2.isEmpty(scope) && (scope.equals("0"))){
            scope = ""; //"0"表示不限的情况，就要置空处理
        }
        // The sales code is applied last, so it takes priority if both orders are set; with
        // neither set, sortType is empty.
        String sort = "";
        if (this.selectedSort != null){
            sort = ""+this.selectedSort.get("code");
        }
        if (this.selectedSales != null){
            sort = ""+this.selectedSales.get("code");
        }

        // Only a first-page load may switch the layout to its loading view, and only when the
        // caller asks for it, as menu clicks do.
        if (page == 1){
            //第一页时,显示加载状态
            if (isShowLoading){
                loadDataLayout.setStatus(LoadDataLayout.LOADING);
            }
        }

        com.lzy.okgo.request.PostRequest httpRequest = (com.lzy.okgo.request.PostRequest) com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("shop/typeGoods"));
        httpRequest.tag(this);//用来取消网络请求
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);

        httpRequest.params("page", String.valueOf(page));
        httpRequest.params("typeId", typeId);
        httpRequest.params("bschoolId", bschoolId);
        httpRequest.params("scope", scope);
        httpRequest.params("sortType", sort);

        // Cancels any earlier request carrying this activity's tag, so an older query cannot
        // append its page to a list that was just cleared; the new request is executed after the
        // cancel.
        com.lzy.okgo.OkGo.getInstance().cancelTag(this);
        httpRequest.execute(new JsonCallback<Resp<Map<String, Object>>>(this) {
            @Override
            public void onFinish() {
                // Runs after both success and error, and stops both the refresh and the load-more
                // indicators.
                super.onFinish();
                refreshLayout.finishRefresh();//停止加载
                refreshLayout.finishLoadMore();
            }

            @Override
            public void onError(Response<Resp<Map<String, Object>>> resp) {
                //第1页的错误处理
                if (page == 1) {
                    // For page 1 the status layout is passed, so the error state can replace the
                    // empty grid; later pages keep the items already shown.
                    handleRequestError(loadDataLayout, resp);
                } else {
                    handleRequestError(null, resp);
                }
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                Logger.d("成功-->" + resp.toString());
                // A code of "0" means success; any other code shows the server message as a toast.
                if ("0".equals(resp.getCode())){
                    Map<String, Object> resList = resp.getData();
                    // An empty data map returns here without changing the page count or the status
                    // layout.
                    if (resList == null || resList.size() <= 0){
                        return;
                    }

                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                    // total_page is also read as a Double. Example with total_page 3: the loads of
                    // pages 1 and 2 each increment page, and the load of page 3 sets
                    // lastPageReached and marks no more data.
                    int total_page = (int)((double)resList.get("total_page")); //总页数
                    ArrayList<Map<String, Object>> goodsList = (ArrayList<Map<String, Object>>)resList.get("data");
                    if (goodsList != null && goodsList.size() > 0) {
                        //把当前获取的数据填充
                        goodsAdapter.addItems(goodsList);
                        goodsAdapter.notifyDataSetChanged();
                    } else {
                        // An empty first page shows the empty view; an empty later page falls
                        // through to the last-page check.
                        if (page == 1){
                            //第1页,没有数据时显示空视图
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            refreshLayout.finishRefresh();//停止加载
                            return;
                        }
                    }

                    //判断是否达到最后一页数据
                    if (total_page == page){
                        //显示没有数据了的提示语
                        lastPageReached = true;
                        refreshLayout.finishRefresh();//停止加载
                        refreshLayout.setNoMoreData(true);
                        return;
                    } else {
                        //未达到最后一页,页码加1
                        page++;
                        // Turns load-more back on, since an earlier query may have set
                        // no-more-data.
                        refreshLayout.setNoMoreData(false);
                    }
                } else {
                    ToastUtils.showShortToast(context, resp.getMsg());
                    // Only the first page switches to the error view; on later pages the toast
                    // appears while the current items stay visible.
                    if (page == 1) {
                        //显示加载失败的提示
                        loadDataLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            }
        });
    }

    /**
     * 初始化积分范围菜单
     *
     */
    private void initPriceRangeMenu(){

        // The array index doubles as the range code, so reordering these labels changes the scope
        // code sent for each one.
        String[] jifenRangeArray = new String[]{"不限","0－1000分", "1000－2000分", "2000－3000分", "3000－5000分", "5000－10000分", "大于10000分"};
        for (int i = 0; i < jifenRangeArray.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("name", jifenRangeArray[i]);
            item.put("code", i); //积分范围编码,0表示不限
            this.priceRangeItems.add(item);
        }

        priceRangeView = getLayoutInflater().inflate(R.layout.drop_down_menu, null);
        ListView myListView = (ListView)priceRangeView.findViewById(R.id.dropDownMenuList);
        priceRangeAdapter = new DropDownMenuAdapter(this, priceRangeItems, "name");//定义一个适配器
        myListView.setAdapter(priceRangeAdapter);//为ListView绑定适配器
        this.popupViews.add(priceRangeView); //把View加入到Menu中

        //默认选中第一个
        priceRangeAdapter.setSelectedPosition(0);
        // Defaults to the unlimited range, so the first load sends an empty scope.
        this.selectedPriceRange = priceRangeItems.get(0);

        //ListView设置监听
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPriceRange = priceRangeItems.get(position);

                // Picking index 0 (unlimited) restores the tab's default title instead of showing
                // the item's label.
                String name = tabTitles.get(0);
                if (position != 0){
                    name = "" + selectedPriceRange.get("name");
                }

                dropDownMenu.setTabText(name);

                priceRangeAdapter.setSelectedPosition(position);
                // Every pick closes the menu and restarts from page 1 with the loading view.
                dropDownMenu.closeMenu(); //关闭下拉菜单
                //重新查询
                loadGoods(true, true);
            }
        });

    }

    /**
     * 初始化排序菜单
     *
     */
    private void initSortMenu(){

        String[] sortArray = new String[]{"综合排序", "积分由低到高", "积分由高到低", "上架时间由低到高", "上架时间由高到低"};
        // Sent as sortType, the same parameter that carries the sales codes 10 and 11.
        int[] sortCodes = new int[]{0, 20, 21, 30, 31};
        for (int i = 0; i < sortArray.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("name", sortArray[i]);
            item.put("code", sortCodes[i]); //排序编码
            this.sortItems.add(item);
        }

        sortMenuView = getLayoutInflater().inflate(R.layout.drop_down_menu, null);
        ListView myListView = (ListView)sortMenuView.findViewById(R.id.dropDownMenuList);
        sortAdapter = new DropDownMenuAdapter(this, sortItems, "name");//定义一个适配器
        myListView.setAdapter(sortAdapter);//为ListView绑定适配器
        this.popupViews.add(sortMenuView); //把View加入到Menu中


        //默认选中第一个
        sortAdapter.setSelectedPosition(0);
        // Starts with the general sort highlighted in the sort list.
        this.selectedSort = sortItems.get(0);

        //ListView设置监听
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedSort = sortItems.get(position);
                // Unlike the price menu, index 0 also shows its own name here, and that name
                // equals the tab's default title.
                dropDownMenu.setTabText(""+selectedSort.get("name"));

                sortAdapter.setSelectedPosition(position);
                dropDownMenu.closeMenu(); //关闭下拉菜单

                //清除销量选择
                resetSalesSelection();

                //重新查询
                loadGoods(true, true);
            }
        });

    }

    /**
     * 初始化销量菜单
     *
     */
    private void initSalesMenu() {

        String[] sortArray = new String[]{"销量由低到高", "销量由高到低"};
        // These codes are also sent as sortType and replace any sort code.
        int[] sortCodes = new int[]{10, 11};
        for (int i = 0; i < sortArray.length; i++) {
            Map<String, Object> item = new HashMap<>();
            item.put("name", sortArray[i]);
            item.put("code", sortCodes[i]); //排序编码
            this.salesItems.add(item);
        }

        salesMenuView = getLayoutInflater().inflate(R.layout.drop_down_menu, null);
        ListView myListView = (ListView)salesMenuView.findViewById(R.id.dropDownMenuList);
        salesAdapter = new DropDownMenuAdapter(this, salesItems, "name");//定义一个适配器
        myListView.setAdapter(salesAdapter);//为ListView绑定适配器
        this.popupViews.add(salesMenuView); //把View加入到Menu中


        // No sales row is highlighted at start.
        salesAdapter.setSelectedPosition(-1); //默认是不选中的
        this.selectedSort = null;

        //ListView设置监听
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a sales order sets this tab's label, then clears the sort tab and
                // reloads from page 1.
                selectedSales = salesItems.get(position);
                dropDownMenu.setTabText(""+selectedSales.get("name"));

                salesAdapter.setSelectedPosition(position);
                dropDownMenu.closeMenu(); //关闭下拉菜单

                //清除排序选择
                resetSortSelection();

                //重新查询
                loadGoods(true, true);
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation icon closes this screen.
                finish();
            }
        });
    }

    /**
     * 更新标题
     */
    private void updateTitle() {
        // With no category extra, the toolbar keeps the title from its layout.
        if (goodsType != null) {
            toolbar.setTitle(""+goodsType.get("tname"));
        }
    }

}
