package cn.garvevel.phone.util;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.garvevel.phone.R;

public class LoadingDialogUtils {

    /** Shows a spinner with msg beside it (no text when msg is blank) while a request runs. */
    public static AlertDialog showLoadingDialog(Context context, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog_v4, null);
        TextView text = view.findViewById(R.id.msg);
        text.setText(msg);
        text.setVisibility(TextUtils2.isBlank(msg) ? View.GONE : View.VISIBLE);
        AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }
}
