package fennevio.apps.undelete.storage.deep.analyzers;

import android.content.Context;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.annotations.ProvidesTypes;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import tiny.lib.misc.annotation.marker.LoggedMarker;

/**
 * Abstract file analysis.<br>
 * Subclasses declare the {@link FileType file types} they handle with {@link ProvidesTypes}.
 */
@LoggedMarker
public abstract class FileAnalyzer {

    private FileType[] types;
    private Context    context;

    /**
     * Collects ProvidesTypes values from this class up through its superclasses, stopping before
     * FileAnalyzer itself. The most-derived class's types come first, and duplicates are kept.
     */
    public FileAnalyzer(Context c) {
        Class clazz = this.getClass();
        ArrayList<FileType> arr = new ArrayList<FileType>();
        while (clazz != null && clazz != FileAnalyzer.class) {
            ProvidesTypes types = (ProvidesTypes) clazz.getAnnotation(ProvidesTypes.class);
            if (types != null) {
                FileType[] typesRef = types.value();
                for (FileType type : typesRef)
                    arr.add(type);
            }
            clazz = clazz.getSuperclass();
        }
        this.types = arr.toArray(new FileType[arr.size()]);
        this.context = c;
    }

    /**
     * A null array means no filter and matches every analyzer. An empty array matches none.
     */
    public boolean matchesOrdinal(int[] typeOrdinals) {
        if (null == typeOrdinals) return true;
        for (int ordinal : typeOrdinals)
            for (FileType type : types)
                if (ordinal == type.ordinal()) return true;
        return false;
    }

    /**
     * Scan for header ONLY.<br/>
     * This method should be cheap and not perform any decoding/content analysis.
     *
     * @param fileobj   The {@link FileObject} that receives the detected {@link FileType type}.
     * @param buffer    The data being scanned.
     * @param sigOffset The location in the buffer to check for the signature.
     * @return true if the header or signature matches the file type; false if not.
     */
    public abstract boolean checkHeader(FileObject fileobj, byte[] buffer, int sigOffset);

    /**
     * Returns false when the pattern would run past the end of the buffer. Callers can therefore
     * test offsets near the end without their own bounds check.
     */
    protected boolean matchesAt(byte[] pattern, byte[] buffer, int signatureOffset) {
        if (buffer.length < pattern.length + signatureOffset) {
            return false;
        }
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i] != buffer[i + signatureOffset]) return false;
        }
        return true;
    }

    /**
     * A null priority accepts any type. An empty array accepts none.
     */
    public final boolean matchesType(FileType type, int[] priority) {

        if (null == priority) return true;

        for (int ordinal : priority)
            for (FileType typeRef : types)
                if (ordinal == type.ordinal() && sameType(type, typeRef)) return true;
        return false;
    }

    /**
     * Matches a file type against one of the supported file types.
     *
     * @param sourceType - the filetype to test
     * @param having     the fileType we're testing <b>against</b>
     * @return boolean - match or not
     */
    protected boolean sameType(FileType sourceType, FileType having) {
        // Identity comparison is exact for enum constants. Overriding this changes what
        // matchesType accepts.
        return sourceType == having;
    }

    /**
     * @return the supported {@link FileType} values.
     */
    public FileType[] getTypes() {
        // Returns the internal array itself. Changing its elements changes what matchesOrdinal and
        // matchesType see.
        return types;
    }

    /**
     * Scan and analyze the file data.
     *
     * @param fileobj The {@link FileObject} to scan.
     * @return true if the file data matches the {@link FileType file type}, false otherwise.
     */
    public abstract boolean scan(FileObject fileobj, byte[] buffer, int offset) throws InterruptedException, ExecutionException;
}
