/*
 * Represents a file that already exists on the local file system, optionally starting at a byte
 * offset inside it. Its readers and openStream go straight to that File, and its accessor is a
 * stub whose operations do nothing, so no storage service or block access is involved. Parceling
 * writes the absolute path and the offset after type tag 0. Its CREATOR reads the tag itself,
 * which is why FileObject.CREATOR rewinds before handing over.
 */
package fennevio.apps.undelete.storage;

import android.os.Parcel;
import android.os.RemoteException;

import fennevio.apps.undelete.storage.io.FileDataStream;
import fennevio.apps.undelete.storage.io.Preview;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.storage.svc.ipc.SaveContinuation;
import fennevio.apps.undelete.storage.svc.ipc.ScanCallbacks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class LocalFileObject extends FileObject
{
    private final File file;
    /**
     * Byte position in the file where this object's data begins; both readers add it to every read
     * position.
     */
    private long offset = 0;

    public LocalFileObject(File input)
    {
        super(0);
        this.file = input;
    }

    public LocalFileObject(FileObject copyFrom, File input)
    {
        super(copyFrom);
        this.file = input;
    }

    /**
     * Always returns the shared stub, whatever setAccessor stored, so code holding this object
     * never reaches a real file system.
     */
    @Override
    public FileSystemControl getAccessor()
    {
        return NullAccessor.NULL_ACCESSOR;
    }

    public File getFile()
    {
        return file;
    }

    public long getOffset()
    {
        return offset;
    }

    public void setOffset(long val)
    {
        offset = val;
    }

    /**
     * Streams the backing file from its first byte without applying offset or size. A missing file
     * is reported as a RemoteException, to fit the overridden signature.
     */
    @Override
    public InputStream openStream(RtStorageServiceStub svc) throws RemoteException
    {
        try
        {
            return new FileInputStream(getFile());
        }
        catch (FileNotFoundException e)
        {
            throw new RemoteException("Error opening file!");
        }
    }

    @Override
    public String getFileName()
    {
        return super.getFileName();
    }

    /**
     * Both overloads ignore their argument and read getSize2 bytes of the backing file, starting
     * at the offset.
     */
    @Override
    public FileDataStream createReader(
            FileSystemControl accessor
    )
    {
        return new FileObjectStream(
                getFile(),
                getOffset(),
                getSize2()
        );
    }

    @Override
    public FileDataStream createReader(
            FileSystem parent
    )
    {
        return new FileObjectStream(
                getFile(),
                getOffset(),
                getSize2()
        );
    }

    /**
     * Returns null, so the inherited resolvePath also yields null for this class.
     */
    @Override
    public String makeDisplayName(String output, String name, long limit)
    {
        return null;
    }

    /**
     * No preview advancer is available; callers receive null.
     */
    @Override
    public Preview.Advancer createAdvancer()
    {
        return null;
    }

    /**
     * CREATOR reads this path and offset back in this order, right after the type tag.
     */
    @Override
    protected void writeSubclassData(Parcel parcel, int flags)
    {
        parcel.writeString(file.getAbsolutePath());
        parcel.writeLong(offset);
    }

    /**
     * Zeroes the offset, name, modification date, size and path, and empties the property map. The
     * File, file type, index, inode, deletion time, restorable flag and restore time stay as they
     * are.
     */
    public void reset()
    {
        setOffset(0);
        setName((String) null);
        setDateModified(0);
        setSize(0);
        setPath(null);
        clearProperties();
    }

    public static final Creator<LocalFileObject> CREATOR = new Creator<LocalFileObject>()
    {
        @Override
        public LocalFileObject createFromParcel(Parcel parcel)
        {
            parcel.readInt(); // skip the type tag

            // The path and offset come first, as writeSubclassData wrote them, followed by the
            // common fields in writeToParcel's order.
            String path = parcel.readString();
            LocalFileObject obj = new LocalFileObject(
                    new File(path)
            );
            obj.setOffset(parcel.readLong());
            obj.setDateDeleted(parcel.readLong());
            obj.setFileType(FileType.fromInt(parcel.readInt()));
            obj.setName(parcel.readString());
            obj.setPath(parcel.readString());
            obj.setSize(parcel.readLong());
            obj.setDateModified(parcel.readLong());
            obj.setInode(parcel.readLong());
            obj.getProperties().readProperties(parcel);
            obj.setIndex(parcel.readInt());
            obj.setRestorable(parcel.readInt() != 0);
            obj.setRestoreTime(parcel.readLong());
            obj.getDisplayName(); // rebuild cached display name

            return obj;
        }

        @Override
        public LocalFileObject[] newArray(int i)
        {
            return new LocalFileObject[i];
        }
    };

    /**
     * File system stub whose control methods do nothing and whose queries report false, zero or
     * null; getVolume is the only method that throws.
     */
    public static class NullAccessor extends fennevio.apps.undelete.storage.svc.ipc.FileSystem.FileSystemStub
    {
        /**
         * Single shared instance, returned by every LocalFileObject's getAccessor.
         */
        public static FileSystemControl NULL_ACCESSOR = new NullAccessor();

        @Override
        public void close2()
        {
        }

        @Override
        public VolumeInfo getVolume()
        {
            throw new RuntimeException("null!");
        }

        @Override
        public void mount(
                String device,
                String mountPoint,
                int flags,
                int filesystem,
                int uid
        )
        {
        }

        @Override
        public void startFastScan(ScanCallbacks scanCallbacks)
        {
        }

        @Override
        public void startDeepScan(
                ScanCallbacks scanCallbacks,
                int continuation,
                int[] scanLevel
        )
        {
        }

        @Override
        public void resumeScan()
        {
        }

        @Override
        public void pauseScan()
        {
        }

        @Override
        public void abortFastScan()
        {
        }

        @Override
        public void abortDeepScan()
        {
        }

        @Override
        public void flush()
        {
        }

        @Override
        public boolean isPaused()
        {
            return false;
        }

        @Override
        public boolean isWriteable()
        {
            return false;
        }

        @Override
        public int getBlockSize()
        {
            return 0;
        }

        @Override
        public long getBlocksCount()
        {
            return 0;
        }

        @Override
        public String getMountPoint()
        {
            return null;
        }

        /**
         * Reports failure without touching data, for block reads and writes alike.
         */
        @Override
        public boolean readBlock(long block, byte[] data)
        {
            return false;
        }

        @Override
        public boolean writeBlock(long block, byte[] data)
        {
            return false;
        }

        /**
         * Refuses saving by returning false, and the callback is never invoked.
         */
        @Override
        public boolean saveFile(FileObject file, String name, SaveContinuation callback)
        {
            return false;
        }

        @Override
        public boolean canPossiblyWrite(String path)
        {
            return false;
        }

        @Override
        public boolean isBlockAllocated(long block)
        {
            return false;
        }
    }
}
