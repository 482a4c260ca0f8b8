/*
 * Shows a file preview as a bitmap. It hands the base preview flow a task that decodes the file
 * with the screen width and height as the target size, and then puts the decoded bitmap into its
 * image view. It also sets the loaded flag on that task, which makes the base class show the
 * file's metadata after the image is displayed.
 */
package fennevio.apps.undelete.ui.fragments.preview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlin.Unit;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.util.ImageUtils;
import fennevio.apps.undelete.util.StorageRegistry;

import tiny.lib.misc.annotation.ClassName;
import tiny.lib.misc.app.BindingKt;

@ClassName(name = "R.layout.preview_fragment_image")
public final class ImagePreviewFragment extends PreviewFragment {
	
	/**
	 * The image view is resolved through this delegate, using the first and only entry of
	 * propertyDelegates3 as its property.
	 */
	private final ReadOnlyProperty imageViewDelegate = BindingKt.bindDefault(this, null, 1, null);
	private ImageView getImageView() {return (ImageView) imageViewDelegate.getValue(this, propertyDelegates3[0]);}
	
	
	static final KProperty[] propertyDelegates3 = {(KProperty) Reflection.property1((new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ImagePreviewFragment.class), "imageView", "getImageView()Landroid/widget/ImageView;")))};

	
/**
 * Screen height in pixels from the display metrics, or 600 when the resources or metrics are null;
 * it is used as the decoding target height.
 */
private int getScreenHeight() {
	Resources resources = getResources();
	if(resources != null) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		if(metrics != null) 
			return metrics.heightPixels;
	}
	
	return 600;
}

/**
 * Same fallback rule as getScreenHeight, applied to the width.
 */
private int getScreenWidth() {
	Resources resources = getResources();
	if(resources != null) {
		DisplayMetrics metrics = resources.getDisplayMetrics();
		if(metrics != null)
			return metrics.widthPixels;
	}
	
	return 600;
}
	
	@Override
	protected void showFile(FileObject file) {
		Intrinsics.checkParameterIsNotNull(file, "file");

		loadPreview(file,
			new Function1<PreviewTask < Bitmap >, Unit>(){


				/** Applies the configuration to the given preview task. */
				@Override
					public Unit invoke(PreviewTask<Bitmap> receiver) {
					configure(receiver);
					return Unit.INSTANCE;
				}

				/** Makes the task decode the file as a bitmap and show it in the image view. */
				private void configure(PreviewTask<Bitmap> $receiver) {
					Intrinsics.checkParameterIsNotNull($receiver, "$receiver");

					// With this flag set, ShowPreviewAction calls showMetadata after the bitmap is
					// displayed.
					$receiver.setLoaded(true);
					$receiver.setLoader(new Function1<FileObject, Bitmap>(){

						@Override public final Bitmap invoke(FileObject it) {
							Intrinsics.checkParameterIsNotNull(it, "it");
							// Runs inside LoadPreviewTask, which loadPreview starts through
							// Async.doAsync. A null decode result throws NullPointerException,
							// which LoadPreviewTask catches and turns into the failure message.
							Bitmap result = ImageUtils.decodeAndResample3(StorageRegistry.Companion.getInstance().getAccessor(), it, ImagePreviewFragment.this.getScreenWidth(), ImagePreviewFragment.this.getScreenHeight());
							if (result == null)
								Intrinsics.throwNpe();
							return result;
						}
					});
					$receiver.setDisplay(new Function1<Bitmap, Unit>(){
						@Override public Unit invoke(Bitmap it) {
							showBitmap(it);
							return Unit.INSTANCE;
						}
						void showBitmap(Bitmap it) {
							Intrinsics.checkParameterIsNotNull(it, "it");
							ImagePreviewFragment.this.getImageView().setImageBitmap(it);
						}
					});

				}});

	}

}
