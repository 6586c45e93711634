/*
 * Models the app configuration as a tree. The top level holds two third-party app ids and a
 * BaseConfiguration, which in turn holds the Frame images, the Content colours, the login page
 * images and the bottom menu items. A reader walks down getBaseConfiguration first and then into
 * the part it needs, checking each level for null, since nothing here fills defaults. Constant
 * keeps a ConfigNew and its Frame and Content in static fields.
 */
package com.veldato.module.common.Model;

import java.util.List;

/** The app configuration: frame, content colours, login page and the bottom menu. */
public class ConfigNew {

    private String weixinAppID;
    private String qqAPPID;
    private BaseConfiguration baseConfiguration;

    public String getWeixinAppID() {
        return weixinAppID;
    }

    public String getQqAPPID() {
        return qqAPPID;
    }

    public BaseConfiguration getBaseConfiguration() {
        return baseConfiguration;
    }

    /**
     * Groups the four sections; menu holds MenuItemNew entries whose type and template decide each
     * bottom tab.
     */
    public static class BaseConfiguration {

        private Frame frame;
        private Content content;
        private LoginPageBean loginPage;
        private List<MenuItemNew> menu;

        public Frame getFrame() {
            return frame;
        }

        public Content getContent() {
            return content;
        }

        public LoginPageBean getLoginPage() {
            return loginPage;
        }

        public List<MenuItemNew> getMenu() {
            return menu;
        }
    }

    /** Images and colours of the screen frames. */
    public static class Frame {

        private String top_bg_url;
        private String bg_logo_url;
        private String center_bg_url;
        private String icon_select_url;
        private String search_icon;
        /**
         * A colour kept as an unparsed string; Constant.titleColor shows the "#FFFFFF" form, but
         * nothing here checks this one's format.
         */
        private String channel_select_color;

        public String getTop_bg_url() {
            return top_bg_url;
        }

        public String getBg_logo_url() {
            return bg_logo_url;
        }

        public String getCenter_bg_url() {
            return center_bg_url;
        }

        public String getIcon_select_url() {
            return icon_select_url;
        }

        public String getSearch_icon() {
            return search_icon;
        }

        public String getChannel_select_color() {
            return channel_select_color;
        }
    }

    /** Colours of the content badges. */
    public static class Content {

        /**
         * Both colours are kept as unparsed strings, so a caller converts them and must handle
         * null.
         */
        private String top_icon_color;
        private String special_icon_color;

        public String getTop_icon_color() {
            return top_icon_color;
        }

        public String getSpecial_icon_color() {
            return special_icon_color;
        }
    }
}
