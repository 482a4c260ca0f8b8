package fennevio.apps.undelete.util.ads.provider.support;

/**
 * Hook run right before a banner or an interstitial is shown. Nothing has to be prepared before an
 * ad appears, so it does nothing.
 */
public final class AdDisplayHook {
    public static final AdDisplayHook INSTANCE = new AdDisplayHook();

    private AdDisplayHook() {
    }

    public final void beforeShow() {
    }
}
