/*
 * Restores found files for a screen that implements this interface, either by copying them into a
 * local folder or by uploading them one at a time to Google Drive or Dropbox. Most default methods
 * forward to RestoreActions, which moves work between the UI thread and a background pool. Local
 * restores and uploads share the host's abortFlag2 and isProcessing state: each run clears the
 * flag and sets isProcessing, and uploads check the flag before every file. Progress goes through
 * the host's restoreProgress notifier shown in its progress layout, and results end in a toast.
 */
package fennevio.apps.undelete.ui.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.widget.RatingBar
import android.widget.Toast
import com.github.johnpersano.supertoasts.library.SuperActivityToast
import fennevio.apps.image.recovery.R
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.LocalFileObject
import fennevio.apps.undelete.storage.VolumeInfo
import fennevio.apps.undelete.ui.FSListActivity
import fennevio.apps.undelete.ui.RestoreFilesAction
import fennevio.apps.undelete.util.DriveSync
import fennevio.apps.undelete.util.PushbackIterator
import fennevio.apps.undelete.util.StorageRegistry
import fennevio.apps.undelete.util.UploadHelperKt
import tiny.lib.misc.ExFactory
import tiny.lib.sync.DropboxManager
import tiny.lib.sync.GDriveSync
import tiny.lib.threads.DialogBuilders
import tiny.lib.threads.PreferenceContext
import java.io.File
import java.io.InputStream

/**
 * A screen that restores found files: into a folder the user picks (progress in its progress
 * panel, a result toast whose View opens the folder), to Google Drive or Dropbox, or exported.
 * The members with bodies are the restore itself; [RestoreActions] holds them for Java hosts.
 */
interface RestoreView : AbortableRestore, RestoreHost, UnlockHost {

    /**
     * The volume the found files come from; it seeds the folder picker and the default export
     * path.
     */
    val volume: VolumeInfo

    /** Shows folder in the folder browser. */
    fun openFolder(folder: String)

    /** Asks for the folder, then restores files into it. */
    fun restoreFiles(files: List<FileObject>) = RestoreActions.restoreFiles(this, files)

    /**
     * Uploads every file into the app's upload folder on Google Drive, with a progress panel and a
     * result toast.
     */
    fun uploadFilesToGdrive(files: List<FileObject>) = RestoreActions.uploadFilesToGdrive(this, files)

    fun restoreFilesFromDrive(files: List<FileObject>) = uploadFilesToGdrive(files)

    /**
     * Uploads every file into the upload folder on Dropbox, each under its own file name.
     */
    fun uploadFilesToDropbox(files: List<FileObject>) = RestoreActions.uploadFilesToDropbox(this, files)

    /** Restores list into the folder path, on the calling thread, with progress in progressHolder. */
    fun restoreToPath(list: List<FileObject>, path: String, progressHolder: ProgressNotifier) =
            RestoreActions.restoreToPath(this, list, path, progressHolder)

    /** Restores list into the folder named folder in path. */
    fun restoreToFolder(list: List<FileObject>, folder: String, path: String, progressHolder: ProgressNotifier) =
            RestoreActions.restoreToFolder(this, list, folder, path, progressHolder)

    /** Uploads the files one after another into the Drive folder folderId. */
    fun saveToFolder(files: PushbackIterator<FileObject>, folderId: String, start: (FileObject) -> Unit, end: (Boolean) -> Unit) =
            RestoreActions.saveToFolder(this, files, folderId, start, end)

    /** Uploads the files one after another into the Dropbox folder path. */
    fun saveToPath(files: PushbackIterator<FileObject>, path: String, start: (FileObject) -> Unit, end: (Boolean) -> Unit) =
            RestoreActions.saveToPath(this, files, path, start, end)

    /**
     * Deletes, on a pool thread, the files that are local, then toasts how many were removed.
     */
    fun purgeFiles(list: List<FileObject>) = RestoreActions.purgeFiles(this, list)

    fun exportFiles(context: Context, outPath: File, list: List<FileObject>) = RestoreActions.exportFiles(this, context, outPath, list)

    fun showRestoreInfo(context: Context) = RestoreActions.showRestoreInfo(this, context)

    fun showRestoreResult(context: Context, success: Boolean, dir: File) = RestoreActions.showRestoreResult(this, context, success, dir)

    /** After a restore: asks once how the user rates the app. */
    fun onFilesRestored(context: Context) = RestoreActions.onFilesRestored(this, context)

    /** True when no restore runs; otherwise asks whether to abort it and answers false. */
    fun canGoBack(): Boolean = AbortableRestore.AbortRestoreHelper.confirmAbort(this)

    /**
     * Leaving the screen follows the same rule as going back.
     */
    fun canLeave(): Boolean = canGoBack()

    /** Unlocks, asks for the folder, then exports list into it. */
    fun requestExport(list: List<FileObject>) = RestoreActions.requestExport(this, list)

    /**
     * Bodies of the interface's default methods as static functions for Java hosts. Each takes the
     * host as view and calls back through the interface, so a host's overrides, such as
     * restoreToPath, are still used.
     */
    object RestoreActions {

        // Runs block at once when already on the UI thread, otherwise posts it to run later; every
        // step here that touches views goes through it.
        private fun onUi(block: () -> Unit) {
            if (Thread.currentThread() == ExFactory.getUiThread()) block() else ExFactory.post(Runnable { block() })
        }

        private fun pool(block: () -> Unit) = PreferenceContext.instance.threadPools.execute(block)

        @JvmStatic
        fun restoreFiles(view: RestoreView, files: List<FileObject>) = onUi {
            // Must run on the UI thread because it shows the picker; the first file and the volume
            // choose the starting folder, and an empty list passes null.
            view.pickRestoreFolder(view.context as AdsConsentActivity, files.firstOrNull(), view.volume) { path ->
                view.actionMode?.finish()
                // The action mode closes before the copy starts, and the copy itself goes to the
                // pool because restoreToPath works on the calling thread; the picked path is
                // resolved by the storage registry first.
                pool { view.restoreToPath(files, StorageRegistry.instance.resolvePath(path), view.restoreProgress) }
            }
        }

        @JvmStatic
        fun restoreToPath(view: RestoreView, list: List<FileObject>, path: String, progressHolder: ProgressNotifier) {
            // Swapping in the caller's notifier makes the abort dialog's title change land on the
            // notifier this restore reports to.
            if (view.restoreProgress !== progressHolder) {
                view.restoreProgress = progressHolder
            }
            // An abort of an earlier restore must not stop this one.
            view.abortFlag2.set(false)
            // Set before the copy so that confirmAbort sees a running restore; this method never
            // clears it.
            view.isProcessing = true
            RestoreFilesAction(view, list, File(path)).restoreFiles()
        }

        // Joins folder under path and restores there: path /sdcard with folder Pics gives
        // /sdcard/Pics.
        @JvmStatic
        fun restoreToFolder(view: RestoreView, list: List<FileObject>, folder: String, path: String, progressHolder: ProgressNotifier) =
                view.restoreToPath(list, File(path, folder).path, progressHolder)

        // An export is a plain restore into outPath's absolute path, run on a pool thread with the
        // host's own notifier.
        @JvmStatic
        fun exportFiles(view: RestoreView, context: Context, outPath: File, list: List<FileObject>) =
                pool { view.restoreToPath(list, outPath.absolutePath, view.restoreProgress) }

        @JvmStatic
        fun requestExport(view: RestoreView, list: List<FileObject>) {
            // The host's context has to be an AdsConsentActivity, or this cast throws
            // ClassCastException.
            val activity = view.context as AdsConsentActivity
            // Only the onPurchased callback leads on to choosing a folder and exporting; the
            // chooser starts at the registry's default path for the first file (null for an empty
            // list) and the volume.
            view.showUnlockDialog(activity, rewardCallback = activity::rewardCallback, showRewardOption = true, onPurchased = {
                view.chooseRestorePath(activity, list.firstOrNull(), view.volume,
                        StorageRegistry.instance.getDefaultPath(list.firstOrNull(), view.volume)) { path ->
                    view.exportFiles(activity, File(path), list)
                }
            })
        }

        /** Deletes the files the list found in readable storage. */
        @JvmStatic
        fun purgeFiles(view: RestoreView, list: List<FileObject>) = pool {
            // Only LocalFileObject entries with a file are tried, and only deletes that return
            // true are counted: three local files where one delete fails, plus one non-local file,
            // count 2.
            val deleted = list.count { (it as? LocalFileObject)?.file?.delete() == true }
            // The toast and the action-mode finish need the UI thread, while the deletes above
            // stay on the pool.
            onUi {
                view.actionMode?.finish()
                Toast.makeText(view.context, view.context.getString(R.string.purge_done, deleted), Toast.LENGTH_LONG).show()
            }
        }

        @JvmStatic
        fun showRestoreInfo(view: RestoreView, context: Context) = onUi {
            // An information dialog with only an OK button, built on the UI thread.
            val dialog = DialogBuilders.AlertBuilder()
            dialog.setTitle(R.string.restoreFiles)
            dialog.setMessage(R.string.restore_info)
            dialog.setNegativeText(android.R.string.ok)
            dialog.create().show()
        }

        /** The result toast; after a success its View button opens dir in the folder browser. */
        @JvmStatic
        fun showRestoreResult(view: RestoreView, context: Context, success: Boolean, dir: File) {
            // The path is read once here; it travels in the button's Bundle under the key dir and
            // is read back on click, so the click handler needs only that string.
            val dirPath = dir.absolutePath
            onUi {
                if (success) {
                    SuperActivityToast.create(context, SuperActivityToast.TYPE_BUTTON)
                            .setOnButtonClickListener("brs-sv-2", Bundle().apply { putString("dir", dirPath) },
                                    SuperActivityToast.OnButtonClickListener { _, token ->
                                        view.openFolder((token as Bundle).getString("dir")!!)
                                    })
                            .setButtonText(context.getString(R.string.view))
                            .setText(context.getString(R.string.toast_text_restore_success_multiple))
                            .setDuration(3500)
                            .setFrame(2)
                            .show()
                } else {
                    SuperActivityToast.create(context, SuperActivityToast.TYPE_STANDARD)
                            .setText(context.getString(R.string.toast_text_restore_error_multiple))
                            .setDuration(3500)
                            .setFrame(2)
                            .show()
                }
            }
        }

        @JvmStatic
        fun onFilesRestored(view: RestoreView, context: Context) {
            val prefs = view.prefs
            // The rating dialog appears at most once: the preference is switched off before the
            // dialog is built, so a cancelled dialog does not return either.
            if (!prefs.getShowReviewDialog()) {
                return
            }
            prefs.setShowReviewDialog(false)
            onUi {
                // A five-star bar with whole-star steps; OK passes its value, such as 4.0, to the
                // analytics listener's onProgressChanged, while Cancel sends nothing.
                val rating = RatingBar(context)
                rating.numStars = 5
                rating.stepSize = 1f
                AlertDialog.Builder(context)
                        .setTitle(R.string.rate_app_title)
                        .setView(rating)
                        .setPositiveButton(android.R.string.ok) { _, _ -> view.analyticsTracker.onProgressChanged(rating.rating) }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
            }
        }

        // ---- uploads: a progress panel while they run, a toast at the end ----

        /** The data of a found file, read through the service (or the readable file itself). */
        private fun open(file: FileObject): InputStream = file.createReader(StorageRegistry.instance.accessorOf(file))

        // Prepares the shared state for an upload of count files and returns the per-file start
        // callback. The abort flag and isProcessing change at once on the caller's thread; the
        // progress panel, its maximum and the title for file 1 of count follow on the UI thread.
        private fun startUpload(view: RestoreView, count: Int): (FileObject) -> Unit {
            view.abortFlag2.set(false)
            view.isProcessing = true
            onUi {
                view.actionMode?.finish()
                view.progress.addView(view.restoreProgress.view)
                view.restoreProgress.setMax(count)
                view.restoreProgress.updateProgressTitleEta(-1, R.string.message_initializing,
                        view.context.getString(R.string.restore_files_progress, 1, count))
            }
            // index counts started files across calls of the returned lambda: the first file shows
            // progress 0 and 1 of count, the second 1 and 2 of count.
            var index = 0
            return { file ->
                val i = index++
                onUi {
                    view.restoreProgress.updateProgressStatusEta(i, view.context.getString(R.string.uploading_file, file.fileName),
                            view.context.getString(R.string.restore_files_progress, i + 1, count))
                }
            }
        }

        // Returns the finish callback: it removes the progress panel, clears isProcessing so
        // confirmAbort lets the user leave, and toasts success or error.
        private fun endUpload(view: RestoreView): (Boolean) -> Unit = { success ->
            onUi {
                view.progress.removeView(view.restoreProgress.view)
                view.isProcessing = false
                SuperActivityToast.create(view.context, SuperActivityToast.TYPE_STANDARD)
                        .setText(view.context.getString(if (success) R.string.toast_text_upload_success else R.string.toast_text_upload_error))
                        .setDuration(3500)
                        .setFrame(2)
                        .show()
            }
        }

        @JvmStatic
        fun uploadFilesToGdrive(view: RestoreView, files: List<FileObject>) {
            // start and end are made before the folder lookup, so the progress panel already shows
            // while the Drive folder is resolved.
            val start = startUpload(view, files.size)
            val end = endUpload(view)
            // Once the folder resolves, its id starts the chain of file uploads; an error on the
            // folder ends the run as failed.
            DriveSync.syncPath(GDriveSync.getInstance(), view.context.getString(R.string.upload_folder_name), null) { folder ->
                folder.setOnError { end(false) }
                folder.setOnFile { dir -> view.saveToFolder(PushbackIterator(files.iterator()), dir.id, start, end) }
            }
        }

        @JvmStatic
        fun saveToFolder(view: RestoreView, files: PushbackIterator<FileObject>, folderId: String, start: (FileObject) -> Unit, end: (Boolean) -> Unit) {
            // Uploads one file and chains the next from the success callback, so files go strictly
            // one after another with no loop. The abort flag is checked before each file: an abort
            // ends with false, running out of files ends with true. For files A and B: call 1
            // sends A, its onFile makes call 2 for B, and call 3 finds no next file and calls
            // end(true).
            if (view.abortFlag2.get() || !files.hasNext()) {
                end(!view.abortFlag2.get())
                return
            }
            val file = files.next()
            start(file)
            DriveSync.syncNamedFile(GDriveSync.getInstance(), file.fileName, folderId) { request ->
                request.setStreamSupplier { open(file) }
                request.setOnFile { view.saveToFolder(files, folderId, start, end) }
                // A failed file stops the chain; the files after it are not tried.
                request.setOnError { end(false) }
            }
        }

        // Dropbox needs no folder lookup: each file goes straight to a path under the upload
        // folder name.
        @JvmStatic
        fun uploadFilesToDropbox(view: RestoreView, files: List<FileObject>) =
                view.saveToPath(PushbackIterator(files.iterator()), view.context.getString(R.string.upload_folder_name),
                        startUpload(view, files.size), endUpload(view))

        @JvmStatic
        fun saveToPath(view: RestoreView, files: PushbackIterator<FileObject>, path: String, start: (FileObject) -> Unit, end: (Boolean) -> Unit) {
            // Same chain and abort rules as saveToFolder, but each file goes to path/fileName, so
            // folder Restored and file a.jpg give Restored/a.jpg, with its length taken from
            // size2.
            if (view.abortFlag2.get() || !files.hasNext()) {
                end(!view.abortFlag2.get())
                return
            }
            val file = files.next()
            start(file)
            UploadHelperKt.upload(DropboxManager.getInstance(), "$path/${file.fileName}") { request ->
                request.setStreamSupplier { open(file) }
                request.setLengthSupplier { file.size2 }
                request.setOnFinish { view.saveToPath(files, path, start, end) }
                request.setOnError { end(false) }
            }
        }
    }
}
