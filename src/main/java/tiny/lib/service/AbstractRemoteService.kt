package tiny.lib.service

import android.app.Service
import android.content.Context
import tiny.root.runtime.RtBinder

/**
 * A service created by hand in the root process; [descriptor] is the binder that
 * [SystemServiceRunner] registers under the service's name.
 */
abstract class AbstractRemoteService(context: Context, protected val flags: Int) : Service() {

    init {
        attachBaseContext(context)
    }

    abstract val descriptor: RtBinder
}
