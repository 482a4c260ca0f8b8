package fennevio.apps.undelete.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import c.e.a.b_2;
import c.e.b.l;
import c.g.d_2;
import c.s;

import me.zhanghai.android.a.c_2;

/**
 * A rating bar that treats lifting a finger as a click and passes the click to onClick once a
 * rating is set.
 */
public final class ClickableRatingBar extends c_2 {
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

	public final b_2<View, s> getOnClick() {
		return (b_2<View, s>) this.onClick;
	}

	public final void setOnClick(b_2<? super View, s> onClick) {
		l.b(onClick, "<set-?>");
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
		// Any lifted finger, including a secondary one, counts as a click, and the event is then
		// always reported as handled.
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
			// When zero ratings are disallowed, the value is passed through d_2.a with 1 before it
			// is stored.
			super.setRating(d_2.a(rating, (float) 1.0F));
		}
	}

	@Override
	public float getRating() {
		// The same d_2.a pass is applied on read, so stored and reported values agree.
		return this.allowZeroRating ? super.getRating()
				: d_2.a(super.getRating(), (float) 1.0F);
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// The listener runs only for a rating of at least 1. Otherwise the click is reported as
		// unhandled.
		if (this.getRating() >= (float) 1) {
			this.onClick.a(this);
			return true;
		}
		return false;
	}

	/**
	 * Starts with the shared NoOpClickListener, so a bar with no listener set still has one to
	 * call.
	 */
	private b_2<? super View, s> onClick = (b_2) NoOpClickListener.INSTANCE;
	private boolean allowZeroRating = true;
}
