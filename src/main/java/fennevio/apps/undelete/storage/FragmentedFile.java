/*
 * Describes a recovered file whose blocks are scattered, with an OffsetTable giving the location
 * of each successive block. The file serves as its own Preview.Advancer by delegating blockAt to
 * that table. Both readers therefore start at position 0 with getSize2() as the length.
 * writeSubclassData and CREATOR write and read, in the same order, the kind followed by a
 * length-prefixed offset array.
 */
package fennevio.apps.undelete.storage;

import android.os.Parcel;
import android.os.Parcelable;

import fennevio.apps.undelete.storage.base.EntryKind;
import fennevio.apps.undelete.storage.io.FileDataStream;
import fennevio.apps.undelete.storage.io.Preview;
import fennevio.apps.undelete.storage.io.ServiceSession;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;
import tiny.lib.misc.blob.TextUtils2;

public class FragmentedFile extends FileObject implements Preview.Advancer
{
	public static
	class OffsetTable implements Preview.Advancer
	{
		/**
		 * Entry i holds the location of the file's i-th block. blockAt casts current to int, so
		 * positions outside 0 to length-1 throw ArrayIndexOutOfBoundsException.
		 */
		public final long offsets[];

		public OffsetTable(int entries)
		{
			offsets = new long[entries];
		}


		@Override
		public long blockAt(long current)
		{
			return offsets[(int) current];
		}
	}
	

	public EntryKind kind;
	public OffsetTable clusters;
	public int state2;
	
	public FragmentedFile()
	{
		super(1);		
		state2 = 0;
	}
	
	
	@Override
	protected
	void writeSubclassData(Parcel dest, int iFlags)
	{			
		// kind must be set before parcelling, because a null kind fails here.
		dest.writeInt(kind.toInt());
		
		// A null or empty table is written as count 0, which createFromParcel turns back into a
		// null clusters field.
		if (clusters != null && clusters.offsets.length != 0)
		{
			// The count comes before the array so that the reader can allocate an array of exactly
			// that size before readLongArray fills it.
			dest.writeInt(clusters.offsets.length);
			dest.writeLongArray(clusters.offsets);
		}
		else
			dest.writeInt(0);
		
	}
	
	
	@Override
	public
	FileDataStream createReader(FileSystem fs)
	{		
		return new Preview(fs, this, getSize2(), 0);
	}		
	
	
	@Override
	public
	FileDataStream createReader(FileSystemControl fsMgr)
	{		
		return new ServiceSession(fsMgr, this, getSize2(), 0);
	}
	
	
	@Override
	public
	String makeDisplayName(String fsName, String sFileExt, long id) 
	{
		if (TextUtils2.isEmpty(sFileExt))
		{			
			// Fragmented entries use prefix 1 and a fixed 0 where ContiguousFile puts its index,
			// for example "sd/1:100:0:7.jpg".
			return String.format("%s/1:%s:%s:%s", fsName, getDateDeleted(), 0, id);			
		}
		
		return String.format("%s/1:%s:%s:%s.%s", fsName, getDateDeleted(), 0, id, sFileExt);
	}
	
	
	@Override
	public long blockAt(long current)
	{
		// Without a table, every position reports -1, the same end marker that ContiguousFile's
		// advancer returns.
		return clusters == null ? -1 : clusters.blockAt(current);	
	}
	

	@Override
	public 
	Preview.Advancer createAdvancer()
	{
		return this;		
	}
		
	
	  //-----------------------------------------------
	 // For Parcelable interface
	//-----------------------------------------------	
	public final static
	Parcelable.Creator<FragmentedFile> CREATOR = new Parcelable.Creator<FragmentedFile>()
	{
        @Override
        public FragmentedFile
        createFromParcel(Parcel source)
        {
        	FragmentedFile f = new FragmentedFile();
        	
        	f.kind = EntryKind.fromInt(source.readInt());
        	
        	int  numClusters = source.readInt();        	
        	if (numClusters != 0)
        	{
        		f.clusters = new OffsetTable(numClusters);        	
        		source.readLongArray(f.clusters.offsets);
        	}
        	
            return f;
        }

        @Override
        public FragmentedFile[]
        newArray(int size)
        {
            return new FragmentedFile[size];
        }
   };
}
