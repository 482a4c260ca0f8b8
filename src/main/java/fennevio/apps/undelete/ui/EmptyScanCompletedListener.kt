/*
 * A media-scanner completion callback that does nothing, for scans whose result goes unused.
 */
package fennevio.apps.undelete.ui

import android.media.MediaScannerConnection
import android.net.Uri

object EmptyScanCompletedListener: MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) {
        // ignore
    }
}
