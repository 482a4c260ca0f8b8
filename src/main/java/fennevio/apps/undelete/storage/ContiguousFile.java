/*
 * Describes a recovered file whose data lies in consecutive blocks, with the first block taken
 * from getDateDeleted() and an index stored beside it. createAdvancer turns that start into a
 * stepper that stops at the accessor's block count. Both createReader overloads pass that stepper,
 * a length and the index to a Preview or ServiceSession. writeSubclassData writes only the index,
 * and CREATOR reads only the index back.
 */
package fennevio.apps.undelete.storage;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import fennevio.apps.undelete.storage.io.FileDataStream;
import fennevio.apps.undelete.storage.io.Preview;
import fennevio.apps.undelete.storage.io.ServiceSession;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;
import tiny.lib.misc.blob.TextUtils2;

public class ContiguousFile extends FileObject
{
	/**
	 * The index is passed to every reader and is embedded in the display name.
	 */
	private int index;
	
	private ContiguousFile() { super(2); }

	
	public
	ContiguousFile(long utcDeleted, int fileIndex)
	{
		super(2);
		
		setDateDeleted(utcDeleted);
		index         = fileIndex;
	}
	

	public
	ContiguousFile(final ContiguousFile proto)
	{
		super(proto);
		this.index = proto.index;		
	}
	
	
	@Override
	protected void
	writeSubclassData(Parcel dest, int iFlags)
	{		
		dest.writeInt(index);
	}
	
	
	/**
	 * Lets one instance be reused for another entry: besides the new date and index, it clears
	 * name, modified date, size, path and properties so nothing from the previous entry carries
	 * over.
	 */
	public void
	reset(long dateDeleted, int fileIndex)
	{
		setDateDeleted(dateDeleted);
		index = fileIndex;
		
		setName((String) null);
		setDateModified(0);
		setSize(0);
		setPath(null);
		
		clearProperties();
	}
	
	
	
	@Override
	public
	FileDataStream createReader(FileSystem fs)
	{
		setParentFolder(fs);
		
		// The length is getSize2() when that is positive; otherwise the value of getDateModified()
		// is passed in its place.
		Preview x = new Preview(fs, createAdvancer(), getSize2() <= 0 ? getDateModified() : getSize2(), index);
		
		return x;
	}		
	
	
	@Override
	public
	FileDataStream createReader(FileSystemControl fsMgr)
	{
		// setAccessor runs before createAdvancer, which queries getAccessor() for the block limit.
		setAccessor(fsMgr);
		
		ServiceSession x = new ServiceSession(fsMgr, createAdvancer(), getSize2() <= 0 ? getDateModified() : getSize2(), index);		
		
		return x;
	}
	
	
	@Override
	public
	String makeDisplayName(String fsName, String sFileExt, long id)
	{
		if (TextUtils2.isEmpty(sFileExt))
		{			
			// For example, fsName "sd", deleted date 100, index 3, id 7 and extension "jpg" give
			// "sd/0:100:3:7.jpg"; prefix 0 marks a contiguous entry.
			return String.format("%s/0:%s:%s:%s", fsName, getDateDeleted(), index, id);			
		}
		
		return String.format("%s/0:%s:%s:%s.%s", fsName, getDateDeleted(), index, id, sFileExt);
	}
	
	
	@Override
	public
	Preview.Advancer createAdvancer()
	{
		long x;
		// Any exception from the query leaves the limit at 0, so every non-negative step ends the
		// stream at once.
		try
		{
			x = getAccessor().getBlocksCount();
			
		} catch (Exception e)
		{
			x = 0;
		}
		
		final long limit = x;
		
		// Steps linearly and stops once the limit reported by the accessor is reached
		return new Preview.Advancer()
		{
			@Override
			public long
			blockAt(long current)
			{
				// The limit is captured once, when the advancer is created. With a start of 100
				// and a limit of 150, current 49 gives 149, and current 50 gives 150, which
				// returns -1.
				long next = getDateDeleted() + current;
				
				return next < limit ? next : -1;				
			}
		};
	}
	
	
	  //-----------------------------------------------
	 // For Parcelable interface
	//-----------------------------------------------
	public final static
	Parcelable.Creator<ContiguousFile> CREATOR = new Parcelable.Creator<ContiguousFile>()
	{
        @Override
        public ContiguousFile
        createFromParcel(Parcel source)
        {
        	// Restores only the index that writeSubclassData wrote.
        	ContiguousFile cf = new ContiguousFile();
        	
        	cf.index = source.readInt();
        	
            return cf;
        }

        @Override
        public ContiguousFile[]
        newArray(int size)
        {
            return new ContiguousFile[size];
        }
   };
}
