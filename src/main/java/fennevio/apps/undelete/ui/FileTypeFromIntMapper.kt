/*
 * Wraps FileType.fromInt as a function object mapping an integer to a FileType.
 */
package fennevio.apps.undelete.ui

import fennevio.apps.undelete.storage.FileType

object FileTypeFromIntMapper : (Int) -> FileType {
    override fun invoke(value: Int): FileType = FileType.fromInt(value)
}
