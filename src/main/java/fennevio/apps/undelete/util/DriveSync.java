/*
 * Finds, creates and writes Google Drive folders and files through GDriveSync. syncFolder finds or
 * creates one named folder under a parent. syncPath and syncFileList walk a slash path one folder
 * per level. syncNamedFile overwrites or uploads a named file from a stream. Each operation first
 * lists the parent's children and takes the first child whose title matches exactly. The caller's
 * block fills a FileCallbacks or UploadRequest before any Drive call, results arrive only through
 * those callbacks, and failures are integer codes: library codes pass through unchanged, while -4
 * and -7 mark failures caught here.
 */
package fennevio.apps.undelete.util;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.text.StringsKt;
import tiny.lib.log.Log2;
import tiny.lib.sync.GDriveSync;

import com.google.api.services.drive.model.File;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Holds only static functions, each taking as its first parameter the GDriveSync it operates on.
 */
public final class DriveSync {

    /**
     * Walks an already split path. pathSegments must be non-empty because the walk starts from its
     * first element, and the same caller callbacks object serves every level.
     */
    public static final void syncFileList(GDriveSync $receiver, List pathSegments, String parentId, FileCallbacks callbacks) {
        syncPathSegments($receiver, pathSegments, parentId, callbacks);
    }

    /**
     * Writes one file named fileName under parentId. If an untrashed file with that title exists,
     * its contents are replaced; otherwise a new file is uploaded. The result File or an error
     * code reaches the request's callbacks.
     */
    public static final void syncNamedFile(final GDriveSync $receiver, final String fileName,
                                           final String parentId, Function1<? super UploadRequest, Unit> block) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(fileName, "fileName");
        Intrinsics.checkParameterIsNotNull(block, "block");
        // The block runs before listing starts, so the stream supplier and callbacks it sets are
        // in place when the listener fires.
        final UploadRequest request = new UploadRequest();
        block.invoke(request);

        try {
            $receiver.listFolder(parentId,
            (GDriveSync.FileListListener) new GDriveSync.FileListListener() {
                @Override
                public void onStarted() {
                    // Only the listing fires onStart; the update and upload start callbacks below
                    // are left empty.
                    request.getOnStart().invoke();
                }

                @Override
                public void onFinished(String cmdId) { }

                @Override
                public void onListed(List<File> files) {
                    // The stream is opened only after listing succeeds, so a failed listing never
                    // opens it. The supplier call sits outside the try below, so an exception it
                    // throws leaves onListed instead of becoming an error code.
                    final InputStream stream = (InputStream)request.getStreamSupplier().invoke();
                    try {
                        File existingFile = null;
                        if (files != null) {
                            // Only the first entry whose title equals fileName exactly is
                            // examined, and a null list counts as no match.
                            for (File candidate : files) {
                                if (Intrinsics.areEqual(fileName, candidate.getTitle())) {
                                    existingFile = candidate;
                                    break;
                                }
                            }
                        }
                        if(existingFile != null) {
                            Boolean trashed = existingFile.getExplicitlyTrashed();
                            // A null trashed flag counts as not trashed. If the first match is
                            // trashed, the code falls through to uploadStream and creates a new
                            // file with the same title.
                            boolean notTrashed = trashed != null ? !trashed.booleanValue() : true;
                            if(notTrashed) {
                                // Overwrites the matched file, addressed by its id, with the
                                // stream's contents.
                                $receiver.updateFileFromStream(stream, existingFile.getId(), (String)null, (GDriveSync.TransferListener)(new GDriveSync.TransferListener() {
                                    @Override
                                    public void onUpdated(String cmdId, File file) {
                                        // A success report that carries no File is turned into
                                        // error -7 instead of reaching onFile.
                                        if(file != null) {
                                            request.getOnFile().invoke(file);
                                        } else {
                                            request.getOnError().invoke(Integer.valueOf(-7));
                                        }

                                    // The stream is closed once the transfer has reported; a close
                                    // failure is only logged, never passed to onError.
                                    try {
                                        InputStream input = stream;
                                        if (input != null) {
                                            input.close();
                                        }
                                    } catch (Exception e) {
                                        Log2.error("safeCall", e, new Object[0]);
                                    }

                                    }

                                    @Override
                                    public void onStarted(String cmdId) {
                                    }

                                    @Override
                                    public void onFinished(String cmdId) {
                                    }

                                    @Override
                                    public void onError(String cmdId, int error) {
                                        request.getOnError().invoke(Integer.valueOf(error));

                                        try {
                                            InputStream input = stream;
                                            if (input != null) {
                                                input.close();
                                            }
                                        } catch (Exception e) {
                                            Log2.error("safeCall", e, new Object[0]);
                                        }

                                    }
                                }));
                                // Returning here keeps the matched-file path from also reaching
                                // the upload below.
                                return;
                            }
                        }

                        // Reached when there is no match or the match is trashed: uploads the
                        // stream as a new file named fileName under parentId.
                        $receiver.uploadStream(stream, fileName, parentId, (GDriveSync.UploadListener)(new GDriveSync.UploadListener() {
                            @Override
                            public void onStarted(String cmdId) {
                            }

                            @Override
                            public void onFinished(String cmdId) {
                            }

                            @Override
                            public void onError(String cmdId, int error) {
                                request.getOnError().invoke(Integer.valueOf(error));

                                try {
                                    InputStream input = stream;
                                    if (input != null) {
                                        input.close();
                                    }
                                } catch (Exception e) {
                                    Log2.error("safeCall", e, new Object[0]);
                                }

                            }

                            @Override
                            public void onUploaded(String cmdId, File file) {
								if(file != null) {
									request.getOnFile().invoke(file);
								} else {
									request.getOnError().invoke(Integer.valueOf(-7));
								}

                                try {
                                    InputStream input = stream;
                                    if (input != null) {
                                        input.close();
                                    }
                                } catch (Exception e) {
                                    Log2.error("safeCall", e, new Object[0]);
                                }

                            }
                        }));
                    } catch (Exception e) {
                        // An exception thrown while starting the update or upload becomes -7, and
                        // the stream is closed here as well.
                        request.getOnError().invoke(Integer.valueOf(-7));

                        if (stream != null) {
                            try {
                                stream.close();
                            } catch (Exception closeError) {
                                Log2.error("safeCall", closeError, new Object[0]);
                            }
                        }
                    }

                }

                @Override
                public void onError(int error) {
                    // A listing failure passes the library's code through. The stream is opened
                    // only in onListed, so this path has nothing to close.
                    request.getOnError().invoke(Integer.valueOf(error));
                }

            });
        } catch (Exception e) {
            // -4 marks an exception thrown by listFolder itself, as opposed to an error the
            // library reports through the listener.
            request.getOnError().invoke(Integer.valueOf(-4));
        }

    }

    /**
     * Resolves one segment under parentId through syncFolder, then recurses with rest under that
     * folder's id. Only the last level reaches the caller's onFile, and codes from every level
     * reach the caller's onError.
     */
    private static final void syncPathSegments(final GDriveSync $receiver, final List<String> pathSegments, String parentId, final FileCallbacks callbacks) {
        // Configures the FileCallbacks that syncFolder creates for the current level so they lead
        // back to the caller's callbacks.
        final class FolderSetup extends Lambda implements Function1 {

            public final void populateFolder(FileCallbacks receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");

                final class FileHandler extends Lambda implements Function1 {

                    public final void handleFile(File it) {
                        Intrinsics.checkParameterIsNotNull(it, "it");
                        // Example: segments [a, b, c] give rest [b, c], so the walk recurses under
                        // folder a. At c, rest is empty, and c's File goes to the caller.
                        List rest = CollectionsKt.drop(pathSegments, 1);
                        if(rest.isEmpty()) {
                            callbacks.getOnFile().invoke(it);
                        } else {
                            GDriveSync sync = $receiver;
                            String id = it.getId();
                            // A folder without an id cannot parent the next level, so a null id
                            // throws NullPointerException instead of going through onError.
                            if (id == null) {
                                Intrinsics.throwNpe();
                            }

                            // The recursion starts inside a Drive callback, so each level begins
                            // only after the previous folder has been found or created.
                            syncFileList(sync, rest, id, callbacks);
                        }
                    }

                    FileHandler() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object p1) {
                        handleFile((File) p1);
                        return Unit.INSTANCE;
                    }
                }
                // Only onFile and onError are replaced, so each level's onStart stays the
                // no-op and the caller's onStart is never fired by this walk.
                receiver.setOnFile((Function1) new FileHandler());

                final class ErrorForwarder extends Lambda implements Function1 {

                    /**
                     * Forwards the code unchanged, so the caller cannot tell which level produced
                     * it.
                     */
                    public final void handleError(int error) {
                        callbacks.getOnError().invoke(error);
                    }

                    ErrorForwarder() {
                        super(1);
                    }

                    @Override
                    public Object invoke(Object p1) {
                        handleError(((Number)p1).intValue());
                        return Unit.INSTANCE;
                    }
                }
                receiver.setOnError((Function1) new ErrorForwarder());
            }

            FolderSetup() {
                super(1);
            }

            @Override
            public Object invoke(Object p1) {
                populateFolder((FileCallbacks) p1);
                return Unit.INSTANCE;
            }
        }
        // first throws NoSuchElementException on an empty list, which is what a path made only of
        // slashes produces.
        syncFolder($receiver, CollectionsKt.first(pathSegments), parentId, (Function1) new FolderSetup());
    }

    // Default-argument bridge: bit 2 of the mask drops the parent id.
    public static void syncPath$default(GDriveSync $receiver, String path, String parentId, Function1 block, int mask, Object unused) {
        syncPath($receiver, path, (mask & 2) != 0 ? (String) null : parentId, block);
    }

    /**
     * Configures one callbacks object and walks the folders named by path under parentId, finding
     * or creating each one. The last folder goes to onFile.
     */
    public static final void syncPath(final GDriveSync $receiver, String path, String parentId, Function1<? super FileCallbacks, Unit> block) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(path, "path");
        Intrinsics.checkParameterIsNotNull(block, "block");
        FileCallbacks callbacks = new FileCallbacks();
        block.invoke(callbacks);
        // With no limit, split keeps empty pieces: "/a//b/" gives ["", "a", "", "b", ""], and the
        // filter below keeps ["a", "b"].
        Iterable parts = (Iterable) StringsKt.split((CharSequence) path, new String[]{"/"}, false, 0);

        Collection pathSegments = (Collection) new ArrayList<>();
        for (Object part : parts) {
            if (!Intrinsics.areEqual((String) part, "")) {
                pathSegments.add(part);
            }
        }
        // Segments are used as given, so "." or ".." would be looked up as folder titles.
        syncPathSegments($receiver, (List)pathSegments, parentId, callbacks);
    }

    /**
     * Delivers the untrashed child titled folderName under parentId, creating it when absent. The
     * File goes to onFile and failures go to onError.
     */
    public static final void syncFolder(final GDriveSync $receiver, final String folderName, final String parentId, Function1<? super FileCallbacks, Unit> block) {
        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
        Intrinsics.checkParameterIsNotNull(folderName, "folderName");
        Intrinsics.checkParameterIsNotNull(block, "block");
        final FileCallbacks callbacks = new FileCallbacks();
        block.invoke(callbacks);

        try {
            $receiver.listFolder(parentId,
            (GDriveSync.FileListListener) new GDriveSync.FileListListener() {
                @Override
                public void onStarted() {
                    // onStart fires when the listing starts, and fires again if a folder then has
                    // to be created.
                    callbacks.getOnStart().invoke();
                }

                @Override
                public void onFinished(String cmdId) {
                }

                @Override
                public void onListed(List<File> files) {
                    File existingFile = null;
                    if (files != null) {
                        for (File candidate : files) {
                            if (Intrinsics.areEqual(folderName, candidate.getTitle())) {
                                existingFile = candidate;
                                break;
                            }
                        }
                    }
                    // Matching is by title alone. Only the first title match is checked, so if it
                    // is explicitly trashed a new folder is created even when a later entry has
                    // that title.
                    if(existingFile != null && !Boolean.TRUE.equals(existingFile.getExplicitlyTrashed())) {
                        callbacks.getOnFile().invoke(existingFile);
                        return;
                    }

                    try {
                        // Creates the folder under the same parent that was listed, so the File
                        // reported next is the new folder.
                        $receiver.createFolder(folderName, parentId, (GDriveSync.UploadListener) new GDriveSync.UploadListener() {
                            @Override
                            public void onStarted(String cmdId) {
                                callbacks.getOnStart().invoke();
                            }

                            @Override
                            public void onFinished(String cmdId) {
                            }

                            @Override
                            public void onError(String cmdId, int error) {
                                callbacks.getOnError().invoke(Integer.valueOf(error));
                            }

                            @Override
                            public void onUploaded(String cmdId, File file) {
								if(file != null) {
									callbacks.getOnFile().invoke(file);
								} else {
									// A create that reports success without a File is turned into
									// error -4.
									callbacks.getOnError().invoke(Integer.valueOf(-4));
								}
                            }
                        });
                    } catch (Exception e) {
                        // Here -4 means the createFolder call threw after the listing had
                        // succeeded.
                        callbacks.getOnError().invoke(Integer.valueOf(-4));
                    }

                }

                @Override
                public void onError(int error) {
                    // Passes the library's listing error code through unchanged.
                    callbacks.getOnError().invoke(Integer.valueOf(error));
                }

            });
        } catch (Exception e) {
            // Here -4 means listFolder itself threw before any listener ran.
            callbacks.getOnError().invoke(Integer.valueOf(-4));
        }

    }
}
