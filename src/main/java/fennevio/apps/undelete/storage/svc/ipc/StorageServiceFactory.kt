/*
 * Gives the remote service runner its binder by wrapping a StorageService's IStorageService in
 * StorageServiceImpl. descriptor is lazy, so the StorageService is created on first access and
 * reused after that.
 */
package fennevio.apps.undelete.storage.svc.ipc

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.IBinder
import fennevio.apps.undelete.storage.svc.IStorageService
import fennevio.apps.undelete.storage.svc.StorageService
import tiny.lib.service.AbstractRemoteService
import tiny.root.runtime.RtBinder

@SuppressLint("Registered")
class StorageServiceFactory(private val context: Context, private val rootContext: Context, id: Int)
    : AbstractRemoteService(context, id) {

    override val descriptor: RtBinder by lazy {
        // The StorageService is bound with a null intent. The cast throws ClassCastException if
        // its binder is not an IStorageService.
        StorageServiceImpl(StorageService(context, rootContext, 1).onBind(null) as IStorageService)
    }

    override fun onBind(intent: Intent?): IBinder? = TODO("not implemented")

}
