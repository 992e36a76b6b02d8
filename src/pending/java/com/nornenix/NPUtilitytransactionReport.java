package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPUtilitytransactionReport until its issue takes the screen into the build. */
public class NPUtilitytransactionReport extends MainActivity {
}
