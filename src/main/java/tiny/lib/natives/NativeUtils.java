package tiny.lib.natives;

import tiny.lib.misc.annotation.marker.Annotated;
import tiny.lib.misc.annotation.marker.Generated;
import tiny.lib.misc.annotation.marker.Indexed;
import tiny.lib.misc.annotation.marker.LoggedMarker;

@SuppressWarnings("unused")
public final class NativeUtils {

    public static final String LIBRARY_NAME = "nutils";

    public static void loadLibrary() {
        System.loadLibrary(LIBRARY_NAME);
    }

    public static final int S_IRWXU = 00700;
    public static final int S_IRUSR = 00400;
    public static final int S_IWUSR = 00200;
    public static final int S_IXUSR = 00100;

    public static final int S_IRWXG = 00070;
    public static final int S_IRGRP = 00040;
    public static final int S_IWGRP = 00020;
    public static final int S_IXGRP = 00010;

    public static final int S_IRWXO = 00007;
    public static final int S_IROTH = 00004;
    public static final int S_IWOTH = 00002;
    public static final int S_IXOTH = 00001;

    public static native int getUid();

    public static native int getEUid();

    public static native boolean setEUid(int i);

    public static native boolean setREUid(int ruid, int euid);

    public static native boolean setUid(int ruid, int euid, int suid);

    public static native int statMode(String path);

    public static native boolean chmodFile(String path, int attr);

    public static native boolean chownFile(String path, int ruid, int euid);

    public static native int getFileUserId(String path);

    public static native int getFileGroupId(String path);

    public static native int rename(String oldName, String newName);

    public static native int umask(int attr);

    public static native int killAll(String processName, int signum);

    private static native boolean nativeVisitProcesses(Object visitor);

    @Annotated
    @Generated
    @Indexed
    public interface ProcessVisitor {
        @LoggedMarker
        boolean onVisit(int pid, String data);
    }

    public static boolean visitProcesses(ProcessVisitor visitor) {
        return nativeVisitProcesses(visitor);
    }
}
