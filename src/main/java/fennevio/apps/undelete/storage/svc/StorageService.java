/*
 * Runs inside a looper service and exposes storage operations to other processes through the
 * StorageBinder returned from onBind. Callers list mounted block devices with getVolumes, then
 * pass a chosen VolumeInfo to openFileSystem. That method picks an ext, FAT or F2FS reader, or
 * falls back to a generic block-device reader. The binder also copies files and hands their
 * ownership to the caller, opens SQLite databases read-only, probes paths, hands out read-only
 * descriptors and changes app-ops modes. The outer class holds the two contexts; packageContext
 * supplies string resources and is passed to every file-system wrapper.
 */
package fennevio.apps.undelete.storage.svc;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import fennevio.apps.undelete.config.AppResources;
import fennevio.apps.undelete.storage.FileSystem;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.database.IListener;
import fennevio.apps.undelete.storage.database.SQLiteStorageDatabase;
import fennevio.apps.undelete.storage.database.StorageDatabase;
import fennevio.apps.undelete.storage.ext.ExtFileSystem;
import fennevio.apps.undelete.storage.ext.ExtFileSystemImpl;
import fennevio.apps.undelete.storage.f2.F2FileSystem;
import fennevio.apps.undelete.storage.f2.F2FileSystemImpl;
import fennevio.apps.undelete.storage.fat.FatFileSystem;
import fennevio.apps.undelete.storage.fat.FatFileSystemImpl;
import fennevio.apps.undelete.storage.generic.GenericFileSystem;
import fennevio.apps.undelete.storage.generic.GenericFileSystemImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import tiny.lib.log.Log2;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.blob.Reflector;
import tiny.lib.natives.FileNativeUtils;
import tiny.lib.service.AbstractLooperService;
import tiny.lib.service.SELinuxRef;

public class StorageService extends AbstractLooperService {
    /**
     * Mount path that shutdown unmounts when it is non-null.
     */
    private String quitResult;

    private Context context;
    /**
     * Used for resource strings and handed to each file-system wrapper; context is the one given
     * to the looper base class.
     */
    private Context packageContext;

    public StorageService(Context context, Context packageContext, int looperMode) {
        super(context, looperMode);
        this.context = context;
        this.packageContext = packageContext;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made on each bind, but it keeps no state of its own, so every instance
        // acts on the same outer service fields.
        return new StorageBinder();
    }

    public Context getPackageContext() {
        return packageContext;
    }

    public class StorageBinder extends IStorageService.Stub {

        @Override
        public int getVersion() {
            return 1;
        }

        @Override
        public void shutdown() {
            // Unmounts quitResult first, if it is set, and logs the result; beyond that this
            // method only logs.
            if (quitResult != null) {
                Log2.debug("StorageService", "um quit with result %s", GenericFileSystem.unmount(quitResult));
            }
            
            Log2.debug("StorageService", "Someone asked me to quit :(");
        }

        @Override
        public List<VolumeInfo> getVolumes() {
            // Entries are collected in mounts-table order, and a line that fails a check is
            // skipped rather than ending the scan.
            List<VolumeInfo> volumes = new ArrayList<VolumeInfo>();

            String volume, mountPoint, fs;
            BufferedReader reader = null;

            try {
                // The system property undeleter.mounts can point the scan at another mounts table;
                // otherwise /proc/mounts is read.
                reader = new BufferedReader(
                     new InputStreamReader(
                        new FileInputStream(new File(System.getProperty("undeleter.mounts", "/proc/mounts"))))
                );

                String line;

                while ( (line = reader.readLine()) != null) {
                    Log2.debug("StorageService", "Mount: %s", line);

                    // Splits on each single whitespace character, so "/dev/block/sda1 /data ext4
                    // rw 0 0" gives device /dev/block/sda1, mount point /data and type ext4 in the
                    // first three fields; options and counters are ignored.
                    String[] elements = line.split("\\s");
                    // With fewer than three fields the device, mount point or type is missing, so
                    // the line is logged and skipped.
                    if (elements.length < 3)  {
                        Log2.warn("StorageService", "getVolumes(): found corrupted mount: '%s'", line);
                        continue;
                    }

                    Log2.debug("StorageService", "Found volume: %s|%s|%s", elements[0], elements[1], elements[2]);

                    volume = elements[0];
                    mountPoint = elements[1];
                    fs = elements[2];

                    // omit non-block devices
                    if (!GenericFileSystem.isBlockDevice(volume)) {
                        // A pseudo mount such as a proc line, whose source field is just "proc",
                        // stops here and never becomes a VolumeInfo.
                        continue;
                    }

                    File f = new File(volume);
                    // Read access comes from File permissions and write access from
                    // GenericFileSystem's own probe; both flags travel in the VolumeInfo so
                    // callers know what they may do with the device.
                    boolean canOpenRead = f.canRead();

                    boolean canOpenWrite = GenericFileSystem.canOpenWrite(volume);

                    volumes.add(new VolumeInfo(
                            volume, mountPoint, fs, canOpenRead, canOpenWrite));

                }
            } catch (IOException e) {
                // Any read error throws away the partial list and surfaces as an unchecked
                // exception that carries the localized no-volumes message.
                throw new RuntimeException(
                        getPackageContext().getString(
                                AppResources.StringResources.no_volumes_found));
            }
            
            finally {
                // Errors on close are ignored, including the case where the reader was never
                // opened and is still null.
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }

            return volumes;
        }

        @Override
        public FileSystem openFileSystem(
                VolumeInfo volume, boolean useGenericMode, List<String> targetEntries) {

            // Generic mode skips type detection entirely. Otherwise the checks run in the order
            // ext, FAT, F2FS, and a type-specific open that returns null drops through to the
            // generic path below instead of failing.
            if (!useGenericMode) {
                if (volume.isExt()) {
                    Log2.debug("StorageService", "openFileSystem(): using ext2 block device support");
                    ExtFileSystem fs = ExtFileSystem.open(volume.getName());
                    if (fs != null) {
                        return new ExtFileSystemImpl(getPackageContext(), fs, volume, targetEntries);
                    }
                    
                    Log2.debug("StorageService", "openFileSystem(): falling to generic block device support");

                } else
                if (volume.isFat()) {
                    Log2.debug("StorageService", "openFileSystem(): using fat block device support");
                    FatFileSystem fs = FatFileSystem.open(volume.getName());
                    if (fs != null) {
                        return new FatFileSystemImpl(getPackageContext(), fs, volume, targetEntries);
                    }
                    
                    Log2.debug("StorageService", "openFileSystem(): falling to generic block device support");
                } else
                if (volume.isF2fs()) {
                    Log2.debug("StorageService", "openFileSystem(): using f2fs block device support");
                    F2FileSystem fs = F2FileSystem.open(volume.getName());
                    if (fs != null) {
                        Log2.debug("StorageService", "Opened F2 fs");
                        return new F2FileSystemImpl(getPackageContext(), fs, volume, targetEntries);
                    }
                    
                    Log2.debug("StorageService", "openFileSystem(): falling to generic block device support");
                }
            }

            Log2.debug("StorageService", "openFileSystem(): using generic block device support");
            
            // Last resort for every volume; if this open also returns null the caller receives
            // null.
            GenericFileSystem fs = GenericFileSystem.open(volume.getName());
            Log2.debug("StorageService", "openFileSystem() got fs: %s", fs);

            if (fs != null) {
                return new GenericFileSystemImpl(getPackageContext(), fs, volume, targetEntries);
            }
            
            return null;
        }
        
        @Override
        public boolean copyFile(String src, String dst) {

            try {
                File logDir = new File(src);

                // src is first resolved to its canonical path, so symbolic links are followed to
                // the real file before the native copy.
                FileNativeUtils.copyFile(
                        logDir.getCanonicalPath(),
                        dst, 8129
                );

                // After the copy, the file gets mode 0666 (read and write for everyone) and is
                // owned by the binder caller's uid, used as both user and group, so the calling
                // app can open a file that this process wrote.
                FileNativeUtils.setMode(dst, 0666);
                FileNativeUtils.setOwner(dst, android.os.Binder.getCallingUid(), android.os.Binder.getCallingUid());

                return true;

            } catch (IOException e) {
                // Only IOException is caught here, and the failure is reported by returning false.
                Log2.error("Error", e);
            }
            
            return false;
        }

        @Override
        public StorageDatabase openDatabase(String path) throws RemoteException {
            try {
                // The database is opened read-only; any failure, including a missing file, reaches
                // the caller as a RemoteException with no message.
                return new SQLiteStorageDatabase(SQLiteDatabase.openDatabase(
                        path, null, SQLiteDatabase.OPEN_READONLY));
            } catch (Exception e) {
                throw new RemoteException();
            }
        }

        @Override
        public void registerListener(String variable, int id, IListener listener) {

        }
        
        @Override
        public void setAppOpsMode(int op, int uid, String name, int mode) {
            // AppOpsManager exists only from API 19, so on older releases this call does nothing.
            if (Build.VERSION.SDK_INT >= 19) {
                try {
                    AppOpsManager appOps = (AppOpsManager) ExFactory.getSystemService(Context.APP_OPS_SERVICE);
                    // setMode is not public AppOpsManager API, so it is found by reflection with
                    // the (op, uid, packageName, mode) signature; any failure is logged and
                    // swallowed.
                    Reflector.findMethod(AppOpsManager.class, "setMode", int.class, int.class, String.class, int.class)
                        .invoke2(appOps, op, uid, name, mode);
                } catch (Throwable t) {
                    Log2.error("StorageService", "setAppOpsMode()", t);
                }
            }
        }
        
        @Override
        public void mountRoot(String source, String target, int uid, int gid, int mode) {
            Log2.print("Mount ROOT! {%s}", SELinuxRef.getPidContext2(android.os.Process.myPid()));
        }
        
        @Override
        public void unmount(String path) {
            GenericFileSystem.unmount(path);
        }
        
        @Override
        public ParcelFileDescriptor openFileDescriptor(String path) throws RemoteException {
            try {
                // A null path returns null rather than throwing.
                if (path != null) {
                    Log2.debug("StorageService", "Obtaining file descriptor for %s", path);

                    // The descriptor is read-only; open failures are logged and rethrown as
                    // RemoteException.
                    ParcelFileDescriptor pfd = ParcelFileDescriptor.open(
                            new File(path), ParcelFileDescriptor.MODE_READ_ONLY);

                    Log2.debug("StorageService", "Obtained descriptor %s for %s", pfd, path);

                    return pfd;
                }
            } catch (Exception e) {
                Log2.error("StorageService", "openFileDescriptor", e);
                 throw new RemoteException();
            }
            
            return null;
        }

        @Override
        public boolean canRead(String path) throws RemoteException {
            try {
                // A null path reports false, and unexpected errors become RemoteException as in
                // openFileDescriptor.
                if (path != null) {
                    Log2.debug("StorageService", "Getting file read caps for %s", path);
                    return new File(path).canRead();
                }
            } catch (Exception e) {
                Log2.error("StorageService", "openFileDescriptor", e);
                throw new RemoteException();
            }
            
            return false;
        }
        
        @Override
        public boolean exists(String path) throws RemoteException {
            try {
                // Same contract as canRead: null gives false, and other failures give a
                // RemoteException.
                if (path != null) {
                    Log2.debug("StorageService", "Getting file exist for %s", path);
                    return new File(path).exists();
                }
            } catch (Exception e) {
                Log2.error("StorageService", "openFileDescriptor", e);
                throw new RemoteException();
            }
            
            return false;
        }
    }
}
