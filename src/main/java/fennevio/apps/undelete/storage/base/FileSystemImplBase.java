package fennevio.apps.undelete.storage.base;

import android.content.Context;
import android.os.DeadObjectException;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.util.Pair;

import fennevio.apps.undelete.config.AppResources;
import fennevio.apps.undelete.storage.ContiguousFile;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileSystem;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.FragmentedFile;
import fennevio.apps.undelete.storage.SaveListener;
import fennevio.apps.undelete.storage.ScanListener;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.deep.analyzers.FileAnalyzer;
import fennevio.apps.undelete.storage.generic.GenericFileSystem;
import fennevio.apps.undelete.storage.io.FileDataStream;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemBinder;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import tiny.lib.log.Log2;
import tiny.lib.misc.annotation.marker.Annotated;
import tiny.lib.misc.annotation.marker.Generated;
import tiny.lib.misc.annotation.marker.Indexed;
import tiny.lib.misc.utils.collections.ClassStack;
import tiny.lib.natives.FileNativeUtils;
import tiny.lib.natives.NativeUtils;

@Annotated
@Generated
@Indexed
public abstract class FileSystemImplBase extends FileSystem.Stub {

    private static final int SLICE_SIZE = 10000;
    private final AtomicBoolean fastAbort = new AtomicBoolean(false);
    private final AtomicBoolean deepAbort = new AtomicBoolean(false);
    private final AtomicReference<CountDownLatch> pauseLatch = new AtomicReference<>();
    protected final Context context;
    protected final fennevio.apps.undelete.storage.base.FileSystem fs;
    private final VolumeInfo volume;
    private FileAnalyzer[] mAnalyzers;
    protected String TAG = getClass().getSimpleName();
    private boolean initialized;
    private String lastMountPoint;

    public FileSystemImplBase(Context context, fennevio.apps.undelete.storage.base.FileSystem fs, VolumeInfo volume, List<String> analyzers) {
        this.fs = fs;
        this.context = context;
        this.volume = volume;

        mAnalyzers = new FileAnalyzer[analyzers.size()];

        int i = 0;
        for (String analyzerClassName : analyzers) {
            try {
                Log2.debug(TAG, "Loading analyzer %s...", analyzerClassName);
                Class<FileAnalyzer> mAnalyzerClass = (Class<FileAnalyzer>) Class.forName(analyzerClassName);
                Constructor<FileAnalyzer> ctor = mAnalyzerClass.getConstructor(Context.class);
                mAnalyzers[i++] = ctor.newInstance(context);
            } catch (NoSuchMethodException | ClassNotFoundException | IllegalAccessException | InstantiationException | InvocationTargetException | ClassCastException e) {
                Log2.error(TAG, "Error getting analyzer for class %s", e, analyzerClassName);
            }
        }

    }

    protected Context getContext() {
        return context;
    }

    @Override
    public void performFastScan(final ScanListener listener) {
        final FileSystemControl control = new FileSystemBinder(this);
        try {
            if (fastAbort.getAndSet(false)) return;

            if (!initialize(listener)) return;

            if (fastAbort.get()) return;

            if (!fs.verifyJournal()) {
                listener.onError(2, getContext().getString(AppResources.StringResources.message_fs_failed_read_journal));
                return;
            }

            if (fastAbort.get()) return;

            final long blockSize = fs.getBlockSize();
            Log2.debug(TAG, "performFastScan(): block size: %s", blockSize);

            listener.onStatus(-1, getContext().getString(AppResources.StringResources.message_scanning_for_files));

            final ArrayList<FileObject> list = new ArrayList<>();
            fs.scanJournalForDeletedFiles(new DeletedFileListener() {
                @Override
                public void onNodeFound(int index, String name, String path, int kind, int links, long size) {
                    FragmentedFile file = new FragmentedFile();
                    file.setParentFolder(FileSystemImplBase.this);
                    file.setAccessor(control);
                    file.setDateDeleted(index);
                    file.setName(name);
                    file.setPath(path);
                    file.setSize(size);
                    file.kind = EntryKind.fromInt(kind);

                    list.add(file);

                    Log2.debug(TAG, "Found file: %s (%s bytes)", name, size);
                }
            }, new FileSink() {

                final String pass1Message = context.getString(AppResources.StringResources.message_ext_inode_pass_1);
                final String pass2Message = context.getString(AppResources.StringResources.message_ext_inode_pass_2);
                final String examineMessage = context.getString(AppResources.StringResources.message_ext_inode_examine);

                private long lastTime = SystemClock.elapsedRealtime();
                private int lastPhase = -1;

                @Override
                public void onProgress(long max, long pos, int phase, long inodeNo) {
                    if (lastPhase == phase && (SystemClock.elapsedRealtime() - lastTime) < 60L) return;

                    lastTime = SystemClock.elapsedRealtime();
                    lastPhase = phase;

                    int cur = max != -1 ? Math.round((float) pos / (float) max * 10000f) : -1;

                    try {
                        switch (phase) {
                            case 1:
                                listener.onStatus(cur, pass1Message);
                                break;

                            case 2:
                                listener.onStatus(cur, pass2Message);
                                break;

                            case 3:
                                listener.onStatus(cur, String.format(Locale.getDefault(), "%s %s", examineMessage, inodeNo));
                                break;
                        }
                    } catch (RemoteException e) {
                        Log2.error(TAG, "onProgress()", e);
                    }
                }
            });

            listener.onStatus(0, getContext().getString(AppResources.StringResources.message_reading_blocks));

            int idx = 0;
            int max = list.size();

            for (FileObject file : list) {
                if (fastAbort.get()) break;

                FragmentedFile f = (FragmentedFile) file;

                if (f.kind == EntryKind.Success) {
                    final ClassStack<Pair<Long, Long>> stack = new ClassStack<>();

                    fs.enumerateBlocks(
                            (int) f.getDateDeleted(),
                            f.getSize2(),
                            new BlockEnumListener() {
                                @Override
                                public void onEnumBlock(long offset, long number) {
                                    try {
                                        stack.add(new Pair<>(offset, number));
                                    } catch (Throwable e) {
                                        Log2.error(TAG, "onEnumBlock()", e);
                                    }
                                }
                            });

                    Collections.sort(stack, new Comparator() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            return compareBySecond((Pair<Long, Long>) lhs, (Pair<Long, Long>) rhs);
                        }

                        public int compareBySecond(Pair<Long, Long> lhs, Pair<Long, Long> rhs) {
                            return lhs.second < rhs.second ? -1 : (lhs.second.equals(rhs.second) ? 0 : 1);
                        }
                    });

                    if (stack.size() > 0 && f.getSize2() != 0) {
                        if (f.getSize2() > (stack.size() * blockSize)) {
                            f.setSize(stack.size() * blockSize);
                        }

                        f.clusters = new FragmentedFile.OffsetTable(stack.size());
                        for (int i = 0, e = stack.size(); i < e; i++) {
                            f.clusters.offsets[i] = stack.get(i).first;
                        }

                        f.setFileType(FileType.fromFileName(f.getName2()));

                        reportFastScannedFileFound(listener, f);
                    } else {
                        Log2.debug(TAG, "performFastScan(): no blocks for: %s", f.getName2());
                    }
                }

                listener.onStatus(Math.round(((float) ++idx / max) * 100f * 100f), getContext().getString(AppResources.StringResources.message_reading_blocks));
            }
        } catch (RemoteException ignored) {
            close();
        }

        Log2.debug(TAG, "performFastScan(): done.");
    }

    protected void reportFastScannedFileFound(ScanListener listener, FragmentedFile f) throws RemoteException {
        final FragmentedFile.OffsetTable clusters = f.clusters;
        if (clusters != null) {
            final long[] data = new long[SLICE_SIZE];
            if (clusters.offsets.length > SLICE_SIZE) {
                // Large cluster lists are delivered in slices of SLICE_SIZE entries
                f.clusters = null;

                int offs = clusters.offsets.length - SLICE_SIZE, remains = SLICE_SIZE;
                System.arraycopy(clusters.offsets, 0, data, 0, remains);
                listener.onBlocks(f, clusters.offsets.length, data, remains);
                while (offs > 0) {
                    remains = Math.min(SLICE_SIZE, offs);
                    System.arraycopy(clusters.offsets, clusters.offsets.length - offs, data, 0, remains);
                    listener.onBlocksDone(f, clusters.offsets.length - offs, data, remains);
                    offs -= remains;
                }


            } else {
                listener.onFile(f);
            }
        }
    }

    @Override
    public void performDeepScan(final ScanListener listener, int step, int[] types) {
        final byte[] data;
        final int blkSize;
        final long nBlocks, st;
        final List<FileAnalyzer> candidates;
        final ContiguousFile sourceFile;

        final FileSystemBinder control = new FileSystemBinder(this);

        st = SystemClock.elapsedRealtime();

        if (deepAbort.getAndSet(false)) return;

        if (!initialize(listener)) return;

        data = new byte[getBlockSize()];
        blkSize = (int) fs.getBlockSize();

        nBlocks = fs.getBlocksCount();

        candidates = new ArrayList<>();

        for (FileAnalyzer analyzer1 : mAnalyzers) {
            if (analyzer1 != null && analyzer1.matchesOrdinal(types)) {
                Log2.debug(TAG, "performDeepScan(): Accepted analyzer: %s: %s", analyzer1, Arrays.toString(analyzer1.getTypes()));
                candidates.add(analyzer1);
            }
        }

        if (step == 0 || step < 0) {
            step = blkSize;
        }

        sourceFile = new ContiguousFile(0, 0);
        sourceFile.setParentFolder(this);
        sourceFile.setAccessor(control);

        Log2.debug(TAG, "performDeepScan(): total blocks: %s", nBlocks);
        long lastTimestamp = 0L;
        int lastPerc = -1;
        for (long n = 0; n < nBlocks; n++) {
            if (deepAbort.get()) break;

            final CountDownLatch latch = pauseLatch.get();
            if (latch != null) {
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Log2.error(TAG, "performDeepScan()", e);
                    return;
                }
            }

            sourceFile.setInode(fs.getBlockAllocation(n));

            if (!readBlock(n, data)) continue;
            for (int i = 0; i < blkSize; i += step) {

                sourceFile.reset(n, i);

                for (FileAnalyzer analyzer1 : candidates) {
                    try {
                        if (analyzer1.checkHeader(sourceFile, data, i)) {
                            if (analyzer1.matchesType(sourceFile.getFileType(), types)) {
                                Log2.debug(TAG, "performDeepScan(): Found '%s' structure at %s:%s", sourceFile.getFileType(), n, i);
                                if (analyzer1.scan(sourceFile, data, i)) {
                                    if (sourceFile.getFileType().matchesTypeOrdinals(types)) {
                                        Log2.debug(TAG, "performDeepScan(): Found '%s' valid data at %s:%s, with size of %s bytes", sourceFile.getFileType(), n, i, sourceFile.getSize2());

                                        reportFound(new ContiguousFile(sourceFile), listener);
                                    }
                                    break;
                                }
                            } else {
                                Log2.debug(TAG, "performDeepScan(): Dropped '%s' structure at %s:%s", sourceFile.getFileType(), n, i);
                                break;
                            }
                        }
                    } catch (OutOfMemoryError e) {
                        Log2.error(TAG, "performDeepScan(): Fatal Error on analyzer!", e);
                    } catch (DeadObjectException ignored) {
                        close();
                        return;
                    } catch (Throwable e) {
                        Log2.error(TAG, "performDeepScan(): Error on analyzer!", e);
                    }
                }
            }

            int newPerc = Math.round((((float) n / (float) nBlocks) * 100f) * 100f);
            long now = SystemClock.elapsedRealtime();
            if (lastPerc != newPerc && (now - lastTimestamp) > 60L) {
                try {
                    listener.onStatus(newPerc, getContext().getString(AppResources.StringResources.message_scanning_for_files));
                    lastPerc = newPerc;
                    lastTimestamp = now;
                } catch (RemoteException ignored) {
                    close();
                    return;
                }
            }
        }


        long time = (SystemClock.elapsedRealtime() - st) / 1000L;

        Log2.debug(TAG, "performDeepScan(): Done, took %s", DateUtils.formatElapsedTime(time));
    }

    private void reportFound(ContiguousFile file, final ScanListener listener) throws RemoteException {
        if (file != null) {
            listener.onFile(file);
        }
    }

    private synchronized boolean initialize(ScanListener listener) {
        if (!initialized) {
            try {
                listener.onStatus(-1, getContext().getString(AppResources.StringResources.message_initializing));
            } catch (RemoteException ignored) {
                close();
                return false;
            }

            Log2.debug(TAG, "Start initialization");
            if (onInitialize(listener)) {
                initialized = true;
            }
            Log2.debug(TAG, "End initialization %s", initialized);
        }
        return initialized;
    }

    @Override
    public void close() {
        if (lastMountPoint != null) {
            int n = GenericFileSystem.unmount(lastMountPoint);
            Log2.debug(TAG, "u exited with result %s", n);
        }
        fs.close();
    }

    @Override
    public void abortFastScan() {
        fastAbort.set(true);
    }

    @Override
    public void abortDeepScan() {
        deepAbort.set(true);
    }

    @Override
    public boolean readBlock(long offset, byte[] dst) {
        return fs.readBlock(offset, dst);
    }

    @Override
    public boolean writeBlock(long offset, byte[] data) {
        return fs.writeBlock(offset, data);
    }

    @Override
    public boolean isBlockAllocated(long offset) {
        return fs.getBlockAllocation(offset) > 0;
    }

    @Override
    public long getBlocksCount() {
        return fs.getBlocksCount();
    }

    @Override
    public int getBlockSize() {
        return (int) fs.getBlockSize();
    }

    @Override
    public VolumeInfo getVolume() {
        return volume;
    }

    @Override
    public void pauseScan() {
        CountDownLatch oldLatch = pauseLatch.getAndSet(new CountDownLatch(1));
        if (oldLatch != null) {
            oldLatch.countDown();
        }
    }

    @Override
    public void resumeScan() {
        CountDownLatch oldLatch = pauseLatch.getAndSet(null);
        if (oldLatch != null) {
            oldLatch.countDown();
        }
    }

    @Override
    public boolean isPaused() {
        return pauseLatch.get() != null;
    }

    @Override
    public boolean canPossiblyWrite(String path) {
        try {
            File f = new File(path);
            while (f != null) {
                if (f.exists()) {
                    return f.canWrite();
                }
                f = f.getParentFile();
            }
        } catch (Exception e) {
            Log2.error(TAG, "canPossiblyWrite()", e);
        }
        return false;
    }

    @Override
    public boolean saveFile(FileObject file, String target, SaveListener listener) {
        final int bufferSize = 8192;
        OutputStream os = null;

        File targetFile;
        try {
            targetFile = new File(target);

            File parentFile = targetFile.getParentFile();
            if (!parentFile.exists() && !parentFile.mkdirs()) {
                return false;
            }

            file.setParentFolder(this);
            if (file.getAccessor() == null) file.setAccessor(new FileSystemBinder(this));

            os = new BufferedOutputStream(new FileOutputStream(targetFile));
            FileDataStream is = file.createReader(this);

            final byte[] buffer = new byte[bufferSize];

            long totalRead = 0, time = 0;
            int n;
            while ((n = is.read(buffer)) > 0) {
                os.write(buffer, 0, n);
                totalRead += n;

                long curTime = SystemClock.elapsedRealtime();
                if (curTime - time > 100) {
                    if (!listener.onSave(totalRead)) {
                        // Cancelled: the partial file is removed only once the stream closed cleanly
                        try {
                            os.close();
                        } catch (Exception ex) {
                            return false;
                        }
                        os = null;
                        try {
                            targetFile.delete();
                        } catch (Exception ignored) {
                        }
                        return false;
                    }
                    time = curTime;
                }
            }

            NativeUtils.chmodFile(target, 0666);
            NativeUtils.chmodFile(parentFile.getAbsolutePath(), 0777);

        } catch (Exception e) {
            Log2.error(TAG, "saveFile()", e);
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception ignored) {
                }
            }
        }

        return true;
    }

    @Override
    public ParcelFileDescriptor openFileDescriptor(String s) throws RemoteException {
        if (s != null) {
            try {
                Log2.debug(TAG, "Obtaining file descriptor for %s", s);
                ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(s), ParcelFileDescriptor.MODE_READ_ONLY);
                Log2.debug(TAG, "Obtained descriptor %s for %s", descriptor, s);
                return descriptor;
            } catch (Exception e) {
                Log2.debug(TAG, "openFileDescriptor", e);
                throw new RemoteException();
            }
        }
        return null;
    }

    @Override
    public void mount(String device, final String mountPoint, final int opt1, final int opt2, final int opt3) {
        lastMountPoint = mountPoint;

        new Thread(new Runnable() {

            @Override
            public void run() {

                int n = GenericFileSystem.unmount(mountPoint);
                Log2.debug(TAG, "u exited with result %s", n);

                File mountPointFile = new File(mountPoint);
                mountPointFile.mkdirs();
                try {
                    FileNativeUtils.setOwner(mountPointFile, 0, 0);
                    FileNativeUtils.setMode(mountPointFile, 0777);
                } catch (Exception e) {
                    Log2.debug("Error", e);
                }

                Log2.debug(TAG, "Starting mm to %s...", mountPoint);
                fs.mount(device, mountPoint, opt1, opt2, opt3);
                Log2.debug(TAG, "mm end");
            }
        }, String.format("mountThread-%s-%s", TAG, SystemClock.elapsedRealtime())).start();
    }

    @Override
    public String getMountPoint() {
        return lastMountPoint;
    }

    @Override
    public boolean isWriteable() {
        return fs.isWriteable();
    }

    @Override
    public void flush() {
        fs.flush();
    }

    protected abstract boolean onInitialize(ScanListener listener);
}
