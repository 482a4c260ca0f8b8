/*
 * Kotlin property delegates that find a Preference or a View by resource name the first time the
 * property is read, then keep the result. Names are strings such as "R.id.title". When none is
 * given, the property's own name is used with an "R.id." or "R.string." prefix, and ViewInjector
 * turns it into an id through its shared cache. Bindable hosts keep their ViewDelegates in a list,
 * from which reset() can clear them.
 */
package tiny.lib.misc.app.binding;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.support.v4.app.Fragment;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

import java.util.ArrayList;

import tiny.lib.threads.PreferenceContext;
import tiny.lib.misc.app.PreferenceHost;

public final class PropertyDelegates {
	public static final PropertyDelegates instance = new PropertyDelegates();

	private PropertyDelegates() {
	}

	/**
	 * Public entry to ViewInjector's package-private lookup; it throws if the name is empty or
	 * cannot be resolved.
	 */
	public final int resourceIdOf(String id) {
		Intrinsics.checkParameterIsNotNull(id, "id");
		return ViewInjector.resolveId(id);
	}

	public interface Bindable {
		ArrayList<ViewDelegate<?, ?>> getDelegates();
	}

	public static final class PreferenceDelegate<R, T extends Preference> implements ReadOnlyProperty<R, T> {
		private final String name;
		private final boolean notifyChange;
		private final boolean notifyClick;
		private T cached;

		public PreferenceDelegate(String str, boolean notifyChange2, boolean notifyClick2) {
			this.name = str;
			this.notifyChange = notifyChange2;
			this.notifyClick = notifyClick2;
		}

		public T getValue(R r, KProperty<?> property) {
			Intrinsics.checkParameterIsNotNull(property, "property");
			// The lookup repeats on every read while nothing is found; once a preference is
			// cached, listeners are attached only that first time.
			if (this.cached == null) {
				if (r instanceof PreferenceHost) {
					PreferenceHost $receiver = (PreferenceHost) r;
					PreferenceContext $receiver2 = PreferenceContext.instance;
					String str = this.name;
					// The key is the text of the string resource, read through PreferenceContext
					// rather than through the host.
					this.cached = (T) $receiver.findPreference($receiver2.getString(ViewInjector.resolveId(str != null ? str : "R.string." + property.getName())));
				} else if (r instanceof PreferenceActivity) {
					PreferenceActivity $receiver3 = (PreferenceActivity) r;
					PreferenceContext $receiver4 = PreferenceContext.instance;
					String str2 = this.name;
					this.cached = (T) $receiver3.findPreference($receiver4.getString(ViewInjector.resolveId(str2 != null ? str2 : "R.string." + property.getName())));
				}
				if (this.notifyChange && (r instanceof Preference.OnPreferenceChangeListener)) {
					T t = this.cached;
					if (t != null) {
						t.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) r);
					}
				}
				if (this.notifyClick && (r instanceof Preference.OnPreferenceClickListener)) {
					T t2 = this.cached;
					if (t2 != null) {
						t2.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) r);
					}
				}
			}
			T t3 = this.cached;
			if (t3 == null) {
				// A missing preference ends in a NullPointerException instead of a null result.
				Intrinsics.throwNpe();
			}
			return t3;
		}
	}

	public static final class ViewDelegate<R, T extends View> implements ReadOnlyProperty<R, T> {
		private T cachedView;
		private final String id;
		private boolean resolved;

		public ViewDelegate(String str) {
			this.id = str;
		}

		public T getValue(R r, KProperty<?> property) {
			return resolve(r, property);
		}

		public final void reset() {
			this.resolved = false;
			this.cachedView = (T) null;
		}

		public T resolve(R r, KProperty<?> property) {
			Intrinsics.checkParameterIsNotNull(property, "property");
			// resolved is set before the lookup, so a null result is also kept until reset() is
			// called.
			if (!this.resolved) {
				this.resolved = true;
				if (r instanceof Activity) {
					Activity $receiver = (Activity) r;
					String str = this.id;
					if (str == null) {
						str = "R.id." + property.getName();
					}
					this.cachedView = $receiver.findViewById(ViewInjector.resolveId(str));
				} else if (r instanceof Fragment) {
					// A fragment that has no view yet yields null, which then stays cached.
					View $receiver2 = ((Fragment) r).getView();
					View view = null;
					if ($receiver2 != null) {
						String str2 = this.id;
						if (str2 == null) {
							str2 = "R.id." + property.getName();
						}
						view = $receiver2.findViewById(ViewInjector.resolveId(str2));
					}
					this.cachedView = (T) view;
				} else if (r instanceof View) {
					View $receiver3 = (View) r;
					String str3 = this.id;
					if (str3 == null) {
						str3 = "R.id." + property.getName();
					}
					this.cachedView = $receiver3.findViewById(ViewInjector.resolveId(str3));
				}
			}
			// Receivers that are not an Activity, Fragment or View leave the result null.
			return this.cachedView;
		}
	}
}
