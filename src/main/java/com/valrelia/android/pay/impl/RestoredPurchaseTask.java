/*
 * Reuses the parent's background verification and changes only the result step.
 */
package com.valrelia.android.pay.impl;

import com.valrelia.android.pay.model.Purchase;

/**
 * Verifies a purchase owned from before, found when the billing service connects, as
 * VerifyPurchaseTask does, but never calls the pay callback: the buy flow of the current order
 * runs after it. A verified purchase is removed from the store; a failed one stays stored.
 */
class RestoredPurchaseTask extends VerifyPurchaseTask {

    RestoredPurchaseTask(final GooglePay pay, final Purchase purchase) {
        super(pay, purchase);
    }

    /**
     * Replaces the parent's step entirely, so no progress dialog is dismissed and no callback
     * fires. Only a true result removes the stored purchase, so a failure leaves it for the next
     * connection.
     */
    @Override
    protected void onPostExecute(final Object o) {
        if (Boolean.TRUE.equals(o)) {
            pay.updatePurchaseState(purchase);
        }
    }
}
