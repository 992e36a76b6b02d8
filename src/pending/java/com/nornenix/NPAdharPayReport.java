package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPAdharPayReport until its issue takes the screen into the build. */
public class NPAdharPayReport extends MainActivity {
}
