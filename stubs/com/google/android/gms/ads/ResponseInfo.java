// Stand-in for Google Mobile Ads (ResponseInfo): which mediation adapter served the ad unit.
package com.google.android.gms.ads;

public final class ResponseInfo {
    private final String mediationAdapterClassName;
    private final String adUnitId;

    public ResponseInfo(String mediationAdapterClassName, String adUnitId) {
        this.mediationAdapterClassName = mediationAdapterClassName;
        this.adUnitId = adUnitId;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }

    @Override
    public String toString() {
        return "ResponseInfo{adUnitId=" + adUnitId + ", mediationAdapterClassName=" + mediationAdapterClassName + "}";
    }
}
