/*
 * Closure that switches the settlement screen to mode "9" and sends the settlement with the
 * amount, payment id and bank id the screen already holds.
 */
package com.nornenix;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmCallback implements Closure {
    final NPAepsFundsettlemnt activity;

    ConfirmCallback(final NPAepsFundsettlemnt activity) {
        this.activity = activity;
    }

    @Override
    public void exec() {
        // The mode must change before the request is built, because the payload reads the current
        // mode.
        activity.setMode("9");
        String amount = activity.getAmount();
        Intrinsics.checkNotNull(amount);
        String paymentId = activity.getPaymentId();
        Intrinsics.checkNotNull(paymentId);
        NPAepsFundsettlemnt.confirmSettlement(activity, amount, paymentId, activity.getBankId());
    }
}
