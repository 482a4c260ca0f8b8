/*
 * Preference dialog that edits three scan filters: hiding files that are not deleted, a minimum
 * file size and EXIF-only. onViewCreated copies the current IAppPreferences values into the
 * preferences. Edits to the size field are normalized and reflected in its summary without being
 * saved. Only the OK button writes all three values back, starts a StorageRegistry scan and calls
 * the dismiss callbacks with true. Because dismiss also reaches onDismiss, which calls every
 * callback with false, the OK path delivers true followed by false, while cancel delivers only
 * false. The default preference list is embedded inside a custom layout.
 */
package fennevio.apps.undelete.ui.fragments

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.preference.CheckBoxPreference
import android.preference.EditTextPreference
import android.preference.Preference
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.di.ScopeHolder
import app.di.core.reflect.TypeReference
import fennevio.apps.undelete.config.resources.R
import fennevio.apps.undelete.util.IAppPreferences
import fennevio.apps.undelete.util.ImageUtils
import fennevio.apps.undelete.util.StorageRegistry
import tiny.lib.threads.PreferenceContext
import tiny.lib.misc.ExFactory
import tiny.lib.misc.annotation.Component
import tiny.lib.misc.app.ExPreferenceDialogFragment
import tiny.lib.misc.layout.LayoutParamsBuilder

@Component(name = "R.xml.filters_preferences")
class FiltersFragment : ExPreferenceDialogFragment() {
    companion object {
        val tag = "FiltersFragment"
    }

    /**
     * Resolved from the DI scope on first access, which happens in onViewCreated.
     */
    private val prefs: IAppPreferences by lazy<IAppPreferences> {
        ScopeHolder.getScope().resolve(object : TypeReference<IAppPreferences>() {}.type)
    }

    private val prefHideNotDeletedFiles: CheckBoxPreference by PreferenceContext.instance.createPreference(null, true, false)
    private val prefSizeFilterLowerLimit: EditTextPreference by PreferenceContext.instance.createPreference(null, true, false)
    private val prefShowOnlyWithExif: CheckBoxPreference by PreferenceContext.instance.createPreference(null, true, false)

    /**
     * The lazy lookup needs the view to exist, so it is first touched in onViewCreated.
     */
    private val okButton: View by lazy { view!!.findViewById<View>(R.id.button1)!! }
    private val cancelButton: View by lazy { view!!.findViewById<View>(R.id.button2)!! }

    /**
     * Callbacks receive true when OK applies the filters and false from onDismiss; the list is
     * cleared in onDestroy.
     */
    private val dismissCallbacks = arrayListOf<(Boolean) -> Unit>()

    /**
     * Applies the dialog theme.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(0, R.style.Theme_Core_Dialog_Light)
    }

    /**
     * Initializes preference values and attaches UI callbacks.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val modeSizeLimit = prefSizeFilterLowerLimit.key
        val modeNotifyDeletedFiles = prefHideNotDeletedFiles.key
        val modeShowOnlyWithExif = prefShowOnlyWithExif.key

        // PREFERENCE: Hide Not Deleted Files
        prefHideNotDeletedFiles.isChecked = !prefs.isShowNotDeleted

        // PREFERENCE: Size Filter Lower Limit
        prefSizeFilterLowerLimit.text = prefs.minFileSize.toString()

        // The hide checkbox above is the inverse of the stored show setting, while the EXIF
        // checkbox maps directly.
        prefShowOnlyWithExif.isChecked = prefs.isExifOnly

        // EXTRA: Operation Mode
        val shredFiles = arguments?.getBoolean("extra_shred_files") ?: false
        val genericScan = arguments?.getBoolean("extra_generic_scan") ?: false

        // In these modes the hide option is removed from the screen, but its loaded value stays on
        // the object, so OK writes the unchanged setting back.
        if (shredFiles || genericScan) {
            // Remove irrelevant options when in shred files or generic scan mode
            preferenceScreen.removePreference(prefHideNotDeletedFiles)
        }

        // Shows the stored limit before any edit.
        showSizeSummary(prefs.minFileSize)

        // OK
        okButton.setOnClickListener {
            prefs.setShowNotDeleted(!prefHideNotDeletedFiles.isChecked)
            prefs.setExifOnly(prefShowOnlyWithExif.isChecked)
            // Reparses whatever the field holds and commits the resulting byte count.
            applySizeLimit(true, prefSizeFilterLowerLimit.text)
            // The scan starts after all three values are stored, so it uses the new filters.
            StorageRegistry.instance.scan()

            dismissCallbacks.forEach { it(true) }
            // dismiss also triggers onDismiss, which invokes the same callbacks again with false.
            dismiss()
        }

        // Cancel
        cancelButton.setOnClickListener { dismiss() }
    }

    /**
     * Overrides the method to inflate a custom view to the preference dialog.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Get the default preference view
        val dialogFragmentView: View? = super.onCreateView(inflater, container, savedInstanceState)

        // Inflate custom view and insert the original view into it
        val fragmentView = inflater.inflate(R.layout.fragment_filters, container, false)
        val listViewContainer = fragmentView.findViewById<View>(R.id.lvContainer) as ViewGroup
        listViewContainer.addView(dialogFragmentView, LayoutParamsBuilder.matchParentFrame().params)

        return fragmentView
    }

    fun addDismissCallback(callback: (Boolean) -> Unit) {
        dismissCallbacks.add(callback)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            setTitle(R.string.filters)
        }
    }

    /**
     * Notifies the dismiss callbacks that the dialog was dismissed.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including cancel and after OK.
        dismissCallbacks.forEach { it(false) }
    }

    /**
     * Clears the dismiss callbacks.
     */
    override fun onDestroy() {
        // Dropping the lambdas releases any caller objects they capture.
        dismissCallbacks.clear()
        super.onDestroy()
    }

    override fun onPreferenceChange(preference: Preference?, newValue: Any?): Boolean {
        when {
            preference == prefHideNotDeletedFiles -> { // Hide not deleted files
                return true
            }

            preference == prefShowOnlyWithExif -> { // Show only exif data
                return true
            }

            preference == prefSizeFilterLowerLimit -> { // Size filter
                // A non-String value counts as "0". With commit false, only the field text and
                // summary change; the stored size waits for OK.
                applySizeLimit(false, newValue as? String ?: "0")
                return true
            }

            else -> return super.onPreferenceChange(preference, newValue)
        }
    }

    override fun getDialog(): Dialog {
        return super.getDialog()
    }

    /**
     * Worked example: "1.5 MB" lowercases to "1.5 mb", and stripping everything except digits and
     * k, m, g gives "15m". The second replace collapses a run of unit letters to its last one, so
     * "10kkm" becomes "10m". A trailing 'm' then yields 15 × 1024 × 1024 = 15728640. A unit letter
     * that is not last only drops out: "2k5" ends in '5' and parses as 25.
     */
    private fun applySizeLimit(commit: Boolean, value: String) {
        // Keep only digits and a single k/m/g unit
        val text = value.lowercase()
            .replace("[^0-9kmg]".toRegex(), "")
            .replace("([kmg]{1})+".toRegex(), "$1")

        // Posting defers the write until after onPreferenceChange returns and the preference
        // stores the raw value, so the normalized text replaces it.
        ExFactory.getUiHandler().post { prefSizeFilterLowerLimit.text = text }

        var size = if (text.isNotEmpty()) {
            when (text.last()) {
                'k' -> text.replace("[^0-9]".toRegex(), "").toLongOrDefault(0) * 1024
                'm' -> text.replace("[^0-9]".toRegex(), "").toLongOrDefault(0) * 1024 * 1024
                'g' -> text.replace("[^0-9]".toRegex(), "").toLongOrDefault(0) * 1024 * 1024 * 1024
                else -> text.replace("[^0-9]".toRegex(), "").toLongOrDefault(0)
            }
        } else {
            0L
        }

        // A product that overflows to a negative number is treated as 0, meaning no limit.
        if (size < 0)
            size = 0

        showSizeSummary(size)

        // Apply value
        if (commit) {
            prefs.minFileSize = size
        }
    }

    fun showSizeSummary(size: Long) {
        val sizeFilterSummary = getString(R.string.size_filter_low_limit_summary)

        // 0 means no limit, and the summary then shows the "none" string.
        if (size > 0) {
            val currentSize = getString(
                R.string.current_size_limit,
                ImageUtils.formatFileSize(activity, null, size, false)
            )

            prefSizeFilterLowerLimit.summary = sizeFilterSummary + "\n\n" + currentSize
        } else {
            prefSizeFilterLowerLimit.summary = sizeFilterSummary + "\n\n" + getString(R.string.current_size_limit, getString(R.string.none))
        }
    }

    override fun onPreferenceClick(preference: Preference?): Boolean {
        return super.onPreferenceClick(preference)
    }

    /**
     * Any parse failure, such as an empty string or digits beyond the Long range, returns default.
     */
    fun String.toLongOrDefault(default: Long): Long {
        return try {
            toLong()
        } catch (e: Throwable) {
            default
        }
    }
}
