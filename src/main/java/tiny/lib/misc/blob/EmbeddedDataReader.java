package tiny.lib.misc.blob;

/**
 * The packed tinymisc library for NativeLoader.Arch.Armeabi.
 */
class EmbeddedDataReader extends PackedLibrary {
	EmbeddedDataReader() {
		super(NativeLoader.Arch.Armeabi);
	}
}
