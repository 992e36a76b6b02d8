package com.privedor.callback;

/**
 * Receives a tap on a tile of the home grid.
 */
public interface MenuClickListener {
    /**
     * position indexes the grid's names, starting at 0.
     */
    void onMenuItemClick(int position);
}
