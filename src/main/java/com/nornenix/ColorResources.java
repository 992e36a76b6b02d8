package com.nornenix;

/**
 * Colours of the services module, taken from R.
 */
public final class ColorResources {
    private ColorResources() {
    }

    public static final int dialogInfoBackgroundColor = R.color.dialogInfoBackgroundColor;
    public static final int white = R.color.white;
    public static final int dialogErrorBackgroundColor = R.color.dialogErrorBackgroundColor;
    public static final int dialogSuccessBackgroundColor = R.color.dialogSuccessBackgroundColor;
}
