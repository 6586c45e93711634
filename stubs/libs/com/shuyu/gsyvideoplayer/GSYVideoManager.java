// Stand-in for GSYVideoPlayer (not served by the registry): only the members this app calls.
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {

    /**
     * Takes the fullscreen player, if any, back to its normal size.
     *
     * @return true when a player was in fullscreen (the back press is used up)
     */
    public static boolean backFromWindowFull(Context context) {
        return StandardGSYVideoPlayer.quitCurrentFullscreen();
    }
}
