// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer): the player's listeners the app uses.
package com.aliyun.player;

import com.aliyun.player.bean.ErrorInfo;

public interface IPlayer {

    interface OnCompletionListener {
        void onCompletion();
    }

    interface OnErrorListener {
        void onError(ErrorInfo errorInfo);
    }
}
