/*
 * Hosts the interactive sign-in steps that background sync threads cannot show themselves. It
 * reads a request code from its launching intent, starts the matching Drive or Dropbox flow, and
 * on the way back reports to the waiting manager singleton before finishing. Drive flows return
 * through onActivityResult, while the Dropbox flow gives no result, so its return is detected in
 * onResume.
 */
package tiny.lib.sync;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AuthActivity extends Activity {
    /**
     * Set only on the Dropbox path, so onResume completes Dropbox auth and nothing else.
     */
    private boolean launchedAuth = false;
    private boolean resumed = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        // Defaults to -1 when the extra is absent; that matches no case, so nothing is started.
        int code = intent.getIntExtra("request_code", -1);
        switch (code) {
            case GDriveSync.REQUEST_CODE_AUTH:
            case GDriveSync.REQUEST_CODE_ACCOUNT_PICKER:
                try {
                    // The wrapped intent is launched with the same code, which lets
                    // onActivityResult tell the two Drive flows apart.
                    Intent i = getIntent().getParcelableExtra("intent");
                    startActivityForResult(i, code);
                } catch (Exception ex) {
                    // Nothing to wait for: release the Drive thread blocked in awaitAuth.
                    GDriveSync.getInstance().signalAuthDone();
                    finish();
                }
                break;

            case DropboxManager.REQUEST_CODE:
                launchedAuth = true;

                try {
                    DropboxManager.getInstance().startOAuth(this);
                } catch (Exception ex) {
                    // No login to come back from: release the Dropbox thread waiting in authenticate.
                    DropboxManager.getInstance().completeAuth();
                    finish();
                }
                break;
         }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // the first resume follows onCreate; a later one means the user returned from the auth flow
        if (resumed) {
            if (launchedAuth) {
                DropboxManager.getInstance().completeAuth();
                finish();
            }
        } else {
            resumed = true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GDriveSync.REQUEST_CODE_ACCOUNT_PICKER:
                GDriveSync.getInstance().onAuthResult(resultCode, data);
                finish();
                break;

            case GDriveSync.REQUEST_CODE_AUTH:
                GDriveSync.getInstance().signalAuthDone();
                finish();
                break;
        }
    }
}
