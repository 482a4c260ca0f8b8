package fennevio.apps.undelete.storage.base;

/** Called for each block of a node: offset is the volume block, number its index in the node. */
public interface BlockEnumListener {
    void onEnumBlock(long offset, long number);
}
