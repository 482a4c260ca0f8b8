// Stand-in for RxPermissions (com.github.tbruyelle:rxpermissions, served only by JitPack). As the library does, it
// asks Android for runtime permissions through a headless support fragment and emits true when all are granted.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final FragmentActivity activity;
    private boolean logging;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(() -> {
            boolean all = true;
            for (String p : permissions) {
                all &= isGranted(p);
            }
            if (all) {
                return Observable.just(true);
            }
            RequestFragment fragment = getFragment();
            if (logging) {
                Log.d(TAG, "requesting " + String.join(", ", permissions));
            }
            PublishSubject<Boolean> subject = PublishSubject.create();
            // Only one request can wait at a time in this stub: a second one made before the
            // answer replaces the subject, so the first never emits, while the library keeps a
            // subject per permission. All listed permissions are asked for again, not only those
            // still missing.
            fragment.subject = subject;
            fragment.requestPermissions(permissions, RequestFragment.REQUEST_CODE);
            return subject.take(1);
        });
    }

    private RequestFragment getFragment() {
        FragmentManager manager = activity.getSupportFragmentManager();
        RequestFragment fragment = (RequestFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            manager.beginTransaction().add(fragment, TAG).commitNow();
        }
        return fragment;
    }

    /** Headless fragment that receives the permission result. */
    public static class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 42;
        PublishSubject<Boolean> subject;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE || subject == null) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            PublishSubject<Boolean> s = subject;
            subject = null;
            s.onNext(granted);
            s.onComplete();
        }
    }
}
