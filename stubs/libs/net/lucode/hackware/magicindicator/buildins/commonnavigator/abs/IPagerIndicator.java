// Stand-in for MagicIndicator (not served by the registry): only the members this app calls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The mark under the titles of a CommonNavigator (implemented by a View).
 */
public interface IPagerIndicator {

    /** Where each title lies (content bounds, in navigator coordinates), in index order. */
    void onPositionDataProvide(List<Rect> titleBounds, List<Rect> titleContentBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
