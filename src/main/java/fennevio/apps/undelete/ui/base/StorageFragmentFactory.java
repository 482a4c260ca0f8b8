/*
 * Contract for creating a support Fragment for a given FileObject.
 */
package fennevio.apps.undelete.ui.base;

import android.support.v4.app.Fragment;

import fennevio.apps.undelete.storage.FileObject;

public interface StorageFragmentFactory {
    Fragment create(FileObject fileObject);
}
