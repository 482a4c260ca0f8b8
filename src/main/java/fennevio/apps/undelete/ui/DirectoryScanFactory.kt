/*
 * Returns the SyncListener instance that Injekt resolves, using a full generic type token.
 */
package fennevio.apps.undelete.ui

import fennevio.apps.undelete.util.SyncListener

object DirectoryScanFactory : () -> Any? {
    override fun invoke(): Any?
        = uy.kohesive.injekt.Injekt.getInstance(object : uy.kohesive.injekt.api.FullTypeReference<SyncListener>() {}.type)
}
