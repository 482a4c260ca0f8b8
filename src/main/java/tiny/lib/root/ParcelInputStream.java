/*
 * Reads Parcels framed as a four-byte big-endian length followed by that many marshalled bytes,
 * the format ParcelOutputStream writes.
 */
package tiny.lib.root;

import android.os.Parcel;
import android.support.annotation.NonNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ParcelInputStream extends DataInputStream {
    public ParcelInputStream(@NonNull InputStream in) {
        super(in);
    }

    public Parcel readParcel() throws IOException {
        final Parcel parcel = Parcel.obtain();
        try {
            // On a read failure, the newly obtained parcel is recycled before the exception is
            // rethrown.
            return readParcelInto(parcel);
        } catch (IOException e) {
            parcel.recycle();
            throw e;
        }
    }

    public Parcel readParcelInto(Parcel parcel) throws IOException {
        final int count = readInt();
        // A negative count throws NegativeArraySizeException here; because it is unchecked,
        // readParcel's IOException handler does not catch it.
        final byte[] buf = new byte[count];

        readFully(buf);
        parcel.unmarshall(buf, 0, count);
        // Rewinds so the caller reads from the start of the unmarshalled data.
        parcel.setDataPosition(0);

        return parcel;
    }
}
