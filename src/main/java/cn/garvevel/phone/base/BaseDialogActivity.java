/*
 * Base for activities built on the framework Activity class rather than AppCompat, with the same
 * page plumbing as the AppCompat base. onCreate pushes the activity onto the shared stack and
 * calls initialize. onDestroy calls release, cancels OkGo requests tagged with the activity and
 * removes it from the stack, in that order. Subclasses opt into EventBus through isLoadingEnabled
 * and route request failures to handleRequestError. handleRequestError shows a layout status or a
 * toast, may log out, and finally closes the loading dialog.
 */
package cn.garvevel.phone.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import cn.garvevel.phone.app.BaseApplication;
import cn.garvevel.phone.ui.LoadDataLayout;
import cn.garvevel.phone.util.AppActivityStack;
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
 * Activity基类，处理公共业务
 */
public abstract class BaseDialogActivity extends Activity implements PageLifecycle {

    /**
     * Tracks the dialog opened by showLoadingDialog; null means none is tracked, which makes
     * repeated dismiss calls do nothing.
     */
    protected AlertDialog loadingDialog;
    protected BaseApplication app;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = (BaseApplication)getApplication();
        AppActivityStack.getInstance().push(this);
        this.initialize();
    }

    @Override
    protected void onDestroy() {
        this.release();
        // Only requests tagged with this activity are cancelled here.
        com.lzy.okgo.OkGo.getInstance().cancelTag(this);
        AppActivityStack.getInstance().finishActivity(this);
        super.onDestroy();
    }

    @Override
    public void initialize(){
        // Registration happens only when the subclass opts in, and release checks the same method,
        // so the override must give a stable answer.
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
     * Returns false by default, so no EventBus registration happens unless a subclass overrides
     * it.
     */
    public boolean isLoadingEnabled(){
        return false;
    }

    @Override
    public void finish() {
        // 隐藏键盘
        KeyboardUtil.hideKeyboard(this.getWindow().getDecorView());
        super.finish();
    }

    protected void dismissLoadingDialog(){
        if(null != this.loadingDialog) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    /**
     * Maps unreachable hosts and refused connections to NO_NETWORK. Timeouts, HTTP failures and
     * storage failures map to ERROR. A null layout turns each of these into a toast. A null
     * exception or any other type gets the generic failure toast.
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
                ToastUtils.showShortToast(this, "网络连接失败，请重试");
            }
        } else if (throwable instanceof SocketTimeoutException) {
            if(mLoadDataLayout!=null){
                mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
            }else{
                ToastUtils.showShortToast(this, "网络请求超时，检查网络");
            }
        } else if (throwable instanceof com.lzy.okgo.exception.HttpException) {
            if(mLoadDataLayout!=null){
                mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
            }else{
                ToastUtils.showShortToast(this, "服务器无响应");
            }
        } else if (throwable instanceof com.lzy.okgo.exception.StorageException) {
            if(mLoadDataLayout!=null){
                mLoadDataLayout.setStatus(LoadDataLayout.ERROR);
            }else{
                ToastUtils.showShortToast(this, "服务器无响应");
            }
        } else if (throwable instanceof IllegalStateException) {
            // For this branch the exception message carries the server's JSON error body.
            String errorJson = throwable.getMessage();
            // A blank message ends the branch silently, with no toast or status.
            if(!TextUtils2.isBlank(errorJson)){
                Map map = JsonUtil.jsonToMap(errorJson);
                String code = (String) map.get("code");
                String msg = (String) map.get("msg");

                // A missing "code" key is ignored; codes 104 and 107 force a
                // logout with the server's message.
                if("104".equals(code) || "107".equals(code)){
                    BaseApplication.logout(this, msg);
                }
            }

        } else {
            ToastUtils.showShortToast(this, "网络请求失败，请重试");
        }
        // Reached from every branch, so the loading dialog is always closed after an error.
        this.dismissLoadingDialog();
    }

    protected void showLoadingDialog(){
        // The dialog is built with this activity as its context and shown right away.
        this.loadingDialog = LoadingDialogUtils.showLoadingDialog(this, "");
        this.loadingDialog.show();
    }

}
