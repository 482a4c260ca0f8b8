/*
 * Contract for a binder whose transact carries a code with data and optional reply parcels, plus
 * descriptor, liveness and lookup queries. Its constants appear both as interface fields and on
 * the nested CONSTANTS object, with equal values.
 */
package tiny.root.runtime;

import android.os.Parcel;

public interface RtBinder {

    int FLAG_ONE_WAY = 1;
    int MAX_TRANSACTION = 0x00FFFFFF;
    int TRANSACTION_CHECK = 0x5F504E47;
    int TRANSACTION_TRACE = 0x5F444D50;
    int TRANSACTION_DESCRIPTOR = 0x5F4E5446;
    /**
     * Same bit as FLAG_ONE_WAY; when it is set, the socket transport sends no reply frame.
     */
    int FLAG_NO_REPLY = 1;

    final class RtBinderConstants {

        public static final int FLAG_ONE_WAY = 0x01;
        public static final int FLAG_NO_REPLY = FLAG_ONE_WAY;

        public static final int MAX_TRANSACTION = 0x00FFFFFF;
        public static final int TRANSACTION_DESCRIPTOR = 0x5F4E5446;
        public static final int TRANSACTION_CHECK = 0x5F504E47;
        public static final int TRANSACTION_TRACE = 0x5F444D50;

        static final RtBinderConstants INSTANCE = new RtBinderConstants();

        private RtBinderConstants() {
        }
    }

    RtBinderConstants CONSTANTS = RtBinderConstants.INSTANCE;

    String getDescriptor();

    boolean isAlive();

    boolean isConnected();

    void close();

    boolean transact(int code, Parcel data, Parcel reply, int flags);

    BinderHolder queryBinder(String descriptor);
}
