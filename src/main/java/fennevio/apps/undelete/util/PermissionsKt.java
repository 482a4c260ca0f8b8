package fennevio.apps.undelete.util;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;

import c.s;

import com.tbruyelle.rxpermissions2.RxPermissions;

import fennevio.apps.undelete.config.res.Resources2;

import tiny.lib.misc.app.DialogHelper;

import java.util.Arrays;

public final class PermissionsKt {
    /**
     * Always allows a cancel button on the retry dialog. It also builds a new RxPermissions on the
     * activity for every call.
     */
    public static final void requestPermissions(final FragmentActivity receiver, final String[] permissions, final c.e.a.b_2<? super Boolean, s> closure) {
        c.e.b.l.b(receiver, "$receiver");
        c.e.b.l.b(permissions, "permissions");
        c.e.b.l.b(closure, "closure");

        requestPermissions(new RxPermissions(receiver), (Context) receiver, permissions, true, closure);
    }

    // Applies the default showCancel value when its bit is set in mask
    public static void requestPermissions(RxPermissions receiver, Context context, String[] permissions, boolean showCancel, c.e.a.b_2 closure, int mask, Object marker) {
        if ((mask & 4) != 0) {
            showCancel = true;
        }
        requestPermissions(receiver, context, permissions, showCancel, closure);
    }

    /**
     * closure receives true once the request reports granted. It receives false only when the user
     * picks a button other than retry in the retry dialog.
     */
    public static final void requestPermissions(final RxPermissions receiver, final Context context, final String[] permissions, final boolean showCancel, final c.e.a.b_2<? super Boolean, s> closure) {
        c.e.b.l.b(receiver, "$receiver");
        c.e.b.l.b(context, "context");
        c.e.b.l.b(permissions, "permissions");
        c.e.b.l.b(closure, "closure");

        // Shows a dialog offering to request the permissions again
        final class RetryAction extends c.e.b.m implements c.e.a.a_2 {
            RetryAction() {
                super(0);
            }

            public final void show() {
                int[] buttons;
                // With showCancel false the first retry dialog offers only retry, so the user
                // cannot leave it without asking again.
                if (showCancel) {
                    buttons = new int[]{Resources2.string.retry, android.R.string.cancel};
                } else {
                    buttons = new int[]{Resources2.string.retry};
                }
                DialogHelper.createDialog(Resources2.string.app_name,
                        Resources2.string.message_failed_obtain_permissions, false,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    // Repeat attempts always pass showCancel true, so every dialog
                                    // after the first offers cancel.
                                    PermissionsKt.requestPermissions(receiver, context, permissions, true, closure);
                                } else {
                                    // Any button other than retry counts as a refusal.
                                    closure.a(false);
                                }
                            }
                        }, Arrays.copyOf(buttons, buttons.length)).show();
            }

            @Override
            public Object f_() {
                show();
                return s.a;
            }
        }
        final RetryAction retryAction = new RetryAction();
        // Arrays.copyOf passes a copy of the permissions as the varargs array.
        b.b.n<Boolean> observable = receiver.request(Arrays.copyOf(permissions, permissions.length)).b(b.b.a.b.a_2.a()).a(b.b.a.b.a_2.a());
        c.e.b.l.a(observable, "request(*permissions)\n  \u2026dSchedulers.mainThread())");

        final class OnResult extends c.e.b.m implements c.e.a.b_2 {
            OnResult() {
                super(1);
            }

            public final void onResult(Boolean granted) {
                c.e.b.l.a(granted, "granted");
                if (granted) {
                    closure.a(granted);
                } else {
                    retryAction.show();
                }
            }

            @Override
            public Object a(Object o) {
                onResult((Boolean) o);
                return s.a;
            }
        }
        c.e.a.b_2<Boolean, s> onNext = (c.e.a.b_2) new OnResult();

        // A failed request is treated like a denial and also shows the retry dialog.
        final class OnError extends c.e.b.m implements c.e.a.b_2 {
            OnError() {
                super(1);
            }

            public final void onError(Throwable it) {
                c.e.b.l.b(it, "it");
                retryAction.show();
            }

            @Override
            public Object a(Object o) {
                onError((Throwable) o);
                return s.a;
            }
        }
        b.b.h.c_2.a(observable, (c.e.a.b_2) new OnError(), null, onNext, 2, null);
    }
}
