package tiny.lib.misc.blob;

/**
 * The packed tinymisc library for NativeLoader.Arch.ArmeabiV7.
 */
class BlobReader2 extends PackedLibrary {
	BlobReader2() {
		super(NativeLoader.Arch.ArmeabiV7);
	}
}
