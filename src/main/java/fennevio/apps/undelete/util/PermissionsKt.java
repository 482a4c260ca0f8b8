/*
 * Requests Android runtime permissions through RxPermissions and reports the outcome to a caller's
 * Boolean callback, offering a retry dialog when permission is refused or the request fails. The
 * activity overload wraps the activity and enables the cancel button, and the masked overload
 * fills in a default for showCancel. Both end in the main overload. That overload subscribes on
 * the main thread and passes a grant straight to the callback. On refusal or error it shows a
 * dialog whose retry button starts the whole request again and whose other button reports false.
 */
package fennevio.apps.undelete.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import kotlin.Unit;

import com.tbruyelle.rxpermissions2.RxPermissions;

import fennevio.apps.undelete.config.res.Resources2;

import tiny.lib.misc.app.DialogHelper;

import java.util.Arrays;

public final class PermissionsKt {
    public static final void requestPermissions(final FragmentActivity receiver, final String[] permissions, final kotlin.jvm.functions.Function1<? super Boolean, Unit> closure) {
        // The Intrinsics checks throw on a null argument before any RxPermissions object is
        // created or any request starts.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(closure, "closure");

        requestPermissions(new RxPermissions(receiver), (Context) receiver, permissions, true, closure);
    }

    // Applies the default showCancel value when its bit is set in mask
    public static void requestPermissions(RxPermissions receiver, Context context, String[] permissions, boolean showCancel, kotlin.jvm.functions.Function1 closure, int mask, Object marker) {
        // Bit 4 of mask marks showCancel as not supplied, so it is replaced by the default true;
        // with mask 0 the caller's value stands.
        if ((mask & 4) != 0) {
            showCancel = true;
        }
        requestPermissions(receiver, context, permissions, showCancel, closure);
    }

    public static final void requestPermissions(final RxPermissions receiver, final Context context, final String[] permissions, final boolean showCancel, final kotlin.jvm.functions.Function1<? super Boolean, Unit> closure) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(context, "context");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(permissions, "permissions");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(closure, "closure");

        // Shows a dialog offering to request the permissions again
        final class RetryAction extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
            RetryAction() {
                super(0);
            }

            /**
             * Shows retry alone or retry plus cancel, depending on showCancel. A positive click
             * calls the main overload again with showCancel forced to true, so from the second
             * attempt on cancel is always offered. Any other button reports false to closure.
             */
            public final void show() {
                int[] buttons;
                if (showCancel) {
                    buttons = new int[]{Resources2.string.retry, android.R.string.cancel};
                } else {
                    buttons = new int[]{Resources2.string.retry};
                }
                DialogHelper.createDialogFromResIds(Resources2.string.app_name,
                        Resources2.string.message_failed_obtain_permissions, false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    PermissionsKt.requestPermissions(receiver, context, permissions, true, closure);
                                } else {
                                    closure.invoke(false);
                                }
                            }
                        }, Arrays.copyOf(buttons, buttons.length)).show();
            }

            @Override
            public Object invoke() {
                show();
                return Unit.INSTANCE;
            }
        }
        final RetryAction retryAction = new RetryAction();
        // Both subscribeOn and observeOn use the main thread, so the request starts there and its
        // value and error handlers run on the UI thread, where the dialog is shown. The
        // permissions array is copied into the vararg call.
        io.reactivex.Observable<Boolean> observable = receiver.request(Arrays.copyOf(permissions, permissions.length)).subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
        kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(observable, "request(*permissions)\n  \u2026dSchedulers.mainThread())");

        final class OnResult extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            OnResult() {
                super(1);
            }

            public final void onResult(Boolean granted) {
                kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(granted, "granted");
                // Only a true result reaches closure here; a false one goes to the retry dialog,
                // so closure receives false only from a non-positive dialog button.
                if (granted) {
                    closure.invoke(granted);
                } else {
                    retryAction.show();
                }
            }

            @Override
            public Object invoke(Object o) {
                onResult((Boolean) o);
                return Unit.INSTANCE;
            }
        }
        kotlin.jvm.functions.Function1<Boolean, Unit> onNext = (kotlin.jvm.functions.Function1) new OnResult();

        final class OnError extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
            OnError() {
                super(1);
            }

            /**
             * The error is not passed on; it leads to the same retry dialog as a refusal.
             */
            public final void onError(Throwable it) {
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(it, "it");
                retryAction.show();
            }

            @Override
            public Object invoke(Object o) {
                onError((Throwable) o);
                return Unit.INSTANCE;
            }
        }
        // subscribeBy takes the error handler, a completion handler that does nothing, and the
        // value handler, in that order.
        io.reactivex.rxkotlin.SubscribersKt.subscribeBy(observable, (kotlin.jvm.functions.Function1) new OnError(), () -> Unit.INSTANCE, onNext);
    }
}
