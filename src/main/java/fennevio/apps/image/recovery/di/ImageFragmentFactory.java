/*
 * Picks a preview fragment for a file: a file whose type category is 1 gets a new
 * ImagePreviewFragment, and every other category gets null.
 */
package fennevio.apps.image.recovery.di;

import android.support.v4.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

import fennevio.apps.undelete.storage.FileObject;
import fennevio.apps.undelete.ui.base.StorageFragmentFactory;
import fennevio.apps.undelete.ui.fragments.preview.ImagePreviewFragment;

public final class ImageFragmentFactory implements StorageFragmentFactory
{
  ImageFragmentFactory()
  {
  }

  @Override
  public Fragment create(FileObject sFile)
  {
    // A null file fails here, before its type is read.
    Intrinsics.checkParameterIsNotNull(sFile, "sFile");
    Fragment fragment = sFile.getFileType().category == 1 ? (Fragment) (new ImagePreviewFragment()) : null;
    return fragment;
  }

}
