/*
 * Runs a recovery scan of one storage volume. The volume, scan flags and file-type ordinals come
 * from saved state or the launch intent, and onCreate then calls setupTabs before startScan,
 * because setupTabs creates scanProgress, which the scan task reads. The scan runs through runSafe
 * on a single-thread executor. Its progress callback updates the on-screen progress view and, at
 * most once a second, an ongoing notification that is posted only while `notifying` is set.
 * Leaving the screen either keeps the scan running or pauses the session, and onResume, onEvent
 * and the back/up confirmation read and change the same flags (scanning, isProcessing,
 * isShredding, the abort flags).
 */
package fennevio.apps.undelete.ui

import android.app.AlertDialog
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.support.v4.app.NotificationCompat
import android.support.v4.view.ViewPager
import android.support.v7.view.ActionMode
import android.text.format.DateUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import com.squareup.picasso.Picasso
import com.github.johnpersano.supertoasts.library.SuperActivityToast
import fennevio.apps.undelete.common.res.R
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.FileType
import fennevio.apps.undelete.storage.VolumeInfo
import fennevio.apps.undelete.storage.svc.session.ScanSession
import fennevio.apps.undelete.ui.base.BaseActivity
import fennevio.apps.undelete.ui.base.NotificationChannels
import fennevio.apps.undelete.ui.base.OperationResult
import fennevio.apps.undelete.ui.base.ProgressNotifier
import fennevio.apps.undelete.ui.base.RestoreHost
import fennevio.apps.undelete.ui.base.RestorePathHost
import fennevio.apps.undelete.ui.base.ShredHost
import fennevio.apps.undelete.ui.base.SuperscriptCounter
import fennevio.apps.undelete.ui.base.UnlockHost
import fennevio.apps.undelete.ui.fragments.FileListFragment
import fennevio.apps.undelete.ui.fragments.FiltersFragment
import fennevio.apps.undelete.ui.widgets.GrowingLayout
import fennevio.apps.undelete.ui.widgets.SmartUpdateFrame
import fennevio.apps.undelete.util.SyncListener
import fennevio.apps.undelete.util.AnalyzerFactory
import fennevio.apps.undelete.util.StorageRegistry
import fennevio.apps.undelete.util.UndeleteService
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.properties.Delegates
import tiny.lib.threads.PreferenceContext
import tiny.lib.threads.DialogBuilders.ChoiceBuilder
import tiny.lib.threads.DialogBuilders.AlertBuilder
import tiny.lib.ktx.core.toActivityPendingIntent
import tiny.lib.ktx.core.toServicePendingIntent
import tiny.lib.ktx.core.asIntent
import tiny.lib.log.Log2
import tiny.lib.misc.ExFactory
import tiny.lib.misc.annotation.ClassName
import tiny.lib.misc.app.TabPagerAdapter
import tiny.lib.misc.app.bindView
import tiny.lib.misc.blob.EventBus
import tiny.lib.views.viewpager.TitlePageIndicator

/**
 * The overridden properties below (progress, volume, actionMode, isProcessing, isShredding, the
 * abort flags, restoreProgress, shredProgress, context) implement members declared by BaseActivity
 * or the host interfaces this activity takes on.
 */
@ClassName(name = "R.layout.scan_activity")
class ScanActivity : BaseActivity(), UnlockHost, RestoreHost, ShredHost, RestorePathHost {
    /**
     * Holds the launch-intent builder and the tags shared by every instance; logTag is used both
     * for logging and as the wake lock tag.
     */
    companion object ScanLauncher {

        private const val TAG = "ScanActivity"

        val logTag = "undeleter:" + TAG

        val sortChangedEvent = "EVENT_SORT_CHANGED"

        /**
         * The extra keys written here are the same ones onCreate reads and onSaveInstanceState
         * writes. File types travel as their ordinals: a list of the types with ordinals 3 and 0
         * becomes intArrayOf(3, 0). A null list leaves the extra unset, so onCreate keeps its
         * empty default array.
         */
        fun createIntent(volume: VolumeInfo, deepScan: Boolean, shredFiles: Boolean, genericScan: Boolean, fileTypes: List<FileType>?): Intent =
                ScanActivity::class.java.asIntent()
                        .putExtra("extra_volume", volume)
                        .putExtra("extra_deep_scan", deepScan)
                        .putExtra("extra_generic_scan", genericScan)
                        .putExtra("extra_shred_files", shredFiles)
                        .putExtra("extra_file_types", fileTypes?.let { IntArray(it.size) { i -> fileTypes[i].ordinal } })
    }

    /**
     * Resolved from Injekt by its full generic type on first access, which happens in onCreate
     * when the scan-mode events are reported.
     */
    override val analyticsTracker: SyncListener by lazy {
        uy.kohesive.injekt.Injekt.getInstance<SyncListener>(object : uy.kohesive.injekt.api.FullTypeReference<SyncListener>() {}.type)
    }

    /**
     * Container for the scan, restore and shred progress views; each view is added while its
     * operation runs and removed when it ends.
     */
    override val progress: GrowingLayout by bindView()

    private val mainFrame: SmartUpdateFrame by bindView()

    private val pagerHeader: TitlePageIndicator by bindView()

    private val pager: ViewPager by bindView()

    /**
     * Assigned in setupTabs; reading it earlier throws IllegalStateException from the notNull
     * delegate.
     */
    private var pagerAdapter: TabPagerAdapter by Delegates.notNull()

    /**
     * One counter per tab, in the order addTab was called, which is also the pager's page order.
     */
    private val tabs = mutableListOf<SuperscriptCounter>()

    /**
     * A single thread, so a retry that runSafe submits always runs after the attempt that
     * scheduled it has finished. It is shut down in onDestroy.
     */
    private val scheduler = Executors.newSingleThreadExecutor()

    /**
     * Its supportedTypes are handed to openFileSystem each time a scan attempt opens the volume.
     */
    private val analyzersProvider: AnalyzerFactory by lazy {
        uy.kohesive.injekt.Injekt.getInstance<AnalyzerFactory>(object : uy.kohesive.injekt.api.FullTypeReference<AnalyzerFactory>() {}.type)
    }

    /**
     * True from restoreTo until the restore ends; while it is set, action modes are refused and
     * back/up asks to abort the restore.
     */
    override var isProcessing = false

    override var isShredding = false

    /**
     * Reset by restoreTo before each restore and set by abortScan; when abortScan is called a
     * second time while it is still set, the restore progress view is removed as well.
     */
    override val abortFlag2 = AtomicBoolean(false)

    /**
     * Set by abortShred, with the same two-call pattern as abortFlag2; nothing in this class
     * clears it.
     */
    override val abortFlag = AtomicBoolean(false)

    override var actionMode: ActionMode? = null

    override var volume: VolumeInfo by Delegates.notNull()

    /**
     * Time of the last back press that showed the exit prompt, measured on the elapsedRealtime
     * clock.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Created in setupTabs together with restoreProgress and shredProgress, each with its own
     * inflated view.
     */
    private var scanProgress: ProgressNotifier by Delegates.notNull()

    override var restoreProgress: ProgressNotifier by Delegates.notNull()

    override var shredProgress: ProgressNotifier by Delegates.notNull()

    /**
     * Replaced on each scan attempt after the previous session has been closed; it stays null if
     * the file system could not be opened.
     */
    private var scanSession: ScanSession? = null

    private var deepScan: Boolean = false

    private var shredFiles: Boolean = false

    private var genericScan: Boolean = false

    /**
     * FileType ordinals chosen for the scan; they decide which tabs exist and are passed to the
     * scan itself. An empty array means no category was chosen.
     */
    private var fileTypes = IntArray(0)

    override var inflateLayout = true

    /**
     * Set only when the user leaves during a scan and cleared in onResume; runSafe reads it to
     * decide whether an error dialog is shown now or kept for later.
     */
    var inBackground = false
        private set

    /**
     * An error dialog kept while the activity is in the background; onResume shows it and clears
     * it, and each runSafe attempt discards it when it starts.
     */
    var dialog: AlertDialog? = null

    /**
     * Gates every notificationManager.notify call. The builder is still updated while it is false,
     * so the notification is current as soon as the user leaves.
     */
    private var notifying = false

    /**
     * Decides whether leaving the screen keeps the scan running or pauses it. It is read from
     * prefs in onCreate and on ADS_CONFIG_CHANGED, and set true when a background resume event
     * arrives.
     */
    private var featuresUnlocked = false

    /**
     * Set true by the scan task before it opens the file system, and set false by stopScan and at
     * the end of every runSafe attempt.
     */
    private var scanning = false

    /**
     * A single action object added once to the builder in startScan; the three update methods then
     * reassign its icon, intent and title in place instead of adding another action.
     */
    private val notifyAction: NotificationCompat.Action by lazy(NONE) {
        val icon = PreferenceContext.instance.resolveId("R.drawable.ic_action_av_play")
        val title = getString(R.string.resume_in_background)
        val intent = Intent(context, UndeleteService::class.java).setAction(UndeleteService.ACTION_RESUME_SCAN_BACKGROUND)
        val pending = intent.toServicePendingIntent(context = this)

        NotificationCompat.Action(icon, title, pending)
    }

    /**
     * A partial wake lock that keeps the CPU running during a scan. It is null if the power
     * service is unavailable. Every acquire in the scan task is paired with a release in its
     * finally block, and onDestroy releases it if it is still held.
     */
    private val wakeLock: PowerManager.WakeLock? by lazy(NONE) {
        getSystemService(Context.POWER_SERVICE)?.let {
            (it as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag)
        }
    }

    private val notificationManager: NotificationManager by lazy(NONE) {
        getSystemService(Context.NOTIFICATION_SERVICE)!! as NotificationManager
    }

    /**
     * Reopens this activity with FLAG_ACTIVITY_SINGLE_TOP, so an instance already on top gets
     * onNewIntent instead of a new copy being created; the intent has no extras and uses request
     * code 0.
     */
    private val notifyIntent: PendingIntent by lazy(NONE) {
        val activity = ScanActivity::class.java.asIntent()
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        activity.toActivityPendingIntent(0, context = this)
    }

    /**
     * The notification channels are ensured before the builder is bound to the
     * "main_notifications" channel id.
     */
    private val notificationBuilder: NotificationCompat.Builder by lazy(NONE) {
        NotificationChannels.ensureChannels(this)
        NotificationCompat.Builder(this, "main_notifications")
    }

    override val context: Context
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            Picasso.setSingletonInstance(uy.kohesive.injekt.Injekt.getInstance<Picasso>(object : uy.kohesive.injekt.api.FullTypeReference<Picasso>() {}.type))
        } catch (e: IllegalStateException) {
            // Set by an earlier scan screen: the same DI singleton is already Picasso's.
        }

        pagerHeader.visibility = if (prefs.showTabHeader) View.VISIBLE else View.GONE
        // Marks the scan as not completed for this new screen before any scan work starts.
        prefs.setScanCompleted(false)
        progress.setNeighbourView(mainFrame)

        featuresUnlocked = prefs.backgroundScanUnlocked

        // A saved state takes priority over the launch intent. The volume, flags and file types are
        // saved, so after recreation the scan starts again with the same settings.
        val state = savedInstanceState ?: intent?.extras
        // Without a volume there is nothing to scan, so the else branch finishes the activity
        // without registering for events or building tabs.
        val extraVolume: VolumeInfo? = state?.getParcelable("extra_volume")

        if (extraVolume != null) {
            // Registers only the three events that onEvent handles, and only once a volume is
            // known.
            EventBus.register(this, true, "ADS_CONFIG_CHANGED", UndeleteService.ACTION_RESUME_SCAN_BACKGROUND, UndeleteService.ACTION_PAUSE_SCAN)

            prefs.setLastScanError(null)

            volume = extraVolume
            // Bundle.getBoolean returns false for a missing key, and state is non-null here, so a
            // missing flag reads as false; the elvis defaults only matter when state is null.
            deepScan = state?.getBoolean("extra_deep_scan", deepScan) ?: deepScan
            fileTypes = state?.getIntArray("extra_file_types") ?: fileTypes
            shredFiles = state?.getBoolean("extra_shred_files") ?: shredFiles
            genericScan = state?.getBoolean("extra_generic_scan") ?: genericScan

            try {
                // Each mode maps the ordinals to FileType, groups them by category label and
                // reports each distinct label once. For example, three types spread over two
                // categories produce two calls. Any Throwable here, including an ordinal outside
                // FileType.values(), is caught below, so reporting does not stop the scan from
                // starting.
                if (deepScan && fileTypes.isNotEmpty()) {
                    fileTypes.asSequence()
                            .map { FileType.values()[it] }
                            .groupBy { FileType.CategoryLabels.categoryLabel(it.category) }
                            .keys
                            .forEach { analyticsTracker.onFileSkipped(it) }
                }

                if (genericScan && fileTypes.isNotEmpty()) {
                    fileTypes.asSequence()
                            .map { FileType.values()[it] }
                            .groupBy { FileType.CategoryLabels.categoryLabel(it.category) }
                            .keys
                            .forEach { analyticsTracker.onFolderReady(it) }
                }

                if (shredFiles && fileTypes.isNotEmpty()) {
                    fileTypes.asSequence()
                            .map { FileType.values()[it] }
                            .groupBy { FileType.CategoryLabels.categoryLabel(it.category) }
                            .keys
                            .forEach { analyticsTracker.onMessage(it) }
                }

                // Only when no mode flag is set is the plain-scan call made instead.
                if (!deepScan && !shredFiles && !genericScan) {
                    analyticsTracker.onFinished()
                }
            } catch (e: Throwable) {

            }

            setupTabs(volume)

            startScan(volume)
        } else {
            finish()
        }
    }

    /**
     * Writes the same keys onCreate reads, so a recreated activity restarts the scan with the same
     * settings.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState?.putParcelable("extra_volume", volume)
        outState?.putBoolean("extra_deep_scan", deepScan)
        outState?.putBoolean("extra_generic_scan", genericScan)
        outState?.putBoolean("extra_shred_files", shredFiles)
        outState?.putIntArray("extra_file_types", fileTypes)
    }

    /**
     * Reached through the single-top activity intent that updateResumeNotification uses for
     * non-premium users. The unlock dialog is shown only while background scanning is still
     * locked; otherwise nothing happens here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.action == UndeleteService.ACTION_RESUME_SCAN_BACKGROUND && !prefs.backgroundScanUnlocked) {
            showUnlockDialog(this, titleRes = R.string.title_unlock_features, messageRes = R.string.message_unlock_background,
                    buttonRes = R.string.unlock, showRewardOption = false)
        }
    }

    // Runs the block right away on the main thread, otherwise posts it there.
    private inline fun runOnMainThread(crossinline block: () -> Unit) {
        if (Thread.currentThread() == ExFactory.getUiThread()) {
            block()
        } else {
            ExFactory.post(Runnable { block() })
        }
    }

    /**
     * Runs `run` on the scheduler and treats an exception as a failed result with the
     * unknown_error message. A failure is retried only while the activity is alive and `scanning`
     * is true. With the default retries = 3, the retries go 3, 2, 1, 0, so a failure that keeps
     * coming back runs four times before the error dialog appears. Errors are logged only when no
     * scan is running.
     */
    fun runSafe(scheduler: ExecutorService, retries: Int = 3, run: () -> OperationResult) {
        scheduler.submit(Runnable {
            // Drops any dialog kept from an earlier attempt, so only the newest failure can be
            // shown on resume.
            dialog = null
            var result: OperationResult
            try {
                result = run()
            } catch (e: Exception) {
                if (!isFinishing && !isDestroyed && !scanning) {
                    Log2.error(logTag, "runSafe", e)
                }
                result = OperationResult(false, getString(R.string.unknown_error), false)
            }

            // After stopScan has cleared `scanning`, a failed result is neither retried nor
            // reported.
            if (!result.success && !isFinishing && !isDestroyed && scanning) {
                if (retries > 0) {
                    runSafe(scheduler, retries - 1, run)
                } else {
                    runOnMainThread {
                        try {
                            val builder = AlertBuilder()
                            builder.setTitle(R.string.error)
                            builder.setMessageText(result.message)
                            // At this point retries is 0, so each Retry press gives exactly one
                            // more attempt before the dialog returns.
                            builder.setPositiveButton(R.string.retry) { runSafe(scheduler, retries, run) }
                            builder.setNegativeButton(R.string.close) { stopScan() }
                            val errorDialog = builder.create()
                            // In the background, the dialog is not shown now: a toast reports the
                            // error and the dialog is kept for onResume.
                            if (inBackground) {
                                Toast.makeText(this, getString(R.string.error) + ": " + result.message + "!", Toast.LENGTH_LONG).show()
                                dialog = errorDialog
                            } else {
                                errorDialog.show()
                            }
                        } catch (e: Exception) {
                            Log2.error(logTag, "safeCall", e)
                            Toast.makeText(this, getString(R.string.error) + ": " + result.message + "!", Toast.LENGTH_LONG).show()
                        }
                    }
                }
            } else {
                dialog = null
            }
            // Runs after every attempt, including one that has just queued a retry; the retried
            // scan task sets it back to true when it starts.
            scanning = false
        })
    }

    /**
     * The notification contents are set before the task starts but are posted only while
     * `notifying` is set.
     */
    private fun startScan(volume: VolumeInfo) {
        notificationBuilder.setContentTitle(getString(R.string.scan_paused))
        notificationBuilder.setSmallIcon(PreferenceContext.instance.resolveId("R.drawable.ic_app_notify"))
        notificationBuilder.setOngoing(true)
        notificationBuilder.setContentIntent(notifyIntent)
        notificationBuilder.addAction(notifyAction)

        // Uses runSafe's default of three retries, and the returned OperationResult decides
        // whether another attempt follows.
        runSafe(scheduler) {
            try {
                runOnMainThread {
                    progress.addView(scanProgress.view)
                    // Uses the same 0..10000 scale as the notification's setProgress; a progress
                    // value of -1 is the indeterminate state, as the notification code treats it.
                    scanProgress.setMax(10000)
                    scanProgress.updateProgressTitleStatus(-1, R.string.message_initializing, R.string.calculating)
                }
                Log2.debug(logTag, "Performing scan...")
                // Acquired on every attempt, and each acquire is balanced by the release in the
                // finally block, whether the attempt succeeds, fails or throws.
                wakeLock?.acquire()
                scanning = true
                Log2.debug(logTag, "Opening file system...")
                // Closes a session left by an earlier attempt before opening a new one.
                scanSession?.close()
                scanSession = StorageRegistry.instance.openFileSystem(volume, genericScan, analyzersProvider.supportedTypes)
                if (scanSession == null) {
                    // Returns from the lambda passed to runSafe; the finally block still removes
                    // the progress view and releases the wake lock.
                    return@runSafe OperationResult(false, "Can't open file system!", false)
                }
                val session = scanSession!!
                Log2.debug(logTag, "Scanning...")
                // Local to each attempt, so a retried scan posts its first update without waiting.
                var lastNotifyTime = 0L
                StorageRegistry.instance.mount(session)
                Log2.debug(logTag, "Mounted FS")

                val extraAnalyzers = ArrayList<Any>()
                // The shred analyzer is added only when shredding was requested; otherwise the
                // list is passed empty.
                if (shredFiles) {
                    extraAnalyzers.add(StorageRegistry.createShredAnalyzer())
                }

                // deepScan is passed both negated and as it is, and fileTypes is passed unchanged.
                // The callback receives a progress value and an optional message for each report.
                val result = StorageRegistry.instance.scan(session, !deepScan, deepScan, true, fileTypes, extraAnalyzers) { progressValue: Int, message: String? ->
                    try {
                        // An etaMillis of -1 means unknown and shows the calculating text;
                        // otherwise it is formatted from whole seconds, so 125000 ms becomes 125
                        // s, shown as "02:05".
                        val eta: String = if (scanProgress.etaMillis != -1L) {
                            DateUtils.formatElapsedTime(scanProgress.etaMillis / 1000L)
                        } else {
                            getString(R.string.calculating)
                        }

                        // A message brings a status line with the count of found items and the
                        // ETA; a null message falls back to the generic processing title.
                        if (message != null) {
                            val etaText = getString(R.string.count_items_found_eta,
                                    resources.getQuantityString(R.plurals.items_found_quantity,
                                            StorageRegistry.instance.files.size, StorageRegistry.instance.files.size),
                                    scanProgress.formatEta())
                            scanProgress.updateProgressStatusEta(progressValue, message, etaText)
                        } else {
                            scanProgress.updateProgressTitle(progressValue, R.string.message_processing, true)
                        }

                        if (scanSession?.isPaused == true) {
                            notificationBuilder.setContentTitle(getString(R.string.scan_paused))
                        } else {
                            notificationBuilder.setContentTitle(message)
                        }

                        val now = SystemClock.elapsedRealtime()
                        // Throttles notification updates to more than 1000 ms apart. With
                        // callbacks at 5000, 5400 and 6100 ms, updates happen at 5000 and 6100,
                        // because 6100 - 5000 = 1100. lastNotifyTime moves only when an update
                        // passes.
                        if (now - lastNotifyTime > 1000L) {
                            notificationBuilder.setContentText(getString(R.string.notify_scan, StorageRegistry.instance.files.size, eta))
                            notificationBuilder.setProgress(10000, progressValue, progressValue == -1)
                            if (notifying) {
                                notificationManager.notify(2, notificationBuilder.build()!!)
                            }
                            lastNotifyTime = now
                        }
                    } catch (e: Throwable) {
                        Log2.error(logTag, "onMessage()", e)
                    }
                }
                Log2.debug(logTag, "Completed scan: result: " + result.success)
                result
            } finally {
                Log2.debug(logTag, "Releasing locks...")
                runOnMainThread {
                    try {
                        progress.removeView(scanProgress.view)
                    } catch (e: Exception) {
                        Log2.error(logTag, "safeCall", e)
                    }
                }
                wakeLock?.release()
                runOnMainThread {
                    // Switches the notification to its finished state and turns the action into
                    // "show results"; it is posted only if the user is still away.
                    notificationBuilder.setContentTitle(getString(R.string.scan_complete))
                    notificationBuilder.setContentText(getString(R.string.notify_scan_no_eta, StorageRegistry.instance.files.size))
                    notificationBuilder.setOngoing(false)
                    notificationBuilder.setProgress(0, 0, false)
                    showResultsNotification()
                    if (notifying) {
                        notificationManager.notify(2, notificationBuilder.build()!!)
                    }
                }
                Log2.debug(logTag, "Completed.")
            }
        }
    }

    private fun setupTabs(volume: VolumeInfo) {
        supportActionBar?.let {
            it.setTitle(R.string.app_name_ab)
            it.subtitle = volume.name
            it.setDisplayHomeAsUpEnabled(true)
        }

        pagerAdapter = TabPagerAdapter(this, pager, null)
        pager.adapter = pagerAdapter

        // Clears the registry's categories and resets each category's change tracker before the
        // tabs attach new listeners to them.
        StorageRegistry.instance.resetCategories()
        StorageRegistry.instance.categories.let {
            for (i in 0..it.size() - 1) {
                it.valueAt(i).second.reset()
            }
        }

        val color = resources!!.getColor(R.color.action_bar_color)

        // The distinct category values of the chosen types. Types in categories 1, 1 and 4 give
        // {1, 4}, whose size is 2.
        val categories = fileTypes.map { FileType.values()[it] }.groupBy { it.category }.keys

        // Outside a deep scan every tab is added. In a deep scan, the All tab appears only for
        // more than one category, and each other tab only for its own category. With {1, 4}, the
        // tabs are All, then the tabs keyed 1 and 4, in the order written here.
        if (!deepScan || categories.size > 1) {
            addTab(0, SuperscriptCounter(this, getString(R.string.tab_all), color, null, 8, null))
        }

        if (!deepScan || categories.contains(1)) {
            addTab(1, SuperscriptCounter(this, getString(R.string.tab_images), color, null, 8, null))
        }

        if (!deepScan || categories.contains(4)) {
            addTab(4, SuperscriptCounter(this, getString(R.string.tab_video), color, null, 8, null))
        }

        if (!deepScan || categories.contains(2)) {
            addTab(2, SuperscriptCounter(this, getString(R.string.tab_audio), color, null, 8, null))
        }

        if (!deepScan || categories.contains(16)) {
            addTab(16, SuperscriptCounter(this, getString(R.string.tab_archives), color, null, 8, null))
        }

        if (!deepScan || categories.contains(8)) {
            addTab(8, SuperscriptCounter(this, getString(R.string.tab_documents), color, null, 8, null))
        }

        if (!deepScan || categories.contains(32)) {
            addTab(32, SuperscriptCounter(this, getString(R.string.tab_books), color, null, 8, null))
        }

        // Based on the number of categories, not the number of tabs. With no file types this is 0,
        // which ViewPager raises to its minimum of 1.
        pager.offscreenPageLimit = Math.min(3, categories.size)

        pagerHeader.setViewPager(pager)
        pagerHeader.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Changing page ends any open action mode, so a selection never carries over to
            // another tab.
            override fun onPageSelected(position: Int) {
                actionMode?.finish()
            }
        })

        // Each view is inflated without attaching it to `progress`; the matching operation adds
        // the view when it starts.
        scanProgress = ProgressNotifier(layoutInflater.inflate(R.layout.progress_scan_progress, progress, false)!!, null)
        restoreProgress = ProgressNotifier(layoutInflater.inflate(R.layout.progress_scan_progress, progress, false)!!, null)
        shredProgress = ProgressNotifier(layoutInflater.inflate(R.layout.progress_scan_progress, progress, false)!!, null)
    }

    /**
     * Adds a counter, a change listener and a FileListFragment page for one category key.
     */
    private fun addTab(category: Int, tab: SuperscriptCounter) {
        tabs.add(tab)

        // The file collection is fetched once, and the listener reads its current size on every
        // change. A missing category gives a count of 0.
        val files = StorageRegistry.instance.categories[category]?.first
        // The count update goes through runOnMainThread so the tab and header are touched only on the
        // main thread, whatever thread fires the change.
        StorageRegistry.instance.categories[category]?.second?.setListener(StorageRegistry.ChangeListener.create {
            runOnMainThread {
                tab.setCount(files?.size() ?: 0)
                pagerHeader.invalidate()
            }
        })

        val arguments = Bundle()
        arguments.putInt(FileListFragment.categoryKey, category)
        arguments.putBoolean("extra_shred_files", shredFiles)
        arguments.putParcelable("extra_volume", volume)
        // Each page gets its category key, the shred flag and the volume as fragment arguments.
        pagerAdapter.addFragmentClass(FileListFragment::class.java, arguments, tab)
    }

    /**
     * Leaves only when nothing is running; otherwise confirmAbortIfRunning has either closed the
     * action mode or shown an abort dialog.
     */
    override fun onSupportNavigateUp(): Boolean {
        return if (confirmAbortIfRunning()) {
            finish()
            true
        } else
            false
    }

    /**
     * Refuses action modes during a restore or a shred by returning null. Otherwise it wraps the
     * callback with `by callback` delegation, so only create and destroy are intercepted: they
     * track actionMode and show the shred item only when shredding was requested and the session
     * supports it.
     */
    override fun startSupportActionMode(callback: ActionMode.Callback): ActionMode? {
        return if (!isProcessing && !isShredding)
            super.startSupportActionMode(object : ActionMode.Callback by callback {
                override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                    actionMode = mode

                    val result = callback.onCreateActionMode(mode, menu)

                    menu?.findItem(R.id.menu_item_shred)?.isVisible = shredFiles && (scanSession?.supportsShred ?: false)

                    return result
                }

                override fun onDestroyActionMode(mode: ActionMode?) {
                    actionMode = null

                    callback.onDestroyActionMode(mode)
                }
            })
        else
            null
    }

    /**
     * Each cleanup step sits in its own try, so a failure in one does not skip the rest.
     * scheduler.shutdown lets a running task finish and only stops new tasks from being accepted.
     */
    override fun onDestroy() {
        try {
            if (scanning) {
                stopScan()
            }

            scanSession?.close()
        } catch (e: Exception) {

        }

        try {
            scanSession?.close()

            if (wakeLock?.isHeld == true)
                wakeLock?.release()
        } catch (e: Exception) {

        }

        try {
            if (wakeLock?.isHeld == true)
                wakeLock?.release()
        } catch (e: Exception) {

        }

        scheduler.shutdown()

        super.onDestroy()
    }

    fun abortScan() {
        // The first call only sets the flag and shows "aborting". A second call made after that
        // also drops the progress view and clears isProcessing.
        if (abortFlag2.get()) {
            isProcessing = false
            progress.removeView(restoreProgress.view)
        }

        restoreProgress.setTitleResource(R.string.message_aborting)
        abortFlag2.set(true)
    }

    /**
     * Works like abortScan, but for the shred flag and shred progress view: the first call only
     * marks aborting, and a second call also clears isShredding and removes the view.
     */
    fun abortShred() {
        if (abortFlag.get()) {
            isShredding = false
            progress.removeView(shredProgress.view)
        }

        shredProgress.setTitleResource(R.string.message_aborting)
        abortFlag.set(true)
    }

    /**
     * Clearing `scanning` here makes runSafe neither retry nor report the result of the scan that
     * is being aborted; the notification with id 2 is cancelled as well.
     */
    fun stopScan() {
        scanProgress.setTitleResource(R.string.message_aborting)
        notifying = false
        scanning = false
        notificationManager.cancel(2)
        StorageRegistry.instance.abort()
    }

    /**
     * Checks in priority order: an open action mode, then a restore, then a scan, then a shred. It
     * returns true only when none of these is active. In every other case it closes the action
     * mode or shows an abort dialog and returns false.
     */
    fun confirmAbortIfRunning(): Boolean {
        if (actionMode != null) {
            actionMode?.finish()
        } else if (isProcessing) {
            val builder = AlertBuilder()
            builder.setTitle(R.string.confirmAbort)
            builder.setMessage(R.string.abortRestore)
            builder.setPositiveButton(R.string.abort) { abortScan() }
            builder.setNegativeText(R.string.no)
            builder.create().show()
        } else if (scanning) {
            val builder = AlertBuilder()
            builder.setTitle(R.string.confirmAbort)
            builder.setMessage(R.string.abortScan)
            builder.setPositiveButton(R.string.abort) { stopScan() }
            builder.setNegativeText(R.string.no)
            builder.create().show()
        } else {
            if (!isShredding) {
                return true
            }
            val builder = AlertBuilder()
            builder.setTitle(R.string.confirmAbort)
            builder.setMessage(R.string.abortShred)
            builder.setPositiveButton(R.string.abort) { abortShred() }
            builder.setNegativeText(R.string.no)
            builder.create().show()
        }

        return false
    }

    /**
     * Leaving needs two presses within 3000 ms. Presses at 10000 and 12500 leave the screen;
     * presses at 10000 and 13500 show the prompt again and restart the window. Because
     * lastBackPressTime starts at 0, the first press shows the prompt.
     */
    override fun onBackPressed() {
        if (confirmAbortIfRunning()) {
            if (SystemClock.elapsedRealtime() - lastBackPressTime > 3 * 1000) {
                lastBackPressTime = SystemClock.elapsedRealtime()

                Toast.makeText(this, R.string.back_prompt, Toast.LENGTH_SHORT).show()
            } else {
                // Releases the registry and closes file systems on a shared background pool so the
                // main thread is not blocked; exceptions during closing are ignored.
                PreferenceContext.instance.threadPools.executor.submit(Runnable {
                    try {
                        StorageRegistry.instance.release()
                        scanSession?.close()
                        StorageRegistry.instance.fileSystems.closeAll()
                    } catch (e: Exception) {
                    }
                })

                super.onBackPressed()
            }
        }
    }

    /**
     * Acts only during a scan. `notifying` is set before the update so that the update call posts
     * the notification. With features unlocked, the scan keeps running with a pause action.
     * Otherwise the progress and session are paused and a resume action is shown.
     */
    override fun onUserLeaveHint() {
        if (scanning) {
            inBackground = true
            notifying = true
            if (featuresUnlocked) {
                updatePauseNotification()
            } else {
                scanProgress.pause()
                updateResumeNotification()

                scanSession?.pause()
            }
        }

        super.onUserLeaveHint()
    }

    /**
     * Shows any error dialog kept while away, stops posting, removes the notification and resumes
     * a paused session, whether it was paused on leaving or by a pause event.
     */
    override fun onResume() {
        super.onResume()

        inBackground = false
        dialog?.show()
        dialog = null
        notifying = false

        notificationManager.cancel(2)

        try {
            if (scanSession?.isPaused == true) {
                scanProgress.resume()
                scanSession?.resume()
            }
        } catch (e: Exception) {
            Log2.error(logTag, "Error", e)
        }
    }

    /**
     * The location picker runs on the main thread and is seeded with the first selected file; the
     * chosen location is resolved through the registry before the restore starts.
     */
    override fun restoreSelected(files: List<FileObject>?) {
        runOnMainThread {
            pickRestoreLocation(this, files?.get(0), volume) {
                actionMode?.finish()
                restoreTo(File(StorageRegistry.instance.resolvePath(it)), files)
            }
        }
    }

    /**
     * Clears abortFlag2 before marking the restore as running, then runs restore on the shared
     * pool with restoreProgress.
     */
    fun restoreTo(outPath: File, files: List<FileObject>?) {
        abortFlag2.set(false)
        isProcessing = true
        PreferenceContext.instance.threadPools.execute { restore(files, outPath.absolutePath, restoreProgress) }
    }

    /**
     * The passed context is ignored, and the call is forwarded to the single-argument form, which
     * uses this activity.
     */
    override fun showRestoreResult(context: Context, success: Boolean, dir: File) = showRestoreResult(success, dir)

    /**
     * On success, a toast with a View button opens the restored folder; the folder path travels in
     * the Bundle token, not in a captured variable. On failure, a plain error toast appears. Both
     * toasts last 3500 ms.
     */
    fun showRestoreResult(success: Boolean, dir: File) {
        val dirPath = dir.absolutePath!!

        runOnMainThread {
            if (success) {
                val toast = SuperActivityToast.create(context, 2)
                val arguments = Bundle()
                arguments.putString("dir", dirPath)
                toast.setOnButtonClickListener("brs-sv-2", arguments, SuperActivityToast.OnButtonClickListener { _, token ->
                    context.startActivity(FSListActivity.createIntent((token as Bundle).getString("dir")))
                }).setButtonText(getString(R.string.view))
                        .setText(context.getString(R.string.toast_text_restore_success_multiple))
                        .setDuration(3500)
                        .setFrame(2)
                        .show()
            } else {
                SuperActivityToast.create(context, 1)
                        .setText(context.getString(R.string.toast_text_restore_error_multiple))
                        .setDuration(3500)
                        .setFrame(2)
                        .show()
            }
        }
    }

    private fun showSortDialog() {
        val builder = ChoiceBuilder()
        builder.setTitle(R.string.title_sort)
        // The item order here (scan, size, type, date) is the order of indices that prefs.sortMode
        // selects from for the initial selection.
        builder.addItems(R.string.sort_item_by_scan, R.string.sort_item_by_size, R.string.sort_item_by_type, R.string.sort_item_by_date)
        builder.setInitialSelection(prefs.sortMode)
        builder.setButtons(R.string.descending, R.string.ascending, closure = DeleteConfirmClickHandler(builder, this))

        builder.create().show()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.scan_activity, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Re-evaluated after ADS_CONFIG_CHANGED, because onEvent calls invalidateOptionsMenu.
        menu?.findItem(R.id.menu_item_purchase)?.isVisible = prefs.canPurchase && !prefs.isPremium

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_purchase -> {
                prefs.purchase()
            }

            R.id.menu_item_about -> {
                startActivity(AboutActivity::class.java.asIntent())
            }

            R.id.menu_item_sort -> {
                showSortDialog()
            }

            R.id.menu_item_filters -> {
                // Any FiltersFragment already shown is removed in the same transaction before the
                // new one is shown, so at most one is present; addToBackStack lets Back pop the
                // transaction.
                supportFragmentManager?.beginTransaction()?.let { transaction ->
                    supportFragmentManager?.findFragmentByTag(FiltersFragment.tag)?.let { transaction.remove(it) }
                    transaction.addToBackStack(null)
                    FiltersFragment().apply {
                        arguments = Bundle().apply {
                            putBoolean("extra_shred_files", shredFiles)
                            putBoolean("extra_generic_scan", genericScan)
                        }
                    }.show(transaction, FiltersFragment.tag)
                }
            }

            R.id.menu_item_tips -> {
                val builder = AlertBuilder()
                builder.setCancelable(true)
                builder.setTitle(R.string.helpScanInterfaceTitle)
                builder.setMessage(R.string.helpScanInterfaceScreen)
                builder.setNeutralText(R.string.close)
                val tipsDialog = builder.create()
                tipsDialog.setCanceledOnTouchOutside(true)
                tipsDialog.show()
            }

            else -> return super.onOptionsItemSelected(item)
        }

        return true
    }

    override fun openFolder(folder: String) {
        context.startActivity(FSListActivity.createIntent(folder))
    }

    /**
     * Premium users get an action that sends the resume request straight to UndeleteService.
     * Others get an action that reopens this activity with the resume action, where onNewIntent
     * offers the unlock dialog. The notification is posted only while `notifying` is set.
     */
    private fun updateResumeNotification() {
        notifyAction.icon = PreferenceContext.instance.resolveId("R.drawable.ic_action_av_play")
        notifyAction.actionIntent = if (prefs.isPremium) {
            UndeleteService::class.java.asIntent(UndeleteService.ACTION_RESUME_SCAN_BACKGROUND).toServicePendingIntent(context = this)
        } else {
            val intent = ScanActivity::class.java.asIntent(UndeleteService.ACTION_RESUME_SCAN_BACKGROUND)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            intent.toActivityPendingIntent(context = this)
        }

        notifyAction.title = getString(R.string.resume_in_background)

        notificationBuilder.setContentTitle(getString(R.string.scan_paused))

        if (notifying)
            notificationManager.notify(2, notificationBuilder.build()!!)
    }

    /**
     * Turns the action into a pause request sent to UndeleteService, with the scanning title; the
     * notification is posted only while `notifying` is set.
     */
    private fun updatePauseNotification() {
        notifyAction.icon = PreferenceContext.instance.resolveId("R.drawable.ic_action_av_pause")
        val intent = Intent(context, UndeleteService::class.java).setAction(UndeleteService.ACTION_PAUSE_SCAN)
        notifyAction.actionIntent = intent.toServicePendingIntent(context = this)
        notifyAction.title = getString(R.string.pause_scan)

        notificationBuilder.setContentTitle(getString(R.string.message_scanning_for_files))

        if (notifying)
            notificationManager.notify(2, notificationBuilder.build()!!)
    }

    /**
     * Only rewrites the action to open this activity through notifyIntent; the caller posts the
     * notification.
     */
    private fun showResultsNotification() {
        notifyAction.icon = 0
        notifyAction.actionIntent = notifyIntent
        notifyAction.title = getString(R.string.show_results)
    }

    /**
     * A resume event acts only on a paused session and a pause event only on a running one, so a
     * repeated event has no effect. A background resume also sets featuresUnlocked, so the next
     * time the user leaves, the scan keeps running.
     */
    override fun onEvent(event: String, args: Array<Any?>?) {
        super.onEvent(event, args)
        if (event == "ADS_CONFIG_CHANGED") {
            invalidateOptionsMenu()
            featuresUnlocked = prefs.backgroundScanUnlocked
        } else if (event == UndeleteService.ACTION_RESUME_SCAN_BACKGROUND) {
            if (scanSession?.isPaused == true) {
                scanSession?.resume()
                updatePauseNotification()
                scanProgress.resume()
                featuresUnlocked = true
            }
        } else if (event == UndeleteService.ACTION_PAUSE_SCAN) {
            val session = scanSession
            if (session != null && !session.isPaused) {
                scanSession?.pause()
                updateResumeNotification()
                scanProgress.pause()
            }
        }
    }
}
