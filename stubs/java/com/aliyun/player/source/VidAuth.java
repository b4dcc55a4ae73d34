// Stand-in for the Aliyun player SDK (com.aliyun.sdk.android:AliyunPlayer): a video to play, by its video id and play-auth token.
package com.aliyun.player.source;

public class VidAuth {

    private String vid, playAuth;

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setPlayAuth(String playAuth) {
        this.playAuth = playAuth;
    }
}
