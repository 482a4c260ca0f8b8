package fennevio.apps.undelete.storage.database;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** A read-only database opened by the storage service. */
public interface StorageDatabase extends IInterface {

    abstract class Stub extends Binder implements StorageDatabase {
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.database.StorageDatabase";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind binder, or null when it lives in another process. */
        public static StorageDatabase asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof StorageDatabase ? (StorageDatabase) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    DatabaseCursor rawQuery(String query, String[] selectionArgs);

    void close();
}
