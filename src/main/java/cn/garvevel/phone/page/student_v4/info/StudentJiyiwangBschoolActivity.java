package cn.garvevel.phone.page.student_v4.info;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import c.d.a.a_2;
import c.d.a.d_2;
import c.e.a.m.f;
import c.f.a.j;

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
    private List<Map<String, Object>> bschoolList = new ArrayList<>();
    private ListView bschoolListView;
    private d_2 bschoolAdapter;
    private Toolbar toolbar;
    private LoadDataLayout loadDataLayout;
    private EditText searchInput;
    private Button searchButton;

    private String bschoolId;
    private String regionId;

    private static final String BSCHOOL_RESULT_KEY = "KEY_OUTPUT_BSCHOOL";

    private void readIntentExtras() {
        regionId = getIntent().getStringExtra("regionId");
        bschoolId = getIntent().getStringExtra("bschoolId");
    }

    private void initListView() {
        bschoolListView = findViewById(R.id.bschoolListView);

        bschoolAdapter = new d_2<Map<String, Object>>(
                this, R.layout.student_jiyiwang_bschool_item_v4, bschoolList) {
            @Override
            protected void e(a_2 helper, Map<String, Object> data) {
                helper.D(R.id.name, data.get("schoolName") + "");

                Double id = (Double) data.get("id");
                String id2 = (int) id.doubleValue() + "";

                if (!TextUtils2.isBlank(bschoolId)
                        && bschoolId.equals(id2)) {

                    helper.n(R.id.radio_btn, true);
                } else {
                    helper.n(R.id.radio_btn, false);
                }
            }
        };

        bschoolListView.setAdapter(bschoolAdapter);
        bschoolListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bschoolId = (int) (((Double) ((Map) bschoolAdapter.getItem(position)).get("id")).doubleValue()) + "";
                bschoolAdapter.notifyDataSetChanged();

                Intent data = new Intent();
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

    public static Map<String, Object> getBschoolFromResult(Intent data) {
        return (Map<String, Object>) data.getSerializableExtra(BSCHOOL_RESULT_KEY);
    }

    private void searchBschool() {
        String bid = searchInput.getText().toString();
        if (TextUtils2.isBlank(bid)) {
            ToastUtils.showShortToast(this, "请输入分校编号！");
            return;
        }

        loadDataLayout.setStatus(10);

        c.e.a.n.f httpRequest = c.e.a.b_2.w(ApiEndpoints.buildApiUrl("region/findByBid"));
        httpRequest.n0(this);
        httpRequest.w(c.e.a.e.b_2.NO_CACHE);
        httpRequest.e0("bid", bid);
        httpRequest.D(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {

            @Override
            public void c(f<Resp<List<Map<String, Object>>>> response) {
                j.c("失败-->" + response.d());
                handleRequestError(loadDataLayout, response);
            }

            @Override
            public void d(f<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.a();
                j.c("成功-->" + resp.toString());

                if ("0".equals(resp.getCode())) {
                    loadDataLayout.setStatus(11);

                    List<Map<String, Object>> data = resp.getData();
                    if (data != null && data.size() > 0) {
                        bschoolAdapter.c();
                        bschoolList = data;
                        bschoolAdapter.b(data);
                        bschoolAdapter.notifyDataSetChanged();
                    } else {
                        loadDataLayout.setStatus(12);
                    }
                } else {
                    ToastUtils.showShortToast(getApplication(), resp.getMsg());

                    loadDataLayout.setStatus(13);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.student_jiyiwang_bschool_v4);

        readIntentExtras();

        initToolbar();
        initViews();
        initListView();
    }

}
