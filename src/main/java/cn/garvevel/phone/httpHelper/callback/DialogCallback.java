package cn.garvevel.phone.httpHelper.callback;

import android.app.AlertDialog;
import android.content.Context;

import c.e.a.n.i.e_2;

import cn.garvevel.phone.api.HttpConfig;
import cn.garvevel.phone.util.LoadingDialogUtils;

/**
 * 可以弹出一个加载的dialog
 *
 */
public abstract class DialogCallback<T> extends JsonCallback<T> {
    private   AlertDialog dialog;

    public DialogCallback(Context context) {
        this.context=context;
    }

    private void showDialog(Context mContext) {
        dialog= LoadingDialogUtils.showLoadingDialog(mContext,"加载中...");
    }


    @Override
    public void f(e_2<T, ? extends e_2> request) {
        HttpConfig.addCommonParams(request);
        showDialog(context);
    }

    @Override
    public void a() {
    	if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
    }

}
