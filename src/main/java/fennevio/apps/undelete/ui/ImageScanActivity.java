/*
 * Hosts the image scan screen. It asks for external storage read and write permissions, then
 * attaches an ImageScanFragment, or closes the screen if they are refused. Restore, purge and
 * export requests from the selection first show an unlock dialog, and the chosen action runs only
 * through that dialog's callbacks. Most interface methods hand the work to static helpers of
 * RestoreView, RestoreHost, UnlockHost and AbortableRestore, passing this activity as the host.
 * The shared state is a busy flag, an abort flag, the current action mode and a ProgressNotifier
 * that onCreate builds; that notifier must be set before getRestoreProgress is read.
 */
package fennevio.apps.undelete.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.view.ActionMode;
import android.view.View;

import com.tbruyelle.rxpermissions2.RxPermissions;

import fennevio.apps.undelete.config.res.Resources2;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.ui.base.AbortableRestore;
import fennevio.apps.undelete.ui.base.AdsConsentActivity;
import fennevio.apps.undelete.ui.base.BaseActivity;
import fennevio.apps.undelete.ui.base.JobFragment;
import fennevio.apps.undelete.ui.base.ProgressNotifier;
import fennevio.apps.undelete.ui.base.RestoreHost;
import fennevio.apps.undelete.ui.base.RestoreView;
import fennevio.apps.undelete.ui.base.UnlockHost;
import fennevio.apps.undelete.ui.fragments.images.ImageScanFragment;
import fennevio.apps.undelete.ui.widgets.GrowingLayout;
import fennevio.apps.undelete.util.SyncListener;
import fennevio.apps.undelete.util.PermissionsKt;
import fennevio.apps.undelete.util.PushbackIterator;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KDeclarationContainer;
import kotlin.reflect.KProperty;

import tiny.lib.misc.annotation.ClassName;
import tiny.lib.misc.app.BindingKt;

/**
 * The activity acts as unlock host, restore view and restore host at once, so each helper it calls
 * gets this instance back as the object to query for context, volume, progress and flags.
 */
@ClassName(name = "R.layout.activity_image_restore")
public final class ImageScanActivity extends BaseActivity implements UnlockHost, RestoreView, RestoreHost {
    /**
     * Descriptors for the three delegated properties, in order: analyticsTracker at 0, progress at
     * 1 and restoreProgress at 2. The getters and setter below pass these fixed indices to their
     * delegates, so reordering this array would hand a delegate the wrong property.
     */
    static final KProperty[] $$delegatedProperties = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanActivity.class),
                    "analyticsTracker", "getAnalyticsTracker()Lfahrbot/apps/undelete/util/IAnalyticsTracker;")),
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanActivity.class),
                    "progress", "getProgress()Lfahrbot/apps/undelete/ui/widgets/GrowingLayout;")),
            Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImageScanActivity.class),
                    "restoreProgress", "getRestoreProgress()Lfahrbot/apps/undelete/ui/base/ProgressHolder;"))};
    /**
     * Only set and read through setSelectionMode and isSelectionMode; nothing in this class acts
     * on it directly.
     */
    private boolean selectionMode;
    /**
     * Non-null only between onSupportActionModeStarted and onSupportActionModeFinished.
     */
    private ActionMode actionMode;
    /**
     * The tracker is resolved on the first getAnalyticsTracker call, which onCreate makes, and the
     * same instance is reused afterwards.
     */
    private final Lazy analyticsTracker$delegate = LazyKt.lazy(AnalyticsTrackerProvider.INSTANCE);
    /**
     * BindingKt delegate behind getProgress; onCreate uses the GrowingLayout it yields as the
     * inflation parent.
     */
    private final ReadOnlyProperty progress$delegate = BindingKt.bindDefault(this, null, 1, null);
    /**
     * Backs isProcessing and setProcessing; an AtomicBoolean keeps writes visible to readers on
     * other threads.
     */
    private final AtomicBoolean busyFlag = new AtomicBoolean(false);
    /**
     * getAbortFlag2 returns this very instance, so a set made by one holder is seen by every other
     * holder.
     */
    private final AtomicBoolean abortFlag = new AtomicBoolean(false);
    /**
     * A Kotlin notNull delegate, so reading restoreProgress before onCreate calls
     * setRestoreProgress throws IllegalStateException.
     */
    private final ReadWriteProperty restoreProgress$delegate = Delegates.INSTANCE.notNull();
    private VolumeInfo volume;

    /**
     * The volume is fixed once at construction, combining the primary external storage root with a
     * fixed device string and the type "fuse"; getVolume always returns this object.
     */
    public ImageScanActivity() {
        File externalStorageDirectory = Environment.getExternalStorageDirectory();
        String absolutePath = externalStorageDirectory.getAbsolutePath();
        volume = new VolumeInfo("/dev/storage", absolutePath, "fuse");
    }

    /**
     * Static bridge that PermissionCallback uses to call attachFragment on the activity it belongs
     * to.
     */
    public static final void accessShowJobFragment(ImageScanActivity activity, JobFragment fragment) {
        activity.attachFragment(fragment);
    }

    @Override
    public void showUnlockDialog(Activity activity, boolean immediate, int titleRes, int messageRes, int positiveRes,
            int negativeRes, Function1<? super Function0<Unit>, Unit> rewardCallback, boolean allowReward,
            boolean rewardAvailable, Function0<Unit> onPurchased) {
        // Forwards every argument unchanged and adds this activity as the host the helper works
        // with.
        UnlockHost.UnlockHelper.showUnlockDialog(this, activity, immediate, titleRes, messageRes, positiveRes, negativeRes,
                rewardCallback, allowReward, rewardAvailable, onPurchased);
    }

    @Override
    public void showRestoreInfo(Context context) {
        RestoreView.RestoreActions.showRestoreInfo(this, context);
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void exportFiles(Context context, File outPath, List<? extends FileObject> list) {
        // The export itself runs in the RestoreView helper; requestExport reaches here only after
        // the unlock dialog and the path chooser.
        RestoreView.RestoreActions.exportFiles(this, context, outPath, list);
    }

    @Override
    public void showRestoreResult(Context context, boolean success, File dir) {
        RestoreView.RestoreActions.showRestoreResult(this, context, success, dir);
    }

    @Override
    public void chooseRestorePath(AdsConsentActivity activity, FileObject file, VolumeInfo volume,
            String defaultPath, Function1<? super String, Unit> restore) {
        // requestExport calls this with the first selected file and this activity's volume; the
        // helper reports the chosen path through restore.
        RestoreHost.RestoreHostKt.chooseRestorePath(this, activity, file, volume, defaultPath, restore);
    }

    @Override
    public void saveToFolder(PushbackIterator<FileObject> files, String folderId,
            Function1<? super FileObject, Unit> start, Function1<? super Boolean, Unit> end) {
        RestoreView.RestoreActions.saveToFolder(this, files, folderId, start, end);
    }

    @Override
    public void restoreToPath(List<? extends FileObject> list, String path, ProgressNotifier progressHolder) {
        RestoreView.RestoreActions.restoreToPath(this, list, path, progressHolder);
    }

    @Override
    @SuppressLint("StringFormatMatches")
    public void restoreToFolder(List<? extends FileObject> list, String folder, String path, ProgressNotifier progressHolder) {
        RestoreView.RestoreActions.restoreToFolder(this, list, folder, path, progressHolder);
    }

    @Override
    public void saveToPath(PushbackIterator<FileObject> files, String path,
            Function1<? super FileObject, Unit> start, Function1<? super Boolean, Unit> end) {
        RestoreView.RestoreActions.saveToPath(this, files, path, start, end);
    }

    @Override
    public void restoreFiles(List<? extends FileObject> list) {
        RestoreView.RestoreActions.restoreFiles(this, list);
    }

    @Override
    public void purgeFiles(List<? extends FileObject> list) {
        RestoreView.RestoreActions.purgeFiles(this, list);
    }

    @Override
    public boolean canGoBack() {
        // onBackPressed leaves the screen only when this returns true, so a running restore can
        // hold the user on the screen until the abort is confirmed.
        return AbortableRestore.AbortRestoreHelper.confirmAbort(this);
    }

    /**
     * A restore runs while the busy flag is set.
     */
    @Override
    public boolean isProcessing() {
        return busyFlag.get();
    }

    @Override
    public void setProcessing(boolean processing) {
        busyFlag.set(processing);
    }

    @Override
    public AtomicBoolean getAbortFlag2() {
        // Returns the field itself, not a copy, so setting it affects every holder.
        return abortFlag;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public ActionMode getActionMode() {
        return actionMode;
    }

    /**
     * The selection's action mode, which the restore actions finish once they have the files.
     */
    @Override
    public void onSupportActionModeStarted(ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        // Stored after the superclass call, so getActionMode returns this mode from here until it
        // finishes.
        actionMode = mode;
    }

    @Override
    public void onSupportActionModeFinished(ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        // Cleared so that getActionMode returns null once the selection's action mode is gone.
        actionMode = null;
    }

    @Override
    public Context getContext() {
        // The helpers that receive this activity as host get it back here as their Context.
        return this;
    }

    @Override
    public VolumeInfo getVolume() {
        return volume;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // Order matters: the restore progress holder is set before the permission request, so it
        // exists by the time the scan fragment is attached.
        super.onCreate(bundle);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            // Shows the Up arrow, which onSupportNavigateUp sends through the same abort check as
            // Back.
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        // The view is inflated against the progress layout for its layout parameters, but with
        // attachToRoot false it is not added to that layout here; the ProgressNotifier keeps it.
        View view = getLayoutInflater()
                .inflate(Resources2.layout.progress_scan_progress, getProgress(), false);
        setRestoreProgress(new ProgressNotifier(view, null, 2, null));
        // Runs on every onCreate, so a recreated activity reports a start again.
        getAnalyticsTracker().onStarted();
        FragmentActivity activity = this;
        // Starts the scan once storage permissions are granted, otherwise closes the screen
        final class PermissionCallback extends Lambda implements Function1 {
            @Override
            public Object invoke(Object o) {
                // The permission result arrives boxed as a Boolean and is unboxed before onResult
                // decides.
                onResult(((Boolean) o).booleanValue());
                return Unit.INSTANCE;
            }

            public final void onResult(boolean granted) {
                if (granted) {
                    // A new fragment is created for each granted result and attached through the
                    // static bridge.
                    ImageScanActivity.accessShowJobFragment(ImageScanActivity.this, new ImageScanFragment());
                } else {
                    // Refusing the permissions closes the activity, since no scan can start
                    // without them.
                    ImageScanActivity.this.finish();
                }
            }

            PermissionCallback() {
                super(1);
            }
        }
        // Both storage permissions are requested together, and the callback receives one Boolean
        // for the pair.
        PermissionsKt.requestPermissions(new RxPermissions(activity), this,
                new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"},
                false, new PermissionCallback());
    }

    @Override
    public void openFolder(String folder) {
        // getContext returns this activity, so the folder listing starts on top of the scan
        // screen.
        getContext().startActivity(FSListActivity.Companion.createIntent(folder));
    }

    @Override
    public void onBackPressed() {
        // Back is swallowed while canGoBack returns false, so the superclass never finishes the
        // screen during a restore the user chose to keep.
        if (canGoBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Up goes through onBackPressed, so the abort confirmation applies here too. If that throws,
     * finish is tried, and a throwable from finish is dropped as well. The method always returns
     * true, telling the framework the navigation was handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        try {
            onBackPressed();
        } catch (Throwable backError) {
            try {
                finish();
            } catch (Throwable finishError) {}
        }
        return true;
    }

    /**
     * Shows the unlock dialog before restoring. Reward availability is read from prefs at call
     * time, and the dialog gets two callbacks: RewardCallback for the reward path and
     * RestoreAction as the final argument, onPurchased, which restores the given files.
     */
    public final void requestRestore(List<? extends FileObject> files) {
        Activity activity = this;
        boolean rewardAvailable = getPrefs().isRewardAvailable();
        // Bound function reference to this activity's rewardCallback. call casts the bound
        // receiver back to ImageScanActivity, and getOwner, getName and getSignature describe the
        // referenced member for Kotlin reflection.
        final class RewardCallback extends FunctionReference implements Function1 {
            @Override
            public Object invoke(Object o) {
                call((Function0<Unit>) o);
                return Unit.INSTANCE;
            }

            public final void call(Function0<Unit> p1) {
                ((ImageScanActivity) receiver).rewardCallback(p1);
            }

            RewardCallback(ImageScanActivity activity1) {
                super(1, activity1);
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(ImageScanActivity.class);
            }

            @Override
            public final String getName() {
                return "rewardCallback";
            }

            @Override
            public final String getSignature() {
                return "rewardCallback(Lkotlin/jvm/functions/Function0;)V";
            }
        }
        // Captures files, so the restore acts on the list passed to requestRestore even if the
        // selection changes while the dialog is open.
        final class RestoreAction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                ImageScanActivity.this.restoreFiles(files);
            }

            RestoreAction() {
                super(0);
            }
        }
        // The dialog's title, message and button texts are UnlockHost's defaults.
        showUnlockDialog(activity, false, Resources2.StringIds.restoreFiles, Resources2.StringIds.message_unlock_features_restore,
                Resources2.StringIds.buy, android.R.string.cancel, new RewardCallback(this), true, rewardAvailable, new RestoreAction());
    }

    /**
     * Follows the same steps as requestRestore; the only difference is that the onPurchased
     * callback, PurgeAction, purges the files instead of restoring them.
     */
    public final void requestPurge(List<? extends FileObject> files) {
        Activity activity = this;
        boolean rewardAvailable = getPrefs().isRewardAvailable();
        final class RewardCallback extends FunctionReference implements Function1 {
            @Override
            public Object invoke(Object o) {
                call((Function0<Unit>) o);
                return Unit.INSTANCE;
            }

            public final void call(Function0<Unit> p1) {
                ((ImageScanActivity) receiver).rewardCallback(p1);
            }

            RewardCallback(ImageScanActivity activity1) {
                super(1, activity1);
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(ImageScanActivity.class);
            }

            @Override
            public final String getName() {
                return "rewardCallback";
            }

            @Override
            public final String getSignature() {
                return "rewardCallback(Lkotlin/jvm/functions/Function0;)V";
            }
        }
        // Captures files and runs purgeFiles on them once the dialog invokes it.
        final class PurgeAction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                perform();
                return Unit.INSTANCE;
            }

            public final void perform() {
                ImageScanActivity.this.purgeFiles(files);
            }

            PurgeAction() {
                super(0);
            }
        }
        // Same dialog as in requestRestore.
        showUnlockDialog(activity, false, Resources2.StringIds.restoreFiles, Resources2.StringIds.message_unlock_features_restore,
                Resources2.StringIds.buy, android.R.string.cancel, new RewardCallback(this), true, rewardAvailable, new PurgeAction());
    }

    /**
     * Shows the same unlock dialog, but here the onPurchased step, ExportAction, first asks for a
     * target folder and then exports into it. Reward availability is read inline at the time of
     * the call.
     */
    @Override
    public void requestExport(List<? extends FileObject> files) {
        // Same bound reference to rewardCallback as in requestRestore, passed to the dialog's
        // reward callback argument.
        final class RewardCallback extends FunctionReference implements Function1 {
            @Override
            public Object invoke(Object o) {
                call((Function0<Unit>) o);
                return Unit.INSTANCE;
            }

            public final void call(Function0<Unit> p1) {
                ((ImageScanActivity) receiver).rewardCallback(p1);
            }

            RewardCallback(ImageScanActivity activity) {
                super(1, activity);
            }

            @Override
            public final KDeclarationContainer getOwner() {
                return Reflection.getOrCreateKotlinClass(ImageScanActivity.class);
            }

            @Override
            public final String getName() {
                return "rewardCallback";
            }

            @Override
            public final String getSignature() {
                return "rewardCallback(Lkotlin/jvm/functions/Function0;)V";
            }
        }
        final class ExportAction extends Lambda implements Function0 {
            @Override
            public Object invoke() {
                perform();
                return Unit.INSTANCE;
            }

            /**
             * Does nothing when files is null. Otherwise the suggested folder is the external
             * storage root plus "/Undeleter", with "/mnt/sdcard" used when the directory or its
             * path is null; for a root of /storage/emulated/0 the default becomes
             * /storage/emulated/0/Undeleter.
             */
            public final void perform() {
                if (files != null) {
                    StringBuilder builder = new StringBuilder();
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    String absolutePath;
                    if (externalStorageDirectory == null
                            || (absolutePath = externalStorageDirectory.getAbsolutePath()) == null) {
                        absolutePath = "/mnt/sdcard";
                    }
                    String defaultPath = builder.append(absolutePath).append("/Undeleter").toString();
                    final class ExportCallback extends Lambda implements Function1 {
                        @Override
                        public Object invoke(Object o) {
                            onPath((String) o);
                            return Unit.INSTANCE;
                        }

                        public final void onPath(String it) {
                            // The path string picked in the chooser is wrapped in a File, and the
                            // whole captured list is exported there with this activity as the
                            // context.
                            ImageScanActivity.this.exportFiles(ImageScanActivity.this, new File(it), files);
                        }

                        ExportCallback() {
                            super(1);
                        }
                    }
                    // The chooser is given the first file of the list; kotlin's first throws
                    // NoSuchElementException for an empty list, so an empty selection fails here
                    // instead of opening the chooser.
                    ImageScanActivity.this.chooseRestorePath(ImageScanActivity.this, kotlin.collections.CollectionsKt.first(files),
                            ImageScanActivity.this.getVolume(), defaultPath, new ExportCallback());
                }
            }

            ExportAction() {
                super(0);
            }
        }
        showUnlockDialog(this, false, Resources2.StringIds.restoreFiles, Resources2.StringIds.message_unlock_features_restore,
                Resources2.StringIds.buy, android.R.string.cancel, new RewardCallback(this), true, getPrefs().isRewardAvailable(),
                new ExportAction());
    }

    @Override
    public void setRestoreProgress(ProgressNotifier progressHolder) {
        // Index 2 names restoreProgress; once set, getRestoreProgress stops throwing.
        restoreProgress$delegate.setValue(this, $$delegatedProperties[2], progressHolder);
    }

    @Override
    public SyncListener getAnalyticsTracker() {
        Lazy lazy = this.analyticsTracker$delegate;
        KProperty property = $$delegatedProperties[0];
        // The first call runs AnalyticsTrackerProvider to resolve the tracker; the result is cast
        // to SyncListener on every call.
        return (SyncListener) lazy.getValue();
    }

    @Override
    public GrowingLayout getProgress() {
        // Index 1 names progress; the cast relies on the bound view being a GrowingLayout.
        return (GrowingLayout) progress$delegate.getValue(this, $$delegatedProperties[1]);
    }

    @Override
    public ProgressNotifier getRestoreProgress() {
        // Throws IllegalStateException if called before setRestoreProgress.
        return (ProgressNotifier) restoreProgress$delegate.getValue(this, $$delegatedProperties[2]);
    }

    /** Resolves the analytics tracker by its type token. */
    public static final class AnalyticsTrackerProvider extends Lambda implements Function0 {
        /**
         * Single shared instance that the lazy delegate calls once per activity.
         */
        public static final AnalyticsTrackerProvider INSTANCE = new AnalyticsTrackerProvider();

        @Override
        public final Object invoke() {
            // Looks up an instance in Injekt's global registry, keyed by the Type that the
            // TrackerType token carries; getAnalyticsTracker casts the result.
            return uy.kohesive.injekt.InjektKt.getInjekt().getInstance(((uy.kohesive.injekt.api.TypeReference) new TrackerType()).getType());
        }

        public AnalyticsTrackerProvider() {
            super(0);
        }

        /** Type token for the analytics tracker (SyncListener). */
        static final class TrackerType extends uy.kohesive.injekt.api.FullTypeReference<SyncListener> {
            /**
             * Subclassing keeps SyncListener in the generic superclass signature at runtime.
             */
            TrackerType() {}
        }
    }
}
