/*
 * Writes parcels as frames for ParcelInputStream: an int byte count, then the marshalled bytes.
 */
package tiny.root.rt.parcelstream;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ParcelOutputStream extends DataOutputStream {

    public ParcelOutputStream(OutputStream stream) {
        super(stream);

        Intrinsics.checkParameterIsNotNull(stream, "stream");
    }

    public final void writeParcel(Parcel parcel) throws IOException {
        Intrinsics.checkParameterIsNotNull(parcel, "parcel");
        parcel.setDataPosition(0);

        byte[] data = parcel.marshall();
        int n = data.length;
        // Example: a parcel that marshals to 48 bytes produces the int 48 followed by 48 bytes. An
        // empty parcel writes only the count 0, which the reader takes as no payload.
        writeInt(n);

        if (n > 0) {
            Intrinsics.checkExpressionValueIsNotNull(data, "data");
            if (!(data.length == 0)) {
                write(data);
            }
        }
    }

    /** Flags are 0, so no return-value flag is passed to writeToParcel. */
    public final void writeParcelable(Parcelable parcelable) throws IOException {
        Parcel parcel = Parcel.obtain();
        try {
            parcelable.writeToParcel(parcel, 0);
            writeParcel(parcel);
        } finally {
            // Recycled even when writeToParcel or the write throws.
            parcel.recycle();
        }
    }
}
