/*
 * Base activity that hosts one job fragment, tracks whether the user has left it through JobState,
 * shares a process-wide partial wake lock and runs a support action mode assembled from lambdas.
 * onUserLeaveHint and onResume flip the state, and the setter forwards only real changes to the
 * attached fragment. Back presses are routed through the fragment's confirmAbort first. The action
 * mode callback is kept in a field, so only one mode runs at a time; destroying the mode clears
 * that field, which lets a later call start another.
 */
package fennevio.apps.undelete.ui.base

import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.support.v7.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import fennevio.apps.undelete.config.resources.R
import tiny.lib.async.Diagnostics
import tiny.lib.threads.PreferenceContext
import tiny.lib.log.Log2
import tiny.lib.misc.annotation.ClassName
import tiny.lib.misc.app.binding.PropertyDelegates
import tiny.lib.misc.app.binding.ViewInjector

@ClassName(name = "R.layout.activity_job")
abstract class BaseActivity : AdsConsentActivity(), PropertyDelegates.Bindable {
    companion object {
        /**
         * Kept in the companion so every activity instance shares one lock. It is created lazily
         * without synchronization, so first access should come from a single thread. It stays null
         * if the power service lookup returns null, which is why every use goes through ?.
         */
        private val wakeLock by lazy(LazyThreadSafetyMode.NONE) {
            PreferenceContext.instance.getSystemService(Context.POWER_SERVICE)?.let {
                (it as PowerManager).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "undelete:restore_lock")
            }
        }
    }

    enum class JobState {
        Background, Active
    }

    private var fragment: JobFragment? = null

    private var actionModeCallback: ActionModeCallback? = null

    /**
     * Delegates registered by bindable properties; they are kept for the activity's lifetime so
     * onCreate can reset them.
     */
    private val delegates = ArrayList<PropertyDelegates.ViewDelegate<*, *>>()

    override fun getDelegates(): ArrayList<PropertyDelegates.ViewDelegate<*, *>> = delegates

    /**
     * Whether onCreate sets the content view from the @ClassName layouts of the class chain.
     */
    open var inflateLayout = true

    /**
     * Returns the current state of the activity.
     */
    var state: JobState = JobState.Active
        set(v) {
            // Only an actual change reaches the fragment, so repeated onResume calls while already
            // Active do not notify it again.
            if (field != v) {
                field = v
                fragment?.onHostStateChanged(v)
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // A recreated activity binds its views again.
        for (child in delegates) {
            // Resetting runs before super.onCreate and before the layout below is applied.
            child.reset()
        }
        super.onCreate(savedInstanceState)
        if (inflateLayout) {
            ViewInjector.applyContentLayout(this)
        }
    }

    /**
     * Attaches [fragment] to the layout hosted by this activity.
     */
    protected fun attachFragment(fragment: JobFragment) {
        // Stored before the transaction because commit only schedules the add, and back presses
        // and state changes should already reach the fragment.
        this.fragment = fragment

        supportFragmentManager.beginTransaction().apply {
            add(R.id.mainFrame, fragment)
            commit()
        }
    }

    /**
     * Acquires the wakelock if necessary.
     */
    fun acquireWakeLock() {
        // With the default reference-counted wake lock, each acquire needs its own release;
        // checking isHeld keeps at most one acquire outstanding.
        if (wakeLock?.isHeld == true)
            return

        wakeLock?.acquire()
    }

    /**
     * Releases the wakelock if necessary.
     */
    fun releaseWakeLock() {
        if (wakeLock?.isHeld == true)
            wakeLock?.release()
    }

    /**
     * Overrides the method to provide custom back navigation behaviour.
     */
    override fun onBackPressed() {
        // With no fragment attached, back proceeds normally; if confirmAbort returns false, the
        // press is swallowed.
        val canGoBack = fragment?.confirmAbort() ?: true

        if (canGoBack) {
            super.onBackPressed()
        }
    }

    /**
     * Marks the job as running in the background.
     */
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        state = JobState.Background
    }

    /**
     * Marks the job as active again.
     */
    override fun onResume() {
        super.onResume()
        state = JobState.Active
    }

    fun fetchConsentStatus(action: ActionModeCallback.() -> Unit) {
        // A call made while a mode is running is ignored, because the field is cleared only in
        // onDestroyActionMode.
        if (actionModeCallback == null) {
            actionModeCallback = ActionModeCallback(action)
            // The action lambda already ran in the callback's init, so the handlers are set before
            // this call triggers onCreateActionMode.
            startSupportActionMode(actionModeCallback!!)
        }
    }

    fun finishActionMode() {
        // mode is assigned in onCreateActionMode, so this does nothing when no mode has started.
        actionModeCallback?.mode?.finish()
    }

    inner class ActionModeCallback(action: ActionModeCallback.() -> Unit) : ActionMode.Callback {
        var mode: ActionMode? = null
            private set

        /**
         * The defaults return true, so a mode with no handlers set is still created and prepared,
         * and its item clicks count as handled.
         */
        private var itemClickHandler: (ActionMode, MenuItem) -> Boolean = { _, _ -> true }
        private var createHandler: (ActionMode, Menu) -> Boolean = { _, _ -> true }
        private var destroyHandler: (ActionMode) -> Unit = {}
        private var prepareHandler: (ActionMode, Menu) -> Boolean = { _, _ -> true }

        init {
            if (Log2.enabled) {
                Diagnostics.log(this, "Created", null)
            }

            action()
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean = itemClickHandler(mode, item)

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Saved so finishActionMode can end this mode from outside.
            this.mode = mode

            return createHandler(mode, menu)
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            // Cleared before the destroy handler runs, so that handler can start a new mode
            // through fetchConsentStatus.
            actionModeCallback = null
            destroyHandler(mode)
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = prepareHandler(mode, menu)

        fun setItemClickHandler(block: (ActionMode, MenuItem) -> Boolean) {
            itemClickHandler = block
        }

        fun setCreateHandler(block: (ActionMode, Menu) -> Boolean) {
            createHandler = block
        }

        fun setDestroyHandler(block: (ActionMode) -> Unit) {
            destroyHandler = block
        }

        fun setPrepareHandler(block: (ActionMode, Menu) -> Boolean) {
            prepareHandler = block
        }
    }
}
