/*
 * Shows a points ranking under two segment tabs, each mapped by index to an action in rankActions.
 * loadData, the override of the lazy-load base, fetches the current tab; selecting a tab or
 * retrying on the load layout fetches again. A successful response with a non-empty rankList fills
 * the user's own name, rank, points and avatar, then sets a fresh adapter on the list.
 */
package cn.garvevel.phone.page.student_v4.rank.points;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.app.GlideApp;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.ListViewForScrollView;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import session.UserSession;

/**
 * 积分排行：全国 / 校区两个选项卡，列出校区积分榜和自己的名次
 */
public class RankPagerFragment extends LazyLoadFragment {
    /**
     * tabTitles and rankActions are parallel arrays: tab i selects action i, so both need the same
     * length and order.
     */
    private final String[] tabTitles = new String[]{"全国排行", "校区排行"};
    private final String[] rankActions = new String[]{"studentRank/schoolPointCountry", "studentRank/schoolPointSchool"};

    private View rootView;
    private LoadDataLayout loadLayout;
    private ImageView avatarView;
    private TextView nameText, rankText, pointText;
    private ListViewForScrollView rankListView;
    /**
     * Index of the selected tab, 0 at start; loadRank reads it to choose the action.
     */
    private int currentTab = 0;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.student_rank_points_v4, null);
        loadLayout = (LoadDataLayout) rootView.findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadRank();
            }
        });
        avatarView = (ImageView) rootView.findViewById(R.id.avatar);
        nameText = (TextView) rootView.findViewById(R.id.sname);
        rankText = (TextView) rootView.findViewById(R.id.rankNum);
        pointText = (TextView) rootView.findViewById(R.id.pointNum);
        rankListView = (ListViewForScrollView) rootView.findViewById(R.id.mListView);
        rankListView.setFocusable(false);
        SegmentTabLayout tabLayout = (SegmentTabLayout) rootView.findViewById(R.id.mSegmentTabLayout);
        tabLayout.setTabData(tabTitles);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                currentTab = position;
                loadRank();
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        return rootView;
    }

    @Override
    protected void loadData() {
        loadRank();
    }

    private void showUserInfo(Map<String, Object> dataMap) {
        nameText.setText(UserSession.getInstance().getSname());
        // myRank arrives as a Double and is truncated; anything above 100 shows as "100+", so 57.0
        // shows 57 and 250.0 shows 100+.
        int rankValue = (int) ((Double) dataMap.get("myRank")).doubleValue();
        rankText.setText(rankValue > 100 ? "100+" : rankValue + "");
        // Unlike myRank, schoolPoint is shown through its toString without truncation.
        pointText.setText(dataMap.get("schoolPoint") + "");
        // The avatar is requested on every successful load and skips both caches, so the image is
        // fetched again each time.
        GlideApp.with(this)
                .load(ApiEndpoints.buildWebUrl("mkupload/student/avatar/" + UserSession.getInstance().getId() + ".png"))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.mipmap.ic_avatar)
                .error(R.mipmap.ic_avatar)
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(avatarView);
    }

    private void showRankList(List<Map<String, Object>> rankList) {
        // A new adapter is created on every load, so switching tabs replaces the whole list at
        // once.
        rankListView.setAdapter(new QuickAdapter<Map<String, Object>>(context, R.layout.student_rank_jiyidou_rank_item_v4, rankList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> item) {
                // Positions 0 to 2 show the matching medal from medals and hide the number. From
                // position 3 the number position + 1 is shown, so the fourth row reads 4.
                int position = helper.getPosition();
                int[] medals = {R.mipmap.ic_first, R.mipmap.ic_second, R.mipmap.ic_third};
                helper.setText(R.id.sortText, position + 1 + "");
                helper.setVisible(R.id.sortText, position > 2);
                helper.setVisible(R.id.sortImage, position <= 2);
                if (position <= 2) {
                    helper.setImageResource(R.id.sortImage, medals[position]);
                }
                // Name and student number are joined as name(number).
                helper.setText(R.id.sname, String.format("%s(%s)", item.get("sname"), item.get("sid")));
                helper.setText(R.id.region, item.get("region") + "");
                helper.setText(R.id.rankValue, item.get("rankValue") + "");
            }
        });
    }

    private void loadRank() {
        // Every load, a tab switch included, shows the full loading state over the content.
        loadLayout.setStatus(LoadDataLayout.LOADING);
        OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl(rankActions[currentTab]))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(context) {
                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();
                        if (!"0".equals(resp.getCode())) {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                            return;
                        }
                        Map<String, Object> dataMap = resp.getData();
                        // A null data map is treated like an empty list: the empty state shows and
                        // the user panel is not filled.
                        List<Map<String, Object>> rankList = dataMap == null ? null : (ArrayList<Map<String, Object>>) dataMap.get("rankList");
                        if (rankList == null || rankList.isEmpty()) {
                            loadLayout.setStatus(LoadDataLayout.EMPTY);
                            return;
                        }
                        loadLayout.setStatus(LoadDataLayout.SUCCESS);
                        showUserInfo(dataMap);
                        showRankList(rankList);
                    }
                });
    }
}
