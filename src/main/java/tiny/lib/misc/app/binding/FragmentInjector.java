/*
 * Fills a fragment's @FieldName fields with views from its layout, and inflates the layout named
 * by a @ClassName annotation on the fragment's class chain. injectViews walks the class and its
 * superclasses and resolves all field names to ids in one batch through the shared ViewInjector
 * cache. It then looks each id up in the given view or in the fragment's own view. Views that
 * implement ViewsProvider have their children matched back to field names through the reverse id
 * map. Both methods use reflection and rethrow failures as unchecked exceptions.
 */
package tiny.lib.misc.app.binding;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import tiny.lib.misc.annotation.ClassName;
import tiny.lib.misc.annotation.FieldName;
import tiny.lib.misc.app.ViewsProvider;
import tiny.lib.misc.utils.collections.ClassStack;

public class FragmentInjector extends ViewInjector
{

    private static int layoutIdOf(@NonNull ClassName annotation)
    {
        return ViewInjector.resolveId(annotation.name());
    }

    public static void injectViews(@NonNull Fragment fragment, @Nullable View contentView, @Nullable Class<?> stopAt)
    {
        Class<?> i = fragment.getClass();
        // The walk stops before stopAt, so stopAt's own fields are not scanned; without stopAt it
        // stops at Fragment. The Activity variant in ViewInjector scans stopAt itself.
        Class<?> superX = stopAt != null ? stopAt : Fragment.class;
        try {
            HashMap<String, BoundField<Field,FieldName>> pszNamesToFields = new HashMap<String, BoundField<Field,FieldName>>();
            Class<?> clazz;
            for (clazz = i; clazz != null && !clazz.equals(superX); clazz = clazz.getSuperclass()) {
                Field ff[] = clazz.getDeclaredFields();
                for (Field f : ff) {
                    FieldName fn = f.getAnnotation(FieldName.class);
                    if (fn != null) {
                        f.setAccessible(true);
                        BoundField<Field, FieldName> bf = new BoundField<Field, FieldName>(f, fn);
                        // fields bound to the same resource name are chained through next
                        BoundField<Field, FieldName> ss = pszNamesToFields.put(bf.annotation.name(), bf);
                        if (ss != null) bf.next = ss;
                    }
                }
            }
            // An explicit contentView is used in preference to getView(); if both are null,
            // nothing is injected.
            View fragmentView = contentView != null ? contentView : fragment.getView();
            if (!pszNamesToFields.isEmpty() && fragmentView != null) {
                IdMap<String, Integer> pszNamesToIds = resolveResourceMap(pszNamesToFields.keySet());
                for (BoundField<Field,FieldName> fn : pszNamesToFields.values()) {
                    Integer id = pszNamesToIds.get(fn.annotation.name());
                    if (id == null) throw new NullPointerException("Can't resolve resource "+fn.annotation.name());
                    View v = fragmentView.findViewById(id);
                    // A name that resolves to an id but has no matching view in this hierarchy
                    // leaves its fields untouched.
                    if (v == null) continue;
                    do {
                        // Optional fields and Button subclasses get the listener here; a required
                        // ImageButton does not. The cast requires the fragment to implement
                        // OnClickListener.
                        if (fn.annotation.optional() || Button.class.isAssignableFrom(v.getClass()))
                            v.setOnClickListener((android.view.View.OnClickListener) fragment);
                        fn.field.set(fragment, v);
                        if (v instanceof ViewsProvider) {
                            // Only the head of each name's chain is in the map, so child injection
                            // reaches only the field stored last for a name.
                            injectChildViews((ViewsProvider)v, fragment, pszNamesToFields, pszNamesToIds);
                        }
                    } while ((fn = fn.next) != null);
                }
            }
        } catch (Exception e) {
            if (e instanceof RuntimeException) throw (RuntimeException)e;
            else throw new RuntimeException(e);
        }
    }

    public static View inflateLayout(Fragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Class<?> i = fragment.getClass();
        ClassStack<Class<?>> fallback = new ClassStack<Class<?>>();
        Class<?> clazz, currentClass = null;
        // Collects the fragment class and each superclass below Fragment; the loop below then pops
        // classes until one carries @ClassName.
        for (clazz = i; clazz != null && !clazz.equals(Fragment.class); clazz = clazz.getSuperclass()) {
            fallback.add(clazz);
        }
        try {
            ClassName annotation = null;
            while (!fallback.isEmpty() && annotation == null) {
                if ((currentClass = fallback.pop()) != null)
                    annotation = currentClass.getAnnotation(ClassName.class);
            }

            if (annotation != null) {
                // Inflated with no parent and without attaching. Null is returned below when no
                // class in the chain is annotated.
                return inflater.inflate(layoutIdOf(annotation), null, false);
            } else {
                return null;
            }

        } catch (Exception e) {
            throw (RuntimeException)e;
        }
    }
}
