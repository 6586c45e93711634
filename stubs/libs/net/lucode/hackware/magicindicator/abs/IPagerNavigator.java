// Stand-in for MagicIndicator (not served by the registry): only the members this app calls.
package net.lucode.hackware.magicindicator.abs;

/**
 * What MagicIndicator shows: it is told about attachment and about the bound ViewPager's pages.
 */
public interface IPagerNavigator {

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
