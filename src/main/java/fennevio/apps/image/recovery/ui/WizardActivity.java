/*
 * Builds the first-run wizard as pages that point to each other by string tags: welcome,
 * permissions, root test, root success and failure, device list, scan type and storage error.
 * onCreate also hands off a remote-config fetch and activation, then posts the choice of the first
 * page. The scan type step hides the journal option and wires the deep and generic buttons, each
 * of which opens ScanActivity for the chosen volume with the FileTypes whose category is 1. When
 * the wizard finishes, ExitAction asks for confirmation on first run and otherwise goes back at
 * once. The small Lambda classes are the callbacks passed to the wizard builders.
 */
package fennevio.apps.image.recovery.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.sequences.SequencesKt;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import fennevio.apps.image.recovery.R;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.ui.BaseWizardActivity;
import fennevio.apps.undelete.ui.ImageScanActivity;
import fennevio.apps.undelete.ui.ScanActivity;
import fennevio.apps.undelete.ui.base.wizard.Wizard;

import java.util.List;

import tiny.lib.ext.android.Intents;
import tiny.lib.threads.DialogBuilders;
import tiny.lib.threads.PreferenceContext;
import tiny.lib.misc.blob.ExExecutor;

public final class WizardActivity extends BaseWizardActivity {

    /**
     * getRequiredPermissions returns this array itself, so any change a caller makes to it is seen
     * by later calls.
     */
    private final String[] requiredPermissions = {"android.permission.GET_ACCOUNTS", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Read only by shouldRefreshAds, which therefore always returns true.
     */
    private final boolean backEnabled = true;

    public static final WizardActivity.Companion companion = new WizardActivity.Companion(null);

    @Override
    public String[] getRequiredPermissions() {
        return requiredPermissions;
    }

    @Override
    public boolean shouldRefreshAds() {
        return backEnabled;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Handed to ExExecutor before any page is added; the task only sets defaults, fetches and
        // activates remote config, so the page setup below does not depend on its result.
        ExExecutor.submitCached((Runnable) WizardActivity.FetchRemoteConfigTask.INSTANCE);


        // Welcome page
        BaseWizardActivity.addWelcomePage(this, fennevio.apps.image.recovery.R.string.wizardWelcomeTitle,
                fennevio.apps.image.recovery.R.string.wizardWelcomeText, "root_test", null, 8, null);


        //Calling permissions
        BaseWizardActivity.addPermissionsPage(this, R.string.wizard_title_app_permissions,  R.string.wizard_text_app_permissions, "root_test", null, 8, null);

        // Root test page
        BaseWizardActivity.addRootTestPage(this, fennevio.apps.image.recovery.R.string.wizardRootTestTitle,
                fennevio.apps.image.recovery.R.string.wizardRootTestText,
                "welcome", "root_not_allowed", "root_not_allowed", "root_success", null, 64, null);

        // Root success page

        BaseWizardActivity.addSuccessPage(this, fennevio.apps.image.recovery.R.string.wizardSuccessTitle,
                fennevio.apps.image.recovery.R.string.wizardRootSuccessText, "device_list", null, 8, null);

        // Root failure page
        addRootFailedPage(fennevio.apps.image.recovery.R.string.wizardRootFailedTitle, fennevio.apps.image.recovery.R.string.wizardRootFailedNoRootExistsText, fennevio.apps.image.recovery.R.string.imageScan, (Function0) (new WizardActivity.ImageScanStartAction()));

        // Select volume page
        addDeviceListPage("device_list", (Function1) (WizardActivity.AcceptAllSettingsFilter.INSTANCE), (Function2)(WizardActivity.ScanTypeStepAction.INSTANCE), (Function0) (WizardActivity.NoOpAction.INSTANCE));

        // Select scan type page
        getWizard().addStep((Function1) (new WizardActivity.ScanTypeStepInit()));
        // Tags are plain strings, so "device_list" here must match the tag passed to
        // addDeviceListPage above, or navigation from this page cannot find its target.
        addStoragePage("storage_error", "device_list");
        // ExitAction runs when the wizard finishes and decides whether to confirm before going
        // back.
        getWizard().setFinishClosure((Function0) (new WizardActivity.ExitAction()));

        // Posting to the wizard delays the choice of the first page until every step above has
        // been added.
        getWizard().post((Runnable) (new Runnable() {
            public final void run() {
                // Root granted with all permissions shows "root_success", root granted with a
                // permission missing shows "permissions", and no root shows "welcome".
                getWizard(WizardActivity.this).showPageTag(WizardActivity.this.getPrefs().isRootGranted() ? (WizardActivity.this.getAllPermissionsGranted() ? "root_success" : "permissions") : "welcome");
            }
        }));
    }

     /**
      * Inner rather than static because it needs the enclosing activity to start
      * ImageScanActivity; it is the action of the root-failed page.
      */
     final class ImageScanStartAction extends Lambda implements Function0 {

        final void startImageScan() {
            WizardActivity.this.startActivity(Intents.create(ImageScanActivity.class, null, 1, null));
        }

        public Object invoke() {
            startImageScan();
            return Unit.INSTANCE;
        }

        ImageScanStartAction() {
            super(0);
        }
    }

    /**
     * Static accessors used by the inner and anonymous classes: getVolume by the scan buttons,
     * isFirstRun by ExitAction and getWizard by the posted Runnable.
     */
    public static final VolumeInfo getVolume(WizardActivity activity) {
        return activity.getVolume();
    }

    public static final boolean isFirstRun(WizardActivity activity) {
        return activity.isFirstRun();
    }

    public static final Wizard getWizard(WizardActivity activity) {
        return activity.getWizard();
    }

     /**
      * Builds the step tagged "scan_type", which ScanTypeStepAction shows once a volume is picked
      * on the device list page.
      */
     final class ScanTypeStepInit extends Lambda implements Function1 {

        public Object invoke(Object arg) {
            invoke((Wizard.Step) arg);
            return Unit.INSTANCE;
        }

        public final void invoke(Wizard.Step step) {
            Intrinsics.checkParameterIsNotNull(step, "$receiver");
            step.setTag("scan_type");
            step.setLayout(fennevio.apps.image.recovery.R.layout.wizard_select_scan_type);
            step.setTexts((Function1) WizardActivity.ScanTypeStepTexts.INSTANCE);
            // Collected once when the step is built; toList gives a fixed list that both scan
            // buttons then share on every click.
            final List deepScanTypes = SequencesKt.toList(SequencesKt.filter(ArraysKt.asSequence(FileType.values()), (Function1) WizardActivity.DeepScanFileTypeFilter.INSTANCE));

            // A local class, so it can capture deepScanTypes; it runs each time the step is shown
            // and looks up its views from the activity at that point.
            final class ScanTypeStepWiring extends Lambda implements Function1 {

                public Object invoke(Object arg) {
                    invoke((Wizard.Step) arg);
                    return Unit.INSTANCE;
                }

                public final void invoke(Wizard.Step step) {
                    Intrinsics.checkParameterIsNotNull(step, "$receiver");

                    View view = WizardActivity.this.findViewById(fennevio.apps.image.recovery.R.id.journalScan);

                    TextView deepLabel = (TextView) WizardActivity.this.findViewById(fennevio.apps.image.recovery.R.id.wizardScanTypeDeepLabel);
                    // The deep scan label is replaced with the image-restore text for this app.
                    deepLabel.setText(fennevio.apps.image.recovery.R.string.wizardScanTypeDeepImageRestore);
                    if (view != null) {
                        // The journal scan option is hidden whenever its view is found.
                        view.setVisibility(View.GONE);
                    }

                    view = WizardActivity.this.findViewById(fennevio.apps.image.recovery.R.id.deepScan);
                    if (view != null) {
                        // The volume is read when the button is clicked, not when the step is
                        // shown; this call passes false as the third flag.
                        view.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                            public final void onClick(View it) {
                                // Перешли на поиск изображении
                                WizardActivity.this.startActivity(ScanActivity.ScanLauncher.createIntent(WizardActivity.getVolume(WizardActivity.this), true, false, false, deepScanTypes));
                            }
                        }));
                    }

                    view = WizardActivity.this.findViewById (fennevio.apps.image.recovery.R.id.genericScan);
                    if (view != null) {
                        // The same call as the deep scan button, except the third flag is true.
                        view.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                            public final void onClick(View it) {
                                // Перешли на поиск файлов
                                WizardActivity.this.startActivity(ScanActivity.ScanLauncher.createIntent(WizardActivity.getVolume(WizardActivity.this), true, false, true, deepScanTypes));
                            }
                        }));
                    }

                    // With Next disabled, the only way forward from this step is one of the scan
                    // buttons, while Back stays available.
                    step.setNextEnabled(false);
                    step.setBackEnabled(true);
                }

                ScanTypeStepWiring() {
                    super(1);
                }
            }

            // Registering the wiring as the show callback means it runs again each time the step
            // is shown.
            step.setOnShow((Function1) (new ScanTypeStepWiring()));
        }

        ScanTypeStepInit() {
            super(1);
        }
    }

     /**
      * Sets the title, body text and help title and text of the scan type step.
      */
     static final class ScanTypeStepTexts extends Lambda implements Function1 {

        public static final WizardActivity.ScanTypeStepTexts INSTANCE = new WizardActivity.ScanTypeStepTexts();

        public Object invoke(Object arg) {
            invoke((Wizard.Step) arg);
            return Unit.INSTANCE;
        }

        public final void invoke(Wizard.Step step) {
            step.setTitle(fennevio.apps.image.recovery.R.string.wizardTitleScanType);
            step.setText(fennevio.apps.image.recovery.R.string.wizardScanType);
            step.setHelp(fennevio.apps.image.recovery.R.string.helpScanTypeScreenTitle, fennevio.apps.image.recovery.R.string.helpScanTypeScreen);
        }

        ScanTypeStepTexts() {
            super(1);
        }
    }

     /**
      * Filters FileType.values() down to the types whose category field equals 1; those become the
      * types passed to ScanActivity.
      */
     static final class DeepScanFileTypeFilter extends Lambda implements Function1 {

        public static final WizardActivity.DeepScanFileTypeFilter INSTANCE = new WizardActivity.DeepScanFileTypeFilter();

        public Object invoke(Object arg) {
            return accept((FileType) arg);
        }

        public final boolean accept(FileType it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return it.category == 1;
        }

        DeepScanFileTypeFilter() {
            super(1);
        }
    }

     /**
      * Sets defaults from R.xml.remote_config before fetching, so values are defined even before
      * any fetch completes.
      */
     static final class FetchRemoteConfigTask implements Runnable {

        public static final WizardActivity.FetchRemoteConfigTask INSTANCE = new WizardActivity.FetchRemoteConfigTask();

        public final void run() {
            FirebaseRemoteConfig.getInstance().setDefaults(R.xml.remote_config);
            FirebaseRemoteConfig.getInstance().fetch().addOnCompleteListener((OnCompleteListener) WizardActivity.FetchRemoteConfigTask.ActivateConfigListener.INSTANCE);
        }

         /**
          * Calls activateFetched whenever the fetch task completes, without checking whether it
          * succeeded.
          */
         static final class ActivateConfigListener implements OnCompleteListener {

            public static final WizardActivity.FetchRemoteConfigTask.ActivateConfigListener INSTANCE = new WizardActivity.FetchRemoteConfigTask.ActivateConfigListener();

            public final void onComplete(Task it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                FirebaseRemoteConfig.getInstance().activateFetched();
            }
        }
    }

     /**
      * Returns true for every volume, so the device list page lists all volumes.
      */
     static final class AcceptAllSettingsFilter extends Lambda implements Function1 {

        public static final WizardActivity.AcceptAllSettingsFilter INSTANCE = new WizardActivity.AcceptAllSettingsFilter();

        public Object invoke(Object arg) {
            return accept((VolumeInfo) arg);
        }

        public final boolean accept(VolumeInfo it) {
            Intrinsics.checkParameterIsNotNull(it, "it");
            return true;
        }

        AcceptAllSettingsFilter() {
            super(1);
        }
    }

     /**
      * Runs after a volume is chosen and moves to "scan_type", passing on the step's keep-history
      * flag; the volume argument is not read here.
      */
     static final class ScanTypeStepAction extends Lambda implements Function2 {

        public static final WizardActivity.ScanTypeStepAction INSTANCE = new WizardActivity.ScanTypeStepAction();

        public Object invoke(Object step, Object volume) {
            invoke((Wizard.Step) step, (VolumeInfo) volume);
            return Unit.INSTANCE;
        }

        public final void invoke(Wizard.Step step, VolumeInfo it) {
            Intrinsics.checkParameterIsNotNull(step, "$receiver");
            Intrinsics.checkParameterIsNotNull(it, "it");
            step.showTag("scan_type", step.getKeepHistory());
        }

        ScanTypeStepAction() {
            super(2);
        }
    }

     /**
      * Passed as the last callback of the device list page, where it does nothing.
      */
     static final class NoOpAction extends Lambda implements Function0 {

        public static final WizardActivity.NoOpAction INSTANCE = new WizardActivity.NoOpAction();

        final void noOp() {
        }

        public Object invoke() {
            noOp();
            return Unit.INSTANCE;
        }

        NoOpAction() {
            super(0);
        }
    }

     /**
      * On first run, shows a confirmation dialog whose Exit button calls callSuperBackPressed, and
      * the No button has no action attached; on later runs it calls callSuperBackPressed at once.
      */
     final class ExitAction extends Lambda implements Function0 {

        final void confirmExit() {
            if (WizardActivity.isFirstRun(WizardActivity.this)) {
                PreferenceContext.instance.getPreferences();
                DialogBuilders.AlertBuilder builder = new DialogBuilders.AlertBuilder();
                builder.setTitle(fennevio.apps.image.recovery.R.string.exit);
                builder.setMessage(fennevio.apps.image.recovery.R.string.wizardConfirmExit);
                builder.setPositiveButton(fennevio.apps.image.recovery.R.string.exit, (Function1) (new Function1() {
                    public Object invoke(Object arg) {
                        invoke((DialogInterface) arg);
                        return Unit.INSTANCE;
                    }

                    public final void invoke(DialogInterface it) {
                        Intrinsics.checkParameterIsNotNull(it, "$receiver");
                        WizardActivity.this.callSuperBackPressed();
                    }
                }));
                builder.setNegativeText(fennevio.apps.image.recovery.R.string.no);
                builder.create().show();
            } else {
                // Not the first run, so the wizard is left without asking.
                WizardActivity.this.callSuperBackPressed();
            }

        }

        public Object invoke() {
            confirmExit();
            return Unit.INSTANCE;
        }

        ExitAction() {
            super(0);
        }
    }

     public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

    }
}
