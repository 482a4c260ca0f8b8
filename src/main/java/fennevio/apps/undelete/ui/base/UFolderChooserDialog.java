/*
 * Shows a dialog that walks the folder tree from a starting path and picks a folder, optionally
 * creating new ones. The builder puts the start path and the new-folder label in the fragment
 * arguments; onCreateDialog reads them and builds a list of subfolders above a set-as-default
 * checkbox, and open refreshes the list and title whenever the folder changes. current is the
 * shared state: list clicks, the new-folder dialog and saved state move it, and OK hands it to the
 * activity, which must implement FolderCallback. Cancel reports a dismissal instead.
 */
package fennevio.apps.undelete.ui.base;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fennevio.apps.image.recovery.R;

/**
 * Folder chooser for the restore target, with a "set as default" choice. It lists the folders of
 * the current one (".." goes up), can create a new folder there, and hands the chosen folder to
 * the hosting activity's {@link FolderCallback}.
 */
public class UFolderChooserDialog extends DialogFragment {
    private static final String KEY_PATH = "path";
    /**
     * Holds the new-folder label's string resource; 0 means no new-folder button.
     */
    private static final String KEY_NEW_FOLDER = "new_folder";
    public static final String TAG = "UFolderChooserDialog";

    /**
     * The checkbox state at the moment OK was pressed, read by the activity through
     * isSetAsDefault.
     */
    private boolean setAsDefault;
    private File current;
    private ArrayAdapter<String> adapter;
    /**
     * Kept so open can retitle it and the show listener can reach its neutral button.
     */
    private AlertDialog dialog;

    public boolean isSetAsDefault() {
        return setAsDefault;
    }

    /**
     * The hosting activity must implement this, since the dialog casts getActivity() to it; any
     * other host throws ClassCastException.
     */
    public interface FolderCallback {
        void onFolderSelection(UFolderChooserDialog dialog, File folder);

        void onFolderChooserDismissed(UFolderChooserDialog dialog);
    }

    public static class Builder {
        private final AppCompatActivity activity;
        private String initialPath;
        private int newFolderText;

        public Builder(AppCompatActivity activity) {
            this.activity = activity;
        }

        public Builder initialPath(String path) {
            this.initialPath = path;
            return this;
        }

        /** Lets the user create a folder, with a button labelled text. */
        public Builder allowNewFolder(boolean allow, int text) {
            // 0 turns the button off, because onCreateDialog adds it only for a nonzero resource.
            this.newFolderText = allow ? text : 0;
            return this;
        }

        public UFolderChooserDialog build() {
            UFolderChooserDialog dialog = new UFolderChooserDialog();
            Bundle args = new Bundle();
            args.putString(KEY_PATH, initialPath);
            args.putInt(KEY_NEW_FOLDER, newFolderText);
            dialog.setArguments(args);
            return dialog;
        }
    }

    public void show(FragmentActivity activity) {
        show(activity.getSupportFragmentManager(), TAG);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A saved path wins over the argument, so a recreated dialog reopens the folder shown
        // last; a null path falls back to the root.
        String path = savedInstanceState != null ? savedInstanceState.getString(KEY_PATH) : getArguments().getString(KEY_PATH);
        current = new File(path != null ? path : "/");
        // The proposed folder need not exist yet: start at its nearest existing parent.
        File existing = current;
        // Walks up to the nearest existing folder: with /sdcard/Restored missing and /sdcard
        // present, it stops at /sdcard.
        while (existing != null && !existing.isDirectory()) {
            existing = existing.getParentFile();
        }
        if (existing == null) {
            existing = new File("/");
        }
        // A missing start folder is created with mkdirs; if that fails, the chooser opens the
        // nearest existing parent instead.
        if (existing != current) {
            current.mkdirs();
            if (!current.isDirectory()) {
                current = existing;
            }
        }

        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = adapter.getItem(position);
                // .. goes to the parent; the null check covers the root, which has none.
                File next = "..".equals(name) ? current.getParentFile() : new File(current, name);
                if (next != null) {
                    open(next);
                }
            }
        });
        final CheckBox setDefault = new CheckBox(getActivity());
        setDefault.setText(R.string.set_as_default);
        LinearLayout content = new LinearLayout(getActivity());
        content.setOrientation(LinearLayout.VERTICAL);
        // Height 0 with weight 1 lets the list fill the space above the checkbox.
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        content.addView(setDefault);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(current.getAbsolutePath())
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Stored before the callback so that the activity can read it through
                        // isSetAsDefault.
                        setAsDefault = setDefault.isChecked();
                        ((FolderCallback) getActivity()).onFolderSelection(UFolderChooserDialog.this, current);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // cancel rather than dismiss, so onCancel runs and the activity hears of
                        // the dismissal.
                        d.cancel();
                    }
                });
        int newFolderText = getArguments().getInt(KEY_NEW_FOLDER);
        if (newFolderText != 0) {
            // set below, so that the button does not close the chooser
            builder.setNeutralButton(newFolderText, null);
        }
        dialog = builder.create();
        if (newFolderText != 0) {
            // The click handler can replace the closing one only after show, when getButton
            // returns the button.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            askNewFolder();
                        }
                    });
                }
            });
        }
        open(current);
        return dialog;
    }

    private void open(File folder) {
        current = folder;
        adapter.clear();
        // .. is listed only when a parent exists, so the root shows just its folders.
        if (folder.getParentFile() != null) {
            adapter.add("..");
        }
        List<String> names = new ArrayList<>();
        // listFiles gives null for a folder that cannot be read; such a folder shows as empty.
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    names.add(child.getName());
                }
            }
        }
        String[] sorted = names.toArray(new String[0]);
        // Case-insensitive order, so b sorts between A and C.
        Arrays.sort(sorted, String.CASE_INSENSITIVE_ORDER);
        adapter.addAll(sorted);
        if (dialog != null) {
            dialog.setTitle(folder.getAbsolutePath());
        }
    }

    /** Asks for a name and creates that folder in the current one, then opens it. */
    private void askNewFolder() {
        final EditText name = new EditText(getActivity());
        new AlertDialog.Builder(getActivity())
                .setTitle(getArguments().getInt(KEY_NEW_FOLDER))
                .setView(name)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        File folder = new File(current, name.getText().toString().trim());
                        // Opens the folder if it already exists or mkdirs creates it; if creation
                        // fails, the chooser stays where it was.
                        if (folder.isDirectory() || folder.mkdirs()) {
                            open(folder);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the folder now shown, which onCreateDialog prefers over the argument.
        outState.putString(KEY_PATH, current.getAbsolutePath());
    }

    @Override
    public void onCancel(DialogInterface d) {
        // Runs for Back, a touch outside and the Cancel button alike, and reports each as a
        // dismissal.
        super.onCancel(d);
        ((FolderCallback) getActivity()).onFolderChooserDismissed(this);
    }
}
