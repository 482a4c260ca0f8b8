/*
 * Loads native libraries for the device's CPU. When the class loads, the ABI string is reduced to
 * an ordered list of Arch values, most specific first. loadLibrary asks a LibraryLoader for a
 * packed library for each arch in turn, unpacks the first match to a temporary file in the cache
 * directory, loads it with System.load and deletes the file. Under the class lock, each
 * LibraryLoader class is marked once its load succeeds and is skipped after that.
 */
package tiny.lib.misc.blob;

import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.io.PackedInputStream;

public class NativeLoader {
    private static Arch[] supportedArchs;
    private static Arch[] fallbackArchs;

    @NonNull
    private static HashMap<Class<?>, Boolean> loadedClasses = new HashMap();
    @NonNull
    private static HashMap<String, Boolean> loadedNames = new HashMap();


    /**
     * Tries supportedArchs in order and returns the first stream found, or null when no arch has a
     * library.
     */
    @Nullable
    private static PackedInputStream findLibraryFor(@NonNull LibraryLoader loader) {
        PackedInputStream result = null;
        for (Arch arch : supportedArchs)
            if ((result = loader.findLibrary(arch)) != null)
                break;
        return result;
    }


    /**
     * A null or empty name maps to Armeabi. Matching is by prefix in enum order, which is why
     * longer prefixes such as "armeabi-v7" and "mips-r2-sf" are declared before "armeabi" and
     * "mips-r2". Because empty's prefix matches every string, any name not matched earlier ends up
     * as empty.
     */
    @NonNull
    public static Arch findArch(@Nullable String archName) {
        if (TextUtils2.isEmpty(archName))
            return Arch.Armeabi;
        archName = archName.toLowerCase();
        for (Arch arch : Arch.values())
            if (archName.startsWith(arch.prefix))
                return arch;

        throw new RuntimeException("Unsupported arch " + archName);
    }

    static {
        List<Arch> list = new ArrayList(10);

        // Collect the device ABI and its shorter prefixes, e.g. "armeabi-v7a" -> "armeabi"
        String archName = Build.CPU_ABI;
        // Example: "mips-r2-sf" yields MipsR2Sf, then "mips-r2" yields MipsR2, then "mips" yields
        // Mips. "x86_64" has no '-', so it yields only x86_64. An arch already in the list is not
        // added twice.
        while (true) {
            Arch arch = findArch(archName);
            if (!list.contains(arch))
                list.add(arch);

            int index = archName.lastIndexOf('-');
            if (index < 0)
                archName = "";
            else
                archName = archName.substring(0, index);

            if (archName.length() <= 0)
                break;
        }

        // fallbackArchs adds empty at the end, after the device-specific entries.
        supportedArchs = (Arch[]) list.toArray(new Arch[list.size()]);

        list.add(Arch.empty);
        fallbackArchs = (Arch[]) list.toArray(new Arch[list.size()]);
    }

    public enum Arch {
        Arm64eabiV8("arm64-v8a", "a64"),
        ArmeabiV7("armeabi-v7", "a7"),
        Armeabi("armeabi", "a5"),

        Mips64("mips64", "m64"),
        MipsR2Sf("mips-r2-sf", "m2s"),
        MipsR2("mips-r2", "m2"),
        Mips("mips", "m"),

        x86_64("x86_64", "x86_64"),
        x86("x86", "x86"),

        empty("", "");

        public final String prefix;
        public final String shortName;

        Arch(String prefix, String shortName) {
            this.prefix = prefix;
            this.shortName = shortName;
        }
    }

    /**
     * loadedClasses is set only after System.load succeeds, so a failed attempt can be tried
     * again.
     */
    public static synchronized void loadLibrary(@NonNull Class<? extends LibraryLoader> libraryLoader) {
        Boolean loaded = loadedClasses.get(libraryLoader);
        if (loaded != null && loaded)
            return;

        LibraryLoader loader = ExFactory.get(libraryLoader);
        if (loader == null)
            throw new RuntimeException("Error loading " + libraryLoader.getName());

        PackedInputStream library = findLibraryFor(loader);
        if (library == null)
            throw new RuntimeException("Can't find library " + loader.getName());


        File libPath = ExFactory.getContext().getCacheDir();
        libPath.mkdirs();
        // The temporary file is deleted in finally, whether loading succeeded or not.
        File libraryFileName = PackedInputStream.getTempFile(libPath);
        if (libraryFileName == null)
            throw new RuntimeException("Can't find location of library " + loader.getName());

        try {
            if (!library.extractTo(libraryFileName))
                throw new IOException("Unpack error");

            System.load(libraryFileName.getAbsolutePath());
            loadedClasses.put(libraryLoader, Boolean.TRUE);
        } catch (Exception e) {
            throw new RuntimeException("Can't extract " + libraryFileName.getAbsolutePath(), e);
        } finally {
            if (libraryFileName.exists())
                libraryFileName.delete();
        }
    }
}
