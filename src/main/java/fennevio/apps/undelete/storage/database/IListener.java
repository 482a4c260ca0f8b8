package fennevio.apps.undelete.storage.database;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/** A listener a client registers with the storage service. */
public interface IListener extends IInterface {

    abstract class Stub extends Binder implements IListener {
        private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.database.IListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The local object behind binder, or null when it lives in another process. */
        public static IListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            return iin instanceof IListener ? (IListener) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
