/*
 * Wraps a Cursor; every call reaches the wrapped cursor unchanged.
 */
package fennevio.apps.undelete.storage.database;

import android.database.Cursor;
import android.database.CursorWrapper;

/** A query result of a StorageDatabase. */
public class DatabaseCursor extends CursorWrapper {

    public DatabaseCursor(Cursor cursor) {
        super(cursor);
    }

    /**
     * Same as move: offset counts rows, and a negative offset moves back.
     */
    public boolean moveRelative(int offset) {
        return move(offset);
    }
}
