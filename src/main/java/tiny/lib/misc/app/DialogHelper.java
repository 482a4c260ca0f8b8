package tiny.lib.misc.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import tiny.lib.log.Log2;
import tiny.lib.misc.ExFactory;
import tiny.lib.misc.blob.ResourceLookup;
import tiny.lib.misc.blob.ResourceUtils;
import tiny.lib.misc.context.AppContext;

/**
 * Static helpers that build dialogs on the activity last passed to setCurrentActivity, with text
 * looked up through the application context.
 */
public class DialogHelper {

    protected static Context appContext = ExFactory.getContext();
    /**
     * Held weakly so this static field does not keep a finished activity alive; get() returns null
     * once the activity has been collected.
     */
    protected static Reference<Activity> activityRef;

    /**
     * Returns app name resource id usually R.string.app_name
     */
    protected static int getAppNameResId() {
        // Zero means not resolved yet, so a lookup that returns 0 is repeated on every call.
        if (cachedAppNameId != 0) return cachedAppNameId;
        cachedAppNameId = ResourceUtils.getResourceIdFor(ExFactory.getContext(), "string", "app_name");
        return cachedAppNameId;
    }

    private static int cachedAppNameId;

    @Nullable
    protected static String getStringOrNull(int id) {
        // Id 0 stands for "no text" and gives null rather than a getString call, which throws for
        // an id that does not exist.
        return (id == 0) ? null : appContext.getString(id);
    }


    public static Activity getCurrentActivity() {
        // Falls back to the activity in front (ActivityTracker) if none was set or the set one has
        // been collected.
        Activity activity = activityRef != null ? activityRef.get() : null;
        return activity != null ? activity : ActivityTracker.getCurrentActivity();
    }

    public static void setCurrentActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    @NonNull
    protected static AlertDialog createAlertDialog(String title, String message, boolean cancelable) {
        // Built on the current activity, so setCurrentActivity must have been called with a live
        // activity before any dialog is created here.
        final AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity());
        builder.setTitle(title).setMessage(message).setCancelable(cancelable);
        return builder.create();
    }

    @NonNull
    public static AlertDialog.Builder createButtonBuilder(String title, String message, boolean cancelable, @Nullable final DialogInterface.OnClickListener listener, @NonNull int... labels) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity()).setTitle(title).setMessage(message).setCancelable(cancelable);
        // Labels go to the positive, negative and neutral buttons in that order; labels past the
        // third are ignored. One listener serves all buttons and tells them apart by its which
        // argument.
        if (labels.length > 0) builder.setPositiveButton(labels[0], listener);
        if (labels.length > 1) builder.setNegativeButton(labels[1], listener);
        if (labels.length > 2) builder.setNeutralButton(labels[2], listener);
        return builder;
    }

    @NonNull
    public static AlertDialog createButtonDialog(String title, String message, boolean cancelable, @Nullable final DialogInterface.OnClickListener listener, @NonNull int... labels) {
        return createButtonBuilder(title, message, cancelable, listener, labels).create();
    }

    @NonNull
    public static AlertDialog.Builder createLabelBuilder(String title, String message, boolean cancelable, @Nullable final DialogInterface.OnClickListener listener, @NonNull String... labels) {
        // Same as createButtonBuilder, but the labels are literal strings, not resource ids.
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity()).setTitle(title).setMessage(message).setCancelable(cancelable);
        if (labels.length > 0) builder.setPositiveButton(labels[0], listener);
        if (labels.length > 1) builder.setNegativeButton(labels[1], listener);
        if (labels.length > 2) builder.setNeutralButton(labels[2], listener);
        return builder;
    }

    @NonNull
    public static AlertDialog createLabelDialog(String title, String message, boolean cancelable, @Nullable final DialogInterface.OnClickListener listener, @NonNull String... labels) {
        return createLabelBuilder(title, message, cancelable, listener, labels).create();
    }


    public interface DialogButtonListener {

        /**
         * The view is the one attached by attachViewDialog; it is null after the first button
         * click on the same dialog.
         */
        void onButtonClick(@NonNull DialogInterface dialog, int which, View view);

    }


    /**
     * Creates a cancelable dialog titled with the app name.
     *
     * @param title    dialog message
     * @param view     dialog.setView
     * @param listener user listener for events
     * @param labels   string resource ids of the button labels, in the order
     *                 {@link DialogInterface#BUTTON_POSITIVE}, {@link DialogInterface#BUTTON_NEGATIVE},
     *                 {@link DialogInterface#BUTTON_NEUTRAL}
     * @return new dialog
     */
    @NonNull
    public static AlertDialog createViewDialog(String title, final View view, @Nullable final DialogButtonListener listener, int... labels) {
        // The app name becomes the dialog title and the title argument becomes the message. The
        // title is null if no app_name string is found.
        return createMessageViewDialog(getStringOrNull(getAppNameResId()), title, true, view, listener, labels);
    }


    /**
     * Sets the view and buttons of the dialog. On a button click the user listener
     * gets the view that was attached to the clicked dialog.
     *
     * @param dialog   the dialog to set the view on
     * @param view     the view to set
     * @param listener notified on button clicks
     * @param labels   string resource ids of the button labels, in the order
     *                 {@link DialogInterface#BUTTON_POSITIVE}, {@link DialogInterface#BUTTON_NEGATIVE},
     *                 {@link DialogInterface#BUTTON_NEUTRAL}
     * @return passed dialog instance
     */
    @NonNull
    public static AlertDialog attachViewDialog(@NonNull final AlertDialog dialog, final View view, @Nullable final DialogButtonListener listener, @NonNull int... labels) {
        // One listener is shared by every button of this dialog.
        final DialogInterface.OnClickListener no = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface di, int which) {
                // Read before removing: the first click takes the view out of the map, so any
                // later click on the same dialog passes null.
                final View lastView = dialogViews.get(di);
                // clean ref to not leak memory
                dialogViews.remove(di);
                if (listener != null) {
                    listener.onButtonClick(di, which, lastView);
                }
            }
        };
        dialog.setView(view);
        // A label id of 0 gives a button with null text.
        if (labels.length > 0) dialog.setButton(DialogInterface.BUTTON_POSITIVE, getStringOrNull(labels[0]), no);
        if (labels.length > 1) dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getStringOrNull(labels[1]), no);
        if (labels.length > 2) dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getStringOrNull(labels[2]), no);
        // This entry is removed by a button click in the listener above, or on dismiss for
        // dialogs made by createMessageViewDialog.
        dialogViews.put(dialog, view);
        return dialog;
    }


    /**
     * Static map shared by all dialogs. It holds each view until a button of its dialog is
     * clicked, or a dialog from createMessageViewDialog is dismissed.
     */
    @NonNull
    private static HashMap<DialogInterface, View> dialogViews = new HashMap<>();

    /**
     * @param view dialog body
     * @param labels string resource ids of the button labels, in the order
     *               {@link DialogInterface#BUTTON_POSITIVE}, {@link DialogInterface#BUTTON_NEGATIVE},
     *               {@link DialogInterface#BUTTON_NEUTRAL}
     * @return the dialog to show
     */
    @NonNull
    public static AlertDialog createMessageViewDialog(String title, String message, boolean cancelable, View view, @Nullable final DialogButtonListener listener, int... labels) {
        AlertDialog dialog = createAlertDialog(title, message, cancelable);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                dialogViews.remove(di);
            }
        });
        return attachViewDialog(dialog, view, listener, labels);
    }


    @NonNull
    public static AlertDialog createDialogFromResIds(int titleId, int messageId, boolean cancelable, @Nullable final DialogInterface.OnClickListener listener, int... labels) {
        // A title or message id of 0 leaves that part empty.
        return createButtonDialog(getStringOrNull(titleId), getStringOrNull(messageId), cancelable, listener, labels);
    }


    @NonNull
    public static AlertDialog createSingleChoiceDialog(String title, String message, CharSequence[] items, int defaultItem, boolean cancelable, @Nullable final DialogInterface.OnClickListener listener, @Nullable String... labels) {
        // The listener gets both item picks, where which is the item index, and button clicks,
        // where which is a negative BUTTON_* constant. Null labels means no buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentActivity()).setTitle(title).setMessage(message).setSingleChoiceItems(items, defaultItem, listener).setCancelable(cancelable);
        if (labels != null) {
            if (labels.length > 0) builder.setPositiveButton(labels[0], listener);
            if (labels.length > 1) builder.setNegativeButton(labels[1], listener);
            if (labels.length > 2) builder.setNeutralButton(labels[2], listener);
        }
        return builder.create();
    }


    /**
     * Creates a progress dialog.
     *
     * @see android.app.ProgressDialog
     * @see android.app.ProgressDialog#setIndeterminate(boolean)
     */
    @NonNull
    public static ProgressDialog createProgressDialog(String title, String message, boolean showProgress, boolean cancelable) {
        final ProgressDialog dialog = new ProgressDialog(getCurrentActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setIndeterminate(showProgress);
        return dialog;
    }


    /**
     * Alert dialog that registers itself as the framework's cancel, dismiss and show
     * listener, keeps the user listeners on its own and calls each of them only once
     * per show.
     */
    public static class SafeAlertDialog extends AlertDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

        /**
         * Internal alert dialog theme id, used before API 11.
         */
        static public int THEME_ALERT = ResourceLookup.getResourceId("com.android.internal.R.style.Theme_Dialog_Alert");

        // themes used by the two-argument constructor
        static public int themeIdFull, themeIdCompact;

        static {
            // The theme is chosen once per process from the platform level. The numbers are the
            // framework constants named in the comments.
            if (Build.VERSION.SDK_INT >= 14) {

                // AlertDialog.THEME_DEVICE_DEFAULT_DARK
                themeIdFull = 4;

                // AlertDialog.THEME_DEVICE_DEFAULT_LIGHT
                themeIdCompact = 5;

            } else if (Build.VERSION.SDK_INT >= 11) {

                // AlertDialog.THEME_HOLO_DARK
                themeIdFull = 2;

                // AlertDialog.THEME_HOLO_LIGHT
                themeIdCompact = 3;

            } else {

                // Start from 0, the default theme, so a failed lookup below leaves both at 0.
                themeIdFull = 0;
                themeIdCompact = 0;

                //noinspection ConstantConditions
                try {
                    themeIdFull = themeIdCompact = THEME_ALERT;
                } catch (Exception e) {
                    Log2.error("Can't resolve android internal ids", e);
                }

            }
        }

        @SuppressWarnings("WeakerAccess,unused")
        public SafeAlertDialog(Context context) {
            this(context, true);
        }

        public SafeAlertDialog(Context context, boolean hasTitle) {
            // hasTitle selects themeIdFull, otherwise themeIdCompact. The context is resolved once
            // for the dialog and again for the owner activity.
            super(resolveContext(context), hasTitle ? themeIdFull : themeIdCompact);
            attachListeners(resolveContext(context));
        }

        @SuppressWarnings("ConstantConditions")
        @Nullable
        private static Context resolveContext(Context context) {
            // An activity is kept as is, so attachListeners can also make it the owner activity.
            if (context instanceof Activity) {
                return context;
            }
            if (getCurrentActivity() != null) {
                return getCurrentActivity();
            }
            return AppContext.getContext();
        }

        /**
         * Listeners set by the user; the framework only sees this dialog itself.
         */
        private OnCancelListener cancelListener;
        private OnDismissListener dismissListener;
        private OnShowListener showListener;

        @Override
        public void setOnCancelListener(OnCancelListener listener) {
            // The framework's cancel listener stays this dialog; the stored listener is called
            // from onCancel.
            this.cancelListener = listener;
        }

        @Override
        public void setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
        }

        @Override
        public void setOnShowListener(OnShowListener listener) {
            this.showListener = listener;
        }

        private void attachListeners(Context context) {
            // These calls must go through super, because the overrides in this class only store
            // user listeners.
            super.setOnCancelListener(this);
            super.setOnDismissListener(this);
            super.setOnShowListener(this);
            if (context instanceof Activity) {
                // An owner activity is set only when the resolved context is an activity.
                setOwnerActivity(((Activity) context));
            }
        }

        private boolean shown;

        @Override
        public void show() {
            // Only on the first show is the custom view created and onBeforeShow called; later
            // shows keep what was set then.
            if (!shown) {
                shown = true;
                final View view = createCustomView(getContext());
                // A null custom view keeps any view set earlier.
                if (view != null) setView(view);
                onBeforeShow();
            }
            super.show();
        }

        /**
         * Call if you want to modify your view before applying dialog show
         */
        protected void onBeforeShow() {
        }

        private View customView;

        @Override
        public void setView(View view) {
            customView = view;
            super.setView(view);
        }

        @Override
        public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight, int viewSpacingBottom) {
            customView = view;
            super.setView(view, viewSpacingLeft, viewSpacingTop, viewSpacingRight, viewSpacingBottom);
        }

        @Nullable
        protected View createCustomView(@NonNull Context context) {
            return null;
        }

        public void setButtonText(int whichListenerIgnored, CharSequence text) {
            // The which argument is the BUTTON_* id. Clicks reach onClick below, which does
            // nothing; the button still dismisses the dialog.
            setButton(whichListenerIgnored, text, this);
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }

        private boolean showing;

        @Override
        public void onShow(DialogInterface dialog) {
            // The user show listener runs once until a dismiss or cancel clears showing. Showing
            // also resets the dismiss and cancel guards for the next round.
            if (showing) return;
            showing = true;
            dismissed = false;
            cancelled = false;
            if (showListener != null) {
                showListener.onShow(dialog);
            }
        }

        private boolean dismissed;

        @Override
        public void onDismiss(DialogInterface dialog) {
            // The dismiss listener runs at most once per show.
            if (dismissed) return;
            dismissed = true;
            showing = false;
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        }

        private boolean cancelled;

        @Override
        public void onCancel(DialogInterface dialog) {
            // The cancel listener runs at most once per show. A cancel is normally followed by a
            // dismiss, which then runs the dismiss listener.
            if (cancelled) return;
            cancelled = true;
            showing = false;
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }
    }

}
