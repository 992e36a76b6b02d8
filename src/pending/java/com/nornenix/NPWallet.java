package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPWallet until its issue takes the screen into the build. */
public class NPWallet extends MainActivity {
}
