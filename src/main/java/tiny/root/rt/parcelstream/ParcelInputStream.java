/*
 * Reads parcel frames written by ParcelOutputStream: an int byte count followed by that many
 * marshalled bytes, which are unmarshalled into the given parcel.
 */
package tiny.root.rt.parcelstream;

import android.os.Parcel;

import kotlin.jvm.internal.Intrinsics;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ParcelInputStream extends DataInputStream {

    public ParcelInputStream(InputStream stream) {
        super(stream);

        Intrinsics.checkParameterIsNotNull(stream, "stream");
    }

    public final void readParcel(Parcel parcel) throws IOException {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");

        int n = readInt();

        // A count of 0 or less reads no payload and leaves the parcel's data as it was. Example: a
        // count of 12 reads exactly 12 bytes, blocking until all arrive.
        if (n > 0) {
            byte[] data = new byte[n];
            readFully(data);
            parcel.setDataPosition(0);
            parcel.unmarshall(data, 0, n);
        }

        parcel.setDataPosition(0);
    }

    /** Reads the next frame into a new parcel, rewound so the caller reads from the start. */
    public final Parcel readParcel() throws IOException {
        Parcel parcel = Parcel.obtain();
        try {
            readParcel(parcel);
        } catch (IOException e) {
            // Recycled on failure so the pooled parcel is not lost.
            parcel.recycle();
            throw e;
        }
        return parcel;
    }
}
