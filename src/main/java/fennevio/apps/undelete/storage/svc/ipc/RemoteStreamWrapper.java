package fennevio.apps.undelete.storage.svc.ipc;

import java.io.InputStream;
import kotlin.jvm.internal.Intrinsics;

/**
 * Wraps a {@link RemoteStream} as a java stream, closing both it and its binder when the wrapper is closed.
 */
public final class RemoteStreamWrapper {
	/**
	 * Wrap a RemoteStream as a java stream.
	 *
	 * @return Wrapped stream as a java stream.
	 */
	public static final InputStream asInputStream( final RemoteStream that ) {
		// Rejects a null receiver before building the wrapper.
		Intrinsics.checkParameterIsNotNull( that, "$receiver" );
		// Each method forwards directly, so remote failures surface as unchecked exceptions.
		return new InputStream() {

			@Override
			public int read() {
				return that.read();
			}

			@Override
			public int read( byte[] buffer ) {
				return that.read( buffer );
			}

			@Override
			public int read( byte[] buffer, int offset, int byteCount ) {
				return that.read( buffer, offset, byteCount );
			}

			@Override
			public long skip( long byteCount ) {
				return that.skip( byteCount );
			}

			@Override
			public int available() {
				return that.available();
			}

			@Override
			public void mark( int readlimit ) {
				that.mark( readlimit );
			}

			@Override
			public void reset() {
				that.reset();
			}

			@Override
			public void close() {
				// The remote stream is closed before its binder is disposed. Dispose errors are
				// swallowed, so close only fails if the remote close fails.
				that.close();
				try {
					that.getBinder().close();
				} catch( Throwable ignore ) {
					// Errors while disposing the binder are ignored.
				}
			}

			@Override
			public boolean markSupported() {
				return that.markSupported();
			}
		};
	}
}
