// Stand-in for XXPermissions 13.x com.hjq.permissions.OnPermissionCallback: onGranted with the granted permissions
// (all = every requested one), onDenied with the denied ones (never = the user chose not to be asked again).
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    void onGranted(List<String> permissions, boolean all);

    default void onDenied(List<String> permissions, boolean never) {
    }
}
