package fennevio.apps.undelete.ui.base;

import android.support.v4.app.DialogFragment;

import java.io.File;

/**
 * Folder chooser for the restore target, with a "set as default" choice. Results go to the
 * hosting activity's {@link FolderCallback}.
 */
public class UFolderChooserDialog extends DialogFragment {
    private boolean setAsDefault;

    public boolean isSetAsDefault() {
        return setAsDefault;
    }

    public interface FolderCallback {
        void onFolderSelection(UFolderChooserDialog dialog, File folder);

        void onFolderChooserDismissed(UFolderChooserDialog dialog);
    }
}
