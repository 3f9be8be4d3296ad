/*
 * Callback that receives a response string on either success or failure.
 */
package analytics;

public interface ResultCallback {
    void onSuccess(String response);

    void onFailure(String response);
}
