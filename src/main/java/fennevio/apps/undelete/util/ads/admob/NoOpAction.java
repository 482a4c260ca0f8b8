package fennevio.apps.undelete.util.ads.admob;

/**
 * Completion handler with nothing to do.
 */
final class NoOpAction implements b.b.d.a_2 {

    public static final NoOpAction instance = new NoOpAction();

    @Override
    public final void a() {

    }
}
