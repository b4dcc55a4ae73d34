// Stand-in for the QQ open SDK (com.tencent.tauth): only the privacy consent switch the app sets at start.
// There is no QQ SDK here to collect anything, so the switch is not kept.
package com.tencent.tauth;

public class Tencent {

    public static void setIsPermissionGranted(boolean granted) {
    }
}
