/*
 * Defines the binder contract for reading a cursor. CursorStub turns each incoming transaction
 * code into a call on its own methods and writes the result to the reply, while CursorProxy writes
 * the argument, sends the code and reads the result back. Stub and proxy agree by sharing the
 * TRANSACTION constants and by writing and reading each call's values in the same order, with
 * booleans carried as a byte. Each proxy method is a separate round trip, so walking the rows
 * costs one transaction per step and one per column read.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import android.os.IBinder;
import android.os.Parcel;
import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;
import tiny.root.runtime.StubBinder;

public interface RemoteCursor extends RtValues, BinderHolder
{
  /**
   * Server side: a subclass such as CursorWrapper supplies the cursor methods and onTransact
   * dispatches to them; the stub is also its own binder, as getBinder shows.
   */
  abstract class CursorStub extends StubBinder implements RemoteCursor
  {
    /**
     * This is the interface identity that INTERFACE_TRANSACTION answers with and that asInterface
     * looks up, so the stub and the proxy must use the same value.
     */
    private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtDatabaseCursorRt";

    /**
     * Each code is FIRST_CALL_TRANSACTION plus a fixed offset from 0 to 24, and onTransact and the
     * proxy both use these names. The offsets therefore form the contract: changing one changes
     * which method a given code reaches on any peer that still uses the old value.
     */
    static final int TRANSACTION_getNames      = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_size          = IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_indexOfName   = IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_getNameAt     = IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_getPosition   = IBinder.FIRST_CALL_TRANSACTION + 4;
    static final int TRANSACTION_getColumnCount = IBinder.FIRST_CALL_TRANSACTION + 5;
    static final int TRANSACTION_getBytes      = IBinder.FIRST_CALL_TRANSACTION + 6;
    static final int TRANSACTION_getDouble     = IBinder.FIRST_CALL_TRANSACTION + 7;
    static final int TRANSACTION_getType       = IBinder.FIRST_CALL_TRANSACTION + 8;
    static final int TRANSACTION_getLong       = IBinder.FIRST_CALL_TRANSACTION + 9;
    static final int TRANSACTION_getInt        = IBinder.FIRST_CALL_TRANSACTION + 10;
    static final int TRANSACTION_getString     = IBinder.FIRST_CALL_TRANSACTION + 11;
    static final int TRANSACTION_moveToPosition = IBinder.FIRST_CALL_TRANSACTION + 12;
    static final int TRANSACTION_isAfterLast   = IBinder.FIRST_CALL_TRANSACTION + 13;
    static final int TRANSACTION_isBeforeFirst = IBinder.FIRST_CALL_TRANSACTION + 14;
    static final int TRANSACTION_isLast        = IBinder.FIRST_CALL_TRANSACTION + 15;
    static final int TRANSACTION_isClosed      = IBinder.FIRST_CALL_TRANSACTION + 16;
    static final int TRANSACTION_move          = IBinder.FIRST_CALL_TRANSACTION + 17;
    static final int TRANSACTION_moveToFirst   = IBinder.FIRST_CALL_TRANSACTION + 18;
    static final int TRANSACTION_moveToLast    = IBinder.FIRST_CALL_TRANSACTION + 19;
    static final int TRANSACTION_moveToNext    = IBinder.FIRST_CALL_TRANSACTION + 20;
    static final int TRANSACTION_isNull        = IBinder.FIRST_CALL_TRANSACTION + 21;
    static final int TRANSACTION_moveToPrevious = IBinder.FIRST_CALL_TRANSACTION + 22;
    static final int TRANSACTION_isFirst       = IBinder.FIRST_CALL_TRANSACTION + 23;
    static final int TRANSACTION_close         = IBinder.FIRST_CALL_TRANSACTION + 24;

    {
      // This instance initializer runs for every stub, each CursorWrapper included, before the
      // constructor body, and passes this object and the descriptor to StubBinder.attach.
      attach(this, DESCRIPTOR);
    }

    /**
     * Nothing is set up here, because the initializer above has already run.
     */
    public CursorStub()
    {

    }

    /**
     * A null binder gives null. If queryBinder finds a holder for the descriptor that already is a
     * RemoteCursor, that holder is returned as is rather than wrapped; any other binder is wrapped
     * in a new CursorProxy.
     */
    public static RemoteCursor asInterface(RtBinder binder)
    {
      if (binder == null)
      {
        return null;
      }

      final BinderHolder binderHolder = binder.queryBinder(DESCRIPTOR);

      if (binderHolder != null && (binderHolder instanceof RemoteCursor))
      {
        return (RemoteCursor) binderHolder;
      }

      return new CursorProxy(binder);
    }


    /**
     * Each case reads its arguments in the order the proxy wrote them, calls the method, writes
     * the no-exception marker and then the result, and returns true to mark the code as handled.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    {
      switch (code)
      {
        case TRANSACTION_getNames:
        {
          final String[] names = getNames();
          reply.writeNoException();
          reply.writeStringArray(names);
          return true;
        }

        case TRANSACTION_size:
        {
          final int result = size();

          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }

        case TRANSACTION_indexOfName:
        {
          // A null name read here reaches indexOfName as null, and CursorWrapper rejects it with
          // an exception.
          final int result = indexOfName(data.readString());

          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }

        case TRANSACTION_getNameAt:
        {
          final String result = getNameAt(data.readInt());

          reply.writeNoException();
          reply.writeString(result);
          return true;
        }

        case TRANSACTION_getPosition:
        {
          final int result = getPosition();

          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }

        case TRANSACTION_getColumnCount:
        {
          final int result = getColumnCount();

          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }

        case TRANSACTION_getBytes:
        {
          final byte[] result = getBytes(data.readInt());

          reply.writeNoException();
          // writeByteArray writes a length before the bytes, and the proxy's createByteArray reads
          // them back as one array.
          reply.writeByteArray(result);
          return true;
        }

        case TRANSACTION_getDouble:
        {
          final double result = getDouble(data.readInt());

          reply.writeNoException();
          reply.writeDouble(result);
          return true;
        }

        case TRANSACTION_getType:
        {
          final int result = getType(data.readInt());

          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }

        case TRANSACTION_getLong:
        {
          // The column index arrives as an int, and the long result is written at its full width.
          final long result = getLong(data.readInt());

          reply.writeNoException();
          reply.writeLong(result);
          return true;
        }

        case TRANSACTION_getInt:
        {
          final int result = getInt(data.readInt());

          reply.writeNoException();
          reply.writeInt(result);
          return true;
        }

        case TRANSACTION_getString:
        {
          // writeString can also write a null string, which the proxy's readString then returns as
          // null.
          final String result = getString(data.readInt());

          reply.writeNoException();
          reply.writeString(result);
          return true;
        }

        case TRANSACTION_moveToPosition:
        {
          final boolean result = moveToPosition(data.readInt());

          reply.writeNoException();
          // Booleans travel as one byte, 1 for true and 0 for false, and the proxy treats any
          // nonzero byte as true; the other boolean cases use the same form.
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_isAfterLast:
        {
          final boolean result = isAfterLast();

          reply.writeNoException();
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_isBeforeFirst:
        {
          final boolean result = isBeforeFirst();

          reply.writeNoException();
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_isLast:
        {
          final boolean result = isLast();

          reply.writeNoException();
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_isClosed:
        {
          final boolean result = isClosed();

          reply.writeNoException();
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_move:
        {
          // For CursorWrapper the int is a relative offset, which it passes on to moveRelative.
          final boolean result = move(data.readInt());

          reply.writeNoException();
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_moveToFirst:
        {
          final boolean result = moveToFirst();

          reply.writeNoException();
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_moveToLast:
        {
          final boolean result = moveToLast();

          reply.writeNoException();
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_moveToNext:
        {
          final boolean result = moveToNext();

          reply.writeNoException();
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_isNull:
        {
          final boolean result = isNull(data.readInt());

          reply.writeNoException();
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_moveToPrevious:
        {
          final boolean result = moveToPrevious();

          reply.writeNoException();
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_isFirst:
        {
          final boolean result = isFirst();

          reply.writeNoException();
          reply.writeByte((byte) (result ? 1 : 0));
          return true;
        }

        case TRANSACTION_close:
        {
          // Close writes only the no-exception marker, and the proxy reads nothing after it.
          close();

          reply.writeNoException();
          return true;
        }

        // Answers an interface query with the descriptor alone, with no no-exception marker before
        // it.
        case IBinder.INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
      }

      // Any code not listed above goes to StubBinder's own handling.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * The stub itself is the binder, so RemoteDatabaseStub's rawQuery case sends a CursorWrapper
     * as its own binder.
     */
    @Override
    public RtBinder getBinder()
    {
      return this;
    }

    /**
     * Caller side: it holds the remote binder and turns each method into one transaction. It keeps
     * no other state, so results are never cached and each read reflects the remote cursor's
     * current row.
     */
    private static class CursorProxy implements RemoteCursor
    {
      /**
       * Set once in the constructor and used for every call; getBinder hands it back.
       */
      private RtBinder remote;


      CursorProxy(RtBinder remote)
      {
        this.remote = remote;
      }

      @Override
      public RtBinder getBinder()
      {
        return this.remote;
      }

      @Override
      public String[] getNames()
      {
        // Every proxy method takes two parcels from the pool, the first for the arguments and the
        // second for the reply. It recycles both in finally, so they go back to the pool even when
        // transact or readException throws.
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          remote.transact(TRANSACTION_getNames, _T, _R, 0);
          // readException consumes the marker the stub wrote and rethrows any exception the remote
          // side reported, before any result is read.
          _R.readException();
          // createStringArray matches the stub's writeStringArray, and it gives null when a null
          // array was written.
          return _R.createStringArray();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public int size()
      {
        // The row count costs one round trip on every call, so a loop that asks for size on each
        // row pays one transaction each time.
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          // There are no arguments, so the first parcel is sent empty.
          remote.transact(TRANSACTION_size, _T, _R, 0);
          _R.readException();
          return _R.readInt();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public int indexOfName(String name)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          // The name is written as a string to match the stub's readString.
          _T.writeString(name);
          remote.transact(TRANSACTION_indexOfName, _T, _R, 0);
          _R.readException();
          return _R.readInt();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public String getNameAt(int index)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          _T.writeInt(index);
          remote.transact(TRANSACTION_getNameAt, _T, _R, 0);
          _R.readException();
          return _R.readString();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public int getPosition()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          remote.transact(TRANSACTION_getPosition, _T, _R, 0);
          _R.readException();
          // Returns the position the remote cursor holds at the moment of the call.
          return _R.readInt();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public int getColumnCount()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          remote.transact(TRANSACTION_getColumnCount, _T, _R, 0);
          _R.readException();
          // Read the same way as size: a single int after the marker.
          return _R.readInt();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public byte[] getBytes(int columnIndex)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          // The column index is the only argument, and the stub reads it with readInt.
          _T.writeInt(columnIndex);
          remote.transact(TRANSACTION_getBytes, _T, _R, 0);
          _R.readException();
          // Reads back the byte array the stub wrote with writeByteArray, length first.
          return _R.createByteArray();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public double getDouble(int columnIndex)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          _T.writeInt(columnIndex);
          remote.transact(TRANSACTION_getDouble, _T, _R, 0);
          _R.readException();
          // Doubles travel as eight bytes through writeDouble and readDouble, so no precision is
          // lost.
          return _R.readDouble();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public int getType(int columnIndex)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          _T.writeInt(columnIndex);
          remote.transact(TRANSACTION_getType, _T, _R, 0);
          _R.readException();
          // The int is whatever type code the cursor gave, passed through unchanged.
          return _R.readInt();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public long getLong(int columnIndex)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          _T.writeInt(columnIndex);
          remote.transact(TRANSACTION_getLong, _T, _R, 0);
          _R.readException();
          // readLong must match the stub's writeLong, because reading a different width would
          // misread the reply.
          return _R.readLong();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public int getInt(int columnIndex)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          _T.writeInt(columnIndex);
          remote.transact(TRANSACTION_getInt, _T, _R, 0);
          _R.readException();
          // A four-byte int holding what the cursor's getInt returned for this column.
          return _R.readInt();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public String getString(int columnIndex)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          _T.writeInt(columnIndex);
          remote.transact(TRANSACTION_getString, _T, _R, 0);
          _R.readException();
          // The stub writes the cursor's string with writeString, and readString gives it back.
          return _R.readString();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean moveToPosition(int columnIndex)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          _T.writeInt(columnIndex);
          remote.transact(TRANSACTION_moveToPosition, _T, _R, 0);
          _R.readException();
          // Any nonzero byte means true, matching the 1 or 0 the stub writes.
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean isAfterLast()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          // Like each query below it, this sends an empty request and reads one byte back.
          remote.transact(TRANSACTION_isAfterLast, _T, _R, 0);
          _R.readException();
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean isBeforeFirst()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          remote.transact(TRANSACTION_isBeforeFirst, _T, _R, 0);
          _R.readException();
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean isLast()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          remote.transact(TRANSACTION_isLast, _T, _R, 0);
          _R.readException();
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean isClosed()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          remote.transact(TRANSACTION_isClosed, _T, _R, 0);
          _R.readException();
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean move(int index)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          // The offset travels as an int, and the stub passes it on to move.
          _T.writeInt(index);
          remote.transact(TRANSACTION_move, _T, _R, 0);
          _R.readException();
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean moveToFirst()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          remote.transact(TRANSACTION_moveToFirst, _T, _R, 0);
          _R.readException();
          // False means the remote cursor reported that it could not move.
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean moveToLast()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          remote.transact(TRANSACTION_moveToLast, _T, _R, 0);
          _R.readException();
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean moveToNext()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          remote.transact(TRANSACTION_moveToNext, _T, _R, 0);
          _R.readException();
          // A loop that calls moveToNext until false makes one transaction per row, plus one more
          // for each column read.
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean isNull(int columnIndex)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          _T.writeInt(columnIndex);
          // Call isNull before a typed read, because the wrapper's getString and getBytes throw on
          // null values.
          remote.transact(TRANSACTION_isNull, _T, _R, 0);
          _R.readException();
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean moveToPrevious()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          remote.transact(TRANSACTION_moveToPrevious, _T, _R, 0);
          _R.readException();
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public boolean isFirst()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          remote.transact(TRANSACTION_isFirst, _T, _R, 0);
          _R.readException();
          return 0 != _R.readByte();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      @Override
      public void close()
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          // Sends close with an empty request. This proxy keeps its binder afterwards, so later
          // calls still reach the closed cursor.
          remote.transact(TRANSACTION_close, _T, _R, 0);
          // The reply is still read, so a failure in the remote close is rethrown here.
          _R.readException();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      /**
       * Returns the same descriptor the stub answers INTERFACE_TRANSACTION with.
       */
      public String getDescriptor()
      {
        return DESCRIPTOR;
      }
    }
  }
}
