/*
 * Drives one progress panel, made of a progress bar, three text views and an ETA estimate, and
 * mirrors the same progress and text into any notification builders that were supplied. Every
 * write to a widget goes through a channel registered on one handler, and each channel applies its
 * value to one widget. The text and progress go straight into the builders. The update methods
 * call setProgress, then the percent text, then title, status or ETA, and setVisible(true) last.
 * Reads such as getMax, getProgress and isIndeterminate query the progress bar itself.
 */
package fennevio.apps.undelete.ui.base;

import android.content.ContextWrapper;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import fennevio.apps.undelete.core.resources.R;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import tiny.lib.threads.PreferenceContext;
import tiny.lib.threads.ThreadPools;
import tiny.lib.threads.ThreadPools.LooperHandler;
import tiny.lib.threads.ThreadPools.LooperHandler.HandlerChannel;

/**
 * Class to display progress and ETA
 * 
 */
public final class ProgressNotifier extends ContextWrapper
{
	/**
	 * Notification builders that mirror the panel; when null, only the views are updated.
	 */
	private Iterable<? extends NotificationCompat.Builder> builders;

	private final View view;

	private final ProgressBar progressBar;

	private final TextView statusText;
	private final TextView progressText;
	private final TextView etaText;

	/**
	 * Reusable buffer that formatEta hands to DateUtils.formatElapsedTime.
	 */
	private final StringBuilder builder;

	/**
	 * All seven channels below register on this one handler.
	 */
	private final LooperHandler handler = ThreadPools.createHandler$default(PreferenceContext.instance.getThreadPools(), (Looper) null, 1, null);

	private final HandlerChannel<Integer> progressChannel;
	private final HandlerChannel<Integer> maxChannel;
	private final HandlerChannel<Boolean> indeterminateChannel;
	private final HandlerChannel<CharSequence> statusChannel;
	private final HandlerChannel<CharSequence> titleChannel;
	private final HandlerChannel<CharSequence> etaChannel;
	private final HandlerChannel<Boolean> visibilityChannel;

	public View getView()
	{
		return this.view;
	}

	public ProgressNotifier(@NonNull View view, Iterable<? extends NotificationCompat.Builder> b)
	{
		// getString and the other resource lookups resolve through the view's application context,
		// which this wrapper delegates to.
		super(view.getContext().getApplicationContext());
		this.view = view;
		this.builders = b;

		progressBar = (ProgressBar) getView().findViewById(R.id.statusProgress);
		statusText = (TextView) getView().findViewById(R.id.statusText);
		progressText = (TextView) getView().findViewById(R.id.progressText);
		etaText = (TextView) getView().findViewById(R.id.etaText);
		builder = new StringBuilder();

		// Each registration binds a callback that writes the value it is sent into one widget.
		progressChannel = LooperHandler.register$default(handler, 0, new Function1<Integer, Unit>() {
			@Override
			public Unit invoke(Integer value)
			{
				progressBar.setProgress(value);
				return Unit.INSTANCE;
			}
		}, 1, null);

		maxChannel = LooperHandler.register$default(handler, 0, new Function1<Integer, Unit>() {
			@Override
			public Unit invoke(Integer value)
			{
				progressBar.setMax(value);
				return Unit.INSTANCE;
			}
		}, 1, null);

		indeterminateChannel = LooperHandler.register$default(handler, 0, new Function1<Boolean, Unit>() {
			@Override
			public Unit invoke(Boolean value)
			{
				progressBar.setIndeterminate(value);
				return Unit.INSTANCE;
			}
		}, 1, null);

		statusChannel = LooperHandler.register$default(handler, 0, new Function1<CharSequence, Unit>() {
			@Override
			public Unit invoke(CharSequence text)
			{
				statusText.setText(text);
				return Unit.INSTANCE;
			}
		}, 1, null);

		titleChannel = LooperHandler.register$default(handler, 0, new Function1<CharSequence, Unit>() {
			@Override
			public Unit invoke(CharSequence text)
			{
				progressText.setText(text);
				return Unit.INSTANCE;
			}
		}, 1, null);

		etaChannel = LooperHandler.register$default(handler, 0, new Function1<CharSequence, Unit>() {
			@Override
			public Unit invoke(CharSequence text)
			{
				etaText.setText(text);
				return Unit.INSTANCE;
			}
		}, 1, null);

		visibilityChannel = LooperHandler.register$default(handler, 0, new Function1<Boolean, Unit>() {
			@Override
			public Unit invoke(Boolean text)
			{
				// Visibility is changed only when it differs from the current state; false maps to
				// GONE, so the panel also gives up its layout space.
				if (isViewVisible() != text)
					getView().setVisibility(text ? View.VISIBLE : View.GONE);
				return Unit.INSTANCE;
			}
		}, 1, null);

		// A negative ETA makes getEtaMillis report -1, so formatEta shows the calculating text
		// until timing begins.
		eta = -1L;
	}

	public ProgressNotifier(View view, Iterable builders, int mask, DefaultConstructorMarker marker)
	{
		// When bit 2 of mask is set, the builders argument is ignored and null is used, so
		// notifications are left untouched.
		this(view, (mask & 2) != 0 ? null : builders);
	}

	/**
	 * @param builders
	 *            the builders to set
	 */
	public void setBuilders(Iterable<? extends NotificationCompat.Builder> builders)
	{
		this.builders = builders;
	}

	/**
	 * @return the progressBar
	 */
	public ProgressBar getProgressBar()
	{
		return progressBar;
	}

	/**
	 * @return the statusText
	 */
	public TextView getStatusText()
	{
		return statusText;
	}

	/**
	 * @return the progressText
	 */
	public TextView getProgressText()
	{
		return progressText;
	}

	/**
	 * @return the etaText
	 */
	public TextView getEtaText()
	{
		return etaText;
	}

	/**
	 * Set status
	 */
	public void setStatus(CharSequence text)
	{
		// Status text goes to etaText and to each builder's content text; updateEta also writes
		// through here, so an ETA replaces the last status.
		etaChannel.send(text);

		if (builders != null)
			for (NotificationCompat.Builder b : builders)
				b.setContentText(text);

	}

	/**
	 * Set status
	 */
	public void setStatusResource(int resId)
	{
		setStatus(getString(resId));
	}

	/**
	 * Set title
	 */
	public void setTitle(CharSequence text)
	{
		// Title text goes to statusText and to each builder's content title.
		statusChannel.send(text);

		if (builders != null)
			for (NotificationCompat.Builder b : builders)
				b.setContentTitle(text);
	}

	/**
	 * Set title
	 */
	public void setTitleResource(int resId)
	{
		setTitle(getString(resId));
	}

	/**
	 * Set progress info by int value
	 */
	public void setPercentInfo(int progress)
	{
		// With a max of 100 the raw value already is a percent and is shown as an integer; any
		// other max is scaled by setPercentValue.
		if (getMax() == 100)
		{
			// Negative progress, as used for indeterminate mode, shows as 0.
			if (progress < 0)
			{
				final CharSequence text = getString(R.string.status_percents_int, String.valueOf(0));
				titleChannel.send(text);

				if (builders != null)
					for (NotificationCompat.Builder b : builders)
						b.setContentInfo(text);
				return;
			} else
			{
				final CharSequence text = getString(R.string.status_percents_int, String.valueOf(progress));
				titleChannel.send(text);

				if (builders != null)
					for (NotificationCompat.Builder b : builders)
						b.setContentInfo(text);

				return;
			}

		} else
		{
			// Update the %
			setPercentValue((float) progress);
		}
	}

	/**
	 * Set progress info by float value
	 */
	public void setPercentValue(float progress)
	{
		if (progress < 0)
		{
			final CharSequence text = getString(R.string.status_percents_float, 0.0f);
			titleChannel.send(text);

			if (builders != null)
				for (NotificationCompat.Builder b : builders)
					b.setContentInfo(text);
			return;

		} else
		{
			// Update the %
			final float percent = progress / getMax() * 100;

			// Float division scales the value to a percent: progress 100 with max 400 gives 100 /
			// 400 * 100 = 25.0.
			final CharSequence text = getString(R.string.status_percents_float, percent);
			titleChannel.send(text);

			if (builders != null)
				for (NotificationCompat.Builder b : builders)
					b.setContentInfo(text);
		}
	}

	/**
	 * @return if visible
	 */
	public boolean isViewVisible()
	{
		return getView().getVisibility() == View.VISIBLE;
	}

	/**
	 * Set visible or not, will only call on change
	 */
	public void setVisible(boolean visible)
	{
		visibilityChannel.send(visible);
	}

	/**
	 * @return the indeterminate
	 */
	public boolean isIndeterminate()
	{
		return progressBar.isIndeterminate();
	}

	/**
	 * @param indeterminate
	 *            the indeterminate to set
	 */
	public void setIndeterminate(boolean indeterminate)
	{
		indeterminateChannel.send(indeterminate);
	}

	/**
	 * @return the max
	 */
	public int getMax()
	{
		return progressBar.getMax();
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(int max)
	{
		maxChannel.send(max);
	}

	private long eta;
	private long startTime;
	private long pauseTime;

	/**
	 * @return eta
	 */
	public long getEtaMillis()
	{
		// A zero or negative ETA both mean it is not yet known, and both come back as -1.
		return eta <= 0 ? -1 : eta;
	}

	/**
	 * Pause ETA
	 */
	public void pause()
	{
		// Records when the pause began, so resume can move the start time forward by the paused
		// span.
		pauseTime = SystemClock.elapsedRealtime();
	}

	/**
	 * Resume ETA
	 */
	public void resume()
	{
		if (startTime != 0)
		{
			// Shifting startTime by the pause length keeps paused time out of the ETA: started at
			// 1000 ms, paused at 5000, resumed at 8000 gives startTime 4000. When startTime is 0,
			// timing has not begun and nothing is shifted.
			startTime = startTime + (SystemClock.elapsedRealtime() - pauseTime);
		}
	}

	/**
	 * @return formatted ETA
	 */
	public CharSequence formatEta()
	{
		if (getEtaMillis() >= 0)
		{
			// Milliseconds become whole seconds for formatElapsedTime, so an ETA of 30000 ms shows
			// as 00:30.
			return DateUtils.formatElapsedTime(builder, getEtaMillis() / 1000L);
		}

		return getString(R.string.calculating);
	}

	/**
	 * Set status
	 * 
	 * @param args
	 */
	public void setStatusFormat(int resId, Object... args)
	{
		setStatus(getString(resId, args));
	}

	/**
	 * Update {@link #eta} display
	 */
	public void updateEta()
	{
		// Puts the formatted ETA, or the calculating text, into the eta string and shows the
		// result as the status.
		setStatus(getString(R.string.eta, formatEta()));
	}

	/**
	 * @return set progress
	 */
	public int getProgress()
	{
		// An indeterminate bar reports -1, the same value that setProgress takes as its
		// indeterminate marker.
		return progressBar.isIndeterminate() ? -1 : progressBar.getProgress();
	}

	/**
	 * @param progress
	 *            set progress
	 */
	public void setProgress(int progress)
	{
		// Any negative value switches the bar to indeterminate mode, but only -1 takes the reset
		// path below.
		setIndeterminate(progress < 0);

		if (progress == -1)
		{
			// Indeterminate
			progressChannel.send(0);

			if (builders != null)
				for (NotificationCompat.Builder b : builders)
					b.setProgress((int) progressBar.getMax(), 0, isIndeterminate());

			// Clearing startTime makes the next determinate value restart ETA timing.
			startTime = 0;
			return;
		}

		// An unchanged value returns early, which skips both the ETA update and the builder
		// refresh.
		if (progress == getProgress())
		{
			return;
		}

		// Timing restarts at the first value after a reset or at 0, which also keeps 0 out of the
		// divisor. Otherwise the ETA is the remaining units times the average time per unit: max
		// 100 and progress 25 after 10000 ms give 75 * 10000 / 25 = 30000 ms.
		if (startTime == 0 || progress == 0)
		{
			startTime = SystemClock.elapsedRealtime();
			eta = -1L;

		} else
		{
			// Calculate the ETA
			eta = Math.round((double) (getMax() - progress) * (SystemClock.elapsedRealtime() - startTime) / progress);
		}

		// Update progress
		progressChannel.send(progress);

		if (builders != null)
			for (NotificationCompat.Builder b : builders)
				b.setProgress((int) progressBar.getMax(), progress, isIndeterminate());

	}

	/**
	 * Update the display
	 * 
	 * @param addEta
	 */
	public void updateProgress(int progress, boolean addEta)
	{
		// setProgress computes the ETA before updateEta formats it, so the text reflects this
		// value; the view is shown last.
		setProgress(progress);
		setPercentInfo(progress);

		if (addEta)
			updateEta();

		setVisible(true);
	}

	/**
	 * Update the display
	 * 
	 * @param addEta
	 */
	public void updateProgressStatus(int progress, @NonNull CharSequence text, boolean addEta)
	{
		setProgress(progress);
		setPercentInfo(progress);
		setTitle(text);

		if (addEta)
			updateEta();

		setVisible(true);
	}

	/**
	 * Update the display
	 * 
	 * @param addEta
	 */
	public void updateProgressTitle(int progress, int title, boolean addEta)
	{
		setProgress(progress);
		setPercentInfo(progress);
		setTitleResource(title);

		if (addEta)
			updateEta();

		setVisible(true);
	}

	/**
	 * Update the display
	 */
	public void updateProgressTitleEta(int progress, int title, @NonNull CharSequence eta)
	{
		setProgress(progress);
		setPercentInfo(progress);
		setTitleResource(title);
		// The given ETA text replaces the status directly, and the computed estimate is not used.
		setStatus(eta);

		setVisible(true);
	}

	/**
	 * Update the display
	 * 
	 * @param progress
	 * @param status
	 *            text
	 * @param eta
	 *            text
	 */
	public void updateProgressStatusEta(int progress, @NonNull CharSequence status, @NonNull CharSequence eta)
	{
		setProgress(progress);
		setPercentInfo(progress);
		setTitle(status);
		setStatus(eta);

		setVisible(true);
	}

	/**
	 * Update the display
	 */
	public void updateProgressTitleStatus(int progress, int title, int status)
	{
		setProgress(progress);
		setPercentInfo(progress);
		setTitleResource(title);
		setStatusResource(status);
		setVisible(true);
	}

	/**
	 * Update the display
	 * 
	 * @param addEta
	 */
	public void updateProgressFloat(float progress, boolean addEta)
	{
		// The bar and the ETA take the truncated int, so 12.7 becomes 12, while the percent text
		// uses the full float value.
		setProgress((int) progress);
		setPercentValue(progress);

		if (addEta)
			updateEta();

		setVisible(true);
	}

	/**
	 * Update the display
	 * 
	 * @param addEta
	 */
	public void updateProgressFloatStatus(float progress, @NonNull CharSequence text, boolean addEta)
	{
		setProgress((int) progress);
		setPercentValue(progress);
		setTitle(text);

		if (addEta)
			updateEta();

		setVisible(true);

	}

	/**
	 * Update the display
	 */
	public void updateProgressFloatStatusEta(float progress, @NonNull CharSequence status, @NonNull CharSequence eta)
	{
		setProgress((int) progress);
		setPercentValue(progress);
		setTitle(status);
		setStatus(eta);

		setVisible(true);
	}

}
