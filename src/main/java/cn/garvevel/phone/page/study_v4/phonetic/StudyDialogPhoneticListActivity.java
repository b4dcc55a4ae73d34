/*
 * Fetches phonetic groups from the "phonetic/list" endpoint and shows them as a five-column grid
 * on a dialog-styled screen. onCreate binds the views and then calls loadData. When the response
 * code is "0", buildItems flattens each group into one header entry (type 1) followed by its
 * phonetic entries (type 2), all in the shared items list. setupRecyclerView then hands that list
 * to PhoneticListAdapter. playAudio streams a media path through the AudioPlayer singleton, which
 * onDestroy releases.
 */
package cn.garvevel.phone.page.study_v4.phonetic;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.base.BaseDialogActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.study.phonetic.adapter.PhoneticListAdapter;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AudioPlayer;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyDialogPhoneticListActivity extends BaseDialogActivity {
    private PhoneticListAdapter adapter;
    private LoadDataLayout loadDataLayout;
    private ImageButton closeButton;
    private RecyclerView recyclerView;
    /**
     * Flat row list that buildItems appends to; the adapter is built from this same list
     * reference, so its order is the grid's order.
     */
    private List<Map<String,Object>> items =  new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_dialog_phonetic_list_v4);

        initViews();
        loadData();
    }


    /**
     * Retry on the loading layout reruns loadData, and the close button finishes the activity.
     */
    private void initViews(){
        loadDataLayout = (LoadDataLayout)findViewById(R.id.mLoadDataLayout);
        loadDataLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int status) {
                loadData();
            }
        });
        closeButton = (ImageButton) findViewById(R.id.closePop);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


    }

    /**
     * Builds the download URL from the user id and the path, encoded with Uri.encode; for example
     * "a b.mp3" is sent as "a%20b.mp3".
     */
    public void playAudio(String filePath){
        // The URL always has a non-blank prefix, so the blank check below cannot fail. filePath is
        // URL-encoded.
        String url = ApiEndpoints.buildApiUrl("download/media")+"?userId="+ HttpConfig.userId+"&filePath="+Uri.encode(filePath);

        if(!TextUtils2.isBlank(url)){
            AudioPlayer.getInstance().play(url);
            // The listener is attached after play has been called; a playback error shows a short
            // toast, and onStop does nothing.
            AudioPlayer.getInstance().setPlayerListener(new AudioPlayer.PlayerListener() {
                @Override
                public void onError() {
                    ToastUtils.showShortToast(getApplicationContext(), "音频文件播放失败!");
                }

                @Override
                public void onStop() {

                }
            });
        }
    }

    private void loadData(){
        // LOADING is shown before the request starts; the request is tagged with this activity and
        // bypasses OkGo's cache.
        loadDataLayout.setStatus(LoadDataLayout.LOADING);
        OkGo.<Resp<List<Map<String, Object>>>>post(ApiEndpoints.buildApiUrl("phonetic/list"))
                .tag(this)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<List<Map<String, Object>>>>(this) {
            @Override
            public void onError(Response<Resp<List<Map<String, Object>>>> response) {
                // Failure display is left to the base class, which receives the layout it should
                // update.
                handleRequestError(loadDataLayout,response);
            }

            @Override
            public void onSuccess(Response<Resp<List<Map<String, Object>>>> response) {
                Resp<List<Map<String, Object>>> resp = response.body();
                if("0".equals(resp.getCode())){
                    List<Map<String, Object>> dataList = resp.getData();
                    // An empty or null list builds no grid, but the layout still switches to
                    // SUCCESS below.
                    if(dataList!=null && dataList!=null && dataList.size()>0 ){
                        buildItems(dataList);
                        setupRecyclerView();

                    }

                    loadDataLayout.setStatus(LoadDataLayout.SUCCESS);
                }else{
                    ToastUtils.showShortToast(context, resp.getMsg());
                    loadDataLayout.setStatus(LoadDataLayout.ERROR);
                }
            }
        });


    }

    /**
     * For two groups where the first has 3 phonetics and the second has none, items gains header,
     * 3 content rows, header: 5 entries in all.
     */
    private void buildItems(List<Map<String, Object>> dataList){
        for(int t=0; t<dataList.size(); t++){
            Map<String,Object> typeData = dataList.get(t);

            Map<String,Object> _item = new HashMap<>();
            _item.put("title",typeData.get("typeName"));
            _item.put("type",1);//1为标题栏 2为内容
            items.add(_item);

            // The server's phonetic maps are added as they are, after gaining the group's unitId
            // and type 2, so the adapter reads the original objects.
            List<Map<String, Object>> phoneticList = (List<Map<String, Object>>) typeData.get("phoneticList");
            if(phoneticList!=null && phoneticList.size()>0){
                for(int j=0; j<phoneticList.size(); j++){
                    Map<String,Object> phonetic = phoneticList.get(j);
                    phonetic.put("unitId",typeData.get("unitId"));
                    phonetic.put("type",2);//1为标题栏 2为内容
                    items.add(phonetic);
                }
            }

        }
    }

    /**
     * Looks up the RecyclerView and creates a new adapter on each call.
     */
    private void setupRecyclerView(){
        recyclerView = (RecyclerView) findViewById(R.id.mRecyclerView);
        adapter = new PhoneticListAdapter(this,this,items);
        recyclerView.setAdapter(adapter);

        // Five columns; how many of them each position spans comes from the adapter's getSpanSize.
        final GridLayoutManager layoutManager = new GridLayoutManager(this,5);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getSpanSize(position);
            }
        });

        recyclerView.setLayoutManager(layoutManager);

    }

    @Override
    protected void onDestroy() {

        // Releases the shared player before the base teardown, so audio started from this screen
        // stops with it.
        AudioPlayer.getInstance().release();
        super.onDestroy();
    }
}
