/*
 * Turns a file object into a content URI by delegating to the content provider's companion
 * builder, after a null file has been rejected by the Kotlin null check.
 */
package fennevio.apps.image.recovery.di;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import fennevio.apps.image.recovery.content.FileObjectContentProvider;
import fennevio.apps.undelete.provider.UriResolver;
import fennevio.apps.undelete.storage.FileObject;

public final class FileObjectUriResolver implements UriResolver
{
  FileObjectUriResolver()
  {
  }

  @Override
  public Uri toUri(FileObject file)
  {
    Intrinsics.checkParameterIsNotNull(file, "file");
    Uri uri = FileObjectContentProvider.companion.buildContentUri(file);
    return uri;
  }

}
