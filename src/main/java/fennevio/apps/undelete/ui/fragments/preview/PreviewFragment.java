/*
 * Base fragment for file previews. onViewCreated picks the file from the saved state, the
 * arguments or the storage registry and hands it to the subclass's showFile, which calls
 * loadPreview with a closure that fills in a PreviewTask. loadPreview switches to the loading
 * state and runs LoadPreviewTask on the executor from PreferenceContext. The result or the failure
 * comes back through ShowPreviewAction or ShowFailureAction, which call display, showMetadata,
 * setLoading and showMessage.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.Delegates;
import kotlin.properties.ReadOnlyProperty;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;
import kotlin.Unit;

import fennevio.apps.undelete.config.res.Resources2.StringIds;
import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.LocalFileObject;
import fennevio.apps.undelete.util.StorageRegistry;

import java.util.Set;

import tiny.lib.async.Async;
import tiny.lib.misc.annotation.ClassName;
import tiny.lib.misc.app.BindingKt;
import tiny.lib.misc.app.ExKtFragment;
import tiny.lib.threads.PreferenceContext;

@ClassName(name = "R.layout.preview_fragment")
public abstract class PreviewFragment extends ExKtFragment {
	
	
	

/** Shows the progress indicator while loading, otherwise the preview frame and the metadata text. */
	protected final void setLoading(boolean loading) {
		// Loading also hides the metadata text. The false branch makes that text visible even if
		// showMetadata left it hidden, because ShowPreviewAction calls setLoading(false) after
		// showMetadata.
		if(loading) {
			getPreviewProgress().setVisibility(View.VISIBLE);
			getPreviewFrame().setVisibility(View.GONE);
			getNoPreviewText().setVisibility(View.GONE);
			getTextOverflow().setVisibility(View.GONE);

		}
			 else {
			getPreviewProgress().setVisibility(View.GONE);
			getPreviewFrame().setVisibility(View.VISIBLE);
			getNoPreviewText().setVisibility(View.GONE);
			getTextOverflow().setVisibility(View.VISIBLE);
		}
	}

	/** Shows the given message in place of the preview; 0 hides the message. */
	protected final void showMessage(int resId) {
		// Zero only hides the message and leaves the other views as they are; ShowPreviewAction
		// uses it this way to clear the message after a success. A non-zero id also hides the
		// progress and the frame, but not the metadata text.
		if (resId == 0) {
			getNoPreviewText().setVisibility(View.GONE);
		} else {
			getNoPreviewText().setVisibility(View.VISIBLE);
			getNoPreviewText().setText(resId);
			getPreviewProgress().setVisibility(View.GONE);
			getPreviewFrame().setVisibility(View.GONE);
		}
	}

	/**
	 * Each getter passes its own index into propertyDelegates: 0 is noPreviewText, 1 textOverflow,
	 * 2 previewProgress and 3 previewFrame. The array order must stay in step with these indices.
	 */
	private final ReadOnlyProperty noPreviewTextDelegate = BindingKt.bindDefault(this, null, 1, null);
	protected final TextView getNoPreviewText() {return (TextView) noPreviewTextDelegate.getValue(this, propertyDelegates[0]);}

	private final ReadOnlyProperty textOverflowDelegate = BindingKt.bindDefault(this, null, 1, null);
	protected final TextView getTextOverflow() {return (TextView) textOverflowDelegate.getValue(this, propertyDelegates[1]);}

	private final ReadOnlyProperty previewProgressDelegate = BindingKt.bindDefault(this, null, 1, null);
	protected final ProgressBar getPreviewProgress() {return (ProgressBar) previewProgressDelegate.getValue(this, propertyDelegates[2]);}

	private final ReadOnlyProperty previewFrameDelegate = BindingKt.bindDefault(this, null, 1, null);
	protected final ViewGroup getPreviewFrame() {return (ViewGroup) previewFrameDelegate.getValue(this, propertyDelegates[3]);}
	
	
	
	
	static final KProperty[] propertyDelegates = {(KProperty) Reflection.property1((new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreviewFragment.class), "noPreviewText", "getNoPreviewText()Landroid/widget/TextView;"))), (KProperty) Reflection.property1((new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreviewFragment.class), "textOverflow", "getTextOverflow()Landroid/widget/TextView;"))), (KProperty) Reflection.property1((new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreviewFragment.class), "previewProgress", "getPreviewProgress()Landroid/widget/ProgressBar;"))), (KProperty) Reflection.property1((new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreviewFragment.class), "previewFrame", "getPreviewFrame()Landroid/view/ViewGroup;")))};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Intrinsics.checkParameterIsNotNull(view, "view");
		
		super.onViewCreated(view, savedInstanceState);
		
		
		// -1 means no index. The saved state wins over the arguments, and the arguments are read
		// only when the saved state gave none.
		int index = (savedInstanceState != null) 
			?  savedInstanceState.getInt(StorageRegistry.Companion.getKey(), -1)
			:  -1;

		index = index == -1 ? getArguments() != null			
				?  getArguments().getInt(StorageRegistry.Companion.getKey(), -1)
				: -1
		: index;
		
		// An index is required even when a parcelable file is present, so a missing index always
		// ends with the failure message.
		if(index == -1) {
			showMessage(StringIds.no_preview_failed);
			return;
		}
			 
		// Files are resolved in this order: the generic_fo parcelable from the saved state, then
		// the one from the arguments, then the registry entry at index. For example, with no saved
		// state and arguments holding only index 3, fo becomes getFile(3).
		final LocalFileObject file = null != savedInstanceState
				? (LocalFileObject) savedInstanceState.getParcelable("generic_fo")
				: null;
				
		final LocalFileObject file2 = null != file
			? file
			: null != getArguments()
				? (LocalFileObject) getArguments().getParcelable("generic_fo")
				: null;
			
		FileObject fo = null != file2
			? (FileObject) file2
			: StorageRegistry.Companion.getInstance().getFile(index)
		;
		
		if(null == fo) {
			showMessage(StringIds.no_preview_failed);
			return;
		}
					
		showFile(fo);
	}

	/**
		 * Loads the specified file in the background and shows the result
		 * as configured by the given closure.
		 * @param preview A closure configuring the preview task.
		 */
		protected final <T> void loadPreview(FileObject file, Function1<? super PreviewTask<T>, Unit> preview) {
			Intrinsics.checkParameterIsNotNull(file, "file");
			Intrinsics.checkParameterIsNotNull(preview, "preview");

			// The closure fills in the task synchronously, before the background work starts, so
			// the loader is already set when LoadPreviewTask reads it.
			PreviewTask<T> previewTask = new PreviewTask<T>();
			preview.invoke(previewTask);

			 // On success ShowPreviewAction switches this back off; on failure showMessage hides
			 // the progress instead.
			 setLoading(true);
			 
			 
			  Async.doAsync(this, PreferenceContext.instance.getThreadPools().getExecutor(), new LoadPreviewTask(previewTask, file));
			              
		}
		
		/**
		 * Rebuilds the metadata text from scratch. The text is first cleared and hidden, then one
		 * "label: value" line is added per indexed key, with the label taken from the string
		 * resource given by getPropertyInt and a newline before every line but the first. Any key,
		 * indexed or not, makes the text visible; with no keys it stays hidden and empty.
		 */
		public final void showMetadata(FileObject file) {
			Intrinsics.checkParameterIsNotNull(file, "file");
			getTextOverflow().setVisibility(View.GONE);
			getTextOverflow().setText((CharSequence)null);
			Set<FileType.MetadataTag> keys = file.getProperties().keySet();			
			Intrinsics.checkExpressionValueIsNotNull(keys, "file.metaData.keys");
			boolean first = true;
			for (FileType.MetadataTag next : keys) {
				if(getTextOverflow().getVisibility() != View.VISIBLE)
					getTextOverflow().setVisibility(View.VISIBLE);

				if (next.indexed) {
					getTextOverflow().append((first ? "" : "\n") + getString(file.getProperties().getPropertyInt(next))+": "+file.getProperties().getProperty(next));
				
					first = false;
				}
			}
		}
	
	/**
	 * Called once from onViewCreated with the resolved file; implementations start loading through
	 * loadPreview.
	 */
	protected abstract void showFile(FileObject file);

		/**
		 * Configuration of a preview: how the file is loaded and how the
		 * result is displayed.
		 */
		protected static final class PreviewTask<R> {

			public PreviewTask() {}

			/** The closure that receives the loaded result. */
			public final Function1<R, Unit> getDisplay() {
				return (Function1<R, Unit>) display;
			}

			/** Whether the file's metadata is shown once the result was displayed. */
			public final boolean isLoaded() {
				return loaded;
			}

			/**
			 * Configure the loader part.
			 * @param closure Loader closure to set.
			 */
			public final void setLoader(Function1<? super FileObject, ? extends R> closure) {
				Intrinsics.checkParameterIsNotNull(closure, "closure");

				setLoad(closure);
			}

			/**
			 * Defaults to the shared NoOpConsumer, so a task without setDisplay discards its
			 * result.
			 */
			private Function1<? super R, Unit> display = (Function1) NoOpConsumer.INSTANCE;
			
			/**
			 * Configures the display part.
			 * @param closure Display closure to set.
			 */
			public final void setDisplay(Function1<? super R, Unit> closure) {
				Intrinsics.checkParameterIsNotNull(closure, "closure");
				this.display = closure;
			}

						
			public final void setLoaded(boolean loaded) {
				this.loaded = loaded;
			}

			private boolean loaded;
			
			/**
			 * Throws IllegalStateException if no loader was set, because the backing delegate is a
			 * notNull delegate.
			 */
			public final Function1<FileObject, R> getLoad() {
				return (Function1<FileObject, R>) this.loadDelegate.getValue(this, propertyDelegates[0]);
			}

			public final void setLoad(Function1<? super FileObject, ? extends R> loader) {
				Intrinsics.checkParameterIsNotNull(loader, "<set-?>");
				this.loadDelegate.setValue(this, propertyDelegates[0], loader);
			}

			private final ReadWriteProperty loadDelegate = Delegates.INSTANCE.notNull();
			
			
			/**
			 * The only entry, index 0, is the load property that getLoad and setLoad pass to the
			 * delegate.
			 */
			static final KProperty[] propertyDelegates = {(KProperty) Reflection.mutableProperty1((new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(PreviewTask.class), "load", "getLoad()Lkotlin/jvm/functions/Function1;")))};
		}
}
