/*
 * Shows a paged three-column grid of student entries from the superStudent/superMore endpoint. The
 * list is filtered by the list type and super type from the launching intent, plus the school id
 * from the current session. onCreate reads the extras, builds the toolbar, status layout and grid,
 * then asks for page one. Pulling up asks for the next page until the server's total page count is
 * reached. The page and noMore fields are shared by the load-more listener, the retry listener and
 * the response callback, and a full reload resets both before fetching. showStoryDialog opens one
 * row's admission story or acceptance speech in a dialog.
 */
package cn.garvevel.phone.page.student_v4.superStar;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.model.Response;

import session.UserSession;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.student.adapter.StudentSuperMoreAdapter;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.Map;

public class StudentSuperMoreActivity extends BaseActivity {

    private View fakeStatusBar;

    private Toolbar toolbar;

    private TextView titleToolbar;

    private LoadDataLayout loadDataLayout;

    private RecyclerView recyclerView;

    private StudentSuperMoreAdapter adapter;

    private SmartRefreshLayout refreshLayout;

    //-------------------------------------------------------------------------//
    // 页面传递参数
    //-------------------------------------------------------------------------//
    private int listType = 0;
    /**
     * listType and superType come from intent extras, are 0 when absent, and are posted unchanged
     * with every page request.
     */
    private int superType = 0;
    /**
     * Replaced in onCreate by the titleStr extra, which is null when the intent lacks it; the
     * toolbar shows whatever is stored here.
     */
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_super_more_v4);

        // 获取参数
        listType = getIntent().getIntExtra("listType", 0);
        superType = getIntent().getIntExtra("superType", 0);
        title = getIntent().getStringExtra("titleStr");

        // The title must be read before initToolbar puts it on the toolbar. The status layout and
        // adapter must exist before loadData, which clears the adapter and changes the layout's
        // state.
        initToolbar();
        initView();
        initRecyclerView();

        loadData(true);
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        // Retry restarts from page one and clears the rows already shown.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData(true);
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        adapter = new StudentSuperMoreAdapter(this, this);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setEnableLoadMore(true);
        // Load-more requests the page already advanced by the last successful response; once the
        // last page has been handled, noMore skips the request.
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                if (!noMore) {
                    loadData(false);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // GridLayoutManager extends LinearLayoutManager, so the vertical orientation applies to a
        // grid of three columns per row.
        LinearLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
    }

    private void initToolbar() {
        fakeStatusBar = findViewById(R.id.fake_status_bar);
        StatusBarUtil.initFakeStatusBar(this, fakeStatusBar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        titleToolbar = (TextView) findViewById(R.id.titlToolbar);
        titleToolbar.setText(title);
        com.jaeger.library.StatusBarUtil.setTranslucentForImageView(this, 0, null);
        com.jaeger.library.StatusBarUtil.setLightMode(this);
    }

    //-------------------------------------------------------------------------//
    // 列表数据
    //-------------------------------------------------------------------------//
    private int page = 1;
    /**
     * page is the next page to request and starts at 1; noMore turns true once the response for
     * the last page has been handled.
     */
    private boolean noMore = false;

    /**
     * state true means a full reload: paging is reset and the rows are cleared before the request,
     * so the grid never mixes old and new results. With false, the next page is appended.
     */
    private void loadData(boolean state) {

        if (state) {
            page = 1;
            noMore = false;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }

        String bschoolId = UserSession.getInstance().getBschoolId();

        // Only the first page switches the whole view to the loading state; later pages rely on
        // the load-more footer.
        if (page == 1) {
            // 加载中
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
        }

        // The request is tagged with this activity and bypasses OkGo's cache, so each call goes to
        // the server.
        com.lzy.okgo.OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("superStudent/superMore"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("page", String.valueOf(page))
                .params("bschoolId", bschoolId)
                .params("listType", listType)
                .params("superType", superType)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    // Runs after success or error, so both the pull and the load-more indicators
                    // close whatever the outcome.
                    @Override
                    public void onFinish() {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        // Only a first-page failure is handed the status layout; a later page
                        // passes null instead. page was not advanced, so the next pull asks for
                        // the same page again.
                        if (page == 1) {
                            handleRequestError(loadDataLayout, response);
                        } else {
                            handleRequestError(null, response);
                        }
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();

                        // A code of "0" marks success; any other code shows the server's message
                        // as a toast.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> dataMap = resp.getData();
                            if (dataMap != null && dataMap.size() > 0) {
                                // 加载成功
                                loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                                // The cast needs total_page to arrive as a Double and truncates
                                // it, e.g. 4.0 becomes 4. data must be an ArrayList of maps, or
                                // the casts throw.
                                int totalPage = (int)((double)dataMap.get("total_page"));
                                ArrayList<Map<String, Object>> data = (ArrayList<Map<String, Object>>)dataMap.get("data");
                                if (data != null && data.size() > 0) {
                                    // Each page's rows are added after the rows already shown.
                                    adapter.getItems().addAll(data);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // An empty first page shows the empty state and returns before
                                    // the paging check; an empty later page falls through to it.
                                    if (page == 1) {
                                        // 无数据
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                        refreshLayout.finishRefresh();
                                        return;
                                    }
                                }

                                // With total_page 3, the responses for pages 1 and 2 advance page
                                // to 2 and then 3. The response for page 3 sets noMore and tells
                                // the refresh layout there is no more data. Equality is the only
                                // stop condition.
                                if (totalPage == page) {
                                    noMore = true;
                                    refreshLayout.finishRefresh();
                                    refreshLayout.setNoMoreData(true);
                                } else {
                                    page ++ ;
                                    refreshLayout.setNoMoreData(false);
                                }
                            } else if (page == 1) {
                                // 无数据
                                loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context, resp.getMsg());
                            if (page == 1) {
                                // 加载失败
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    }
                });

    }

    /**
     * type 0 shows the row's admissionStory under an admission-story heading; any other type shows
     * acceptanceSpeech under an acceptance-speech heading. Outside taps do not close the dialog;
     * the close button dismisses it.
     */
    public void showStoryDialog(Map<String, Object> dataMap, int type) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // show() runs before the window content is set, because AlertDialog installs its own
        // content when first shown, which would replace a layout set earlier.
        dialog.show();
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.setCanceledOnTouchOutside(false);

        // The width fills the screen and the height wraps the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.student_super_content_dialog_v4);

        TextView title = (TextView) window.findViewById(R.id.title);

        if (type == 0) title.setText("入学故事");
        else title.setText("获奖感言");

        ImageButton toClose = (ImageButton) window.findViewById(R.id.toClose);
        toClose.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView msg = (TextView) window.findViewById(R.id.msg);
        if (type == 0) {
            String admissionStory = "";
            // The map value becomes text by appending an empty string, and the message stays empty
            // only when that text is blank.
            if (!TextUtils2.isBlank(dataMap.get("admissionStory") + "")) admissionStory = dataMap.get("admissionStory") + "";
            msg.setText(admissionStory);
        } else {
            String acceptanceSpeech = "";
            if (!TextUtils2.isBlank(dataMap.get("acceptanceSpeech") + "")) acceptanceSpeech = dataMap.get("acceptanceSpeech") + "";
            msg.setText(acceptanceSpeech);
        }
    }

}
