/*
 * Writes a JPG with EXIF, a PNG, a GIF and a BMP into a disk image of random bytes, mounts it
 * through a test mount table, starts the storage service in-process and runs a deep scan twice:
 * first with the generic driver, then with the volume's ext driver. scan collects the carved files
 * from listener callbacks on other threads into a map keyed by getDateDeleted, and waits on that
 * map until they arrive. check bounds each file's type and size, and the carved JPG is then saved
 * and compared. Each pass closes its control before the next one starts, and the service is quit
 * at the end.
 */
package fennevio.apps.undelete.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.exif.ExifSubIFDDirectory;

import fennevio.apps.undelete.storage.deep.analyzers.BmpAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.GifAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.ImageAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.PngAnalyzer;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.storage.svc.ipc.SaveListener;
import fennevio.apps.undelete.storage.svc.ipc.ScanListener;
import fennevio.apps.undelete.storage.svc.ipc.StorageMainService;

/**
 * A deep scan through the storage service (generic and ext driver) carves JPG (with EXIF),
 * PNG, GIF and BMP.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeepScanTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void carvesPicturesFromRawBlocks() throws Exception {
        byte[] jpg = DiskImages.jpegWithExif(64, 48);
        byte[] png = DiskImages.picture("png", 40, 30);
        byte[] gif = DiskImages.picture("gif", 32, 32);
        byte[] bmp = DiskImages.picture("bmp", 20, 10);
        // The image is 512 blocks of 4096 bytes, and each picture starts at its listed block; for
        // example, the JPG lies at byte 10 * 4096 = 40960.
        File image = DiskImages.write(tmp.newFile("disk.img"), 512,
                new byte[][]{jpg, png, gif, bmp}, new int[]{10, 100, 200, 300});
        // This mount table line makes the image file the device of an ext4 mount, so the service
        // lists it as a volume and the non-generic pass gets the ext driver.
        DiskImages.mountTable(tmp.newFile("mounts"), image + " /mnt/disk ext4 rw 0 0\n");

        // onMain must succeed before the stub singleton can reach the service.
        assertTrue(new StorageMainService().onMain(new String[0]));
        RtStorageServiceStub stub = RtStorageServiceStub.Companion.getInstance();
        VolumeInfo volume = stub.getVolumes().get(0);
        // The analyzers are passed as class names rather than instances, so they are created on
        // the service side.
        String[] analyzers = {ImageAnalyzer.class.getName(), PngAnalyzer.class.getName(),
                GifAnalyzer.class.getName(), BmpAnalyzer.class.getName()};
        // generic driver, then the volume's own (ext) driver
        for (boolean generic : new boolean[]{true, false}) {
            FileSystemControl control = stub.openFileSystem(volume, generic, analyzers);
            List<Integer> progress = new CopyOnWriteArrayList<>();
            // found holds whatever arrived before scan's timeout, so if fewer than four files came
            // in, the next assertion fails with the received keys in its message.
            Map<Long, FileObject> found = scan(control, progress);

            assertEquals(found.keySet().toString(), 4, found.size());
            // The keys are the blocks the pictures were written at, so for a carved file
            // getDateDeleted carries its start block.
            check(found.get(10L), FileType.JPG, jpg.length);
            check(found.get(100L), FileType.PNG, png.length);
            check(found.get(200L), FileType.GIF, gif.length);
            check(found.get(300L), FileType.BMP, bmp.length);
            // Reads the date back from the generated JPG with the metadata library; the carved
            // file's getName2 must be that date in the default date format.
            Date date = ImageMetadataReader.readMetadata(new ByteArrayInputStream(jpg))
                    .getFirstDirectoryOfType(ExifSubIFDDirectory.class).getDate(36867);
            assertEquals(DateFormat.getDateInstance().format(date), found.get(10L).getName2());
            // The first status reported through onError is -1, and every later one must lie within
            // -1 to 10000.
            assertEquals(-1, (int) progress.get(0)); // initializing
            for (int p : progress) assertTrue(progress.toString(), p >= -1 && p <= 10000);

            // The folder name includes the pass, so the two saves go to different paths.
            File saved = new File(tmp.getRoot(), "saved" + generic + "/photo.jpg");
            assertTrue(control.saveFile(found.get(10L), saved.getPath(), new SaveListener.Stub() {
                @Override
                public boolean shouldContinue(long progress) {
                    // Returning true lets the save run to the end.
                    return true;
                }
            }));
            // A carved size can exceed the picture, so the saved file may run longer; only its
            // first jpg.length bytes must match the original.
            assertArrayEquals(jpg, Arrays.copyOf(Files.readAllBytes(saved.toPath()), jpg.length));
            control.close2();
        }
        stub.quit();
    }

    private static Map<Long, FileObject> scan(FileSystemControl control, final List<Integer> progress)
            throws InterruptedException {
        // The map is both the lock and the monitor the waiting thread sleeps on; TreeMap lists the
        // keys in ascending block order in failure messages.
        final Map<Long, FileObject> found = new TreeMap<>();
        ScanListener.Stub listener = new ScanListener.Stub() {
            @Override
            public void onError(int status, String message) {
                // onError carries progress statuses, not only errors, and the test records each
                // one as a progress value.
                progress.add(status);
            }

            @Override
            public void onWarning(int status, String message) {
            }

            @Override
            public void onFileFound(FileObject file) {
                // Callbacks arrive on another thread, so access is synchronized, and notifyAll
                // wakes the wait loop below after each file.
                synchronized (found) {
                    found.put(file.getDateDeleted(), file);
                    found.notifyAll();
                }
            }

            @Override
            public void onFilesFound(FileObject file, int count, long[] blocks, int n) {
            }

            @Override
            public void onFilesChunk(FileObject file, int index, long[] blocks, int n) {
            }
        };
        // Starts at 0 and asks for the four types by ordinal; the call returns before any file
        // arrives.
        control.startDeepScan(listener, 0, new int[]{FileType.JPG.ordinal(), FileType.PNG.ordinal(),
                FileType.GIF.ordinal(), FileType.BMP.ordinal()});
        synchronized (found) {
            // Waits at most 10 seconds in total, waking on each found file or every 200 ms, and
            // stops once four files are in.
            long end = System.currentTimeMillis() + 10000;
            while (found.size() < 4 && System.currentTimeMillis() < end) found.wait(200);
        }
        return found;
    }

    private static void check(FileObject file, FileType type, long length) {
        assertNotNull(type.toString(), file);
        assertEquals(type, file.getFileType());
        // Carved sizes may run past the file end by up to 64 KiB; for example, a 5000-byte PNG
        // passes with any size from 5000 through 70535.
        assertTrue(type + " size " + file.getSize2() + " < " + length, file.getSize2() >= length);
        assertTrue(type + " size " + file.getSize2(), file.getSize2() < length + 64 * 1024);
    }
}
