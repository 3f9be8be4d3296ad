package analytics;

/**
 * Implementers must supply both methods, and each one receives a single String.
 */
public interface ResultCallback {
    void loadBitmap(String notifKeyVal);

    void onFailure(String eventDetail);
}
