/*
 * Before each test, writes a 100-block image with one JPG at block 10, mounts it on a temporary
 * folder, starts the storage service and opens the scan screen on that volume, waiting until the
 * list shows the one carved picture. A lifecycle callback registered before the screen is built
 * records every view added to its banner host. The tests drive dialogs, bus events and menus, then
 * wait with await and idle, since results come from service, bus and ad threads. After each test
 * the owned test purchases are cleared and the storage run is stopped.
 */
package fennevio.apps.undelete.ui;

import static fennevio.apps.undelete.ui.MainLooper.await;
import static fennevio.apps.undelete.ui.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import fennevio.apps.image.recovery.R;
import fennevio.apps.undelete.storage.DiskImages;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.storage.svc.ipc.StorageMainService;
import fennevio.apps.undelete.ui.base.UFolderChooserDialog;
import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.util.UndeleteService;
import tiny.lib.misc.blob.EventBus;

/**
 * Unlock gate, purchase, ads and analytics on the scan screen after a deep scan of a disk image (storage service
 * in-process): "watch an ad" ends in the failed-to-get-ad dialog and runs nothing; the banner host asks AdMob (no fill)
 * while unpaid and the banner goes on purchase_state_changed only once paid; the background-scan unlock and purchase
 * item; scan and preview analytics. (Buy, and a save after a purchase, are RestoreTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class GateTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private ActivityController<ScanActivity> controller;
    private ScanActivity activity;
    /** Views the screen put into its banner host, from its creation on. */
    private final List<View> banners = new ArrayList<>();

    @Before
    public void scanDiskImage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granting both storage permissions up front keeps the scan screen from stopping at a
        // permission prompt.
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        File image = DiskImages.write(tmp.newFile("disk.img"), 100,
                new byte[][]{DiskImages.picture("jpg", 64, 48)}, new int[]{10});
        DiskImages.mountTable(tmp.newFile("mounts"), image + " " + tmp.newFolder("disk") + " ext4 rw 0 0\n");
        assertTrue(new StorageMainService().onMain(new String[0]));

        // The callback is registered before buildActivity, so onActivityPostCreated sees the
        // screen's creation and any banner added then.
        app.registerActivityLifecycleCallbacks(new BannerRecorder());
        VolumeInfo volume = RtStorageServiceStub.Companion.getInstance().getVolumes().get(0);
        // Opens the scan on the mounted volume for JPG and PNG.
        Intent intent = ScanActivity.ScanLauncher.createIntent(volume, true, false, false, Arrays.asList(FileType.JPG, FileType.PNG));
        controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.itemsView);
        // One child means the deep scan carved the single JPG and the list has bound it.
        await(() -> list.getChildCount() == 1);
    }

    @After
    public void quit() throws Exception {
        // Clearing owned items keeps a purchase made in one test from making the next test start
        // paid.
        TestBilling.ownedItems().clear();
        // Storage is stopped after each test because the next test's setup runs onMain again.
        DiskImages.stopStorage();
    }

    @Test
    public void unpaidWatchAdEndsInFailedToGetAdAndSavesNothing() throws Exception {
        RecyclerView list = activity.findViewById(R.id.itemsView);
        // Clicking the found item chooses it, so saveFiles has a file to act on.
        list.getChildAt(0).performClick();
        idle();
        fileList().saveFiles();
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.watch_ads), unlock.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // With nothing paid, saving stops at the unlock dialog, and its positive button starts
        // loading the ad.
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Loading: "preparing the ad"; AdMob fills nothing: the app's own dialog with Retry, the progress gone
        AlertDialog failed = awaitFailedToGetAd(unlock);
        // progressDialog finds the dialog among shown dialogs even after it was dismissed, which
        // is why isShowing is false here.
        ProgressDialog progress = progressDialog();
        assertEquals(app.getString(R.string.message_preparing_adwert), shadowOf(progress).getMessage().toString());
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.error), shadowOf(failed).getTitle().toString());
        assertEquals(app.getString(R.string.retry), failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Retry runs the same path again and must end in a new failed-to-get-ad dialog, not the
        // old one left showing.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitFailedToGetAd(failed);

        // No folder chooser appeared and no Undeleter folder exists: the failed ad unlocked
        // nothing and saved nothing.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(UFolderChooserDialog.TAG));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Undeleter").exists());
    }

    @Test
    public void bannerStaysWhileUnpaidAndGoesOnPurchaseStateChangedOncePaid() throws Exception {
        ViewGroup host = activity.findViewById(R.id.adView);
        // ads on while unpaid: a banner was asked for; AdMob filled nothing, the host stays, empty
        await(() -> !banners.isEmpty() && host.getChildCount() == 0);
        assertTrue(banners.get(0) instanceof AdView);
        assertEquals(View.VISIBLE, host.getVisibility());

        // a banner as a filling ad server would have left it
        View banner = new View(activity);
        // This plain view stands in for a filled banner, so that its removal on payment can be
        // observed.
        host.addView(banner);
        EventBus.fire("purchase_state_changed");
        // fire delivers on bus threads; settle gives those threads time and drains the main looper
        // before the count is read.
        settle();
        // While unpaid, the state change leaves the banner in place.
        assertEquals(1, host.getChildCount());

        TestBilling.setPaid();
        EventBus.fire("purchase_state_changed");
        // Once paid, the same event removes it.
        await(() -> host.getChildCount() == 0);
    }

    @Test
    public void backgroundScanAndPurchaseItemWhileUnpaid() throws Exception {
        // While unpaid, the options menu shows the purchase item.
        assertTrue(purchaseItemVisible());
        // Resume from the notification of a locked background scan opens the screen, which asks to unlock
        controller.newIntent(new Intent(activity, ScanActivity.class).setAction(UndeleteService.ACTION_RESUME_SCAN_BACKGROUND));
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_unlock_features), shadowOf(unlock).getTitle().toString());
        assertEquals(app.getString(R.string.message_unlock_background), shadowOf(unlock).getMessage().toString());
        assertEquals(app.getString(R.string.unlock), unlock.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The neutral button is hidden, so this unlock dialog offers no ad route, unlike the one
        // on the save path.
        assertEquals(View.GONE, unlock.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());

        TestBilling.setPaid();
        // Here the purchase item follows ADS_CONFIG_CHANGED rather than purchase_state_changed.
        EventBus.fire("ADS_CONFIG_CHANGED");
        await(() -> !purchaseItemVisible());
    }

    @Test
    public void scanAndPreviewEventsReachFirebaseAnalytics() {
        String category = FileType.CategoryLabels.categoryLabel(FileType.JPG.category);
        // The scan in setup has already logged exactly one scan event carrying the JPG category
        // label.
        assertEquals(Arrays.asList("event image_rec_file_scan Bundle[{category=" + category + "}]"), analyticsEvents());

        // the found picture's thumbnail opens the preview
        RecyclerView list = activity.findViewById(R.id.itemsView);
        list.getChildAt(0).findViewById(R.id.imagePanel).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is built from the recorded intent, since Robolectric records started
        // activities without launching them.
        Robolectric.buildActivity(PreviewActivity.class, preview).setup();
        List<String> events = analyticsEvents();
        assertEquals(events.toString(), 2, events.size());
        assertTrue(events.get(1), events.get(1).startsWith("event image_rec_file_preview "));
        // The preview event must name the file type and the root status among its bundle entries.
        assertTrue(events.get(1), events.get(1).contains("type=JPG") && events.get(1).contains("root_status=Yes"));
    }

    private static List<String> analyticsEvents() {
        List<String> events = new ArrayList<>();
        // Events are taken from log lines tagged FirebaseAnalytics in logging order, and each must
        // be at INFO level.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            assertEquals(Log.INFO, item.type);
            events.add(item.msg);
        }
        return events;
    }

    private FileListFragment fileList() {
        // Returns the first FileListFragment found, and fails the test if the screen has none.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof FileListFragment) return (FileListFragment) f;
        throw new AssertionError("no file list");
    }

    private AlertDialog awaitFailedToGetAd(Dialog before) {
        String text = app.getString(R.string.message_failed_to_get_ad);
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // Matches a showing AlertDialog other than before whose message is the failure text;
            // String.valueOf keeps a null message from throwing.
            return d != before && d instanceof AlertDialog && d.isShowing()
                    && text.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        });
        assertNotSame(before, ShadowDialog.getLatestDialog());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static ProgressDialog progressDialog() {
        // getShownDialogs keeps dialogs that were shown, so the progress dialog is found even
        // after it closes.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) return (ProgressDialog) d;
        throw new AssertionError("no progress dialog");
    }

    private boolean purchaseItemVisible() {
        // A fresh menu is built each call, so visibility reflects the screen's current state
        // rather than an earlier menu.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu.findItem(R.id.menu_item_purchase).isVisible();
    }

    /** Records what the scan screen adds to its banner host; set up as soon as the screen is created. */
    private final class BannerRecorder implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPostCreated(Activity a, Bundle state) {
            // Other activities are ignored; the listener goes on the scan screen's banner host
            // right after its onCreate.
            if (!(a instanceof ScanActivity)) return;
            ((ViewGroup) a.findViewById(R.id.adView)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                @Override
                public void onChildViewAdded(View parent, View child) {
                    banners.add(child);
                }

                @Override
                public void onChildViewRemoved(View parent, View child) {
                }
            });
        }

        @Override public void onActivityCreated(Activity a, Bundle state) { }
        @Override public void onActivityStarted(Activity a) { }
        @Override public void onActivityResumed(Activity a) { }
        @Override public void onActivityPaused(Activity a) { }
        @Override public void onActivityStopped(Activity a) { }
        @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
        @Override public void onActivityDestroyed(Activity a) { }
    }

    /** Lets the event bus threads deliver and the main looper run what they posted. */
    private static void settle() throws InterruptedException {
        // About 200 ms in ten steps: each sleep lets bus threads post their work, and each idle
        // runs what they posted.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            idle();
        }
    }


}
