/*
 * Hard-coded menu resource IDs; each must equal the value generated for that menu.
 */
package com.nornenix;

public final class MenuResources {
    public static final int crop_image_menu = 2131558400;
    public static final int np_search_category = 2131558406;
    public static final int ucrop_menu_activity = 2131558408;
}
