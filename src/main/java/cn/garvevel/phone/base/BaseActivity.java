/*
 * Base for AppCompat activities that ties each page into the shared activity stack, optional
 * EventBus registration, pending OkGo requests, and a common loading dialog and network-error
 * display. onCreate pushes the activity onto the stack and calls initialize. onDestroy undoes this
 * in turn: it calls release, cancels requests tagged with this activity, then removes it from the
 * stack. Subclasses opt into EventBus by overriding isLoadingEnabled. They call handleRequestError
 * from request failure callbacks, which reports the error and then closes the loading dialog.
 */
package cn.garvevel.phone.base;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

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
public abstract class BaseActivity extends AppCompatActivity implements PageLifecycle {

    /**
     * Set by showLoadingDialog and cleared by dismissLoadingDialog, so null means no dialog is
     * being tracked.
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
        // Only requests started with this activity as their OkGo tag are reached by this cancel.
        com.lzy.okgo.OkGo.getInstance().cancelTag(this);
        AppActivityStack.getInstance().finishActivity(this);
        super.onDestroy();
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
     * Gates both register and unregister. An override must return the same value at create time
     * and at destroy time, or the two calls will not pair up.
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
     * Picks the report by exception type. With a non-null layout, unreachable hosts and refused
     * connections set NO_NETWORK, while timeouts, HTTP failures and storage failures set ERROR.
     * With a null layout, each case shows a toast instead. A null exception matches no instanceof
     * test and falls through to the generic toast.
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
            // Here the message is treated as a JSON body with "code" and "msg". If "code" is
            // missing, nothing is done; codes 104 and 107 log the user
            // out.
            String errorJson = throwable.getMessage();
            // A blank message skips parsing, so such an IllegalStateException shows nothing to the
            // user.
            if(!TextUtils2.isBlank(errorJson)){
                Map map = JsonUtil.jsonToMap(errorJson);
                String code = map == null ? null : (String) map.get("code");
                String msg = map == null ? null : (String) map.get("msg");

                if("104".equals(code) || "107".equals(code)){
                    BaseApplication.logout(this, msg);
                }
            }

        } else {
            ToastUtils.showShortToast(this, "网络请求失败，请重试");
        }
        // Runs after every branch, including the logout and silent cases, so callers need not
        // close the dialog themselves.
        this.dismissLoadingDialog();
    }

    /**
     * Overwrites the field with the new dialog; dismissLoadingDialog closes only the dialog stored
     * last.
     */
    protected void showLoadingDialog(){
        this.loadingDialog = LoadingDialogUtils.showLoadingDialog(this, "");
        this.loadingDialog.show();
    }

}
