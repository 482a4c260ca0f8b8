/*
 * Holds one storage volume's name, path, filesystem type, flags and mounted and enabled state, and
 * carries it between processes as a Parcelable. writeToParcel and the creator's readFromParcel
 * must keep the same field order: three strings, flags, then mounted and enabled as 0/1 ints.
 * Equality and hash depend only on name, so two volumes with the same name but different paths are
 * equal and share a hash. The filesystem checks compare a lower-cased fsType by prefix or suffix.
 */
package fennevio.apps.undelete.storage;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import tiny.lib.misc.blob.TextUtils2;

public class VolumeInfo implements Parcelable {
    public static final Creator<VolumeInfo> CREATOR;
    protected boolean enabled;
    protected int flags;
    protected boolean mounted;
    protected String name;
    protected String fsType;
    protected String path;

    static {
        CREATOR = new Creator<VolumeInfo>() {
            public VolumeInfo createFromParcel(Parcel in) {
                return readFromParcel(in);
            }

            public VolumeInfo[] newArray(int size) {
                return createArray(size);
            }

            public VolumeInfo readFromParcel(Parcel in) {
                VolumeInfo volumeInfo = new VolumeInfo();
                // Starts true and turns false only when the read int is 0, so any non-zero value
                // restores enabled.
                boolean enabled = true;
                volumeInfo.name = in.readString();
                volumeInfo.path = in.readString();
                volumeInfo.fsType = in.readString();
                volumeInfo.flags = in.readInt();
                volumeInfo.mounted = in.readInt() != 0;
                if (in.readInt() == 0) {
                    enabled = false;
                }
                volumeInfo.enabled = enabled;
                return volumeInfo;
            }

            public VolumeInfo[] createArray(int size) {
                return new VolumeInfo[size];
            }
        };
    }

    /**
     * Leaves the strings null and mounted and enabled false; the creator fills every field after
     * this.
     */
    public VolumeInfo() {
        this.flags = 0;
    }

    /**
     * This form marks the volume mounted and enabled, with flags left at 0.
     */
    public VolumeInfo(String name, String path, String fsType) {
        this.name = name;
        this.path = path;
        this.fsType = fsType;
        this.mounted = true;
        this.enabled = true;
    }

    public VolumeInfo(String name, String path, String fsType, boolean mounted, boolean enabled) {
        this(name, path, fsType);
        this.mounted = mounted;
        this.enabled = enabled;
    }

    public VolumeInfo(String name, String path, String fsType, int flags) {
        this(name, path, fsType);
        setFlags(flags);
    }

    /**
     * Two volumes with null names are equal; a null argument is never equal.
     */
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        if (o instanceof VolumeInfo) {
            if (this.name != null) {
                return this.name.equals(((VolumeInfo) o).name);
            } else {
                return ((VolumeInfo) o).name == null;
            }
        }
        // For any other type this falls back to identity, which cannot match since o is not a
        // VolumeInfo.
        return super.equals(o);
    }

    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    public String getFileName() {
        // Returns the last path segment, e.g. "/mnt/media/card1" gives "card1"; a null path makes
        // the File constructor throw.
        return new File(getPath()).getName();
    }

    public String getName() {
        return this.name;
    }

    public String getPath() {
        return this.path;
    }

    public String getFsType() {
        return this.fsType;
    }

    public int getFlags() {
        return this.flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public boolean isFat() {
        if (TextUtils2.isEmpty(this.fsType)) {
            return false;
        }
        // Suffix match, so "vfat" and "exfat" both count as FAT.
        return this.fsType.toLowerCase().endsWith("fat");
    }

    public boolean isExt() {
        if (TextUtils2.isEmpty(this.fsType)) {
            return false;
        }
        // Prefix match covers "ext2", "ext3" and "ext4".
        return this.fsType.toLowerCase().startsWith("ext");
    }

    public boolean isF2fs() {
        if (TextUtils2.isEmpty(this.fsType)) {
            return false;
        }
        return this.fsType.toLowerCase().startsWith("f2fs");
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The flags parameter is not written; the field order here must match readFromParcel.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.path);
        dest.writeString(this.fsType);
        dest.writeInt(this.flags);
        dest.writeInt(this.mounted ? 1 : 0);
        dest.writeInt(this.enabled ? 1 : 0);
    }
}
