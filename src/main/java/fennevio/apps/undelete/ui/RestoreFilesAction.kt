/*
 * Copies a list of file objects into a target folder while driving a progress view, then reports
 * the outcome. Each UI step runs inline on the UI thread and otherwise is wrapped in a Runnable
 * (ShowInitialProgress, UpdateRestoreProgress, ReportFailure or a Hide handler) and posted through
 * ExFactory. Files are copied one at a time through StorageRegistry, sharing the view's
 * abortFlag2, and the copied paths go to the media scanner. For a non-null list, both normal
 * completion and a thrown Throwable hide the progress, reset abortFlag2 and isProcessing, and call
 * onFilesRestored.
 */
package fennevio.apps.undelete.ui

import android.media.MediaScannerConnection
import fennevio.apps.undelete.config.res.Resources2.StringIds
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.FileType
import fennevio.apps.undelete.storage.LocalFileObject
import fennevio.apps.undelete.util.StorageRegistry
import tiny.lib.async.Diagnostics
import tiny.lib.misc.ExFactory
import tiny.lib.threads.PreferenceContext
import fennevio.apps.undelete.ui.base.RestoreView
import java.io.File

class RestoreFilesAction(private val context: RestoreView, private val list: List<FileObject?>?, private val folder: File) :
    () -> Unit {

    /**
     * Compares the current thread with ExFactory's UI thread; every UI step below branches on
     * this.
     */
    private fun isUiThread(): Boolean = Thread.currentThread() == ExFactory.getUiThread()

    override fun invoke() {
        restoreFiles()
    }

    fun restoreFiles() {
        // A null list skips everything except the final isProcessing reset; null entries inside a
        // non-null list are skipped but still count toward list.size in the status text.
        if (list != null) {
            if (isUiThread()) {
                context.progress.addView(context.restoreProgress.getView())
                context.restoreProgress.updateProgressTitleEta(-1,
                    StringIds.message_initializing,
                    context.context.getString(StringIds.restore_files_progress, 1, list.size))
                context.restoreProgress.setTitleResource(StringIds.message_initializing)
            } else {
                ExFactory.post(ShowInitialProgress(context, list))
            }

            // Set when an Exception is caught, so the end picks HideProgressOnCancel, which only
            // removes the progress view because the failure result was already shown.
            var err = false
            // The outer catch takes any Throwable the inner Exception catch lets through, so
            // cleanup runs before it is rethrown.
            try {
                try {
                    folder.mkdirs()

                    val copiedPaths = ArrayList<String>()

                    // Reports the count plus the first entry's type, category label and whether it
                    // is local; for an empty list or a null first entry it falls back to "unknown"
                    // and category 0.
                    context.analyticsTracker.onFileResult(
                        list.size,
                        list.firstOrNull()?.fileType?.name ?: "unknown",
                        FileType.CategoryLabels.categoryLabel(list.firstOrNull()?.fileType?.category ?: 0),
                        if (list.firstOrNull() is LocalFileObject) "no" else "yes")

                    for (index in list.indices) {
                        val fileObject = list[index]

                        if (fileObject != null) {

                            if (isUiThread()) {
                                context.restoreProgress.setStatus(context.context.getString(StringIds.restore_files_progress, index + 1, list.size))
                            } else {
                                ExFactory.post(UpdateRestoreProgress(index, context, list, copiedPaths))
                            }

                            val target = java.io.File(folder, fileObject.fileName)
                            // The path is recorded before copying, but the scanner receives the
                            // list only if the loop finishes without an exception.
                            copiedPaths.add(target.absolutePath ?: "")

                            StorageRegistry.instance.copyTo(fileObject, target, context.abortFlag2, context.restoreProgress, false)
                        }

                        // An abort stops the copying; the files not reached are left out.
                        if (context.abortFlag2.get()) break
                    }

                    // Show new files in media gallery
                    MediaScannerConnection.scanFile(context.context,
                        copiedPaths.toTypedArray(),
                        null,
                        EmptyScanCompletedListener)

                } catch (e: Exception) {
                    // The failure result is shown here at once, either inline or through
                    // ReportFailure.
                    err = true
                    Diagnostics.log(context, "Restore", e)

                    if (isUiThread()) {
                        context.showRestoreResult(context.context, false, folder)
                    } else {
                        ExFactory.post(ReportFailure(context, folder))
                    }
                }
            } catch (t: Throwable) {
                // Read before the reset below, so HideProgressOnError shows the failure only when
                // no abort was requested.
                val aborted = context.abortFlag2.get()


                val handler = HideProgressOnError(
                    context,
                    aborted,
                    folder)

                if (isUiThread()) {
                    handler.run()
                } else {
                    ExFactory.post(handler)
                }

                // Shared state is reset before rethrowing, so a later restore starts with a
                // cleared abort flag.
                context.abortFlag2.set(false)
                context.isProcessing = false
                context.onFilesRestored(context.context)
                throw t
            }

            // Example: with 3 files and an abort after the first copy, the loop breaks, one path
            // is scanned, and HideProgressAndNotify skips the success result because the flag is
            // still set here.
            val abortFlagValue = context.abortFlag2.get()


            val handler = if (err) {
                HideProgressOnCancel(
                    context,
                    abortFlagValue,
                    folder)
            } else {
                HideProgressAndNotify(
                    context,
                    abortFlagValue,
                    folder)
            }

            if (isUiThread()) {
                handler.run()
            } else {
                ExFactory.post(handler)
            }

            // Cleared only after the handler has captured its value, so the next run starts
            // un-aborted.
            context.abortFlag2.set(false)
            context.isProcessing = false
            context.onFilesRestored(context.context)
        }
        // Reached on the null-list path as well as after normal completion.
        context.isProcessing = false
    }
}
