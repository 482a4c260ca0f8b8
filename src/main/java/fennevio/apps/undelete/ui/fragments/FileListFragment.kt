/*
 * Shows one category of recovered file objects from StorageRegistry in a RecyclerView, with rows
 * that can be selected, previewed and then saved, uploaded or shredded. onViewCreated picks the
 * category, builds a FileListAdapter over that category's sorted list and wraps it with the
 * injected ads factory. It also registers a ListChangeListener that forwards list changes to the
 * wrapper. Registry-wide updates detach the adapter in onBeginUpdate and rebuild it in
 * onEndUpdate. The adapter and layoutManager fields are only assigned in onViewCreated, so every
 * action, click and callback depends on that having run. A change in the selection opens or closes
 * an action mode, and each action snapshots the selection on a pool thread, then shows the unlock
 * dialog on the UI thread before the work runs back on the pool.
 */
package fennevio.apps.undelete.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.util.SortedList
import android.support.v7.view.ActionMode
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import android.widget.TextView
import com.squareup.picasso.Picasso
import fennevio.apps.undelete.core.app.R
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.FileType
import fennevio.apps.undelete.storage.VolumeInfo
import fennevio.apps.undelete.ui.PreviewActivity
import fennevio.apps.undelete.ui.base.BaseActivity
import fennevio.apps.undelete.ui.base.BaseViewHolder
import fennevio.apps.undelete.ui.base.FileListAdapterFactory
import fennevio.apps.undelete.ui.base.RestoreView
import fennevio.apps.undelete.ui.base.SelectableAdapter
import fennevio.apps.undelete.ui.base.ShredController
import fennevio.apps.undelete.ui.base.ThumbnailView
import fennevio.apps.undelete.ui.base.UnlockHost
import fennevio.apps.undelete.ui.widgets.DividerItemDecoration
import fennevio.apps.undelete.util.IAppPreferences
import fennevio.apps.undelete.util.ImageUtils
import fennevio.apps.undelete.util.ads.provider.view.ObserverAdapter
import fennevio.apps.undelete.util.registry.ListChangeListener
import fennevio.apps.undelete.util.StorageRegistry
import fennevio.apps.undelete.util.registry.StorageUpdateListener
import tiny.lib.threads.PreferenceContext
import tiny.lib.threads.DialogBuilders.AlertBuilder
import tiny.lib.async.async
import tiny.lib.log.Log2
import tiny.lib.misc.ExFactory
import tiny.lib.misc.annotation.ClassName
import tiny.lib.misc.app.ExKtFragment
import tiny.lib.misc.app.bindDefault
import uy.kohesive.injekt.injectLazy
import java.util.Formatter
import java.util.HashSet
import kotlin.properties.Delegates

@ClassName(name = "R.layout.file_list_fragment")
class FileListFragment : ExKtFragment(), UnlockHost, StorageUpdateListener {

    protected val itemsView: RecyclerView by bindDefault()
    override val prefs: IAppPreferences by injectLazy()
    private val adsAdapterProvier: FileListAdapterFactory by injectLazy()
    /**
     * Throws until onViewCreated assigns it. onEndUpdate replaces it, so holders and callbacks
     * must read the field each time rather than keep the old wrapper.
     */
    private var adapter: ObserverAdapter<BaseViewHolder, FileListAdapter> by Delegates.notNull()
    private var layoutManager: LinearLayoutManager by Delegates.notNull()

    /**
     * First visible row, saved just before a preview is launched and scrolled back to when the
     * preview returns RESULT_OK.
     */
    private var scrollPosition: Int = 0
    /**
     * Index into StorageRegistry.instance.categories; both the list shown and the notifier
     * listened to are taken from that entry.
     */
    private var category: Int = 0
    /**
     * Handed to PreviewActivity; it keeps its current value only when the fragment has no
     * arguments bundle.
     */
    private var shredFiles: Boolean = false

    /**
     * Taken from the "extra_volume" argument, and null without it; passed to every thumbnail and
     * to the preview.
     */
    private var volume: VolumeInfo? = null

    companion object {
        /**
         * JvmField exposes this as a plain static field to Java callers; the same key is read from
         * arguments and from saved state.
         */
        @JvmField
        var categoryKey = "category"
    }

    /** The list of the registry this page shows and listens to. */
    private var listNotifier: StorageRegistry.Notifier? = null
    /**
     * Kept so the exact instance added to listNotifier can be removed in onDestroyView.
     */
    private var listListener: ListChangeListener? = null

    /**
     * Non-null while the contextual bar is shown; the selection listener sets it and
     * onDestroyActionMode clears it.
     */
    private var actionMode: ActionMode? = null
    private val actionModeCallback = object: ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            activity?.menuInflater?.inflate(R.menu.files_list_action_mode, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // Same title format as the selection listener uses, so the count stays consistent when
            // the bar is re-prepared.
            mode?.title = getString(R.string.cab_selected, adapter.innerAdapter.selected.size.toString())
            return true
        }

        // Any item, known or not, counts as handled. The upload entries need an attached activity,
        // because activity!! throws otherwise.
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when(item?.itemId) {
                R.id.menu_item_save -> saveFiles()
                R.id.menu_item_upload_gdrive -> uploadToGdrive(activity!!)
                R.id.menu_item_upload_dropbox -> uploadToDropbox(activity!!)
                R.id.menu_item_select_all -> showSelectOptions()
                R.id.menu_item_shred -> shredFiles()
            }

            return true
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            // Nulled before the selection is cleared, so a selection callback that runs during
            // clearSelection finds no mode left to finish.
            actionMode = null
            adapter.innerAdapter.clearSelection()
        }
    }

    /**
     * Wraps a single drawable, or none when it is null, in a LayerDrawable that serves as the
     * Picasso placeholder.
     */
    class SingleDrawableLayer(drawable: Drawable?): LayerDrawable(if (drawable == null) arrayOf() else arrayOf(drawable)) { }

    /**
     * Reads the registry's SortedList directly instead of a copy; row notifications arrive through
     * listListener in onViewCreated.
     */
    inner class FileListAdapter(val items: SortedList<FileObject>): SelectableAdapter<FileObject, BaseViewHolder>() {
        /**
         * Resources are read when the adapter is built, so it can only be created while the
         * fragment has a context.
         */
        private val thumbnailColor = context!!.resources!!.getColor(R.color.thumbnails_color)
        /**
         * SRC_ATOP paints thumbnailColor over the icon's opaque pixels and keeps its transparency.
         */
        private val colorFilter = PorterDuffColorFilter(thumbnailColor, PorterDuff.Mode.SRC_ATOP)
        val picasso: Picasso by injectLazy()
        private val sizeText = StringBuilder(100)

        private val inflater = LayoutInflater.from(context)
        private val formatter = Formatter(sizeText)
        private val builder = StringBuilder(50)
        private val sizePrefix = context!!.getString(R.string.fileSizePrefix)

        init {
            // Ids come from FileObject.index in getItemId, so each index must be unique within the
            // list.
            this.setHasStableIds(true)
            // Start or finish the action mode as the selection changes
            this.setOnChangedListener {
                // Zero selected closes the bar; the first selection opens it. Otherwise the open
                // bar only gets a new title, and the title call does nothing when there is no
                // mode.
                if (selected.size == 0) {
                    actionMode?.finish()
                    actionMode = null
                } else if (actionMode == null) {
                    actionMode = (activity as? AppCompatActivity)?.startSupportActionMode(actionModeCallback)
                }
                actionMode?.title = getString(R.string.cab_selected, selected.size.toString())
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
            // Every row uses the same layout; viewType is ignored.
            val view = LayoutInflater.from(context).inflate(R.layout.file_object_list_item, parent, false)
            return FileViewHolder(view)
        }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
            // Holders of any other type are left as they are.
            if (holder !is FileViewHolder) return

            val item = items[position]
            with(holder) {
                // The holder is its own click listener and tells row clicks from thumbnail clicks
                // by view id.
                itemView.setOnClickListener(this)
                thumbnail.setOnClickListener(this)
                name.text = item.displayName
                thumbnail.item = item
                thumbnail.volume = volume

                (itemView as? Checkable)?.isChecked = isSelected(item)

                // formatter writes into sizeText, so sizeText is emptied for each bind; otherwise
                // the text of earlier rows would pile up.
                sizeText.setLength(0)
                builder.setLength(0)
                size.text = "$sizePrefix ${ImageUtils.formatFileSize(context, formatter, item.size2, false)}"
                // Only the first property key flagged numeric is shown. Its getPropertyInt value
                // is used as a string resource for the label, giving "label: value"; with no such
                // key the line is hidden.
                val key = item.properties.keys.firstOrNull { it.numeric }
                advanced.visibility = if (key == null) View.GONE else View.VISIBLE

                if (key != null) {
                    advanced.text = StringBuilder()
                            .append(context!!.getString(item.properties.getPropertyInt(key)))
                            .append(": ")
                            .append(item.properties.getProperty(key)).toString()
                }

                // mutate() keeps the tint from changing the icon drawable shared by other rows of
                // the same file type.
                val placeholder: Drawable? = context!!.resources?.getDrawable(item.fileType.thumbResId)?.mutate()?.let {
                    it.setColorFilter(colorFilter)
                    SingleDrawableLayer(it)
                }
                // Picasso can only resolve this custom scheme through a request handler registered
                // on the injected instance; the item index identifies the image.
                picasso.load("undeleter://indices/${item.index}").placeholder(placeholder).into(image)
            }
        }

        /**
         * The index is used as the stable id; see setHasStableIds in init.
         */
        override fun getItemId(position: Int) = items[position].index.toLong()
        override fun getItemCount() = items.size()
    }

    /**
     * Inner so clicks can reach the fragment's current adapter, layoutManager, volume and
     * shredFiles.
     */
    inner class FileViewHolder(view: View): BaseViewHolder(view, false), View.OnClickListener {
        /**
         * Each lookup throws at holder creation if the inflated layout lacks the id.
         */
        val thumbnail: ThumbnailView = view.findViewById<ThumbnailView>(R.id.imagePanel)!!
        val image: ImageView = view.findViewById<ImageView>(R.id.image)!!
        val name: TextView = view.findViewById<TextView>(R.id.name)!!
        val size: TextView = view.findViewById<TextView>(R.id.size)!!
        val advanced: TextView = view.findViewById<TextView>(R.id.advanced)!!
        private val debugInfo: TextView = view.findViewById<TextView>(R.id.debugInfo)!!

        /**
         * A row click toggles selection and a thumbnail click opens the preview; any exception
         * from the lookup or the launch is logged instead of crashing.
         */
        override fun onClick(v: View?) {
            try {
                when (v?.id) {
                    // adapterPosition counts rows of the ads wrapper; positionFromAdapter turns it
                    // into an index into innerAdapter.items.
                    R.id.mainItemView -> adapter.innerAdapter.toggleSelected(adapter.innerAdapter.items[adapter.positionFromAdapter(adapterPosition)])
                    R.id.imagePanel -> {
                        // Saved before launching, because onActivityResult scrolls back to it.
                        scrollPosition = layoutManager.findFirstVisibleItemPosition()
                        // 32: preview request, handled in onActivityResult
                        startActivityForResult(PreviewActivity.createIntent(adapter.innerAdapter.items[adapter.positionFromAdapter(adapterPosition)], volume, shredFiles), 32)
                    }
                }
            } catch (e: Exception) {
                Log2.error("FileListFragment", "Error", e)
            }
        }
    }

    /**
     * Order matters: the category and arguments must be read before the adapter is built from
     * them. The adapter must exist before listListener is registered, because every callback uses
     * it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        StorageRegistry.instance.addListener(this@FileListFragment)
        layoutManager = LinearLayoutManager(activity)
        itemsView.layoutManager = layoutManager
        // With no item animator, inserts, moves and removals appear at once.
        itemsView.itemAnimator = null
        itemsView.addItemDecoration(DividerItemDecoration(view.context, null))

        // When arguments exist, getInt returns 0 for a missing key, so saved state is consulted
        // only when there are no arguments at all.
        category = arguments?.getInt(categoryKey)
                ?: savedInstanceState?.getInt(categoryKey, 0)
                ?: 0

        shredFiles = arguments?.getBoolean("extra_shred_files") ?: shredFiles
        volume = arguments?.getParcelable("extra_volume")

        // Each category entry is a pair: first is the SortedList of files, second is its change
        // notifier. An out-of-range index throws here.
        adapter = createAdsAdapter(FileListAdapter(StorageRegistry.instance.categories[category].first))

        listNotifier = StorageRegistry.instance.categories[category].second
        listListener = object: ListChangeListener {
            // Moves and removals are handed to async with the notifier's positions as they are.
            override fun onMoved(from: Int, to: Int) { this@FileListFragment.async { adapter.notifyItemMoved(from, to) } }
            override fun onRemoved(position: Int, count: Int) { this@FileListFragment.async { adapter.notifyItemRangeRemoved(position, count) } }
            // Changes and insertions are applied at once, with positions mapped through
            // positionFromAdapter.
            override fun onChanged(position: Int, count: Int) = adapter.notifyItemRangeChanged(adapter.positionFromAdapter(position), count)
            override fun onInserted(position: Int, count: Int) {
                adapter.notifyItemRangeInserted(adapter.positionFromAdapter(position), count)
                // every 20 inserted items
                if (position % 20 == 0) adapter.updateAds()
            }
        }
        listNotifier?.addListener(listListener)

        itemsView.adapter = adapter
    }

    /**
     * The view is rebuilt when the pager brings the page back: the listeners of the old view go, so
     * they are not added again on top of it.
     */
    override fun onDestroyView() {
        // Removed here so registry updates no longer reach a view that is being torn down.
        StorageRegistry.instance.removeListener(this)
        // Without this, each rebuilt view would add another listener that drives a stale adapter.
        listNotifier?.removeListener(listListener)
        listNotifier = null
        super.onDestroyView()
    }

    /**
     * Needs an attached activity; activity!! throws otherwise.
     */
    fun createAdsAdapter(adapter: FileListAdapter): ObserverAdapter<BaseViewHolder, FileListAdapter> =
            adsAdapterProvier.create(activity!!, adapter)

    override fun onBeginUpdate() {
        Log2.debug("FileListFragment", "onBeginUpdate!")
        // The list stays detached for the whole registry update and comes back only in
        // onEndUpdate.
        itemsView.setAdapter(null)
    }

    override fun onEndUpdate() {
        Log2.debug("FileListFragment", "onEndUpdate!")
        // A fresh inner adapter starts with no selection, so selections made before the update are
        // not carried over.
        adapter = createAdsAdapter(FileListAdapter(StorageRegistry.instance.categories[category].first))
        itemsView.setAdapter(adapter)
    }

    private fun showSelectOptions() {
        // Nothing to offer when every item is already selected.
        if (adapter.innerAdapter.selected.size == adapter.innerAdapter.items.size()) return

        // File types present in the current selection; "same type" then selects each item whose
        // type is among them.
        val types = HashSet<FileType>().apply {
            adapter.innerAdapter.selected.forEach { add(it.fileType) }
        }

        val d = AlertBuilder().apply {
            setTitle(R.string.select_all)
            setMessage(R.string.select_all_prompt)
            setPositiveButton(R.string.all) {
                (0..adapter.innerAdapter.items.size() - 1).forEach { x ->
                    val item = adapter.innerAdapter.items[x]
                    adapter.innerAdapter.setSelected(item, true, true)
                }
            }

            setNegativeButton(R.string.same_type) {
                (0..adapter.innerAdapter.items.size() - 1).forEach { x ->
                    val item = adapter.innerAdapter.items[x]
                    if (item.fileType in types)
                        adapter.innerAdapter.setSelected(item, true, true)
                    adapter.notifyDataSetChanged()
                }
            }
        }.create()
        d.show()
    }

    /**
     * withSelectedFiles runs the block on a pool thread; when that is not the UI thread, the
     * dialog is posted to it first. After purchase, the restore runs back on the pool, and only if
     * the activity is a RestoreView.
     */
    fun saveFiles() = withSelectedFiles { files ->
        when (Thread.currentThread() == ExFactory.getUiThread()) {
            // The cast to BaseActivity throws if the host activity is of another type.
            true -> showUnlockDialog(activity!!, rewardCallback = (activity as BaseActivity)::rewardCallback, showRewardOption = true, onPurchased = {
                PreferenceContext.instance.threadPools.execute { (activity as? RestoreView)?.restoreFiles(files) }
            })
            else -> ExFactory.post(Runnable {
                showUnlockDialog(activity!!, rewardCallback = (activity as BaseActivity)::rewardCallback, showRewardOption = true, onPurchased = {
                    PreferenceContext.instance.threadPools.execute { (activity as? RestoreView)?.restoreFiles(files) }
                })
            })
        }
    }

    /**
     * The first visible row is read on the UI thread before shredding starts on the pool. The
     * shred completion callback then scrolls back to it on the UI thread.
     */
    fun shredFiles() = withSelectedFiles { files ->
        when (Thread.currentThread() == ExFactory.getUiThread()) {
            true -> {
                val position = layoutManager.findFirstVisibleItemPosition()
                PreferenceContext.instance.threadPools.execute {
                    try {
                        (activity as? ShredController)?.shred(files) {
                            PreferenceContext.instance.threadPools.runOnUi { layoutManager.scrollToPosition(position) }
                        }
                    } catch (e: Exception) {
                        Log2.error("FileListFragment", "Error", e)
                    }
                }
            }
            else -> ExFactory.post(Runnable {
                val position = layoutManager.findFirstVisibleItemPosition()
                PreferenceContext.instance.threadPools.execute {
                    try {
                        (activity as? ShredController)?.shred(files) {
                            PreferenceContext.instance.threadPools.runOnUi { layoutManager.scrollToPosition(position) }
                        }
                    } catch (e: Exception) {
                        Log2.error("FileListFragment", "Error", e)
                    }
                }
            })
        }
    }

    /**
     * Follows the saveFiles flow but uploads to Google Drive, using the activity passed in at
     * click time.
     */
    fun uploadToGdrive(activity: Activity) = withSelectedFiles { files ->
        when (Thread.currentThread() == ExFactory.getUiThread()) {
            true -> showUnlockDialog(activity, rewardCallback = (activity as BaseActivity)::rewardCallback, showRewardOption = true, onPurchased = {
                PreferenceContext.instance.threadPools.execute { (activity as? RestoreView)?.uploadFilesToGdrive(files) }
            })
            else -> ExFactory.post(Runnable {
                showUnlockDialog(activity, rewardCallback = (activity as BaseActivity)::rewardCallback, showRewardOption = true, onPurchased = {
                    PreferenceContext.instance.threadPools.execute { (activity as? RestoreView)?.uploadFilesToGdrive(files) }
                })
            })
        }
    }

    /**
     * Follows the saveFiles flow but uploads to Dropbox.
     */
    fun uploadToDropbox(activity: Activity) = withSelectedFiles { files ->
        when (Thread.currentThread() == ExFactory.getUiThread()) {
            true -> showUnlockDialog(activity, rewardCallback = (activity as BaseActivity)::rewardCallback, showRewardOption = true, onPurchased = {
                PreferenceContext.instance.threadPools.execute { (activity as? RestoreView)?.uploadFilesToDropbox(files) }
            })
            else -> ExFactory.post(Runnable {
                showUnlockDialog(activity, rewardCallback = (activity as BaseActivity)::rewardCallback, showRewardOption = true, onPurchased = {
                    PreferenceContext.instance.threadPools.execute { (activity as? RestoreView)?.uploadFilesToDropbox(files) }
                })
            })
        }
    }

    /**
     * toList takes a copy, so selection changes made after this call do not alter the files handed
     * to the block.
     */
    fun withSelectedFiles(block: (files: List<FileObject>) -> Unit) {
        PreferenceContext.instance.threadPools.execute {
            block(adapter.innerAdapter.selected.toList())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a preview (request 32) that returns RESULT_OK restores the saved scroll position;
        // any other result leaves the list where it is.
        if (requestCode == 32 && resultCode == Activity.RESULT_OK)
            layoutManager.scrollToPosition(scrollPosition)
        super.onActivityResult(requestCode, resultCode, data)
    }
}
