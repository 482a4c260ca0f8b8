/*
 * Writes Parcels as a four-byte length prefix followed by the marshalled bytes, which
 * ParcelInputStream reads back.
 */
package tiny.lib.root;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ParcelOutputStream extends DataOutputStream {
    public ParcelOutputStream(OutputStream out) {
        super(out);
    }

    public void writeParcel(Parcel parcel) throws IOException {
        final int count = parcel.dataSize();
        parcel.setDataPosition(0);

        // The reader reads exactly count bytes after the prefix, so count must equal buf.length
        // for later frames to stay aligned.
        final byte[] buf = parcel.marshall();

        writeInt(count);
        write(buf);
    }

    public void writeParcelable(Parcelable parcelable) throws IOException {
        final Parcel parcel = Parcel.obtain();
        try {
            // Flags 0 writes the plain object form. The finally block recycles the temporary
            // parcel even when writing fails.
            parcelable.writeToParcel(parcel, 0);

            writeParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
