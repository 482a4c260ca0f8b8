package fennevio.apps.undelete.ui.base

/**
 * Outcome of an operation run by ScanActivity.runSafe: whether it succeeded and the message shown
 * when it did not.
 */
data class OperationResult(val success: Boolean, val message: String?, val extra: Boolean)
