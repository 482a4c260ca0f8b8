/*
 * Drives WizardActivity page by page through clicks, Robolectric shadows and real-time waits.
 * ShadowRootSession decides whether su exists. The test marks su missing before delivering the
 * permission result so the root test fails, then restores it to reach root_success. Once root is
 * granted, the storage service runs in-process over a mount table holding one card image. The test
 * then picks the card, opens help and starts a deep scan. WizardStorageErrorTest reuses the static
 * helpers tag, assertPage, settle and waitFor.
 */
package fennevio.apps.image.recovery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import fennevio.apps.image.recovery.R;
import fennevio.apps.undelete.storage.DiskImages;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.storage.svc.ipc.StorageMainService;
import fennevio.apps.undelete.ui.base.wizard.Wizard;

/** The setup wizard driven as a user: pages, help, exit confirmation, and the way out without root. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRootSession.class)
public class WizardTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void suBack() {
        // Cleared after every test, so a failure between setting and clearing does not leave su
        // missing for later tests.
        System.clearProperty(ShadowRootSession.SU_MISSING);
    }

    @Test
    public void setupWizard() throws Exception {
        WizardActivity activity = Robolectric.buildActivity(WizardActivity.class).setup().visible().get();
        Wizard wizard = activity.getWizard();
        settle();
        assertPage(wizard, "welcome", R.string.wizardWelcomeTitle);

        // Back on the first page ("Exit") asks before leaving the unfinished setup.
        wizard.getBackButton().performClick();
        // Back on the first page opens this dialog instead of leaving, and dismissing it keeps the
        // wizard open.
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(activity.getString(R.string.wizardConfirmExit), shadowOf(exit).getMessage().toString());
        exit.dismiss();

        next(wizard);
        assertPage(wizard, "permissions", R.string.wizard_title_app_permissions);
        next(wizard);
        // The user grants what the app asked Android for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request must ask for exactly the activity's required permissions, in the same order.
        assertEquals(Arrays.asList(activity.getRequiredPermissions()), Arrays.asList(request.requestedPermissions));
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Set before the result is delivered, because the result moves the wizard on to the root
        // test that opens the root shell.
        System.setProperty(ShadowRootSession.SU_MISSING, "true");
        // The grant reaches the activity only through this direct call, with every requested
        // permission marked granted.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);

        // root_test, on a device without su: the way out is the scan of the pictures the app can read.
        waitFor(() -> "root_not_allowed".equals(tag(wizard)));
        assertPage(wizard, "root_not_allowed", R.string.wizardRootFailedTitle);
        activity.findViewById(R.id.wizardActionButton).performClick();
        assertEquals("fennevio.apps.undelete.ui.ImageScanActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back, and again with su, which runs for real here and grants root.
        System.clearProperty(ShadowRootSession.SU_MISSING);
        // Back from root_not_allowed returns to the permissions page, from which the next click
        // runs the root test again.
        activity.onBackPressed();
        settle();
        assertPage(wizard, "permissions", R.string.wizard_title_app_permissions);
        next(wizard);
        waitFor(() -> "root_success".equals(tag(wizard)));
        assertPage(wizard, "root_success", R.string.wizardSuccessTitle);
        assertTrue(activity.getPrefs().isRootGranted());

        // The storage service (started here in-process, as the host would start it as root) lists a memory card.
        File card = tmp.newFile("card.img");
        Files.write(card.toPath(), new byte[64 * 4096]);
        // The finally block clears undeleter.mounts, the property through which the service finds
        // this table.
        DiskImages.mountTable(tmp.newFile("mounts"), card + " /mnt/card vfat rw 0 0\n");
        assertTrue(new StorageMainService().onMain(new String[0]));
        try {
            next(wizard);
            assertPage(wizard, "device_list", R.string.wizardDeviceListTitle);
            waitFor(() -> activity.findViewById(R.id.wizardDeviceName) != null);
            View item = activity.findViewById(R.id.wizardDeviceName);
            // The click that follows goes to the name view's parent row, not to the text itself.
            assertEquals(card.getPath(), ((TextView) item).getText().toString());
            ((View) item.getParent()).performClick();
            settle();
            assertPage(wizard, "scan_type", R.string.wizardTitleScanType);
            // The chosen volume is the mount point, not the image file's path.
            assertEquals("/mnt/card", activity.getVolume().getPath());

            // The current step's help text opens a dialog holding that page's help.
            wizard.getSteps().get(wizard.getPos()).getHelpTextView().performClick();
            AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(help.isShowing());
            assertEquals(activity.getString(R.string.helpScanTypeScreen), shadowOf(help).getMessage().toString());
            help.dismiss();

            activity.findViewById(R.id.deepScan).performClick();
            Intent scan = shadowOf(activity).getNextStartedActivity();
            assertEquals("fennevio.apps.undelete.ui.ScanActivity", scan.getComponent().getClassName());
        } finally {
            // Quitting here keeps the in-process service from outliving the test, whichever
            // assertion failed.
            RtStorageServiceStub.Companion.getInstance().quit();
            System.clearProperty("undeleter.mounts");
        }
    }


    /**
     * Tag of the step at the wizard's current position.
     */
    static String tag(Wizard wizard) {
        return wizard.getSteps().get(wizard.getPos()).getTag();
    }

    static void assertPage(Wizard wizard, String tag, int titleRes) {
        assertEquals(tag, tag(wizard));
        // getCurrentView gives the child that the title switcher is showing, which after settle is
        // the new page's title.
        TextView title = (TextView) wizard.getSteps().get(wizard.getPos()).getTitleTextView().getCurrentView();
        assertEquals(wizard.getContext().getString(titleRes), title.getText().toString());
    }

    private static void next(Wizard wizard) {
        wizard.getNextButton().performClick();
        settle();
    }

    /** Runs the main looper past the slide animations. */
    static void settle() {
        // Advances looper time by one second, not real time, and runs every task falling due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
    }

    /** Waits (real time) for what background work (su, the volume listing) leads to. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Gives up after 20 seconds of wall time, and the final assertion then fails if the
        // condition is still false.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each pass sleeps 50 ms so the other threads can progress, then settles the looper so
            // the results they posted get handled.
            Thread.sleep(50);
            settle();
        }
        assertTrue(done.getAsBoolean());
    }
}
