/*
 * Builds, once when the class loads, a table indexed by Metrics ordinal. It gives twelve metrics a
 * case number from 1 to 12, starting with Impression as 1 and ending with Display_Time as 12.
 */
package analytics;

import io.weldero.mobile.report.Metrics;

public abstract /* synthetic */ class MetricsMappings {
    public static final int[] $EnumSwitchMapping$0;

    static {
        // The table is sized from Metrics.values(), so any metric not listed here keeps 0. Each
        // write sits in its own try, so a constant missing at run time raises NoSuchFieldError for
        // that entry alone and the others still load.
        int[] mapping = new int[Metrics.values().length];
        try {
            mapping[Metrics.Impression.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Metrics.Requests.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Metrics.Click.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Metrics.Pa_Inventories.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Metrics.Viewability.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Metrics.Est_Earning.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Metrics.Loader_Error.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Metrics.Show_Error.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Metrics.Pa_Requests.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Metrics.Prebid_Request.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Metrics.Load_Time.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Metrics.Display_Time.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        $EnumSwitchMapping$0 = mapping;
    }
}
