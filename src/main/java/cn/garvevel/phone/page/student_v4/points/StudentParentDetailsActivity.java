/*
 * Shows the breakdown of one family points record. It reads the "pointsMap" extra, posts its id to
 * studentPoint/familyPointDetail, and builds a three-level view tree from the reply. The toolbar
 * text gives the points gained, deducted and net. Each category becomes a child_01 block holding
 * numbered child_02 question rows, and each question holds child_03 option rows with a checkbox
 * and a point value. loadDetails runs from onCreate and from the retry listener, and it clears
 * pointsContainer before rebuilding so a retry does not duplicate blocks; without the extra, no
 * request is made.
 */
package cn.garvevel.phone.page.student_v4.points;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class StudentParentDetailsActivity extends BaseActivity {

    public Toolbar toolbar;
    public TextView topPointsText;
    private LoadDataLayout loadDataLayout;

    private LinearLayout pointsContainer;
    /**
     * The record passed in by the caller; only its "id" entry is read.
     */
    private Map<String, Object> pointsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_parents_details_v4);

        pointsMap = (Map<String, Object>) getIntent().getSerializableExtra("pointsMap");

        initToolbar();
        initView();
        // This comes after initView because loadDetails uses loadDataLayout and pointsContainer.
        loadDetails();
    }

    //初始化Toolbar
    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        topPointsText = findViewById(R.id.topPoints);
    }

    private void initView() {
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int ldayoutStatus) {
                loadDetails();
            }
        });

        pointsContainer = (LinearLayout) findViewById(R.id.pointsMain);
    }

    private void loadDetails() {
        if (pointsMap != null) {
            // The id arrives as a Double; the int cast drops the fraction, so 15.0 is sent as
            // "15".
            String pId = "" + (int) ((Double) pointsMap.get("id")).doubleValue();
            // 第一次加载数据，状态：加载中
            loadDataLayout.setStatus(LoadDataLayout.LOADING);
            OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studentPoint/familyPointDetail"))
                    .tag(this)
                    .params("pointId", pId)
                    .cacheMode(CacheMode.NO_CACHE)
                    .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                        @Override
                        public void onError(Response<Resp<Map<String, Object>>> response) {
                            // Failures go to the shared base-class handler with this screen's load
                            // layout.
                            handleRequestError(loadDataLayout, response);
                        }

                        @Override
                        public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                            Resp<Map<String, Object>> resp = response.body();
                            if ("0".equals(resp.getCode())) {
                                Map<String, Object> d = resp.getData();
                                if (d != null && d.size() > 0) {
                                    int gainPoint = (int) ((Double) d.get("gainPoint")).doubleValue();
                                    int lostPoint = (int) ((Double) d.get("lostPoint")).doubleValue();
                                    int point = (int) ((Double) d.get("point")).doubleValue();
                                    // The net value is taken from the server and not computed
                                    // here. For example, gainPoint 10, lostPoint 3 and point 7
                                    // display as "奖:10 扣:3 得:7".
                                    topPointsText.setText("奖:" + gainPoint + " 扣:" + lostPoint + " 得:" + point);

                                    // Earlier blocks are removed first so each successful load
                                    // shows only the latest reply.
                                    pointsContainer.removeAllViews();
                                    List<Map<String, Object>> dataList = (List<Map<String, Object>>) d.get("data");
                                    if (dataList != null && dataList.size() > 0) {
                                        for (int m = 0; m < dataList.size(); m++) {
                                            Map<String, Object> dMap = dataList.get(m);
                                            String typeDesc = "" + dMap.get("pointTypeName");
                                            List<Map<String, Object>> childList = (List<Map<String, Object>>) dMap.get("data");
                                            // Each category's "data" list has to be present,
                                            // because its size is read directly and shown as the
                                            // question count.
                                            String childListSize = "" + childList.size();

                                            View view = LayoutInflater.from(StudentParentDetailsActivity.this).inflate(R.layout.student_parents_details_child_01_v4, null);
                                            TextView child01Title = view.findViewById(R.id.child01Title);
                                            TextView child01Msg = view.findViewById(R.id.child01Msg);
                                            LinearLayout child01Lay = view.findViewById(R.id.child01Lay);

                                            child01Title.setText(typeDesc);
                                            child01Msg.setText("共" + childListSize + "题");

                                            if (childList.size() > 0) {
                                                for (int k = 0; k < childList.size(); k++) {
                                                    Map<String, Object> childMap = childList.get(k);
                                                    String question = "" + childMap.get("question");
                                                    List<Map<String, Object>> items = (List<Map<String, Object>>) childMap.get("items");

                                                    View questionView = LayoutInflater.from(StudentParentDetailsActivity.this).inflate(R.layout.student_parents_details_child_02_v4, null);
                                                    TextView child02Title = questionView.findViewById(R.id.child02Title);
                                                    LinearLayout child02Lay = questionView.findViewById(R.id.child02Lay);

                                                    // Questions are numbered from 1, so k = 0 shows as
                                                    // "1、" followed by the question text.
                                                    child02Title.setText((k + 1) + "、" + question);
                                                    child01Lay.addView(questionView);

                                                    if (items != null && items.size() > 0) {
                                                        for (int i = 0; i < items.size(); i++) {
                                                            Map<String, Object> item = items.get(i);
                                                            // Appending "" turns a missing name or result into the text
                                                            // "null" rather than throwing.
                                                            String itemName = item.get("item") + "";
                                                            // Each option's point value is required, and its
                                                            // Double is truncated to an int for display.
                                                            String itemPoints = (int) (double) (Double) item.get("point") + "";
                                                            String selectRes = item.get("selectRes") + "";

                                                            View optionView = LayoutInflater.from(StudentParentDetailsActivity.this).inflate(R.layout.student_parents_details_child_03_v4, null);
                                                            CheckBox child03CheckBox = optionView.findViewById(R.id.child03CheckBox);
                                                            TextView child03Option = optionView.findViewById(R.id.child03Option);
                                                            TextView child03Points = optionView.findViewById(R.id.child03Points);

                                                            // Only the text "0" leaves an option unchecked. Any
                                                            // other value, including the "null" text produced by
                                                            // a missing key, shows as checked.
                                                            if ("0".equals(selectRes)) {
                                                                child03CheckBox.setChecked(false);
                                                            } else {
                                                                child03CheckBox.setChecked(true);
                                                            }

                                                            child03Option.setText(itemName);
                                                            child03Points.setText("积分：" + itemPoints);

                                                            child02Lay.addView(optionView);
                                                        }
                                                    }
                                                }
                                            }

                                            // A category block is attached only after all of its
                                            // questions and options have been built.
                                            pointsContainer.addView(view);
                                        }
                                        // 加载成功
                                        loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                                    } else {
                                        // 无数据
                                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                    }
                                } else {
                                    // A data map that is null or empty shows the empty state, and
                                    // the toolbar text keeps its previous value.
                                    loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            } else {
                                // For a non-zero code, the server's message is toasted and the
                                // screen switches to the retryable error state.
                                ToastUtils.showShortToast(StudentParentDetailsActivity.this.getApplication(), resp.getMsg());
                                // 加载失败
                                loadDataLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        }
                    });
        }
    }

}
