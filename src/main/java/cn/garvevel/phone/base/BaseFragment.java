/*
 * Base for AndroidX fragments. It ties optional EventBus registration to the view's lifetime
 * rather than the fragment's, and cancels OkGo requests tagged with the fragment when its view is
 * destroyed. It also shares loading-dialog and network-error helpers with the activity bases.
 * onAttach stores the host context, activity and application, which the later helpers rely on.
 * onViewCreated calls initialize; onDestroyView calls release, cancels requests and hides the
 * keyboard.
 */
package cn.garvevel.phone.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.EventBusUtil;
import cn.garvevel.phone.util.JsonUtil;
import cn.garvevel.phone.util.KeyboardUtil;
import cn.garvevel.phone.util.LoadingDialogUtils;
import cn.garvevel.phone.util.TextUtils2;
import cn.garvevel.phone.util.ToastUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;

/**
 * Fragment基类，处理公共业务
 */
public abstract class BaseFragment extends Fragment implements PageLifecycle {

    protected AlertDialog loadingDialog;
    /**
     * Public, unlike the other fields; it is set in onAttach and used for toasts, the loading
     * dialog and logout.
     */
    public Context context;
    protected Activity activity;
    protected BaseApplication app;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host context is cast to Activity, so attaching to a context that is not an Activity
        // throws ClassCastException.
        this.activity = (Activity) context;
        this.app = (BaseApplication)activity.getApplication();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pairs with release in onDestroyView, so re-created views register again without
        // duplicates.
        this.initialize();
    }

    @Override
    public void onDestroyView() {
        release();
        // Requests must carry this fragment as their tag to be cancelled; they are cut off when
        // the view goes, not when the fragment is destroyed.
        com.lzy.okgo.OkGo.getInstance().cancelTag(this);
        // 隐藏键盘
        KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
        super.onDestroyView();
    }

    @Override
    public void initialize(){
        if(isLoadingEnabled()){
            EventBusUtil.register(this);
        }
    }

    @Override
    public void release() {
        if(isLoadingEnabled()) {
            EventBusUtil.unregister(this);
        }
    }

    /**
     * Returns false by default. Overrides decide whether initialize and release register with
     * EventBus at all, so they must answer the same way at both points.
     */
    public boolean isLoadingEnabled(){
        return false;
    }

    protected void dismissLoadingDialog(){
        if(null != this.loadingDialog) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * Follows the same exception-to-status mapping as the activity bases. A null layout gives a
     * toast through the attached context. A null or unlisted exception gives the generic failure
     * toast.
     */
    protected void handleRequestError(LoadDataLayout mLoadDataLayout, com.lzy.okgo.model.Response response){
        Throwable throwable = response.getException();
        if (throwable != null) {
            throwable.printStackTrace();
        }
        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException
          ) {
            if(mLoadDataLayout!=null){
                mLoadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }else{
                ToastUtils.showShortToast(this.context, "网络连接失败，请重试");
            }
        } else if (throwable instanceof SocketTimeoutException) {
            if(mLoadDataLayout!=null){
                mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
            }else{
                ToastUtils.showShortToast(this.context, "网络请求超时，检查网络");
            }
        } else if (throwable instanceof com.lzy.okgo.exception.HttpException) {
            if(mLoadDataLayout!=null){
                mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
            }else{
                ToastUtils.showShortToast(this.context, "服务器无响应");
            }
        } else if (throwable instanceof com.lzy.okgo.exception.StorageException) {
            if(mLoadDataLayout!=null){
                mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
            }else{
                // For StorageException errors this class shows the SD card toast rather than the server
                // message.
                ToastUtils.showShortToast(this.context, "请检查SD卡是否正常");
            }
        }  else if (throwable instanceof IllegalStateException) {
            String errorJson = throwable.getMessage();
            // A blank message skips the JSON handling, so nothing is shown for it.
            if(!TextUtils2.isBlank(errorJson)){
                Map map = JsonUtil.jsonToMap(errorJson);
                String code = (String) map.get("code");
                String msg = (String) map.get("msg");

                // A missing "code" key matches neither value.
                if("104".equals(code) || "107".equals(code)){
                    BaseApplication.logout(context, msg);
                }
            }

        } else {
            ToastUtils.showShortToast(this.context, "网络请求失败，请重试");
        }
        // Closes the loading dialog after every branch, including the silent ones.
        this.dismissLoadingDialog();

    }

    /**
     * Builds the dialog from the attached context, so it relies on onAttach having run.
     */
    protected void showLoadingDialog(){
        this.loadingDialog = LoadingDialogUtils.showLoadingDialog(this.context, "");
        this.loadingDialog.show();
    }

}
