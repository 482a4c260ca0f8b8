/*
 * Shows a preview of one recovered or local file and lets the user save, share, upload or shred
 * it. onCreate reads the volume, a registry index and an optional parcelled LocalFileObject, from
 * saved state or the launch intent. It places a fragment from the injected StorageFragmentFactory
 * into the preview frame, or shows a "no preview" text. Save and the cloud uploads run only from
 * the onPurchased callback of showUnlockDialog. Saving copies the file on a thread pool, shows
 * restoreProgress while it runs, then reports the result with a toast.
 */
package fennevio.apps.undelete.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Parcelable
import android.support.v4.view.MenuItemCompat
import android.support.v7.view.ActionMode
import android.support.v7.widget.ShareActionProvider
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.github.johnpersano.supertoasts.library.SuperActivityToast
import com.trello.rxlifecycle2.android.ActivityEvent
import fennevio.apps.undelete.provider.UriResolver
import fennevio.apps.undelete.core.res.R
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.FileType
import fennevio.apps.undelete.storage.LocalFileObject
import fennevio.apps.undelete.storage.VolumeInfo
import fennevio.apps.undelete.ui.base.BaseActivity
import fennevio.apps.undelete.ui.base.StorageFragmentFactory
import fennevio.apps.undelete.ui.base.ProgressNotifier
import fennevio.apps.undelete.ui.base.RestoreHost
import fennevio.apps.undelete.ui.base.RestoreView
import fennevio.apps.undelete.ui.base.ShredController
import fennevio.apps.undelete.ui.base.UnlockHost
import fennevio.apps.undelete.ui.widgets.GrowingLayout
import fennevio.apps.undelete.ui.widgets.SmartUpdateFrame
import fennevio.apps.undelete.util.SyncListener
import fennevio.apps.undelete.util.StorageRegistry
import tiny.lib.ktx.core.asIntent
import tiny.lib.threads.PreferenceContext
import tiny.lib.misc.annotation.ClassName
import tiny.lib.misc.app.bindView
import uy.kohesive.injekt.Injekt
import uy.kohesive.injekt.api.get
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.properties.Delegates

@ClassName(name = "R.layout.preview_activity")
class PreviewActivity : BaseActivity(), UnlockHost, RestoreView, ShredController, RestoreHost {

	/**
	 * Set only in onCreate, once a file resolves; while it is null, the share intent is not built
	 * and the upload, shred and save actions do nothing.
	 */
	private var currentFile: FileObject? = null

	override val progress by bindView<GrowingLayout>()
	private val noPreviewText by bindView<TextView>()
	private val mainFrame by bindView<SmartUpdateFrame>()

	/**
	 * Reading this before it is set throws, so onCreate finishes and returns early when no volume
	 * extra is present.
	 */
	override var volume: VolumeInfo by Delegates.notNull()
	override var restoreProgress: ProgressNotifier by Delegates.notNull()
	override var shredProgress: ProgressNotifier by Delegates.notNull()

	/**
	 * Read from the "extra_shred_files" extra and used only to show or hide the shred menu item;
	 * it stays false when there are no extras.
	 */
	private var shredFiles = false

	override val abortFlag = AtomicBoolean(false)

	override var isProcessing = false

	override var isShredding = false

	// =========================================================================
	// = Base Activity Methods
	// =========================================================================
	override fun onCreate(savedInstanceState: Bundle?) {
		getWindow()?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
		super.onCreate(savedInstanceState)

		// Each notifier inflates its own unattached view, since attachToRoot is false;
		// restoreProgress's view joins the progress layout only while a save runs.
		restoreProgress = ProgressNotifier(getLayoutInflater().inflate(R.layout.progress_scan_progress, progress, false)!!, null)
		shredProgress = ProgressNotifier(getLayoutInflater().inflate(R.layout.progress_scan_progress, progress, false)!!, null)

		isProcessing = false
		isShredding = false
		shouldFinish = true

		supportActionBar?.apply {
			setDisplayHomeAsUpEnabled(true)
			setTitle(R.string.app_name_ab)
		}

		val layout = progress
		layout.setNeighbourView(mainFrame)

		noPreviewText?.setVisibility(View.GONE)

		// Saved state takes precedence over the intent, which works because onSaveInstanceState
		// writes the same "extra_volume" and index keys.
		val extras = savedInstanceState ?: getIntent()?.getExtras()

		shredFiles = if (extras != null) extras.getBoolean("extra_shred_files") else shredFiles

		// Without a volume the activity closes and returns at once, skipping the preview setup and
		// the interstitial counter.
		volume = (if (extras != null) extras.getParcelable<VolumeInfo>("extra_volume") else null) ?: run {
			finish()
			return
		}

		// -1 means no file: onSaveInstanceState writes it when currentFile is null, and a missing
		// key also yields it.
		val fileState = if (extras != null) extras.getInt(StorageRegistry.STORAGE_FILE_STATE_KEY, -1) else -1

		if (fileState == -1) noPreviewText?.setVisibility(View.VISIBLE)
		else {
			// A parcelled LocalFileObject under "generic_fo" wins; otherwise the index is resolved
			// through the registry, which may return null.
			var file = if (extras != null && extras.containsKey("generic_fo")) extras.getParcelable<LocalFileObject>("generic_fo") else StorageRegistry.getStorageRegistry().getFile(fileState)

			if (file != null) {
				currentFile = file

				// The last argument is "No" for a LocalFileObject and "Yes" for every other file
				// type.
				analyticsTracker.onFileFound(file.getFileType().name, FileType.CategoryLabels.categoryLabel(file.getFileType().category), if (file is LocalFileObject) "No" else "Yes")

				supportActionBar?.setSubtitle(file.getDisplayName())

				// The fragment gets the same index and, for local files, the same parcel, so it
				// can resolve the file the same way this activity did.
				val fragmentParams = Bundle().apply { putInt(StorageRegistry.STORAGE_FILE_STATE_KEY, fileState) }

				if (file is LocalFileObject) {
					fragmentParams.putParcelable("generic_fo", file)
				}

				val frag = previewFragmentProvider.create(file)

				if (frag != null) {
					frag.setArguments(fragmentParams)
					supportFragmentManager.beginTransaction().replace(R.id.previewFrame, frag).commit()
					// Rebuilds the menu now that currentFile is set, so the share items reflect
					// the file.
					supportInvalidateOptionsMenu()
				} else {
					noPreviewText?.setVisibility(View.VISIBLE)
				}
			} else {
				noPreviewText?.setVisibility(View.VISIBLE)
			}
		}
		// The first two previews are opened without an interstitial
		if (activityCount >= 2) adsPresenter.showInterstitial(this@PreviewActivity, this, ActivityEvent.DESTROY)
			else activityCount += 1
	}

	override fun onSaveInstanceState(outState: Bundle) {
		super.onSaveInstanceState(outState)
		outState.putParcelable("extra_volume", volume)
		// Stores -1 when no file was resolved, so a recreated activity shows the "no preview" text
		// again.
		outState.putInt(StorageRegistry.STORAGE_FILE_STATE_KEY, currentFile?.getIndex() ?: -1)
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		getMenuInflater().inflate(R.menu.preview_activity, menu)

		menu?.let { m -> m.findItem(R.id.menu_item_shred)?.setVisible(shredFiles) }
		menu?.apply {
			val item = findItem(R.id.menu_item_share_data)
			if (item != null) {
				// The intent grants read permission on the content URI so the receiving app can
				// open it; the cast selects the Parcelable overload of putExtra for EXTRA_STREAM.
				currentFile?.let {
					val uri = contentUriProvider.toUri(it)
					val sP = MenuItemCompat.getActionProvider(item)
					val shareIntent = Intent(Intent.ACTION_SEND)
					if (sP is ShareActionProvider) {
						sP.setShareHistoryFileName(ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME)
						sP.setShareIntent(shareIntent.setType(it.getMimeType()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION).putExtra(Intent.EXTRA_STREAM, uri as Parcelable))
					}
				}
			}
		}

		return super.onCreateOptionsMenu(menu)
	}

	override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
		// Local files get neither share item. For other files, the real share item shows when the
		// category is 1 or the user is premium, and the fake item shows otherwise. Example: a
		// non-premium user previewing a category 2 file sees only share_fake.
		val hideShareMenus = currentFile is LocalFileObject

		if (!hideShareMenus) {
			val canShareData = (currentFile?.getFileType()?.let { it.category == 1 } ?: false) || prefs.isPremium()

			menu?.findItem(R.id.menu_item_share_data)?.setVisible(canShareData)
			menu?.findItem(R.id.menu_item_share_fake)?.setVisible(!canShareData)
		} else {
			menu?.findItem(R.id.menu_item_share_data)?.setVisible(false)
			menu?.findItem(R.id.menu_item_share_fake)?.setVisible(false)
		}

		return super.onPrepareOptionsMenu(menu)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {

		when (item.getItemId()) {

			R.id.menu_item_save -> {
				 saveCurrentFile()
			}
			R.id.menu_item_share_fake -> {
				// No onPurchased is passed here, so unlocking from the fake share item does not
				// share anything by itself.
				showUnlockDialog(this,
						rewardCallback    = this::rewardCallback,
						showRewardOption  = true,
						rewardAvailable   = prefs.isRewardAvailable())
			}
			R.id.menu_item_upload_gdrive -> {
				uploadCurrentToDrive()
			}
			R.id.menu_item_upload_dropbox -> {
				uploadCurrentToDropbox()
			}
			R.id.menu_item_shred -> {
				shredCurrentFile()
			}
			else -> return super.onOptionsItemSelected(item)
		}

		return true
	}

	private fun shredCurrentFile() {
		// Stops a second confirmation from opening while a shred is already running.
		if (isShredding) return
		val file = currentFile ?: return

		// Once the shred is confirmed and done, RESULT_OK goes back to the caller and the preview
		// closes.
		confirmShred(listOf(file)) {
			setResult(Activity.RESULT_OK)
			finish()
		}
	}

	fun uploadCurrentToDrive() {
		val file = currentFile ?: return
		// The upload starts only from onPurchased, so dismissing the dialog uploads nothing.
		showUnlockDialog(this,
				rewardCallback    = this::rewardCallback,
				showRewardOption  = true,
				rewardAvailable   = prefs.isRewardAvailable(),
				onPurchased       = { restoreFilesFromDrive(mutableListOf(file)) })
	}

	fun uploadCurrentToDropbox() {
		val file = currentFile ?: return
		showUnlockDialog(this,
						 rewardCallback    = this::rewardCallback,
						 showRewardOption  = true,
						 rewardAvailable   = prefs.isRewardAvailable(),
						 onPurchased       = { uploadFilesToDropbox(mutableListOf(file)) })
	}

	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return true
	}

	fun saveCurrentFile() {
			showUnlockDialog(this,
					 rewardCallback    = this::rewardCallback,
					 showRewardOption  = true,
					 rewardAvailable   = prefs.isRewardAvailable(),
					 onPurchased       = {
						 pickRestoreFolder(this, currentFile, volume) {
							 // currentFile is read again inside the callback, after the folder has
							 // been picked.
							 val file = currentFile
							 if (file != null) {
								 isProcessing = true
								 progress.addView(restoreProgress.view)
								 // The copy runs off the UI thread. The result of mkdirs is
								 // ignored; a failure shows up as restoreFile returning false.
								 PreferenceContext.instance.threadPools.execute {
									 val dir = File(StorageRegistry.getStorageRegistry().resolvePath(it))
									 dir.mkdirs()
									 val target = File(dir, file.getFileName())
									 analyticsTracker.onFileCopied(file.getFileType().name, FileType.CategoryLabels.categoryLabel(file.getFileType().category), if (file is LocalFileObject) "no" else "yes")
									 onRestoreFinished(StorageRegistry.getStorageRegistry().restoreFile(file, target, abortFlag2, restoreProgress), dir)
									 // Tells the media scanner about the new file so media apps
									 // can list it. The completion listener ignores its result.
									 MediaScannerConnection.scanFile(this, arrayOf(target.absolutePath ?: ""), null) { _, _ -> }
									 // The view is removed on the UI thread, while isProcessing is
									 // cleared straight away on the worker thread.
									 runOnUiThread { progress.removeView(restoreProgress.view) }
									 isProcessing = false
									 onFilesRestored(this)
								 }
							 }
						 }
					 })
	}

	/**
	 * Called from the worker thread, so both toasts are posted with runOnUiThread. The success
	 * toast's button gets a Bundle token holding the folder path, which it opens in
	 * FSListActivity.
	 */
	fun onRestoreFinished(success: Boolean, dir: File) {
		val dirPath = dir.absolutePath!!
		runOnUiThread {
			if (success) {
				SuperActivityToast.create(this, 2)
						.setOnButtonClickListener("brs-sv-2",
								Bundle().apply { putString("dir", dirPath) },
								SuperActivityToast.OnButtonClickListener { _, token ->
									startActivity(FSListActivity.createIntent((token as Bundle).getString("dir")))
								})
						.setButtonText(getString(R.string.view))
						.setText(getString(R.string.toast_text_restore_success_multiple))
						.setDuration(3500)
						.setFrame(2)
						.show()
			} else {
				SuperActivityToast.create(this, 1)
					.setText(getString(R.string.toast_text_restore_error_multiple))
					.setDuration(3500)
					.setFrame(2)
					.show()
			}
		}
	}

	override fun onBackPressed() {
		shouldFinish = false
		// Back leaves only when both canLeave and hasNoPendingWork return true; otherwise the
		// activity stays open.
		if (canLeave() && hasNoPendingWork()) super.onBackPressed()
	}

	override fun onEvent(event: String, args: Array<Any?>?) {
		super.onEvent(event, args)

		when (event) {
			"ADS_CONFIG_CHANGED" -> {
				// An ads configuration change rebuilds the options menu.
				invalidateOptionsMenu()
			}
		}
	}

	override fun openFolder(folder: String) {
		context.startActivity(FSListActivity.createIntent(folder))
	}

	// =========================================================================
	// = General
	// =========================================================================
	override val context: Context get() = this
	/**
	 * No action mode is ever active on this screen.
	 */
	override val actionMode: ActionMode? get() = null
	override val abortFlag2 = AtomicBoolean(false)

	private var shouldFinish = true

	companion object {
		/**
		 * Lives in the companion, so the count is shared by every preview opened in the same
		 * process and starts again at zero with a new process.
		 */
		private var activityCount = 0

		/**
		 * A null volume is accepted here but makes onCreate finish at once. The "generic_fo" extra
		 * is added only for local files, so other files are found by index.
		 */
		fun createIntent(file: FileObject, volume: VolumeInfo?, shredFiles: Boolean = false): Intent =
				PreviewActivity::class.java.asIntent()
						.putExtra(StorageRegistry.STORAGE_FILE_STATE_KEY, file.getIndex())
						.putExtra("extra_volume", volume)
						.putExtra("extra_shred_files", shredFiles)
						.apply {
							if (file is LocalFileObject) {
								putExtra("generic_fo", file)
							}
						}
	}

	override fun onDestroy() {
		super.onDestroy()
	}

	// =========================================================================
	// = Delegate Helpers
	// =========================================================================

	override val analyticsTracker: SyncListener by lazy { Injekt.get<SyncListener>() }
	/**
	 * Resolved through Injekt only on first use, so the bindings must be registered before then.
	 */
	private val previewFragmentProvider: StorageFragmentFactory by lazy { Injekt.get<StorageFragmentFactory>() }
	private val contentUriProvider: UriResolver by lazy { Injekt.get<UriResolver>() }


}
