/*
 * Describes one bottom menu item: its id, name, type, template, two icons, outside link and
 * interactive pages.
 */
package com.veldato.module.common.Model;

import java.io.Serializable;
import java.util.List;

/** One item of the bottom menu; type is a MenuType, menu_templateid a MenuTemplate. */
public class MenuItemNew implements Serializable {

    private String menuid;
    private String name;
    /**
     * Compare with the MenuType constants 1 to 5; the unset 0 matches none of them.
     */
    private int type;
    /**
     * A string compared against the MenuTemplate constants, for example "Matrix".
     */
    private String menu_templateid;
    private boolean isuse;
    private String icon;
    private String icon_select;
    private String outside_url;
    /**
     * Lists the ModuelType pages this item holds; null when unset.
     */
    private List<ModuelType> module;

    public String getMenuid() {
        return menuid;
    }

    /**
     * The menu id is the only field with a setter, so it is the one value a caller can replace.
     */
    public void setMenuid(String menuid) {
        this.menuid = menuid;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public String getMenu_templateid() {
        return menu_templateid;
    }

    public boolean isIsuse() {
        return isuse;
    }

    public String getIcon() {
        return icon;
    }

    public String getIcon_select() {
        return icon_select;
    }

    public String getOutside_url() {
        return outside_url;
    }

    public List<ModuelType> getModule() {
        return module;
    }
}
