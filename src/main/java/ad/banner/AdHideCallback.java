/*
 * Callback with a single method for signalling that an ad was hidden.
 */
package ad.banner;

public interface AdHideCallback {
    public void onAdHide();
}
