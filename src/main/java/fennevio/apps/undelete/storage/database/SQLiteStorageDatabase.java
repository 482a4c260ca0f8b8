/*
 * Serves StorageDatabase over an open SQLiteDatabase: each rawQuery runs on it and returns wrapped
 * in a DatabaseCursor.
 */
package fennevio.apps.undelete.storage.database;

import android.database.sqlite.SQLiteDatabase;

public class SQLiteStorageDatabase extends StorageDatabase.Stub {
    private final SQLiteDatabase db;

    public SQLiteStorageDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public DatabaseCursor rawQuery(String query, String[] selectionArgs) {
        return new DatabaseCursor(db.rawQuery(query, selectionArgs));
    }

    @Override
    public void close() {
        // Closes the database handed to the constructor.
        db.close();
    }
}
