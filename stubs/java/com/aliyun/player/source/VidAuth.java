// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer): a video to play, by its video id and play-auth token (no video service here, so none is kept).
package com.aliyun.player.source;

public class VidAuth {

    public void setVid(String vid) {
    }

    public void setPlayAuth(String playAuth) {
    }
}
