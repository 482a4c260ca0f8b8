package fennevio.apps.undelete.storage.base;

/**
 * Result of a native driver step (superblock, metadata, journal), also the state of a deleted
 * node found by the journal scan: Success means it can be read back.
 */
public enum EntryKind {
    Success,
    Failure;

    public int toInt() {
        return ordinal();
    }

    public static EntryKind fromInt(int value) {
        return value == 0 ? Success : Failure;
    }

    public static EntryKind fromValue(int value) {
        return fromInt(value);
    }
}
