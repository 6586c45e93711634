// Stand-in for youth banner 1.x (not served by the registry): only the members this app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: 0-based index into the list given to Banner.setImages. */
    void OnBannerClick(int position);
}
