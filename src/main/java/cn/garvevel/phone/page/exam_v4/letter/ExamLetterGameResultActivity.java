/*
 * Shows one report's game results as a two-column list of question and answer pairs. onCreate
 * reads reportType and reportMap from the intent, binds the views, sets the header and builds the
 * list adapter, then calls loadResult. loadResult clears old rows, posts the report id and type to
 * the server, and on success appends the returned "resultList" rows to resultList and refreshes
 * the adapter. The loading layout switches between loading, success, empty and error states, and
 * its retry button calls loadResult again.
 */
package cn.garvevel.phone.page.exam_v4.letter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.joanzapata.android.QuickAdapter;
import com.joanzapata.android.BaseAdapterHelper;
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
import cn.garvevel.phone.util.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExamLetterGameResultActivity extends BaseActivity {

    private ListView listView;

    private LoadDataLayout loadLayout;

    // 页面组建
    private ImageView closeButton;
    private TextView topTitle1;
    private TextView topTitle2;

    private QuickAdapter adapter;
    /**
     * Rows from the most recent successful load; passed to the adapter when it is created and
     * refilled by loadResult.
     */
    private List<Map<String, Object>> resultList = new ArrayList<Map<String, Object>>();

    /**
     * 报告类型, 决定顶部两列标题
     * 1: 屏幕显示 / 键盘敲击
     * 2: 第一次选择 / 第二次选择
     */
    private int reportType = 1;

    /**
     * Serializable map from the intent; its "id" entry must hold a Double, because loadResult
     * casts it to build the reportId parameter.
     */
    private Map<String, Object> reportMap;

    // 初始化组建
    private void initView() {
        this.loadLayout = (LoadDataLayout) this.findViewById(R.id.mLoadDataLayout);
        this.loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener(){
            @Override
            public void onRetry(View v, int status) {
                // Passing true clears the rows already shown before the request runs again, so a
                // retry does not append a second copy.
                loadResult(true);
            }
        });

        this.closeButton = (ImageView) this.findViewById(R.id.toClose);
        this.topTitle1 = (TextView) this.findViewById(R.id.topTitle01);
        this.topTitle2 = (TextView) this.findViewById(R.id.topTitle02);
    }

    private void setupListView(){
        this.listView = (ListView) this.findViewById(R.id.mListView);

        // Each row inflates the result item layout and is filled by bindItem from one map of
        // resultList.
        this.adapter = new QuickAdapter<Map<String, Object>>(this, R.layout.exam_letter_game_result_item_v4, resultList) {
            @Override
            protected void convert(final BaseAdapterHelper helper, final Map<String, Object> item) {
                bindItem(helper, item);
            }
        };
        this.listView.setAdapter(adapter);
    }

    private void bindItem(final BaseAdapterHelper helper, final Map<String, Object> item) {
        // Concatenating with an empty string turns any value type, such as a Double, into its text
        // before it is set on the view.
        helper.setText(R.id.question, "" + item.get("question"));
        helper.setText(R.id.answer, "" + item.get("answer"));
    }

    private void setupHeader() {
        // 绑定事件
        this.closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });

        // 顶部高度
        ImageView topBg = (ImageView) this.findViewById(R.id.oralTop);
        // 652 by 235 is the aspect ratio kept for the header image, scaled to the screen width.
        int baseWidth = 652;
        int baseHeight = 235;
        int screenWidth = StatusBarUtil.getScreenWidth(this);

        // Multiplying before dividing keeps integer precision: a 1080 px screen gives 235 * 1080 /
        // 652 = 253800 / 652 = 389 px high.
        int screenHeight = baseHeight * screenWidth / baseWidth;
        ViewGroup.LayoutParams layoutParams = topBg.getLayoutParams();
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        topBg.setLayoutParams(layoutParams);

        // Any reportType other than 1 or 2 leaves the titles as the layout defines them.
        switch (reportType){
            case 1:
                this.topTitle1.setText("屏幕显示");
                this.topTitle2.setText("键盘敲击");
                break;
            case 2:
                this.topTitle1.setText("第一次选择");
                this.topTitle2.setText("第二次选择");
                break;
        }
    }

    /**
     * When canLoad is true, both the activity list and the adapter are emptied before the request,
     * so the list starts blank while loading.
     */
    private void loadResult(boolean canLoad){
        if(canLoad){
            this.resultList.clear();
            this.adapter.clear();
            this.adapter.notifyDataSetChanged();
        }

        // The id arrives as a Double, so it is narrowed to int before it becomes text: 15.0 is
        // sent as "15", not "15.0".
        String reportId = "" + (int) ((Double) this.reportMap.get("id")).doubleValue();

        this.loadLayout.setStatus(LoadDataLayout.LOADING);

        OkGo.post(ApiEndpoints.buildApiUrl("studyLetterReport/findGameResult"))
                .tag(this)
                .params("reportId", reportId)
                .params("reportType", this.reportType)
                .cacheMode(CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<Map<String, Object>>>(this) {

                    @Override
                    public void onError(Response<Resp<Map<String, Object>>> response) {
                        handleRequestError(ExamLetterGameResultActivity.this.loadLayout, response);
                    }

                    @Override
                    public void onSuccess(Response<Resp<Map<String, Object>>> response) {
                        Resp<Map<String, Object>> resp = response.body();

                        // Code "0" with a non-empty data map counts as success. A "0" with empty
                        // data and any other code both show the server message and the error
                        // state.
                        if ("0".equals(resp.getCode())) {
                            Map<String, Object> data = resp.getData();
                            if (data != null && data.size() > 0) {
                                ExamLetterGameResultActivity.this.loadLayout.setStatus(LoadDataLayout.SUCCESS);

                                // An empty or missing "resultList" still gives a successful
                                // response, but the layout shows the empty state instead of a
                                // list.
                                ArrayList<Map<String, Object>> resultList = (ArrayList<Map<String, Object>>) data.get("resultList");
                                if(resultList != null && resultList.size() > 0){
                                    ExamLetterGameResultActivity.this.resultList.addAll(resultList);
                                    // The adapter's contents are replaced with the whole
                                    // accumulated list rather than only the new rows.
                                    ExamLetterGameResultActivity.this.adapter.replaceAll(ExamLetterGameResultActivity.this.resultList);
                                    ExamLetterGameResultActivity.this.adapter.notifyDataSetChanged();
                                }else {
                                    ExamLetterGameResultActivity.this.loadLayout.setStatus(LoadDataLayout.EMPTY);
                                }
                            } else {
                                ToastUtils.showShortToast(this.context, resp.getMsg());
                                ExamLetterGameResultActivity.this.loadLayout.setStatus(LoadDataLayout.ERROR);
                            }
                        } else {
                            ToastUtils.showShortToast(this.context, resp.getMsg());
                            ExamLetterGameResultActivity.this.loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exam_letter_game_result_v4);

        // 获取传递参数
        this.reportType = this.getIntent().getIntExtra("reportType", 1);
        // reportType and reportMap must be read first because setupHeader and loadResult use them.
        // initView must run before setupHeader, which uses the buttons and titles it finds, and
        // setupListView must run before loadResult, which clears the adapter.
        this.reportMap = (Map<String, Object>) this.getIntent().getSerializableExtra("reportMap");

        // 页面初始化
        initView();

        // 顶部绑定事件
        setupHeader();

        // 列表
        setupListView();

        // 数据加载
        loadResult(true);
    }
}
