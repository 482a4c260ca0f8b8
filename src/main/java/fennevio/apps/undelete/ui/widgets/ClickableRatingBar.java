/*
 * A MaterialRatingBar that turns each finger lift into a click and forwards it to a replaceable
 * Kotlin callback. onTouchEvent calls performClick on ACTION_UP or ACTION_POINTER_UP, and
 * performClick invokes onClick only when getRating is at least 1. With allowZeroRating off,
 * setRating and getRating both floor the value at 1, so the callback then fires on every lift.
 */
package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.Unit;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public final class ClickableRatingBar extends MaterialRatingBar {
	public ClickableRatingBar(Context context) {
		super(context);
	}

	public ClickableRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableRatingBar(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public final Function1<View, Unit> getOnClick() {
		return (Function1<View, Unit>) this.onClick;
	}

	public final void setOnClick(Function1<? super View, Unit> onClick) {
		// Null is rejected with an exception, so onClick can be invoked later without a null
		// check.
		Intrinsics.checkParameterIsNotNull(onClick, "<set-?>");
		this.onClick = onClick;
	}

	public final boolean getAllowZeroRating() {
		return this.allowZeroRating;
	}

	public final void setAllowZeroRating(boolean allowZeroRating) {
		this.allowZeroRating = allowZeroRating;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = super.onTouchEvent(event);
		// A lift is reported as handled even when the base class did not handle it.
		if ((event != null && event.getActionMasked() == MotionEvent.ACTION_UP) || (event != null && event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)) {
			this.performClick();
			return true;
		}
		return handled;
	}

	@Override
	public void setRating(float rating) {
		if (this.allowZeroRating) {
			super.setRating(rating);
		} else {
			// When zero ratings are disallowed, the value is raised to at least 1 before it
			// is stored.
			super.setRating(RangesKt.coerceAtLeast(rating, (float) 1.0F));
		}
	}

	@Override
	public float getRating() {
		// The same floor of 1 is applied on read, so stored and reported values agree.
		return this.allowZeroRating ? super.getRating()
				: RangesKt.coerceAtLeast(super.getRating(), (float) 1.0F);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// Example: with allowZeroRating on and a rating of 0.0, the callback is skipped and false
		// is returned; a rating of 1.0 or more invokes it and returns true.
		if (this.getRating() >= (float) 1) {
			this.onClick.invoke(this);
			return true;
		}
		return false;
	}

	/**
	 * Starts as a callback that does nothing, so a bar with no listener set still accepts clicks.
	 */
	private Function1<? super View, Unit> onClick = (Function1) NoOpClickListener.INSTANCE;
	private boolean allowZeroRating = true;
}
