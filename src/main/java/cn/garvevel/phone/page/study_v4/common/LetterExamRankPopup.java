/*
 * Shows a bottom popup that ranks students in six letter-exam games, with a switch between a
 * campus TOP10 and a nationwide TOP10. The constructor inflates and sizes the window, binds the
 * views, then builds the game tabs, and building the tabs runs the first load. That order matters
 * because loading uses loadLayout and myRankText. The selected game tab sets reportType and the
 * segment sets bschoolId, and loadRankData sends both; its result either rebuilds the list through
 * showRankList or goes to handleLoadError. Constructing the popup already dims the host activity
 * to alpha 0.7, and the overridden dismiss restores 1.0.
 */
package cn.garvevel.phone.page.study_v4.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TabUtils;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.google.android.material.tabs.TabLayout;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 口语字母考试排行
 *
 */
public class LetterExamRankPopup extends PopupWindow {

    private BaseApplication application;
    private View rootView;

    private Context context;
    private Activity activity;

    private LoadDataLayout loadLayout;
    private ImageButton closeButton;
    private TextView myRankText;
    private TabLayout tabLayout;
    private SegmentTabLayout segmentTabLayout;
    private ListView rankListView;
    private QuickAdapter rankAdapter;

    /**
     * Game id sent as reportType. It is always the selected game tab's position plus one, so it
     * runs from 1 to 6; for example, the third tab gives 3.
     */
    private int reportType = 1;
    /**
     * School filter sent with each request: the member's own school id for the campus segment, or
     * "0" for the nationwide segment.
     */
    private String bschoolId;
    /**
     * Filled with the six game names in initTabLayout; their order here decides each tab's
     * reportType.
     */
    private String[]tabNames = new String[6];
    private String[] segmentTitles = {"校区排行TOP10", "全国排行TOP10"};

    public LetterExamRankPopup(BaseApplication application, Activity activity) {
        this.application = application;
        this.activity = activity;
        this.context = activity;
        //1.定义window样式并展示
        initWindow();
        //2.定义页面相关控健并初始化
        initViews();
        //3.初始化tab
        initTabLayout();
    }

    /**
     * Called once from initTabLayout and again on every game-tab selection. Each game switch
     * therefore resets the segment to the campus view, replaces its listener and reloads. It reads
     * rootView and triggers loadRankData, so initWindow and initViews must have run first.
     */
    private void initSegmentTabs() {
        segmentTabLayout = rootView.findViewById(R.id.mSegmentTabLayout);
        //设置顶栏tab数据
        segmentTabLayout.setTabData(segmentTitles);
        segmentTabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
                com.orhanobut.logger.Logger.d("再次点击页面--> " + position);
            }

            @Override
            public void onTabSelect(int position) {
                // Segment 0 ranks within the member's school; any other segment sends "0" to ask
                // for the nationwide list.
                if(position == 0){
                    bschoolId = application.session.getMemberInfo().getBschoolId();
                }else{
                    bschoolId = "0";
                }
                loadRankData();
            }

        });
        segmentTabLayout.setCurrentTab(0);

        // Sets the campus filter directly to match tab 0 and loads at once, instead of waiting for
        // a segment click.
        bschoolId = application.session.getMemberInfo().getBschoolId();
        //第一次加载
        loadRankData();

    }

    /**
     * Runs on every successful non-empty load and builds a fresh adapter over the given list each
     * time instead of updating the old one, so the rows always show the latest response.
     */
    private void showRankList(List<Map<String,Object>>list){

        rankListView = (ListView) rootView.findViewById(R.id.mListView);
        rankAdapter = new QuickAdapter<Map<String,Object>>(context, R.layout.study_letter_exam_ranking_item_v4, list) {

            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                // Rows 0 to 2 show medal images in place of their number. From row 3 on, the text
                // rank is shown; for example, position 3 displays "4".
                int index = helper.getPosition();
                helper.setText(R.id.sortText, (index+1)+"");
                if (index==0) {
                    helper.setImageResource(R.id.sortImage, R.mipmap.ic_first);
                    helper.setVisible(R.id.sortText,false);
                    helper.setVisible(R.id.sortImage,true);
                } else if (index==1) {
                    helper.setImageResource(R.id.sortImage, R.mipmap.ic_second);
                    helper.setVisible(R.id.sortText,false);
                    helper.setVisible(R.id.sortImage,true);
                } else if (index==2) {
                    helper.setImageResource(R.id.sortImage, R.mipmap.ic_third);
                    helper.setVisible(R.id.sortText,false);
                    helper.setVisible(R.id.sortImage,true);
                } else{
                    helper.setVisible(R.id.sortText,true);
                    helper.setVisible(R.id.sortImage,false);
                }
                // Concatenating with an empty string turns a missing key into the text "null"
                // instead of throwing.
                helper.setText(R.id.sname, item.get("sname")+"");
                helper.setText(R.id.score, item.get("score")+"");
                helper.setText(R.id.actualDuration, item.get("actualDuration")+"");
            }

        };

        rankListView.setAdapter(rankAdapter);
    }

    /**
     * Inflates the layout and sizes the popup. It must run first because initViews and everything
     * after it look up views in rootView.
     */
    private void initWindow() {
        //1.关联layout;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.study_letter_exam_ranking_window_v4,
                null);
        int screenWidth = StatusBarUtil.getScreenWidth(activity); //全屏宽
        // Height is five sixths of the screen, divided before multiplying in integer math; for
        // example, 1921 / 6 = 320, and 320 × 5 = 1600.
        int screenHeight = StatusBarUtil.getScreenHeight(activity)/6*5;
        setContentView(rootView);
        setWidth(screenWidth);
        setHeight(screenHeight);
        setFocusable(true); // 可以获得焦点
        setOutsideTouchable(true);// 设置非PopupWindow区域可触摸
        setTouchable(true);// 设置PopupWindow可触摸
        update();
        //3.设置外部可点击
        setBackgroundDrawable(new BitmapDrawable()); // 设置背景透明
        setAnimationStyle(R.style.popWindow_animation); // 设置动画
        //4.设置window透明度
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.7f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }


    /*** 1.定义页面相关控健并初始化*/
    private void initViews() {
        //1.列表
        loadLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {

            @Override
            public void onRetry(View v, int what) {
                //重试不做处理
            }
        });
        //2.关闭
        closeButton = rootView.findViewById(R.id.toClose);
        // Closing goes through the overridden dismiss so the activity's alpha is restored.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        //3.提示文本
        myRankText =  rootView.findViewById(R.id.myBschoolRankInfo);
    }

    /*** 3.初始化tab*/
    private void initTabLayout() {
        // Builds the six game tabs, attaches the selection listener, then marks tab 0 and loads
        // it. The first tab is selected automatically when it is added, before the listener
        // exists, so it never fires for tab 0. That is why tab 0's custom view and first load are
        // done by hand below.
        tabLayout = rootView.findViewById(R.id.mTabLayout);
        //1.tab名集合
        tabNames[0]="炮击手";
        tabNames[1]="连连看";
        tabNames[2]="听力王";
        tabNames[3]="发音王";
        tabNames[4]="口语王";
        tabNames[5]="记忆王";
        for (String name : tabNames) {
            tabLayout.addTab(tabLayout.newTab().setText(name));
        }
        //2.设置tab可滚动
        tabLayout.setTabMode(0);
        //3.监听事件
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Clearing the custom view returns an unselected tab to its default look; the
                // selected tab gets the black custom view.
                tab.setCustomView(null);
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.setCustomView(TabUtils.createTabView(context, tab, R.color.text_black));
                // Maps tab position 0 to 5 onto reportType 1 to 6, then re-runs the segment setup,
                // which resets to campus and reloads.
                reportType = tabLayout.getSelectedTabPosition() + 1;
                initSegmentTabs();
            }
        });
        //4.设置第一个item为默认选中；
        TabLayout.Tab tabLW = tabLayout.getTabAt(0);
        tabLW.setCustomView(TabUtils.createTabView(context, tabLW, R.color.text_black));
        //5.segment顶栏切换手
        initSegmentTabs();
    }


    /*** 3.接口请求排行数据*/
    private void loadRankData() {
        // Shows the loading state, then posts the current reportType and bschoolId with caching
        // off; both fields must be set before this is called.
        loadLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<Map<String,Object>>>post(ApiEndpoints.buildApiUrl("studyLetter/studyRank"))
                .tag(this)
                .params("reportType", reportType)
                .params("bschoolId",bschoolId)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String,Object>>>(context) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        Resp<Map<String,Object>> resp = response.body();
                        // Only code "0" counts as success; any other code toasts the server
                        // message and shows the error state.
                        if ("0".equals(resp.getCode())) {
                            Map<String,Object> dataMap = resp.getData();
                            if(dataMap != null && dataMap.size()>0){
                                //有数据
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                myRankText.setText("您当前排名："+dataMap.get("myRankInfo"));
                                // rankList is cast to ArrayList, so it must arrive as a list of
                                // maps.
                                List<Map<String,Object>>rankList = (ArrayList<Map<String,Object>>)dataMap.get("rankList");
                                if(rankList!=null && rankList.size()>0){
                                    //显示结果到排列表单
                                    showRankList(rankList);
                                }else{
                                    loadLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            }else {
                                //没有数据
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context,
                                    resp.getMsg());
                            //需要重试
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<Map<String,Object>>> response) {
                        // Transport failures and parse failures go to the shared handler with the
                        // same loadLayout.
                        handleLoadError(loadLayout, response);
                    }

                });
    }


    /**
     * Restores full opacity on the host activity after closing; this runs for the close button,
     * for toggle and for outside touches alike.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 异常捕获
     */
    protected void handleLoadError(LoadDataLayout loadLayout,
                                   com.lzy.okgo.model.Response<?> response) {
        // Chooses a status or a message by the request's exception type; a null exception matches
        // no instanceof test and falls to the final branch.
        Throwable e = response.getException();
        if (e != null) {
            e.printStackTrace();
        }
        // Host and connect errors set status 14; timeouts, no server response and the StorageException
        // case set 13. A toast is used only when loadLayout is null.
        if (e instanceof UnknownHostException
                || e instanceof ConnectException) {
            if (loadLayout != null) {
                loadLayout.setStatus(LoadDataLayout.NO_NETWORK);
            } else {
                ToastUtils.showShortToast(context, "网络连接失败，请重试");
            }
        } else if (e instanceof SocketTimeoutException) {
            // 请求超时
            if (loadLayout != null) {
                loadLayout.setStatus(LoadDataLayout.ERROR);
            } else {
                ToastUtils.showShortToast(context, "网络请求超时，检查网络");
            }
        } else if (e instanceof com.lzy.okgo.exception.HttpException) {
            // 服务器无响应
            if (loadLayout != null) {
                loadLayout.setStatus(LoadDataLayout.ERROR);
            } else {
                ToastUtils.showShortToast(context, "服务器无响应");
            }
        } else if (e instanceof com.lzy.okgo.exception.StorageException) {
            // sd卡错误
            if (loadLayout != null) {
                loadLayout.setStatus(LoadDataLayout.ERROR);
            } else {
                ToastUtils.showShortToast(context, "请检查SD卡是否正常");
            }
        } else if (e instanceof IllegalStateException) {
            // The message is parsed as a JSON object with code and msg. Codes "104" and "107" log
            // the user out with that msg, and other codes show the error state. An empty message
            // changes nothing, so the layout keeps its loading status.
            String jsonMsg = e.getMessage();
            if (!TextUtils2.isEmpty(jsonMsg)) {
                Map rMap = JsonUtil.jsonToMap(jsonMsg);
                String code = (String) rMap.get("code");
                String msg = (String) rMap.get("msg");
                if ("104".equals(code)
                        || "107".equals(code)) {
                    BaseApplication.logout(context, msg);
                } else if (loadLayout != null) {
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        } else {
            if (loadLayout != null) {
                loadLayout.setStatus(LoadDataLayout.ERROR);
            } else {
                ToastUtils.showShortToast(context, "网络请求失败，请重试");
            }
        }
    }

    /**
     * Shows the popup at the bottom of the window that holds v, or closes it if it is already
     * open.
     */
    public void toggle(View v) {
        if (!isShowing()) {
            //显示与键盘的位置
            showAtLocation(v, Gravity.BOTTOM, 0, 0);
        } else {
            dismiss();
        }
    }

}
