/*
 * Drives restore, shred and the unlock gate through the real scan screen. Before each test, a
 * two-picture disk image is mounted and the storage service started in-process. Then ScanActivity
 * runs a deep scan, and the test waits until the list shows both rows. Rows are selected by
 * tapping them, and FileListFragment's save or shred is then called. Dialogs, toast buttons and
 * files on disk are awaited by polling the main looper through MainLooper.await. TestBilling's
 * owned items and the storage service are reset after every test, so paid state and the mounted
 * volume do not carry over.
 */
package fennevio.apps.undelete.ui;

import static fennevio.apps.undelete.ui.MainLooper.await;
import static fennevio.apps.undelete.ui.MainLooper.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.support.v7.widget.RecyclerView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;


import kotlin.Unit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import fennevio.apps.undelete.storage.DiskImages;
import fennevio.apps.image.recovery.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.storage.svc.ipc.StorageMainService;
import fennevio.apps.undelete.ui.base.UFolderChooserDialog;
import fennevio.apps.undelete.ui.fragments.FileListFragment;
import fennevio.apps.undelete.util.StorageRegistry;
import tiny.lib.misc.blob.EventBus;

/**
 * Restore, shred and the unlock gate: the files a deep scan of a disk image found (scan screen, storage service
 * in-process), selected in the list, are saved through the unlock gate into a chosen folder (identical bytes, result
 * toast whose View lists the folder in FSListActivity, a file opens in a viewer), and shredded (blocks overwritten
 * after the confirmation).
 */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File image;
    private byte[] jpg;
    private byte[] png;
    private final TreeMap<Long, FileObject> found = new TreeMap<>();
    private Application app;
    private ScanActivity activity;
    private FileListFragment fragment;

    @Before
    public void scanDiskImage() throws Exception {
        // Both storage permissions are granted so that saving to external storage does not stop at
        // a permission prompt.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        jpg = DiskImages.picture("jpg", 64, 48);
        png = DiskImages.picture("png", 40, 30);
        // A 300-block image with the JPG at block 10 and the PNG at block 100. Block 200 holds no
        // file and serves as the shred test's control.
        image = DiskImages.write(tmp.newFile("disk.img"), 300, new byte[][]{jpg, png}, new int[]{10, 100});
        // The mount point is a real temporary folder, and the mount table maps the image to it.
        DiskImages.mountTable(tmp.newFile("mounts"), image + " " + tmp.newFolder("disk") + " ext4 rw 0 0\n");
        assertTrue(new StorageMainService().onMain(new String[0]));

        // the scan screen as the wizard starts it for a deep scan; the list shows the found pictures
        VolumeInfo volume = RtStorageServiceStub.Companion.getInstance().getVolumes().get(0);
        Intent intent = ScanActivity.ScanLauncher.createIntent(volume, true, false, false, Arrays.asList(FileType.JPG, FileType.PNG));
        activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        // Waits until the registry's second category has two entries in its first element, then
        // until the list has bound two rows. selectAll needs the rows to exist.
        await(() -> StorageRegistry.instance.getCategories().get(1).getFirst().size() == 2);
        // The found map is keyed by getDateDeleted. The lookups by 10 and 100 rely on it matching
        // each picture's start block.
        for (FileObject file : StorageRegistry.instance.getFiles()) found.put(file.getDateDeleted(), file);
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments())
            if (f instanceof FileListFragment) fragment = (FileListFragment) f;
        RecyclerView list = activity.findViewById(R.id.itemsView);
        await(() -> list.getChildCount() == 2);
    }

    /** Selects every row of the list, as the user taps them. */
    private void selectAll() {
        RecyclerView list = activity.findViewById(R.id.itemsView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Already checked rows are skipped, because tapping one again would clear its
            // selection.
            if (row instanceof android.widget.Checkable && ((android.widget.Checkable) row).isChecked()) continue;
            row.performClick();
            // the rows are bound again (and laid out on the next frame) after each change
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
    }

    @After
    public void quit() throws Exception {
        // Clearing owned items keeps a purchase made in one test from unlocking the next.
        TestBilling.ownedItems().clear();
        DiskImages.stopStorage();
    }

    @Test
    public void unpaidSaveShowsUnlockDialogAndRestoresNothing() throws Exception {
        selectAll();
        fragment.saveFiles();
        // The unlock dialog is posted, so it is polled for rather than expected at once.
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.message_unlock_features_restore), shadowOf(unlock).getMessage().toString());
        assertEquals(app.getString(R.string.buy), unlock.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        assertEquals(app.getString(R.string.watch_ads), unlock.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Buy: the purchase never completes here, so its end (purchase_state_changed) runs nothing
        unlock.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Fires the event a finished purchase would send. With nothing owned, no chooser opens and
        // no folder is created.
        EventBus.fire("purchase_state_changed");
        idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag(UFolderChooserDialog.TAG));
        // Undeleter under external storage is the proposed restore folder. Its absence shows
        // nothing was written.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Undeleter").exists());

        // a purchase that goes through: the waiting save goes on
        selectAll();
        fragment.saveFiles();
        String unlockText = app.getString(R.string.message_unlock_features_restore);
        // Waits for a new unlock dialog, one that is not the first instance but has the same
        // restore message.
        await(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            return d != unlock && d instanceof AlertDialog && unlockText.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        });
        // Marks the app paid before Buy is clicked, so the purchase event fired next finds the
        // feature owned and the waiting save goes on.
        TestBilling.setPaid();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        EventBus.fire("purchase_state_changed");
        // (the folder saved as default by an earlier save, if any, is taken without asking)
        String view = app.getString(R.string.view);
        // Either outcome counts: the chooser opens, or a saved default folder leads straight to
        // the result toast with its View button.
        await(() -> {
            return activity.getSupportFragmentManager().findFragmentByTag(UFolderChooserDialog.TAG) != null
                    || findButton(activity.findViewById(android.R.id.content), view) != null;
        });
    }

    @Test
    public void paidSaveRestoresIntoChosenFolderAndViewListsIt() throws Exception {
        TestBilling.setPaid();
        selectAll();
        fragment.saveFiles();
        // no default folder yet: the chooser opens at the proposed one; it becomes the default
        DialogFragment[] found = new DialogFragment[1];
        await(() -> (found[0] = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(UFolderChooserDialog.TAG)) != null);
        DialogFragment chooser = found[0];
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) chooser.getDialog();
        File dir = new File(Environment.getExternalStorageDirectory(), "Undeleter");
        // The chooser's title is the proposed folder's path.
        assertEquals(dir.getAbsolutePath(), shadowOf(dialog).getTitle().toString());
        // Ticks the first CheckBox in the dialog's view tree. The default-folder check further
        // down depends on it.
        findCheckBox(dialog.getWindow().getDecorView()).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The restore has finished once the toast's View button appears in the activity's content.
        Button view = awaitToastButton(activity);
        File restoredJpg = new File(dir, this.found.get(10L).getFileName());
        File restoredPng = new File(dir, this.found.get(100L).getFileName());
        // Prefix comparison: the restored file holds the carved size, which can run past the
        // picture's own bytes.
        assertArrayEquals(jpg, Arrays.copyOf(Files.readAllBytes(restoredJpg.toPath()), jpg.length));
        assertArrayEquals(png, Arrays.copyOf(Files.readAllBytes(restoredPng.toPath()), png.length));
        // Compared with the canonical path, as the default folder is stored.
        assertEquals(dir.getCanonicalPath(), activity.getPrefs().getDefaultFolder());
        assertFalse(activity.isProcessing());
        // next time the saved folder is taken without asking
        String[] picked = new String[1];
        // With a default folder set, the callback receives it without the chooser. The callback
        // returns Unit for the Kotlin function type.
        activity.pickRestoreFolder(activity, this.found.get(10L), activity.getVolume(), path -> { picked[0] = path; return Unit.INSTANCE; });
        await(() -> picked[0] != null);
        assertEquals(dir.getCanonicalPath(), picked[0]);

        view.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FSListActivity.class.getName(), intent.getComponent().getClassName());
        FSListActivity list = Robolectric.buildActivity(FSListActivity.class, intent).setup().get();
        ListView rows = list.getFileList();
        // FSListActivity loads the folder in the background, so the two rows are polled for.
        await(() -> rows.getAdapter().getCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            names.add(((FileObject) rows.getAdapter().getItem(i)).getName2());
        // The rows are listed in the order JPG, then PNG.
        assertEquals(Arrays.asList(restoredJpg.getName(), restoredPng.getName()), names);

        // a file opens in a viewer app, shared through the FileProvider
        rows.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("content", viewer.getData().getScheme());
        assertEquals("fennevio.apps.image.recovery.restored.files.provider", viewer.getData().getAuthority());
        assertEquals("image/jpeg", viewer.getType());
    }

    @Test
    public void shredOverwritesBlocksAfterConfirmation() throws Exception {
        // Block contents are captured before the shred, so a change can be detected.
        byte[] jpgBlock = readBlock(10);
        byte[] pngBlock = readBlock(100);
        byte[] other = readBlock(200);
        selectAll();
        fragment.shredFiles();
        await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.shredConfirmText), shadowOf(confirm).getMessage().toString());
        // Before confirmation, the JPG's block must still be intact.
        assertArrayEquals(jpgBlock, readBlock(10));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Shredding is done once the activity reports it is no longer shredding and block 100 has
        // changed. Block 10 is then checked as well, and block 200, which belongs to no file, must
        // be untouched.
        await(() -> !activity.isShredding() && !Arrays.equals(pngBlock, readBlock(100)));
        assertFalse(Arrays.equals(jpgBlock, readBlock(10)));
        assertArrayEquals(other, readBlock(200));
    }

    private Button awaitToastButton(android.app.Activity host) throws Exception {
        String view = app.getString(R.string.view);
        // Holder so the polling lambda can return the button it found.
        Button[] button = new Button[1];
        await(() -> {
            button[0] = findButton(host.findViewById(android.R.id.content), view);
            return button[0] != null;
        });
        return button[0];
    }

    /**
     * Depth-first search of the view tree for a Button whose text equals the given text. Returns
     * the first match in child order, or null if there is none.
     */
    private static Button findButton(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) return (Button) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        return null;
    }

    /**
     * Depth-first search that returns the first CheckBox in child order, or null if there is none.
     */
    private static CheckBox findCheckBox(View v) {
        if (v instanceof CheckBox) return (CheckBox) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                CheckBox b = findCheckBox(((ViewGroup) v).getChildAt(i));
                if (b != null) return b;
            }
        return null;
    }

    /**
     * Rethrows the IOException as an AssertionError, so the method can be called inside the
     * BooleanSupplier lambdas, which cannot throw checked exceptions.
     */
    private byte[] readBlock(long block) {
        try {
            return DiskImages.readBlock(image, block);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }



}
