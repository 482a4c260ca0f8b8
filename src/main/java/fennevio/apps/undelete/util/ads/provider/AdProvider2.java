/*
 * Contract each ad network provider fulfils: its id, SDK setup from an activity, controller
 * creation, consent updates and a context-ready hook.
 */
package fennevio.apps.undelete.util.ads.provider;

import android.app.Activity;
import android.content.Context;

public interface AdProvider2{
    String getProviderId();

    /** Name used in the logs: the provider id. */
    default String getName() {
        return getProviderId();
    }

    void initialize(Activity var1);


    AdController createController(Activity var1);

    void onConsentUpdated(Activity var1, boolean var2);


    void onContextReady(Context var1);
}
