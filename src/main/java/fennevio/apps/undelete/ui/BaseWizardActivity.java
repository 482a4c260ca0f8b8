package fennevio.apps.undelete.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fennevio.apps.image.recovery.R;
import fennevio.apps.undelete.storage.VolumeInfo;
import fennevio.apps.undelete.storage.svc.ipc.RtStorageServiceStub;
import fennevio.apps.undelete.ui.base.AdsConsentActivity;
import fennevio.apps.undelete.ui.base.wizard.Wizard;
import fennevio.apps.undelete.util.PermissionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import tiny.lib.log.Log2;
import tiny.lib.misc.blob.ExExecutor;
import tiny.lib.misc.root.RootSession;
import tiny.lib.misc.root.Shell;

/**
 * Base of the setup wizard: hosts the Wizard view and builds its common pages (welcome,
 * permissions, root test and its outcomes, storage list, storage error). Pages are linked by tag.
 * Back goes through the wizard; leaving the wizard runs its finish action.
 */
public abstract class BaseWizardActivity extends AdsConsentActivity {
    private Wizard wizard;
    private VolumeInfo volume;
    /** Tag of the page shown when the storage can't be listed; set by addStoragePage. */
    private String storageErrorTag;

    public abstract String[] getRequiredPermissions();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wizard);
        wizard = (Wizard) findViewById(R.id.wizard);
        // Back on the first page leaves the same way as Finish does.
        wizard.onExit(() -> {
            wizard.getFinishClosure().invoke();
            return Unit.INSTANCE;
        });
    }

    /** The wizard view of the layout. */
    public Wizard getWizard() {
        return wizard;
    }

    /** The volume picked on the storage list page, or null. */
    public VolumeInfo getVolume() {
        return volume;
    }

    /** Whether the setup has never been completed, so leaving it asks first. */
    public boolean isFirstRun() {
        return getPrefs().isFirstRun();
    }

    public boolean getAllPermissionsGranted() {
        for (String permission : getRequiredPermissions()) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        wizard.back();
    }

    /** Leaves the activity, bypassing the wizard's own Back handling. */
    public void callSuperBackPressed() {
        super.onBackPressed();
    }

    /** Whether step is the page on screen. */
    private boolean isShown(Wizard.Step step) {
        int pos = wizard.getPos();
        return pos >= 0 && wizard.getSteps().get(pos) == step;
    }

    /**
     * Shows page tag from step once the current slide has finished (the wizard drops page changes
     * while it slides), if step is still the page on screen.
     */
    private void showWhenSettled(final Wizard.Step step, final String tag, final boolean noHistory) {
        if (wizard.getTitlePresenter().isAnimating() || wizard.getContentPresenter().isAnimating()) {
            wizard.postDelayed(() -> showWhenSettled(step, tag, noHistory), 50);
        } else if (isShown(step)) {
            step.showTag(tag, noHistory);
        }
    }

    /** Shows titleRes and textRes each time step is entered. */
    private static void setTexts(Wizard.Step step, final int titleRes, final int textRes) {
        step.doOnEnter(s -> {
            s.setTitleRes(titleRes);
            s.setTextRes(textRes);
            return Unit.INSTANCE;
        });
    }

    /** Kotlin default-argument form of addWelcomePage: bit 8 of mask means tag was left out. */
    public static void addWelcomePage(BaseWizardActivity activity, int titleRes, int textRes, String nextTag, String tag, int mask, Object marker) {
        activity.addWelcomePage(titleRes, textRes, nextTag, (mask & 8) != 0 ? "welcome" : tag);
    }

    /** First page. Next goes to nextTag, or first to the permissions page while any is missing. */
    public Wizard.Step addWelcomePage(final int titleRes, final int textRes, final String nextTag, final String tag) {
        return wizard.addStep(step -> {
            step.setTag(tag);
            setTexts(step, titleRes, textRes);
            step.doOnShow(s -> {
                s.jumpToTag(getAllPermissionsGranted() ? nextTag : "permissions");
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /** Kotlin default-argument form of addPermissionsPage: bit 8 of mask means tag was left out. */
    public static void addPermissionsPage(BaseWizardActivity activity, int titleRes, int textRes, String nextTag, String tag, int mask, Object marker) {
        activity.addPermissionsPage(titleRes, textRes, nextTag, (mask & 8) != 0 ? "permissions" : tag);
    }

    /**
     * Next asks for the required permissions and goes on to nextTag once all are granted; while
     * any is missing the page stays.
     */
    public Wizard.Step addPermissionsPage(final int titleRes, final int textRes, final String nextTag, final String tag) {
        return wizard.addStep(step -> {
            step.setTag(tag);
            step.jumpToTag(nextTag);
            setTexts(step, titleRes, textRes);
            step.allowForward(s -> {
                if (getAllPermissionsGranted()) {
                    return true;
                }
                PermissionsKt.requestPermissions(this, getRequiredPermissions(), granted -> {
                    if (granted) {
                        showWhenSettled(s, nextTag, s.getKeepHistory());
                    }
                    return Unit.INSTANCE;
                });
                return false;
            });
            return Unit.INSTANCE;
        });
    }

    /** Kotlin default-argument form of addRootTestPage: bit 64 of mask means tag was left out. */
    public static void addRootTestPage(BaseWizardActivity activity, int titleRes, int textRes, String backTag, String noSuTag, String deniedTag, String successTag, String tag, int mask, Object marker) {
        activity.addRootTestPage(titleRes, textRes, backTag, noSuTag, deniedTag, successTag, (mask & 64) != 0 ? "root_test" : tag);
    }

    /**
     * Runs su each time the page is shown and stores whether root was granted. Then it goes to
     * successTag, to noSuTag when su can't be started, or to deniedTag when su gives no root.
     * Back goes to backTag.
     */
    public Wizard.Step addRootTestPage(final int titleRes, final int textRes, final String backTag, final String noSuTag, final String deniedTag, final String successTag, final String tag) {
        return wizard.addStep(step -> {
            step.setTag(tag);
            setTexts(step, titleRes, textRes);
            step.doOnShow(s -> {
                s.setNextEnabled(false);
                s.setProgressIndeterminate(true);
                ExExecutor.submitCached((Runnable) () -> {
                    final String target = testRoot(noSuTag, deniedTag, successTag);
                    runOnUiThread(() -> {
                        getPrefs().setRootRequested(target.equals(successTag));
                        // The test runs again when its page is shown, so it is left off the Back stack.
                        showWhenSettled(s, target, true);
                    });
                });
                return Unit.INSTANCE;
            });
            step.allowBack(s -> {
                s.showTag(backTag, true);
                return false;
            });
            return Unit.INSTANCE;
        });
    }

    /** Runs "id" in a root shell; answers the tag of the outcome. */
    private static String testRoot(String noSuTag, String deniedTag, String successTag) {
        RootSession session = RootSession.open();
        if (session.hasFailed()) {
            return noSuTag;
        }
        try {
            Shell.CommandResult result = session.run("id");
            return result.isSuccess() && String.join(" ", result.stdout).contains("uid=0") ? successTag : deniedTag;
        } catch (Throwable e) {
            Log2.error(Log2.tag, "root test failed", e);
            return deniedTag;
        } finally {
            try {
                session.exit();
            } catch (Throwable ignored) {
                // the shell may be gone already
            }
        }
    }

    /** Kotlin default-argument form of addSuccessPage: bit 8 of mask means tag was left out. */
    public static void addSuccessPage(BaseWizardActivity activity, int titleRes, int textRes, String nextTag, String tag, int mask, Object marker) {
        activity.addSuccessPage(titleRes, textRes, nextTag, (mask & 8) != 0 ? "root_success" : tag);
    }

    public Wizard.Step addSuccessPage(final int titleRes, final int textRes, final String nextTag, final String tag) {
        return wizard.addStep(step -> {
            step.setTag(tag);
            step.jumpToTag(nextTag);
            setTexts(step, titleRes, textRes);
            return Unit.INSTANCE;
        });
    }

    /**
     * Page "root_not_allowed": the wizard can't go on without root, so Next is hidden and a
     * button labelled buttonTextRes runs action instead.
     */
    public Wizard.Step addRootFailedPage(final int titleRes, final int textRes, final int buttonTextRes, final Function0<Unit> action) {
        return wizard.addStep(step -> {
            step.setTag("root_not_allowed");
            step.setLayout(R.layout.wizard_root_failed);
            step.doOnEnter(s -> {
                s.setTitleRes(titleRes);
                s.setTextRes(textRes);
                Button button = (Button) s.getCustomView().findViewById(R.id.wizardActionButton);
                button.setText(buttonTextRes);
                button.setOnClickListener(v -> action.invoke());
                return Unit.INSTANCE;
            });
            step.doOnShow(s -> {
                s.setNextVisible(false);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Lists the volumes of the storage service that filter accepts, each time the page is shown.
     * Picking one stores it (getVolume) and calls onSelected. onRefresh runs before each listing.
     * When the service can't list any volume, the storage error page is shown.
     */
    public Wizard.Step addDeviceListPage(final String tag, final Function1<? super VolumeInfo, Boolean> filter,
                                         final Function2<? super Wizard.Step, ? super VolumeInfo, Unit> onSelected,
                                         final Function0<Unit> onRefresh) {
        return wizard.addStep(step -> {
            step.setTag(tag);
            step.setLayout(R.layout.wizard_device_list);
            setTexts(step, R.string.wizardDeviceListTitle, R.string.wizardDeviceListText);
            step.doOnShow(s -> {
                onRefresh.invoke();
                final ViewGroup list = (ViewGroup) s.getCustomView().findViewById(R.id.wizardDeviceList);
                list.removeAllViews();
                s.setNextEnabled(false);
                s.setProgressIndeterminate(true);
                ExExecutor.submitCached((Runnable) () -> {
                    List<VolumeInfo> volumes = new ArrayList<>();
                    try {
                        for (VolumeInfo v : RtStorageServiceStub.Companion.getInstance().getVolumes()) {
                            if (filter.invoke(v)) {
                                volumes.add(v);
                            }
                        }
                    } catch (Throwable e) {
                        Log2.error(Log2.tag, "listing volumes failed", e);
                    }
                    runOnUiThread(() -> {
                        if (!isShown(s)) {
                            return;
                        }
                        s.setProgressIndeterminate(false);
                        if (volumes.isEmpty()) {
                            if (storageErrorTag != null) {
                                showWhenSettled(s, storageErrorTag, true);
                            }
                            return;
                        }
                        LayoutInflater inflater = getLayoutInflater();
                        for (final VolumeInfo v : volumes) {
                            View item = inflater.inflate(R.layout.wizard_device_item, list, false);
                            ((TextView) item.findViewById(R.id.wizardDeviceName)).setText(v.getName());
                            ((TextView) item.findViewById(R.id.wizardDevicePath)).setText(v.getPath());
                            item.setOnClickListener(view -> {
                                volume = v;
                                onSelected.invoke(s, v);
                            });
                            list.addView(item);
                        }
                    });
                });
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }

    /**
     * Page shown when the storage can't be listed. Next is Retry and goes back to retryTag; the
     * page is left off the Back stack.
     */
    public Wizard.Step addStoragePage(final String tag, final String retryTag) {
        storageErrorTag = tag;
        return wizard.addStep(step -> {
            step.setTag(tag);
            step.jumpToTag(retryTag);
            step.keepHistory(true);
            setTexts(step, R.string.wizardStorageErrorTitle, R.string.wizardStorageErrorText);
            step.doOnShow(s -> {
                s.setNextText(R.string.retry);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        });
    }
}
