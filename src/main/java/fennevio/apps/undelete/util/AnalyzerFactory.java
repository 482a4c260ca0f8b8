/*
 * Contract for building a FileAnalyzer for a given FileType and Context, and for naming the types
 * an implementation supports.
 */
package fennevio.apps.undelete.util;

import android.content.Context;

import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.FileAnalyzer;

public interface AnalyzerFactory {
    public abstract fennevio.apps.undelete.storage.deep.analyzers.FileAnalyzer createAnalyzer(final Context context, final FileType fileType);

    public abstract String[] getSupportedTypes();
}
