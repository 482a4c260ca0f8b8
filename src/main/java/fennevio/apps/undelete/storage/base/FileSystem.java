package fennevio.apps.undelete.storage.base;

/**
 * A volume driver (ext, fat, f2fs or generic): block access and the journal scan, over a native
 * handle.
 */
public interface FileSystem {

    void close();

    long enumerateBlocks(int inodeOrIndex, long sizeOrBaseBlock, BlockEnumListener listener);

    long getBlockSize();

    long getBlocksCount();

    int getBlockAllocation(long block);

    boolean scanJournalForDeletedFiles(DeletedFileListener listener, FileSink sink);

    boolean verifyMetadata();

    boolean verifyJournal();

    int mount(String source, String target, int fsType, int mountFlags, int retryCount);

    boolean isWriteable();

    boolean readBlock(long block, byte[] data);

    boolean writeBlock(long block, byte[] data);

    void flush();
}
