package cn.garvevel.phone.util.permission;

import android.app.Activity;
import android.app.AlertDialog;

import com.hjq.permissions.IPermissionInterceptor;
import com.hjq.permissions.OnPermissionCallback;

import java.util.List;

/**
 * Before Android asks for permissions, tells the user what they are for (message); "确定" goes on to
 * the request, "取消" counts them as denied.
 */
public class PermissionRationale implements IPermissionInterceptor {

    private final String message;

    public PermissionRationale(String message) {
        this.message = message;
    }

    @Override
    public void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("权限说明")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> IPermissionInterceptor.super.launchPermissionRequest(activity, allPermissions, callback))
                .setNegativeButton("取消", (dialog, which) -> deniedPermissionRequest(activity, allPermissions, allPermissions, false, callback))
                .show();
    }
}
