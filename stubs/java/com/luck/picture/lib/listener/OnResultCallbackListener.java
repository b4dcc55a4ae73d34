// Stand-in for LuckSiege PictureSelector (v2.6, com.luck.picture.lib): told what the user picked, or that nothing was picked.
package com.luck.picture.lib.listener;

import java.util.List;

public interface OnResultCallbackListener<T> {
    void onResult(List<T> result);

    void onCancel();
}
