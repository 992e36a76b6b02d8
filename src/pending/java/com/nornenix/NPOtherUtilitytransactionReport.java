package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPOtherUtilitytransactionReport until its issue takes the screen into the build. */
public class NPOtherUtilitytransactionReport extends MainActivity {
}
