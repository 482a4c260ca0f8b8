/*
 * Checks the preview screen and its share provider against real deep-scan results. Before each
 * test, a disk image holding a JPEG with EXIF, a PNG and a third JPEG is written and mounted, and
 * the storage service is started in-process. The registry then opens the volume and carves the
 * pictures, keyed by getDateDeleted. Each test builds PreviewActivity for one carved file and
 * waits on the main looper. It then reads the fragment's views, or queries and opens the content
 * URIs the share item hands out. The storage service is stopped after every test, so each test
 * starts its own.
 */
package fennevio.apps.undelete.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ShareActionProvider;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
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
import fennevio.apps.undelete.storage.deep.analyzers.ImageAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.PngAnalyzer;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.storage.svc.ipc.StorageMainService;
import fennevio.apps.undelete.storage.svc.session.ScanSession;
import fennevio.apps.undelete.util.StorageRegistry;

/**
 * After a deep scan of a disk image (storage service in-process), the preview shows a found JPG with its EXIF
 * date and camera, a PNG with its size, "no preview" for a file whose blocks no longer hold a picture; the share
 * URI's query gives the file's name and size and openFile the carved bytes, each open share its own copy.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The disk image file, shared with the test that overwrites blocks in it after the scan.
     */
    private File image;
    private byte[] jpg;
    private byte[] png;
    private byte[] gone;
    private VolumeInfo volume;
    /**
     * Carved files keyed by getDateDeleted. The lookups by 10, 100 and 200 rely on that value
     * matching the block each picture was written at.
     */
    private final TreeMap<Long, FileObject> found = new TreeMap<>();

    @Before
    public void scanDiskImage() throws Exception {
        // The EXIF values here are what the metadata text is checked against: a May 17, 2019 date
        // and the PixCam 9 model.
        jpg = jpegWithExif(64, 48, "2019:05:17 10:20:30", "PixCam 9");
        png = DiskImages.picture("png", 40, 30);
        gone = DiskImages.picture("jpg", 32, 32);
        // Writes the three pictures into a 400-block image at blocks 10, 100 and 200, so they are
        // far apart and none overlaps another.
        image = DiskImages.write(tmp.newFile("disk.img"), 400, new byte[][]{jpg, png, gone}, new int[]{10, 100, 200});
        // The mount table lists the image as an ext4 volume, so the service reports it as the
        // first volume.
        DiskImages.mountTable(tmp.newFile("mounts"), image + " /mnt/disk ext4 rw 0 0\n");

        // Starts the storage service in the test process; the volume and registry calls below need
        // it running.
        assertTrue(new StorageMainService().onMain(new String[0]));
        // the scan screen's way: the registry opens the volume and runs the deep scan
        StorageRegistry registry = StorageRegistry.instance;
        volume = RtStorageServiceStub.Companion.getInstance().getVolumes().get(0);
        // The analyzer class names select which carvers the deep scan uses: the JPEG one and the
        // PNG one.
        ScanSession session = registry.openFileSystem(volume, true,
                new String[]{ImageAnalyzer.class.getName(), PngAnalyzer.class.getName()});
        // The callback only has to return Unit to satisfy the Kotlin function type; progress is
        // ignored.
        registry.scan(session, false, true, true, new int[]{FileType.JPG.ordinal(), FileType.PNG.ordinal()},
                new ArrayList<Object>(), (progress, message) -> Unit.INSTANCE);
        // The scan runs in the background. This polls for up to 10 seconds until three files are
        // listed, and the assertion below reports the keys seen if fewer arrive.
        long end = System.currentTimeMillis() + 10000;
        while (registry.getFiles().size() < 3 && System.currentTimeMillis() < end) Thread.sleep(50);
        for (FileObject file : registry.getFiles()) found.put(file.getDateDeleted(), file);
        assertEquals(found.keySet().toString(), 3, found.size());
    }

    @After
    public void quit() {
        // Stopping the service after each test lets the next test's onMain start a fresh one.
        DiskImages.stopStorage();
    }

    @Test
    public void showsPicturesWithMetadata() throws Exception {
        // the blocks of the third file are overwritten after the scan (as by a shred)
        try (RandomAccessFile raf = new RandomAccessFile(image, "rw")) {
            // Zeroes the first block of the third picture. Its carved entry still exists, but
            // decoding fails, so the preview must show the failure message.
            raf.seek(200L * DiskImages.BLOCK);
            raf.write(new byte[DiskImages.BLOCK]);
        }
        View jpgView = preview(found.get(10L));
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) jpgView.findViewById(R.id.imageView)).getDrawable()).getBitmap();
        // 64x48 are the dimensions passed to jpegWithExif, so the bitmap was decoded from the
        // carved bytes.
        assertEquals(64, bitmap.getWidth());
        assertEquals(48, bitmap.getHeight());
        String meta = ((TextView) jpgView.findViewById(R.id.textOverflow)).getText().toString();
        assertTrue(meta, meta.contains("Created: May 17, 2019"));
        assertTrue(meta, meta.contains("Camera: PixCam 9"));

        View pngView = preview(found.get(100L));
        meta = ((TextView) pngView.findViewById(R.id.textOverflow)).getText().toString();
        assertTrue(meta, meta.contains("Dimensions: 40x30"));

        View goneView = preview(found.get(200L));
        TextView message = goneView.findViewById(R.id.noPreviewText);
        assertEquals(View.VISIBLE, message.getVisibility());
        // The text must be the failure string, not just any no-preview message.
        assertEquals(goneView.getContext().getString(R.string.no_preview_failed), message.getText().toString());
    }

    @Test
    public void sharesCarvedBytes() throws Exception {
        FileObject file = found.get(10L);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class,
                PreviewActivity.Companion.createIntent(file, volume, false)).setup().get();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        MenuItem share = menu.findItem(R.id.menu_item_share_data);
        assertTrue(share.isVisible());
        ShareActionProvider provider = (ShareActionProvider) MenuItemCompat.getActionProvider(share);
        assertNotNull(provider);
        Uri uri = shareIntentOf(provider).getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI path is the file's index in the registry list, then its name. Index 0 here means
        // the JPG at block 10 is listed first.
        assertEquals("content://fennevio.apps.image.recovery.fs.content/0/" + file.getFileName(), uri.toString());

        // The provider's query must answer the standard OpenableColumns, with the carved size from
        // getSize2.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(file.getFileName(), c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.getSize2(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
        assertEquals("image/jpeg", RuntimeEnvironment.getApplication().getContentResolver().getType(uri));
        // a second JPG shared while the first is still open gets its own copy
        FileObject other = found.get(200L);
        // Builds the other file's URI by hand in the same index/name form, using its position in
        // the registry list.
        Uri otherUri = Uri.parse("content://fennevio.apps.image.recovery.fs.content/"
                + StorageRegistry.instance.getFiles().indexOf(other) + "/" + other.getFileName());
        // Both streams are open at once, so the second file's content must not replace the
        // first's.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri);
             InputStream second = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(otherUri)) {
            byte[] bytes = readAll(in);
            assertEquals(file.getSize2(), bytes.length);
            // Only the first jpg.length bytes are compared, since the carved size can run past the
            // picture's own end.
            assertArrayEquals(jpg, Arrays.copyOf(bytes, jpg.length));
            assertArrayEquals(gone, Arrays.copyOf(readAll(second), gone.length));
        }

        // Save is behind the unlock gate: not purchased (billing stand-in), so the unlock dialog shows
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu_item_save)));
        // Runs the posted dialog show before checking that a dialog is up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The intent the share item sends (kept by the support library's chooser model of the provider's history). */
    private static Intent shareIntentOf(ShareActionProvider provider) throws Exception {
        // The provider keeps only a history file name. The shared intent lives in the
        // ActivityChooserModel registered under that name, so it is reached by reflection through
        // the model's static get.
        Field history = ShareActionProvider.class.getDeclaredField("mShareHistoryFileName");
        history.setAccessible(true);
        Class<?> model = Class.forName("android.support.v7.widget.ActivityChooserModel");
        Method get = model.getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method intent = model.getDeclaredMethod("getIntent");
        intent.setAccessible(true);
        return (Intent) intent.invoke(get.invoke(null, RuntimeEnvironment.getApplication(), history.get(provider)));
    }

    /** Opens the preview screen for the file, as the file list does, and waits for the picture to load. */
    private View preview(FileObject file) throws InterruptedException {
        // The intent is built the same way the file list builds it, so the screen takes the same
        // extras.
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class,
                PreviewActivity.Companion.createIntent(file, volume, false)).setup().get();
        assertEquals(file.getDisplayName(), activity.getSupportActionBar().getSubtitle());
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.previewFrame);
        assertNotNull(fragment);
        View progress = fragment.getView().findViewById(R.id.previewProgress);
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper until the progress view hides, for at most 10 seconds. On timeout
        // the view is returned as it is, and the caller's assertions fail.
        while (progress.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return fragment.getView();
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** A JPEG whose EXIF IFD0 holds Model and DateTime. */
    private static byte[] jpegWithExif(int w, int h, String date, String model) throws java.io.IOException {
        byte[] jpeg = DiskImages.picture("jpg", w, h);
        // Each value gets a trailing NUL, as EXIF ASCII values need, and the NUL counts in the
        // length. The date is 19 + 1 = 20 bytes and the model 8 + 1 = 9, so the buffer is 38 + 20
        // + 9 = 67 bytes.
        byte[] d = (date + "\0").getBytes(StandardCharsets.US_ASCII);
        byte[] m = (model + "\0").getBytes(StandardCharsets.US_ASCII);
        // TIFF header (8), IFD0 with 2 entries (2 + 24 + 4) at 8, then the two values at 38
        ByteBuffer tiff = ByteBuffer.allocate(38 + d.length + m.length).order(ByteOrder.LITTLE_ENDIAN);
        // Little-endian header: byte order II, magic 42, IFD0 at offset 8.
        tiff.put((byte) 'I').put((byte) 'I').putShort((short) 42).putInt(8);
        tiff.putShort((short) 2);
        // Model entry (tag 272, type ASCII) with the model's length and its value offset after the
        // date: 38 + 20 = 58. It comes first because IFD entries are kept in ascending tag order.
        tiff.putShort((short) 272).putShort((short) 2).putInt(m.length).putInt(38 + d.length);
        // DateTime entry (tag 306, type ASCII) whose value starts right after the IFD, at 38.
        tiff.putShort((short) 306).putShort((short) 2).putInt(d.length).putInt(38);
        // Next-IFD offset 0 ends the chain after IFD0.
        tiff.putInt(0);
        tiff.put(d).put(m);
        return DiskImages.withExif(jpeg, tiff.array());
    }
}
