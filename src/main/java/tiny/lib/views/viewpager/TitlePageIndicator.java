/*
 * Draws up to three page titles from a ViewPager's adapter across three equal columns. The
 * previous page goes on the left, the current one in bold in the middle over a bar, and the next
 * on the right. setViewPager registers this view as the pager's page-change listener and reads the
 * current item. onPageSelected then updates currentPage and redraws, and all three callbacks are
 * passed on to the listener given to setOnPageChangeListener. Taps released in the outer columns
 * call setCurrentItem on the pager.
 */
package tiny.lib.views.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for ViewPagerIndicator's TitlePageIndicator (com.viewpagerindicator, shipped only as an
 * apklib): shows the pager's page titles (spans such as counters kept), the current one centred
 * and underlined, its neighbours at the sides; a tap on a side title turns to that page.
 */
public class TitlePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Screen density, used to turn the dp sizes below (15 for text, 16 for padding, 3 for the bar)
	 * into pixels.
	 */
	private final float density;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public TitlePageIndicator(Context context) {
		this(context, null);
	}

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		textPaint.setTextSize(15 * density);
		textPaint.setColor(Color.DKGRAY);
		linePaint.setColor(Color.DKGRAY);
	}

	public void setViewPager(ViewPager pager) {
		if (viewPager != null) {
			// Detaching from the previous pager stops it from calling back into this view once
			// another pager is set.
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = pager;
		pager.addOnPageChangeListener(this);
		currentPage = pager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height is one text line plus 16dp plus padding; at density 2 the 16dp adds 32
		// pixels. resolveSize lets an exact or tighter parent spec win, while the width always
		// takes the spec's size.
		int height = (int) (-textPaint.ascent() + textPaint.descent() + 16 * density) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		PagerAdapter adapter = viewPager != null ? viewPager.getAdapter() : null;
		if (adapter == null || adapter.getCount() == 0) {
			return;
		}
		int width = getWidth();
		// Each title gets a third of the width; at 720 pixels the columns start at 0, 240 and 480.
		int third = width / 3;
		// Only the current page and its two neighbours are drawn, and indices outside the adapter,
		// such as -1 on the first page, are skipped.
		for (int page = currentPage - 1; page <= currentPage + 1; page++) {
			if (page < 0 || page >= adapter.getCount()) {
				continue;
			}
			CharSequence title = adapter.getPageTitle(page);
			if (title == null) {
				title = "";
			}
			textPaint.setFakeBoldText(page == currentPage);
			// StaticLayout keeps the title's spans and wraps it, centred, within its column; a new
			// layout is built for each title on every draw.
			StaticLayout layout = new StaticLayout(title, textPaint, third, Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
			int top = (getHeight() - layout.getHeight()) / 2;
			// page - currentPage + 1 is 0, 1 or 2, so the previous page lands in the left column
			// and the next one in the right.
			int left = third * (page - currentPage + 1);
			canvas.save();
			canvas.translate(left, top);
			layout.draw(canvas);
			canvas.restore();
		}
		float lineHeight = 3 * density;
		// The bar spans only the middle column and is 3dp high along the bottom edge.
		canvas.drawRect(third, getHeight() - lineHeight, 2 * third, getHeight(), linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed so the whole gesture stays with this view, but only the release
		// acts.
		if (viewPager == null || event.getAction() != MotionEvent.ACTION_UP) {
			return true;
		}
		int third = getWidth() / 3;
		// A release left of the first third goes back a page and one right of the second third
		// goes forward, each only within the adapter's range; the middle column does nothing.
		if (event.getX() < third && currentPage > 0) {
			viewPager.setCurrentItem(currentPage - 1);
		} else if (event.getX() > 2 * third && viewPager.getAdapter() != null && currentPage < viewPager.getAdapter().getCount() - 1) {
			viewPager.setCurrentItem(currentPage + 1);
		}
		return true;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
