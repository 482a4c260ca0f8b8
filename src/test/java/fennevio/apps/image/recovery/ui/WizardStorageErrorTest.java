/*
 * Starts the storage service in-process over an empty mount table. It brings the wizard to its
 * success page by recording an earlier root request and granting the permissions before the
 * activity is built. It then checks that the device list gives way to the storage error page. A
 * mount line for a card image is then written, and Retry lists the card. The finally block quits
 * the service and clears undeleter.mounts whatever the assertions did.
 */
package fennevio.apps.image.recovery.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static fennevio.apps.image.recovery.ui.WizardTest.assertPage;
import static fennevio.apps.image.recovery.ui.WizardTest.settle;
import static fennevio.apps.image.recovery.ui.WizardTest.tag;
import static fennevio.apps.image.recovery.ui.WizardTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import fennevio.apps.image.recovery.R;
import fennevio.apps.undelete.storage.DiskImages;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.storage.svc.ipc.StorageMainService;
import fennevio.apps.undelete.ui.base.wizard.Wizard;

/** The wizard's device list with an empty mount table: the storage error page, whose Retry lists again. */
@RunWith(RobolectricTestRunner.class)
public class WizardStorageErrorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void emptyMountTableShowsStorageError() throws Exception {
        File mounts = tmp.newFile("mounts");
        DiskImages.mountTable(mounts, "");
        // Started before any activity, so the device list reaches a running service.
        assertTrue(new StorageMainService().onMain(new String[0]));
        try {
            // Root and the permissions were granted on an earlier start, so the wizard opens at root_success.
            WizardActivity earlier = Robolectric.buildActivity(WizardActivity.class).create().get();
            // This first activity only writes the preference and grants the permissions; the
            // second one, built afterwards, reads them as it starts.
            earlier.getPrefs().setRootRequested(true);
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(earlier.getRequiredPermissions());
            WizardActivity activity = Robolectric.buildActivity(WizardActivity.class).setup().visible().get();
            Wizard wizard = activity.getWizard();
            settle();
            assertPage(wizard, "root_success", R.string.wizardSuccessTitle);

            wizard.getNextButton().performClick();
            assertEquals("device_list", tag(wizard));
            // The device list shows first; the error page follows only once the background listing
            // finds nothing, hence the real-time wait.
            waitFor(() -> "storage_error".equals(tag(wizard)));
            assertPage(wizard, "storage_error", R.string.wizardStorageErrorTitle);
            assertEquals(activity.getString(R.string.retry), wizard.getNextButton().getText().toString());

            // A memory card appears; Retry goes back to the device list, which lists it.
            File card = tmp.newFile("card.img");
            // 64 blocks of 4096 bytes, that is 256 KiB of zeros.
            Files.write(card.toPath(), new byte[64 * 4096]);
            // The line follows the mount table layout: device, mount point, type, options and two
            // numbers.
            DiskImages.mountTable(mounts, card + " /mnt/card vfat rw 0 0\n");
            // On the error page the Next button reads Retry, so this click lists the devices
            // again.
            wizard.getNextButton().performClick();
            settle();
            assertPage(wizard, "device_list", R.string.wizardDeviceListTitle);
            waitFor(() -> activity.findViewById(R.id.wizardDeviceName) != null);
            assertEquals(card.getPath(), ((TextView) activity.findViewById(R.id.wizardDeviceName)).getText().toString());
        } finally {
            RtStorageServiceStub.Companion.getInstance().quit();
            System.clearProperty("undeleter.mounts");
        }
    }
}
