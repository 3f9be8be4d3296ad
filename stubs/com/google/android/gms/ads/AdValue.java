// Stand-in for Google Mobile Ads (AdValue): the value of one paid event, in micros of its currency.
package com.google.android.gms.ads;

public final class AdValue {
    private final String currencyCode;
    private final long valueMicros;

    public AdValue(String currencyCode, long valueMicros) {
        this.currencyCode = currencyCode;
        this.valueMicros = valueMicros;
    }

    public long getValueMicros() {
        return valueMicros;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    @Override
    public String toString() {
        return "AdValue{valueMicros=" + valueMicros + ", currencyCode=" + currencyCode + "}";
    }
}
