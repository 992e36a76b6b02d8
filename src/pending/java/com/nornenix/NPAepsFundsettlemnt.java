package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPAepsFundsettlemnt until its issue takes the screen into the build. */
public class NPAepsFundsettlemnt extends MainActivity {
}
