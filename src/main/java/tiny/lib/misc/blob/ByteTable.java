package tiny.lib.misc.blob;

/**
 * The packed tinymisc library for NativeLoader.Arch.x86.
 */
class ByteTable extends PackedLibrary {
	ByteTable() {
		super(NativeLoader.Arch.x86);
	}
}
