package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPWalletReport until its issue takes the screen into the build. */
public class NPWalletReport extends MainActivity {
}
