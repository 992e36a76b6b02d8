/*
 * Fills the tile names and icon ids in GlobalVariables from two parallel fixed arrays, so the nth
 * name and the nth icon describe the same tile. Names are read through the application context, so
 * loadMenuNames needs AppController to have been created first.
 */
package com.norvalia;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The home grid's tiles: their names and icons.
 */
public final class MenuData {
    private MenuData() {
    }

    private static final int[] NAMES = {R.string.menu_utility, R.string.menu_aeps, R.string.menu_wallet, R.string.menu_report};
    private static final Integer[] ICONS = {R.drawable.menu_utility, R.drawable.menu_aeps, R.drawable.menu_wallet, R.drawable.menu_report};

    public static void loadMenuNames() {
        Context context = AppController.getInstance();
        // Creates a fresh list on each call, so loading twice does not duplicate the tiles.
        GlobalVariables.menuList = new ArrayList<>();
        for (int name : NAMES) {
            GlobalVariables.menuList.add(context.getString(name));
        }
    }

    public static void loadMenuIcons() {
        // Copied into a new ArrayList because Arrays.asList is fixed-size.
        GlobalVariables.menuIcons = new ArrayList<>(Arrays.asList(ICONS));
    }
}
