/*
 * attach passes this module and the target scope to Submodule.Installer, and configure binds each
 * type token to a provider function in that scope. Each provider captures the application context
 * or the scope, and configure only creates these provider objects without running them, so no
 * service is built while configuring. Every binding is a singleton except the file object loader,
 * which is bound as a factory. The AdMob-backed ads manager reads the license through a lazily
 * resolved preferences lookup, and the static propertyDelegates array supplies that provider's
 * property descriptor.
 */
package fennevio.apps.image.recovery.di;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import app.di.core.reflect.TypeReference;
import app.di.core.Submodule;
import app.di.core.Scope;
import app.di.core.TypeToken;

import fennevio.apps.image.recovery.RecoveryPreferences;
import fennevio.apps.undelete.storage.FileType;
import fennevio.apps.undelete.storage.deep.analyzers.BmpAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.FileAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.GifAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.ImageAnalyzer;
import fennevio.apps.undelete.storage.deep.analyzers.PngAnalyzer;
import fennevio.apps.undelete.ui.items.BaseFileObjectLoader;
import fennevio.apps.undelete.util.AnalyzerFactory;
import fennevio.apps.undelete.util.ThumbnailProvider;
import fennevio.apps.undelete.util.ads.AdsConfigProvider;
import fennevio.apps.undelete.util.ads.AdsManager;
import fennevio.apps.undelete.util.ads.admob.AdMobProvider2;

import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Registers the image recovery app's dependencies in the injection scope.
 */
public final class ImageRecoveryModule implements Submodule
{
  // Reflection metadata for the local delegated "prefs" property.
  static final KProperty[] propertyDelegates;

  /**
   * Holds one descriptor for a local property named prefs; element 0 is passed to
   * LicensedAdsConfigProvider, which stores it alongside the lazy settings.
   */
  static
  {
    final KProperty[] delegates = new KProperty[]{(KProperty) Reflection.property0(new PropertyReference0Impl(Reflection
            .getOrCreateKotlinClass(ImageRecoveryModule.class), "prefs", "<v#0>"))};
    propertyDelegates = delegates;
  }

  private final Context appContext;
  /**
   * Fully qualified names of ImageAnalyzer, PngAnalyzer, GifAnalyzer and BmpAnalyzer, in that
   * order, computed once in the constructor.
   */
  private final String[] analyzerClassNames;

  /**
   * Every caller receives this same array, including the analyzer factory's getSupportedTypes.
   */
  public final String[] getAnalyzerClassNames()
  {
    return analyzerClassNames;
  }

  /**
   * The context is kept for all the providers created in configure, which capture it through the
   * enclosing instance.
   */
  public ImageRecoveryModule(Context context)
  {
    Intrinsics.checkParameterIsNotNull(context, "context");
    this.appContext = context;
    this.analyzerClassNames = (String[]) (new String[]{ImageAnalyzer.class.getName(), PngAnalyzer.class.getName(), GifAnalyzer.class
            .getName(), BmpAnalyzer.class.getName()});
  }

  @Override
  public void attach(Scope intoScope)
  {
    Intrinsics.checkParameterIsNotNull(intoScope, "intoScope");
    Submodule.Installer.install((Submodule) this, intoScope);
  }

  @Override
  public void configure(final Scope $receiver)
  {
    Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
    // Builds Picasso from the module's context with a ThumbnailProvider added as a request
    // handler; because the binding is a singleton, one built instance is shared.
    final class PicassoProvider extends Lambda implements Function0
    {
      public final Picasso create()
      {
        Picasso picasso = (new Picasso.Builder(ImageRecoveryModule.this.appContext)).addRequestHandler(new ThumbnailProvider()).build();
        Intrinsics.checkExpressionValueIsNotNull(picasso, "Picasso.Builder(context)\u2026RequestHandler()).build()");
        return picasso;
      }

      @Override
      public Object invoke()
      {
        return this.create();
      }

      PicassoProvider()
      {
        super(0);
      }
    }

    Function0 provider = (Function0) (new PicassoProvider());
    $receiver.registerSingleton((TypeToken) (TypeReference) (new PicassoTypeToken()), provider);
    // RecoveryPreferences is bound under PrefsTypeToken, whose type argument is IAppPreferences,
    // and the lazy lookups in PrefsLazyInitializer and LazyFirstProvider resolve tokens with that
    // same type argument.
    final class RecoveryPreferencesProvider extends Lambda implements Function0
    {
      public final RecoveryPreferences create()
      {
        return new RecoveryPreferences(ImageRecoveryModule.this.appContext);
      }

      @Override
      public Object invoke()
      {
        return this.create();
      }

      RecoveryPreferencesProvider()
      {
        super(0);
      }
    }

    provider = (Function0) (new RecoveryPreferencesProvider());
    $receiver.registerSingleton((TypeToken) (TypeReference) (new PrefsTypeToken()), provider);
    // This ads manager gets DisabledAdsConfigProvider and an empty provider list and is bound
    // under AdsTypeToken, while the AdMob-backed one is bound under AdsManagerTypeToken with the
    // same AdsManager type argument.
    final class AdsManagerProvider extends Lambda implements Function0
    {
      public final AdsManager create()
      {
        return new AdsManager(ImageRecoveryModule.this.appContext, (AdsConfigProvider) (new DisabledAdsConfigProvider()), CollectionsKt.emptyList());
      }

      @Override
      public Object invoke()
      {
        return this.create();
      }

      AdsManagerProvider()
      {
        super(0);
      }
    }

    provider = (Function0) (new AdsManagerProvider());
    $receiver.registerSingleton((TypeToken) (TypeReference) (new AdsTypeToken()), provider);
    // FirebaseAnalytics.getInstance returns the library's shared instance for the given context.
    final class FirebaseAnalyticsProvider extends Lambda implements Function0
    {
      public final FirebaseAnalytics create()
      {
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(ImageRecoveryModule.this.appContext);
        return analytics;
      }

      @Override
      public Object invoke()
      {
        return this.create();
      }

      FirebaseAnalyticsProvider()
      {
        super(0);
      }
    }

    provider = (Function0) (new FirebaseAnalyticsProvider());
    $receiver.registerSingleton((TypeToken) (TypeReference) (new AnalyticsTypeToken()), provider);
    // These three providers are shared INSTANCE objects, so configure creates no new provider for
    // them.
    provider = (Function0) ImageFileTypeProvider.INSTANCE;
    $receiver.registerSingleton((TypeToken) (TypeReference) (new UtilHelperTypeToken()), provider);
    provider = (Function0) FragmentFactoryProvider.INSTANCE;
    $receiver.registerSingleton((TypeToken) (TypeReference) (new FragmentFactoryTypeToken()), provider);
    provider = (Function0) UriProviderProvider.INSTANCE;
    $receiver.registerSingleton((TypeToken) (TypeReference) (new UriProviderTypeToken()), provider);
    final class BaseFileObjectLoaderProvider extends Lambda implements Function0
    {
      public final BaseFileObjectLoader create()
      {
        return new BaseFileObjectLoader(ImageRecoveryModule.this.appContext);
      }

      @Override
      public Object invoke()
      {
        return this.create();
      }

      BaseFileObjectLoaderProvider()
      {
        super(0);
      }
    }

    provider = (Function0) (new BaseFileObjectLoaderProvider());
    // This registration alone goes through registerFactory rather than registerSingleton: a new loader per resolve.
    $receiver.registerFactory((TypeToken) (TypeReference) (new BaseFileObjectLoaderTypeToken()), provider);
    // The factory creates a new analyzer on each call, using the context passed to createAnalyzer
    // rather than the module's context.
    final class AnalyzerFactoryProvider extends Lambda implements Function0
    {
      public final AnalyzerFactory create()
      {
        return (AnalyzerFactory) (new AnalyzerFactory()
        {
          @Override
          public FileAnalyzer createAnalyzer(Context context, FileType type)
          {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(type, "type");
            // Only JPG, GIF, PNG and BMP get an analyzer. Any other type throws
            // IllegalArgumentException naming the type.
            switch (type)
            {
              case JPG:
                return (FileAnalyzer) (new ImageAnalyzer(context));
              case GIF:
                return (FileAnalyzer) (new GifAnalyzer(context));
              case PNG:
                return (FileAnalyzer) (new PngAnalyzer(context));
              case BMP:
                return (FileAnalyzer) (new BmpAnalyzer(context));
              default:
                throw new IllegalArgumentException("No analyzer found for type " + type + '!');
            }
          }

          @Override
          public String[] getSupportedTypes()
          {
            // Reports analyzer class names rather than file types: the four names computed in the
            // constructor.
            return ImageRecoveryModule.this.getAnalyzerClassNames();
          }
        });
      }

      @Override
      public Object invoke()
      {
        return this.create();
      }

      AnalyzerFactoryProvider()
      {
        super(0);
      }
    }

    provider = (Function0) (new AnalyzerFactoryProvider());
    $receiver.registerSingleton((TypeToken) (TypeReference) (new AnalyzerFactoryTypeToken()), provider);
    // The provider receives this scope so that the adapter factories it builds can resolve
    // preferences lazily from it.
    provider = (Function0) (new AdapterFactoryProvider($receiver));
    $receiver.registerSingleton((TypeToken) (TypeReference) (new AdapterFactoryTypeToken()), provider);
    // Builds the ads manager with a licensed config provider and one AdMob provider carrying
    // banner, interstitial and reward units, then initializes it before returning it.
    final class AdMobAdsManagerProvider extends Lambda implements Function0
    {
      public final AdsManager create()
      {
        // The settings Lazy wraps a LazyFirstProvider over this scope, so IAppPreferences is
        // resolved on the first license check rather than while the manager is being built.
        AdsManager mgr = new AdsManager(ImageRecoveryModule.this.appContext, (AdsConfigProvider) (new LicensedAdsConfigProvider(LazyKt.lazy((Function0) (new LazyFirstProvider($receiver))), ImageRecoveryModule.propertyDelegates[0])),
                CollectionsKt.listOf(new AdMobProvider2.Builder("ADMOB_APP_ID")
                .addUnit(AdMobProvider2.AdPlacementType.Banner, "ADMOB_BANNER_UNIT_ID")
                .addUnit(AdMobProvider2.AdPlacementType.Interstitial, "ADMOB_INTERSTITIAL_UNIT_ID")
                .addUnit(AdMobProvider2.AdPlacementType.Reward, "ADMOB_REWARD_UNIT_ID")
                .build()));
        // Initialization runs once per create call, before the manager is returned to the scope.
        mgr.initApplication2();
        return mgr;
      }

      @Override
      public Object invoke()
      {
        return this.create();
      }

      AdMobAdsManagerProvider()
      {
        super(0);
      }
    }

    provider = (Function0) (new AdMobAdsManagerProvider());
    $receiver.registerSingleton((TypeToken) (TypeReference) (new AdsManagerTypeToken()), provider);
  }

}
