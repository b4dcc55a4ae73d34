package cn.garvevel.phone.page.exam_v4.letter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.i0;

import c.d.a.a_2;
import c.d.a.d_2;
import c.e.a.m.f;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.b.h;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 字母
 */
public class ExamLetterReportFragment extends LazyLoadFragment {

    public static final String REPORT_TYPE_KEY = "reportType";

    public static final int TYPE_GAME_A = 1; //游戏
    public static final int TYPE_GAME_B = 2; //游戏
    public static final int TYPE_LISTEN_A = 3; //听力
    public static final int TYPE_SOUND_A = 4; //发音
    public static final int TYPE_SOUND_B = 5; //发音
    public static final int TYPE_LISTEN_B = 6; //听力




    private View rootView;



    private LoadDataLayout loadDataLayout;
    private SmartRefreshLayout refreshLayout;
    private ListView listView;
    private d_2 adapter;
    private int page = 1;
    private boolean lastPageReached = false;
    private List<Map<String, Object>> reportList = new ArrayList<>();


    private void initViews() {

        loadDataLayout = rootView.findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadReports(true);
            }
        });

        listView = rootView.findViewById(R.id.mListView);
        adapter = new d_2<Map<String, Object>>(context, R.layout.exam_letter_item_v4, reportList) {
            @Override
            protected void e(a_2 helper, Map<String, Object> item) {
                bindReportItem(helper, item);
            }
        };
        listView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.V(true);
        refreshLayout.g0(new com.scwang.smartrefresh.layout.e.d_2() {
            @Override
            public void c(final h refreshlayout) {
                loadReports(true);
            }
        });
        refreshLayout.y(new com.scwang.smartrefresh.layout.e.b_2() {
            @Override
            public void q(final h refreshlayout) {
                // After the last page no more requests are sent until a refresh resets the flag.
                if (!lastPageReached) {
                    loadReports(false);
                }
            }
        });
    }

    private void bindReportItem(a_2 helper, final Map<String, Object> item) {
        helper.D(R.id.reportTitle, "" + item.get("reportTitle"));
        helper.D(R.id.score, item.get("score") + "");
        //用时
        helper.D(R.id.actualDuration, item.get("actualDuration") + "");
        helper.D(R.id.scoreDetail,item.get("scoreDetail")+"");
        helper.D(R.id.examTime, item.get("examTime") + "");
        int examNum = ((Double)item.get("examNum")).intValue();
        helper.D(R.id.examNum,examNum + "");

        helper.u(R.id.toDetail, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reportType in each item decides which result screen opens; it is read as a
                // Double and passed on as an int. Values outside 1–6 do nothing.
                int type = ((Double) item.get("reportType")).intValue();
                switch (type) {
                    case TYPE_GAME_A: { // 字母魔法 游戏
                        Intent intent = new Intent(context, ExamLetterGameResultActivity.class);
                        intent.putExtra("reportType", TYPE_GAME_A);
                        // The whole item map is passed along; the result screen reads its "id" to
                        // fetch details.
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                    case TYPE_GAME_B: { // 字母魔法 游戏
                        Intent intent = new Intent(context, ExamLetterGameResultActivity.class);
                        intent.putExtra("reportType", TYPE_GAME_B);
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                    case TYPE_LISTEN_A: { // 字母魔法 听力
                        Intent intent = new Intent(context, ExamLetterListenResultActivity.class);
                        intent.putExtra("reportType", TYPE_LISTEN_A);
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                    case TYPE_LISTEN_B: { // 字母魔法 听力
                        Intent intent = new Intent(context, ExamLetterListenResultActivity.class);
                        intent.putExtra("reportType", TYPE_LISTEN_B);
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                    case TYPE_SOUND_A: { // 字母魔法 发音
                        Intent intent = new Intent(context, ExamLetterSoundResultActivity.class);
                        intent.putExtra("reportType", TYPE_SOUND_A);
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                    case TYPE_SOUND_B: { // 字母魔法 发音
                        Intent intent = new Intent(context, ExamLetterSoundResultActivity.class);
                        intent.putExtra("reportType", TYPE_SOUND_B);
                        intent.putExtra("reportMap", (Serializable) item);
                        context.startActivity(intent);
                    }
                    break;
                }
            }
        });
    }

    private void loadReports(boolean isPagerBtn) {
        if (isPagerBtn) {
            // Pull-to-refresh and retry start over from page 1 and clear the list at once, before
            // the request returns.
            page = 1;
            lastPageReached = false;
            adapter.c();
            adapter.notifyDataSetChanged();
        }
        if (page == 1) { // 加载状态
            loadDataLayout.setStatus(10);
        }
        c.e.a.n.f request = c.e.a.b_2
                .w(ApiEndpoints.buildApiUrl("studyLetterReport/list"))
                .n0(this)
                .e0("page", String.valueOf(page))
                .w(c.e.a.e.b_2.NO_CACHE);
        request.D(new JsonCallback<Resp<Map<String, Object>>>(context) {
            @Override
            public void a() {
                // Runs after success and after failure, so neither the refresh nor the load-more
                // spinner can stay stuck.
                refreshLayout.q();
                refreshLayout.t();
            }

            @Override
            public void c(f<Resp<Map<String, Object>>> response) {
                // Only first-page errors take over the whole layout; a failed load-more keeps the
                // rows already loaded and only reports the error.
                if (page == 1) {
                    handleRequestError(loadDataLayout, response);
                } else {
                    handleRequestError(null, response);
                }
            }

            @Override
            public void d(f<Resp<Map<String, Object>>> response) {
                Resp<Map<String, Object>> resp = response.a();
                if ("0".equals(resp.getCode())) {
                    Map<String, Object> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        loadDataLayout.setStatus(11);
                        int totalPage = ((Double) data.get("total_page")).intValue();
                        ArrayList<Map<String, Object>> listMap = (ArrayList<Map<String, Object>>) data.get("data");
                        if (listMap != null && listMap.size() > 0) {
                            adapter.b(listMap);
                            adapter.notifyDataSetChanged();
                        } else if (page == 1) { // 第一页数据为空
                            loadDataLayout.setStatus(12);
                            refreshLayout.q();
                            return;
                        }
                        // Equality only: when the server says there are 0 total pages, page never
                        // matches, so paging continues until a later page comes back empty.
                        if (totalPage == page) {
                            lastPageReached = true;
                            refreshLayout.q();
                            refreshLayout.a(true);
                        } else {
                            // page only advances after a successful page that is not the last one,
                            // so a failed load-more retries the same page.
                            page++;
                            refreshLayout.a(false);
                        }
                    }
                } else {
                    ToastUtils.showShortToast(app, resp.getMsg());
                    if (page == 1) {
                        loadDataLayout.setStatus(13);
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        // The first load is started through the refresh control, so its header and the refresh
        // listener run the same way as a user pull.
        refreshLayout.X();
    }

    @Override
    public View createContentView(LayoutInflater inflater, @i0 ViewGroup container, @i0 Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.exam_letter_fragment_v4, null);
        // 初始化View
        initViews();
        return rootView;
    }
}
