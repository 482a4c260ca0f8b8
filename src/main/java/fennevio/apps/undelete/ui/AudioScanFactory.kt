/*
 * Returns the AnalyzerFactory instance that Injekt resolves, using a full generic type token.
 */
package fennevio.apps.undelete.ui

import fennevio.apps.undelete.util.AnalyzerFactory

object AudioScanFactory : () -> Any? {
    override fun invoke(): Any?
        = uy.kohesive.injekt.Injekt.getInstance(object : uy.kohesive.injekt.api.FullTypeReference<AnalyzerFactory>() {}.type)
}
