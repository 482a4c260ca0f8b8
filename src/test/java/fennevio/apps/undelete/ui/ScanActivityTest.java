/*
 * Runs ScanActivity under Robolectric against an in-process storage service that reads a temporary
 * disk image holding test pictures at chosen blocks. Each test builds the image and starts the
 * screen through startScan. Scanning runs off the main thread, so each test then polls with
 * waitFor, which reads the shared StorageRegistry and the view tree between rounds of main-looper
 * idling. Assertions read the registry's category 1 through types and sizes, in the list's current
 * order. quit stops the storage after every test.
 */
package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import org.robolectric.shadows.ShadowNotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fennevio.apps.undelete.storage.DiskImages;
import fennevio.apps.image.recovery.R;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.storage.svc.ipc.StorageMainService;
import fennevio.apps.undelete.ui.fragments.FiltersFragment;
import fennevio.apps.undelete.util.StorageRegistry;
import fennevio.apps.undelete.util.UndeleteService;
import tiny.lib.misc.blob.EventBus;

/**
 * The scan screen, started with the wizard's intent for a deep image scan of a disk image
 * (storage service in-process), shows the found pictures in its tab with their count, rows with
 * thumbnails; sort and the filters change the list; a recreated screen runs the same scan again; Back during a scan
 * asks to abort it.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /**
     * Gives each test a fresh directory for the disk image, the mount table and the mount point,
     * deleted after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept as a field so recreatedScreenRunsTheSameScan can recreate the very screen that
     * startScan built.
     */
    private ActivityController<ScanActivity> controller;

    @After
    public void quit() {
        // Runs after every test, even a failing one, so the storage started by startScan does not
        // outlive its test.
        DiskImages.stopStorage();
    }

    @Test
    public void scansAndListsPictures() throws Exception {
        // Only this picture carries EXIF, so the EXIF filter later keeps just the JPG.
        byte[] jpg = DiskImages.jpegWithExif(64, 48);
        byte[] png = DiskImages.picture("png", 120, 90);
        byte[] gif = DiskImages.picture("gif", 32, 32);
        // The three pictures are written at blocks 10, 100 and 200 of a 400-block image.
        ScanActivity activity = startScan(400, new byte[][]{jpg, png, gif}, new int[]{10, 100, 200});
        // Waits on the registry, not the views: a size of 3 means the scan has found every written
        // picture.
        waitFor(() -> StorageRegistry.instance.getCategories().get(1).getFirst().size() == 3, activity);

        // one tab: the images, with its count
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(1, pager.getAdapter().getCount());
        // getPageTitle returns a CharSequence; the StringBuilder turns it into a String, so it can
        // be compared with the label plus " 3".
        assertEquals(activity.getString(R.string.tab_images) + " 3", new StringBuilder(pager.getAdapter().getPageTitle(0)).toString());

        // rows with name, size and a thumbnail
        RecyclerView list = activity.findViewById(R.id.itemsView);
        // Rows are bound and thumbnails decoded later, so this waits for three rows and a
        // BitmapDrawable in each.
        waitFor(() -> list.getChildCount() == 3 && thumbnailsLoaded(list), activity);
        TextView size = list.getChildAt(0).findViewById(R.id.size);
        assertTrue(size.getText().toString(), size.getText().toString().startsWith(activity.getString(R.string.fileSizePrefix)));
        // The list is expected in the order the pictures were written: blocks 10, 100, 200.
        assertEquals(Arrays.asList("JPG", "PNG", "GIF"), types());

        // a tap on a row selects it: the action mode counts the selection
        list.getChildAt(0).performClick();
        idle();
        assertEquals(activity.getString(R.string.cab_selected, "1"), activity.getActionMode().getTitle().toString());
        // Ending the action mode clears the selection before sorting.
        activity.getActionMode().finish();
        idle();

        // sort by size, descending
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_sort));
        AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the sort dialog is taken as size descending; the positive button applies it.
        shadowOf(sort).clickOnItem(1);
        sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        List<Long> sizes = sizes();
        // Checks that the three sizes never increase down the list.
        assertTrue(sizes.toString(), sizes.get(0) >= sizes.get(1) && sizes.get(1) >= sizes.get(2));
        // The registry is already sorted; this also waits for the view to show all three rows
        // again.
        waitFor(() -> list.getChildCount() == 3, activity);

        // filters: hiding the files still in use keeps these deleted ones
        FiltersFragment filters = openFilters(activity);
        ((CheckBoxPreference) filters.findPreference("prefHideNotDeletedFiles")).setChecked(true);
        filters.getView().findViewById(R.id.button1).performClick();
        idle();
        assertEquals(3, types().size());

        // minimum size: only the largest picture stays
        long largest = sizes().get(0);
        filters = openFilters(activity);
        ((EditTextPreference) filters.findPreference("prefSizeFilterLowerLimit")).setText(String.valueOf(largest));
        filters.getView().findViewById(R.id.button1).performClick();
        idle();
        assertEquals(Arrays.asList(largest), sizes());

        // only pictures with EXIF
        filters = openFilters(activity);
        ((EditTextPreference) filters.findPreference("prefSizeFilterLowerLimit")).setText("0");
        ((CheckBoxPreference) filters.findPreference("prefShowOnlyWithExif")).setChecked(true);
        // The size limit was reset to "0" just above so that only the EXIF check decides which
        // pictures stay.
        filters.getView().findViewById(R.id.button1).performClick();
        idle();
        assertEquals(Arrays.asList("JPG"), types());
        // The view must shrink to the one row, not just the registry.
        waitFor(() -> list.getChildCount() == 1, activity);
    }

    @Test
    public void recreatedScreenRunsTheSameScan() throws Exception {
        ScanActivity activity = startScan(400, new byte[][]{DiskImages.jpegWithExif(64, 48)}, new int[]{10});
        waitFor(() -> StorageRegistry.instance.getFiles().size() == 1, activity);
        // Kept by reference, so a new scan's entry can be told from the old one by identity.
        Object first = StorageRegistry.instance.getFiles().get(0);
        // turning the device recreates the screen from its saved state: the deep image scan runs again
        ScanActivity recreated = controller.recreate().get();
        // A different object at index 0 shows the scan ran again, rather than the registry keeping
        // its old entry.
        waitFor(() -> StorageRegistry.instance.getFiles().size() == 1 && StorageRegistry.instance.getFiles().get(0) != first, recreated);
        assertEquals(Arrays.asList("JPG"), types());
    }

    @Test
    public void backDuringScanAsksToAbort() throws Exception {
        // a large (sparse) image keeps the scan running for a while
        ScanActivity activity = startScan(1 << 20, new byte[][]{DiskImages.jpegWithExif(64, 48)}, new int[]{10});
        // The JPEG at block 10 is found long before the scan reaches the end of the image.
        waitFor(() -> StorageRegistry.instance.getFiles().size() == 1, activity);
        // the notification's Pause holds the scan where it is
        EventBus.fire(UndeleteService.ACTION_PAUSE_SCAN);
        // Pausing keeps the scan from finishing before Back is pressed.
        idle();

        activity.onBackPressed();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(confirm);
        assertEquals(activity.getString(R.string.confirmAbort), shadowOf(confirm).getTitle().toString());
        // The positive button confirms the abort; resume is then fired and the next step polls
        // until the abort has taken effect.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        EventBus.fire(UndeleteService.ACTION_RESUME_SCAN_BACKGROUND);
        idle();

        // aborted: Back now only asks for a second press
        waitFor(() -> {
            // Back is pressed again in every round until the latest toast shows back_prompt
            // instead of the abort dialog.
            activity.onBackPressed();
            return activity.getString(R.string.back_prompt).equals(ShadowToast.getTextOfLatestToast());
        }, activity);
    }

    @Test
    public void notificationPausesAndResumesThroughTheService() throws Exception {
        // Sets the owned full version before the scan starts.
        TestBilling.setPaid();
        ScanActivity activity = startScan(1 << 20, new byte[][]{DiskImages.jpegWithExif(64, 48)}, new int[]{10});
        waitFor(() -> StorageRegistry.instance.getFiles().size() == 1, activity);
        // Home during the scan: a paid user's scan goes on, with Pause in the notification
        activity.onUserLeaveHint();
        ShadowNotificationManager nm = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls the notification posted under id 2; the null check runs before action reads its
        // first action.
        waitFor(() -> nm.getNotification(2) != null && action(nm).equals(activity.getString(R.string.pause_scan)), activity);

        // The first action is Pause here; delivering it switches the action to
        // resume_in_background and the title to scan_paused.
        deliver(nm.getNotification(2).actions[0].actionIntent);
        waitFor(() -> action(nm).equals(activity.getString(R.string.resume_in_background))
                && activity.getString(R.string.scan_paused).equals(nm.getNotification(2).extras.getString(Notification.EXTRA_TITLE)), activity);

        // The same first action now resumes, so its label goes back to pause_scan.
        deliver(nm.getNotification(2).actions[0].actionIntent);
        waitFor(() -> action(nm).equals(activity.getString(R.string.pause_scan)), activity);
        // Stops the long scan before quit stops the storage.
        activity.stopScan();
    }

    /**
     * Throws if no notification with id 2 exists, so callers check for it first or call this once
     * it is posted.
     */
    private static String action(ShadowNotificationManager nm) {
        return nm.getNotification(2).actions[0].title.toString();
    }

    /** The notification action's intent reaches UndeleteService, as the system would start it. */
    private static void deliver(PendingIntent action) throws Exception {
        // The PendingIntent must start a service, not an activity or a broadcast.
        assertTrue(shadowOf(action).isServiceIntent());
        Intent started = shadowOf(action).getSavedIntent();
        assertEquals(UndeleteService.class.getName(), started.getComponent().getClassName());
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, as the system would for
        // the saved intent.
        Robolectric.buildService(UndeleteService.class, started).create().startCommand(0, 1);
    }

    /** Writes the pictures into a disk image, starts the service and the screen as the wizard does. */
    private ScanActivity startScan(int blocks, byte[][] files, int[] at) throws Exception {
        // At most 400 blocks are written; larger images are only extended below.
        File image = DiskImages.write(tmp.newFile("disk.img"), Math.min(blocks, 400), files, at);
        try (RandomAccessFile raf = new RandomAccessFile(image, "rw")) {
            // Casting to long before multiplying keeps large block counts from overflowing int.
            raf.setLength((long) blocks * DiskImages.BLOCK);
        }
        // One mount-table line, fields separated by spaces: device, mount point, type, options and
        // two numbers, mapping the image onto a folder as ext4.
        DiskImages.mountTable(tmp.newFile("mounts"), image + " " + tmp.newFolder("disk") + " ext4 rw 0 0\n");
        // Starts the storage service in-process; onMain with no arguments must return true.
        assertTrue(new StorageMainService().onMain(new String[0]));

        // Volume 0 is expected to be the one from the mount table line.
        VolumeInfo volume = RtStorageServiceStub.Companion.getInstance().getVolumes().get(0);
        Intent intent = ScanActivity.ScanLauncher.createIntent(volume, true, false, false,
                Arrays.asList(FileType.JPG, FileType.PNG, FileType.GIF, FileType.BMP));
        // setup takes the screen through create, start and resume so the scan starts at once.
        controller = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        return controller.get();
    }

    private static FiltersFragment openFilters(ScanActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_filters));
        // The fragment is added asynchronously, so it can only be looked up by its tag after the
        // looper has idled.
        idle();
        FiltersFragment filters = (FiltersFragment) activity.getSupportFragmentManager().findFragmentByTag(FiltersFragment.Companion.getTag());
        assertNotNull(filters);
        return filters;
    }

    private static List<String> types() {
        List<String> types = new ArrayList<>();
        android.support.v7.util.SortedList<fennevio.apps.undelete.storage.FileObject> list = StorageRegistry.instance.getCategories().get(1).getFirst();
        // Reads the SortedList in its current order, so the result reflects sort and filters.
        for (int i = 0; i < list.size(); i++) types.add(list.get(i).getFileType().name());
        return types;
    }

    private static List<Long> sizes() {
        List<Long> sizes = new ArrayList<>();
        android.support.v7.util.SortedList<fennevio.apps.undelete.storage.FileObject> list = StorageRegistry.instance.getCategories().get(1).getFirst();
        for (int i = 0; i < list.size(); i++) sizes.add(list.get(i).getSize2());
        return sizes;
    }

    private static boolean thumbnailsLoaded(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            ImageView image = list.getChildAt(i).findViewById(R.id.image);
            // Any drawable other than a BitmapDrawable counts as not loaded yet; with no rows this
            // returns true, which is why callers also check the count.
            if (!(image.getDrawable() instanceof BitmapDrawable)) return false;
        }
        return true;
    }

    private static void idle() {
        // Runs every task queued on the main looper up to the current clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition, ScanActivity activity) throws InterruptedException {
        // Up to 20 seconds of wall time; each round idles the looper, checks, sleeps 50 ms for
        // background threads, then advances the looper clock 50 ms so delayed messages also run.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        // The registry's file count is added to the message to show how far the scan got.
        throw new AssertionError("timed out; files " + StorageRegistry.instance.getFiles().size());
    }
}
