/*
 * Checks how JobFragment follows a job with its notification and error dialog, using a fragment
 * whose job blocks on a shared latch and counts its runs. The test attaches WaitingJob to
 * ImageScanActivity, sends the screen to the background and delivers each notification action to
 * UndeleteService as the system would, polling the notification's title for each state. Releasing
 * the latch lets the first run throw; that must show the finished notification together with the
 * error dialog, whose positive button runs the job again. The static latch and counter link the
 * test thread to the job's thread.
 */
package fennevio.apps.undelete.ui.base;

import static fennevio.apps.undelete.ui.MainLooper.await;
import static fennevio.apps.undelete.ui.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import fennevio.apps.image.recovery.R;
import fennevio.apps.undelete.ui.ImageScanActivity;
import fennevio.apps.undelete.util.UndeleteService;

/**
 * A job of a JobFragment, while its screen is in the background, shows the persistent notification
 * for its state: running, paused by the notification's Pause (through UndeleteService), running
 * again on Resume, finished. A job that fails shows the error dialog whose Retry runs it again.
 */
@RunWith(RobolectricTestRunner.class)
public class JobNotificationTest {
    /**
     * Static so the job block and the test see the same latch; the test replaces it before the
     * screen starts.
     */
    static CountDownLatch release;
    /**
     * Atomic because the job thread increments it while the test thread reads it.
     */
    static final AtomicInteger runs = new AtomicInteger();

    /** Runs until released; its first run fails. */
    public static class WaitingJob extends JobFragment {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            launchJob(job -> {
                // All three states are enabled in Background mode; each one gets a title and a
                // single action, which the test reads back.
                job.setNotificationBlock(n -> {
                    n.setMode(NotifyMode.Background);
                    n.setRunning(true);
                    n.setPaused(true);
                    n.setFinished(true);
                    // Running offers Pause, paused offers Resume and finished offers Show.
                    n.setRunningConfig(b -> config(b, "running", getIntents().getPause()));
                    n.setPausedConfig(b -> config(b, "paused", getIntents().getResume()));
                    n.setFinishedConfig(b -> config(b, "finished", getIntents().getShow()));
                    return Unit.INSTANCE;
                });
                job.setRunBlock(() -> {
                    try {
                        // Blocks the job thread until the test counts down; an interrupt is
                        // rethrown unchecked so the run fails.
                        release.await();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    // Only the first run throws; the run started by Retry returns normally, which
                    // brings runs to 2.
                    if (runs.incrementAndGet() == 1) {
                        throw new IllegalStateException("first run fails");
                    }
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
        }

        private static Unit config(android.support.v4.app.NotificationCompat.Builder b, String title, PendingIntent action) {
            // The title doubles as the action's label, so the test can tell the state from either.
            b.setSmallIcon(R.drawable.ic_app_notify).setContentTitle(title).addAction(0, title, action);
            return Unit.INSTANCE;
        }
    }

    @Test
    public void notificationFollowsTheJobAndErrorsOfferRetry() throws Exception {
        // A new latch for each run, since a CountDownLatch cannot be reset and a released one
        // would let the job through at once.
        release = new CountDownLatch(1);
        ImageScanActivity activity = Robolectric.buildActivity(ImageScanActivity.class).setup().get();
        activity.attachFragment(new WaitingJob());
        // Idling lets the fragment reach onViewCreated, which launches the job.
        idle();
        ShadowNotificationManager nm = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));

        // Moves the screen to the background, where the Background-mode notification is shown.
        activity.onUserLeaveHint();
        await(() -> "running".equals(title(nm)));
        deliver(nm, UndeleteService.ACTION_PAUSE_SCAN);
        await(() -> "paused".equals(title(nm)));
        deliver(nm, UndeleteService.ACTION_RESUME_SCAN_BACKGROUND);
        await(() -> "running".equals(title(nm)));

        // the run fails: finished, and the error dialog offers Retry and Close
        release.countDown();
        // The failure must yield both the finished notification and the error dialog.
        await(() -> "finished".equals(title(nm)) && ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.error), shadowOf(error).getTitle().toString());
        // Close sits on the negative button, so the positive one clicked next is Retry.
        assertEquals(activity.getString(R.string.close), error.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A second run proves Retry ran the block again.
        await(() -> runs.get() == 2);
    }

    private static String title(ShadowNotificationManager nm) {
        // Takes the first posted notification of any id, null while none is posted, so polling can
        // begin before the first one appears.
        Notification n = nm.getAllNotifications().isEmpty() ? null : nm.getAllNotifications().get(0);
        return n == null ? null : n.extras.getString(Notification.EXTRA_TITLE);
    }

    /** The notification's action, as the system starts UndeleteService with it. */
    private static void deliver(ShadowNotificationManager nm, String expected) {
        // actions[0] is the single action that config added for the current state.
        PendingIntent action = nm.getAllNotifications().get(0).actions[0].actionIntent;
        assertTrue(shadowOf(action).isServiceIntent());
        Intent intent = shadowOf(action).getSavedIntent();
        // The action string is checked before the service is started with it.
        assertEquals(expected, intent.getAction());
        Robolectric.buildService(UndeleteService.class, intent).create().startCommand(0, 1);
    }


}
