package fennevio.apps.undelete.storage.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteUtils {

    private ByteUtils() {
    }

    /** The signed 32-bit value at offset of buf in the given byte order. */
    public static int readInt(byte[] buf, int offset, ByteOrder order) {
        return ByteBuffer.wrap(buf, offset, 4).order(order).getInt();
    }
}
