package fennevio.apps.undelete.storage.paths;

import java.io.File;

public final class StoragePaths {

    private StoragePaths() {
    }

    /** Folder where a scanned volume's found files are mounted (in the app's cache folder). */
    public static String getRootPath() {
        return new File(System.getProperty("java.io.tmpdir"), "undeleter").getAbsolutePath();
    }
}
