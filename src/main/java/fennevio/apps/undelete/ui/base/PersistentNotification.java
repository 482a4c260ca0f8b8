/*
 * Keeps one notification builder for each of three task phases (running, paused, finished) and
 * decides, per TaskState, which builder applies and whether that state should post at all. The
 * constructor makes the builders on a shared channel, registers that channel, and lets the
 * caller's initClosure set flags, mode and per-state configs through the setters. It then runs
 * applyConfigs once. Each builder is configured in two steps: first the state config held here,
 * then the builder's own configureAction. Later calls to refresh rerun only the configureAction,
 * so a state config replaced after construction takes effect only through another applyConfigs
 * call.
 */
package fennevio.apps.undelete.ui.base;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import fennevio.apps.undelete.config.res.Resources2.StringIds;

import java.util.ArrayList;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PersistentNotification {
    /**
     * Per-state flags read by isInState; all start false, so no state posts until initClosure or a
     * setter turns it on.
     */
    private boolean finished;
    /**
     * Per-state configs start as do-nothing singletons and run only inside applyConfigs.
     */
    private Function1<? super PersistentNotificationBuilder, Unit> finishedConfig;
    private final PersistentNotificationBuilder finishedBuilder;
    private boolean paused;
    private Function1<? super PersistentNotificationBuilder, Unit> pausedConfig;
    private final PersistentNotificationBuilder pausedBuilder;
    private boolean running;
    private Function1<? super PersistentNotificationBuilder, Unit> runningConfig;
    private final PersistentNotificationBuilder runningBuilder;
    /**
     * Starts as Never; only getMode reads it here.
     */
    private NotifyMode mode;
    /**
     * Filled once at the end of the constructor in the order paused, running, finished;
     * getBuilders returns this same list, not a copy.
     */
    private final ArrayList<PersistentNotificationBuilder> builders;
    private final Context context;

    /**
     * A NotificationCompat.Builder bound to the shared channel id that also carries a
     * configureAction, which applyConfigs and refresh run against it.
     */
    public static final class PersistentNotificationBuilder extends NotificationCompat.Builder {
        private Function1<? super NotificationCompat.Builder, Unit> configureAction;

        public PersistentNotificationBuilder(Context context) {
            // Uses the same channel id that createChannel registers.
            super(context, PersistentNotification.MAIN_NOTIFICATIONS_CHANNEL);
            Intrinsics.checkParameterIsNotNull(context, "context");
            // A no-op by default, so refresh and applyConfigs can run it without any setup.
            this.configureAction = (Function1) NoOpBuilderAction.INSTANCE;
        }

        public final Function1<NotificationCompat.Builder, Unit> getConfigureAction() {
            return (Function1<NotificationCompat.Builder, Unit>) configureAction;
        }

    }

    static public final class Companion {

        private Companion() {
        }

        /**
         * Registers the channel at most once per process, guarded by the static channelCreated
         * flag; below API 26 it does nothing.
         */
        public final void createChannel(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            if (Build.VERSION.SDK_INT >= 26 && !channelCreated) {
                // The flag is set before registration, so later calls skip registration even if
                // the manager lookup below comes back null.
                channelCreated = true;
                String string = context.getString(StringIds.notification_channel_persistent);
                Intrinsics.checkExpressionValueIsNotNull((Object) string, "context.getString(R.stri…ation_channel_persistent)");
                String string2 = context.getString(StringIds.notification_channel_persistent_desc);
                Intrinsics.checkExpressionValueIsNotNull((Object) string2, "context.getString(R.stri…_channel_persistent_desc)");
                // Importance 3 is the platform's default level; lights, badge, vibration and sound
                // are then switched off.
                NotificationChannel buildChannel = buildChannel(MAIN_NOTIFICATIONS_CHANNEL, string, string2, 3);
                buildChannel.enableLights(false);
                buildChannel.setShowBadge(false);
                buildChannel.enableVibration(false);
                buildChannel.setSound(null, null);
                // A service that is not a NotificationManager counts as missing, and registration
                // is then skipped without error.
                Object systemService = context.getSystemService("notification");
                if (!(systemService instanceof NotificationManager)) {
                    systemService = null;
                }
                NotificationManager notificationManager = (NotificationManager) systemService;
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(buildChannel);
                }
            }
        }

        @RequiresApi(26)
        private final NotificationChannel buildChannel(String id, String name, String description, int importance) {
            NotificationChannel notificationChannel = new NotificationChannel(id, name, importance);
            notificationChannel.setDescription(description);
            return notificationChannel;
        }
    }

    private static final String MAIN_NOTIFICATIONS_CHANNEL = "main_notifications";

    /**
     * Static, so it is shared by every instance and reset only when the process starts.
     */
    private static boolean channelCreated;

    public static final Companion Companion = new Companion();

    public final ArrayList<PersistentNotificationBuilder> getBuilders() {
        return this.builders;
    }

    public final NotifyMode getMode() {
        return this.mode;
    }

    /**
     * Pending reads the running flag, so a pending task posts exactly when a running one would;
     * Cancelled never posts.
     */
    public final boolean isInState(TaskState state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        switch (state) {
            case  Running:
                return this.running;
            case Paused:
                return this.paused;
            case Pending:
                return this.running;
            case Finished:
                return this.finished;
            case Cancelled:
                return false;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Order matters: the builders exist before initClosure runs, and applyConfigs runs after it,
     * so the configs the closure sets are the ones applied. For example, a closure that calls
     * setRunning(true) and setRunningConfig(c) makes isInState(Running) true and has c run on the
     * running builder.
     */
    public PersistentNotification(Context context, Function1<? super PersistentNotification, Unit> initClosure) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(initClosure, "initClosure");
        this.context = context;
        this.runningBuilder = new PersistentNotificationBuilder(this.context);
        this.pausedBuilder = new PersistentNotificationBuilder(this.context);
        this.finishedBuilder = new PersistentNotificationBuilder(this.context);
        this.builders = new ArrayList<>();
        this.pausedConfig = PausedBuilderConfig.INSTANCE;
        this.runningConfig = RunningBuilderConfig.INSTANCE;
        this.finishedConfig = FinishedBuilderConfig.INSTANCE;
        this.mode = NotifyMode.Never;
        Companion.createChannel(this.context);
        initClosure.invoke(this);
        applyConfigs();
        this.builders.add(this.pausedBuilder);
        this.builders.add(this.runningBuilder);
        this.builders.add(this.finishedBuilder);
    }

    /**
     * For each builder the state config runs before its configureAction, so the action can
     * override what the config set.
     */
    public final void applyConfigs() {
        this.pausedConfig.invoke(this.pausedBuilder);
        ((Function1) this.pausedBuilder.getConfigureAction()).invoke(this.pausedBuilder);
        this.runningConfig.invoke(this.runningBuilder);
        ((Function1) this.runningBuilder.getConfigureAction()).invoke(this.runningBuilder);
        this.finishedConfig.invoke(this.finishedBuilder);
        ((Function1) this.finishedBuilder.getConfigureAction()).invoke(this.finishedBuilder);
    }

    /**
     * Pending reuses the running builder, and Finished and Cancelled share the finished builder;
     * unlike isInState, Cancelled still maps to a builder here.
     */
    public final PersistentNotificationBuilder getBuilderFor(TaskState state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        switch (state) {
            case Paused:
                return this.pausedBuilder;
            case Running:
                return this.runningBuilder;
            case Pending:
                return this.runningBuilder;
            case Finished:
            case Cancelled:
                return this.finishedBuilder;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Reruns only the configureAction of the state's builder, never the state config; Cancelled
     * falls to the default branch and refreshes nothing.
     */
    public final void refresh(TaskState state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        switch (state) {
            case Paused:
                PersistentNotificationBuilder persistentNotificationBuilder = this.pausedBuilder;
                ((Function1) persistentNotificationBuilder.getConfigureAction()).invoke(persistentNotificationBuilder);
                return;
            case Running:
                PersistentNotificationBuilder persistentNotificationBuilder2 = this.runningBuilder;
                ((Function1) persistentNotificationBuilder2.getConfigureAction()).invoke(persistentNotificationBuilder2);
                return;
            case Pending:
                // Reuses the variable declared in the Running case, which a switch block scope
                // allows.
                persistentNotificationBuilder2 = this.runningBuilder;
                ((Function1) persistentNotificationBuilder2.getConfigureAction()).invoke(persistentNotificationBuilder2);
                return;
            case Finished:
                persistentNotificationBuilder = this.finishedBuilder;
                ((Function1) persistentNotificationBuilder.getConfigureAction()).invoke(persistentNotificationBuilder);
                return;
            default:
                return;
        }
    }

    public final void setMode(NotifyMode notifyMode) {
        Intrinsics.checkParameterIsNotNull(notifyMode, "wh");
        this.mode = notifyMode;
    }

    /**
     * Which states post a notification (read by isInState), and the config each state's builder
     * gets; set from the job's notification block.
     */
    public final void setRunning(boolean running) {
        this.running = running;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void setRunningConfig(Function1<? super PersistentNotificationBuilder, Unit> config) {
        this.runningConfig = config;
    }

    public final void setPausedConfig(Function1<? super PersistentNotificationBuilder, Unit> config) {
        this.pausedConfig = config;
    }

    public final void setFinishedConfig(Function1<? super PersistentNotificationBuilder, Unit> config) {
        this.finishedConfig = config;
    }

    /**
     * Same as setMode(NotifyMode.Never), the value the constructor starts with.
     */
    public final void resetMode() {
        setMode(NotifyMode.Never);
    }
}
