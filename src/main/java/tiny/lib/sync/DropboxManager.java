/*
 * Runs Dropbox requests on a named background handler and reports their progress to listeners
 * through ExFactory.post. The public upload call only queues a message, and handleMessage sends it
 * to a handler method that first makes sure a client exists. To do that it loads a stored token
 * or, failing that, launches AuthActivity and blocks the handler thread on a condition until
 * completeAuth signals from the activity side. The client field and the static key fields are
 * shared between those two sides, and init has to run before any request.
 */
package tiny.lib.sync;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.files.Metadata;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.blob.ExExecutor;
import tiny.lib.misc.blob.QueuedHandler;
import tiny.lib.sync.dropbox.ClientFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class DropboxManager implements Handler.Callback {
    /**
     * AuthActivity switches on this value, so it has to stay distinct from the Drive request codes
     * used in the same switch, or that switch will not compile.
     */
    final static int REQUEST_CODE = 3;

    private final static int EVT_FILE_UPLOAD = 0;
    private final static int EVT_FILE_DOWNLOAD = 1;
    private final static int EVT_FOLDER_LIST = 2;

    /**
     * Lazy holder: class initialization creates the single instance, and with it its handler, on
     * the first getInstance call.
     */
    private static class Holder {
        final static DropboxManager instance = new DropboxManager();
    }

    private static String appKey;
    private static String clientIdentifier;

    /**
     * Null until authentication succeeds; completeAuth writes it from the activity, and the
     * handler methods read it.
     */
    private com.dropbox.core.v2.DbxClientV2 client;

    /**
     * Used only to park the thread in authenticate until completeAuth signals.
     */
    private final ReentrantLock lock = new ReentrantLock();
    private final Condition authorized = lock.newCondition();

    private @NonNull final QueuedHandler handler;

    @NonNull
    public static DropboxManager getInstance() {
        return Holder.instance;
    }

    /**
     * Must run before any request or startOAuth, because both read these fields. The client
     * identifier comes first in the argument order.
     */
    public static void init(String clientIdentifier, String key) {
        appKey = key;
        DropboxManager.clientIdentifier = clientIdentifier;
    }


    private DropboxManager() {
        // Registers this object as the callback, so queued request messages reach handleMessage.
        handler = ExExecutor.newHandler("Dropbox", this);
    }


    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Unknown codes are ignored; returning true marks every message as handled.
        switch (message.what) {
            case EVT_FOLDER_LIST:
                handleListFolder((FolderListTask) message.obj);
                break;

            case EVT_FILE_UPLOAD:
                handleUpload((UploadTask) message.obj);
                break;

            case EVT_FILE_DOWNLOAD:
                handleDownload((PathTask) message.obj);
                break;
        }

        return true;
    }

    /**
     * Makes at most one authentication attempt per request; a false result makes each caller
     * report error -1.
     */
    private boolean ensureClient() {
        if (client != null) return true;

        authenticate();

        return client != null;
    }

    private void authenticate() {
        // The stored pair is {token, uid}, so index 0 is the access token.
        String[] auth_data = loadCredentials();
        if (auth_data != null) {
            client = ClientFactory.createClient(clientIdentifier, auth_data[0]);
        }
        else {
            // With no stored token, show the login screen and block here, so this request waits
            // until the user comes back from it.
            startAuthActivity();

            // wait until completeAuth() signals
            lock.lock();
            try {
                authorized.await();
            } catch (InterruptedException ex) {
                // On interruption the client stays null, so ensureClient reports failure.
                return;
            } finally {
                lock.unlock();
            }
        }
    }

    private void startAuthActivity() {
        Context context = ExFactory.getContext();

        // Android requires NEW_TASK when an activity is started from a context that is not itself
        // an activity.
        context.startActivity(new Intent(context, AuthActivity.class).
                putExtra("request_code", REQUEST_CODE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Called from AuthActivity; it relies on the app key set by init.
     */
    void startOAuth(Context context) {
        com.dropbox.core.android.Auth.startOAuth2Authentication(context, appKey);
    }


    void completeAuth() {
        // When no token came back, nothing is stored and the client stays as it was, so a waiting
        // request still fails with -1.
        String oauth2AccessToken = com.dropbox.core.android.Auth.getOAuth2Token();
        String uid = com.dropbox.core.android.Auth.getUid();
        if (oauth2AccessToken != null) {
            storeCredentials(uid, oauth2AccessToken);
            client = ClientFactory.createClient(clientIdentifier, oauth2AccessToken);
        }

        // The signal is sent even without a token, so the thread in authenticate is released
        // whether or not login succeeded.
        lock.lock();
        authorized.signal();
        lock.unlock();
    }


    private void handleListFolder(final @NonNull FolderListTask task) {
        // onComplete is posted here, before the client check, so listeners receive it ahead of
        // onStart and of any entries or error.
        task.onComplete();

        if (!ensureClient()) {
            task.onError(-1);
            return;
        }

        task.onStart();
        try {
            // Lists only the root folder and only the entries of this single call; no continuation
            // is requested.
            task.onEntries(client.files().listFolder("/").getEntries());
        } catch (com.dropbox.core.DbxException ex) {
            // -10 marks a Dropbox API failure; -1 above means no client could be obtained.
            task.onError(-10);
        }
    }

    private void handleUpload(@NonNull final UploadTask task) {
        task.notifyPrepare();

        if (!ensureClient()) {
            task.notifyError(-1);
            return;
        }

        task.notifyStart();

        // Remote paths are given without a leading slash, and one is added here, so "notes/a.txt"
        // becomes "/notes/a.txt".
        String dbx_path = "/" + task.remotePath;

        try {
            // OVERWRITE replaces any file already at that path; the stream is read by the upload
            // and is not closed here.
            client.files().uploadBuilder(dbx_path).withMode(WriteMode.OVERWRITE).uploadAndFinish(task.stream);

            task.notifyComplete();
        } catch (IOException ex) {
            // -11 separates stream read failures from Dropbox API errors (-10).
            task.notifyError(-11);
        } catch (com.dropbox.core.DbxException ex) {
            task.notifyError(-10);
        }
    }

    private void handleDownload(final @NonNull PathTask task) {
        // As in listing, onComplete is posted before the client check and before onStart.
        task.onComplete();

        if (!ensureClient()) {
            task.onError(-1);
            return;
        }

        task.onStart();

        String remote_path = "/" + task.path;

        try {
            // The listener receives the open stream, so reading and closing it is left to the
            // listener.
            InputStream stream = client.files().download(remote_path).getInputStream();
            task.onStream(stream);
        } catch (com.dropbox.core.DbxException ex) {
            // -13 marks download failures, unlike the -10 used by listing and upload.
            task.onError(-13);
        }
    }

    //----------------- Public API -------------------

    public interface UploadListener {
        /**
         * Callbacks come in the order prepare, start, then complete or an error: -1 for no client,
         * -10 for a Dropbox error, -11 for a stream error.
         */
        void onPrepare(String path);
        void onStart(String path);
        void onError(String path, int err);
        void onComplete(String path);
    }

    /**
     * The name given to every callback is the remote path without its leading slash; errors are -1
     * or -13.
     */
    public interface PathListener {
        void onStream(String baseName, InputStream stream);
        void onStart(String path);
        void onError(String path, int err);
        void onComplete(String baseName);
    }

    /**
     * Errors are -1 when no client is available and -10 when the listing fails.
     */
    public interface MetadataListener {
        void onEntries(List<Metadata> result);
        void onStart();
        void onError(int err);
        void onComplete();
    }


    /**
     * Returns at once, because the upload runs later on the handler, so the stream has to stay
     * open until the listener hears of completion or an error.
     */
    public void upload(InputStream streamable, long length, String remotePath, UploadListener listener) {
        handler.obtainMessage(EVT_FILE_UPLOAD, new UploadTask(streamable, length, remotePath, listener)).sendToTarget();
    }



    @Nullable
    private String[] loadCredentials() {
        // Mode 0 is MODE_PRIVATE, and storeCredentials uses the same file name and keys.
        SharedPreferences prefs = ExFactory.getContext().getSharedPreferences("dropbox_account_prefs_v2", 0);

        String access_token = prefs.getString("ACCESS_TOKEN", null);
        String access_uid = prefs.getString("ACCESS_UID", null);

        // Both values must be present; a token without a uid counts as no credentials and leads to
        // the login screen.
        if (access_token != null && access_uid != null) return new String[] {access_token, access_uid};

        return null;
    }

    private void storeCredentials(String uid, String token) {
        SharedPreferences prefs = ExFactory.getContext().getSharedPreferences("dropbox_account_prefs_v2", 0);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ACCESS_UID", uid);
        editor.putString("ACCESS_TOKEN", token);
        // commit writes synchronously, so the token is saved before completeAuth wakes the waiting
        // thread.
        editor.commit();
    }


    // ------------------- Task classes ---------------------------

    private class UploadTask {
        /**
         * Each notify method posts its callback through ExFactory.post instead of calling the
         * listener on the handler thread; with a null listener no callbacks are sent.
         */
        InputStream stream;
        long length;
        UploadListener listener;
        String remotePath;
        int progress = 0;

        public UploadTask(InputStream stream, long length, String remotePath, UploadListener listener) {
            this.stream = stream;
            this.length = length;
            this.remotePath = remotePath;
            this.listener = listener;
        }


        public void notifyStart() {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(remotePath);
                    }
                });
            }
        }

        public void notifyError(final int err) {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(remotePath, err);
                    }
                });
            }
        }

        public void notifyComplete() {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(remotePath);
                    }
                });
            }
        }

        public void notifyPrepare() {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPrepare(remotePath);
                    }
                });
            }
        }
    }


    private class PathTask {
        /**
         * Both fields are read only inside the posted callbacks; with a null listener every
         * callback is skipped.
         */
        String path;
        PathListener listener;

        public void onStream(final InputStream stream) {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStream(path, stream);
                    }
                });
            }
        }

        public void onError(final int err) {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(path, err);
                    }
                });
            }
        }

        public void onStart() {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(path);
                    }
                });
            }
        }

        public void onComplete() {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete(path);
                    }
                });
            }
        }
    }

    /**
     * Carries the listener for a root folder listing, and its callbacks are posted through
     * ExFactory.post like those of the other tasks.
     */
    private class FolderListTask {
        MetadataListener listener;

        public void onEntries(final List<Metadata> entries) {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onEntries(entries);
                    }
                });
            }
        }

        public void onError(final int err) {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(err);
                    }
                });
            }
        }

        public void onStart() {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart();
                    }
                });
            }
        }

        public void onComplete() {
            if (listener != null) {
                ExFactory.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onComplete();
                    }
                });
            }
        }
    }
}
