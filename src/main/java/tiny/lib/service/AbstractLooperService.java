package tiny.lib.service;

import android.app.Service;
import android.content.Context;
import android.os.Looper;

/**
 * A Service created by hand (not by the system) in a process started as root. looperMode 1
 * prepares a Looper for the creating thread when it has none.
 */
public abstract class AbstractLooperService extends Service {
    protected final int looperMode;

    public AbstractLooperService(Context context, int looperMode) {
        this.looperMode = looperMode;
        attachBaseContext(context);
        if (looperMode == 1 && Looper.myLooper() == null) {
            Looper.prepare();
        }
    }
}
