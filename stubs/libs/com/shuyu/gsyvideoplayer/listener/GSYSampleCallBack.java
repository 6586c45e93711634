// Stand-in for GSYVideoPlayer (not served by the registry): only the members this app calls.
package com.shuyu.gsyvideoplayer.listener;

/**
 * Player event callback; every event does nothing unless overridden.
 */
public class GSYSampleCallBack {

    /** The player has started the video. */
    public void onPrepared(String url, Object... objects) {
    }

    /** The player has left fullscreen. */
    public void onQuitFullscreen(String url, Object... objects) {
    }

    /** The video could not be played. */
    public void onPlayError(String url, Object... objects) {
    }
}
