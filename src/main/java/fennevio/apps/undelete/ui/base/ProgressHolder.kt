package fennevio.apps.undelete.ui.base

/** The progress panel under the name the screens use for it. */
typealias ProgressHolder = ProgressNotifier
