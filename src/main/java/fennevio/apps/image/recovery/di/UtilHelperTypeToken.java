/*
 * Type token for SyncListener, under which the module registers the shared RecoveryAnalytics
 * object.
 */
package fennevio.apps.image.recovery.di;

import app.di.core.reflect.TypeReference;
import fennevio.apps.undelete.util.SyncListener;

public final class UtilHelperTypeToken extends TypeReference<SyncListener>
{
  UtilHelperTypeToken()
  {
  }
}
