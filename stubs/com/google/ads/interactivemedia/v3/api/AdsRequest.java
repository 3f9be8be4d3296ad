// Stand-in for Google IMA (AdsRequest): a VAST ad tag URL to fetch, or an inline VAST response.
package com.google.ads.interactivemedia.v3.api;

public final class AdsRequest {
    private String adTagUrl;
    private String adsResponse;

    AdsRequest() {
    }

    public String getAdTagUrl() {
        return adTagUrl;
    }

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public String getAdsResponse() {
        return adsResponse;
    }

    public void setAdsResponse(String adsResponse) {
        this.adsResponse = adsResponse;
    }
}
