package com.nornenix;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

import kotlin.jvm.internal.Intrinsics;

/**
 * Yes-button handler. It switches to mode "9" before sending, so the settlement reply is handled
 * as the final step.
 */
public final class ConfirmCallback implements Closure {
    final NPAepsFundsettlemnt activity;

    ConfirmCallback(final NPAepsFundsettlemnt $activity) {
        this.activity = $activity;
    }

    @Override
    public void exec() {
        activity.setMode("9");
        NPAepsFundsettlemnt fundsettlemnt = this.activity;
        String amount2 = fundsettlemnt.getAmount2();
        // These throw if submit never stored an amount or payment id.
        Intrinsics.checkNotNull(amount2);
        String paymentId = this.activity.getPaymentId();
        Intrinsics.checkNotNull(paymentId);
        NPAepsFundsettlemnt.confirmSettlement(fundsettlemnt, amount2, paymentId, this.activity.getBankId());
    }
}
