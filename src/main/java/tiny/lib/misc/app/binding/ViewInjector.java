/*
 * Resolves resource names such as "R.id.title" to integer ids and uses them to fill annotated
 * Activity fields with views, apply content layouts and hold reflection metadata for the other
 * injectors. Names go through a static cache first; misses are resolved in one batch by
 * LicenseHelper.resolveResources and added to the cache, which the fragment and preference
 * injectors share. injectViews scans the class chain for @FieldName and @Injected fields, finds
 * views, sets click listeners and recurses into ViewsProvider children through the reverse side of
 * IdMap. applyContentLayout calls setContentView for each @ClassName class, base classes first.
 */
package tiny.lib.misc.app.binding;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import tiny.lib.misc.ExFactory;
import tiny.lib.misc.annotation.ClassName;
import tiny.lib.misc.annotation.Component;
import tiny.lib.misc.annotation.FieldName;
import tiny.lib.misc.annotation.Injected;
import tiny.lib.misc.app.ViewsProvider;
import tiny.lib.misc.blob.NativeLoader;
import tiny.lib.misc.blob.TextUtils2;
import tiny.lib.misc.blob.TinyMiscBase;
import tiny.lib.misc.layout.ViewStateSetter;
import tiny.lib.misc.licensing.LicenseHelper;

public class ViewInjector {
	/**
	 * Two-way map: put records both directions, so getKey finds a name from an id. If two names
	 * share an id, the reverse side keeps the last one put.
	 */
	protected static class IdMap<K,V> 
	{
		private final HashMap<K, V> forward = new HashMap<K, V>();
		private final HashMap<V, K> reverse = new HashMap<V, K>();

		public V get(K key) {
			return forward.get(key);
		}

		public K getKey(V key) {
			return reverse.get(key);
		}

		public V put(K k, V v) {
			reverse.put(v, k);
			return forward.put(k,v);
		}
	}

    /**
     * Source for nextId(); the first value handed out is 1.
     */
    private static int idCounter = 1;
	/**
	 * Name-to-id cache shared by every injector in this package; the shown code only adds entries
	 * to it.
	 */
	@NonNull
	private static HashMap<String, Integer> resourceIdCache = new HashMap<String, Integer>();

	static void loadResourceIds(@NonNull Map<String, Integer> pszNames)
	{
		loadResourceIdsInto(pszNames, true);
	}
	
	/**
	 * Fills the map in place. With firstStep, cached ids are copied in and only misses are
	 * resolved; without it every key is resolved, as resolveId does after a cache miss. Example:
	 * keys {a cached as 5, b unknown} leave a=5 and send only b to resolveResources.
	 */
	static void loadResourceIdsInto(@NonNull Map<String, Integer> pszNamesToIds, boolean firstStep)
	{
		NativeLoader.loadLibrary(TinyMiscBase.class);
		ArrayList<String> notInLib = new ArrayList<String>();
    	if (firstStep) {
    		for (String s : pszNamesToIds.keySet()) {
    			// Empty names are rejected before any lookup, so no empty key reaches the cache.
    			if (TextUtils2.isEmpty(s)) throw new RuntimeException("Can't resolve resource " + s);
    			Integer i = resourceIdCache.get(s); 
    			if (i != null) {
    				pszNamesToIds.put(s, i);
    			} else {
    				notInLib.add(s);
    			}
    		}
    	} else {
    		notInLib.addAll(pszNamesToIds.keySet());
    	}
    	if (notInLib.size() > 0) {
    		String[] pszNames =  notInLib.toArray(new String[notInLib.size()]);
			int[] psIds = new int[pszNames.length];
			// Ids are read back from psIds by position after the call. A false return aborts, and
			// a 0 entry raises NotFoundException after the earlier names have already been cached.
			if (!LicenseHelper.resolveResources(ExFactory.getContext(), pszNames, psIds)) throw new RuntimeException("General error in resources!"); 
			for (int i=0, l=pszNames.length; i<l; i++) if (psIds[i] != 0) {
				resourceIdCache.put(pszNames[i], psIds[i]);
				pszNamesToIds.put(pszNames[i], psIds[i]);
			} else {
				throw new Resources.NotFoundException(pszNames[i]);				
			}    		
    	}
	}
	
	@NonNull
	static IdMap<String, Integer> resolveResourceMap(@NonNull Collection<String> pszNames)
	{
		return resolveResourceMapInto(pszNames, true);
	}

	/**
	 * Same batching as loadResourceIdsInto, but it returns a new IdMap, which callers also need in
	 * reverse to match child views.
	 */
	@NonNull
	static IdMap<String, Integer> resolveResourceMapInto(@NonNull Collection<String> pszNames, boolean firstIteration)
	{
	    NativeLoader.loadLibrary(TinyMiscBase.class);
		IdMap<String, Integer> pszNamesToIds = new IdMap<String, Integer>();
		ArrayList<String> notInLib = new ArrayList<String>();
	    if (firstIteration) {
	    	for (String s : pszNames) {
    			if (TextUtils2.isEmpty(s)) throw new RuntimeException("Can't resolve resource " + s);
	    		Integer i = resourceIdCache.get(s); 
	    		if (i != null) {
	    			pszNamesToIds.put(s, i);
	    		} else {
	    			notInLib.add(s);
	    		}
	    	}
	    } else {
	    	notInLib.addAll(pszNames);
	    }
	    if (notInLib.size() > 0) {
	    	String[] notInLibA =  notInLib.toArray(new String[notInLib.size()]);
			int[] psIds = new int[notInLibA.length];
			if (!LicenseHelper.resolveResources(ExFactory.getContext(), notInLibA, psIds)) throw new RuntimeException("General error in resources!"); 
			for (int i=0, l=notInLibA.length; i<l; i++) if (psIds[i] != 0) {
				resourceIdCache.put(notInLibA[i], psIds[i]);
				pszNamesToIds.put(notInLibA[i], psIds[i]);
			} else {
				throw new Resources.NotFoundException(notInLibA[i]);				
			}    		
	    }
	    return pszNamesToIds;
	}
	
	static int resolveId(String pszName)
	{
		// Single-name lookup: a cache hit returns at once. A miss resolves the name without
		// rechecking the cache, which either caches a non-zero id or throws, so the unboxing below
		// always has a value.
		if (TextUtils2.isEmpty(pszName)) throw new RuntimeException("Can't resolve resource " + pszName);
		Integer i = resourceIdCache.get(pszName);
		if (i != null) return i.intValue();
		
		HashMap<String, Integer> out = new HashMap<String, Integer>(); 
		out.put(pszName, null);
		loadResourceIdsInto(out, false);
		return out.get(pszName);
	}
	
	public static void injectViews(@NonNull Activity activity, @Nullable View contentView, @Nullable Class<?> stopAt)
	{
		Class<?> i = activity.getClass();
		// Unlike the fragment version, stopAt itself is scanned, because the walk ends at its
		// superclass. Without stopAt it stops at Activity.
		Class<?> superX = stopAt != null ? stopAt.getSuperclass() : Activity.class;
		// The first child of android.R.id.content, used for @Injected fields whatever contentView
		// argument is passed.
		View contentViewResolved = findContentView(activity);
		ViewStateSetter actionBar = null;
		boolean actionBarObtained = false; 
    	try {
    		ArrayList<String> pszNames = new ArrayList<String>();
    		HashMap<String, BoundField<Field, FieldName>> pszNamesToFields = new HashMap<String, BoundField<Field, FieldName>>();
    		Class<?> clazz;
    		for (clazz = i; clazz != null && !clazz.equals(superX); clazz = clazz.getSuperclass()) {
    			Field ff[] = clazz.getDeclaredFields();
    			for (Field f : ff) {
    		        FieldName fn = f.getAnnotation(FieldName.class);
    		        if (fn != null) {
    		    		f.setAccessible(true);            
    		        	String pszName = fn.name();
    		        	// A name used by two fields keeps only the field put last in the map.
    		        	pszNamesToFields.put(pszName, new BoundField<Field, FieldName>(f, fn));
    		        	pszNames.add(pszName);
    		        } else {
    		        	Injected injected = f.getAnnotation(Injected.class);
    		    		if (injected != null) {
            		    	f.setAccessible(true);
        		        	switch (injected.factory()) {
    						case ContentView:
    							f.set(activity, contentViewResolved);
    							break;
    						case ExActionBar:
    							// The action bar search runs at most once per call, even when
    							// several fields ask for it or it finds nothing.
    							if (!actionBarObtained) {
    								actionBar = findActionBar(contentViewResolved);
    								actionBarObtained = true;
    							}
    							f.set(activity, actionBar);
    							break;
    						}
    		    		}
    		        }
    		    }
    		}
    		if (pszNames.size() > 0) {
    			IdMap<String, Integer> pszNamesToIds = resolveResourceMap(pszNames);
        		for (BoundField<Field,FieldName> fn : pszNamesToFields.values()) {
        			View v;
    				Integer id = pszNamesToIds.get(fn.annotation.name());
    				if (id == null) throw new NullPointerException("Can't resolve resource "+fn.annotation.name());
    				// With no contentView, views are searched in the whole activity window.
    				if (contentView == null) {
    			        v = activity.findViewById(id.intValue());
    		        	
    				} else {
                        v = contentView.findViewById(id.intValue());
    				}
    				if (v == null) { 
    					continue;
    				}

    				Class<?> vc = v.getClass();
    				// Optional fields and any Button or ImageButton, subclasses included, get the
    				// activity as click listener, so the activity must implement OnClickListener.
    				if (fn.annotation.optional() || Button.class == vc || ImageButton.class == vc || Button.class.isAssignableFrom(vc) || ImageButton.class.isAssignableFrom(vc)) 
    		        	v.setOnClickListener((android.view.View.OnClickListener) activity);
    		        fn.field.set(activity, v);
    		        if (v instanceof ViewsProvider) {
    		        	injectChildViews((ViewsProvider)v, activity, pszNamesToFields, pszNamesToIds);
    		        }
        		}
    		}    		
    	} catch (Exception e) {
    		if (e instanceof RuntimeException) throw (RuntimeException)e;
    		else throw new RuntimeException(e);
    	}
    	// Runs after injection: the found action bar shows the activity title and starts disabled
    	// and unselected.
    	if (actionBar != null) {
    		actionBar.setText(activity.getTitle());
    		actionBar.setEnabled(false);
    		actionBar.setSelected(false);
    	}
	}

	
	static void injectChildViews(@NonNull ViewsProvider viewsProvider, Object whoFields, @NonNull Map<String, BoundField<Field, FieldName>> fieldNameMap, @NonNull IdMap<String, Integer> nameIds) throws IllegalAccessException
	{
		// Children match by id through the reverse map. A child whose id was not among the
		// resolved names, or whose name has no field, is skipped together with its own children.
		for (View v : viewsProvider.getViews()) {
			int id = v.getId();
			String name = nameIds.getKey(id);
			if (name != null) {
				BoundField<Field, FieldName> f = fieldNameMap.get(name);
				if (f != null) {
					f.field.set(whoFields, v);
					if (v instanceof ViewsProvider) {
						injectChildViews((ViewsProvider)v, whoFields, fieldNameMap, nameIds);
					}
				}
			}
		}
	}

	@Nullable
	private static View findContentView(@NonNull Activity activity)
	{
		View root = activity.findViewById(android.R.id.content);
		if (root != null && root instanceof ViewGroup) {
			ViewGroup container = (ViewGroup)root;
			// Returns null when the content frame is missing, is not a ViewGroup or has no
			// children.
			if (container.getChildCount() > 0) {
				return container.getChildAt(0);
			}
		}
		return null;
	}
	
	/**
	 * Depth-first search that returns the first ViewStateSetter, checking the view itself before
	 * its children, in child order.
	 */
	@Nullable
	private static ViewStateSetter findActionBar(@Nullable View view)
	{
		if (view == null) return null;
		if (view instanceof ViewStateSetter) {
			return (ViewStateSetter)view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup container = (ViewGroup)view;
			int children = container.getChildCount();
			ViewStateSetter ret = null;
			for (int i=0; ret == null && i<children; i++) {
				ret = findActionBar(container.getChildAt(i));
			}
			return ret;
		}
		return null;
	}
	
    static class ContentLayoutHolder
    {
        @NonNull
        final Class<?> type;
        @Nullable
        final Method method;
        final ClassName annotation;

        /**
         * An annotated class without a public setContentView(int), declared or inherited, fails as
         * soon as the holder is built.
         */
        ContentLayoutHolder(@NonNull Class<?> clazz)
        {
            this.type = clazz;
            this.annotation = clazz.getAnnotation(ClassName.class);
            if (this.annotation != null) {
                try {
                    method = clazz.getMethod("setContentView", Integer.TYPE);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Can't find setContentView from " + clazz.getName());
                }
                method.setAccessible(true);
            } else method = null;
        }
    }

    static class BoundField<T, A extends Annotation>
    {
        public final T field;
        public final A annotation;
        /**
         * Set only by FragmentInjector; null ends the chain.
         */
        public BoundField<T, A> next;

        public BoundField(T field, A annotation)
        {
            this.field = field;
            this.annotation = annotation;
        }
    }
	
    public static void applyContentLayout(@NonNull Activity activity)
    {
    	Class<?> i = activity.getClass();
    	Stack<ContentLayoutHolder> fallback = new Stack<ContentLayoutHolder>();
    	Class<?> clazz;
    	// Subclasses are pushed first, so popping visits base classes first and the most derived
    	// annotated class calls setContentView last.
    	for (clazz = i; clazz != null && !clazz.equals(Activity.class); clazz = clazz.getSuperclass()) {
    		fallback.push(new ContentLayoutHolder(clazz));
    	}
    	try {
        	while (!fallback.empty()) {
        		ContentLayoutHolder lx = fallback.pop();
        		if (lx.annotation == null) continue;
        		lx.method.invoke(activity, resolveId(lx.annotation.name()));
        	}
    	} catch (Exception e) {
    		if (e instanceof RuntimeException) throw (RuntimeException)e;
    		else throw new RuntimeException("Applying ContentLayout failed", e);
    	}
    }


    public static int nextId()
    {
        return idCounter++;
    }

	
    static class PreferenceXmlHolder
    {
        @NonNull
        final Class<?> type;
        @Nullable
        final Method method;
        final Component annotation;

        PreferenceXmlHolder(@NonNull Class<?> clazz)
        {
            this.type = clazz;
            this.annotation = clazz.getAnnotation(Component.class);
            if (this.annotation != null) {
                try {
                    method = clazz.getMethod("addPreferencesFromResource", Integer.TYPE);
                } catch (NoSuchMethodException e) {
                    throw new RuntimeException("Can't find addPreferencesFromResource form " + clazz.getName());
                }
                method.setAccessible(true);
            } else method = null;
        }
    }

}
