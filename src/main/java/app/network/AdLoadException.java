/*
 * Checked exception that holds only two booleans, retryable and silent, with no message or cause.
 */
package app.network;

public final class AdLoadException extends Exception {
    public final boolean retryable;
    public final boolean silent;

    public AdLoadException(boolean retryable, boolean silent) {
        this.retryable = retryable;
        this.silent = silent;
    }
}
