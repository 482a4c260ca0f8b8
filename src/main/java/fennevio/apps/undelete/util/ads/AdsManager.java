package fennevio.apps.undelete.util.ads;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import c.a.j;
import c.a.z;
import c.e.b.i;
import c.e.b.l;
import c.s;

import fennevio.apps.undelete.util.ads.provider.AdProvider2;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the providers by id and sends each lifecycle or consent call to all of them.
 */
public final class AdsManager
{
	public static final Companion Companion = new Companion ( null );

	private static final org.b.b_2 LOG = org.b.c_2.a ( AdsManager.class );

	private final Context context;

	private final AdsConfigProvider configProvider;

	private final Map< String, AdProvider2 > providers;

	/**
	 * 0 means initApplication2 has not run yet.
	 */
	private long initTime;

	/**
	 * Only setConsentTime changes this. Updating consent through setUserPersonalizedConsent leaves
	 * it untouched.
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

		l.b ( context, "context" );
		l.b ( adsConfigProvider, "adsConfigProvider" );
		l.b ( providersList, "providersList" );

		this.context = context;
		this.configProvider = adsConfigProvider;

		// Providers keyed by their id, in list order.
		Map map = (Map) ( new LinkedHashMap ( c.g.d_2.c ( z.a ( j.a ( (Iterable) providersList, 10 ) ), 16 ) ) );
		// If two providers share an id, the later one replaces the earlier one's entry but keeps
		// the first one's position.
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
		// Set only on the first call. Repeated calls keep the first timestamp but still notify
		// every provider again.
		if ( this.initTime == 0L )
		{
			this.initTime = SystemClock.elapsedRealtime();
		}

		this.forEachProvider ( (Iterable) this.providers.values(), (c.e.a.b_2) (new c.e.a.b_2() {
			public Object a(Object argument) {
				this.a((AdProvider2) argument);
				return s.a;
			}

			public final void a(AdProvider2 provider) {
				l.b(provider, "provider");
				AdsManager.LOG.b("initApplication() provider: " + provider.getProviderId());
				provider.onContextReady(AdsManager.this.context);
			}
		}));
	}

	public final void initMainActivity ( final Activity activity )
	{
		l.b ( activity, "activity" );
		this.forEachProvider ( (Iterable) this.providers.values(), (c.e.a.b_2) ( new c.e.a.b_2 () {
			public Object a ( final Object argument )
			{
				this.a ( (AdProvider2) argument );
				return s.a;
			}

			public final void a ( final AdProvider2 provider )
			{
				l.b ( provider, "provider" );
				AdsManager.LOG.b ( "initMainActivity() provider: " + provider.getProviderId() );
				provider.initialize ( activity );
			}
		} ) );
	}

	/**
	 * Builds one controller per provider, in map order. A provider whose createController throws
	 * is skipped, so the session may hold fewer controllers than there are providers.
	 */
	public final AdsPresenterManager createSession ( final Activity activity )
	{
		l.b ( activity, "activity" );

		LinkedHashMap map = new LinkedHashMap();
		this.forEachProvider ( (Iterable) this.providers.values(), (c.e.a.b_2) ( new c.e.a.b_2 () {
			public Object a ( final Object argument )
			{
				this.a ( (AdProvider2) argument );
				return s.a;
			}

			public final void a ( final AdProvider2 it )
			{
				l.b ( it, "it" );
				map.put ( it.getProviderId(), it.createController ( activity ) );
			}
		} ) );

		return new AdsPresenterManager ( this, this.configProvider, activity, (Map) map );
	}

	// Runs the action for each provider; a failing provider is logged and skipped.
	private final void forEachProvider (
		final Iterable< ? extends AdProvider2 > items,
		final c.e.a.b_2< ? super AdProvider2, s > action )
	{
		// Catching Throwable, Errors included, lets one provider fail without stopping the rest.
		for ( final AdProvider2 element : items )
		{
			try
			{
				action.a ( element );
			}
			catch ( final Throwable e )
			{
				LOG.b ( "call of provider failed.", e );
			}
		}
	}

	public final void setUserPersonalizedConsent ( final Activity context, final boolean val )
	{
		l.b ( context, "context" );
		this.forEachProvider ( (Iterable) this.providers.values(), (c.e.a.b_2) ( new c.e.a.b_2 () {
			public Object a ( final Object argument )
			{
				this.a ( (AdProvider2) argument );
				return s.a;
			}

			public final void a ( final AdProvider2 provider )
			{
				l.b ( provider, "provider" );
				AdsManager.LOG.a ( "setUserPersonalizedConsent() provider: {}, val: {}", provider.getProviderId(), val );
				provider.onConsentUpdated ( context, val );
			}
		} ) );
	}

	public static final class Companion
	{
		private Companion()
		{
		}

		public Companion ( final i marker )
		{
			this ();
		}
	}
}
