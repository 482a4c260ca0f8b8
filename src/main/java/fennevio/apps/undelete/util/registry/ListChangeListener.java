package fennevio.apps.undelete.util.registry;

/**
 * Changes of one category list of the storage registry, with positions in that list (the
 * SortedList.Callback shape).
 */
public interface ListChangeListener {
    void onMoved(int fromPosition, int toPosition);

    void onRemoved(int position, int count);

    void onChanged(int position, int count);

    void onInserted(int position, int count);
}
