/*
 * Gathers resource ids under nested classes named string, StringIds, id, layout, Styleable and
 * Anim. Every field copies the field of the same name from the app's R, so each holds exactly the
 * value R assigns and nothing is computed here.
 */
package fennevio.apps.undelete.config.res;

import fennevio.apps.image.recovery.R;

/**
 * Resource ids of the shared ui/util code under the names it uses; all of them are the app's R.
 */
public final class Resources2 {
    /**
     * Private so the holder is never instantiated; every member is static.
     */
    private Resources2() {
    }

    /**
     * The fields abort, confirmAbort, error, no and retry appear both here and in StringIds. Both
     * copies read the same R.string entry, so either one gives the same id.
     */
    public static final class string {
        public static final int abort = R.string.abort;
        public static final int abortRestore = R.string.abortRestore;
        public static final int abortShred = R.string.abortShred;
        public static final int app_name = R.string.app_name;
        public static final int confirmAbort = R.string.confirmAbort;
        public static final int error = R.string.error;
        public static final int message_aborting = R.string.message_aborting;
        public static final int message_failed_obtain_permissions = R.string.message_failed_obtain_permissions;
        public static final int message_failed_to_get_ad = R.string.message_failed_to_get_ad;
        public static final int message_preparing_adwert = R.string.message_preparing_adwert;
        public static final int no = R.string.no;
        public static final int privacy_url = R.string.privacy_url;
        public static final int retry = R.string.retry;
        public static final int working = R.string.working;
    }

    /**
     * The fields are not in alphabetical order, which has no effect because each is set on its own
     * from R. Adding a string means one line here that reads R.string of the same name; if R lacks
     * it, the class won't compile.
     */
    public static final class StringIds {
        public static final int buy = R.string.buy;
        public static final int message_initializing = R.string.message_initializing;
        public static final int message_unlock_features_restore = R.string.message_unlock_features_restore;
        public static final int restoreFiles = R.string.restoreFiles;
        public static final int restore_files_progress = R.string.restore_files_progress;
        public static final int watch_ads = R.string.watch_ads;
        public static final int abort = R.string.abort;
        public static final int abortScan = R.string.abortScan;
        public static final int close = R.string.close;
        public static final int confirmAbort = R.string.confirmAbort;
        public static final int error = R.string.error;
        public static final int new_folder = R.string.new_folder;
        public static final int no = R.string.no;
        public static final int no_preview_failed = R.string.no_preview_failed;
        public static final int retry = R.string.retry;
        public static final int unknown_error = R.string.unknown_error;
        public static final int wizardBack = R.string.wizardBack;
        public static final int wizardExit = R.string.wizardExit;
        public static final int wizardFinish = R.string.wizardFinish;
        public static final int wizardNext = R.string.wizardNext;
        public static final int notification_channel_persistent = R.string.notification_channel_persistent;
        public static final int notification_channel_persistent_desc = R.string.notification_channel_persistent_desc;
    }

    /**
     * View ids, each read from the R.id field of the same name.
     */
    public static final class id {
        public static final int adView = R.id.adView;
        public static final int contentPresenter = R.id.contentPresenter;
        public static final int titlePresenter = R.id.titlePresenter;
        public static final int wizardBackButton = R.id.wizardBackButton;
        public static final int wizardHelpButton = R.id.wizardHelpButton;
        public static final int wizardNextButton = R.id.wizardNextButton;
        public static final int wizardPageCustomView = R.id.wizardPageCustomView;
        public static final int wizardPageText = R.id.wizardPageText;
        public static final int wizardPageTitle = R.id.wizardPageTitle;
        public static final int wizardProgress = R.id.wizardProgress;
    }

    /**
     * Layout ids that follow R, so renaming a layout resource means changing its line here too.
     */
    public static final class layout {
        public static final int progress_scan_progress = R.layout.progress_scan_progress;
        public static final int wizard_content = R.layout.wizard_content;
        public static final int wizard_title = R.layout.wizard_title;
    }

    /**
     * SlidePresenter holds the same array object as R.styleable, not a copy, because assigning an
     * array field shares its reference. By Android's styleable convention, the four int fields are
     * indexes into that array, used to read each animation attribute from the obtained TypedArray.
     */
    public static final class Styleable {
        public static final int[] SlidePresenter = R.styleable.SlidePresenter;
        public static final int SlidePresenter_inAnimation = R.styleable.SlidePresenter_inAnimation;
        public static final int SlidePresenter_inAnimationReversed = R.styleable.SlidePresenter_inAnimationReversed;
        public static final int SlidePresenter_outAnimation = R.styleable.SlidePresenter_outAnimation;
        public static final int SlidePresenter_outAnimationReversed = R.styleable.SlidePresenter_outAnimationReversed;
    }

    /**
     * Animation ids for sliding in and out on either side, read from R.anim.
     */
    public static final class Anim {
        public static final int slide_from_left = R.anim.slide_from_left;
        public static final int slide_from_right = R.anim.slide_from_right;
        public static final int slide_to_left = R.anim.slide_to_left;
        public static final int slide_to_right = R.anim.slide_to_right;
    }
}
