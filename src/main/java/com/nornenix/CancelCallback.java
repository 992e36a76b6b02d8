package com.nornenix;

import c.c.a.a.j.a_2;

/**
 * No-button handler. It does nothing, so mode stays "8".
 */
public final class CancelCallback implements a_2 {
    CancelCallback() {
    }

    @Override
    public void a() {
    }
}
