/*
 * A closure whose exec does nothing, so running it changes no state.
 */
package com.nornenix;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public final class CancelCallback implements Closure {
    CancelCallback() {
    }

    @Override
    public void exec() {
    }
}
