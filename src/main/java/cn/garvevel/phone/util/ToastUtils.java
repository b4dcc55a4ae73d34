/*
 * Shows a toast at once in long or short form, from plain text or from a string resource id; the
 * id is read with getText, so styled resources keep their styling.
 */
package cn.garvevel.phone.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils{
    public static void showLongRes(Context context, int strResId){
        Toast.makeText(context, context.getResources().getText(strResId), Toast.LENGTH_LONG).show();
    }

    public static void showLong(Context context, String strText){
        Toast.makeText(context, strText, Toast.LENGTH_LONG).show();
    }

    public static void showShortRes(Context context, int strResId){
        Toast.makeText(context, context.getResources().getText(strResId), Toast.LENGTH_SHORT).show();
    }

    public static void showShortToast(Context context, String strText){
        Toast.makeText(context, strText, Toast.LENGTH_SHORT).show();
    }
}
