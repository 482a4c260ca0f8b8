/*
 * Logs errors from the interstitial load that AdMobProvider2 starts in initialize as warnings on
 * its logger.
 */
package fennevio.apps.undelete.util.ads.admob;

import io.reactivex.functions.Consumer;

final class InitErrorLogger implements Consumer<Throwable> {
    public static final InitErrorLogger instance = new InitErrorLogger();

    @Override
    final public void accept(Throwable it) {
        AdMobProvider2.getLog().warn("Error on init()",(Throwable)it);
    }

}
