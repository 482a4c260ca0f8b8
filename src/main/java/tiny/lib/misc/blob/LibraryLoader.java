package tiny.lib.misc.blob;

import android.support.annotation.NonNull;

import tiny.lib.misc.io.PackedInputStream;

/**
 * use this class to locate a native library for a given architecture
 */
public abstract class LibraryLoader {


    @NonNull
    public abstract String getName();

    @NonNull
    public abstract PackedInputStream findLibrary(NativeLoader.Arch arch);

}
