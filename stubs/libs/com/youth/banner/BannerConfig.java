// Stand-in for youth banner 1.x (not served by the registry): only the members this app calls.
package com.youth.banner;

public class BannerConfig {
    /** Banner style: circle indicator with the title, both inside the image. */
    public static final int CIRCLE_INDICATOR_TITLE_INSIDE = 5;
    /** Indicator gravity: right. */
    public static final int RIGHT = 7;
}
