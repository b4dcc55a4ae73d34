/*
 * Lists star students in a three-column grid, under tabs for overall, quarterly and monthly
 * rankings; the tabs live in the adapter's header row. loadData posts the action for currentTab
 * with the session's bschoolId. showGroups then flattens the response into one item list of
 * header, group titles and students for the adapter. Selecting a tab changes currentTab and
 * reloads. The header may be bound again, so the selected tab is kept in this activity.
 * showDetailDialog opens a dialog showing one of two text fields of a student map.
 */
package cn.garvevel.phone.page.student_v4.superStar;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.student.adapter.StudentSuperAdapter;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.StatusBarUtil;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import session.UserSession;

/**
 * 超级明星：顶部选项卡切换总榜、季度榜、月度榜，每个榜单分组显示学员，分组标题可进入“更多”
 */
public class StudentSuperActivity extends BaseActivity {
    /**
     * tabTitles and indexActions are parallel: tab i loads action i, so the two arrays need the
     * same length and order.
     */
    private final String[] tabTitles = {"总榜", "季度榜", "月度榜"};
    private final String[] indexActions = {"superStudent/index", "superStudent/quarterIndex", "superStudent/monthlyIndex"};

    private LoadDataLayout loadDataLayout;
    private StudentSuperAdapter adapter;
    /**
     * Selected tab index, kept in the activity so setupTabs can restore the selection whenever it
     * builds tabs on a new header view.
     */
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_super_v4);
        StatusBarUtil.initFakeStatusBar(this, findViewById(R.id.fake_status_bar));
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        adapter = new StudentSuperAdapter(this, this);
        // Rows have three spans; the adapter's getSpanSize decides, per position, how many of them
        // an item takes.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        loadData();
    }

    /**
     * Called by the adapter each time it binds the header; tabs are only built once per view.
     */
    public void setupTabs(TabLayout tabLayout) {
        // A view that already has tabs keeps its existing listener and selection.
        if (tabLayout.getTabCount() > 0) {
            return;
        }
        for (String title : tabTitles) {
            // Passing false adds each tab without selecting it.
            tabLayout.addTab(tabLayout.newTab().setText(title), false);
        }
        // Selecting before the listener is attached means restoring currentTab triggers no extra
        // load.
        tabLayout.getTabAt(currentTab).select();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                currentTab = tab.getPosition();
                loadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * The header comes first; each group from the server becomes a title row followed by its
     * students. Types and ids are stored as Integer, as the adapter reads them.
     */
    private void showGroups(List<Map<String, Object>> groups) {
        List<Map<String, Object>> items = new ArrayList<>();
        Map<String, Object> top = new HashMap<>();
        top.put("type", StudentSuperAdapter.TYPE_TOP);
        items.add(top);
        for (Map<String, Object> group : groups) {
            Map<String, Object> title = new HashMap<>();
            title.put("type", StudentSuperAdapter.TYPE_TITLE);
            // Every title row carries the same star icon resource.
            title.put("rid", R.mipmap.ic_star);
            title.put("listType", (int) (double) group.get("listType"));
            title.put("superType", (int) (double) group.get("superType"));
            title.put("titleStr", group.get("titleStr"));
            items.add(title);
            // A group without a list adds only its title row.
            List<Map<String, Object>> students = (List<Map<String, Object>>) group.get("list");
            if (students != null) {
                items.addAll(students);
            }
        }
        // The item list starts with the header in every case, so even an empty response still
        // shows the tabs.
        adapter.replaceItems(items);
    }

    private void loadData() {
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl(indexActions[currentTab]))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("bschoolId", UserSession.getInstance().getBschoolId())
                .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
                    @Override
                    public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // A null data list is replaced by an empty one, so showGroups still
                            // builds the header row.
                            showGroups(resp.getData() == null ? new ArrayList<Map<String, Object>>() : resp.getData());
                        } else {
                            ToastUtils.showShortToast(StudentSuperActivity.this, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    /**
     * type 0 shows the admission story, 1 the acceptance speech.
     */
    public void showDetailDialog(Map<String, Object> student, int type) {
        // The window is sized and given its layout only after show().
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Window window = dialog.getWindow();
        window.setContentView(R.layout.student_super_content_dialog_v4);
        ((TextView) window.findViewById(R.id.title)).setText(type == 0 ? "入学故事" : "获奖感言");
        // Concatenating with "" turns a missing field into the text "null"; isBlank then decides
        // whether the dialog shows an empty message instead.
        String text = "" + student.get(type == 0 ? "admissionStory" : "acceptanceSpeech");
        ((TextView) window.findViewById(R.id.msg)).setText(TextUtils2.isBlank(text) ? "" : text);
        window.findViewById(R.id.toClose).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
