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
    public static final int action_search = R.id.action_search;
    public static final int categorylistrv = R.id.categorylistrv;
    public static final int chkamt = R.id.chkamt;
    public static final int desc = R.id.desc;
    public static final int service_not_found = R.id.service_not_found;
}
