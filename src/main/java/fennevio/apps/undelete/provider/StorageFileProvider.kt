/*
 * Exposes the files listed in StorageRegistry through a read-only content provider. Each URI is
 * resolved by findFileByUri, which reads the second-to-last path segment as an index into the
 * registry's file list. query, getType and openFile all go through that lookup. query fills only
 * the display name and size columns. openFile returns a read-only descriptor on the file itself
 * when it can be read directly, or else on a temporary copy that is deleted once the descriptor is
 * closed.
 */
package fennevio.apps.undelete.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.LocalFileObject
import fennevio.apps.undelete.util.StorageRegistry
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import tiny.lib.async.Diagnostics
import tiny.lib.log.Log2
import tiny.lib.misc.ExApplication
import tiny.lib.misc.blob.ExExecutor

abstract class StorageFileProvider : ContentProvider() {


    override fun onCreate(): Boolean {
        // context!! throws if the provider has no context yet, which would make onCreate fail
        // instead of returning true.
        ExApplication.init(context!!)
        if (Log2.enabled) Diagnostics.debug(this, "created", null)
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? {

        // When no projection is given, the cursor gets the display name and size columns. Any
        // other requested column gets no value in the row.
        val columns = projection ?: arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)
        // The cursor always holds exactly one row, even when no file matches the URI.
        val cursor = MatrixCursor(columns, 1)
        val row = cursor.newRow()

        if (Log2.enabled) Diagnostics.debug(this, "query: uri = $uri, projection = $projection, selection = $selection", null)

        val file = findFileByUri(uri)

        columns.forEach {
            when (it) {
                // The name comes from the URI, not the file object. For ".../3/photo.jpg" the name
                // is "photo.jpg", whatever the registry's file is called.
                OpenableColumns.DISPLAY_NAME -> row.add(uri.lastPathSegment)
                // An unknown URI still gives a row, with size 0.
                OpenableColumns.SIZE -> row.add(file?.size2 ?: 0)
            }
        }

        return cursor
    }

    override fun getType(uri: Uri): String? {
        // An unresolved URI gives an empty string rather than null.
        return findFileByUri(uri)?.mimeType ?: ""
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? {
        if (Log2.enabled) Diagnostics.debug(this, "open file request: $uri. mode: $mode", null)
        // The requested mode is only logged. When the URI doesn't resolve, the result is null
        // instead of an exception.
        return findFileByUri(uri)?.let {
            openFileDescriptor(this.context!!, it)
        }
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        // The provider is read-only, so every write call throws.
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        throw UnsupportedOperationException()
    }

    companion object {

        fun findFileByUri(uri: Uri): FileObject? {

            uri.pathSegments?.let { pathSegments ->
                if (pathSegments.size > 1) {
                    // For ".../5/name.jpg" the index is 5. A segment that isn't a number throws
                    // NumberFormatException outside the try block, so the exception reaches the
                    // caller.
                    val index = pathSegments[pathSegments.size - 2].toInt()

                    if (Log2.enabled) Diagnostics.debug(this, "Trying to get file with index $index", null)

                    // A negative index passes this check, but the lookup then throws inside the
                    // try block. That exception is swallowed, and the method falls through to the
                    // not-found path.
                    if (StorageRegistry.instance.files.size > index) {
                        try {
                            val file = StorageRegistry.instance.files[index]
                            if (Log2.enabled) Diagnostics.debug(this, "Found file ${file?.fileName} for uri $uri", null)
                            return file
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            // This error is logged even when Log2 is disabled, unlike the debug messages.
            Diagnostics.error(this, "File not found for uri '$uri'!")
            return null
        }


        @Throws(FileNotFoundException::class)
        fun openFileDescriptor(context: Context, file: FileObject): ParcelFileDescriptor {

            // First check if file is direct accessible
            val ext = file.fileType.extension.lowercase()
            // resolvePath gets the lowercased extension, while the temp copy's suffix below uses
            // the extension as it stands.
            val directFile = if (file is LocalFileObject) file.file else File(file.resolvePath(ext))
            if (directFile.exists() && directFile.canRead()) {
                // The descriptor is read-only whatever mode the caller asked for.
                return ParcelFileDescriptor.open(directFile, ParcelFileDescriptor.MODE_READ_ONLY)
            }

            // Else copy the file into our own files dir and share the copy
            val cacheDir = File(context.filesDir, "temp/share")
            // use closes the source stream once the copy is made. The returned descriptor refers
            // only to the cached copy.
            return file.openStream(StorageRegistry.instance.source).use { input ->
                cacheDir.mkdirs()
                // createTempFile gives each share its own name inside temp/share, so two shares of
                // the same file never overwrite each other.
                val cacheFile = File.createTempFile("shared", ".${file.fileType.extension}", cacheDir)
                FileOutputStream(cacheFile).use { out ->
                    input.copyTo(out)
                    // The copy is flushed and closed before the descriptor is opened on it, so
                    // readers see the whole file.
                    out.flush()
                }

                // The copy is deleted once the descriptor is closed
                ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.MODE_READ_ONLY, Handler(Looper.getMainLooper()),
                        ParcelFileDescriptor.OnCloseListener {
                            // The close callback runs on the main looper, and the delete is handed
                            // to ExExecutor instead of running there.
                            ExExecutor.submitCached(Runnable { cacheFile.delete() })
                        })
            }
        }
    }
}
