/*
 * Receiver for sync events: start and finish, notices for files found, copied, skipped or produced
 * with their command ids, a ready folder, text messages, numeric error codes and a float progress
 * value.
 */
package fennevio.apps.undelete.util;

public interface SyncListener {
    public abstract void onErrorCode(int errCode);
    public abstract void onFileCopied(final String cmdid, final String fileName, final String filePath);
    public abstract void onFileResult(int currentFile, final String cmdId, final String fileName, final String fileId);
    public abstract void onFileSkipped(final String fileName);
    public abstract void onFinished();
    public abstract void onFolderReady(final String cmdId);
    public abstract void onMessage(final String message);
    public abstract void onFileFound(final String cmdId, final String fileName, final String fileId);
    public abstract void onProgressChanged(final float progress);
    public abstract void onStarted();
}
