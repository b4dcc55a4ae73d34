/*
 * Lets the user pick a province, then a city, then a district in three rounds of one list. Each
 * item tap appends the region map to picked. After three taps the activity returns them as its
 * result; otherwise loadRegions fetches the children of the last pick. loadRegions shows the path
 * so far, posts the parent id and puts the LoadDataLayout into loading, then into the empty, error
 * or content state from the response. A retry repeats the load for the current level.
 */
package cn.garvevel.phone.ui.addresscheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 地区选择：依次选省、市、区（region/findById 按上级 id 列出下级，0 为全部省份），选满三级后返回
 */
public class AddressCheckActivity extends BaseActivity {
    /**
     * The same key is used by the result put in the item click and by parseResultList, so callers
     * should read the result through parseResultList.
     */
    private static final String ADDRESS_RESULT_KEY = "KEY_OUTPUT_ADDRESS";

    private LoadDataLayout loadDataLayout;
    private TextView pathText;
    private QuickAdapter<Map<String, Object>> adapter;
    /**
     * Grows by one per tap and is not cleared anywhere in this class, so its size also determines
     * which level is loaded.
     */
    private final ArrayList<Map<String, Object>> picked = new ArrayList<>();

    /**
     * The picked province, city and district, each with a numeric "id" and a "name".
     */
    public static List<Map<String, Object>> parseResultList(Intent data) {
        // The cast is unchecked; if the extra is missing this returns null.
        return (List<Map<String, Object>>) data.getSerializableExtra(ADDRESS_RESULT_KEY);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_check_v4);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pathText = (TextView) findViewById(R.id.regionPath);
        loadDataLayout = (LoadDataLayout) findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                // A retry ignores the status and reloads the level that picked currently points
                // to.
                loadRegions();
            }
        });
        ListView listView = (ListView) findViewById(R.id.mListView);
        adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.address_check_item_v4, new ArrayList<Map<String, Object>>()) {
            @Override
            protected void convert(BaseAdapterHelper helper, Map<String, Object> region) {
                helper.setText(R.id.name, "" + region.get("name"));
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The region is added before the size check, so the third tap completes the result
                // with the district included.
                picked.add(adapter.getItem(position));
                if (picked.size() == 3) {
                    Intent data = new Intent();
                    // picked itself is passed; ArrayList is Serializable, so it is stored as a
                    // Serializable extra.
                    data.putExtra(ADDRESS_RESULT_KEY, picked);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    loadRegions();
                }
            }
        });
        loadRegions();
    }

    private void loadRegions() {
        // Names are joined with no separator; e.g. picks named A and B show as "AB".
        StringBuilder path = new StringBuilder();
        for (Map<String, Object> region : picked) {
            path.append(region.get("name"));
        }
        pathText.setText(path);
        // Ids come back from the JSON map as Doubles, so intValue() turns 440000.0 into "440000".
        // With nothing picked, the parent id "0" requests all provinces.
        String parentId = picked.isEmpty() ? "0" : "" + ((Double) picked.get(picked.size() - 1).get("id")).intValue();
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        // Tagged with the activity so its requests can be cancelled by tag.
        com.lzy.okgo.OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("region/findById"))
                .tag(this)
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .params("id", parentId)
                .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
                    @Override
                    public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                        // Network and parse failures go to the base activity's handler along with
                        // the layout.
                        handleRequestError(loadDataLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                        Resp<List<Map<String, Object>>> resp = response.body();
                        // Code "0" means success. Any other code shows the server message and the
                        // error state, and a tap on that state retries.
                        if (!"0".equals(resp.getCode())) {
                            ToastUtils.showShortToast(AddressCheckActivity.this, resp.getMsg());
                            loadDataLayout.setStatus(LoadDataLayout.ERROR);
                        } else if (resp.getData() == null || resp.getData().isEmpty()) {
                            loadDataLayout.setStatus(LoadDataLayout.EMPTY);
                        } else {
                            loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                            // replaceAll swaps in the new level, so the rows of the previous level
                            // disappear.
                            adapter.replaceAll(resp.getData());
                        }
                    }
                });
    }
}
