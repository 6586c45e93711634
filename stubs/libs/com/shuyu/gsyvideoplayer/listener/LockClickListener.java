// Stand-in for GSYVideoPlayer (not served by the registry): only the members this app calls.
package com.shuyu.gsyvideoplayer.listener;

import android.view.View;

public interface LockClickListener {
    /** The fullscreen lock button was tapped; lock is the new state. */
    void onClick(View view, boolean lock);
}
