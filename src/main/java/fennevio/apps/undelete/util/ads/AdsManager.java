/*
 * Keeps the ad providers keyed by their id and passes each lifecycle step to all of them through
 * forEachProvider, which logs and skips any provider that throws. The expected order is
 * initApplication2 with the stored context, then initMainActivity with the main activity, then
 * createSession per activity. createSession builds one controller per provider and hands them,
 * this manager and the config provider to a new AdsPresenterManager. setUserPersonalizedConsent
 * forwards consent changes to each provider. The init and consent times are only stored here and
 * read back through getters.
 */
package fennevio.apps.undelete.util.ads;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import fennevio.apps.undelete.util.ads.provider.AdProvider2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class AdsManager
{
	public static final Companion Companion = new Companion ( null );

	private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger ( AdsManager.class );

	private final Context context;

	private final AdsConfigProvider configProvider;

	/**
	 * A LinkedHashMap, so iteration follows the order of the list passed in. If two providers
	 * share an id, the later one replaces the earlier value but keeps the earlier position.
	 */
	private final Map< String, AdProvider2 > providers;

	/**
	 * Zero means not yet initialised. It is set once, on the first initApplication2 call.
	 */
	private long initTime;

	/**
	 * Only stored and returned here. Nothing in this class reads it.
	 */
	private long consentTime;

	public final long getInitTime()
	{
		return this.initTime;
	}

	public final void setConsentTime ( final long time )
	{
		this.consentTime = time;
	}

	public final long getConsentTime()
	{
		return this.consentTime;
	}

	public AdsManager(
		final Context context,
		final AdsConfigProvider adsConfigProvider,
		final List< ? extends AdProvider2 > providersList )
	{
		super ();

		Intrinsics.checkParameterIsNotNull ( context, "context" );
		Intrinsics.checkParameterIsNotNull ( adsConfigProvider, "adsConfigProvider" );
		Intrinsics.checkParameterIsNotNull ( providersList, "providersList" );

		this.context = context;
		this.configProvider = adsConfigProvider;

		// Providers keyed by their id, in list order.
		Map map = (Map) ( new LinkedHashMap ( kotlin.ranges.RangesKt.coerceAtLeast ( MapsKt.mapCapacity ( CollectionsKt.collectionSizeOrDefault ( (Iterable) providersList, 10 ) ), 16 ) ) );
		Iterator iterator = ( (Iterable) providersList ).iterator();

		while ( iterator.hasNext() )
		{
			Object element = iterator.next();
			AdProvider2 provider = (AdProvider2) element;
			map.put ( provider.getProviderId(), provider );
		}

		this.providers = (Map) map;
	}

	public final void initApplication2()
	{
		// Later calls keep the first timestamp, but they still run onContextReady on every
		// provider again.
		if ( this.initTime == 0L )
		{
			this.initTime = SystemClock.elapsedRealtime();
		}

		this.forEachProvider ( (Iterable) this.providers.values(), (kotlin.jvm.functions.Function1) (new kotlin.jvm.functions.Function1() {
			public Object invoke(Object argument) {
				this.a((AdProvider2) argument);
				return Unit.INSTANCE;
			}

			public final void a(AdProvider2 provider) {
				Intrinsics.checkParameterIsNotNull(provider, "provider");
				AdsManager.LOG.debug("initApplication() provider: " + provider.getProviderId());
				// Gives each provider the context passed to the manager's constructor, not an
				// activity.
				provider.onContextReady(AdsManager.this.context);
			}
		}));
	}

	public final void initMainActivity ( final Activity activity )
	{
		Intrinsics.checkParameterIsNotNull ( activity, "activity" );
		this.forEachProvider ( (Iterable) this.providers.values(), (kotlin.jvm.functions.Function1) ( new kotlin.jvm.functions.Function1 () {
			public Object invoke ( final Object argument )
			{
				this.a ( (AdProvider2) argument );
				return Unit.INSTANCE;
			}

			public final void a ( final AdProvider2 provider )
			{
				Intrinsics.checkParameterIsNotNull ( provider, "provider" );
				AdsManager.LOG.debug ( "initMainActivity() provider: " + provider.getProviderId() );
				provider.initialize ( activity );
			}
		} ) );
	}

	public final AdsPresenterManager createSession ( final Activity activity )
	{
		Intrinsics.checkParameterIsNotNull ( activity, "activity" );

		// Filled through forEachProvider, so a provider whose createController throws is logged
		// and left out. The session can then hold fewer controllers than there are providers.
		LinkedHashMap map = new LinkedHashMap();
		this.forEachProvider ( (Iterable) this.providers.values(), (kotlin.jvm.functions.Function1) ( new kotlin.jvm.functions.Function1 () {
			public Object invoke ( final Object argument )
			{
				this.a ( (AdProvider2) argument );
				return Unit.INSTANCE;
			}

			public final void a ( final AdProvider2 it )
			{
				Intrinsics.checkParameterIsNotNull ( it, "it" );
				map.put ( it.getProviderId(), it.createController ( activity ) );
			}
		} ) );

		// The session gets this manager, so it can read values such as initTime and consentTime.
		return new AdsPresenterManager ( this, this.configProvider, activity, map );
	}

	// Runs the action for each provider; a failing provider is logged and skipped.
	private final void forEachProvider (
		final Iterable< ? extends AdProvider2 > items,
		final kotlin.jvm.functions.Function1< ? super AdProvider2, Unit > action )
	{
		// Catching Throwable also covers Errors, so one provider's failure never stops the others
		// from running, in map order.
		for ( final AdProvider2 element : items )
		{
			try
			{
				action.invoke ( element );
			}
			catch ( final Throwable e )
			{
				LOG.error ( "call of provider failed.", e );
			}
		}
	}

	public final void setUserPersonalizedConsent ( final Activity context, final boolean val )
	{
		Intrinsics.checkParameterIsNotNull ( context, "context" );
		this.forEachProvider ( (Iterable) this.providers.values(), (kotlin.jvm.functions.Function1) ( new kotlin.jvm.functions.Function1 () {
			public Object invoke ( final Object argument )
			{
				this.a ( (AdProvider2) argument );
				return Unit.INSTANCE;
			}

			public final void a ( final AdProvider2 provider )
			{
				Intrinsics.checkParameterIsNotNull ( provider, "provider" );
				// Uses slf4j placeholders, so the message is built only when debug logging is on.
				AdsManager.LOG.debug ( "setUserPersonalizedConsent() provider: {}, val: {}", provider.getProviderId(), val );
				provider.onConsentUpdated ( context, val );
			}
		} ) );
	}

	public static final class Companion
	{
		private Companion()
		{
		}

		public Companion ( final DefaultConstructorMarker marker )
		{
			this ();
		}
	}
}
