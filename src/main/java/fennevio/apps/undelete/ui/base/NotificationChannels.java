package fennevio.apps.undelete.ui.base;

import android.content.Context;

/**
 * The notification channel of the app's notifications (API 26 and later need one): the persistent
 * notifications' channel.
 */
public final class NotificationChannels {
    public static final String MAIN = "main_notifications";

    private NotificationChannels() {
    }

    public static void ensureChannels(Context context) {
        PersistentNotification.Companion.createChannel(context);
    }
}
