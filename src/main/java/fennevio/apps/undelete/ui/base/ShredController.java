package fennevio.apps.undelete.ui.base;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.support.v7.view.ActionMode;
import android.widget.Toast;

import java.util.Collection;
import java.util.Random;

import fennevio.apps.undelete.core.resources.R;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.svc.ipc.FileSystemControl;
import fennevio.apps.undelete.util.StorageRegistry;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import tiny.lib.async.Diagnostics;
import tiny.lib.threads.DialogBuilders;
import tiny.lib.misc.ExFactory;
import tiny.lib.threads.PreferenceContext;

/**
 * Controller for shredding
 * 
 */
public interface ShredController extends AbortableShred
{
	/**
	 * Configure the abort flag, progress status, shredding, run on bg thread
	 */
	default void shredFiles(Collection<? extends FileObject> files, Function0<Unit> complete)
	{
		Logic.shredFiles(this, files, complete);
	}

	/**
	 * Display confirmation dialog, calls {@link #shredFiles(Collection, Function0)} on positive, can be cancelled
	 */
	default void confirmShred(Collection<? extends FileObject> files, Function0<Unit> complete)
	{
		Logic.confirmShred(this, files, complete);
	}

	/** True when no shred runs; otherwise asks whether to abort it and answers false. */
	default boolean hasNoPendingWork()
	{
		return Logic.confirmAbort(this);
	}

	/** Shreds files after the confirmation: confirmShred under the name the file list uses. */
	default void shred(Collection<? extends FileObject> files, Function0<Unit> complete)
	{
		confirmShred(files, complete);
	}

	/**
	 * Static implementations that ShredController implementations delegate to.
	 */
	public static final class Logic
	{
		/**
		 * Display confirmation dialog on the UI thread, calls {@link ShredController#shredFiles(Collection, Function0)} on a
		 * background thread on positive, ignore on cancel
		 */
		public static void confirmShred(final ShredController controller, final Collection<? extends FileObject> files, final Function0<Unit> complete)
		{
			final Function0<Unit> showConfirmDialog = new Function0<Unit>() {
				@Override
				public Unit invoke()
				{
					PreferenceContext.instance.getPreferences();
					final DialogBuilders.AlertBuilder ad = new DialogBuilders.AlertBuilder();

					ad.setCancelable(true);
					ad.setTitle(R.string.shredConfirmTitle);
					ad.setMessage(R.string.shredConfirmText);
					ad.setPositiveButton(R.string.yes, new Function1<DialogInterface, Unit>() {
						@Override
						public Unit invoke(DialogInterface __)
						{
							final Function0<Unit> shredAfterConfirm = new Function0<Unit>() {
								@Override
								public Unit invoke()
								{
									controller.shredFiles(files, complete);
									return Unit.INSTANCE;
								}
							};

							// shredFiles waits on a UI task, so it is started on a background
							// pool, not from this UI click handler.
							PreferenceContext.instance.getThreadPools().submitCached(shredAfterConfirm);

							return Unit.INSTANCE;
						}
					});
					ad.setNegativeText(R.string.no);
					ad.create().show();

					return Unit.INSTANCE;
				}
			};

			// The dialog is always built and shown on the UI thread, whatever thread the caller is
			// on.
			PreferenceContext.instance.getThreadPools().submitUi(showConfirmDialog);
		}

		public static void shredFiles(final ShredController controller, final Collection<? extends FileObject> files, final Function0<Unit> complete)
		{
			try
			{
				// With null or no files, nothing is shown, and complete is never called.
				if (files == null || files.isEmpty())
					return;

				// The abort flag is cleared before the controller is marked active, so an abort
				// from an earlier run cannot stop this one.
				controller.getAbortFlag().set(false);

				controller.setShredding(true);

				final Function0<Unit> showProgress = new Function0<Unit>() {
					@Override
					public Unit invoke()
					{
						ActionMode mode = controller.getActionMode();
						if (mode != null)
							mode.finish();

						// The progress view is added here and removed in finish. Adding it again
						// while it still has a parent would throw.
						controller.getProgress().addView(controller.getShredProgress().getView());
						controller.getShredProgress().setMax(files.size());
						// -1 puts the bar into its indeterminate state while the first file is
						// prepared.
						controller.getShredProgress().updateProgressTitleEta(-1, R.string.message_initializing,
								PreferenceContext.instance.getString(R.string.restore_files_progress, 1, files.size()));
						return Unit.INSTANCE;
					}
				};

				// Wait until the progress display is shown
				PreferenceContext.instance.getThreadPools().submitUi(showProgress).get();

				final Ref.BooleanRef completed = new Ref.BooleanRef();
				// Stays true unless an abort or a failed overwrite is seen during the loop.
				completed.element = true;

				final Random random = new Random();

				controller.getAnalyticsTracker().onErrorCode(files.size());

				int i = 0;
				for (final FileObject file : files)
				{
					// Guards the int index against wrapping past Integer.MAX_VALUE.
					if (i < 0)
						throw new ArithmeticException("Index overflow has happened.");

					// After an abort, the remaining files are skipped but still counted, and the
					// run is reported as incomplete.
					if (controller.getAbortFlag().get())
					{
						completed.element = false;

					} else
					{
						// A final copy is needed because the UI task captures the index.
						final int fi = i;

						final Function0<Unit> showFileProgress = new Function0<Unit>() {
							@Override
							public Unit invoke()
							{
								try
								{
									controller.getShredProgress().updateProgressStatusEta(fi,
											PreferenceContext.instance.getString(R.string.shredding_file, file.getFileName()),
											PreferenceContext.instance.getString(R.string.restore_files_progress, fi + 1, files.size()));
								} catch (Exception e)
								{
									Diagnostics.error(controller, "Error", e);
								}

								return Unit.INSTANCE;
							}
						};

						// The UI update is not waited on, so shredding continues while it is
						// drawn.
						PreferenceContext.instance.getThreadPools().submitUi(showFileProgress);

						file.setRestorable(false);

						// Only files with inode 0 get overwritten. Every other file is only
						// marked.
						if (file.getInode() == 0)
							try
							{
								FileSystemControl accessor = StorageRegistry.instance.accessorOf(file);
								// The file's first block: where its data starts on the volume.
								long id = file.createAdvancer().blockAt(0L);
								// The buffer matches the block size, and each of the three
								// passes writes fresh random bytes to the same block.
								byte[] data = new byte[accessor.getBlockSize()];

								// Overwrite the same block three times with random data
								for (int p = 0; p < 3; ++p)
								{
									random.nextBytes(data);
									if (!accessor.writeBlock(id, data))
										throw new java.io.IOException("Block " + id + " not written");
								}

								accessor.flush();
								// Adds a fixed 200 ms pause after each overwritten file.
								SystemClock.sleep(200);

							} catch (Exception e)
							{
								// A failure on one file is logged and the loop goes on, and the
								// run no longer counts as completed.
								Diagnostics.error(controller, "Error", e);
								completed.element = false;
							}
					}

					++i;
				}

				final Function0<Unit> finishShred = new Function0<Unit>() {
					@Override
					public Unit invoke()
					{
						PreferenceContext.instance.getThreadPools();

						final Runnable finish = new Runnable() {
							@Override
							public void run()
							{
								if (completed.element)
									Toast.makeText(PreferenceContext.instance, PreferenceContext.instance.getString(R.string.toast_text_shred_complete),
											Toast.LENGTH_LONG).show();

								// Removing the view, clearing the aborting state and calling
								// complete happen on every non-empty run, even after an abort.
								controller.getProgress().removeView(controller.getShredProgress().getView());
								controller.setShredding(false);
								complete.invoke();
							}
						};

						// Run on the UI thread, directly when already on it
						if (Thread.currentThread() == ExFactory.getUiThread())
							finish.run();
						else
							ExFactory.post(finish);

						return Unit.INSTANCE;
					}
				};

				StorageRegistry.instance.getAsyncThreads().submitCached(finishShred);
			} catch (Throwable t)
			{
				// Checked exceptions, such as those from waiting on the UI future, are rethrown
				// unchanged without being declared.
				throw sneakyThrow(t);
			}
		}

		public static boolean confirmAbort(ShredController controller)
		{
			return AbortableShred.AbortShredHelper.confirmAbort(controller);
		}

		/**
		 * Rethrows any throwable without wrapping it
		 */
		@SuppressWarnings("unchecked")
		private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
		{
			// The unchecked cast is erased at runtime, so the original throwable propagates as it
			// is.
			throw (T) thrown;
		}
	}
}
