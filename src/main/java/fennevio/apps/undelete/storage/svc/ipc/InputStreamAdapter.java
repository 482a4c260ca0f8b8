/*
 * Serves a local InputStream through the binder stream interface by delegating each call to the
 * wrapped stream, while the inherited stub receives remote calls and routes them here. Checked
 * IOExceptions are rethrown unchanged through rethrow, because the interface methods declare no
 * checked exceptions.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import java.io.IOException;
import java.io.InputStream;
import kotlin.jvm.internal.Intrinsics;

/**
 * Adapter which implements the {@link RemoteInputStream} interface from an {@link InputStream}.
 */
public final class InputStreamAdapter extends RemoteInputStream.RemoteInputStreamStub {
	// fields ---------------------------------------------------------

	private final InputStream stream;

	// constructors ---------------------------------------------------

	/**
	 * @param stream Stream to wrap.
	 */
	public InputStreamAdapter( InputStream stream ) {
		// The Kotlin runtime check throws when stream is null, so the field is never null
		// afterwards.
		Intrinsics.checkParameterIsNotNull( stream, "stream" );
		this.stream = stream;
	}

	// RemoteInputStream ----------------------------------------------

	@Override
	public int available() {
		try {
			return stream.available();
		} catch (IOException e) {
			// The throw keeps the compiler satisfied that the method cannot fall through; rethrow
			// itself throws before ever returning.
			throw rethrow( e );
		}
	}

	@Override
	public void close() {
		try {
			stream.close();
		} catch (IOException e) {
			throw rethrow( e );
		}
	}

	@Override
	public boolean markSupported() {
		return stream.markSupported();
	}

	@Override
	public void mark( int readlimit ) {
		stream.mark( readlimit );
	}

	@Override
	public void reset() {
		try {
			stream.reset();
		} catch (IOException e) {
			throw rethrow( e );
		}
	}

	@Override
	public int read() {
		try {
			return stream.read();
		} catch (IOException e) {
			throw rethrow( e );
		}
	}

	@Override
	public int read( byte[] buffer ) {
		try {
			return stream.read( buffer );
		} catch (IOException e) {
			throw rethrow( e );
		}
	}

	@Override
	public int read( byte[] buffer, int offset, int byteCount ) {
		try {
			return stream.read( buffer, offset, byteCount );
		} catch (IOException e) {
			throw rethrow( e );
		}
	}

	@Override
	public long skip( long byteCount ) {
		try {
			return stream.skip( byteCount );
		} catch (IOException e) {
			throw rethrow( e );
		}
	}

	// helpers --------------------------------------------------------

	/**
	 * Rethrows a checked exception unchanged, without wrapping or declaring it.
	 */
	@SuppressWarnings( "unchecked" )
	private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T {
		// At runtime T is erased, so the cast does nothing and the original IOException propagates
		// as is; at each call site T is inferred as RuntimeException, so callers need no throws
		// clause.
		throw (T) thrown;
	}
}
