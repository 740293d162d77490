/*
 * Stand-in for the Hydra VPN SDK, which no registry serves and whose service can't be reached here.
 * It keeps the tunnel's state in memory and carries no traffic: starting goes through CONNECTING_VPN to
 * CONNECTED after the call returns, stopping goes back to IDLE.
 */
package com.anchorfree.hydrasdk;

import android.os.Handler;
import android.os.Looper;

import com.anchorfree.hydrasdk.api.response.RemainingTraffic;
import com.anchorfree.hydrasdk.callbacks.Callback;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.vpnservice.VPNState;

import java.util.Arrays;
import java.util.List;

public final class HydraSdk {

    private static final List<String> COUNTRIES = Arrays.asList("US", "CA", "GB", "DE", "JP");
    private static final long PLAN_LIMIT_BYTES = 500L * 1024 * 1024;

    private static VPNState state = VPNState.IDLE;
    private static String country;

    public static void getVpnState(Callback<VPNState> callback) {
        callback.success(state);
    }

    public static void isConnected(Callback<Boolean> callback) {
        callback.success(state == VPNState.CONNECTED);
    }

    public static void getStatus(Callback<String> callback) {
        callback.success(state + (country == null ? "" : " " + country));
    }

    public static void countries(Callback<List<String>> callback) {
        callback.success(COUNTRIES);
    }

    public static void remainingTraffic(Callback<RemainingTraffic> callback) {
        callback.success(new RemainingTraffic(0, PLAN_LIMIT_BYTES));
    }

    public static void startVPN(String countryCode, final Callback<VPNState> callback) {
        if (state != VPNState.IDLE) {
            callback.failure(new HydraException("VPN is " + state));
            return;
        }
        if (countryCode == null || countryCode.isEmpty()) {
            countryCode = COUNTRIES.get(0);
        }
        country = countryCode;
        state = VPNState.CONNECTING_VPN;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (state == VPNState.CONNECTING_VPN) {
                state = VPNState.CONNECTED;
                callback.success(state);
            }
        });
    }

    public static void stopVPN(final Callback<VPNState> callback) {
        state = VPNState.IDLE;
        country = null;
        new Handler(Looper.getMainLooper()).post(() -> callback.success(state));
    }
}
