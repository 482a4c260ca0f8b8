/*
 * Runs Google Drive listing, folder creation, upload and update requests off the caller's thread:
 * each public request method wraps its arguments in a task object and posts it to a QueuedHandler,
 * whose handleMessage dispatches by message code. Before any Drive call, a handler method makes
 * sure a Drive client exists, taking the account name from shared preferences or from the account
 * picker shown through AuthActivity, and then fetches an OAuth token. While AuthActivity is open,
 * the handler thread blocks on a lock condition until onAuthResult or signalAuthDone wakes it.
 * Tasks report back by posting listener callbacks through ExFactory.post, and failures arrive as
 * negative codes that toErrorRes maps to string ids.
 */
package tiny.lib.sync;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.blob.ExExecutor;
import tiny.lib.misc.blob.QueuedHandler;
import tiny.lib.misc.blob.TextUtils2;

/**
 * A singleton that is created by InstanceHolder and acts as its own Handler.Callback, so every
 * posted message ends up in handleMessage on the handler's thread.
 */
public class GDriveSync implements Handler.Callback {

    /**
     * Each message code tells handleMessage which task class msg.obj holds, e.g. MSG_ROOT_LIST
     * carries a RootListTask and MSG_UPLOAD_STREAM an UploadTask.
     */
    private static final int MSG_ROOT_LIST = 1;
    private static final int MSG_UPLOAD_STREAM = 2;
    private static final int MSG_DOWNLOAD = 3;
    private static final int MSG_UPDATE = 4;
    private static final int MSG_CREATE_FOLDER = 5;
    private static final int MSG_FOLDER_LIST = 6;

    /**
     * startAuthActivity passes these to AuthActivity: the account picker code is used when no
     * account is saved, and the auth code when a token error can be recovered by the user.
     */
    static final int REQUEST_CODE_ACCOUNT_PICKER = 1;
    static final int REQUEST_CODE_AUTH = 2;

    /**
     * startAuthActivity uses these extra keys to hand AuthActivity the request code and the
     * wrapped intent.
     */
    private static final String EXTRA_REQUEST_CODE = "request_code";
    private static final String EXTRA_INTENT = "intent";

    // Returned when a Drive file has no download URL
    private static final InputStream EMPTY_STREAM = new InputStream() {
        @Override
        public int read () {
            // The first read reports end of stream, so a reader gets zero bytes; one instance can
            // be shared because it holds no position.
            return -1;
        }
    };

    /**
     * OAuth2 credential limited to the drive.file scope; setAccountName sets its account, and
     * fetchToken takes tokens from it.
     */
    private final GoogleAccountCredential credential;
    /**
     * The lock and its condition pair the wait in awaitAuth with the signals in onAuthResult and
     * signalAuthDone.
     */
    private final ReentrantLock lock = new ReentrantLock ();
    private final Condition condition = lock.newCondition ();
    private final @NonNull QueuedHandler handler;

    /**
     * drive stays null until an account name is known, and ensureService treats null as meaning no
     * usable account.
     */
    private SharedPreferences prefs;
    private Drive drive;

    /**
     * Private, so the only instance is the one built by InstanceHolder; the handler is created
     * here, so messages can be posted as soon as getInstance returns.
     */
    private GDriveSync () {
        credential = GoogleAccountCredential.usingOAuth2 (ExFactory.getContext (),
                Arrays.asList (new String[]{"https://www.googleapis.com/auth/drive.file"}));
        this.handler = ExExecutor.newHandler ("GDrive", this);
    }

    /**
     * The holder class is initialised on first access, which the JVM does once and thread-safely,
     * so the instance is built lazily without locking.
     */
    public static @NonNull GDriveSync getInstance () {
        return InstanceHolder.instance;
    }

    /**
     * A missing or empty downloadUrl yields EMPTY_STREAM with no request. Otherwise it runs a GET
     * through the Drive request factory, which carries the credential, and returns the response
     * body stream to the caller.
     */
    private static InputStream openContent (@NonNull Drive drive, @NonNull File file) throws IOException {
        String url = file.getDownloadUrl ();
        if (url == null || url.isEmpty ())
            return EMPTY_STREAM;
        return drive.getRequestFactory ()
                .buildGetRequest (new GenericUrl (url))
                .execute ().getContent ();
    }

    /**
     * Collects every page of files.list for the children of parentId ("root" for the root
     * folder). A failure on any page throws, and the pages read so far are discarded.
     */
    @NonNull
    private static List<File> listAllFiles (@NonNull Drive drive, @NonNull String parentId) throws
            IOException {
        List<File> result = new ArrayList<> ();
        // Drive search syntax with the id quoted, e.g. parentId root gives the query 'root' in
        // parents.
        Drive.Files.List request = drive.files ().list ().setQ ("'" + parentId + "' in parents");

        String nextToken;
        // Each pass reads one page and stores that page's next token on the request. The loop
        // stops when the token is null or empty, so a folder whose children span two pages runs
        // the body twice.
        do {
            try {
                FileList files = request.execute ();
                result.addAll (files.getItems ());
                nextToken = files.getNextPageToken ();
                request.setPageToken (nextToken);
            } catch (IOException e) {
                // The token is cleared before rethrowing, so the request is not left pointing at a
                // later page.
                request.setPageToken (null);
                throw e;
            }
        } while (request.getPageToken () != null && !request.getPageToken ().isEmpty ());
        return result;
    }

    /**
     * Builds metadata with the title, plus description, MIME type and a single parent only when
     * each is non-empty. It then uploads the bytes of localFile in one files.insert call and
     * returns the server's File.
     */
    private static File insertFile (@NonNull Drive drive, java.io.File localFile, String name,
                                    @Nullable String description, @Nullable String parentId,
                                    @Nullable String mime) throws IOException {
        File newFile = new File ();
        newFile.setTitle (name);
        if (TextUtils2.isNotEmpty (description))
            newFile.setDescription (description);

        if (TextUtils2.isNotEmpty (mime))
            newFile.setMimeType (mime);

        if (TextUtils2.isNotEmpty (parentId))
            newFile.setParents (Arrays.asList (new ParentReference[]{new ParentReference ().setId (parentId)}));

        // mime may be null here, and it is handed to the content unchanged.
        FileContent mediaContent = new FileContent (mime, localFile);

        return drive.files ()
                .insert (newFile, mediaContent)
                .execute ();
    }

    /**
     * A metadata-only insert: the folder MIME type makes Drive create a folder, and no content is
     * sent. An empty parentId leaves the parents unset.
     */
    private static File insertFolder (@NonNull Drive drive, String name, @Nullable String description,
                                      @Nullable String parentId) throws IOException {
        File newFile = new File ();
        newFile.setTitle (name);

        if (TextUtils2.isNotEmpty (description))
            newFile.setDescription (description);

        newFile.setMimeType ("application/vnd.google-apps.folder");
        if (TextUtils2.isNotEmpty (parentId))
            newFile.setParents (Arrays.asList (new ParentReference[]{new ParentReference ().setId (parentId)}));

        return drive.files ()
                .insert (newFile)
                .execute ();
    }

    /**
     * Like insertFile, but the body is read from the stream while the insert request executes, so
     * the stream must still be readable at that point.
     */
    private static File insertStream (@NonNull Drive drive, InputStream stream, String name,
                                      @Nullable String description, @Nullable String parentId,
                                      @Nullable String mime) throws IOException {

        File newFile = new File ();
        newFile.setTitle (name);

        if (TextUtils2.isNotEmpty (description))
            newFile.setDescription (description);

        if (TextUtils2.isNotEmpty (mime))
            newFile.setMimeType (mime);

        if (TextUtils2.isNotEmpty (parentId))
            newFile.setParents (Arrays.asList (new ParentReference[]{new ParentReference ().setId (parentId)}));

        InputStreamContent mediaContent = new InputStreamContent (mime, stream);

        return drive.files ()
                .insert (newFile, mediaContent)
                .execute ();
    }

    /**
     * Changes the fetched File in place, only for fields given as non-empty, then sends it with
     * new content to files.update under the same id. The returned File is the server's copy after
     * the update.
     */
    private static File updateFile (@NonNull Drive drive, java.io.File localFile, @NonNull File file,
                                    @Nullable String name, @Nullable String description,
                                    @Nullable String mime) throws
            IOException {
        if (TextUtils2.isNotEmpty (name))
            file.setTitle (name);

        if (TextUtils2.isNotEmpty (description))
            file.setDescription (description);

        if (TextUtils2.isNotEmpty (mime))
            file.setMimeType (mime);

        FileContent fileContent = new FileContent (mime, localFile);

        return drive.files ()
                .update (file.getId (), file, fileContent)
                .execute ();
    }

    /**
     * Like updateFile, but the new content is read from the stream during the update request.
     */
    private static File updateStream (@NonNull Drive drive, InputStream stream, @NonNull File file,
                                      @Nullable String name, @Nullable String description,
                                      @Nullable String mime) throws
            IOException {

        if (TextUtils2.isNotEmpty (name))
            file.setTitle (name);

        if (TextUtils2.isNotEmpty (description))
            file.setDescription (description);

        if (TextUtils2.isNotEmpty (mime))
            file.setMimeType (mime);

        InputStreamContent mediaContent = new InputStreamContent (mime, stream);

        return drive.files ()
                .update (file.getId (), file, mediaContent)
                .execute ();
    }

    /**
     * Turns the negative codes that the handler methods pass to onError into string ids, e.g. -3
     * from a listing failure gives errGDriveGetFilesListFail. Any code outside -1..-7 falls back
     * to errDeployUnknown.
     */
    public static int toErrorRes (int error) {
        switch (error) {
            case -1:
                return SyncResources.StringIds.errGDriveNoAccount;
            case -2:
                return SyncResources.StringIds.errGDriveNoAuth;
            case -3:
                return SyncResources.StringIds.errGDriveGetFilesListFail;
            case -4:
                return SyncResources.StringIds.errGDriveUploadFail;
            case -5:
                return SyncResources.StringIds.errGDriveFileMetaFail;
            case -6:
                return SyncResources.StringIds.errGDriveFileDownloadFail;
            case -7:
                return SyncResources.StringIds.errGDriveUpdateFail;
        }
        return SyncResources.StringIds.errDeployUnknown;
    }

    /**
     * Uses the saved account name when there is one. Otherwise it opens the picker and blocks
     * until signalled, relying on onAuthResult to call setAccountName. If no name comes back,
     * drive is still null afterwards.
     */
    private void selectAccount () {
        prefs = PreferenceManager.getDefaultSharedPreferences (ExFactory.getContext ());
        String accountName = prefs.getString ("gdrive_account_name", "");
        if (accountName.isEmpty ()) {
            Intent intent = credential.newChooseAccountIntent ();
            startAuthActivity (intent, REQUEST_CODE_ACCOUNT_PICKER);
            awaitAuth ();
        } else
            setAccountName (accountName);
    }

    /**
     * Builds a new Drive client bound to the credential, then saves the name so that later calls
     * of selectAccount skip the picker.
     */
    private void setAccountName (String name) {
        credential.setSelectedAccountName (name);
        HttpTransport transport = AndroidHttp.newCompatibleTransport ();
        // Setting tiny.sync.gdrive.url points the client at a local replacement server.
        drive = new Drive.Builder (transport, new GsonFactory (), credential)
                .setRootUrl (System.getProperty ("tiny.sync.gdrive.url", Drive.DEFAULT_ROOT_URL)).build ();
        prefs = PreferenceManager.getDefaultSharedPreferences (ExFactory.getContext ());
        // commit writes synchronously, so the name is saved before the handler goes on.
        prefs.edit ().putString ("gdrive_account_name", name).commit ();
    }

    private void startAuthActivity (Intent intent, int requestCode) {
        Context context = ExFactory.getContext ();
        // The context comes from ExFactory.getContext, not from an Activity, and Android requires
        // FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity context.
        context.startActivity (new Intent (context, AuthActivity.class)
                .putExtra (EXTRA_REQUEST_CODE, requestCode)
                .putExtra (EXTRA_INTENT, intent)
                .addFlags (Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The account changes only when requestCode equals Activity.RESULT_OK and the intent carries a
     * non-empty account name. The signal below is sent in every case, so the blocked handler
     * thread resumes either way.
     */
    void onAuthResult (int requestCode, @Nullable Intent intent) {
        if (requestCode == Activity.RESULT_OK && intent != null && intent.getExtras () != null) {
            String name = intent.getStringExtra (AccountManager.KEY_ACCOUNT_NAME);
            if (TextUtils2.isNotEmpty (name))
                setAccountName (name);
        }
        lock.lock ();
        condition.signal ();
        lock.unlock ();
    }

    /**
     * Wakes the waiting handler thread without changing the account.
     */
    void signalAuthDone () {
        lock.lock ();
        condition.signal ();
        lock.unlock ();
    }

    // Blocks the worker thread until the auth activity signals back
    private void awaitAuth () {
        lock.lock ();
        try {
            // An interrupt ends the wait just as a signal does. Callers check the state again
            // afterwards: ensureService tests drive, and fetchToken asks for the token again.
            condition.await ();
        } catch (InterruptedException ignored) {
        } finally {
            lock.unlock ();
        }
    }

    /**
     * Casts msg.obj to the task type that belongs to msg.what. Unknown codes do nothing, and
     * returning true marks every message as handled.
     */
    @Override
    public boolean handleMessage (@NonNull Message msg) {
        switch (msg.what) {
            case MSG_CREATE_FOLDER:
                handleCreateFolder ((UploadTask) msg.obj);
                break;
            case MSG_UPDATE:
                handleUpdate ((UpdateTask) msg.obj);
                break;
            case MSG_UPLOAD_STREAM:
                handleStreamUpload ((UploadTask) msg.obj);
                break;
            case MSG_FOLDER_LIST:
                handleFolderList ((FolderListTask) msg.obj);
                break;
            case MSG_ROOT_LIST:
                handleRootList ((RootListTask) msg.obj);
                break;
            case MSG_DOWNLOAD:
                handleDownload ((DownloadTask) msg.obj);
                break;
        }
        return true;
    }

    /**
     * After the account check (-1) and the token check (-2), this reads the file's metadata (-5 on
     * failure), then opens its content (-6 on failure). The open stream is passed to the listener
     * through a posted runnable.
     */
    private void handleDownload (@NonNull DownloadTask task) {
        task.notifyStarted ();
        if (!ensureService ()) {
            task.notifyError (-1);
            return;
        }

        if (!authorize ()) {
            task.notifyError (-2);
            return;
        }

        task.notifyFinished ();

        File file;

        try {
            file = drive.files ()
                    .get (task.fileId)
                    .execute ();
        } catch (IOException e) {
            task.notifyError (-5);
            return;
        }

        try {
            InputStream stream = openContent (drive, file);
            task.notifyContent (stream);
        } catch (IOException e) {
            task.notifyError (-6);
        }
    }

    /**
     * onFinished is posted before the checks. onStarted is posted only after the account check
     * (-1) and the token check (-2) pass. A failure on any page of the listing reports -3.
     */
    private void handleRootList (@NonNull RootListTask task) {
        task.notifyFinished ();
        if (!ensureService ()) {
            task.notifyError (-1);
            return;
        }

        if (!authorize ()) {
            task.notifyError (-2);
            return;
        }
        task.notifyStarted ();
        try {
            List<File> files = listAllFiles (drive, "root");
            task.notifyListed (files);
        } catch (IOException e) {
            task.notifyError (-3);
        }
    }

    /**
     * Same flow as handleRootList, but it lists the children of task.folderId.
     */
    private void handleFolderList (@NonNull FolderListTask task) {
        task.notifyFinished ();
        if (!ensureService ()) {
            task.notifyError (-1);
            return;
        }
        if (!authorize ()) {
            task.notifyError (-2);
            return;
        }
        task.notifyStarted ();
        try {
            List<File> files = listAllFiles (drive, task.folderId);
            task.notifyListed (files);
        } catch (IOException e) {
            task.notifyError (-3);
        }
    }

    /**
     * Uses an UploadTask that has neither stream nor file. Both a null result and an IOException
     * report -4.
     */
    private void handleCreateFolder (@NonNull UploadTask task) {
        task.notifyFinished ();
        if (!ensureService ()) {
            task.notifyError (-1);
            return;
        }
        if (!authorize ()) {
            task.notifyError (-2);
            return;
        }
        task.notifyStarted ();
        try {
            File file = insertFolder (drive, task.name, null, task.parentId);
            if (file != null)
                task.notifyUploaded (file);
            else
                task.notifyError (-4);
        } catch (IOException e) {
            task.notifyError (-4);
        }
    }

    /**
     * A task with a stream uploads from it. Otherwise it uploads from task.localFile. Error codes
     * are the same as handleCreateFolder.
     */
    private void handleStreamUpload (@NonNull UploadTask task) {
        task.notifyFinished ();
        if (!ensureService ()) {
            task.notifyError (-1);
            return;
        }
        if (!authorize ()) {
            task.notifyError (-2);
            return;
        }
        try {
            task.notifyStarted ();
            File file = null;
            // The Drive description stays unset and the MIME type is passed as null.
            if (task.stream != null)
                file = insertStream (drive, task.stream, task.name, null, task.parentId, null);
            else
                file = insertFile (drive, task.localFile, task.name, null, task.parentId, null);
            // A null result and an IOException both end as -4, the same code handleCreateFolder
            // uses.
            if (file != null)
                task.notifyUploaded (file);
            else
                task.notifyError (-4);
        } catch (IOException e) {
            task.notifyError (-4);
        }
    }

    /**
     * Reads the current metadata first (-5 on failure), because the update sends that File back
     * with the new content. The title and MIME type passed are null, so only the description can
     * change. Both content paths report -7 on failure.
     */
    private void handleUpdate (@NonNull UpdateTask task) {
        task.notifyFinished ();
        if (!ensureService ()) {
            task.notifyError (-1);
            return;
        }
        if (!authorize ()) {
            task.notifyError (-2);
            return;
        }
        task.notifyStarted ();
        File file;
        try {
            file = drive.files ()
                    .get (task.fileId)
                    .execute ();
        } catch (IOException e) {
            task.notifyError (-5);
            return;
        }
        try {
            File newFile = null;

            if (task.stream != null)
                newFile = updateStream (drive, task.stream, file, null, task.description, null);
            else
                newFile = updateFile (drive, task.localFile, file, null, task.description, null);

            if (newFile != null)
                task.notifyUpdated (newFile);
            else
                task.notifyError (-7);
        } catch (IOException e) {
            task.notifyError (-7);
        }
    }

    /**
     * Creates the client lazily. selectAccount may block on the picker, and a drive that is still
     * null afterwards means no account was chosen, which callers report as -1.
     */
    private boolean ensureService () {
        if (drive == null) {
            selectAccount ();
            if (drive == null)
                return false;
        }
        return true;
    }

    /**
     * Returns true or throws and never returns false. On a recoverable error it shows the recovery
     * intent, waits, and then retries getToken exactly once, letting that retry's exception
     * propagate. Other errors propagate straight away.
     */
    private boolean fetchToken () throws GoogleAuthException, IOException {
        try {
            credential.getToken ();
            return true;
        } catch (UserRecoverableAuthException e) {
            Intent intent = e.getIntent ();
            startAuthActivity (intent, REQUEST_CODE_AUTH);
            awaitAuth ();
            credential.getToken ();
            return true;
        }
    }

    /**
     * Auth failures and I/O failures both become false, which every handler method reports as -2.
     */
    private boolean authorize () {
        try {
            return fetchToken ();
        } catch (GoogleAuthException e) {
            return false;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A null folderId lists the root through RootListTask. Any other id lists that folder's
     * children.
     */
    public void listFolder (String folderId, FileListListener fileListListener) {
        if (folderId == null)
            handler.obtainMessage (MSG_ROOT_LIST, new RootListTask (fileListListener)).sendToTarget ();
        else
            handler.obtainMessage (MSG_FOLDER_LIST, new FolderListTask (folderId, fileListListener))
                    .sendToTarget ();
    }

    /**
     * The parentId is optional; an empty or null value creates the folder with no parent set.
     */
    public void createFolder (String folderName, String parentId, UploadListener listener) {
        handler.obtainMessage (MSG_CREATE_FOLDER, new UploadTask (folderName, parentId, listener))
                .sendToTarget ();
    }

    /**
     * The stream is read later on the handler's thread, so it stays in use after this method
     * returns, until the listener hears back.
     */
    public void uploadStream (InputStream stream, String fileName, String parentId,
                              UploadListener listener) {
        handler.obtainMessage (MSG_UPLOAD_STREAM,
                new UploadTask (stream, fileName, parentId, listener))
                .sendToTarget ();
    }

    /**
     * The description replaces the file's description only if it is non-empty; the title and MIME
     * type are left as Drive has them.
     */
    public void updateFileFromStream (InputStream stream, String fileId, String description,
                                      TransferListener listener) {
        handler.obtainMessage (MSG_UPDATE, new UpdateTask (stream, fileId, description, listener))
                .sendToTarget ();
    }

    /**
     * Update callbacks keyed by Drive file id. They are posted through ExFactory.post, not run on
     * the handler's thread.
     */
    public interface TransferListener {
        void onFinished (String fileId);

        void onUpdated (String fileId, File file);

        void onError (String fileId, int error);

        void onStarted (String fileId);
    }

    /**
     * Initialised only when getInstance first touches it, which is what makes the singleton lazy.
     */
    private static class InstanceHolder {
        static final GDriveSync instance = new GDriveSync ();
    }

    /**
     * Upload and folder-creation callbacks keyed by the title that was requested, since the Drive
     * id is not known until onUploaded delivers the File.
     */
    public interface UploadListener {

        void onFinished (String fileTitle);

        void onUploaded (String fileTitle, File file);

        void onError (String fileTitle, int error);

        void onStarted (String fileTitle);
    }

    /**
     * Holds the arguments for one update. handleUpdate uploads from stream when it is non-null,
     * and from localFile otherwise.
     */
    private class UpdateTask {

        final TransferListener listener;
        final java.io.File localFile;
        final String fileId;
        final InputStream stream;
        final String description;

        protected UpdateTask (java.io.File localFile, InputStream stream, String fileId,
                              String description, TransferListener listener) {
            this.listener = listener;
            this.localFile = localFile;
            this.fileId = fileId;
            this.stream = stream;
            this.description = description;
        }

        /**
         * This is the only public constructor, and it always leaves localFile null.
         */
        public UpdateTask (InputStream stream, String fileId, String description,
                           TransferListener listener) {
            this (null, stream, fileId, description, listener);
        }

        /**
         * Every notify method does nothing when listener is null, and otherwise posts the callback
         * rather than running it directly.
         */
        public void notifyUpdated (final File file) {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onUpdated (fileId, file);
                    }
                });
        }

        public void notifyError (final int error) {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onError (fileId, error);
                    }
                });
        }

        public void notifyStarted () {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onStarted (fileId);
                    }
                });
        }

        public void notifyFinished () {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onFinished (fileId);
                    }
                });
        }
    }

    public interface DownloadListener {

        void onFinished (String fileId);

        void onContent (String fileId, InputStream stream);

        void onError (String fileId, int error);

        void onStarted (String fileId);
    }

    /**
     * Holds fileId and listener for handleDownload. Both fields are assigned directly, and a null
     * listener silences every notification.
     */
    private class DownloadTask {
        DownloadListener listener;
        String fileId;

        public void notifyContent (final InputStream stream) {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onContent (fileId, stream);
                    }
                });
        }

        public void notifyError (final int error) {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onError (fileId, error);
                    }
                });
        }

        public void notifyFinished () {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onFinished (fileId);
                    }
                });
        }

        public void notifyStarted () {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onStarted (fileId);
                    }
                });
        }
    }

    /**
     * onFinished receives the folder id for folder listings and an empty entry for root listings.
     * onError receives the same negative codes toErrorRes maps.
     */
    public interface FileListListener {

        void onStarted ();

        void onListed (List<File> entries);

        void onFinished (String entry);

        void onError (int error);

    }

    /**
     * Holds the arguments for one folder listing. folderId is both the Drive parent id that is
     * queried and the entry passed to onFinished.
     */
    private class FolderListTask {

        final String folderId;
        FileListListener listener;

        public FolderListTask (String parentEntry, FileListListener fileListListener) {
            listener = fileListListener;
            folderId = parentEntry;
        }

        public void notifyListed (final List<File> entries) {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onListed (entries);
                    }
                });
        }

        public void notifyError (final int error) {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onError (error);
                    }
                });
        }

        public void notifyStarted () {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onStarted ();
                    }
                });
        }

        public void notifyFinished () {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onFinished (folderId);
                    }
                });
        }
    }

    /**
     * Root listing task with no id of its own, so its onFinished passes an empty entry where
     * FolderListTask passes its folder id.
     */
    private class RootListTask {
        FileListListener listener;

        public RootListTask (FileListListener fileListListener) {
            listener = fileListListener;
        }

        public void notifyListed (final List<File> entries) {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onListed (entries);
                    }
                });
        }

        public void notifyError (final int error) {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onError (error);
                    }
                });
        }

        public void notifyStarted () {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onStarted ();
                    }
                });
        }

        public void notifyFinished () {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onFinished ("");
                    }
                });
        }
    }

    /**
     * Shared by folder creation (no stream and no file) and uploads. name is both the title sent
     * to Drive and the key passed to every listener callback.
     */
    private class UploadTask {

        final UploadListener listener;
        final java.io.File localFile;
        final String name;
        final InputStream stream;
        final String parentId;

        protected UploadTask (java.io.File localFile, InputStream stream, String name,
                              String parentId, UploadListener listener) {
            this.listener = listener;
            this.localFile = localFile;
            this.name = name;
            this.stream = stream;
            this.parentId = parentId;
        }

        /**
         * Folder form: with no stream and no file, only the metadata-only insertFolder path makes
         * sense for this task.
         */
        public UploadTask (String name, String parentId, UploadListener listener) {
            this (null, null, name, parentId, listener);
        }

        /**
         * Stream form: localFile stays null, so handleStreamUpload takes the insertStream branch.
         */
        public UploadTask (InputStream stream, String name, String parentId,
                           UploadListener listener) {
            this (null, stream, name, parentId, listener);
        }

        public void notifyUploaded (final File file) {
            if (this.listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onUploaded (name, file);
                    }
                });
        }

        public void notifyError (final int error) {
            if (this.listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onError (name, error);
                    }
                });
        }

        public void notifyStarted () {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onStarted (name);
                    }
                });
        }

        public void notifyFinished () {
            if (listener != null)
                ExFactory.post (new Runnable () {
                    @Override
                    public void run () {
                        listener.onFinished (name);
                    }
                });
        }
    }
}
