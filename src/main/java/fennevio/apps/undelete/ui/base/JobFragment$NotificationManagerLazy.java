/*
 * Lazy initializer for the fragment's notification manager: builds a NotificationManagerCompat
 * from the shared PreferenceContext instance, which serves as the Context. JobFragment wraps it
 * with LazyThreadSafetyMode.NONE, so it runs on first access and takes no lock.
 */
package fennevio.apps.undelete.ui.base;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import tiny.lib.threads.PreferenceContext;

final class JobFragment$NotificationManagerLazy extends Lambda implements Function0 {
    public static final JobFragment$NotificationManagerLazy INSTANCE = new JobFragment$NotificationManagerLazy();

    @Override
    public Object invoke() {
        return this.getManager();
    }

    public final NotificationManagerCompat getManager() {
        return NotificationManagerCompat.from((Context) PreferenceContext.instance);
    }

    JobFragment$NotificationManagerLazy() {
        super(0);
    }
}
