package com.nornenix;

/** Build scaffold, not app code (see README): stands in for NPIPCreditCardActivity until its issue takes the screen into the build. */
public class NPIPCreditCardActivity extends MainActivity {
}
