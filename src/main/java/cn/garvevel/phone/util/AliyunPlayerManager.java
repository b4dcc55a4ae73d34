/*
 * Plays one video at a time through a single shared player view, using a video id and a play
 * authorization. Each play call first destroys any earlier view, so the playerView field holds at
 * most one view. When playback completes or fails, the listener reports to the caller's callback
 * and then calls release, which destroys the view and clears the field.
 */
package cn.garvevel.phone.util;

import android.content.Context;

import com.aliyun.player.IPlayer;
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.VidAuth;
import com.cicada.player.utils.Logger;

public class AliyunPlayerManager {

    private static AliyunPlayerManager INSTANCE = new AliyunPlayerManager();
    /**
     * The current view, or null after release; play builds a new one each time.
     */
    AliyunVodPlayerView playerView;

    private AliyunPlayerManager() {

    }

    public static AliyunPlayerManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callback must be non-null, since both listeners call it without a check.
     */
    public void play(Context context, String vId, String playAuth, final PlayerCallback callback) {
        // Tearing down the old view first means two sessions never overlap, and the old view's
        // listeners stop mattering.
        release();
        playerView = new AliyunVodPlayerView(context);
        playerView.setAutoPlay(true);
        playerView.setOnCompletionListener(new IPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                Logger.d("aliyun_player", "播放完成");
                callback.onStop();
                // The callback runs before release, which then destroys the finished view.
                release();
            }
        });
        playerView.setOnErrorListener(new IPlayer.OnErrorListener() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                Logger.d("aliyun_player", "播放失败");
                callback.onError();
                release();
            }
        });

        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(vId);
        vidAuth.setPlayAuth(playAuth);
        // Auto play is already on and both listeners are attached, so setting the source is the
        // last step.
        playerView.setAuthInfo(vidAuth);
    }

    public void release() {
        // Any existing view is destroyed and cleared, whether or not it is playing.
        if (playerView != null) {
            playerView.onDestroy();
            playerView = null;
        }
    }

    public interface PlayerCallback {
        void onStop();
        void onError();
    }
}
