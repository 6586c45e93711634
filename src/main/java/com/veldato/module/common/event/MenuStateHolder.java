package com.veldato.module.common.event;

/**
 * Event object carrying a flag and a menu id.
 *
 */
public class MenuStateHolder {
    /**
     * A new holder defaults to enabled, and menuid starts empty, not null.
     */
    public boolean enabled = true;
    public String menuid = "";
}
