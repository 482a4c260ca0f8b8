package fennevio.apps.undelete.util.ads.admob;

import b.b.d.d_2;

/**
 * Logs interstitial load and setup errors with the message "Error on init()".
 */
final class InitErrorLogger implements d_2<Throwable> {
    public static final InitErrorLogger instance = new InitErrorLogger();

    @Override
    final public void a(Throwable it) {
        AdMobProvider2.getLog().a("Error on init()",(Throwable)it);
    }

}
