/*
 * Defines the binder contract for a database. RemoteDatabaseStub decodes incoming transactions and
 * calls the server's rawQuery and close, while RemoteDatabaseProxy packs the same calls on the
 * caller's side. A query result travels back as a binder, which the proxy turns into a
 * RemoteCursor through CursorStub.asInterface, so each row read on it is a further transaction.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import android.os.IBinder;
import android.os.Parcel;
import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;
import tiny.root.runtime.StubBinder;

public interface RemoteDatabase extends Database, BinderHolder
{
  abstract class RemoteDatabaseStub extends StubBinder implements RemoteDatabase
  {
    /**
     * The stub answers an interface query with this identity and asInterface looks it up, so stub
     * and proxy must agree on it.
     */
    private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtDatabaseFileRt";

    /**
     * These are offsets 0 and 1 past FIRST_CALL_TRANSACTION, shared by proxy and stub, and their
     * values decide which branch onTransact runs.
     */
    static final int TRANSACTION_rawQuery  = IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_close     = IBinder.FIRST_CALL_TRANSACTION + 1;

    {
      attach(this, DESCRIPTOR);
    }

    public RemoteDatabaseStub()
    {
    }

    /**
     * A null binder gives null. A holder that queryBinder finds and that already implements
     * RemoteDatabase is returned as is; any other binder gets a new proxy that sends each call as
     * a transaction.
     */
    public static RemoteDatabase asInterface(RtBinder binder)
    {
      if (binder == null)
      {
        return null;
      }

      final BinderHolder binderHolder = binder.queryBinder(DESCRIPTOR);

      if (binderHolder != null && (binderHolder instanceof RemoteDatabase))
      {
        return (RemoteDatabase) binderHolder;
      }

      return new RemoteDatabaseProxy(binder);
    }


    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    {
      switch (code)
      {
        case TRANSACTION_rawQuery:
        {
          // Reads the query string and then the argument array, the same order the proxy writes
          // them.
          final RtValues result = rawQuery(data.readString(), data.createStringArray());

          reply.writeNoException();
          // A null result writes a null binder; otherwise the result's own binder is written,
          // which for a CursorWrapper is the stub itself.
          writeBinder(reply, (null != result ? result.getBinder() : null));
          return true;
        }

        case TRANSACTION_close:
        {
          close();

          reply.writeNoException();
          return true;
        }

        case IBinder.INTERFACE_TRANSACTION:
        {
          reply.writeString(DESCRIPTOR);
          return true;
        }
      }

      return super.onTransact(code, data, reply, flags);
    }

    @Override
    public RtBinder getBinder()
    {
      return this;
    }

    private static class RemoteDatabaseProxy implements RemoteDatabase
    {
      private RtBinder remote;

      RemoteDatabaseProxy(RtBinder remote)
      {
        this.remote = remote;
      }

      @Override
      public RtBinder getBinder()
      {
        return this.remote;
      }

      @Override
      public RtValues rawQuery(String query, String[] args)
      {
        final Parcel _T = Parcel.obtain();
        final Parcel _R = Parcel.obtain();

        try
        {
          // добавить в пакет аргументы запроса
          _T.writeString(query);
          _T.writeStringArray(args);

          // команда на запрос выборки
          this.remote.transact(TRANSACTION_rawQuery, _T, _R, 0);

          // ! дождаться ответа, обработать все сигналы об ошибке
          _R.readException();

          // If readBinder yields null, asInterface returns null, so a null query result reaches
          // the caller as null.
          final RtValues value = RemoteCursor.CursorStub.asInterface(StubBinder.readBinder(_R));
          return value;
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
          this.remote.transact(TRANSACTION_close, _T, _R, 0);

          // ! дождаться ответа, обработать все сигналы об ошибке
          _R.readException();
        }
        finally
        {
          _R.recycle();
          _T.recycle();
        }
      }

      public String getDescriptor()
      {
        return DESCRIPTOR;
      }
    }
  }
}
