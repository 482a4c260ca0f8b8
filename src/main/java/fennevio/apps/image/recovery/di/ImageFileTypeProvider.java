/*
 * Shared no-argument function that returns the existing RecoveryAnalytics.INSTANCE rather than
 * creating an object; the module registers it under UtilHelperTypeToken, whose type argument is
 * SyncListener.
 */
package fennevio.apps.image.recovery.di;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import fennevio.apps.image.recovery.analytics.RecoveryAnalytics;

final class ImageFileTypeProvider extends Lambda implements Function0
{
  public static final ImageFileTypeProvider INSTANCE;

  public final RecoveryAnalytics create()
  {
    RecoveryAnalytics analytics = RecoveryAnalytics.INSTANCE;
    return analytics;
  }

  @Override
  public Object invoke()
  {
    return this.create();
  }

  ImageFileTypeProvider()
  {
    super(0);
  }

  static
  {
    ImageFileTypeProvider instance = new ImageFileTypeProvider();
    INSTANCE = instance;
  }
}
