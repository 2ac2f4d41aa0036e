// Stand-in for the Play Store's in-app billing service (the store is not rebuilt): the answer of
// a device where billing is unavailable, so nothing can be bought and the app stays unpaid. It
// sells nothing; a host that binds the billing intent (Robolectric: the test set-up or the start
// command) hands this binder to the app. Only test code may stand in a store that sells.
package com.android.vending.billing;

import android.os.Bundle;

public class UnpaidBillingService extends IInAppBillingService.Stub {

    /** the store's RESPONSE_CODE for "billing unavailable" */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        return unavailable();
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        return unavailable();
    }

    private static Bundle unavailable() {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE);
        return answer;
    }
}
