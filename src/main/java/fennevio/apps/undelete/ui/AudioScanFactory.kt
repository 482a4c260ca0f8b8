package fennevio.apps.undelete.ui

import fennevio.apps.undelete.util.AnalyzerFactory

/**
 * The anonymous subclass keeps AnalyzerFactory as its generic supertype argument, so it is
 * readable at runtime.
 */
object AudioScanFactory : () -> Any? {
    override fun invoke(): Any?
        = f.a.a.a_2.a().a(object : f.a.a.a.a_2<AnalyzerFactory>() {}.a())
}
