package tiny.lib.misc.blob;

/**
 * The packed tinymisc library for NativeLoader.Arch.Arm64eabiV8.
 */
class BlobReader extends PackedLibrary {
	BlobReader() {
		super(NativeLoader.Arch.Arm64eabiV8);
	}
}
