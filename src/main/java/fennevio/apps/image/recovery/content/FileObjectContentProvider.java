package fennevio.apps.image.recovery.content;

import android.net.Uri;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import fennevio.apps.undelete.provider.StorageFileProvider;
import fennevio.apps.undelete.storage.FileObject;

/**
 * Для доступа к содержимому файла изнутри.
 */

public final class FileObjectContentProvider extends StorageFileProvider {
    public static final Companion companion = new Companion(null);

    public static final String getBaseUri() {
        return baseUri;
    }

    public static final class Companion {
        private Companion(){
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getBaseUri() {
            return FileObjectContentProvider.getBaseUri();
        }

        public final Uri buildContentUri(FileObject file) {
            Intrinsics.checkParameterIsNotNull(file, "file");

            Uri localUri = Uri.parse(getBaseUri() + file.getIndex() + "/" + file.getFileName());
            Intrinsics.checkExpressionValueIsNotNull(localUri, "Uri.parse(\n          \"$C\u2026/${file.getFileName()}\")");
            return localUri;
        }

    }

    private static final String TAG = "FileObjectContentProvider";

     static {
        String str = "content://fennevio.apps.image.recovery.fs.content/";
        baseUri = str;
    }

    /**
     * The field has no initializer of its own, so the value set in the static block above is kept.
     */
    private static String baseUri;

}
