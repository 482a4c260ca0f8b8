/*
 * Runs the app's Drive and Dropbox upload code against a LocalCloudServer and checks the bytes
 * that land in the server's directories. setUp points both sync clients at that server through
 * system properties, and tearDown stops it and clears them. The callbacks record their names in
 * events. pumpUntil then runs the main looper until an awaited name appears, and fails at once on
 * any "error" entry. The Drive test's first upload also signs in: pickAccount waits for the Drive
 * thread to block, then answers the AuthActivity account picker.
 */
package fennevio.apps.undelete.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.api.services.drive.model.File;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import fennevio.apps.image.recovery.hosts.LocalCloudServer;
import tiny.lib.misc.ExFactory;
import tiny.lib.sync.AuthActivity;
import tiny.lib.sync.DropboxManager;
import tiny.lib.sync.GDriveSync;

/** Upload a found file to Google Drive and Dropbox (local replacement servers) through DriveSync / UploadHelperKt. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UploadTest {
    /**
     * A fresh directory for each test, deleted afterwards; the server keeps its files in the
     * "cloud" folder under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalCloudServer server;
    private Application app;
    /**
     * Callback names in arrival order: "start", "file", "finish" or "error <code>".
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LocalCloudServer(tmp.newFolder("cloud"));
        // Clearing these in tearDown keeps a later test in the same JVM from reaching a server
        // that has been stopped.
        System.setProperty("tiny.sync.gdrive.url", server.url() + "/");
        System.setProperty("tiny.sync.dropbox.url", server.url());
        app = RuntimeEnvironment.getApplication();
        ExFactory.init(app);
        ExFactory.initUiHandler();
        DropboxManager.init(app.getPackageName(), "YOUR_SYNC_APP_KEY");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty("tiny.sync.gdrive.url");
        System.clearProperty("tiny.sync.dropbox.url");
    }

    @Test
    public void driveUploadsIntoFolderChainAndReplaces() throws Exception {
        // Distinct seeds and sizes keep a stale or misplaced file from matching by chance: the
        // 120,000-byte first upload can never equal the 70,000-byte second.
        byte[] other = bytes(1, 30_000), first = bytes(2, 120_000), second = bytes(3, 70_000);
        // Gives the account picker one Google account to choose.
        shadowOf(AccountManager.get(app)).addAccount(new Account("user@example.com", "com.google"));

        // The first request signs in: account picker through AuthActivity.
        uploadToDrive("Other", "photo.jpg", other, true);
        // No sign-in is passed here, so this upload relies on the account picked during the first
        // one.
        uploadToDrive("Recovered/2026", "photo.jpg", first, false);
        java.io.File stored = new java.io.File(server.driveDir(), "Recovered/2026/photo.jpg");
        assertArrayEquals(first, Files.readAllBytes(stored.toPath()));
        // Only the tail is compared, so "start" must come directly before "file".
        assertEquals(Arrays.asList("start", "file"), events.subList(events.size() - 2, events.size()));

        // Same name under the same parent, so the stored file is expected to be replaced, not
        // duplicated.
        uploadToDrive("Recovered/2026", "photo.jpg", second, false);
        assertArrayEquals(second, Files.readAllBytes(stored.toPath()));
        // Walking the chain by parent id from "root" finds exactly one folder and one file at each
        // level, so the second sync reused both folders and overwrote the file.
        String folderId = server.children("root", "Recovered").get(0).id;
        assertEquals(1, server.children("root", "Recovered").size());
        assertEquals(1, server.children(folderId, "2026").size());
        assertEquals(1, server.children(server.children(folderId, "2026").get(0).id, "photo.jpg").size());
        // On disk the folder holds only photo.jpg, so no renamed copy was written beside it.
        assertEquals(Arrays.asList("photo.jpg"), Arrays.asList(stored.getParentFile().list()));
        // the same-named file under another parent is left alone
        assertArrayEquals(other, Files.readAllBytes(new java.io.File(server.driveDir(), "Other/photo.jpg").toPath()));
        // Checks the text that GDriveSync.toErrorRes gives for error code -4.
        assertEquals("Failed to upload the file to Google Drive", app.getString(GDriveSync.toErrorRes(-4)));
    }

    @Test
    public void dropboxUploadStoresBytesAtPath() throws Exception {
        // Dropbox login is not rebuilt: the token it would have stored.
        app.getSharedPreferences("dropbox_account_prefs_v2", 0).edit()
                .putString("ACCESS_TOKEN", "stand-in-token").putString("ACCESS_UID", "1").commit();
        byte[] photo = bytes(4, 90_000);
        // Java lambdas passed to Kotlin functions typed as returning Unit must return
        // Unit.INSTANCE explicitly.
        UploadHelperKt.upload(DropboxManager.getInstance(), "Recovered/2026/photo.jpg", request -> {
            request.setStreamSupplier(() -> new ByteArrayInputStream(photo));
            // Unlike the Drive request, this one is also told the length up front: 90,000 bytes
            // here.
            request.setLengthSupplier(() -> (long) photo.length);
            request.setOnStart(() -> add("start"));
            request.setOnFinish(() -> add("finish"));
            request.setOnError(code -> add("error " + code));
            return Unit.INSTANCE;
        });
        pumpUntil("finish");
        // events is not cleared in this test, so the whole list must be exactly these two entries,
        // with no error and no extras.
        assertEquals(Arrays.asList("start", "finish"), events);
        assertArrayEquals(photo, Files.readAllBytes(new java.io.File(server.dropboxDir(), "Recovered/2026/photo.jpg").toPath()));
    }

    /** As RestoreView would: find or create the folder chain, then write the named file into it. */
    private void uploadToDrive(String folderPath, String name, byte[] content, boolean signIn) throws Exception {
        GDriveSync sync = GDriveSync.getInstance();
        // Without this, pumpUntil could return at once on the "file" left over from the previous
        // upload.
        events.clear();
        // The file request is only built inside the folder's onFile callback, once the chain has
        // resolved, and it uses that folder's id as the parent.
        DriveSync.syncPath(sync, folderPath, null, folder -> {
            folder.setOnError(code -> add("error " + code));
            folder.setOnFile(dir -> {
                DriveSync.syncNamedFile(sync, name, dir.getId(), request -> {
                    request.setStreamSupplier(() -> new ByteArrayInputStream(content));
                    request.setOnStart(() -> add("start"));
                    request.setOnFile(file -> add("file"));
                    request.setOnError(code -> add("error " + code));
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
        // Must come after syncPath starts, because pickAccount waits for the Drive thread to block
        // on the account request.
        if (signIn)
            pickAccount("user@example.com");
        pumpUntil("file");
    }

    /** The Drive thread asks for an account through AuthActivity; the user picks one. */
    private void pickAccount(String name) throws Exception {
        Thread drive = null;
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        // Polls for up to 20 s until a thread named "GDrive-..." is WAITING, which is taken as the
        // point where it waits for the account choice; each pass keeps the last matching thread it
        // finds.
        while (drive == null || drive.getState() != Thread.State.WAITING) {
            assertTrue("Drive thread never asked for an account", System.nanoTime() < end);
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().startsWith("GDrive-"))
                    drive = t;
            Thread.sleep(10);
        }
        // The shadow application only records the started intent, so the test builds AuthActivity
        // from it by hand.
        Intent auth = shadowOf(app).getNextStartedActivity();
        assertNotNull(auth);
        assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
        AuthActivity activity = Robolectric.buildActivity(AuthActivity.class, auth).create().get();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(picker);
        // Delivers RESULT_OK with the account name, as the system picker would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name));
        assertTrue(activity.isFinishing());
    }

    /**
     * Waits up to 30 s. Each pass checks for errors before the timeout, so a failed upload reports
     * its code rather than a timeout. idle() runs the posted main-thread callbacks, and the sleep
     * gives background threads time to work.
     */
    private void pumpUntil(String event) throws InterruptedException {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!events.contains(event)) {
            for (String e : events)
                assertTrue(e, !e.startsWith("error"));
            assertTrue("no " + event + " within 30 s: " + events, System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Runs anything posted together with the awaited event before the assertions that follow.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns Unit so that it can be the whole body of a Kotlin Function0 lambda.
     */
    private Unit add(String event) {
        events.add(event);
        return Unit.INSTANCE;
    }

    private static byte[] bytes(long seed, int size) {
        byte[] b = new byte[size];
        // A fixed seed makes the content repeatable: bytes(2, 120_000) gives the same 120,000
        // bytes on every run.
        new Random(seed).nextBytes(b);
        return b;
    }
}
