package com.veldato.module.common.Model;

/** Templates of a NEWS menu item (MenuItemNew.getMenu_templateid). */
public class MenuTemplate {

    public static final String Listlike = "Listlike";
    public static final String Matrix = "Matrix";
    public static final String Combine = "Combine";
    public static final String Xiuwenlike = "Xiuwenlike";
}
