package fennevio.apps.undelete.util.registry;

/**
 * Told before and after the registry rebuilds its category lists (new sort order or filters).
 */
public interface StorageUpdateListener {
    void onBeginUpdate();

    void onEndUpdate();
}
