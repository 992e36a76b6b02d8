package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPAepsFAAuthentication until its issue takes the screen into the build. */
public class NPAepsFAAuthentication extends MainActivity {
}
