/*
 * Describes one found or recoverable file: its name, type, path, size, dates, inode and a map of
 * metadata tags, and how to read its bytes. Subclasses supply the path through makeDisplayName, a
 * reader through createReader and their own parcel fields through writeSubclassData. openStream
 * and openDataSource first try the resolved path on the local file system, then fall back to the
 * given storage service or, for streams, to the object's accessor. Objects cross processes as
 * Parcelables: writeToParcel writes a type tag, then the subclass fields, then the common fields,
 * and CREATOR picks the subclass by that tag and reads the common fields back in the same order.
 */
package fennevio.apps.undelete.storage;

import android.media.MediaDataSource;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.util.Pair;

import fennevio.apps.undelete.config.AppResources;
import fennevio.apps.undelete.storage.io.FileDataStream;
import fennevio.apps.undelete.storage.io.Preview;
import fennevio.apps.undelete.storage.paths.StoragePaths;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;
import fennevio.apps.undelete.storage.svc.ipc.MediaDataSourceAdapterKt;
import fennevio.apps.undelete.storage.svc.ipc.RemoteStreamWrapper;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;

import tiny.lib.log.Log2;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.blob.TextUtils2;
import tiny.lib.natives.FileNativeUtils;

public abstract class FileObject implements
        Parcelable, Preview.AdvancerSource
{
    /**
     * Parcel tag for the concrete class: CREATOR maps 0 to LocalFileObject, 1 to FragmentedFile
     * and 2 to ContiguousFile.
     */
    private int type;

    /**
     * The map instance itself is never replaced; the copy constructor and readProperties refill
     * the same map.
     */
    private final PropertyMap properties = new PropertyMap();

    private String name;
    private FileType fileType = FileType.RAW;
    private String path;
    private long size;
    private long dateDeleted;
    private long dateModified;
    private long inode;
    private long restoreTime = 0;

    private int index;
    private boolean restorable;

    private FileSystem parentFolder;
    /**
     * Block access used by openStream when the resolved path can't be read locally; the copy
     * constructor shares this reference rather than duplicating it.
     */
    private FileSystemControl accessor;

    // cached, rebuilt by getDisplayName()
    private String displayName;

    protected FileObject(int type)
    {
        this.type = type;
    }

    /**
     * Copies every common field. The property entries go into this object's own map, but the Pair
     * values, the accessor and the parent folder are shared with the source. displayName is not
     * copied and is rebuilt on the next getDisplayName call.
     */
    public FileObject(FileObject copyFrom)
    {
        this.type = copyFrom.type;
        this.properties.putAll(copyFrom.properties);
        this.name = copyFrom.name;
        this.fileType = copyFrom.fileType;
        this.path = copyFrom.path;
        this.size = copyFrom.size;
        this.dateDeleted = copyFrom.dateDeleted;
        this.dateModified = copyFrom.dateModified;
        this.accessor = copyFrom.accessor;
        this.parentFolder = copyFrom.parentFolder;
        this.index = copyFrom.index;
        this.inode = copyFrom.inode;
        this.restorable = copyFrom.restorable;
        this.restoreTime = copyFrom.restoreTime;
    }

    /**
     * Strips the last extension only when the dot is not the first character: "a.b.jpg" gives
     * "a.b", while ".nomedia" and "readme" come back unchanged. The name must not be null.
     */
    public static String getBaseName(String name)
    {
        int index = name.lastIndexOf(".");
        if (index > 0)
            return name.substring(0, index);
        return name;
    }

    /**
     * Each tag maps to a pair of an int type code and a value. LinkedHashMap keeps insertion
     * order, which is also the order in which writeProperties writes entries to a parcel.
     */
    public static class PropertyMap extends
            LinkedHashMap<FileType.MetadataTag, Pair<Integer, Object>>
    {

        /**
         * Stores the pair unconditionally, null data included, and replaces any existing entry for
         * the key.
         */
        public void putProperty(
                FileType.MetadataTag key,
                int type,
                Object data
        )
        {
            put(
                    key,
                    new Pair<Integer, Object>(type, data)
            );
        }

        public void put(
                FileType.MetadataTag key,
                int type,
                Object data
        )
        {
            // Routed through putIfPresent, so this overload drops null and empty-string values
            // instead of storing them.
            putIfPresent(key, type, data);
        }

        public void putIfPresent(
                FileType.MetadataTag key,
                int type,
                Object data
        )
        {
            // Example: null or "" leaves the map unchanged, and any old entry for the key stays; 0
            // or a non-empty string is stored.
            if (data != null)
            {
                if (data instanceof String && TextUtils2.isEmpty((String) data))
                    return;
                putProperty(key, type, data);
            }
        }

        /**
         * Returns the pair's type code, not its value, and 0 when the tag is absent, so an absent
         * tag and a stored code of 0 look the same.
         */
        public int getPropertyInt(FileType.MetadataTag key)
        {
            Pair<Integer, Object> p = get(key);
            if (p != null)
                return p.first;
            return 0;
        }

        public Object getProperty(FileType.MetadataTag key)
        {
            Pair<Integer, Object> p = get(key);
            if (p != null)
                return p.second;
            return null;
        }

        void writeProperties(Parcel parcel)
        {
            // Layout: the entry count, then for each entry the tag ordinal, the type code and the
            // value via writeValue. readProperties must consume exactly this sequence.
            parcel.writeInt(keySet().size());

            for (FileType.MetadataTag key : keySet())
            {
                Pair<Integer, Object> p = get(key);
                parcel.writeInt(key.ordinal());
                parcel.writeInt(p.first);
                parcel.writeValue(p.second);
            }
        }

        void readProperties(Parcel in)
        {
            // Clears first so that entries missing from the parcel don't survive. Entries go
            // through putProperty, so nulls and empty strings read back are kept. The three reads
            // in the call run left to right, matching the write order of ordinal, type code and
            // value.
            clear();
            int size = in.readInt();
            if (size > 0)
            {
                for (int i = 0; i < size; ++i)
                    putProperty(
                            FileType.MetadataTag.fromInt2(in.readInt()),
                            in.readInt(),
                            in.readValue(ClassLoader.getSystemClassLoader())
                    );
            }
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Order is fixed. The tag comes first so CREATOR can dispatch on it, then the subclass
        // fields, then the common fields in exactly the sequence CREATOR and
        // LocalFileObject.CREATOR read them.
        parcel.writeInt(type);
        writeSubclassData(parcel, flags);
        parcel.writeLong(dateDeleted);
        parcel.writeInt(fileType.ordinal());
        parcel.writeString(name);
        parcel.writeString(path);
        parcel.writeLong(size);
        parcel.writeLong(dateModified);
        parcel.writeLong(inode);
        properties.writeProperties(parcel);
        parcel.writeInt(index);
        parcel.writeInt(restorable ? 1 : 0);
        parcel.writeLong(restoreTime);
    }

    public PropertyMap getProperties()
    {
        return properties;
    }

    /**
     * Recomputed on every call and stored in displayName. With a name, a ContiguousFile shows the
     * upper-cased extension first: extension "jpg" and name "IMG1" give "JPG: IMG1". Other
     * subclasses show the name alone. Without a name, the default_file_name resource is formatted
     * with the file type; if that throws, the empty or null name is returned.
     */
    public String getDisplayName()
    {
        if (TextUtils2.isNotEmpty(name))
        {
            if (this instanceof ContiguousFile)
                displayName = String.format(
                        "%s: %s",
                        fileType.getExtension().toUpperCase(),
                        name
                );
            else
                displayName = name;
        }
        else
        {
            try
            {
                displayName = ExFactory.getFormattedString(
                        AppResources.StringResources.default_file_name,
                        new Object[]{fileType}
                );
            }
            catch (Throwable th)
            {
                displayName = name;
            }
        }

        return displayName;
    }

    public FileType getFileType()
    {
        return fileType;
    }

    public void setFileType(FileType fileType)
    {
        this.fileType = fileType;
    }

    public final String getName2()
    {
        return name;
    }

    /**
     * Clears the display name so it is rebuilt from the new name.
     */
    public final void setName(String name)
    {
        this.name = name;
        displayName = null;
    }

    public final long getRestoreTime()
    {
        return restoreTime;
    }

    public final void setRestoreTime(long restoreTime)
    {
        this.restoreTime = restoreTime;
    }

    public final void setPath(String path)
    {
        this.path = path;
    }

    public final long getSize2()
    {
        return size;
    }

    public final void setSize(long size)
    {
        this.size = size;
    }

    public final int getIndex()
    {
        return index;
    }

    public final void setIndex(int index)
    {
        this.index = index;
    }

    public final long getDateDeleted()
    {
        return dateDeleted;
    }

    public final void setDateDeleted(long dateDeleted)
    {
        this.dateDeleted = dateDeleted;
    }

    public final long getDateModified()
    {
        return dateModified;
    }

    public final void setDateModified(long dateModified)
    {
        this.dateModified = dateModified;
    }

    public final boolean isRestorable()
    {
        return restorable;
    }

    public final void setRestorable(boolean val)
    {
        restorable = val;
    }

    /**
     * LocalFileObject overrides this to always return its no-op stub.
     */
    public FileSystemControl getAccessor()
    {
        return accessor;
    }

    public void setAccessor(FileSystemControl accessor)
    {
        this.accessor = accessor;
    }

    public final long getInode()
    {
        return inode;
    }

    public final void setInode(long inode)
    {
        this.inode = inode;
    }

    /**
     * Passes the storage root path, this root as the start directory and the file size to the
     * subclass, which builds the path. The result may be null, as it always is for
     * LocalFileObject.
     */
    public String resolvePath(@Nullable String root)
    {
        return makeDisplayName(StoragePaths.getRootPath(), root, getSize2());
    }

    /**
     * A direct read of the resolved path is preferred, using a 16 KiB buffer. If the file is
     * missing or unreadable, or vanishes between the check and the open, the file's blocks are read
     * through its session when it has one, else the service stream for the same absolute path.
     */
    public InputStream openStream(RtStorageServiceStub svc) throws RemoteException
    {
        // Resolved with no start directory. The same File also supplies the absolute path for the
        // service fallback.
        File file = new File(resolvePath(null));
        if (file.exists() && file.canRead())
        {
            try
            {
                Log2.debug("FileObject", "Using fuse stream.");
                return new BufferedInputStream(new FileInputStream(file), 16 * 1024);
            }
            catch (FileNotFoundException ffne)
            {
                // fall back to the RT stream below
            }
        }
        // No mount of the found files here: their blocks are read through the file's session
        if (getAccessor() != null)
            return createReader(getAccessor());
        Log2.debug("FileObject", "Using RT stream.");
        return RemoteStreamWrapper.asInputStream(svc.openStream(file.getAbsolutePath()));
    }

    /**
     * Uses the native per-read local source when the resolved path is readable; otherwise it asks
     * the service for a data source at the absolute path. Unlike openStream, this method never
     * consults the accessor.
     */
    public MediaDataSource openDataSource(RtStorageServiceStub svc)
    {
        File file = new File(resolvePath(null));
        if (file.exists() && file.canRead())
        {
            return new FileMediaDataSource(file);
        }

        String path = file.getAbsolutePath();

        return MediaDataSourceAdapterKt.asMediaDataSource(svc.openDataSource(path));
    }

    public String getFileName()
    {
        // ContiguousFile names carry the deletion time and the lower-cased extension. Name "IMG1",
        // dateDeleted 12345 and extension "JPG" give "IMG1_12345.jpg"; without a name the result
        // is "restored_file_12345.jpg".
        if (this instanceof ContiguousFile)
        {
            if (TextUtils2.isNotEmpty(name))
                return String.format(
                        "%s_%s.%s",
                        name,
                        getDateDeleted(),
                        getFileType().getExtension().toLowerCase()
                );
            else
                return String.format(
                        "restored_file_%s.%s",
                        getDateDeleted(),
                        getFileType().getExtension().toLowerCase()
                );
        }

        // A LocalFileObject with a name follows the same pattern. Without a name, the backing
        // file's base name takes the place of the time: file "photo.png" with extension "jpg"
        // gives "restored_file_photo.jpg".
        if (this instanceof LocalFileObject)
        {
            if (TextUtils2.isNotEmpty(name))
                return String.format(
                        "%s_%s.%s",
                        name,
                        getDateDeleted(),
                        getFileType().getExtension().toLowerCase()
                );
            else
                return String.format(
                        "restored_file_%s.%s",
                        getBaseName(((LocalFileObject) this).getFile().getName()),
                        getFileType().getExtension().toLowerCase()
                );
        }

        // Any other subclass keeps its plain name, which may be null.
        return getName2();
    }

    public String getMimeType()
    {
        try
        {
            // The guess comes from the extension of getFileName. A null or empty guess, or any
            // exception, yields the generic binary type.
            String type = URLConnection.guessContentTypeFromName(getFileName());
            return TextUtils2.isEmpty(type) ? "application/octet-stream" : type;
        }
        catch (Exception ex)
        {
            return "application/octet-stream";
        }
    }

    protected void clearProperties()
    {
        if (properties != null)
            properties.clear();
    }

    public void setParentFolder(FileSystem newParent)
    {
        parentFolder = newParent;
    }

    /**
     * Builds the file's path from the storage root, an optional start directory and the size.
     * resolvePath, and through it openStream and openDataSource, depend on this method.
     */
    public abstract String makeDisplayName(String root, @Nullable String startDir, long maxSize);

    /**
     * Reader over the file's bytes through a file system control; openStream calls this overload
     * with the accessor.
     */
    public abstract FileDataStream createReader(FileSystemControl control);

    public abstract FileDataStream createReader(FileSystem parent);

    /**
     * Writes the subclass's own fields directly after the type tag, so the matching CREATOR must
     * read them at that same point.
     */
    protected abstract void writeSubclassData(Parcel parcel, int flags);

    /**
     * Serves media reads straight from a readable local file. It holds no descriptor between
     * calls, so close has nothing to release.
     */
    private static class FileMediaDataSource extends MediaDataSource
    {

        private final File file;

        public FileMediaDataSource(File sourceFile)
        {
            file = sourceFile;
        }

        /**
         * Each call opens the file, seeks to the absolute position, reads up to size bytes into
         * buffer at offset, then closes it. The count from the native read is returned unchanged.
         */
        @Override
        public int readAt(long position, byte[] buffer, int offset, int size)
        {
            // read-only open, seek from the start of the file
            int fd = FileNativeUtils.open(file.getAbsolutePath(), FileNativeUtils.O_RDONLY);
            FileNativeUtils.lseek64(fd, position, FileNativeUtils.SEEK_SET);
            int ret = FileNativeUtils.read(fd, buffer, offset, size);
            FileNativeUtils.close(fd);

            return ret;
        }

        @Override
        public long getSize()
        {
            return file.length();
        }

        @Override
        public void close()
        {

        }
    }

    /**
     * Reads the tag and dispatches on it; an unknown tag yields null.
     */
    public static final Creator<FileObject> CREATOR = new Creator<FileObject>()
    {
        @Override
        public FileObject createFromParcel(Parcel parcel)
        {
            FileObject obj = null;
            int type = parcel.readInt();
            switch (type)
            {
                // Steps back over the 4-byte int just read, so the parcel is positioned at the tag
                // again.
                case 0:
                    // local files read the tag and their common fields themselves
                    parcel.setDataPosition(parcel.dataPosition() - 4);
                    return LocalFileObject.CREATOR.createFromParcel(parcel);

                case 1:
                    // For tags 1 and 2, the subclass CREATOR reads only its own fields, and the
                    // common fields are read below in writeToParcel's order.
                    obj = FragmentedFile.CREATOR.createFromParcel(parcel);
                    break;

                case 2:
                    obj = ContiguousFile.CREATOR.createFromParcel(parcel);
                    break;
            }

            if (obj != null)
            {
                // Sets the tag from the value just read, so a later writeToParcel writes the same
                // tag.
                obj.type = type;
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
            }

            return obj;
        }

        @Override
        public FileObject[] newArray(int i)
        {
            return new FileObject[i];
        }
    };
}
