/*
 * Stand-in for SuperToasts 2 (com.github.johnpersano.supertoasts.library.SuperActivityToast), which
 * no registry serves. Only the members the app calls. Like the library's, the toast is a view laid
 * over the activity's content at the bottom: a text and, for TYPE_BUTTON, a button whose click
 * hands the token to the listener. It is removed after its duration.
 */
package com.github.johnpersano.supertoasts.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SuperActivityToast {
    public static final int TYPE_STANDARD = 1;
    public static final int TYPE_BUTTON = 2;

    public interface OnButtonClickListener {
        void onClick(View view, Parcelable token);
    }

    private final Activity activity;
    private final int type;
    private CharSequence text = "";
    private CharSequence buttonText = "";
    private int duration = 2000;
    private String buttonTag;
    private Parcelable token;
    private OnButtonClickListener listener;
    private View view;

    private SuperActivityToast(Context context, int type) {
        this.activity = (Activity) context;
        this.type = type;
    }

    public static SuperActivityToast create(Context context, int type) {
        return new SuperActivityToast(context, type);
    }

    public SuperActivityToast setText(CharSequence text) {
        this.text = text;
        return this;
    }

    public SuperActivityToast setButtonText(CharSequence text) {
        this.buttonText = text;
        return this;
    }

    public SuperActivityToast setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * The frame argument is ignored here, whereas in SuperToasts setFrame chooses the toast's
     * frame style.
     */
    public SuperActivityToast setFrame(int frame) {
        return this;
    }

    public SuperActivityToast setOnButtonClickListener(String tag, Parcelable token, OnButtonClickListener listener) {
        this.buttonTag = tag;
        this.token = token;
        this.listener = listener;
        return this;
    }

    public void show() {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                LinearLayout toast = new LinearLayout(activity);
                toast.setOrientation(LinearLayout.HORIZONTAL);
                toast.setGravity(Gravity.CENTER_VERTICAL);
                toast.setBackgroundColor(0xE0323232);
                int pad = (int) (12 * activity.getResources().getDisplayMetrics().density);
                toast.setPadding(pad, pad, pad, pad);
                TextView message = new TextView(activity);
                message.setText(text);
                message.setTextColor(Color.WHITE);
                toast.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                if (type == TYPE_BUTTON) {
                    Button button = new Button(activity);
                    button.setText(buttonText);
                    button.setTag(buttonTag);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onClick(v, token);
                            }
                            dismiss();
                        }
                    });
                    toast.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                }
                view = toast;
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                content.addView(toast, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
                toast.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, duration);
            }
        };
        activity.runOnUiThread(show);
    }

    public void dismiss() {
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
