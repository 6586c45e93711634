package com.veldato.module.common.Model;

/** Types of the bottom menu items (MenuItemNew.getType). */
public class MenuType {

    public static final int NEWS = 1;
    public static final int INTERACTIVE = 2;
    public static final int SERVICE = 3;
    public static final int OUTLINK = 4;
    public static final int MINE = 5;
}
