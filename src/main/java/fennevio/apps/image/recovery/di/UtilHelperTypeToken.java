package fennevio.apps.image.recovery.di;

import app.di.core.a_2;
import fennevio.apps.undelete.util.SyncListener;

/**
 * Typed SyncListener; ImageFileTypeProvider's RecoveryAnalytics is registered under it.
 */
public final class UtilHelperTypeToken extends a_2<SyncListener>
{
  UtilHelperTypeToken()
  {
  }
}
