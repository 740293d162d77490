/* Stand-in for the Hydra VPN SDK's traffic report (see HydraSdk): a limit of 0 means unlimited. */
package com.anchorfree.hydrasdk.api.response;

public class RemainingTraffic {

    private final long trafficUsed;
    private final long trafficLimit;

    public RemainingTraffic(long trafficUsed, long trafficLimit) {
        this.trafficUsed = trafficUsed;
        this.trafficLimit = trafficLimit;
    }

    public boolean isUnlimited() {
        return trafficLimit == 0;
    }

    public long getTrafficUsed() {
        return trafficUsed;
    }

    public long getTrafficLimit() {
        return trafficLimit;
    }
}
