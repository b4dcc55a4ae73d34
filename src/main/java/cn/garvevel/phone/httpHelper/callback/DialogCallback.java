/*
 * Shows a loading dialog reading "加载中..." when a request starts and dismisses it when the request
 * finishes, on top of JsonCallback's JSON parsing.
 */
package cn.garvevel.phone.httpHelper.callback;

import android.app.AlertDialog;
import android.content.Context;

import com.lzy.okgo.request.base.Request;

import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.util.LoadingDialogUtils;

/**
 * 可以弹出一个加载的dialog
 *
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {
    private   AlertDialog dialog;

    /**
     * Uses JsonCallback's no-arg constructor, so the parse type comes from the subclass's generic
     * argument.
     */
    public DialogCallback(Context context) {
        this.context=context;
    }

    private void showDialog(Context mContext) {
        dialog= LoadingDialogUtils.showLoadingDialog(mContext,"加载中...");
    }


    @Override
    public void onStart(Request<T, ? extends Request> request) {
        // super.onStart is not called, so the common parameters are added here directly.
        HttpConfig.addCommonParams(request);
        showDialog(context);
    }

    @Override
    public void onFinish() {
    	if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
    }

}
