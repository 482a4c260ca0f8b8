package fennevio.apps.undelete.ui

import fennevio.apps.undelete.util.SyncListener

/**
 * The anonymous subclass keeps SyncListener as its generic supertype argument, which survives
 * erasure at runtime.
 */
object DirectoryScanFactory : () -> Any? {
    override fun invoke(): Any?
        = f.a.a.a_2.a().a(object : f.a.a.a.a_2<SyncListener>() {}.a())
}
