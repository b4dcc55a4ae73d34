/*
 * Shows the breakdown of one school point record. The record map arrives in the "pointsMap" extra,
 * its id is posted to studentPoint/schoolPointDetail, and the reply fills a summary line, a
 * teacher remark and a nested list. onCreate finds the views before loadDetails runs, and the
 * retry listener calls loadDetails again. The nested list is built by hand: one inflated block per
 * point type, inside it one block per numbered question, and inside that one row per answer option
 * with a checkbox and its points. No request is sent when the extra is absent.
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
import com.lzy.okgo.request.PostRequest;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.BaseActivity;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import java.util.List;
import java.util.Map;

public class StudentSchoolDetailsActivity extends BaseActivity{

    public Toolbar toolbar;

    private LoadDataLayout loadLayout;

    public TextView campusPointsText;

    private LinearLayout pointsContainer;

    private TextView remarkText;

    private TextView remarkPointText;

    /**
     * Record map from the starting intent; only its "id" is used here, to name the record to
     * fetch.
     */
    private Map<String, Object> pointsMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.student_school_details_v4);
        pointsMap = (Map<String, Object>)getIntent().getSerializableExtra("pointsMap");
        initToolbar();
        initView();
        loadDetails();
    }

    private void initToolbar() {
        toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // campusPointsText is looked up here rather than in initView; both run before loadDetails,
        // which writes to it.
        campusPointsText = (TextView)findViewById(R.id.campusPoints);
    }

    private void initView() {
        loadLayout = (LoadDataLayout)findViewById(R.id.mLoadDataLayout);
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int i) {
                loadDetails();
            }
        });
        pointsContainer = (LinearLayout)findViewById(R.id.pointsMain);
        remarkText = (TextView)findViewById(R.id.teacherRemark);
        remarkPointText = (TextView)findViewById(R.id.remarkPoint);
    }

    private void loadDetails(){
        if(pointsMap!=null){
            // The id arrives as a Double, so it is truncated to int before being sent as text,
            // e.g. 57.0 is sent as "57", not "57.0".
            final String pointId = (int)(double)(Double)pointsMap.get("id")+"";
            loadLayout.setStatus(LoadDataLayout.LOADING);
            PostRequest<Resp<Map<String, Object>>> request = OkGo.<Resp<Map<String, Object>>>post(ApiEndpoints.buildApiUrl("studentPoint/schoolPointDetail"))
                    .tag(this).params("pointId", pointId)
                    .cacheMode(CacheMode.NO_CACHE);
            request.execute(new JsonCallback<Resp<Map<String, Object>>>(StudentSchoolDetailsActivity.this) {
                @Override
                public void onError(Response<Resp<Map<String, Object>>> response){
                    handleRequestError(loadLayout, response);
                }
                @Override
                public void onSuccess(Response<Resp<Map<String, Object>>> response){
                    Resp<Map<String, Object>> resp = response.body();
                    String code = resp.getCode();
                    if("0".equals(code)) {
                        Map<String, Object> data = resp.getData();
                        if(data!=null&&data.size()>0){
                            // Summary values are unboxed from Double and truncated; gained, lost
                            // and net points share one header line, while the remark points get a
                            // unit suffix.
                            int gainPoint = (int)(double)(Double)data.get("gainPoint");
                            int lostPoint = (int)(double)(Double)data.get("lostPoint");
                            int point = (int)(double)(Double)data.get("point");
                            String remark = data.get("remark")+"";
                            int remarkPoint = (int)(double)(Double)data.get("remarkPoint");
                            campusPointsText.setText("奖："+gainPoint+"  扣："+lostPoint+"  得："+point);
                            remarkText.setText(remark);
                            remarkPointText.setText(remarkPoint+"分");

                            // Clears blocks from an earlier load, so a retry rebuilds the list
                            // instead of appending a second copy.
                            pointsContainer.removeAllViews();

                            List<Map<String, Object>> detailList = (List<Map<String, Object>>)data.get("data");
                            // Success is shown before the blocks are built; an empty or missing
                            // detail list leaves only the summary and remark visible.
                            loadLayout.setStatus(LoadDataLayout.SUCCESS);
                            if(detailList!=null&&detailList.size()>0){
                                for(int k=0;k<detailList.size();k++){
                                    Map<String,Object> oneType = detailList.get(k);
                                    String titleStr = oneType.get("pointTypeName")+"";
                                    List<Map<String,Object>> questionList = (List<Map<String, Object>>) oneType.get("data");
                                    // The count shown for each type is the size of its question
                                    // list, not a server field.
                                    String msgStr = questionList.size()+"";

                                    View child01 = LayoutInflater.from(StudentSchoolDetailsActivity.this).inflate(R.layout.student_school_details_child_01_v4, null);
                                    TextView child01Title = child01.findViewById(R.id.child01Title);
                                    TextView child01Msg = child01.findViewById(R.id.child01Msg);
                                    LinearLayout child01Lay = child01.findViewById(R.id.child01Lay);
                                    child01Title.setText(titleStr);
                                    child01Msg.setText("共"+msgStr+"题");


                                    if(questionList.size()>0){
                                        for(int z=0;z<questionList.size();z++){
                                            Map<String,Object> oneQuestion = questionList.get(z);
                                            String questionStr = oneQuestion.get("question")+"";
                                            List<Map<String,Object>> itemList = (List<Map<String,Object>>)oneQuestion.get("items");
                                            View child02 = LayoutInflater.from(StudentSchoolDetailsActivity.this).inflate(R.layout.student_school_details_child_02_v4, null);
                                            TextView child02Title = child02.findViewById(R.id.child02Title);
                                            LinearLayout child02Lay = child02.findViewById(R.id.child02Lay);
                                            // Questions are numbered from 1 by loop position, e.g.
                                            // z = 0 puts "1、" before the first question's text.
                                            child02Title.setText((z+1)+"、"+questionStr);
                                            // The question block joins the type block now; its
                                            // option rows are added to child02Lay afterwards and
                                            // still appear, because it is the same view object.
                                            child01Lay.addView(child02);

                                            if(itemList!=null&&itemList.size()>0){
                                                for(int c=0;c<itemList.size();c++){
                                                    Map<String,Object> oneItem = itemList.get(c);
                                                    String itemStr = oneItem.get("item")+"";
                                                    int itemPoint = (int)(double)(Double)oneItem.get("point");
                                                    String selectRes = oneItem.get("selectRes")+"";

                                                    View child03 = LayoutInflater.from(StudentSchoolDetailsActivity.this).inflate(R.layout.student_school_details_child_03_v4, null);
                                                    CheckBox child03CheckBox = child03.findViewById(R.id.child03CheckBox);
                                                    TextView child03Option = child03.findViewById(R.id.child03Option);
                                                    TextView child03Points = child03.findViewById(R.id.child03Points);
                                                    // An option counts as chosen for any selectRes other
                                                    // than "0"; a missing value turns into the text
                                                    // "null" and is also checked.
                                                    if("0".equals(selectRes)){
                                                        child03CheckBox.setChecked(false);
                                                    }else{
                                                        child03CheckBox.setChecked(true);
                                                    }
                                                    // Options with negative points are red and the rest
                                                    // are grey, e.g. -2 is red while 0 and 3 are grey.
                                                    if(itemPoint<0){
                                                        child03Option.setTextColor(getResources().getColor(R.color.text_red));
                                                        child03Points.setTextColor(getResources().getColor(R.color.text_red));
                                                    }else{
                                                        child03Option.setTextColor(getResources().getColor(R.color.text_grey));
                                                        child03Points.setTextColor(getResources().getColor(R.color.text_grey));
                                                    }
                                                    child03Option.setText(itemStr);
                                                    child03Points.setText("积分："+itemPoint);
                                                    child02Lay.addView(child03);
                                                }
                                            }
                                        }
                                    }
                                    // Each type block is attached only after all its questions and
                                    // options are built.
                                    pointsContainer.addView(child01);
                                }
                            }
                        }else{
                            // Code "0" with an empty or missing data map is treated as having no
                            // content, not as an error.
                            loadLayout.setStatus(LoadDataLayout.EMPTY);
                        }
                    } else {
                        // Any other code toasts the server message and shows the error state,
                        // whose retry listener from initView calls loadDetails again.
                        ToastUtils.showShortToast(getApplication(), resp.getMsg());
                        loadLayout.setStatus(LoadDataLayout.ERROR);
                    }
                }
            });
        }
    }
}
