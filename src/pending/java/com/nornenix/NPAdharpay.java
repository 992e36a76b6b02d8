package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPAdharpay until its issue takes the screen into the build. */
public class NPAdharpay extends MainActivity {
}
