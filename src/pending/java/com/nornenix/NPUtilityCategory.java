package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPUtilityCategory until its issue takes the screen into the build. */
public class NPUtilityCategory extends MainActivity {
}
