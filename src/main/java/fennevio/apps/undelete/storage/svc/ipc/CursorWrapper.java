/*
 * Exposes a DatabaseCursor as a RemoteCursor stub, so its rows can be read through the
 * transactions that CursorStub decodes. Each method forwards straight to the wrapped cursor, so
 * the row position and the closed state live only in that cursor. Calls that return an array or a
 * string check the result through the Kotlin runtime and throw rather than pass null on.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import fennevio.apps.undelete.storage.database.DatabaseCursor;
import kotlin.jvm.internal.Intrinsics;

/**
 * DatabaseWrapper.rawQuery creates a new instance for each query and hands it back to the caller
 * as a binder.
 */
public final class CursorWrapper extends RemoteCursor.CursorStub
{
  /**
   * The single cursor that every call reads and moves; closing this wrapper closes it.
   */
  private final DatabaseCursor cursor;

  public CursorWrapper(final DatabaseCursor cursor)
  {
    // Throws at construction if the cursor is null, so the later calls can use the field without a
    // check.
    Intrinsics.checkParameterIsNotNull(cursor, "cursor");
    this.cursor = cursor;
  }


  @Override
  public String[] getNames()
  {
    final String[] columnNames = this.cursor.getColumnNames();
    // Throws instead of returning null, so the stub's getNames case never writes a null array.
    Intrinsics.checkExpressionValueIsNotNull(columnNames, "cursor.columnNames");
    return columnNames;
  }


  @Override
  public int size()
  {
    return this.cursor.getCount();
  }


  @Override
  public int indexOfName(String columnName)
  {
    Intrinsics.checkParameterIsNotNull(columnName, "columnName");

    return this.cursor.getColumnIndex(columnName);
  }


  @Override
  public String getNameAt(int index)
  {
    final String columnName = this.cursor.getColumnName(index);
    Intrinsics.checkExpressionValueIsNotNull(columnName, "cursor.getColumnName(index)");
    return columnName;
  }


  @Override
  public int getPosition()
  {
    return this.cursor.getPosition();
  }


  @Override
  public int getColumnCount()
  {
    return this.cursor.getColumnCount();
  }


  @Override
  public byte[] getBytes(int index)
  {
    final byte[] blob = this.cursor.getBlob(index);
    // If the cursor yields null, this check throws instead of returning it, so a caller should
    // test isNull first when a column may be empty.
    Intrinsics.checkExpressionValueIsNotNull(blob, "cursor.getBlob(index)");
    return blob;
  }


  @Override
  public double getDouble(int index)
  {
    return this.cursor.getDouble(index);
  }


  @Override
  public int getType(int index)
  {
    return this.cursor.getType(index);
  }


  @Override
  public long getLong(int index)
  {
    return this.cursor.getLong(index);
  }


  @Override
  public int getInt(int index)
  {
    return this.cursor.getInt(index);
  }


  @Override
  public String getString(int index)
  {
    final String columnName = this.cursor.getString(index);
    // The same rule as getBytes applies: a null string from the cursor throws here instead of
    // being returned.
    Intrinsics.checkExpressionValueIsNotNull(columnName, "cursor.getString(index)");
    return columnName;
  }


  @Override
  public boolean moveToPosition(int index)
  {
    return this.cursor.moveToPosition(index);
  }


  @Override
  public boolean isAfterLast()
  {
    return this.cursor.isAfterLast();
  }


  @Override
  public boolean isBeforeFirst()
  {
    return this.cursor.isBeforeFirst();
  }


  @Override
  public boolean isLast()
  {
    return this.cursor.isLast();
  }


  @Override
  public boolean isClosed()
  {
    return this.cursor.isClosed();
  }


  @Override
  public boolean move(int index)
  {
    // Moves by an offset from the current row, not to an absolute index; the parameter is passed
    // through unchanged as that offset.
    return this.cursor.moveRelative(index);
  }


  @Override
  public boolean moveToFirst()
  {
    return this.cursor.moveToFirst();
  }


  @Override
  public boolean moveToLast()
  {
    return this.cursor.moveToLast();
  }


  @Override
  public boolean moveToNext()
  {
    return this.cursor.moveToNext();
  }


  @Override
  public boolean isNull(int index)
  {
    return this.cursor.isNull(index);
  }


  @Override
  public boolean moveToPrevious()
  {
    return this.cursor.moveToPrevious();
  }


  @Override
  public boolean isFirst()
  {
    return this.cursor.isFirst();
  }

  @Override
  public void close()
  {
    // Closes the underlying cursor; any later call on this wrapper goes to the closed cursor.
    this.cursor.close();
  }
}
