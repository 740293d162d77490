/*
 * Stand-in for Google Play's billing service, which can't be had here. It answers unpaid: subscriptions are
 * supported, nothing is owned but what a test's own addOwnedPurchase adds, and no purchase is paid.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class StandInStore extends IInAppBillingService.Stub {

    private final Context context;
    private final ArrayList<String> ownedData = new ArrayList<>();
    private final ArrayList<String> ownedSignatures = new ArrayList<>();

    public StandInStore(Context context) {
        this.context = context;
    }

    public void addOwnedPurchase(String purchaseData, String signature) {
        ownedData.add(purchaseData);
        ownedSignatures.add(signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle owned = new Bundle();
        // Unlike Play's service, this bundle has no RESPONSE_CODE or continuation token, and type
        // is ignored.
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", ownedData);
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", ownedSignatures);
        return owned;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
        Bundle buy = new Bundle();
        buy.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return buy;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku,
            String type, String developerPayload) {
        // oldSkus is ignored: this is a plain buy intent for newSku.
        return getBuyIntent(apiVersion, packageName, newSku, type, developerPayload);
    }
}
