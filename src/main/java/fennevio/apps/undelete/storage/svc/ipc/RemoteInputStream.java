/*
 * Carries RemoteStream calls across a binder: RemoteInputStreamStub decodes incoming transactions
 * and calls the local read, skip, mark and close methods, while RemoteInputStreamProxy encodes the
 * same calls for a remote stub. Both sides write and read arguments and results in matching order,
 * with each reply beginning with a no-exception marker. asInterface gives callers the local stub
 * when the descriptor lookup finds one, and a proxy otherwise.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import android.os.IBinder;
import android.os.Parcel;
import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;
import tiny.root.runtime.StubBinder;

public interface RemoteInputStream extends RemoteStream, BinderHolder {
	public static abstract class RemoteInputStreamStub extends StubBinder implements RemoteInputStream {
		/**
		 * Key used for registration, lookup and interface queries; the proxy reports the same
		 * string from getInterfaceDescriptor.
		 */
		private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtInputStreamRt";

		public RemoteInputStreamStub() {
			// Registering under the descriptor lets asInterface return this object directly to
			// callers in the same process.
			attach( this, DESCRIPTOR );
		}

		/**
		 * Cast an RtBinder to a RemoteInputStream interface, or wrap it in a proxy if no local
		 * implementation is registered under the descriptor.
		 */
		public static RemoteInputStream asInterface( RtBinder obj ) {
			if( obj == null ) {
				return null;
			}

			BinderHolder iface = obj.queryBinder( DESCRIPTOR );
			// A holder under the descriptor that does not implement RemoteInputStream is not
			// returned directly; a proxy is built instead.
			if( iface != null && iface instanceof RemoteInputStream ) {
				return (RemoteInputStream) iface;
			}

			return new RemoteInputStreamProxy( obj );
		}

		@Override
		public RtBinder getBinder() {
			return this;
		}

		@Override
		public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) {
			switch( code ) {
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString( DESCRIPTOR );
				return true;
			}

			case TRANSACTION_read: {
				int _result = read();
				reply.writeNoException();
				reply.writeInt( _result );
				return true;
			}

			case TRANSACTION_readBuffer: {
				// Only the caller's array length arrives, so the implementation reads into a fresh
				// empty array and never sees the caller's existing bytes; -1 stands for a null
				// array.
				int length = data.readInt();
				byte[] buffer = null;
				if( length >= 0 ) {
					buffer = new byte[length];
				}
				int _result = read( buffer );
				reply.writeNoException();
				reply.writeInt( _result );
				// The whole array goes back, including slots past the count actually read; the
				// proxy copies all of it into the caller's array.
				reply.writeByteArray( buffer );
				return true;
			}

			case TRANSACTION_readBufferRange: {
				// Length comes before offset and byteCount because the proxy writes them in that
				// order.
				int length = data.readInt();
				byte[] buffer = null;
				if( length >= 0 ) {
					buffer = new byte[length];
				}
				int offset = data.readInt();
				int byteCount = data.readInt();
				// The range is applied to a fresh array of the caller's length, so bounds match
				// the caller's array; for length 8192, offset 100 and byteCount 500, at most slots
				// 100 to 599 are filled.
				int _result = read( buffer, offset, byteCount );
				reply.writeNoException();
				reply.writeInt( _result );
				// The full fresh array is returned, not just the filled range; the proxy decides
				// how much of it to keep.
				reply.writeByteArray( buffer );
				return true;
			}

			case TRANSACTION_close: {
				close();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_skip: {
				// skip takes a long, so it travels with readLong and writeLong on both sides.
				long byteCount = data.readLong();
				long _result = skip( byteCount );
				reply.writeNoException();
				reply.writeLong( _result );
				return true;
			}

			case TRANSACTION_available: {
				int _result = available();
				reply.writeNoException();
				reply.writeInt( _result );
				return true;
			}

			case TRANSACTION_mark: {
				int readlimit = data.readInt();
				mark( readlimit );
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_reset: {
				reset();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_markSupported: {
				boolean _result = markSupported();
				reply.writeNoException();
				// markSupported is sent as one byte, 1 or 0, and the proxy reads any non-zero
				// value as true.
				reply.writeByte( (byte) ( _result ? 1 : 0 ) );
				return true;
			}

			default: {
				return super.onTransact( code, data, reply, flags );
			}
			}
		}

		/**
		 * Holds only the remote binder; each call obtains two parcels, transacts, checks for a
		 * remote exception, reads the result and recycles both parcels in finally.
		 */
		private static class RemoteInputStreamProxy implements RemoteInputStream {
			private RtBinder binder;

			RemoteInputStreamProxy( RtBinder remote ) {
				binder = remote;
			}

			@Override
			public RtBinder getBinder() {
				return binder;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public int read() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_read, _data, _reply, 0 );
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int read( byte[] buffer ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// -1 marks a null array, so the stub calls read with null.
					if( buffer == null ) {
						_data.writeInt( -1 );
					} else {
						_data.writeInt( buffer.length );
					}
					binder.transact( TRANSACTION_readBuffer, _data, _reply, 0 );
					_reply.readException();
					int _result = _reply.readInt();
					// readByteArray overwrites the whole caller array with the returned one;
					// Parcel throws if the two lengths differ.
					_reply.readByteArray( buffer );
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int read( byte[] buffer, int offset, int byteCount ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					if( buffer == null ) {
						_data.writeInt( -1 );
					} else {
						_data.writeInt( buffer.length );
					}
					_data.writeInt( offset );
					_data.writeInt( byteCount );
					binder.transact( TRANSACTION_readBufferRange, _data, _reply, 0 );
					_reply.readException();
					int _result = _reply.readInt();
					// Copies only the bytes read into the requested range of the caller's array,
					// which is how read data reaches the caller.
					byte[] _returned = _reply.createByteArray();
					// Copies only when something was read: a result of -1 or 0 copies nothing.
					// With offset 100 and a result of 300, returned slots 100 to 399 overwrite the
					// same slots of buffer, and the rest of the caller's array is left as it was.
					if( _returned != null && buffer != null && _result > 0 ) {
						System.arraycopy( _returned, offset, buffer, offset, _result );
					}
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void close() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_close, _data, _reply, 0 );
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public long skip( long byteCount ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeLong( byteCount );
					binder.transact( TRANSACTION_skip, _data, _reply, 0 );
					_reply.readException();
					// The remote skip count is returned unchanged and may be smaller than the
					// count requested.
					return _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int available() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_available, _data, _reply, 0 );
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void mark( int readlimit ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInt( readlimit );
					binder.transact( TRANSACTION_mark, _data, _reply, 0 );
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void reset() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_reset, _data, _reply, 0 );
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean markSupported() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_markSupported, _data, _reply, 0 );
					_reply.readException();
					return ( 0 != _reply.readByte() );
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Offsets 0 to 8 from FIRST_CALL_TRANSACTION, shared by the stub's switch and the proxy;
		 * both ends must use the same numbering.
		 */
		static final int TRANSACTION_read = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_readBuffer = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_readBufferRange = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_skip = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_available = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_mark = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_reset = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_markSupported = IBinder.FIRST_CALL_TRANSACTION + 8;
	}
}
