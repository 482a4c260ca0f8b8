package fennevio.apps.undelete.util;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registry of the scanned storage. Only the path resolution that the folder chooser uses is
 * written here so far.
 */
public final class StorageRegistry {
    /** Gives the resolver of the paths the user picks. */
    public static final PathResources resources = new PathResources();

    /** Category keys of the lists: 0 holds every category. */
    private static final int[] CATEGORY_KEYS = {0, 1, 2, 4, 8, 16, 32};
    /** The registry of the current scan. */
    public static final StorageRegistry instance = new StorageRegistry();

    private final List<FileObject> files = new CopyOnWriteArrayList<FileObject>();
    private volatile RtStorageServiceStub source;

    private StorageRegistry() {
    }

    /** The files found so far, in the order found. */
    public List<FileObject> getFiles() {
        return files;
    }

    /** The storage service the found files are read through; null while none is bound. */
    public RtStorageServiceStub getSource() {
        return source;
    }

    /** Key of a found file's index (its state) in intents and bundles. */
    public static final String STORAGE_FILE_STATE_KEY = "storage_file_state";

    /** The same registry, under the names callers use. */
    public static final Companion Companion = new Companion();

    public static StorageRegistry getStorageRegistry() {
        return instance;
    }

    public static final class Companion {
        private Companion() {
        }

        public String getKey() {
            return STORAGE_FILE_STATE_KEY;
        }

        public StorageRegistry getInstance() {
            return instance;
        }
    }

    /** The found file with the given index (its state), or null when there is none. */
    public FileObject getFile(int index) {
        return index >= 0 && index < files.size() ? files.get(index) : null;
    }

    /** The storage service a found file's data is read through (the same as the source). */
    public RtStorageServiceStub getAccessor() {
        return getSource();
    }

    // ---- The scan (ScanActivity): files found, per category sorted and filtered lists. ----


    private final android.util.SparseArray<kotlin.Pair<android.support.v7.util.SortedList<FileObject>, Notifier>> categories =
            new android.util.SparseArray<kotlin.Pair<android.support.v7.util.SortedList<FileObject>, Notifier>>();
    private final List<fennevio.apps.undelete.util.registry.StorageUpdateListener> updateListeners =
            new CopyOnWriteArrayList<fennevio.apps.undelete.util.registry.StorageUpdateListener>();
    private final FileSystems fileSystems = new FileSystems();
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private volatile fennevio.apps.undelete.storage.svc.session.ScanSession session;
    /** Set by a shred scan: files still in use are kept whatever the filters say. */
    private volatile boolean keepAllocated;

    {
        for (int key : CATEGORY_KEYS) {
            Notifier notifier = new Notifier();
            categories.put(key, new kotlin.Pair<android.support.v7.util.SortedList<FileObject>, Notifier>(
                    new android.support.v7.util.SortedList<FileObject>(FileObject.class, notifier), notifier));
        }
    }

    /** Per category key (0 = all), the sorted list of the files shown and its change notifier. */
    public android.util.SparseArray<kotlin.Pair<android.support.v7.util.SortedList<FileObject>, Notifier>> getCategories() {
        return categories;
    }

    public FileSystems getFileSystems() {
        return fileSystems;
    }

    public void addListener(fennevio.apps.undelete.util.registry.StorageUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void removeListener(fennevio.apps.undelete.util.registry.StorageUpdateListener listener) {
        updateListeners.remove(listener);
    }

    /** Opens the volume in the storage service; null when the service can't open it. */
    public fennevio.apps.undelete.storage.svc.session.ScanSession openFileSystem(fennevio.apps.undelete.storage.VolumeInfo volume,
                                                                                 boolean generic, String[] analyzers) {
        RtStorageServiceStub stub = RtStorageServiceStub.Companion.getInstance();
        fennevio.apps.undelete.storage.svc.ipc.FileSystemControl control = stub.openFileSystem(volume, generic, analyzers);
        if (control == null) {
            return null;
        }
        source = stub;
        fennevio.apps.undelete.storage.svc.session.ScanSession opened = new fennevio.apps.undelete.storage.svc.session.ScanSession(control, volume);
        fileSystems.add(opened);
        session = opened;
        return opened;
    }

    /** Mounts the volume's device read-only at a folder of the app, so the files it holds can be read. */
    public void mount(fennevio.apps.undelete.storage.svc.session.ScanSession session) {
        File mountPoint = new File(tiny.lib.misc.context.AppContext.getContext().getFilesDir(), "mount");
        session.getControl().mount(session.getVolume().getName(), mountPoint.getPath(), 1, 0, 1);
    }

    /** The analyzer a shred scan adds: it keeps the files still in use, which are the ones to shred. */
    public static Object createShredAnalyzer() {
        return ShredAnalyzer.INSTANCE;
    }

    public static final class ShredAnalyzer {
        static final ShredAnalyzer INSTANCE = new ShredAnalyzer();

        private ShredAnalyzer() {
        }
    }

    /**
     * Runs the scan (deep: carves the chosen file types out of the raw blocks; otherwise the fast
     * scan) and returns when it ends. Found files go into the lists; progress (0..10000, -1 while
     * unknown) and its message go to progress.
     */
    public fennevio.apps.undelete.ui.base.OperationResult scan(final fennevio.apps.undelete.storage.svc.session.ScanSession session,
                                                               boolean fast, boolean deep, boolean notify, int[] fileTypes, List<Object> extra,
                                                               final kotlin.jvm.functions.Function2<? super Integer, ? super String, kotlin.Unit> progress) {
        keepAllocated = extra.contains(ShredAnalyzer.INSTANCE);
        files.clear();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                rebuild();
            }
        });
        fennevio.apps.undelete.storage.svc.ipc.ScanListener.Stub listener = new fennevio.apps.undelete.storage.svc.ipc.ScanListener.Stub() {
            @Override
            public void onError(int status, String message) {
                progress.invoke(status, message);
            }

            @Override
            public void onWarning(int status, String message) {
                tiny.lib.log.Log2.warn("scan: %s %s", status, message);
            }

            @Override
            public void onFileFound(FileObject file) {
                add(file);
            }

            @Override
            public void onFilesFound(FileObject file, int count, long[] bitmap, int options) {
            }

            @Override
            public void onFilesChunk(FileObject file, int index, long[] bitmap, int options) {
            }
        };
        if (deep) {
            session.getControl().startDeepScan(listener, 0, fileTypes);
        } else {
            session.getControl().startFastScan(listener);
        }
        return new fennevio.apps.undelete.ui.base.OperationResult(true, null, false);
    }

    private void add(final FileObject file) {
        synchronized (files) {
            file.setIndex(files.size());
            accessorOf(file);
            files.add(file);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                place(file, prefs());
            }
        });
    }

    /** Adds the file, if the filters let it through, to the list of all files and to its category's list. */
    private void place(FileObject file, IAppPreferences prefs) {
        if (accepts(file, prefs)) {
            categories.get(0).getFirst().add(file);
            int category = file.getFileType().category;
            kotlin.Pair<android.support.v7.util.SortedList<FileObject>, Notifier> list = category != 0 ? categories.get(category) : null;
            if (list != null) {
                list.getFirst().add(file);
            }
        }
    }

    /** The filters: not-deleted files hidden, a minimum size, only pictures with EXIF. */
    private boolean accepts(FileObject file, IAppPreferences prefs) {
        if (!keepAllocated && !prefs.isShowNotDeleted() && file.getInode() > 0) {
            return false;
        }
        if (file.getSize2() < prefs.getMinFileSize()) {
            return false;
        }
        return !prefs.isExifOnly() || file.getProperties().containsKey(FileType.MetadataTag.HAVE_EXIF);
    }

    private static final java.lang.reflect.Type PREFS_TYPE = new app.di.core.reflect.TypeReference<IAppPreferences>() {
    }.getType();

    private static IAppPreferences prefs() {
        return app.di.ScopeHolder.getScope().resolve(PREFS_TYPE);
    }

    /** Empties the lists before a new scan. */
    public void resetCategories() {
        files.clear();
        for (int key : CATEGORY_KEYS) {
            categories.get(key).getFirst().clear();
        }
    }

    /** Applies the filters again (after the user changed them). */
    public void scan() {
        rebuild();
    }

    /** Sorts the lists again (after the user changed the sort order). */
    public void refresh() {
        rebuild();
    }

    /** Refills every list from the files found; the listeners are told before and after. */
    private void rebuild() {
        for (fennevio.apps.undelete.util.registry.StorageUpdateListener l : updateListeners) {
            l.onBeginUpdate();
        }
        for (int key : CATEGORY_KEYS) {
            categories.get(key).getSecond().updating = true;
            categories.get(key).getFirst().clear();
        }
        IAppPreferences prefs = prefs();
        for (FileObject file : files) {
            place(file, prefs);
        }
        for (int key : CATEGORY_KEYS) {
            categories.get(key).getSecond().updating = false;
        }
        for (fennevio.apps.undelete.util.registry.StorageUpdateListener l : updateListeners) {
            l.onEndUpdate();
        }
    }

    /** Stops the running scan. */
    public void abort() {
        fennevio.apps.undelete.storage.svc.session.ScanSession current = session;
        if (current != null) {
            current.getControl().abortDeepScan();
            current.getControl().abortFastScan();
        }
    }

    /** Lets go of the scan when the screen is left. */
    public void release() {
        abort();
        session = null;
    }

    /** The folder path the user picked, as restoring uses it. */
    public String resolvePath(String folder) {
        return resources.get().resolve(folder);
    }

    // ---- Restore and shred of found files (RestoreView, ShredController). ----

    /** The folder proposed for restoring a file: "Undeleter" on the primary storage. */
    public String getDefaultPath(FileObject file, fennevio.apps.undelete.storage.VolumeInfo volume) {
        File root = android.os.Environment.getExternalStorageDirectory();
        return new File(root != null ? root : new File("/mnt/sdcard"), "Undeleter").getAbsolutePath();
    }

    /** The pools restore and shred work runs on. */
    public tiny.lib.threads.ThreadPools getAsyncThreads() {
        return tiny.lib.threads.ThreadPools.instance;
    }

    /** The control a found file's blocks are read and written through: its own, else the scan's. */
    public fennevio.apps.undelete.storage.svc.ipc.FileSystemControl accessorOf(FileObject file) {
        fennevio.apps.undelete.storage.svc.session.ScanSession current = session;
        if (file.getAccessor() == null && current != null) {
            file.setAccessor(current.getControl());
        }
        return file.getAccessor();
    }

    /** Copies file into target (see copyTo); false when it failed or was aborted. */
    public boolean restoreFile(FileObject file, File target, java.util.concurrent.atomic.AtomicBoolean abortFlag,
                               fennevio.apps.undelete.ui.base.ProgressNotifier progress) {
        try {
            return copyTo(file, target, abortFlag, progress, true);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the bytes of file into target: a found file through the storage service
     * (FileSystemControl.saveFile), a readable one directly. The bar of progress follows the bytes
     * copied. Returns false when abortFlag was set meanwhile (the partial file is removed) and,
     * with ignoreErrors, when the copy failed; without it a failure throws.
     */
    public boolean copyTo(FileObject file, File target, final java.util.concurrent.atomic.AtomicBoolean abortFlag,
                          final fennevio.apps.undelete.ui.base.ProgressNotifier progress, boolean ignoreErrors) throws IOException {
        final long size = Math.max(1, file.getSize2());
        boolean copied;
        if (file instanceof fennevio.apps.undelete.storage.LocalFileObject) {
            copied = copyLocal(file, target, abortFlag);
        } else {
            fennevio.apps.undelete.storage.svc.ipc.FileSystemControl control = accessorOf(file);
            copied = control != null && control.saveFile(file, target.getAbsolutePath(),
                    new fennevio.apps.undelete.storage.svc.ipc.SaveListener.Stub() {
                        @Override
                        public boolean shouldContinue(final long done) {
                            if (progress != null) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        progress.setMax(100);
                                        progress.updateProgress((int) Math.min(100, done * 100 / size), false);
                                    }
                                });
                            }
                            return !abortFlag.get();
                        }
                    });
        }
        if (copied || abortFlag.get()) {
            if (!copied) {
                target.delete();
            }
            return copied;
        }
        if (ignoreErrors) {
            return false;
        }
        throw new IOException("Failed to restore " + file.getFileName() + " to " + target);
    }

    private static boolean copyLocal(FileObject file, File target, java.util.concurrent.atomic.AtomicBoolean abortFlag) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        java.io.InputStream in = file.createReader((fennevio.apps.undelete.storage.svc.ipc.FileSystemControl) null);
        if (in == null) {
            return false;
        }
        try {
            java.io.OutputStream out = new java.io.FileOutputStream(target);
            try {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    if (abortFlag.get()) {
                        return false;
                    }
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return true;
    }

    /** The volumes opened for scans, closed together when the scan screen is left. */
    public static final class FileSystems {
        private final List<fennevio.apps.undelete.storage.svc.session.ScanSession> opened =
                new CopyOnWriteArrayList<fennevio.apps.undelete.storage.svc.session.ScanSession>();

        void add(fennevio.apps.undelete.storage.svc.session.ScanSession session) {
            opened.add(session);
        }

        public void closeAll() {
            for (fennevio.apps.undelete.storage.svc.session.ScanSession s : opened) {
                try {
                    s.close();
                } catch (Exception e) {
                    tiny.lib.log.Log2.error("closeAll()", e);
                }
            }
            opened.clear();
        }
    }

    /** Told that a category list changed in size (the tab counts). */
    public interface ChangeListener {
        void onChanged();

        static ChangeListener create(final kotlin.jvm.functions.Function0<kotlin.Unit> block) {
            return new ChangeListener() {
                @Override
                public void onChanged() {
                    block.invoke();
                }
            };
        }
    }

    /**
     * Keeps a category list sorted by the user's sort order (ties in found order) and passes its
     * changes on: to the list's listeners (the file lists) and to the count listener (the tab).
     */
    public static final class Notifier extends android.support.v7.util.SortedList.Callback<FileObject> {
        private final List<fennevio.apps.undelete.util.registry.ListChangeListener> listeners =
                new CopyOnWriteArrayList<fennevio.apps.undelete.util.registry.ListChangeListener>();
        private volatile ChangeListener changeListener;
        /** While the registry rebuilds the list, the file lists are told only by onEndUpdate. */
        boolean updating;

        public void setListener(ChangeListener listener) {
            changeListener = listener;
        }

        public void addListener(fennevio.apps.undelete.util.registry.ListChangeListener listener) {
            listeners.add(listener);
        }

        public void removeListener(fennevio.apps.undelete.util.registry.ListChangeListener listener) {
            listeners.remove(listener);
        }

        /** Drops the count listener of an earlier screen. */
        public void reset() {
            changeListener = null;
        }

        private void countChanged() {
            ChangeListener l = changeListener;
            if (l != null) {
                l.onChanged();
            }
        }

        @Override
        public int compare(FileObject o1, FileObject o2) {
            int result = prefs().getSorter().compare(o1, o2);
            return result != 0 ? result : Integer.compare(o1.getIndex(), o2.getIndex());
        }

        @Override
        public void onInserted(int position, int count) {
            if (!updating) {
                for (fennevio.apps.undelete.util.registry.ListChangeListener l : listeners) {
                    l.onInserted(position, count);
                }
            }
            countChanged();
        }

        @Override
        public void onRemoved(int position, int count) {
            if (!updating) {
                for (fennevio.apps.undelete.util.registry.ListChangeListener l : listeners) {
                    l.onRemoved(position, count);
                }
            }
            countChanged();
        }

        @Override
        public void onMoved(int fromPosition, int toPosition) {
            if (!updating) {
                for (fennevio.apps.undelete.util.registry.ListChangeListener l : listeners) {
                    l.onMoved(fromPosition, toPosition);
                }
            }
        }

        @Override
        public void onChanged(int position, int count) {
            if (!updating) {
                for (fennevio.apps.undelete.util.registry.ListChangeListener l : listeners) {
                    l.onChanged(position, count);
                }
            }
        }

        @Override
        public boolean areContentsTheSame(FileObject oldItem, FileObject newItem) {
            return oldItem == newItem;
        }

        @Override
        public boolean areItemsTheSame(FileObject item1, FileObject item2) {
            return item1 == item2;
        }
    }

    public static final class PathResources {
        private final PathResolver resolver = new PathResolver();

        public PathResolver get() {
            return resolver;
        }
    }

    /** Turns a picked folder into the path stored and used for restoring: its canonical form. */
    public static final class PathResolver {
        public String resolve(String path) {
            try {
                return new File(path).getCanonicalPath();
            } catch (IOException e) {
                return new File(path).getAbsolutePath();
            }
        }
    }
}
