/*
 * Completion handler for the eager interstitial subscription; it does nothing.
 */
package fennevio.apps.undelete.util.ads.admob;

final class NoOpAction implements io.reactivex.functions.Action {

    public static final NoOpAction instance = new NoOpAction();

    @Override
    public final void run() {

    }
}
