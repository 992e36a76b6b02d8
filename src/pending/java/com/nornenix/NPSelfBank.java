package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPSelfBank until its issue takes the screen into the build. */
public class NPSelfBank extends MainActivity {
}
