/*
 * Forwards every broadcast it receives to the one listener given at construction, ignoring the
 * intent's contents. Which actions arrive depends on how it is registered.
 */
package com.velvaria.app.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Hears Google Play's purchases-updated broadcast and tells its listener. */
public class BillingBroadcastReceiver extends BroadcastReceiver {

    public interface Listener {
        void receivedBroadcast();
    }

    private final Listener listener;

    public BillingBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.receivedBroadcast();
    }
}
