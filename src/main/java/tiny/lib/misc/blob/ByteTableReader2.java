package tiny.lib.misc.blob;

/**
 * The packed tinymisc library for NativeLoader.Arch.x86_64.
 */
class ByteTableReader2 extends PackedLibrary {
	ByteTableReader2() {
		super(NativeLoader.Arch.x86_64);
	}
}
