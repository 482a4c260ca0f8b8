/*
 * Applies a preference XML resource and binds preference fields for a PreferenceHost, using class
 * and field annotations found by reflection and the shared resource-name cache.
 * applyPreferencesXml needs exactly one @Component class between the host class and stopAt; it may
 * switch the shared-preferences file, then adds the XML. bindPreferences resolves all @FieldConfig
 * names in one batch, looks up each preference by the string resource's value as key, and wires
 * listeners to the host.
 */
package tiny.lib.misc.app.binding;

import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Stack;

import tiny.lib.misc.annotation.FieldConfig;
import tiny.lib.misc.app.PreferenceHost;
import tiny.lib.misc.blob.TextUtils2;

public class PreferenceInjector extends FragmentInjector
{
	public static void applyPreferencesXml(@NonNull PreferenceHost host, @NonNull Class<?> stopAt)
	{
		Class<?> i = host.getClass();
		Stack<PreferenceXmlHolder> fallback = new Stack<PreferenceXmlHolder>();
		Class<?> clazz;
		int count = 0;
		// Building each holder fails at once for an annotated class without a public
		// addPreferencesFromResource(int), before the count check runs.
		for (clazz = i; clazz != null && !clazz.equals(stopAt); clazz = clazz.getSuperclass()) {
			PreferenceXmlHolder holder = new PreferenceXmlHolder(clazz);
			if (holder.annotation != null) count++;
			fallback.push(holder);
		}
		if (count < 1) return;
		try {
			if (count > 1) {
				throw new RuntimeException("PreferenceXml ann defined for more that one class in hierarchy of " + host.getClass().getName());
			}
			while (!fallback.empty()) {
				PreferenceXmlHolder lx = fallback.pop();
				if (lx.annotation == null) continue;
				String groupName = null;
				// Group name precedence: alias is taken as is, then version is used as a string
				// resource id, then group is a resource name resolved to an id.
				if (!TextUtils2.isEmpty(lx.annotation.alias())) {
					groupName = lx.annotation.alias();
				} else if (lx.annotation.version() != 0) {
					groupName = host.getString(lx.annotation.version());
				} else if (!TextUtils2.isEmpty(lx.annotation.group())) {
					groupName = host.getString(resolveId(lx.annotation.group()));
				}
				// The file name is set before the XML is added so that the new preferences read
				// and write that file.
				if (!TextUtils2.isEmpty(groupName)) {
					PreferenceManager preferenceManager = host.getPreferenceManager();
					if (preferenceManager != null)
						preferenceManager.setSharedPreferencesName(groupName);
				}
				lx.method.invoke(host, resolveId(lx.annotation.name()));
			}
		} catch (Exception e) {
			if (e instanceof RuntimeException) throw (RuntimeException)e;
			else throw new RuntimeException("Applying PreferencesXml failed", e);
		}
	}

	public static void bindPreferences(@NonNull PreferenceHost host, @NonNull Class<?> stopAt)
	{
		BoundField<Field, FieldConfig> bf = null;
		Class<?> clazz;
		try {
			HashMap<String, Integer> pszNamesToIds = new HashMap<String, Integer>();
			ArrayList<BoundField<Field,FieldConfig>> fields = new ArrayList<BoundField<Field,FieldConfig>>();
			for (clazz = host.getClass(); clazz != null && !clazz.equals(stopAt); clazz = clazz.getSuperclass()) {
				Field ff[] = clazz.getDeclaredFields();
				for (Field f : ff) {
					if (f.getAnnotation(FieldConfig.class) == null) continue;
					FieldConfig fn = f.getAnnotation(FieldConfig.class);
					if (fn != null) {
						f.setAccessible(true);
						// Null placeholders collect each distinct name once; loadResourceIds
						// replaces each one with its id or throws.
						pszNamesToIds.put(fn.name(), null);
						BoundField<Field, FieldConfig> bfn = new BoundField<Field, FieldConfig>(f, fn);
						fields.add(bfn);
					}
				}
			}
			if (pszNamesToIds.size() > 0) {
				loadResourceIds(pszNamesToIds);
				for (int i=0, l=fields.size(); i<l; i++) {
					bf = fields.get(i);
					FieldConfig fn = bf.annotation;
					Integer id = pszNamesToIds.get(bf.annotation.name());
					if (id == null) throw new NullPointerException("Can't resolve resource "+bf.annotation.name());
					// The preference key is the text of the string resource, not its name.
					Preference p = host.findPreference(host.getString(id));
					if (fn.required() && p == null) throw new NullPointerException("Preference " + bf.field.getName() + " requried");
					// A missing optional preference still assigns null to the field. lazy and
					// readOnly require the host to implement the click and change listener
					// interfaces.
					bf.field.set(host, p);
					if (p != null) {
						if (fn.lazy()) p.setOnPreferenceClickListener((Preference.OnPreferenceClickListener) host);
						if (fn.readOnly()) p.setOnPreferenceChangeListener((Preference.OnPreferenceChangeListener) host);
					}
				}
			}    		
		} catch (Exception e) {
			// Every failure, unchecked ones included, is wrapped with the name of the field being
			// bound; failures during the scan report "null".
			throw new RuntimeException("Assigning pref " 
					+ (bf != null ? (bf.annotation != null ? (bf.annotation.name()) : "null") : "null") 
					+ " failed", e);
		}
	}

}
