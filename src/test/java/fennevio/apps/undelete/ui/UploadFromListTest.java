package fennevio.apps.undelete.ui;

import static fennevio.apps.undelete.ui.MainLooper.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import fennevio.apps.image.recovery.R;
import fennevio.apps.image.recovery.hosts.LocalCloudServer;
import fennevio.apps.undelete.storage.DiskImages;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.storage.svc.ipc.StorageMainService;
import fennevio.apps.undelete.util.StorageRegistry;
import tiny.lib.misc.ExFactory;
import tiny.lib.sync.AuthActivity;

/**
 * Uploads from the file list: after a deep scan of a disk image, the selected rows' action-mode Upload to Drive /
 * Upload to Dropbox go through the unlock gate (unpaid: the dialog, nothing uploaded) and store the carved bytes on the
 * local cloud server under the app's folder; a first Dropbox upload signs in through the Dropbox SDK's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadFromListTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private byte[] jpg;
    private byte[] png;
    private Application app;
    private ScanActivity activity;
    private LocalCloudServer server;

    @Before
    public void scanDiskImage() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // ExApplication sets ExFactory's context once per process; under Robolectric each test has a new application
        ExFactory.init(app);
        server = new LocalCloudServer(tmp.newFolder("cloud"));
        System.setProperty("tiny.sync.gdrive.url", server.url() + "/");
        System.setProperty("tiny.sync.dropbox.url", server.url());
        jpg = DiskImages.picture("jpg", 64, 48);
        png = DiskImages.picture("png", 40, 30);
        File image = DiskImages.write(tmp.newFile("disk.img"), 300, new byte[][]{jpg, png}, new int[]{10, 100});
        DiskImages.mountTable(tmp.newFile("mounts"), image + " " + tmp.newFolder("disk") + " ext4 rw 0 0\n");
        assertTrue(new StorageMainService().onMain(new String[0]));

        VolumeInfo volume = RtStorageServiceStub.Companion.getInstance().getVolumes().get(0);
        Intent intent = ScanActivity.ScanLauncher.createIntent(volume, true, false, false, Arrays.asList(FileType.JPG, FileType.PNG));
        activity = Robolectric.buildActivity(ScanActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.itemsView);
        await(() -> StorageRegistry.instance.getCategories().get(1).getFirst().size() == 2 && list.getChildCount() == 2);
    }

    @After
    public void quit() throws Exception {
        TestBilling.ownedItems().clear();
        server.stop();
        System.clearProperty("tiny.sync.gdrive.url");
        System.clearProperty("tiny.sync.dropbox.url");
        DiskImages.stopStorage();
    }

    @Test
    public void uploadToDriveFromList() throws Exception {
        // signed in before: the account the Drive sign-in stores
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gdrive_account_name", "user@example.com")
                .commit();
        File folder = new File(server.driveDir(), app.getString(R.string.upload_folder_name));

        chooseOnSelection(R.id.menu_item_upload_gdrive, false, null);
        assertFalse(folder.exists());

        chooseOnSelection(R.id.menu_item_upload_gdrive, true, null);
        assertUploaded(folder);
        assertEquals(1, server.children("root", folder.getName()).size());

        // the preview's upload takes the same way; the file is replaced, not added again
        FileObject jpgFile = null;
        for (FileObject file : StorageRegistry.instance.getFiles()) if (file.getDateDeleted() == 10L) jpgFile = file;
        new File(folder, jpgFile.getFileName()).delete();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class,
                PreviewActivity.Companion.createIntent(jpgFile, activity.getVolume(), false)).setup().get();
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_upload_gdrive));
        String done = app.getString(R.string.toast_text_upload_success);
        await(() -> findText(preview.findViewById(android.R.id.content), done));
        assertUploaded(folder);
        assertEquals(1, server.children(server.children("root", folder.getName()).get(0).id, jpgFile.getFileName()).size());
    }

    @Test
    public void uploadToDropboxFromList() throws Exception {
        File folder = new File(server.dropboxDir(), app.getString(R.string.upload_folder_name));

        chooseOnSelection(R.id.menu_item_upload_dropbox, false, null);
        assertFalse(folder.exists());

        // no stored token: the upload signs in first, and the token the sign-in hands back is stored for later uploads
        chooseOnSelection(R.id.menu_item_upload_dropbox, true, this::signInToDropbox);
        assertUploaded(folder);
        assertEquals("token-from-sign-in",
                app.getSharedPreferences("dropbox_account_prefs_v2", 0).getString("ACCESS_TOKEN", null));
    }

    /**
     * The app's AuthActivity starts the Dropbox SDK's sign-in activity, which the manifest declares for the db- scheme
     * of the app key that App passes; the SDK sends the user to the sign-in page in a browser (a sign-in service, not
     * rebuilt), whose redirect to that scheme brings the token back to the SDK's activity; back in the app's
     * AuthActivity, completeAuth takes it.
     */
    private void signInToDropbox() {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, started[0]).setup();
        Intent signIn = shadowOf(auth.get()).getNextStartedActivity();
        assertEquals(com.dropbox.core.android.AuthActivity.class.getName(), signIn.getComponent().getClassName());
        auth.pause();
        ActivityController<com.dropbox.core.android.AuthActivity> sdk =
                Robolectric.buildActivity(com.dropbox.core.android.AuthActivity.class, signIn).setup();
        idle();
        Uri page = shadowOf(sdk.get()).getNextStartedActivity().getData();
        String state = page.getQueryParameter("state");
        Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse("db-YOUR_SYNC_APP_KEY://1/connect"
                + "?oauth_token=oauth2:&oauth_token_secret=token-from-sign-in&uid=7&state=" + state));
        assertEquals(com.dropbox.core.android.AuthActivity.class.getName(),
                app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
        sdk.newIntent(redirect);
        assertTrue(sdk.get().isFinishing());
        auth.resume();
    }

    /**
     * Selects both rows and picks the action-mode item; unpaid, the unlock dialog is cancelled; paid, the upload runs,
     * after signIn where it is given.
     */
    private void chooseOnSelection(int item, boolean paid, Runnable signIn) throws Exception {
        if (paid) TestBilling.setPaid();
        RecyclerView list = activity.findViewById(R.id.itemsView);
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        activity.getActionMode().getMenu().performIdentifierAction(item, 0);
        if (!paid) {
            await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() != null);
            AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.message_unlock_features_restore), shadowOf(unlock).getMessage().toString());
            unlock.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            activity.getActionMode().finish();
            idle();
        } else {
            if (signIn != null) signIn.run();
            String done = app.getString(R.string.toast_text_upload_success);
            await(() -> findText(activity.findViewById(android.R.id.content), done));
            assertFalse(activity.isProcessing());
        }
    }

    private void assertUploaded(File folder) throws Exception {
        File[] stored = folder.listFiles();
        assertEquals(2, stored.length);
        for (FileObject file : StorageRegistry.instance.getFiles()) {
            byte[] expected = file.getDateDeleted() == 10L ? jpg : png;
            byte[] bytes = Files.readAllBytes(new File(folder, file.getFileName()).toPath());
            assertArrayEquals(file.getFileName(), expected, Arrays.copyOf(bytes, expected.length));
        }
    }

    private static boolean findText(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (findText(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }


    /** The uploads go through the local server: up to 30 seconds. */
    private static void await(BooleanSupplier condition) {
        MainLooper.await(30, condition);
    }
}
