package fennevio.apps.undelete.storage.base;

/** Progress of a driver's journal scan: phase 1 and 2 are the inode passes, 3 examines inodeNo. */
public interface FileSink {
    void onProgress(long max, long pos, int phase, long inodeNo);
}
