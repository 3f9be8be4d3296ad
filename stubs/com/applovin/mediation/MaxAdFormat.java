// Stand-in for AppLovin MAX (MaxAdFormat): the format a MaxAdView is created for.
package com.applovin.mediation;

public class MaxAdFormat {

    /**
     * Unlike real MAX, only BANNER and MREC exist here.
     */
    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
