package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NP_PaytmUPIActivity until its issue takes the screen into the build. */
public class NP_PaytmUPIActivity extends MainActivity {
}
