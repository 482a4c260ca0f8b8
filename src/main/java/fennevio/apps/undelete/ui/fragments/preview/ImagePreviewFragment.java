package fennevio.apps.undelete.ui.fragments.preview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import c.e.a.b_2;
import c.e.b.l;
import c.e.b.u;
import c.e.b.w;
import c.f.c_2;
import c.h.KProperty;
import c.s;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.util.ImageUtils;
import fennevio.apps.undelete.util.StorageRegistry;

import tiny.lib.misc.annotation.ClassName;
import tiny.lib.misc.app.BindingKt;

@ClassName(name = "R.layout.preview_fragment_image")
public final class ImagePreviewFragment extends PreviewFragment {
	
	private final c_2 imageViewDelegate = BindingKt.bindDefault(this, null, 1, null);
	private ImageView getImageView() {return (ImageView) imageViewDelegate.a(this, propertyDelegates3[0]);}
	
	
	static final KProperty[] propertyDelegates3 = {(KProperty) w.a((new u(w.a(ImagePreviewFragment.class), "imageView", "getImageView()Landroid/widget/ImageView;")))};

	
/**
 * Screen height in pixels, passed to the decoder as the target height; 600 is used when resources
 * or display metrics are unavailable.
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
 * Screen width in pixels, passed to the decoder as the target width; 600 is used when resources or
 * display metrics are unavailable.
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
		l.b(file, "file");

		loadPreview(file,
			new b_2<PreviewTask < Bitmap >, s>(){


				/** Applies the configuration to the given preview task. */
				@Override
					public s a(PreviewTask<Bitmap> receiver) {
					configure(receiver);
					return s.a;
				}

				/** Makes the task decode the file as a bitmap and show it in the image view. */
				private void configure(PreviewTask<Bitmap> $receiver) {
					l.b($receiver, "$receiver");

					// With this set, ShowPreviewAction shows the file's metadata after the bitmap
					// has been displayed.
					$receiver.setLoaded(true);
					$receiver.setLoader(new b_2<FileObject, Bitmap>(){

						// Runs on the background thread started by LoadPreviewTask, so it must not
						// touch views.
						@Override public final Bitmap a(FileObject it) {
							l.b(it, "it");
							Bitmap result = ImageUtils.decodeAndResample(StorageRegistry.Companion.getInstance().getAccessor(), it, ImagePreviewFragment.this.getScreenWidth(), ImagePreviewFragment.this.getScreenHeight());
							if (result == null)
								l.a();
							return result;
						}
					});
					$receiver.setDisplay(new b_2<Bitmap, s>(){
						// Runs on the UI thread through ShowPreviewAction, so the image view can
						// be updated here.
						@Override public s a(Bitmap it) {
							showBitmap(it);
							return s.a;
						}
						void showBitmap(Bitmap it) {
							l.b(it, "it");
							ImagePreviewFragment.this.getImageView().setImageBitmap(it);
						}
					});

				}});

	}

}
