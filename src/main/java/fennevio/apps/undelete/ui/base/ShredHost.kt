package fennevio.apps.undelete.ui.base

/**
 * The shred host under the name the scan screen uses for it: a [ShredController].
 */
interface ShredHost : ShredController
