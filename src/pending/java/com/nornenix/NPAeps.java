package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPAeps until its issue takes the screen into the build. */
public class NPAeps extends MainActivity {
}
