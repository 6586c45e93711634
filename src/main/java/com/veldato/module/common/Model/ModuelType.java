package com.veldato.module.common.Model;

/** Pages of an interactive menu item (MenuItemNew.getModule); Gson reads them by name. */
public enum ModuelType {
    asking, topic, square, exposure
}
