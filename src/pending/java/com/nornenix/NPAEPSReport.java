package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPAEPSReport until its issue takes the screen into the build. */
public class NPAEPSReport extends MainActivity {
}
