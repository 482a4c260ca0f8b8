/*
 * Mirrors InputStream's read, skip, mark and close methods for a binder-held stream, without
 * declaring checked exceptions.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import tiny.root.runtime.BinderHolder;

public interface RemoteStream extends BinderHolder {
	int read();

	int read( byte[] buffer );

	int read( byte[] buffer, int offset, int byteCount );

	long skip( long byteCount );

	int available();

	void mark( int readlimit );

	void reset();

	boolean markSupported();

	void close();
}
