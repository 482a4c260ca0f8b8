/*
 * Exposes file-system calls as static native methods taking a path or an integer descriptor, with
 * octal flag and mode constants like those of the C headers and bit tests on mode values. File
 * overloads pass getAbsolutePath to the path versions, and the shorter read, write, pread and
 * pwrite overloads fill in offset 0 and sizes from the array length.
 */
package tiny.lib.natives;

import android.support.annotation.Nullable;

import java.io.File;

@SuppressWarnings("unused")
public final class FileNativeUtils {

    /**
     * Only static members; the private constructor stops instances.
     */
    private FileNativeUtils() {
    }

    /**
     * The access mode sits in the low two bits and O_RDONLY is 0, so test it as (flags & 3) ==
     * O_RDONLY, not with a single-bit AND.
     */
    public static final int O_RDONLY = 0;
    public static final int O_WRONLY = 1;
    public static final int O_RDWR = 2;

    /**
     * Leading zeros make these octal literals; combine them with |, as in O_WRONLY | O_CREAT |
     * O_TRUNC.
     */
    public static final int O_NONBLOCK = 00004000;
    public static final int O_NOCTTY = 00000400;

    public static final int O_APPEND = 00002000;
    public static final int O_CREAT = 00000100;
    public static final int O_EXCL = 00000200;
    public static final int O_NOATIME = 01000000;
    public static final int O_NOFOLLOW = 00400000;
    public static final int O_TRUNC = 00001000;

    /**
     * S_IFMT masks the file-type bits; the S_IF* values below are types, not flags, so compare
     * after masking rather than testing single bits.
     */
    public static final int S_IFMT = 00170000;
    public static final int S_IFSOCK = 0140000;
    public static final int S_IFLNK = 0120000;
    public static final int S_IFREG = 0100000;
    public static final int S_IFBLK = 0060000;
    public static final int S_IFDIR = 0040000;
    public static final int S_IFCHR = 0020000;
    public static final int S_IFIFO = 0010000;
    public static final int S_ISUID = 0004000;
    public static final int S_ISGID = 0002000;
    public static final int S_ISVTX = 0001000;

    /**
     * Permission bits combine with |: S_IRUSR | S_IWUSR | S_IRGRP | S_IROTH is 0644.
     */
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

    public static final int SEEK_SET = 0;
    public static final int SEEK_CUR = 1;
    public static final int SEEK_END = 2;


    /**
     * For mode 0100644, mode & S_IFMT is 0100000, so isREG is true; a socket's 0140000 also
     * contains S_IFREG's bit, which is why these tests use equality after masking.
     */
    public static boolean isSOCK(int mode) {
        return ((mode & S_IFMT) == S_IFSOCK);
    }

    public static boolean isREG(int mode) {
        return ((mode & S_IFMT) == S_IFREG);
    }

    public static boolean isFIFO(int mode) {
        return ((mode & S_IFMT) == S_IFIFO);
    }

    public static boolean isBLK(int mode) {
        return ((mode & S_IFMT) == S_IFBLK);
    }

    public static boolean isLNK(int mode) {
        return ((mode & S_IFMT) == S_IFLNK);
    }

    public static boolean isDIR(int mode) {
        return ((mode & S_IFMT) == S_IFDIR);
    }

    public static boolean isCHR(int mode) {
        return ((mode & S_IFMT) == S_IFCHR);
    }

    public static native long getUid(String path);

    public static native long getGid(String path);

    public static native int getMode(String path);

    public static native void setOwner(String path, long uid, long gid);

    public static native void setOwner(int fd, long uid, long gid);

    public static native void setMode(String path, int mode);

    public static native void setMode(int fd, int mode);

    public static native long getDirSize(String sourceDir, @Nullable String appLibPrefix);

    public static native int open(String path, int flags);

    /**
     * lseek takes and returns int offsets, while lseek64 uses long for positions past 2 GiB;
     * whence is one of SEEK_SET, SEEK_CUR or SEEK_END.
     */
    public static native int lseek(int fd, int offs, int whence);

    public static native long lseek64(int fd, long offset, int whence);

    public static native int read(int fd, byte[] data, int offset, int size);

    public static native int write(int fd, byte[] data, int offset, int size);

    public static native int pread(int fd, byte[] data, int offset, int size, int datalength);

    public static native int pwrite(int fd, byte[] data, int offset, int size, int datalength);

    public static native boolean close(int fd);

    public static native int getFd(Object fdobject);

    public static native void copyFile(String in, String out, int offs);

    public static native long getBlocksCount(String file);

    public static void copyFile(File src, File dst, int offs) {
        copyFile(src.getAbsolutePath(), dst.getAbsolutePath(), offs);
    }

    public static int getMode(File src) {
        return getMode(src.getAbsolutePath());
    }

    public static long getUid(File src) {
        return getUid(src.getAbsolutePath());
    }

    public static long getGid(File src) {
        return getGid(src.getAbsolutePath());
    }

    public static void setMode(File src, int perms) {
        setMode(src.getAbsolutePath(), perms);
    }

    public static void setOwner(File src, long uid, long gid) {
        setOwner(src.getAbsolutePath(), uid, gid);
    }

    public static long getBlocksCount(File src) {
        return getBlocksCount(src.getAbsolutePath());
    }

    public static long getDirSize(String sourceDir) {
        return getDirSize(sourceDir, null);
    }

    public static int pread(int fd, byte[] data, int offset, int size) {
        // The array's full length is passed as the last argument, whatever offset and size are.
        return pread(fd, data, offset, size, data.length);
    }

    public static int pread(int fd, byte[] data, int size) {
        return pread(fd, data, 0, size, data.length);
    }

    public static int pwrite(int fd, byte[] data, int offset, int size) {
        return pwrite(fd, data, offset, size, data.length);
    }

    public static int pwrite(int fd, byte[] data, int size) {
        return pwrite(fd, data, 0, size, data.length);
    }

    public static int read(int fd, byte[] data, int offset) {
        // Size is the space left after offset: a 1024-byte array at offset 100 reads at most 924
        // bytes.
        return read(fd, data, offset, data.length - offset);
    }

    public static int read(int fd, byte[] data) {
        return read(fd, data, 0, data.length);
    }

    public static int write(int fd, byte[] data, int offset) {
        // Writes from offset to the array's end, so offset 100 of a 1024-byte array writes up to
        // 924 bytes.
        return write(fd, data, offset, data.length - offset);
    }

    public static int write(int fd, byte[] data) {
        return write(fd, data, 0, data.length);
    }
}
