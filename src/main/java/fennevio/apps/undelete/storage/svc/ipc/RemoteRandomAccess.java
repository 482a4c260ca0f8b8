/*
 * Declares positional reads, size and close for a binder-held random-access source.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import tiny.root.runtime.BinderHolder;

public interface RemoteRandomAccess extends BinderHolder {
	int readAt( long position, byte[] buffer, int offset, int byteCount );

	long size();

	void close();
}
