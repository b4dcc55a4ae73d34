/*
 * Lets the student pick a branch school by searching a branch number. The typed text is posted to
 * the region lookup endpoint. A success code with a non-empty list fills the adapter, an empty
 * list sets the empty state, and a non-success code shows the message and sets the error state.
 * Each row compares its numeric id with the bschoolId passed in the intent to decide whether its
 * radio is checked. Tapping a row records its id, returns the row map under a private key and
 * finishes; getBschoolFromResult unpacks it.
 */
package cn.garvevel.phone.page.student_v4.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;
import com.orhanobut.logger.Logger;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 学生所属分校选择
 */
public class StudentJiyiwangBschoolActivity extends BaseActivity {
    /**
     * Starts empty, so no rows show until the first successful search.
     */
    private List<Map<String, Object>> bschoolList = new ArrayList<>();
    private ListView bschoolListView;
    private QuickAdapter bschoolAdapter;
    private Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    private EditText searchInput;
    private Button searchButton;

    /**
     * Held as integer text such as "12" so it can be compared with each row's converted id.
     */
    private String bschoolId;
    private String regionId;

    /**
     * Private, so callers read the result only through getBschoolFromResult.
     */
    private static final String BSCHOOL_RESULT_KEY = "KEY_OUTPUT_BSCHOOL";

    private void readIntentExtras() {
        regionId = getIntent().getStringExtra("regionId");
        bschoolId = getIntent().getStringExtra("bschoolId");
    }

    private void initListView() {
        bschoolListView = findViewById(R.id.bschoolListView);

        bschoolAdapter = new QuickAdapter<Map<String, Object>>(
                this, R.layout.student_jiyiwang_bschool_item_v4, bschoolList) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> data) {
                helper.setText(R.id.name, data.get("schoolName") + "");

                // Ids arrive as Double, for example 12.0. Casting to int and appending gives "12",
                // the form bschoolId is compared in. A missing or non-Double id throws here.
                Double id = (Double) data.get("id");
                String schoolId = (int) id.doubleValue() + "";

                if (!TextUtils2.isBlank(bschoolId)
                        && bschoolId.equals(schoolId)) {

                    helper.setChecked(R.id.radio_btn, true);
                } else {
                    helper.setChecked(R.id.radio_btn, false);
                }
            }
        };

        bschoolListView.setAdapter(bschoolAdapter);
        bschoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same Double-to-integer-text conversion as convert, so the tapped row
                // shows as checked on the refresh.
                bschoolId = (int) (((Double) ((Map) bschoolAdapter.getItem(position)).get("id")).doubleValue()) + "";
                bschoolAdapter.notifyDataSetChanged();

                Intent data = new Intent();
                // The row map goes in as Serializable; getBschoolFromResult casts it back.
                data.putExtra(BSCHOOL_RESULT_KEY, (Serializable) bschoolAdapter.getItem(position));
                setResult(RESULT_OK, data);

                finish();
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        loadDataLayout = findViewById(R.id.mLoadDataLayout);
        // Retry repeats the search with whatever text is in the box at that moment.
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View view, int state) {
                searchBschool();
            }
        });

        searchInput = findViewById(R.id.seachMag);

        searchButton = findViewById(R.id.toSelect);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBschool();
            }
        });
    }

    /**
     * Unchecked cast of the extra; returns null when the extra is absent.
     */
    public static Map<String, Object> getBschoolFromResult(Intent data) {
        return (Map<String, Object>) data.getSerializableExtra(BSCHOOL_RESULT_KEY);
    }

    private void searchBschool() {
        // Only blank input is rejected here; any other text is sent unchanged as bid.
        String bid = searchInput.getText().toString();
        if (TextUtils2.isBlank(bid)) {
            ToastUtils.showShortToast(this, "请输入分校编号！");
            return;
        }

        // Set before the request; the success branch below replaces it with success, empty or
        // error.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);

        com.lzy.okgo.request.PostRequest httpRequest = com.lzy.okgo.OkGo.post(ApiEndpoints.buildApiUrl("region/findByBid"));
        httpRequest.tag(this);
        httpRequest.cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE);
        httpRequest.params("bid", bid);
        httpRequest.execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {

            @Override
            public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                Logger.d("失败-->" + response.getException());
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                Logger.d("成功-->" + resp.toString());

                if ("0".equals(resp.getCode())) {
                    // Success is set first and then overridden by EMPTY if no rows came back.
                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);

                    List<Map<String, Object>> data = resp.getData();
                    // A non-empty list replaces the adapter's rows. On an empty list, the previous
                    // rows stay in the adapter and only the layout status changes.
                    if (data != null && data.size() > 0) {
                        bschoolAdapter.clear();
                        bschoolList = data;
                        bschoolAdapter.addAll(data);
                        bschoolAdapter.notifyDataSetChanged();
                    } else {
                        loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                    }
                } else {
                    ToastUtils.showShortToast(getApplication(), resp.getMsg());

                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.student_jiyiwang_bschool_v4);

        // Read before the list is built, so convert already has the incoming bschoolId to compare
        // against.
        readIntentExtras();

        initToolbar();
        initViews();
        initListView();
    }

}
