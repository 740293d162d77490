/*
 * Wraps Google Play's in-app billing service for subscriptions. startSetup binds the service and
 * reports through its listener; the query and purchase calls then use the bound service, so setup
 * must succeed first. asyncOperation lets only one query or purchase run at a time: startAsync
 * claims it and endAsync frees it once the result is delivered. A query runs on a worker thread
 * and posts its result to the main thread. A purchase opens Play's screen and finishes when the
 * activity hands its result to handleActivityResult. Purchase data must pass the public-key
 * signature check before a Purchase is built from it.
 */
package com.velvaria.app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/** Google Play's in-app billing, one asynchronous operation at a time; purchases are checked against the key. */
public class BillingHelper {

    private static final String TAG = "BillingHelper";

    /**
     * Response codes as Play's billing API numbers them. The negative one belongs to this class
     * and marks a failed signature check.
     */
    static final int RESPONSE_OK = 0;
    static final int RESPONSE_USER_CANCELED = 1;
    static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    static final int RESPONSE_ERROR = 6;
    static final int HELPER_VERIFICATION_FAILED = -1003;

    public interface OperationListener {
    }

    public interface SetupFinishedListener extends OperationListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener extends OperationListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener extends OperationListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }

    private final Context context;
    private final String base64PublicKey;
    private boolean debugLogging;
    private boolean subscriptionsSupported;
    /**
     * Set by dispose. The setup and query callbacks check it and then stay silent.
     */
    private boolean disposed;
    /**
     * Name of the running asynchronous operation, or null when there is none. It is only read and
     * written under the object's lock, through startAsync and endAsync.
     */
    private String asyncOperation;
    /**
     * Null until the binding connects, and null again after a disconnect. Query and purchase calls
     * made while it is null throw, and their catch blocks report RESPONSE_ERROR.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Kept between launchPurchaseFlow and handleActivityResult so a result can be matched to its
     * request and listener.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        // The application context keeps the service binding independent of any one activity's
        // lifetime.
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final SetupFinishedListener listener) {
        // One result object is shared by both failure paths: a refused bind and a null binder.
        final BillingResult unavailable = new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                // After dispose the listener is not told about setup.
                if (disposed) return;
                if (service == null) {
                    listener.onSetupFinished(unavailable);
                    return;
                }
                try {
                    // Asks API version 3 about the "subs" type. Any code other than OK leaves
                    // subscriptionsSupported false, yet setup still reports success.
                    subscriptionsSupported = service.isBillingSupported(3, context.getPackageName(), "subs") == RESPONSE_OK;
                    if (debugLogging) Log.d(TAG, "Subscriptions: " + subscriptionsSupported);
                    listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful."));
                } catch (Exception e) {
                    listener.onSetupFinished(new BillingResult(RESPONSE_ERROR, "Billing service failed: " + e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the reference is dropped. The binding stays, so a later onServiceConnected
                // can set it again.
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // When bindService returns false no connection callback will come. The listener is
        // therefore told here, and connection is cleared so dispose does not unbind it.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(unavailable);
        }
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws AsyncInProgressException {
        // Throws before any thread starts if another operation holds the slot.
        startAsync("query inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final BillingResult result = queryPurchases(inventory);
                // The slot is freed on the main thread just before the listener runs, so the
                // listener may start the next operation.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        endAsync();
                        // After dispose the slot is still freed, but the listener is skipped.
                        if (!disposed) listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Reads owned subscriptions only; the null is the continuation token, asking for the first
     * page. Processing stops at the first purchase whose signature fails. Purchases added before
     * it stay in the inventory while the result reports failure.
     */
    private BillingResult queryPurchases(Inventory inventory) {
        try {
            Bundle owned = service.getPurchases(3, context.getPackageName(), "subs", null);
            int response = responseCode(owned);
            if (response != RESPONSE_OK) {
                return new BillingResult(response, "Error querying owned subscriptions.");
            }
            // The two lists are parallel: signature i belongs to data i.
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                if (!verify(data.get(i), signatures.get(i))) {
                    return new BillingResult(HELPER_VERIFICATION_FAILED, "Signature verification failed for " + data.get(i));
                }
                // JSON without productId throws JSONException here, which the catch below turns
                // into RESPONSE_ERROR.
                inventory.addPurchase(new Purchase(data.get(i)));
            }
            return new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
        } catch (Exception e) {
            return new BillingResult(RESPONSE_ERROR, "Error querying owned subscriptions: " + e);
        }
    }

    /** Starts Google Play's purchase screen (replacing oldSkus where given); see handleActivityResult. */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) throws AsyncInProgressException {
        // Claims the slot first. Every path below either leaves it to handleActivityResult or
        // frees it.
        startAsync("launch purchase flow");
        String packageName = context.getPackageName();
        BillingResult result;
        try {
            // With oldSkus the version-5 replace call is used; otherwise the version-3 buy call.
            Bundle buy = oldSkus == null
                    ? service.getBuyIntent(3, packageName, sku, itemType, extraData)
                    : service.getBuyIntentToReplaceSkus(5, packageName, oldSkus, sku, itemType, extraData);
            // The message only matters when the code is not OK, because a successful result is
            // never delivered from here.
            result = new BillingResult(responseCode(buy), "Unable to buy " + sku + ".");
            if (result.isSuccess()) {
                // Saved before launching so that handleActivityResult can match the request code.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
            result = new BillingResult(RESPONSE_ERROR, "Failed to launch the purchase flow: " + e);
        }
        // Reached on every failure, including a throw from startIntentSenderForResult. The saved
        // listener is cleared so a stray result with that request code is ignored, the slot is
        // freed, and the caller hears with a null purchase.
        purchaseListener = null;
        endAsync();
        listener.onPurchaseFinished(result, null);
    }

    /**
     * Returns false, leaving the result to the caller, when the code differs from the pending
     * purchase's or nothing is pending. Otherwise it clears the pending listener, frees the slot
     * and calls that listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        PurchaseFinishedListener listener = purchaseListener;
        if (requestCode != purchaseRequestCode || listener == null) return false;
        purchaseListener = null;
        endAsync();
        // RESULT_CANCELED gives RESPONSE_USER_CANCELED. RESULT_OK with null data gives
        // RESPONSE_ERROR. Otherwise the extras' RESPONSE_CODE is used, and OK if it is absent.
        int response = resultCode != Activity.RESULT_OK ? RESPONSE_USER_CANCELED
                : data == null ? RESPONSE_ERROR : responseCode(data.getExtras());
        BillingResult result = new BillingResult(response, "Purchase not completed.");
        Purchase purchase = null;
        if (result.isSuccess()) {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            try {
                // verify returns false when either field is missing, so absent data or signature
                // ends as HELPER_VERIFICATION_FAILED.
                if (verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                    purchase = new Purchase(purchaseData);
                } else {
                    result = new BillingResult(HELPER_VERIFICATION_FAILED, "Signature verification failed.");
                }
            } catch (Exception e) {
                // Verified data that is not valid purchase JSON ends as RESPONSE_ERROR, with the
                // raw data in the message.
                result = new BillingResult(RESPONSE_ERROR, "Bad purchase data: " + purchaseData);
            }
        }
        listener.onPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Unbinds only if a binding was made, and drops any pending purchase so a late activity result
     * is not handled. A query already running still frees the slot but no longer calls its
     * listener.
     */
    public void dispose() {
        disposed = true;
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        purchaseListener = null;
    }

    private synchronized void startAsync(String operation) throws AsyncInProgressException {
        if (asyncOperation != null) {
            throw new AsyncInProgressException("Can't " + operation + " while " + asyncOperation + " is in progress.");
        }
        asyncOperation = operation;
    }

    private synchronized void endAsync() {
        asyncOperation = null;
    }

    private static int responseCode(Bundle bundle) {
        Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
        // A missing code counts as OK. Reading through Number accepts both Integer and Long
        // values.
        return code == null ? RESPONSE_OK : ((Number) code).intValue();
    }

    /** Whether the signature is Google Play's (SHA1withRSA) for the data, under the app's public key. */
    private boolean verify(String data, String signature) {
        // A missing part counts as a failed check, not an error.
        if (data == null || signature == null) return false;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            // The public key is decoded again on every call.
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, such as bad Base64 or a malformed key, is logged and counted as not
            // verified.
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
