package com.velvaria.app.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service: setup, the owned subscriptions and the purchase flow, one
 * asynchronous operation at a time. Every purchase's signature is checked against the app's public key.
 */
public class BillingHelper {

    private static final String TAG = "BillingHelper";

    // Google Play's response codes, and the helper's own below them
    public static final int RESPONSE_OK = 0;
    public static final int RESPONSE_USER_CANCELED = 1;
    public static final int RESPONSE_BILLING_UNAVAILABLE = 3;
    public static final int RESPONSE_ERROR = 6;
    public static final int HELPER_VERIFICATION_FAILED = -1003;

    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String ITEM_TYPE_SUBS = "subs";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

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
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean subscriptionsSupported;
    private boolean disposed;
    private String asyncOperation;
    private IInAppBillingService service;
    private ServiceConnection connection;
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String base64PublicKey) {
        this.context = context.getApplicationContext();
        this.base64PublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    /** Binds to Google Play's billing service and learns whether it sells subscriptions. */
    public void startSetup(final SetupFinishedListener listener) {
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                if (disposed) return;
                service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
                    return;
                }
                String packageName = context.getPackageName();
                try {
                    int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != RESPONSE_OK) {
                        listener.onSetupFinished(new BillingResult(response, "Billing v3 is not supported."));
                        return;
                    }
                    subscriptionsSupported = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == RESPONSE_OK;
                    if (debugLogging) Log.d(TAG, "Subscriptions supported: " + subscriptionsSupported);
                    listener.onSetupFinished(new BillingResult(RESPONSE_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onSetupFinished(new BillingResult(RESPONSE_ERROR, "Billing service failed during setup: " + e));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            connection = null;
            listener.onSetupFinished(new BillingResult(RESPONSE_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    /** Queries the owned subscriptions off the main thread and hands the result back on it. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws AsyncInProgressException {
        startAsync("query inventory");
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                final BillingResult result = queryPurchases(inventory);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        endAsync();
                        if (!disposed) listener.onQueryInventoryFinished(result, inventory);
                    }
                });
            }
        }).start();
    }

    private BillingResult queryPurchases(Inventory inventory) {
        try {
            Bundle owned = service.getPurchases(3, context.getPackageName(), ITEM_TYPE_SUBS, null);
            int response = responseCode(owned);
            if (response != RESPONSE_OK) {
                return new BillingResult(response, "Error querying owned subscriptions.");
            }
            List<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            List<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            for (int i = 0; i < data.size(); i++) {
                if (!verify(data.get(i), signatures.get(i))) {
                    return new BillingResult(HELPER_VERIFICATION_FAILED, "Signature verification failed for " + data.get(i));
                }
                inventory.addPurchase(new Purchase(data.get(i)));
            }
            return new BillingResult(RESPONSE_OK, "Inventory refresh successful.");
        } catch (RemoteException | JSONException e) {
            return new BillingResult(RESPONSE_ERROR, "Error querying owned subscriptions: " + e);
        }
    }

    /**
     * Asks Google Play for the purchase (replacing oldSkus where given) and starts its screen; the result comes
     * back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, String itemType, List<String> oldSkus, int requestCode,
                                   PurchaseFinishedListener listener, String extraData) throws AsyncInProgressException {
        startAsync("launch purchase flow");
        String packageName = context.getPackageName();
        try {
            Bundle buy = oldSkus == null
                    ? service.getBuyIntent(3, packageName, sku, itemType, extraData)
                    : service.getBuyIntentToReplaceSkus(5, packageName, oldSkus, sku, itemType, extraData);
            int response = responseCode(buy);
            if (response != RESPONSE_OK) {
                endAsync();
                listener.onPurchaseFinished(new BillingResult(response, "Unable to buy " + sku + "."), null);
                return;
            }
            PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            endAsync();
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(RESPONSE_ERROR, "Failed to launch the purchase flow: " + e), null);
        }
    }

    /** Reads the purchase screen's result; false when the result is not the purchase flow's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) return false;
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        endAsync();
        int response = data == null ? RESPONSE_ERROR : responseCode(data.getExtras());
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new BillingResult(RESPONSE_USER_CANCELED, "Purchase canceled."), null);
        } else if (resultCode != Activity.RESULT_OK || response != RESPONSE_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Problem purchasing the item."), null);
        } else {
            String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
            try {
                if (!verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
                    listener.onPurchaseFinished(new BillingResult(HELPER_VERIFICATION_FAILED, "Signature verification failed."), null);
                } else {
                    listener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Success."), new Purchase(purchaseData));
                }
            } catch (JSONException e) {
                listener.onPurchaseFinished(new BillingResult(RESPONSE_ERROR, "Bad purchase data: " + purchaseData), null);
            }
        }
        return true;
    }

    public void dispose() {
        disposed = true;
        if (connection != null) {
            context.unbindService(connection);
        }
        connection = null;
        service = null;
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
        Object code = bundle == null ? null : bundle.get(RESPONSE_CODE);
        return code == null ? RESPONSE_OK : ((Number) code).intValue();
    }

    /** Whether the signature is Google Play's (SHA1withRSA) for the data, under the app's public key. */
    private boolean verify(String data, String signature) {
        if (data == null || signature == null) return false;
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT))));
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "Signature verification failed: " + e);
            return false;
        }
    }
}
