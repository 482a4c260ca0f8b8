package fennevio.apps.undelete.storage.any;

import java.io.File;
import java.io.IOException;

import tiny.lib.log.Log2;

/**
 * Mounts a device of any file system for the given owner (as root, with the system's mount
 * command).
 */
public class AnyFileSystem {
    private final int uid;
    private final int gid;

    public AnyFileSystem(int uid, int gid) {
        this.uid = uid;
        this.gid = gid;
    }

    /** Returns the exit status of mount: 0 when mounted. */
    public int mount(String fs, String mountPoint) {
        new File(mountPoint).mkdirs();
        return run("mount", "-o", "uid=" + uid + ",gid=" + gid, fs, mountPoint);
    }

    public static int unMount(String mountPoint) {
        return run("umount", mountPoint);
    }

    private static int run(String... command) {
        try {
            return new ProcessBuilder(command).redirectErrorStream(true).start().waitFor();
        } catch (IOException | InterruptedException e) {
            Log2.error(Log2.tag, "AnyFileSystem", e);
            return -1;
        }
    }
}
