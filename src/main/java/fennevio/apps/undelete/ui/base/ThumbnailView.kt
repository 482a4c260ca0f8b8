package fennevio.apps.undelete.ui.base

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import fennevio.apps.undelete.storage.FileObject
import fennevio.apps.undelete.storage.VolumeInfo

/**
 * The thumbnail panel of a file list row: holds the picture of [item], a found file of [volume];
 * its description names the file.
 */
class ThumbnailView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    var item: FileObject? = null
        set(value) {
            field = value
            contentDescription = value?.name2
        }

    var volume: VolumeInfo? = null
}
