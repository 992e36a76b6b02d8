package com.norvalia;

import java.util.ArrayList;

/**
 * Values shared by the member app's screens.
 */
public final class GlobalVariables {
    private GlobalVariables() {
    }

    /** Names of the home grid's tiles; null until MenuData loads them. */
    public static ArrayList<String> menuList;
    /** Drawable ids of the tiles' icons, in the order of menuList. */
    public static ArrayList<Integer> menuIcons;

    /**
     * All four levels and group ids are 0 until something sets them.
     */
    public static int memberGroupId;
    public static int retailerGroupId;
    public static int memberLevel;
    public static int retailerLevel;
}
