/*
 * Another function object mapping an integer to a FileType through FileType.fromInt.
 */
package fennevio.apps.undelete.ui

import fennevio.apps.undelete.storage.FileType

object FileTypeFromIntMapperB : (Int) -> FileType {
    override fun invoke(value: Int): FileType = FileType.fromInt(value)
}
