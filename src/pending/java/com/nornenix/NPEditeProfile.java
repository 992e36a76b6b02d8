package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPEditeProfile until its issue takes the screen into the build. */
public class NPEditeProfile extends MainActivity {
}
