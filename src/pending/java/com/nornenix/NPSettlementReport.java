package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPSettlementReport until its issue takes the screen into the build. */
public class NPSettlementReport extends MainActivity {
}
