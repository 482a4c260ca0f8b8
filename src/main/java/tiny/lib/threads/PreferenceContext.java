/*
 * Singleton ContextWrapper over the application context that gathers the package's shared
 * singletons and helps build preference delegates. Its getters hand back the ThreadPools,
 * DialogBuilders and PropertyFactory instances, resolveId maps a name to a resource id through
 * PropertyDelegates, and createPreference wraps a key and two flags in a PreferenceDelegate.
 */
package tiny.lib.threads;

import android.content.ContextWrapper;
import android.preference.Preference;

import kotlin.jvm.internal.Intrinsics;

import tiny.lib.misc.app.binding.PropertyDelegates;
import tiny.lib.misc.context.AppContext;

public final class PreferenceContext extends ContextWrapper {
	public static final PreferenceContext instance = new PreferenceContext();
	
	private static final ThreadPools threadPools = ThreadPools.instance;
	private static final DialogBuilders preferences = DialogBuilders.INSTANCE;
	private static final Lock lock = Lock.instance;
	private static final PropertyFactory propertyFactory = PropertyFactory.instance;
	
	public final ThreadPools getThreadPools() { return threadPools; }
	public final DialogBuilders getPreferences() { return preferences; }
	public final PropertyFactory getPropertyFactory() { return propertyFactory; }
	
	private static final Connectivity resources = Connectivity.INSTANCE;
	/**
	 * Fails fast on a null id before the PropertyDelegates lookup.
	 */
	public final int resolveId(String id) {
		Intrinsics.checkParameterIsNotNull(id, "id");
		return PropertyDelegates.instance.resourceIdOf(id);
	}
	
	private PreferenceContext() {
		// AppContext.getContext() is read when this class first loads, since instance is built
		// eagerly.
		super(AppContext.getContext());
	}
	
	/**
	 * Bit 1 drops key to null, bits 2 and 4 force the two flags to false; mask 6 keeps the key and
	 * sets both flags false.
	 */
	public static /* synthetic */ kotlin.properties.ReadOnlyProperty createPreference$default(PreferenceContext receiver, String key, boolean defaultValue, boolean resetValue, int mask, Object obj) {
		return receiver.createPreference((mask & 1) != 0 ? null : key, (mask & 2) != 0 ? false : defaultValue, (mask & 4) != 0 ? false : resetValue);
	}
	
	public final <R, T extends Preference> kotlin.properties.ReadOnlyProperty<R, T> createPreference(String key, boolean defaultValue, boolean resetValue) {
		return (kotlin.properties.ReadOnlyProperty) new PropertyDelegates.PreferenceDelegate<>(key, defaultValue, resetValue);
	}
}
