// Stand-in for MagicIndicator (not served by the registry): only the members this app calls.
package net.lucode.hackware.magicindicator;

import android.support.v4.view.ViewPager;

public class ViewPagerHelper {

    /**
     * Makes the indicator follow the pager's scrolling and selection, starting from the pager's
     * current page.
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        if (magicIndicator.boundPager != null && magicIndicator.boundListener != null) {
            magicIndicator.boundPager.removeOnPageChangeListener(magicIndicator.boundListener);
        }
        ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        };
        viewPager.addOnPageChangeListener(listener);
        magicIndicator.boundPager = viewPager;
        magicIndicator.boundListener = listener;
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
