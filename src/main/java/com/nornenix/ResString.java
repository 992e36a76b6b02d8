package com.nornenix;

/**
 * Drawables of the services module named through this holder, taken from R.
 */
public final class ResString {
    private ResString() {
    }

    public static final int npic_imagenotavailable = R.drawable.npic_imagenotavailable;
}
