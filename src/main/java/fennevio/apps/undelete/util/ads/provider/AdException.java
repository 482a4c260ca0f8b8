/*
 * Checked exception for ad failures, such as a failed interstitial load.
 */
package fennevio.apps.undelete.util.ads.provider;

public final class AdException extends Exception {
    public AdException(String message) {
        super(message);
    }

    public AdException() {
    }
}
