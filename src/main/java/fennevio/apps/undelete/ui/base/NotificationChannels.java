package fennevio.apps.undelete.ui.base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import fennevio.apps.image.recovery.R;

/**
 * The notification channel of the app's notifications (API 26 and later need one).
 */
public final class NotificationChannels {
    public static final String MAIN = "main_notifications";

    private NotificationChannels() {
    }

    public static void ensureChannels(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && manager.getNotificationChannel(MAIN) == null) {
            manager.createNotificationChannel(new NotificationChannel(MAIN,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }
}
