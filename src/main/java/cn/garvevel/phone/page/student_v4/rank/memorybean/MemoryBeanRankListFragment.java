/*
 * Shows one memory-bean leaderboard, nationwide or campus-wide according to pagerType, and
 * requests its data once each time the view is built. onCreateView inflates the layout, binds the
 * header views in initViews, then calls loadData. The GET success callback fills the signed-in
 * user's header through showUserInfo and the ranked rows through showRankList. loadLayout is
 * switched through the loading, empty, error and success states. pagerType must be set before the
 * view exists, because loadData reads it only during onCreateView.
 */
package cn.garvevel.phone.page.student_v4.rank.memorybean;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.BaseFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.ListViewForScrollView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import session.UserSession;

public class MemoryBeanRankListFragment extends BaseFragment {

    /**
     * loadData sends TYPE_COUNTRY to the nationwide endpoint and any other value, not just
     * TYPE_SCHOOL, to the campus endpoint.
     */
    private int pagerType = MemoryBeanRankTabsFragment.TYPE_COUNTRY;

    private LoadDataLayout loadLayout;
    private ScrollView scrollView;
    private ImageView avatarView;
    private TextView nameText;
    private TextView rankText;
    private TextView memoryBeanText;
    private ListViewForScrollView rankListView;


    private View rootView;

    /**
     * 页面类型，是全国还是校区
     */
    public MemoryBeanRankListFragment setPagerType(int pagerType) {
        // Returns this, so the tab host creates and types a page in one expression. Setting it
        // after the view is built does not change the request already sent.
        this.pagerType = pagerType;
        return this;
    }

    private void initViews() {
        // These lookups must finish before loadData, which sets the loading status on loadLayout
        // right away.
        loadLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int errorCode) {
                //不处理重试
            }
        });
        scrollView = (ScrollView) rootView.findViewById(R.id.mScrollView);
        avatarView = (ImageView) rootView.findViewById(R.id.avatar);
        nameText = (TextView) rootView.findViewById(R.id.sname);
        rankText = (TextView) rootView.findViewById(R.id.rankNum);
        memoryBeanText = (TextView) rootView.findViewById(R.id.jiyidouNum);
    }

    private void showRankList(List<Map<String, Object>> dataList) {
        // A null or empty list returns without touching any earlier adapter. Otherwise each call
        // binds a new adapter over dataList.
        if (dataList == null || dataList.size() <= 0) {
            return;
        }
        rankListView = (ListViewForScrollView) rootView.findViewById(R.id.mListView);
        rankListView.setFocusable(false);
        QuickAdapter adapter = new QuickAdapter<Map<String, Object>>(context, R.layout.student_rank_jiyidou_rank_item_v4, dataList) {
            // Rows can be reused, so every branch sets the visibility of both sortText and
            // sortImage. Positions 0 to 2 swap the number for the medal images. From position 3
            // the shown number is position + 1, so position 4 reads 5.
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                int position = helper.getPosition();
                helper.setText(R.id.sortText, position + 1 + "");
                if (position == 0) {
                    helper.setImageResource(R.id.sortImage, R.mipmap.ic_first);
                    helper.setVisible(R.id.sortText, false);
                    helper.setVisible(R.id.sortImage, true);
                } else if (position == 1) {
                    helper.setImageResource(R.id.sortImage, R.mipmap.ic_second);
                    helper.setVisible(R.id.sortText, false);
                    helper.setVisible(R.id.sortImage, true);
                } else if (position == 2) {
                    helper.setImageResource(R.id.sortImage, R.mipmap.ic_third);
                    helper.setVisible(R.id.sortText, false);
                    helper.setVisible(R.id.sortImage, true);
                } else {
                    helper.setVisible(R.id.sortText, true);
                    helper.setVisible(R.id.sortImage, false);
                }
                // A row with sname B and sid 3 reads B(3). A missing key prints as null, as it
                // also does in region and rankValue below via string concatenation.
                helper.setText(R.id.sname, String.format("%s(%s)", item.get("sname"), item.get("sid")));
                helper.setText(R.id.region, item.get("region") + "");
                helper.setText(R.id.rankValue, item.get("rankValue") + "");
            }
        };
        rankListView.setAdapter(adapter);
    }

    //显示用户信息
    private void showUserInfo(Map<String, Object> dataMap) {
        if (dataMap == null) return;

        // The name is taken from UserSession; only rank and bean count come from the response map.
        nameText.setText(UserSession.getInstance().getSname());
        // myRank must be a Double for this cast, and it is truncated to an int. For example, 7.0
        // shows 7, 100.0 shows 100, and 101.0 takes the 100+ branch.
        int rankValue = (int) ((Double) dataMap.get("myRank")).doubleValue();

        if (rankValue > 100) {
            rankText.setText("100+");
        } else {
            rankText.setText(rankValue + "");
        }
        memoryBeanText.setText(dataMap.get("memoryBean") + "");

        //请求头像
        String avatarImg = "mkupload/student/avatar/" + UserSession.getInstance().getId() + ".png";
        String avatarUrl = ApiEndpoints.buildWebUrl(avatarImg);

        // Both caches are skipped, so the avatar at this per-user path is downloaded again on each
        // load. The default image covers loading and failure, and the result is cropped to a
        // circle.
        GlideApp.with(this)
                .load(avatarUrl)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.ic_avatar)
                .error(R.mipmap.ic_avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatarView);

    }

    /**
     * 加载数据
     */
    private void loadData() {

        String serverImpl = "";
        // The endpoint is chosen before the request is built. Tagging with this fragment and
        // NO_CACHE means each call goes to the server.
        switch (pagerType) {
            case MemoryBeanRankTabsFragment.TYPE_COUNTRY:
                serverImpl = "studentRank/memoryBeanCountry";
                break;
            default:
                serverImpl = "studentRank/memoryBeanSchool";
                break;
        }
        //加载中
        loadLayout.setStatus(LoadDataLayout.LOADING);

        String url = ApiEndpoints.buildApiUrl(serverImpl);
        GetRequest request = OkGo.get(url)
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE);

        request.execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void onError(Response<Resp<Map<String, Object>>> response) {
                handleRequestError(loadLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.body();
                String respCode = resp.getCode();
                // Only code "0" is success. Any other code toasts the server message and sets the
                // error state.
                if ("0".equals(respCode)) {
                    Map<String, Object> dataMap = resp.getData();

                    if (dataMap == null || dataMap.size() <= 0) {
                        //无数据
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                        return;
                    }
                    //显示当前用户信息
                    showUserInfo(dataMap);

                    //显示排行榜单
                    List<Map<String, Object>> rankList = (ArrayList<Map<String, Object>>) dataMap.get("rankList");
                    // The header was written before this check, so an empty list still leaves the
                    // user's rank and bean count filled. rankList must be an ArrayList for the
                    // cast above.
                    if (rankList == null || rankList.size() <= 0) {
                        //无数据
                        loadLayout.setStatus(LoadDataLayout.EMPTY);
                        return;
                    }
                    //加载成功
                    loadLayout.setStatus(LoadDataLayout.SUCCESS);

                    showRankList(rankList);

                } else {
                    String errMsg = resp.getMsg();
                    ToastUtils.showShortToast(app, errMsg);
                    //加载出错
                    loadLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built and the request started together, so every new view sends a fresh
        // request with the current pagerType.
        rootView = inflater.inflate(R.layout.student_rank_jiyidou_rank_fragment_v4, null);

        initViews();

        //请求数据
        loadData();

        return rootView;
    }
}
