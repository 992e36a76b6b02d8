package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPPaytmUPIReport until its issue takes the screen into the build. */
public class NPPaytmUPIReport extends MainActivity {
}
