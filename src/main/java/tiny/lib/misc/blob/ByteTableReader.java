package tiny.lib.misc.blob;

/**
 * The packed tinymisc library for NativeLoader.Arch.Mips.
 */
class ByteTableReader extends PackedLibrary {
	ByteTableReader() {
		super(NativeLoader.Arch.Mips);
	}
}
