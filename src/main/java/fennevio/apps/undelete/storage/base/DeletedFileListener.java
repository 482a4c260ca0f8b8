package fennevio.apps.undelete.storage.base;

/** Called by a driver's journal scan for each deleted node it finds. */
public interface DeletedFileListener {
    void onNodeFound(int index, String name, String path, int kind, int links, long size);
}
