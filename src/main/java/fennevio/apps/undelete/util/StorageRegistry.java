package fennevio.apps.undelete.util;

import java.io.File;
import java.io.IOException;

/**
 * Registry of the scanned storage. Only the path resolution that the folder chooser uses is
 * written here so far.
 */
public final class StorageRegistry {
    /** Gives the resolver of the paths the user picks. */
    public static final PathResources resources = new PathResources();

    private StorageRegistry() {
    }

    public static final class PathResources {
        private final PathResolver resolver = new PathResolver();

        public PathResolver get() {
            return resolver;
        }
    }

    /** Turns a picked folder into the path stored and used for restoring: its canonical form. */
    public static final class PathResolver {
        public String resolve(String path) {
            try {
                return new File(path).getCanonicalPath();
            } catch (IOException e) {
                return new File(path).getAbsolutePath();
            }
        }
    }
}
