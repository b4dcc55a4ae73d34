/*
 * Base for AndroidX DialogFragments with the same plumbing as the plain fragment base. onAttach
 * keeps the host context, activity and application. initialize and release bracket the view's
 * lifetime through onViewCreated and onDestroyView. Tearing down the view also cancels OkGo
 * requests tagged with the fragment and hides the keyboard. handleRequestError turns request
 * failures into a layout status or toast, may log out, and always closes the loading dialog that
 * showLoadingDialog opened.
 */
package cn.garvevel.phone.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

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
 * AndroidSupport Fragment基类，处理公共业务
 */
public abstract class BaseSupportFragment extends androidx.fragment.app.DialogFragment implements PageLifecycle {

    protected AlertDialog loadingDialog;
    /**
     * Set in onAttach and used for toasts, the loading dialog and logout, so these helpers need
     * the fragment to be attached.
     */
    protected Context context;
    protected Activity activity;
    protected BaseApplication app;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // A host context that is not an Activity makes this cast throw ClassCastException.
        this.activity = (Activity)context;
        app = (BaseApplication)activity.getApplication();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initialize();
    }

    @Override
    public void onDestroyView() {
        release();
        // Only requests tagged with this fragment are cancelled, and this happens when the view
        // goes rather than when the fragment is destroyed.
        com.lzy.okgo.OkGo.getInstance().cancelTag(this);
        // 隐藏键盘
        KeyboardUtil.hideKeyboard(activity.getWindow().getDecorView());
        super.onDestroyView();
    }

    @Override
    public void initialize(){
        if(this.isLoadingEnabled()){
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
     * Returns false by default. An override controls both registration in initialize and
     * unregistration in release, so its answer must not change in between.
     */
    public boolean isLoadingEnabled(){
        return false;
    }

    protected void dismissLoadingDialog(){
        if(null != loadingDialog) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Unlike the activity bases, the StorageException case here shows an SD card message instead of "server not
     * responding".
     */
    protected void handleRequestError(LoadDataLayout mLoadDataLayout, com.lzy.okgo.model.Response response){
        Throwable throwable = response.getException();
        if (throwable != null) {
            throwable.printStackTrace();
        }
        // A null exception fails every instanceof test and ends in the generic toast at the
        // bottom.
        if (throwable instanceof UnknownHostException || throwable instanceof ConnectException
          ) {
            if(mLoadDataLayout!=null){
                mLoadDataLayout.setStatus(LoadDataLayout.NO_NETWORK);
            }else{
                ToastUtils.showShortToast(context, "网络连接失败，请重试");
            }
        } else if (throwable instanceof SocketTimeoutException) {
            if(mLoadDataLayout!=null){
                mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
            }else{
                ToastUtils.showShortToast(context, "网络请求超时，检查网络");
            }
        } else if (throwable instanceof com.lzy.okgo.exception.HttpException) {
            if(mLoadDataLayout!=null){
                mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
            }else{
                ToastUtils.showShortToast(context, "服务器无响应");
            }
        } else if (throwable instanceof com.lzy.okgo.exception.StorageException) {
            if(mLoadDataLayout!=null){
                mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
            }else{
                ToastUtils.showShortToast(context, "请检查SD卡是否正常");
            }
        }  else if (throwable instanceof IllegalStateException) {
            String errorJson = throwable.getMessage();
            // A blank message ends this branch with no toast or status change.
            if(!TextUtils2.isBlank(errorJson)){
                Map map = JsonUtil.jsonToMap(errorJson);
                String code = (String) map.get("code");
                String msg = (String) map.get("msg");

                // A missing "code" key is ignored; 104 and 107 log out using the
                // attached context.
                if("104".equals(code) || "107".equals(code)){
                    BaseApplication.logout(context, msg);
                }
            }

        } else {
            ToastUtils.showShortToast(context, "网络请求失败，请重试");
        }
        // Every branch ends here, so the dialog is closed even when the user sees no message.
        this.dismissLoadingDialog();

    }

    /**
     * Needs the attached context; the new dialog replaces whatever was stored before.
     */
    protected void showLoadingDialog(){
        this.loadingDialog = LoadingDialogUtils.showLoadingDialog(context, "");
        this.loadingDialog.show();
    }

}
