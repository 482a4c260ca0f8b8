/*
 * Mounts two random-byte images, one vfat and one ext4, next to a proc line, then starts the
 * storage service in-process. Through the stub it checks that both volumes are listed, that the
 * vfat one opens and reads a block matching the image file, and that quit leaves the service
 * unreachable.
 */
package fennevio.apps.undelete.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.storage.svc.ipc.StorageMainService;

/** The root storage service, started in-process, reached over the socket binder. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StorageServiceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsOpensReadsAndQuits() throws Exception {
        File fat = DiskImages.write(tmp.newFile("fat.img"), 256, new byte[0][], new int[0]);
        File ext = DiskImages.write(tmp.newFile("ext.img"), 128, new byte[0][], new int[0]);
        DiskImages.mountTable(tmp.newFile("mounts"), "proc /proc proc rw 0 0\n"
                + fat + " /mnt/fat vfat rw 0 0\n"
                + ext + " /mnt/ext ext4 rw 0 0\n");

        assertTrue(new StorageMainService().onMain(new String[0]));
        RtStorageServiceStub stub = RtStorageServiceStub.Companion.getInstance();

        List<VolumeInfo> volumes = stub.getVolumes();
        // The proc line yields no volume; only the two image-backed mounts do, and they come in
        // table order.
        assertEquals(2, volumes.size());
        assertEquals(fat.getPath(), volumes.get(0).getName());
        assertEquals("vfat", volumes.get(0).getFsType());
        assertEquals("/mnt/ext", volumes.get(1).getPath());
        assertEquals("ext4", volumes.get(1).getFsType());

        FileSystemControl control = stub.openFileSystem(volumes.get(0), false, new String[0]);
        assertNotNull(control);
        // 256 blocks were written, so the count matches the image length in 4096-byte blocks.
        assertEquals(256, control.getBlocksCount());
        byte[] block = new byte[control.getBlockSize()];
        assertTrue(control.readBlock(37, block));
        // DiskImages.readBlock reads 4096 bytes at block * 4096, so the match also needs the
        // control's block size to be 4096.
        assertArrayEquals(DiskImages.readBlock(fat, 37), block);

        stub.quit();
        assertFalse(stub.isServiceAvailable());
        assertNull(stub.fetchService());
    }
}
