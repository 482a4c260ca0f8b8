/*
 * Defines the binder contract for a remote file system service that scans for deleted data, reads
 * and writes raw blocks, mounts a volume and saves recovered files. FileSystemStub is the
 * receiving side: a concrete subclass supplies the operations, and onTransact decodes each
 * incoming call by its transaction code, invokes the matching method and writes the result after a
 * no-exception marker. FileSystemProxy is the calling side: each method packs its arguments into a
 * Parcel in the exact order onTransact reads them, transacts, and unpacks the reply in the order
 * the stub wrote it. asInterface picks which side a caller gets, and both sides depend on the
 * shared transaction numbers at the bottom of the stub.
 */
package fennevio.apps.undelete.storage.svc.ipc;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.VolumeInfo;
import tiny.root.runtime.BinderHolder;
import tiny.root.runtime.RtBinder;
import tiny.root.runtime.StubBinder;

public interface FileSystem extends FileSystemControl, BinderHolder {
	abstract class FileSystemStub extends StubBinder implements FileSystem {
		/**
		 * Key under which the stub registers itself and which asInterface looks up; the same
		 * string is answered to interface queries, so a change here must be made on both ends of
		 * the connection.
		 */
		private static final String DESCRIPTOR = "fennevio.apps.undelete.storage.svc.rt.RtFileSystemRt";

		public FileSystemStub() {
			// Registering this instance under the descriptor lets queryBinder on the same binder
			// return it, so asInterface can hand in-process callers the implementation itself
			// instead of a proxy.
			attach(this, DESCRIPTOR);
		}

		/**
		 * Cast an RtBinder to a FileSystem interface, or wrap it in a proxy if no local
		 * implementation is registered under the descriptor.
		 */
		public static FileSystem asInterface( RtBinder obj ) {
			if( obj == null ) {
				return null;
			}

			BinderHolder iface = obj.queryBinder( DESCRIPTOR );
			// Only a holder that really implements FileSystem is returned directly; a holder of
			// another type under the same descriptor falls through to a proxy.
			if( iface != null && iface instanceof FileSystem ) {
				return (FileSystem) iface;
			}

			// Remote case: every method on the returned object becomes a Parcel round trip through
			// obj.
			return new FileSystemProxy( obj );
		}

		@Override
		public RtBinder getBinder() {
			// The stub is its own binder, so passing a local implementation to another process
			// sends this object.
			return this;
		}

		@Override
		public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) {
			switch( code ) {
			// Answers the standard descriptor query with no exception marker, so a peer can check
			// which interface this binder serves.
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString( DESCRIPTOR );
				return true;
			}

			case TRANSACTION_startFastScan: {
				// The listener arrives as a binder; asInterface turns it into a local listener or
				// a proxy back to the caller, and a null binder gives a null listener.
				ScanCallbacks startListener = ScanListener.Stub.asInterface( readBinder( data ) );
				startFastScan( startListener );
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_startDeepScan: {
				ScanCallbacks startListener = ScanListener.Stub.asInterface( readBinder( data ) );
				int neighborScans = data.readInt();
				// createIntArray yields null when the proxy wrote a null array, which
				// writeIntArray encodes as a length of -1.
				int[] blacklist = data.createIntArray();
				startDeepScan( startListener, neighborScans, blacklist );
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_abortFastScan: {
				abortFastScan();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_abortDeepScan: {
				abortDeepScan();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_pauseScan: {
				pauseScan();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_resumeScan: {
				resumeScan();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_isPaused: {
				boolean _result = isPaused();
				reply.writeNoException();
				// Booleans travel as one byte, 1 or 0; the proxy treats any non-zero byte as true.
				reply.writeByte( (byte) ( _result ? 1 : 0 ) );
				return true;
			}

			case TRANSACTION_readBlock: {
				long lun = data.readLong();
				// Only the buffer length crosses the wire, not its contents; -1 means the caller
				// passed null, so buffer stays null and readBlock receives null.
				int length = data.readInt();
				byte[] buffer = null;
				if( length >= 0 ) {
					buffer = new byte[length];
				}
				// The implementation fills this fresh array, which is sent back after the result
				// byte; the proxy reads the result first and the bytes second, so this order must
				// not change.
				boolean _result = readBlock( lun, buffer );
				reply.writeNoException();
				reply.writeByte( (byte) ( _result ? 1 : 0 ) );
				reply.writeByteArray( buffer );
				return true;
			}

			case TRANSACTION_writeBlock: {
				long lun = data.readLong();
				// Unlike readBlock, writeBlock sends the full array contents, and nothing but the
				// result byte comes back.
				byte[] buffer = data.createByteArray();
				boolean _result = writeBlock( lun, buffer );
				reply.writeNoException();
				reply.writeByte( (byte) ( _result ? 1 : 0 ) );
				return true;
			}

			case TRANSACTION_isBlockAllocated: {
				long lun = data.readLong();
				boolean _result = isBlockAllocated( lun );
				reply.writeNoException();
				reply.writeByte( (byte) ( _result ? 1 : 0 ) );
				return true;
			}

			case TRANSACTION_isWriteable: {
				boolean _result = isWriteable();
				reply.writeNoException();
				reply.writeByte( (byte) ( _result ? 1 : 0 ) );
				return true;
			}

			case TRANSACTION_getBlocksCount: {
				long _result = getBlocksCount();
				reply.writeNoException();
				reply.writeLong( _result );
				return true;
			}

			case TRANSACTION_getBlockSize: {
				int _result = getBlockSize();
				reply.writeNoException();
				reply.writeInt( _result );
				return true;
			}

			case TRANSACTION_getVolume: {
				VolumeInfo _result = getVolume();
				reply.writeNoException();
				// A presence marker of 1 followed by the object, or 0 for null, lets the proxy's
				// getVolume tell the two cases apart before reading anything else.
				if( _result != null ) {
					reply.writeInt( 1 );
					// PARCELABLE_WRITE_RETURN_VALUE tells the object it is being written as a
					// return value rather than as an argument.
					_result.writeToParcel( reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE );
				} else {
					reply.writeInt( 0 );
				}
				return true;
			}

			case TRANSACTION_canPossiblyWrite: {
				String path = data.readString();
				boolean _result = canPossiblyWrite( path );
				reply.writeNoException();
				reply.writeByte( (byte) ( _result ? 1 : 0 ) );
				return true;
			}

			case TRANSACTION_saveFile: {
				FileObject target;
				// Same presence-marker convention that the proxy's saveFile writes for target.
				if( 0 != data.readInt() ) {
					target = FileObject.CREATOR.createFromParcel( data );
				} else {
					target = null;
				}
				String fileName = data.readString();
				// The continuation binder is read last because the proxy writes it after the
				// target and the file name.
				SaveContinuation _continuation = SaveListener.Stub.asInterface( readBinder( data ) );
				boolean _result = saveFile( target, fileName, _continuation );
				reply.writeNoException();
				reply.writeByte( (byte) ( _result ? 1 : 0 ) );
				return true;
			}

			case TRANSACTION_mount: {
				// The five mount arguments are read in the order the proxy writes them; swapping
				// any two on one side shifts every later value, for example group would be read as
				// user.
				String type = data.readString();
				String user_name = data.readString();
				int user = data.readInt();
				int group = data.readInt();
				int mode = data.readInt();
				mount( type, user_name, user, group, mode );
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_getMountPoint: {
				String _result = getMountPoint();
				reply.writeNoException();
				reply.writeString( _result );
				return true;
			}

			case TRANSACTION_flush: {
				flush();
				reply.writeNoException();
				return true;
			}

			case TRANSACTION_close: {
				// The close code dispatches to close2, the same method the proxy implements for
				// that code.
				close2();
				reply.writeNoException();
				return true;
			}

			default: {
				// Codes this interface does not define, including ones from a peer with a
				// different numbering, are handed to the base class.
				return super.onTransact( code, data, reply, flags );
			}
			}
		}

		/**
		 * Holds only the remote binder; every method obtains a request and a reply parcel,
		 * transacts, checks for a recorded remote exception, reads results in the stub's write
		 * order and recycles both parcels.
		 */
		private static class FileSystemProxy implements FileSystem {
			private RtBinder binder;

			FileSystemProxy( RtBinder remote ) {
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
			public void startFastScan( ScanCallbacks start_listener ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// A null listener is sent as a null binder, which the stub decodes back to a
					// null listener.
					RtBinder temp = null;
					if( start_listener != null ) {
						temp = start_listener.getBinder();
					}
					writeBinder( _data, temp );
					binder.transact( TRANSACTION_startFastScan, _data, _reply, 0 );
					// readException rethrows an exception the receiving side recorded in the
					// reply; on success it consumes the no-exception marker so the following reads
					// line up with the written results.
					_reply.readException();
				} finally {
					// Recycling in finally returns both parcels to the pool even when transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void startDeepScan( ScanCallbacks start_listener, int neighbor_scans, int[] blacklist ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					RtBinder temp = null;
					if( start_listener != null ) {
						temp = start_listener.getBinder();
					}
					writeBinder( _data, temp );
					_data.writeInt( neighbor_scans );
					// A null blacklist is written as length -1 and arrives at the stub as null.
					_data.writeIntArray( blacklist );
					binder.transact( TRANSACTION_startDeepScan, _data, _reply, 0 );
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void abortFastScan() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_abortFastScan, _data, _reply, 0 );
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void abortDeepScan() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_abortDeepScan, _data, _reply, 0 );
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void pauseScan() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_pauseScan, _data, _reply, 0 );
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void resumeScan() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_resumeScan, _data, _reply, 0 );
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isPaused() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_isPaused, _data, _reply, 0 );
					_reply.readException();
					// Any non-zero byte counts as paused, matching the stub's 1 or 0 encoding.
					return ( 0 != _reply.readByte() );
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean readBlock( long lun, byte[] buffer ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeLong( lun );
					// Sends -1 for a null buffer so the stub passes null on; otherwise only the
					// length is sent and the remote side allocates an empty array of that size.
					if( buffer == null ) {
						_data.writeInt( -1 );
					} else {
						_data.writeInt( buffer.length );
					}
					binder.transact( TRANSACTION_readBlock, _data, _reply, 0 );
					_reply.readException();
					boolean _result = ( 0 != _reply.readByte() );
					// readByteArray copies the returned bytes into the caller's array in place,
					// which is how the block data reaches the caller; Parcel throws if the
					// returned length differs from buffer.length.
					_reply.readByteArray( buffer );
					return _result;
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean writeBlock( long lun, byte[] buffer ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeLong( lun );
					_data.writeByteArray( buffer );
					binder.transact( TRANSACTION_writeBlock, _data, _reply, 0 );
					_reply.readException();
					return ( 0 != _reply.readByte() );
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isBlockAllocated( long lun ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeLong( lun );
					binder.transact( TRANSACTION_isBlockAllocated, _data, _reply, 0 );
					_reply.readException();
					return ( 0 != _reply.readByte() );
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean isWriteable() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_isWriteable, _data, _reply, 0 );
					_reply.readException();
					return ( 0 != _reply.readByte() );
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public long getBlocksCount() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_getBlocksCount, _data, _reply, 0 );
					_reply.readException();
					return _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public int getBlockSize() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_getBlockSize, _data, _reply, 0 );
					_reply.readException();
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public VolumeInfo getVolume() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				// Declared outside the try because it is returned after finally has recycled the
				// reply; the VolumeInfo is fully read from the reply before that happens.
				VolumeInfo _result;
				try {
					binder.transact( TRANSACTION_getVolume, _data, _reply, 0 );
					_reply.readException();
					if( 0 != _reply.readInt() ) {
						_result = VolumeInfo.CREATOR.createFromParcel( _reply );
					} else {
						_result = null;
					}
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public boolean canPossiblyWrite( String path ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeString( path );
					binder.transact( TRANSACTION_canPossiblyWrite, _data, _reply, 0 );
					_reply.readException();
					return ( 0 != _reply.readByte() );
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public boolean saveFile( FileObject target, String fileName, SaveContinuation _continuation ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// Writes the same 1 or 0 presence marker the stub's saveFile case reads before
					// deciding whether to parse a FileObject.
					if( target != null ) {
						_data.writeInt( 1 );
						// Flag 0 marks the object as an argument, in contrast to the return-value
						// flag the stub uses for getVolume.
						target.writeToParcel( _data, 0 );
					} else {
						_data.writeInt( 0 );
					}
					_data.writeString( fileName );
					RtBinder temp = null;
					if( _continuation != null ) {
						temp = _continuation.getBinder();
					}
					// A null continuation is sent as a null binder and reaches saveFile on the
					// remote side as null.
					writeBinder( _data, temp );
					binder.transact( TRANSACTION_saveFile, _data, _reply, 0 );
					_reply.readException();
					return ( 0 != _reply.readByte() );
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void mount( String type, String user_name, int user, int group, int mode ) {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeString( type );
					_data.writeString( user_name );
					_data.writeInt( user );
					_data.writeInt( group );
					_data.writeInt( mode );
					binder.transact( TRANSACTION_mount, _data, _reply, 0 );
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public String getMountPoint() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_getMountPoint, _data, _reply, 0 );
					_reply.readException();
					return _reply.readString();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void flush() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					binder.transact( TRANSACTION_flush, _data, _reply, 0 );
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void close2() {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					// close2 sends the code named close, which the stub maps back to close2.
					binder.transact( TRANSACTION_close, _data, _reply, 0 );
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}

		/**
		 * Codes are offsets 0 to 19 from FIRST_CALL_TRANSACTION; the stub's switch and the proxy's
		 * calls both read these constants, and a peer built with different numbers would dispatch
		 * calls to the wrong method.
		 */
		static final int TRANSACTION_startFastScan = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_startDeepScan = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_abortFastScan = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_abortDeepScan = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_pauseScan = IBinder.FIRST_CALL_TRANSACTION + 4;
		static final int TRANSACTION_resumeScan = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_isPaused = IBinder.FIRST_CALL_TRANSACTION + 6;
		static final int TRANSACTION_readBlock = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_writeBlock = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_isBlockAllocated = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_isWriteable = IBinder.FIRST_CALL_TRANSACTION + 10;
		static final int TRANSACTION_getBlocksCount = IBinder.FIRST_CALL_TRANSACTION + 11;
		static final int TRANSACTION_getBlockSize = IBinder.FIRST_CALL_TRANSACTION + 12;
		static final int TRANSACTION_getVolume = IBinder.FIRST_CALL_TRANSACTION + 13;
		static final int TRANSACTION_canPossiblyWrite = IBinder.FIRST_CALL_TRANSACTION + 14;
		static final int TRANSACTION_saveFile = IBinder.FIRST_CALL_TRANSACTION + 15;
		static final int TRANSACTION_mount = IBinder.FIRST_CALL_TRANSACTION + 16;
		static final int TRANSACTION_getMountPoint = IBinder.FIRST_CALL_TRANSACTION + 17;
		static final int TRANSACTION_flush = IBinder.FIRST_CALL_TRANSACTION + 18;
		static final int TRANSACTION_close = IBinder.FIRST_CALL_TRANSACTION + 19;
	}
}
