package fennevio.apps.undelete.ui.items;

import android.content.Context;

/**
 * Loads the rows of the folder browser's file list. So far only what the app's DI module builds: a
 * loader bound to a context (the folder browser adds its list adapter and item loading).
 */
public class BaseFileObjectLoader {
    private final Context context;

    public BaseFileObjectLoader(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
