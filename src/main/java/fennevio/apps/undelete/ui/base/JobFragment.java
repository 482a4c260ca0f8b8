/*
 * Base fragment that runs long background jobs with an on-screen progress view and an optional
 * system notification. launchJob builds a Job, whose init block configures its run block and
 * callbacks, and adds it to a synchronized job list. On an executor it then moves the job through
 * Running to Finished or Cancelled, and the host's wake lock is released only once no job remains.
 * State changes from the user, from the service's pause and resume events and from the host going
 * to the background all go through Job.setState, which refreshes the notification and runs the
 * matching callback on the executor. Failures surface as an error dialog whose retry relaunches
 * the same block.
 */
package fennevio.apps.undelete.ui.base;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.view.ViewGroup;

import fennevio.apps.undelete.config.res.Resources2;
import fennevio.apps.undelete.util.IAppPreferences;
import fennevio.apps.undelete.util.UndeleteService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import tiny.lib.async.Async;
import tiny.lib.async.AsyncContext;
import tiny.lib.async.Diagnostics;
import tiny.lib.ktx.core.extComps;
import tiny.lib.threads.DialogBuilders.AlertBuilder;
import tiny.lib.threads.PreferenceContext;
import tiny.lib.log.Log2;
import tiny.lib.misc.context.AppContext;
import tiny.lib.misc.annotation.ClassName;
import tiny.lib.misc.app.BindingKt;
import tiny.lib.misc.app.ExKtFragment;
import tiny.lib.misc.blob.EventBus;
import tiny.lib.misc.blob.EventBus.EventListener;

@ClassName(name = "R.layout.fragment_job")
public abstract class JobFragment extends ExKtFragment implements EventListener {
    /**
     * Holds generateNotificationId, which launchJob uses to pick each job's notification id.
     */
    public static final Companion companion = new Companion();
    /**
     * Next notification id, shared by every instance of this class in the process; it starts at
     * 0xff and launchJob advances it after taking an id.
     */
    private static int nextNotificationId = 0xff;
    /**
     * Property metadata passed to the delegates below: index 0 for the progress view, 1 for the
     * preferences and 2 for the notification manager.
     */
    static final KProperty[] delegates = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(JobFragment.class), "progressView", "getProgressView()Landroid/view/ViewGroup;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(JobFragment.class), "prefs", "getPrefs()Lfahrbot/apps/undelete/util/IAppPreferences;")), (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(JobFragment.class), "nm", "getNm()Landroid/support/v4/app/NotificationManagerCompat;"))};
    /**
     * Container that showProgress adds each job's progress view to; it is read through
     * getProgressView.
     */
    private final ReadOnlyProperty progressViewDelegate = BindingKt.bindDefault(this, null, 1, null);
    /**
     * Preferences resolved from Injekt on the first getPrefs call, using the default synchronized
     * lazy mode.
     */
    private final Lazy prefsDelegate = LazyKt.lazy((Function0) JobFragment$PrefsLazy.INSTANCE);
    /**
     * Taken from the shared thread pools when the fragment is constructed; getExecutor returns it,
     * and subclasses may override that method.
     */
    private final ExecutorService executor = PreferenceContext.instance.getThreadPools().getExecutor();
    /**
     * Synchronized because jobs are added from the UI thread and, for chained jobs, from workers,
     * while workers remove finished ones; loops elsewhere walk a copy.
     */
    private final List<Job> jobs = Collections.synchronizedList(new ArrayList());
    /**
     * Error dialog whose show failed inside showError; onResume tries to show it again.
     */
    private AlertDialog errorDialog;
    /**
     * One per fragment, filled in by onViewCreated.
     */
    private final JobIntents intents = new JobIntents();
    private final Lazy notificationManagerDelegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, (Function0) JobFragment$NotificationManagerLazy.INSTANCE);

    /**
     * Static bridges that let Job and the anonymous callbacks reach the fragment's private members
     * and the shared counter.
     */
    public static final NotificationManagerCompat getNotificationManager(JobFragment $this) {
        return $this.getNotificationManager();
    }

    public static final void setNextNotificationId(int value) {
        nextNotificationId = value;
    }

    public static final void setErrorDialog(JobFragment $this, AlertDialog dialog) {
        $this.errorDialog = dialog;
    }

    public static final List getJobs(JobFragment $this) {
        return $this.jobs;
    }

    public static final AlertDialog getErrorDialog(JobFragment $this) {
        return $this.errorDialog;
    }

    public static final int getNextNotificationId() {
        return nextNotificationId;
    }

    /** The notification's show, pause and resume intents, for the jobs' notification blocks. */
    protected final JobIntents getIntents() {
        return this.intents;
    }

    /**
     * Used by the single-argument launchJob and for every callback that setState dispatches.
     */
    protected ExecutorService getExecutor() {
        return this.executor;
    }

    /**
     * One unit of work. Its init block configures it, and it owns a progress holder and a
     * notification id. It tracks a volatile TaskState and mirrors that state into a
     * PersistentNotification. launchJob runs its run block on the executor, while other threads
     * change its state through setState.
     */
    public final class Job {
        /**
         * Elapsed-realtime stamp of the last forced notification update, or 0 after an unforced
         * one; updateNotification throttles on it.
         */
        private long lastNotifyTime;
        /**
         * Flag read by onHostStateChanged: a flagged job is set Running when the host becomes
         * active and Paused when it goes to the background.
         */
        private boolean paused;
        /**
         * Minimum gap in milliseconds between forced notification updates; 600 unless changed.
         */
        private long updateIntervalMs;
        /**
         * Whether this job's notification is currently posted, so that it is cancelled only when
         * it was shown.
         */
        private boolean notificationShown;
        /**
         * Progress holder, passed on to any chained follow-up job.
         */
        private final ProgressNotifier progress;
        /**
         * Fixed at construction; updateNotification posts and cancels under this id, so each job
         * keeps a single notification slot.
         */
        private final int notificationId;
        /**
         * Work that launchJob executes on the executor.
         */
        private Function0<Unit> runBlock;
        /**
         * Follow-up block: when it is non-null at the end of a run, launchJob starts a new Job
         * with it on the same executor and progress holder.
         */
        private Function1<? super Job, Unit> block;
        /**
         * Callbacks: setState queues onPause, onResume and onCancel on the executor, while
         * onFinish and errorHandler run on the worker at the end of launchJob's task.
         */
        private Function1<? super Exception, Unit> errorHandler;
        private Function0<Unit> onPause;
        private Function0<Unit> onResume;
        private Function0<Unit> onCancel;
        private Function0<Unit> onFinish;
        private Function1<? super PersistentNotification, Unit> notificationBlock;
        private final ReadWriteProperty notificationBuilderDelegate;
        /**
         * Volatile because the worker's wait loop reads it while the UI thread or event handlers
         * write it.
         */
        private volatile TaskState state;
        /**
         * When true, launchJob keeps the job alive after a successful run block until its state
         * leaves Running and Paused.
         */
        private boolean waitForCompletion;
        /**
         * Property metadata for the notification builder delegate.
         */
        static final KProperty[] delegates = {(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Job.class), "notificationBuilder", "getNotificationBuilder()Lfahrbot/apps/undelete/ui/base/JobNotificationBuilder;"))};

        public Job(Function1<? super Job, Unit> init, final ProgressNotifier progress, final int notificationId) {
            super();
            Intrinsics.checkParameterIsNotNull(init, "init");
            Intrinsics.checkParameterIsNotNull(progress, "progress");
            this.progress = progress;
            this.notificationId = notificationId;
            // Defaults are set before init so the block can replace any of them; a callback it
            // leaves alone stays a no-op.
            this.runBlock = JobFragment$Job$DefaultRunBlock.INSTANCE;
            this.errorHandler = JobFragment$Job$DefaultErrorHandler.INSTANCE;
            this.onPause = JobFragment$Job$DefaultOnPause.INSTANCE;
            this.onResume = JobFragment$Job$DefaultOnResume.INSTANCE;
            this.onCancel = JobFragment$Job$DefaultOnCancel.INSTANCE;
            this.onFinish = JobFragment$Job$DefaultOnFinish.INSTANCE;
            this.notificationBlock = JobFragment$Job$DefaultNotificationBlock.INSTANCE;
            this.updateIntervalMs = 600L;
            // The builder is assigned only at the end of the constructor; reading it before then
            // throws.
            this.notificationBuilderDelegate = Delegates.INSTANCE.notNull();
            this.state = TaskState.Pending;
            // Runs the caller's configuration on the constructing thread, so runBlock and
            // notificationBlock are in place before they are used.
            init.invoke(this);
            // The fragment must be attached: a null activity throws a NullPointerException here.
            FragmentActivity activity = JobFragment.this.getActivity();
            if (activity == null) {
                Intrinsics.throwNpe();
            }

            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            Context applicationContext = activity.getApplicationContext();
            Intrinsics.checkExpressionValueIsNotNull(applicationContext, "activity!!.applicationContext");
            // The notification block is captured here, after init; a later setNotificationBlock
            // call changes only the field, not this builder.
            Function1 builderBlock = this.notificationBlock;
            this.setNotificationBuilder(new PersistentNotification(applicationContext, builderBlock));
            // The progress holder is given the same builders that the notification is built from.
            progress.setBuilders((Iterable) this.getNotificationBuilder().getBuilders());
        }

        public final ProgressNotifier getProgress() {
            return this.progress;
        }

        public final Function0<Unit> getRunBlock() {
            return this.runBlock;
        }

        public final Function1<Job, Unit> getBlock() {
            return (Function1<Job, Unit>) this.block;
        }

        public final Function1<Exception, Unit> getErrorHandler() {
            return (Function1<Exception, Unit>) this.errorHandler;
        }

        public final Function0<Unit> getOnCancel() {
            return this.onCancel;
        }

        public final Function0<Unit> getOnPause() {
            return this.onPause;
        }

        public final Function0<Unit> getOnResume() {
            return this.onResume;
        }

        public final Function0<Unit> getOnFinish() {
            return this.onFinish;
        }

        public final boolean isWaitingForCompletion() {
            return this.waitForCompletion;
        }

        public final boolean isPaused() {
            return this.paused;
        }

        /**
         * Read from the notification builder on every call; updateNotification checks it first.
         */
        public final NotifyMode getNotificationPolicy() {
            return this.getNotificationBuilder().getMode();
        }

        public final TaskState getState() {
            return this.state;
        }

        /**
         * The builder is refreshed for the new state before the field changes, and the
         * notification is then updated without throttling; callbacks are queued on the fragment's
         * executor so the caller does not wait for them.
         */
        public final void setState(TaskState v) {
            Intrinsics.checkParameterIsNotNull(v, "v");
            this.getNotificationBuilder().refresh(v);
            TaskState previous = this.state;
            this.state = v;
            this.updateNotification(false);
            // Setting the same state again refreshes the notification but runs no callback.
            if (previous != this.state) {
                Function1 task;
                switch (v) {
                    case Cancelled:
                        task = (Function1) (new Function1() {
                            @Override
                            public Object invoke(Object context) {
                                invoke((AsyncContext<JobFragment>) context);
                                return Unit.INSTANCE;
                            }

                            public final void invoke(AsyncContext<JobFragment> $receiver) {
                                Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                                Job.this.getOnCancel().invoke();
                            }
                        });
                        Async.doAsync(JobFragment.this, JobFragment.this.getExecutor(), task);
                        break;
                    // The progress holder is paused on the caller's thread before onPause is
                    // queued.
                    case Paused:
                        this.progress.pause();
                        task = (Function1) (new Function1() {
                            @Override
                            public Object invoke(Object context) {
                                invoke((AsyncContext<JobFragment>) context);
                                return Unit.INSTANCE;
                            }

                            public final void invoke(AsyncContext<JobFragment> $receiver) {
                                Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                                Job.this.getOnPause().invoke();
                            }
                        });
                        Async.doAsync(JobFragment.this, JobFragment.this.getExecutor(), task);
                        break;
                    case Running:
                        // Running triggers onResume only when coming from Paused; for example, the
                        // Pending to Running step at launch runs nothing extra.
                        switch (previous) {
                            case Paused:
                                this.progress.resume();
                                task = (Function1) (new Function1() {
                                    @Override
                                    public Object invoke(Object context) {
                                        invoke((AsyncContext<JobFragment>) context);
                                        return Unit.INSTANCE;
                                    }

                                    public final void invoke(AsyncContext<JobFragment> $receiver) {
                                        Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                                        Job.this.getOnResume().invoke();
                                    }
                                });
                                Async.doAsync(JobFragment.this, JobFragment.this.getExecutor(), task);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        /**
         * Default-argument bridge: mask bit 4 defaults show to true and bit 8 defaults
         * doNotification to true, so mask 12 calls updateProgress(progress, max, true, true).
         */
        public static void updateProgress$default(Job job, int progress, int max, boolean show, boolean doNotification, int mask, Object marker) {
            if ((mask & 4) != 0) {
                show = true;
            }

            if ((mask & 8) != 0) {
                doNotification = true;
            }

            job.updateProgress(progress, max, show, doNotification);
        }

        /**
         * doNotification is passed as force, so frequent progress updates post at most one
         * notification per update interval.
         */
        public final void updateProgress(int progress, int max, boolean show, boolean doNotification) {
            this.progress.updateProgressTitle(progress, max, show);
            this.updateNotification(doNotification);
        }

        /**
         * Only bit 8 carries a default here, and it sets doNotification to true.
         */
        public static void updateProgress$default(Job job, float progress, CharSequence status, CharSequence eta, boolean doNotification, int mask, Object marker) {
            if ((mask & 8) != 0) {
                doNotification = true;
            }

            job.updateProgress(progress, status, eta, doNotification);
        }

        public final void updateProgress(float progress, CharSequence status, CharSequence eta, boolean doNotification) {
            Intrinsics.checkParameterIsNotNull(status, "status");
            Intrinsics.checkParameterIsNotNull(eta, "eta");
            this.progress.updateProgressFloatStatusEta(progress, status, eta);
            this.updateNotification(doNotification);
        }

        /**
         * Bit 2 defaults show to true and bit 4 defaults doNotification to true; for example, mask
         * 6 calls updateProgress(progress, true, true).
         */
        public static void updateProgress$default(Job job, float progress, boolean show, boolean doNotification, int mask, Object marker) {
            if ((mask & 2) != 0) {
                show = true;
            }

            if ((mask & 4) != 0) {
                doNotification = true;
            }

            job.updateProgress(progress, show, doNotification);
        }

        public final void updateProgress(float progress, boolean show, boolean doNotification) {
            this.progress.updateProgressFloat(progress, show);
            this.updateNotification(doNotification);
        }

        /**
         * Like the float-with-show overload but also passes a status text; doNotification is again
         * the throttle flag.
         */
        public final void updateProgress(float progress, CharSequence status, boolean show, boolean doNotification) {
            Intrinsics.checkParameterIsNotNull(status, "status");
            this.progress.updateProgressFloatStatus(progress, status, show);
            this.updateNotification(doNotification);
        }

        /**
         * An unforced call always goes through and zeroes the stamp, so the next forced call is
         * not held back. A forced call within updateIntervalMs of the last forced one is dropped.
         * With 600 ms, a forced call at 1000 posts and stamps 1000, one at 1500 is dropped (500 <=
         * 600), and one at 1700 posts.
         */
        public final void updateNotification(boolean force) {
            if (this.getNotificationPolicy() != NotifyMode.Never) {
                // Throttle forced updates to one per update interval
                if (force && SystemClock.elapsedRealtime() - this.lastNotifyTime <= this.updateIntervalMs) {
                    return;
                }

                this.lastNotifyTime = force ? SystemClock.elapsedRealtime() : 0L;
                // When the builder has nothing for the current state, any posted notification is
                // withdrawn.
                if (!this.getNotificationBuilder().isInState(this.state)) {
                    if (this.notificationShown) {
                        JobFragment.getNotificationManager(JobFragment.this).cancel(this.notificationId);
                    }

                    this.notificationShown = false;
                    return;
                }

                switch (this.getNotificationPolicy()) {
                    // Posted in every state the builder handles, refreshed first so the content
                    // matches the state.
                    case Always: {
                        this.notificationShown = true;
                        this.getNotificationBuilder().refresh(this.state);
                        Notification notification = this.getNotificationBuilder().getBuilderFor(this.state).build();
                        JobFragment.getNotificationManager(JobFragment.this).notify(this.notificationId, notification);
                        return;
                    }
                    // Posted only while the host activity reports Background and withdrawn
                    // otherwise; with no BaseActivity host, the job counts as not in the
                    // background.
                    case Background: {
                        BaseActivity host = JobFragment.this.getHostActivity();
                        if ((host != null ? host.getState() : null) == BaseActivity.JobState.Background) {
                            this.notificationShown = true;
                            this.getNotificationBuilder().refresh(this.state);
                            Notification notification = this.getNotificationBuilder().getBuilderFor(this.state).build();
                            JobFragment.getNotificationManager(JobFragment.this).notify(this.notificationId, notification);
                            return;
                        }

                        if (this.notificationShown) {
                            JobFragment.getNotificationManager(JobFragment.this).cancel(this.notificationId);
                        }

                        this.notificationShown = false;
                        return;
                    }
                    // Other modes leave the notification and notificationShown as they are.
                    default:
                        break;
                }
            }

        }

        public final boolean isCancelled() {
            return this.state == TaskState.Cancelled;
        }

        public final void setRunBlock(Function0<Unit> block) {
            Intrinsics.checkParameterIsNotNull(block, "block");
            this.runBlock = block;
        }

        public final void setPaused(boolean paused) {
            this.paused = paused;
        }

        /**
         * Backed by a notNull delegate that the constructor sets once.
         */
        private final void setNotificationBuilder(PersistentNotification builder) {
            this.notificationBuilderDelegate.setValue(this, delegates[0], builder);
        }

        private final PersistentNotification getNotificationBuilder() {
            return (PersistentNotification) this.notificationBuilderDelegate.getValue(this, delegates[0]);
        }

        public final void setNotificationBlock(Function1<? super PersistentNotification, Unit> block) {
            Intrinsics.checkParameterIsNotNull(block, "block");
            this.notificationBlock = block;
        }
    }

    /**
     * Holder of the three pending intents that notification blocks can use: one that brings back
     * the activity and two that pause or resume the scan service. Each is a notNull delegate, so
     * reading one before onViewCreated sets it throws IllegalStateException.
     */
    public final class JobIntents {
        private final ReadWriteProperty showIntent;
        private final ReadWriteProperty pauseIntent;
        private final ReadWriteProperty resumeIntent;
        /**
         * Property metadata for the delegates: 0 for show, 1 for pause, 2 for resume.
         */
        static final KProperty[] delegates = {(KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(JobIntents.class), "show", "getShow()Landroid/app/PendingIntent;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(JobIntents.class), "pause", "getPause()Landroid/app/PendingIntent;")), (KProperty) Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(JobIntents.class), "resume", "getResume()Landroid/app/PendingIntent;"))};

        public JobIntents() {
            super();
            this.showIntent = Delegates.INSTANCE.notNull();
            this.pauseIntent = Delegates.INSTANCE.notNull();
            this.resumeIntent = Delegates.INSTANCE.notNull();
        }

        public final void setShowIntent(PendingIntent intent) {
            Intrinsics.checkParameterIsNotNull(intent, "<set-?>");
            this.showIntent.setValue(this, delegates[0], intent);
        }

        public final void setPauseIntent(PendingIntent intent) {
            Intrinsics.checkParameterIsNotNull(intent, "<set-?>");
            this.pauseIntent.setValue(this, delegates[1], intent);
        }

        public final void setResumeIntent(PendingIntent intent) {
            Intrinsics.checkParameterIsNotNull(intent, "<set-?>");
            this.resumeIntent.setValue(this, delegates[2], intent);
        }

        public final PendingIntent getShow() {
            return (PendingIntent) this.showIntent.getValue(this, delegates[0]);
        }

        public final PendingIntent getPause() {
            return (PendingIntent) this.pauseIntent.getValue(this, delegates[1]);
        }

        public final PendingIntent getResume() {
            return (PendingIntent) this.resumeIntent.getValue(this, delegates[2]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    /**
     * Null when the fragment is detached or its activity is not a BaseActivity; callers then skip
     * the wake-lock and background checks.
     */
    protected final BaseActivity getHostActivity() {
        FragmentActivity activity = this.getActivity();
        return (BaseActivity) (activity instanceof BaseActivity ? activity : null);
    }

    /**
     * Subscribes to the service's pause and resume actions, which onEvent handles, and builds the
     * pending intents; it must run before any Job whose notification block reads them is built.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        EventBus.register((EventListener) this, true, UndeleteService.Companion.getPauseScanAction(), UndeleteService.Companion.getResumeScanAction());
        JobIntents jobIntents = this.intents;
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        // Intent back to the hosting activity's own class, flagged single-top so that an instance
        // already on top is reused.
        Intent showIntent = extComps.asIntent(activity.getClass(), null).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).addFlags(268435456);
        Intrinsics.checkExpressionValueIsNotNull(showIntent, "activity!!.javaClass.asI\u2026t.FLAG_ACTIVITY_NEW_TASK)");
        jobIntents.setShowIntent(extComps.toActivityPendingIntent(showIntent, 0, 0, AppContext.getContext()));
        // These service intents carry the same pause and resume action strings that onEvent
        // listens for.
        this.intents.setPauseIntent(extComps.toServicePendingIntent(extComps.asIntent(UndeleteService.class, UndeleteService.Companion.getPauseScanAction()), 0, 0, AppContext.getContext()));
        this.intents.setResumeIntent(extComps.toServicePendingIntent(extComps.asIntent(UndeleteService.class, UndeleteService.Companion.getResumeScanAction()), 0, 0, AppContext.getContext()));
    }

    /**
     * Inflates the progress layout with progressView as the parent for layout params only;
     * showProgress does the attaching.
     */
    protected ProgressNotifier createProgressHolder() {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
        }

        Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
        View view = activity.getLayoutInflater().inflate(Resources2.layout.progress_scan_progress, this.getProgressView(), false);
        Intrinsics.checkExpressionValueIsNotNull(view, "activity!!.layoutInflate\u2026ess, progressView, false)");
        // The trailing 2 and null select the constructor's default for its second parameter.
        return new ProgressNotifier(view, null, 2, null);
    }

    /**
     * Added hidden to the container and returned for launchJob; removeProgress takes it out when
     * the job chain ends.
     */
    protected ProgressNotifier showProgress() {
        ProgressNotifier holder = this.createProgressHolder();
        holder.setVisible(false);
        this.getProgressView().addView(holder.getView());
        return holder;
    }

    protected void removeProgress(ProgressNotifier holder) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        this.getProgressView().removeView(holder.getView());
    }

    /**
     * Starts one job on the given executor. The Job is constructed, and so its init runs, on the
     * calling thread; everything else runs on the executor. The progress holder is kept if the job
     * chains to a follow-up and is otherwise removed on the UI thread.
     */
    protected final void launchJob(final ExecutorService executor, final Function1<? super Job, Unit> block, final ProgressNotifier progressHolder) {
        Intrinsics.checkParameterIsNotNull(executor, "executor");
        Intrinsics.checkParameterIsNotNull(block, "block");
        Intrinsics.checkParameterIsNotNull(progressHolder, "progressHolder");
        // Takes the current id, wrapping past 0xFFFFFF, and advances the counter: from the initial
        // 0xff, the first job gets 255 and the next gets 256.
        int notificationId = companion.generateNotificationId();
        nextNotificationId = notificationId + 1;
        final Job job = new Job(block, progressHolder, notificationId);
        // Listed before the async start, so confirmAbort and the event handlers can reach it while
        // it is still Pending.
        this.jobs.add(job);
        Async.doAsync(this, executor, (Function1) (new Function1<AsyncContext<JobFragment>, Object>() {
            @Override
            public final Object invoke(final AsyncContext<JobFragment> $receiver) {
                Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                // Entering Running posts the notification; coming from Pending, no resume callback
                // fires.
                job.setState(TaskState.Running);
                Throwable cause = null;
                if (Log2.enabled) {
                    Diagnostics.debug($receiver, "Running job " + String.valueOf(job), cause);
                }

                Exception error = null;
                // A wake lock is requested for each job; the release below happens only when the
                // job list becomes empty.
                BaseActivity host = JobFragment.this.getHostActivity();
                if (host != null) {
                    host.acquireWakeLock();
                }

                // Exceptions from the run block are recorded and logged rather than rethrown, so
                // the finish, error and cleanup steps still run.
                try {
                    job.getRunBlock().invoke();
                } catch (Exception runError) {
                    error = runError;
                    Diagnostics.error($receiver, "Error", error);
                }

                // With waitForCompletion, a run block that returns leaves the job alive, and the
                // loop polls every 500 ms until something sets a state other than Running or
                // Paused.
                if (error == null && job.isWaitingForCompletion()) {
                    while (job.getState() == TaskState.Running || job.getState() == TaskState.Paused) {
                        SystemClock.sleep(500L);
                    }
                }

                // A cancelled job stays Cancelled; any other outcome, including an error, ends as
                // Finished.
                if (job.getState() != TaskState.Cancelled) {
                    job.setState(TaskState.Finished);
                }

                // onFinish runs for every outcome once the final state is set; its exceptions are
                // logged so the rest of the cleanup still happens.
                try {
                    job.getOnFinish().invoke();
                } catch (Exception finishError) {
                    Diagnostics.error($receiver, "Error", finishError);
                }

                // The error handler runs on the worker; the dialog is then queued on the UI
                // thread, and its retry launches the same init block as a fresh job with a new
                // progress holder.
                if (error != null) {
                    try {
                        job.getErrorHandler().invoke(error);
                    } catch (Exception handlerError) {
                        Diagnostics.error($receiver, "Error", handlerError);
                    }

                    final Exception failure = error;
                    $receiver.uiThread((Function1) (new Function1() {
                        @Override
                        public Object invoke(Object fragment) {
                            this.invoke((JobFragment) fragment);
                            return Unit.INSTANCE;
                        }

                        public final void invoke(final JobFragment $receiver) {
                            Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                            // Mask 12 sets bits 4 and 8, so the two zero arguments are replaced by
                            // the default retry and close labels.
                            JobFragment.showError$default($receiver, failure, (Function0) (new Function0() {
                                @Override
                                public Object invoke() {
                                    $receiver.launchJob(block);
                                    return Unit.INSTANCE;
                                }
                            }), 0, 0, 12, null);
                        }
                    }));
                }

                // Removal happens after the dialog is queued; with a chained block the list can
                // briefly be empty, so the lock is released and the next job requests it again.
                JobFragment.getJobs(JobFragment.this).remove(job);
                if (JobFragment.getJobs(JobFragment.this).isEmpty()) {
                    host = JobFragment.this.getHostActivity();
                    if (host != null) {
                        host.releaseWakeLock();
                    }
                }

                if (Log2.enabled) {
                    Diagnostics.debug($receiver, "Job " + String.valueOf(job) + " finished", cause);
                }

                // A non-null follow-up block reuses the holder and executor and launches straight
                // from this worker thread; otherwise the holder is removed on the UI thread.
                Function1<Job, Unit> next = job.getBlock();
                Object result;
                if (next == null) {
                    result = $receiver.uiThread((Function1) (new Function1() {
                        @Override
                        public Object invoke(Object fragment) {
                            this.invoke((JobFragment) fragment);
                            return Unit.INSTANCE;
                        }

                        public final void invoke(JobFragment $receiver) {
                            Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                            $receiver.removeProgress(progressHolder);
                        }
                    }));
                } else {
                    JobFragment.this.launchJob(executor, next, progressHolder);
                    result = Unit.INSTANCE;
                }
                return result;
            }
        }));
    }

    /**
     * Entry point for UI code: adds a fresh progress view and uses the fragment's executor; the
     * error dialog's retry also calls it.
     */
    public final void launchJob(Function1<? super Job, Unit> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        ProgressNotifier holder = this.showProgress();
        this.launchJob(this.getExecutor(), block, holder);
    }

    /**
     * Default-argument bridge for showError: a non-null marker, which marks a super call, is
     * rejected; mask bit 4 substitutes the retry label and bit 8 the close label.
     */
    public static void showError$default(JobFragment fragment, Exception e, Function0 retry, int retryText, int closeText, int mask, Object marker) {
        if (marker != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: showError");
        } else {
            if ((mask & 4) != 0) {
                retryText = Resources2.StringIds.retry;
            }

            if ((mask & 8) != 0) {
                closeText = Resources2.StringIds.close;
            }

            fragment.showError(e, retry, retryText, closeText);
        }
    }

    /**
     * Builds an error dialog and shows it on the UI thread. A CancellableException whose
     * isCancelled is true yields a dialog that cannot be dismissed and has no retry, and its close
     * button finishes the activity; any other error offers retry. The message comes only from a
     * CancellableException, so other exceptions, or one with a null message, show the
     * unknown-error string.
     */
    public final void showError(final Exception e, final Function0<Unit> retry, int retryText, int closeText) {
        Intrinsics.checkParameterIsNotNull(e, "e");
        Intrinsics.checkParameterIsNotNull(retry, "retry");
        CancellableException cancellable = e instanceof CancellableException ? (CancellableException) e : null;
        boolean isCancel = cancellable != null ? cancellable.isCancelled() : false;
        cancellable = e instanceof CancellableException ? (CancellableException) e : null;
        String errorMsg;
        if (cancellable == null || (errorMsg = cancellable.getMessage()) == null) {
            errorMsg = PreferenceContext.instance.getString(Resources2.StringIds.unknown_error);
        }

        PreferenceContext.instance.getPreferences();
        AlertBuilder builder = new AlertBuilder();
        builder.setTitle(Resources2.StringIds.error);
        builder.setMessageText(errorMsg);
        builder.setCancelable(!isCancel);
        if (!isCancel) {
            builder.setPositiveButton(retryText, (Function1) (new Function1() {
                @Override
                public Object invoke(Object dialog) {
                    this.invoke((DialogInterface) dialog);
                    return Unit.INSTANCE;
                }

                public final void invoke(DialogInterface $receiver) {
                    Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                    retry.invoke();
                }
            }));
        }

        final boolean finishOnClose = isCancel;
        // Close finishes the activity only for a cancelled error; otherwise the callback does
        // nothing.
        builder.setNegativeButton(closeText, (Function1) (new Function1() {
            @Override
            public Object invoke(Object dialog) {
                this.invoke((DialogInterface) dialog);
                return Unit.INSTANCE;
            }

            public final void invoke(DialogInterface $receiver) {
                Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                if (finishOnClose) {
                    FragmentActivity activity = JobFragment.this.getActivity();
                    if (activity != null) {
                        activity.finish();
                    }
                }

            }
        }));
        // Created here and shown from the UI thread below.
        final AlertDialog dialog = builder.create();
        Async.runOnUiThread(this, (Function0) (new Function0() {
            @Override
            public Object invoke() {
                try {
                    dialog.show();
                } catch (Exception showError) {
                    // Keep the dialog so onResume can show it later
                    JobFragment.this.errorDialog = dialog;
                }

                return Unit.INSTANCE;
            }
        }));
    }

    /**
     * Shows a dialog saved by a failed show in showError. If show throws again, the field is not
     * cleared, so the next resume tries once more; the exception is swallowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Async.runOnUiThread(this, (Function0) (new Function0() {
            @Override
            public Object invoke() {
                try {
                    AlertDialog dialog = JobFragment.this.errorDialog;
                    if (dialog != null) {
                        dialog.show();
                    }

                    JobFragment.this.errorDialog = (AlertDialog) null;
                } catch (Exception ignored) {
                }

                return Unit.INSTANCE;
            }
        }));
    }

    /**
     * Returns true when no job is listed. Otherwise it asks the user and returns false at once;
     * choosing abort cancels only the most recently added job, and No makes no change.
     */
    public boolean confirmAbort() {
        List<Job> jobs = this.jobs;
        Intrinsics.checkExpressionValueIsNotNull(jobs, "jobs");
        final Job job = (Job) kotlin.collections.CollectionsKt.lastOrNull(jobs);
        if (job != null) {
            PreferenceContext.instance.getPreferences();
            AlertBuilder builder = new AlertBuilder();
            builder.setTitle(Resources2.StringIds.confirmAbort);
            builder.setMessage(Resources2.StringIds.abortScan);
            builder.setPositiveButton(Resources2.StringIds.abort, (Function1) (new Function1() {
                @Override
                public Object invoke(Object dialog) {
                    this.invoke((DialogInterface) dialog);
                    return Unit.INSTANCE;
                }

                public final void invoke(DialogInterface $receiver) {
                    Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                    job.setState(TaskState.Cancelled);
                }
            }));
            builder.setNegativeText(Resources2.StringIds.no);
            builder.create().show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Follows the host between Active and Background: jobs flagged paused are resumed or paused
     * along with it, and the others only refresh their notification, which lets a Background-mode
     * notification appear or disappear.
     */
    public final void onHostStateChanged(BaseActivity.JobState state) {
        Intrinsics.checkParameterIsNotNull(state, "state");
        switch (state) {
            case Active: {
                List<Job> jobs = this.jobs;
                Intrinsics.checkExpressionValueIsNotNull(jobs, "jobs");
                // Walks a copy because worker threads may remove finished jobs from the list
                // meanwhile.
                for (Job job : new ArrayList<Job>(jobs)) {
                    if (job.isPaused()) {
                        job.setState(TaskState.Running);
                    } else {
                        job.updateNotification(false);
                    }
                }
                break;
            }
            case Background: {
                List<Job> jobs = this.jobs;
                Intrinsics.checkExpressionValueIsNotNull(jobs, "jobs");
                for (Job job : new ArrayList<Job>(jobs)) {
                    if (job.isPaused()) {
                        job.setState(TaskState.Paused);
                    } else {
                        job.updateNotification(false);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles the service's pause and resume actions by setting every listed job to Paused or
     * Running; params are ignored, and any other event is dropped.
     */
    @Override
    public void onEvent(String event, Object... params) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        if (Intrinsics.areEqual((Object) event, (Object) UndeleteService.Companion.getPauseScanAction())) {
            List<Job> jobs = this.jobs;
            Intrinsics.checkExpressionValueIsNotNull(jobs, "jobs");
            for (Job job : new ArrayList<Job>(jobs)) {
                job.setState(TaskState.Paused);
            }
        } else if (Intrinsics.areEqual((Object) event, (Object) UndeleteService.Companion.getResumeScanAction())) {
            List<Job> jobs = this.jobs;
            Intrinsics.checkExpressionValueIsNotNull(jobs, "jobs");
            for (Job job : new ArrayList<Job>(jobs)) {
                job.setState(TaskState.Running);
            }
        }

    }

    /**
     * Built on the first call and reused afterwards, without locking.
     */
    private final NotificationManagerCompat getNotificationManager() {
        Lazy lazy = this.notificationManagerDelegate;
        KProperty property = delegates[2];
        return (NotificationManagerCompat) lazy.getValue();
    }

    protected final ViewGroup getProgressView() {
        return (ViewGroup) this.progressViewDelegate.getValue(this, delegates[0]);
    }

    public final IAppPreferences getPrefs() {
        Lazy lazy = this.prefsDelegate;
        KProperty property = delegates[1];
        return (IAppPreferences) lazy.getValue();
    }

    /**
     * Holds id generation for launchJob; the counter itself is the outer static field.
     */
    public static final class Companion {
        private Companion() {
        }

        // Restarts the id counter at zero once it passes 0xFFFFFF
        private final int generateNotificationId() {
            // For example, a counter of 16777216 becomes 0 and that id is returned, while 16777215
            // is still used as it is.
            if (JobFragment.getNextNotificationId() > 16777215) {
                JobFragment.setNextNotificationId(0);
            }

            return JobFragment.getNextNotificationId();
        }
    }
}
