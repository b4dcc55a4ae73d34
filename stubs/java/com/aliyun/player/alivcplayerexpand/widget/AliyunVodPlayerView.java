// Stand-in for the AlivcPlayerExpand demo module of the Aliyun player (com.aliyun.player.alivcplayerexpand): the video player view. There is no
// player engine or video service here, so nothing is shown or played; the view keeps the player's state
// (source, auto play, playing/paused) the way the app drives it, and never completes or fails on its own.
package com.aliyun.player.alivcplayerexpand.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.aliyun.player.IPlayer;
import com.aliyun.player.alivcplayerexpand.theme.Theme;
import com.aliyun.player.source.VidAuth;

public class AliyunVodPlayerView extends FrameLayout {

    private boolean autoPlay, playing, playingBeforeStop;

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setTheme(Theme theme) {
    }

    public void setTitleBarCanShow(boolean show) {
    }

    /** The engine's native log (there is no native engine here). */
    public void enableNativeLog() {
    }

    /** Watching the network type to pause on mobile data (no network is watched here). */
    public void startNetWatch() {
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** Sets the video; it starts at once when auto play is on. */
    public void setAuthInfo(VidAuth authInfo) {
        playing = autoPlay;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
    }

    public void onResume() {
        playing = playingBeforeStop;
        playingBeforeStop = false;
    }

    public void onStop() {
        playingBeforeStop = playing;
        playing = false;
    }

    public void onDestroy() {
        playing = playingBeforeStop = false;
    }

    /** The player never completes or fails here, so the listeners are not kept. */
    public void setOnCompletionListener(IPlayer.OnCompletionListener listener) {
    }

    public void setOnErrorListener(IPlayer.OnErrorListener listener) {
    }

    /** False means the player used the key itself (leaving full screen); never the case here, as it is never full screen. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return true;
    }
}
