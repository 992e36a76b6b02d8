package com.nornenix;

/**
 * View ids of the services module's layouts, taken from R.
 */
public final class IdRes {
    private IdRes() {
    }

    public static final int item_image = R.id.item_image;
    public static final int item_text = R.id.item_text;
    public static final int other_recycler_view = R.id.other_recycler_view;
}
