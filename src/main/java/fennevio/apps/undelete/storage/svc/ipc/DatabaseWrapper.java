/*
 * Serves a StorageDatabase through RemoteDatabaseStub. Each rawQuery runs on the database and
 * returns a new CursorWrapper, which the stub sends back as a binder so the caller can then read
 * rows through it.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import fennevio.apps.undelete.storage.database.DatabaseCursor;
import fennevio.apps.undelete.storage.database.StorageDatabase;
import kotlin.jvm.internal.Intrinsics;

public final class DatabaseWrapper extends RemoteDatabase.RemoteDatabaseStub
{
  private final StorageDatabase database;

  public DatabaseWrapper(final StorageDatabase db)
  {
    Intrinsics.checkParameterIsNotNull(db, "db");
    this.database = db;
  }


  @Override
  public RtValues rawQuery(String query, String[] selectionArgs)
  {
    Intrinsics.checkParameterIsNotNull(query, "query");
    // selectionArgs must not be null; a null array that arrives from a remote caller throws here
    // before the database is touched.
    Intrinsics.checkParameterIsNotNull(selectionArgs, "selectionArgs");

    final DatabaseCursor cursor = this.database.rawQuery(query, selectionArgs);
    Intrinsics.checkExpressionValueIsNotNull(cursor, "db.rawQuery(query, selectionArgs)");

    return new CursorWrapper(cursor);
  }


  @Override
  public void close()
  {
    this.database.close();
  }
}
