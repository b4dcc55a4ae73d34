/*
 * Lists course types fetched from the server and shows the selected type's courses in a frame on
 * the same screen. Loading waits until the lazy-load hook fires. A successful load fills the
 * adapter and opens the detail for selectedPosition, and each click on a different row replaces
 * that detail with a new fragment. The current detail fragment is kept so that searchCourses can
 * pass keywords to it.
 */
package cn.garvevel.phone.page.study_v4.common.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;

import cn.garvevel.phone.R;
import cn.garvevel.phone.api.ApiEndpoints;
import cn.garvevel.phone.base.LazyLoadFragment;
import cn.garvevel.phone.catalog.adapter.CourseBookClassAdapter;
import cn.garvevel.phone.form.Resp;
import cn.garvevel.phone.httpHelper.callback.JsonCallback;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 *查看所有课类型
 *
 */
public class AllCourseFragment extends LazyLoadFragment {

    private View rootView;
    private LoadDataLayout loadLayout;
    private ListView courseTypeList;
    private CourseBookClassAdapter courseTypeAdapter;
    private CourseOtherFragment courseDetailFragment;

    /**
     * Replaced as a whole by each successful response.
     */
    private List<Map<String,Object>> courseTypes = new ArrayList<>();
    /**
     * Last keyword passed to searchCourses. It starts empty, so an empty search on a fresh
     * fragment does nothing.
     */
    public String keyword = "";
    /**
     * Row whose detail is shown. It is kept across reloads, so a retry reopens the same position.
     */
    public int selectedPosition = 0;

    private void loadCourseTypes(){
        com.lzy.okgo.OkGo.<Resp<List<Map<String,Object>>>>post(ApiEndpoints.buildApiUrl("courseSelect/findCourseType"))
                .tag(this)//正在下载时，关闭页面，不回调
                .cacheMode(com.lzy.okgo.cache.CacheMode.NO_CACHE)
                .execute(new JsonCallback<Resp<List<Map<String,Object>>>>(context) {

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<Resp<List<Map<String,Object>>>> response) {
                        Resp<List<Map<String,Object>>> resp = response.body();
                        if ("0".equals(resp.getCode())) {
                            // A null or empty list shows the empty state and leaves any earlier
                            // detail in place.
                            if(resp.getData()!=null&&resp.getData().size()>0){
                                loadLayout.setStatus(LoadDataLayout.SUCCESS);
                                courseTypes = resp.getData();
                                courseTypeAdapter.setData(courseTypes);
                                courseTypeAdapter.notifyDataSetChanged();
                                //加载默认课程
                                showCourseDetail(courseTypeAdapter.getItem(selectedPosition));
                            }else{
                                loadLayout.setStatus(LoadDataLayout.EMPTY);
                            }
                        } else {
                            ToastUtils.showShortToast(context,
                                    resp.getMsg());
                            //需要重试
                            loadLayout.setStatus(LoadDataLayout.ERROR);
                        }
                    }

                    /**
                     * 请求错误
                     * @param response
                     */
                    @Override
                    public void onError(com.lzy.okgo.model.Response<Resp<List<Map<String,Object>>>> response) {
                        handleRequestError(loadLayout, response);
                    }

                });
    }

    private void initCourseTypeList(){
        courseTypeList = rootView.findViewById(R.id.courseBookClass);
        courseTypeAdapter = new CourseBookClassAdapter(context,this);
        courseTypeList.setAdapter(courseTypeAdapter);

        //设置选中,共有数据
        courseTypeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //是否点击原条目
                if(selectedPosition != position){
                    selectedPosition = position;
                    showCourseDetail(courseTypeAdapter.getItem(selectedPosition));
                    courseTypeAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initLoadLayout(){
        loadLayout = rootView.findViewById(R.id.mLoadDataLayout);
        // Retry simply repeats the course-type request; no loading state is set first.
        loadLayout.setOnRetryListener(new LoadDataLayout.OnRetryListener() {
            @Override
            public void onRetry(View v, int what) {
                loadCourseTypes();
            }
        });
    }

    /******必须延迟加载*/
    @Override
    protected void loadData() {
        //初始化课程类型列表
        loadCourseTypes();
    }

    /*** 显示视图界面 */
    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container, Bundle savedInstanceStatAte) {
        // Views are bound here, before loadData runs, so the request callbacks can use loadLayout
        // and the adapter.
        rootView = inflater.inflate(R.layout.course_all_v4, null);
        //初始化加载布局
        initLoadLayout();
        //初始化列表控件
        initCourseTypeList();
        return rootView;
    }


    /**
     * Replaces whatever is in mFrameLayout with a new CourseOtherFragment for the given type,
     * passing both its id and the whole map.
     */
    public void showCourseDetail(Map<String, Object>params){
        //1.管理器
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        //2.创建目标碎片实例
        CourseOtherFragment fragment = new CourseOtherFragment().setOwnerFragment(this);
        //3.设置参数
        Bundle arg = new Bundle();
        // The id must be a Double; it is truncated to an int string, so for example 12.0 becomes
        // "12".
        arg.putString("courseTypeId", "" + (int) ((double) params.get("id"))+"");
        //同时传入一份源data
        arg.putSerializable("data",(Serializable)params);
        fragment.setArguments(arg);
        //4.添加子碎片
        transaction.replace(R.id.mFrameLayout,fragment);
        // Kept so that later searches reach the fragment now shown.
        this.courseDetailFragment = fragment;
        //6.执行
        transaction.commit();
    }

    /****搜索*****/
    public void searchCourses(String bookname) {

        // Repeating the current keyword is ignored. The keyword is stored before the null check,
        // so a search made before any detail exists is remembered but not sent.
        if(keyword.equals(bookname)){
            return;
        }
        keyword = bookname;
        if(courseDetailFragment == null){
            return;
        }
        courseDetailFragment.loadData(true, bookname);
    }

}
