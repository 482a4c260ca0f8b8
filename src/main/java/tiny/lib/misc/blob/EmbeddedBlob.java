package tiny.lib.misc.blob;

/**
 * The packed tinymisc library for NativeLoader.Arch.Mips64.
 */
class EmbeddedBlob extends PackedLibrary {
	EmbeddedBlob() {
		super(NativeLoader.Arch.Mips64);
	}
}
