package fennevio.apps.undelete.ui;

import static fennevio.apps.undelete.ui.MainLooper.await;
import static fennevio.apps.undelete.ui.MainLooper.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.PlayStoreBillingStandIn;

import fennevio.apps.image.recovery.R;
import fennevio.apps.undelete.ui.base.UFolderChooserDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import tiny.lib.billing.v3.BillingProcessor;
import tiny.lib.billing.v3.IBillingConfiguration;
import tiny.lib.misc.ExFactory;

/**
 * The image scan without root, from its screen: external storage holds pictures, some in hidden
 * folders. The screen asks for the storage permission, lists the pictures with thumbnails;
 * Restore, Export and Purge (paid) act on the chosen ones; a denied permission closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageScanActivityTest {
    /**
     * Every prompt the screen raises must include both permissions, which answerPermission checks.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private File storage;
    private File camera;
    private File hidden;
    private File thumbs;

    @Before
    public void pictures() throws Exception {
        storage = Environment.getExternalStorageDirectory();
        // Each picture is 64 by 48 pixels in a single colour, so the three files differ by format
        // and colour.
        camera = picture(new File(storage, "DCIM/Camera/IMG_0001.jpg"), Bitmap.CompressFormat.JPEG, Color.RED);
        hidden = picture(new File(storage, "Pictures/.hidden/secret.png"), Bitmap.CompressFormat.PNG, Color.GREEN);
        thumbs = picture(new File(storage, "DCIM/.thumbnails/12345.jpg"), Bitmap.CompressFormat.JPEG, Color.BLUE);
        new File(storage, "Download").mkdirs();
        // A non-picture file that the scan must leave out of the list.
        Files.write(new File(storage, "Download/notes.txt").toPath(), "not a picture".getBytes());
    }

    @Test
    public void listsPicturesWithThumbnails() throws Exception {
        // Binds a store with no purchases, so the screen runs unpaid.
        setBilling(false);
        ImageScanActivity activity = startAndGrant();
        GridView grid = activity.findViewById(R.id.imagesView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Grid items are LocalFileObject, and each picture is identified by its file name.
            names.add(((fennevio.apps.undelete.storage.LocalFileObject) grid.getItemAtPosition(i)).getFile().getName());
        }
        // The names are sorted so scan order does not matter; the hidden and thumbnail pictures
        // must be listed too.
        names.sort(null);
        assertEquals(Arrays.asList("12345.jpg", "IMG_0001.jpg", "secret.png"), names);
        assertEquals("3 pictures found", ((TextView) activity.findViewById(R.id.imagesFound)).getText().toString());
        // Grid children exist only after layout, so each poll lays the window out first; the wait
        // ends when all three tiles have a drawable.
        await(() -> {
            layout(activity);
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i).findViewById(R.id.image)).getDrawable() == null) {
                    return false;
                }
            }
            return grid.getChildCount() == 3;
        });
        // Unpaid, Restore stops at the unlock dialog.
        choose(activity, "secret.png");
        action(activity, R.id.menu_item_restore);
        assertEquals(activity.getString(R.string.restoreFiles), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // Nothing was copied: the default target folder does not exist.
        assertFalse(new File(storage, "Undeleter").exists());
    }

    @Test
    public void deniedPermissionClosesTheScreen() {
        ImageScanActivity activity = Robolectric.buildActivity(ImageScanActivity.class).setup().get();
        // Denying both permissions brings up the retry dialog.
        answerPermission(activity, false);
        // The first retry dialog offers Retry only; asked again and denied again, Cancel closes.
        click(DialogInterface.BUTTON_POSITIVE);
        answerPermission(activity, false);
        click(DialogInterface.BUTTON_NEGATIVE);
        // Only finishing is checked here; no pictures were listed.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoreCopiesTheChosenPicturesToTheChosenFolder() throws Exception {
        ImageScanActivity activity = startPaid();
        // The target folder is created beforehand so the chooser can list and open it.
        File restored = new File(storage, "Restored");
        restored.mkdirs();
        choose(activity, "IMG_0001.jpg", "secret.png");
        action(activity, R.id.menu_item_restore);
        // The chooser proposes <storage>/Undeleter; the user goes up and picks Restored.
        pickFolder(activity, "..", "Restored");
        // Copies arrive on another thread, so the folder is polled until both are there.
        await(() -> restored.list().length == 2);
        assertSameFiles(restored, camera, hidden);
        // The picture that was not chosen stays where it was.
        assertTrue(thumbs.exists());
    }

    @Test
    public void exportWritesThemUnderUndeleter() throws Exception {
        ImageScanActivity activity = startPaid();
        choose(activity, "12345.jpg", "secret.png");
        action(activity, R.id.menu_item_export);
        // With no path, the chooser's proposed folder, Undeleter under storage, is taken as it is.
        pickFolder(activity);
        File undeleter = new File(storage, "Undeleter");
        // list() returns null until the folder exists, and the null check covers that.
        await(() -> undeleter.list() != null && undeleter.list().length == 2);
        assertSameFiles(undeleter, thumbs, hidden);
    }

    @Test
    public void purgeDeletesTheChosenOriginalsAfterConfirmation() throws Exception {
        ImageScanActivity activity = startPaid();
        choose(activity, "12345.jpg", "IMG_0001.jpg");
        action(activity, R.id.menu_item_purge);
        // Nothing is deleted before the confirmation dialog is answered.
        assertTrue(thumbs.exists() && camera.exists());
        click(DialogInterface.BUTTON_POSITIVE);
        // Once the deletion runs, the grid shrinks to the one picture left.
        await(() -> ((GridView) activity.findViewById(R.id.imagesView)).getCount() == 1);
        assertFalse(thumbs.exists());
        assertFalse(camera.exists());
        assertTrue(hidden.exists());
        // The count label follows the grid and keeps the same wording for one picture.
        assertEquals("1 pictures found", ((TextView) activity.findViewById(R.id.imagesFound)).getText().toString());
    }

    // --- helpers ---

    /**
     * Test-only: when paid, the Play Store stand-in answers that the full version is owned, signed
     * with a key made here, and the app's billing configuration names that key; the purchase check
     * itself stays as it is.
     */
    private void setBilling(boolean paid) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each call makes a fresh 1024-bit RSA pair, and the bound configuration gets its public
        // key as Base64 with no line breaks.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        final String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // The previous configuration is kept for its salt, so only the key changes.
        final IBillingConfiguration config = ExFactory.get(IBillingConfiguration.class);
        ExFactory.bindInstance(IBillingConfiguration.class, new IBillingConfiguration() {
            @Override
            public String getPublicKey() {
                return publicKey;
            }

            @Override
            public byte[] getSalt() {
                return config.getSalt();
            }
        });
        // The purchase data names the full-version product with purchaseState 0; the signature
        // below covers these exact UTF-8 bytes, so any change to data must be signed again.
        final String data = "{\"productId\":\"" + app.getString(R.string.managedItemFull) + "\",\"purchaseState\":0}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes("UTF-8"));
        final String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        PlayStoreBillingStandIn paidStore = new PlayStoreBillingStandIn(app) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle result = super.getPurchases(apiVersion, packageName, type, continuationToken);
                if (paid) {
                    result.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(data);
                    result.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add(signature);
                }
                return result;
            }
        };
        PlayStoreBillingStandIn.bind(app, paidStore);
        // The client is reset after binding, so the next screen's client uses this store.
        newBillingClient();
    }

    /** The billing client is one per process: start it afresh, so it binds to the store set now. */
    @After
    public void newBillingClient() throws Exception {
        // Clearing the static instance field by reflection makes the next access build a new
        // client; running it as @After also keeps one test's store from reaching the next test.
        Field instance = BillingProcessor.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private ImageScanActivity startAndGrant() {
        // visible() attaches the window, which layout and thumbnail loading need.
        ImageScanActivity activity = Robolectric.buildActivity(ImageScanActivity.class).setup().visible().get();
        answerPermission(activity, true);
        GridView grid = activity.findViewById(R.id.imagesView);
        // Waits until the scan lists all three pictures.
        await(() -> grid.getCount() == 3);
        return activity;
    }

    private ImageScanActivity startPaid() throws Exception {
        setBilling(true);
        ImageScanActivity activity = startAndGrant();
        // The purchase check runs after the screen starts; waiting for isPremium keeps the paid
        // actions from reaching the unlock dialog.
        await(() -> activity.getPrefs().isPremium());
        return activity;
    }

    /** Taps the named pictures in the list. */
    private static void choose(ImageScanActivity activity, String... names) {
        GridView grid = activity.findViewById(R.id.imagesView);
        // Each name clicks every grid item with that name, and the title check then counts
        // selections, so the names must be unique in the grid, as they are here.
        for (String name : names) {
            for (int i = 0; i < grid.getCount(); i++) {
                if (((fennevio.apps.undelete.storage.LocalFileObject) grid.getItemAtPosition(i)).getFile().getName().equals(name)) {
                    // A null view is passed; the click is identified by position and id.
                    grid.performItemClick(null, i, i);
                }
            }
        }
        idle();
        // The action mode title reports the selection count; for example, two names give "2
        // selected".
        assertEquals(names.length + " selected", activity.getActionMode().getTitle().toString());
    }

    private static void action(ImageScanActivity activity, int item) {
        // performIdentifierAction returns true only if the menu handled the item.
        assertTrue(activity.getActionMode().getMenu().performIdentifierAction(item, 0));
        idle();
    }

    /** In the folder chooser, opens the named folders one after another, then takes the folder shown. */
    private static void pickFolder(ImageScanActivity activity, String... path) {
        idle();
        // The chooser is a support fragment found by its tag, and its dialog holds the folder
        // list.
        UFolderChooserDialog chooser = (UFolderChooserDialog) activity.getSupportFragmentManager().findFragmentByTag(UFolderChooserDialog.TAG);
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) chooser.getDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        for (String name : path) {
            for (int i = 0; i < list.getCount(); i++) {
                // Items are folder names, and ".." goes up a level; only the first match is
                // clicked.
                if (name.equals(list.getItemAtPosition(i))) {
                    list.performItemClick(null, i, i);
                    break;
                }
            }
            // Idling after each click lets the list show the opened folder's entries before the
            // next name is looked up.
            idle();
        }
        // The positive button takes the folder now shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Searches depth-first and returns the first view of the type in pre-order, or null if the
     * tree has none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** folder holds exactly copies of the originals, byte for byte. */
    private static void assertSameFiles(File folder, File... originals) throws Exception {
        List<String> copies = new ArrayList<>();
        // Contents are compared as sorted Base64 strings, so names and order don't matter, but the
        // file count and every byte do.
        for (File copy : folder.listFiles()) {
            copies.add(Base64.encodeToString(Files.readAllBytes(copy.toPath()), Base64.NO_WRAP));
        }
        List<String> expected = new ArrayList<>();
        for (File original : originals) {
            expected.add(Base64.encodeToString(Files.readAllBytes(original.toPath()), Base64.NO_WRAP));
        }
        copies.sort(null);
        expected.sort(null);
        assertEquals(expected, copies);
    }

    /** The permission prompt is up; the user answers it. */
    private static void answerPermission(ImageScanActivity activity, boolean grant) {
        idle();
        // Takes the last prompt the screen raised; the test fails if none was made.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull("permission prompt", request);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(STORAGE)));
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // The shadow application grants the permissions too, so later permission checks agree
            // with this result.
            shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // As the system answers: the activity's own dispatch, which also ends the pending request.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results)));
        idle();
    }

    private static void click(int button) {
        // The latest dialog must be showing; both framework and support alert dialogs are handled.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        }
        idle();
    }

    private static File picture(File file, Bitmap.CompressFormat format, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes at quality 90, which PNG ignores as a lossless format.
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    private static void layout(ImageScanActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // A fixed 480 by 800 pass lays out the whole window, so the grid creates its child views.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
    }


}
