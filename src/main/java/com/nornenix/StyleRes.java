package com.nornenix;

/**
 * Styles of the services module, taken from R.
 */
public final class StyleRes {
    private StyleRes() {
    }

    public static final int NPDialogSlideAnim = R.style.NPDialogSlideAnim;
    public static final int NPDialogAnimation = R.style.NPDialogAnimation;
}
