/*
 * Single-method contract that turns a storage FileObject into an Android Uri.
 */
package fennevio.apps.undelete.provider;

import android.net.Uri;

import fennevio.apps.undelete.storage.FileObject;

public interface UriResolver {
	public Uri toUri(FileObject fileObject);
}
