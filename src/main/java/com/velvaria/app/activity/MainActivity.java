/*
 * Implements the base screen's VPN hooks with the Hydra SDK, and starts loading a rewarded video
 * ad on creation. Connection state, status text and remaining traffic all arrive through
 * asynchronous SDK callbacks. Starting the VPN uses the static selectedCountry, which Servers
 * writes. A successful start calls startStatusUpdates and a successful stop calls
 * stopStatusUpdates. A failed start refreshes the shown state and reports the SDK's message.
 */
package com.velvaria.app.activity;

import android.os.Bundle;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class MainActivity extends UIActivity {

    /** The country code picked in Servers; empty for the VPN's own choice. */
    public static String selectedCountry = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rewardedAd = new RewardedVideoAd();
        // The listener is set before loadAd so that the activity hears about this load.
        rewardedAd.setRewardedVideoAdListener(this);
        rewardedAd.loadAd();
    }

    @Override
    protected void queryConnectedState(Callback<Boolean> callback) {
        HydraSdk.isConnected(callback);
    }

    @Override
    protected void observeStatusMessages(Callback<String> callback) {
        HydraSdk.getStatus(callback);
    }

    @Override
    protected void updateStatus() {
        HydraSdk.remainingTraffic(new Callback<RemainingTraffic>() {
            @Override
            public void success(RemainingTraffic remainingTraffic) {
                showTraffic(remainingTraffic);
            }

            // A failed traffic query is dropped, and showTraffic is not called.
            @Override
            public void failure(HydraException e) {
            }
        });
    }

    @Override
    protected void startVpn() {
        HydraSdk.startVPN(selectedCountry, new Callback<VPNState>() {
            @Override
            public void success(VPNState state) {
                startStatusUpdates();
            }

            @Override
            public void failure(HydraException e) {
                refreshConnectionState();
                showError(e.getMessage());
            }
        });
        // Refreshes as soon as the request is made rather than waiting for a callback, so the
        // in-between state can show. The failure branch refreshes again.
        refreshConnectionState();
    }

    @Override
    protected void stopVpn() {
        HydraSdk.stopVPN(new Callback<VPNState>() {
            @Override
            public void success(VPNState state) {
                stopStatusUpdates();
            }

            @Override
            public void failure(HydraException e) {
                showError(e.getMessage());
            }
        });
    }
}
