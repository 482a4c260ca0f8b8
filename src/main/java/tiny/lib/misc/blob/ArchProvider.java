/*
 * Picks a PackedInputStream subclass for each of the seven listed NativeLoader.Arch values, and
 * inherits the library name from TinyMiscBase.
 */
package tiny.lib.misc.blob;

public class ArchProvider extends TinyMiscBase {

    @Override
    public tiny.lib.misc.io.PackedInputStream findLibrary(NativeLoader.Arch arch) {
        switch (arch) {
            case Armeabi:
                return new EmbeddedDataReader();
            case ArmeabiV7:
                return new BlobReader2();
            case Arm64eabiV8:
                return new BlobReader();
            case x86:
                return new ByteTable();
            case x86_64:
                return new ByteTableReader2();
            case Mips:
                return new ByteTableReader();
            case Mips64:
                return new EmbeddedBlob();
            default:
                break;
        }
        // Any Arch value without a case reaches here and yields null, so callers must handle a
        // null stream.
        return null;
    }
}
