/*
 * Binds a view to a holder object: the constructor stores the holder in the view's tag, and
 * getHolder later reads it back from there. During construction, initFields walks the declared
 * fields of each subclass. For each field with a FieldName annotation, it turns the annotation's
 * name into a resource id and assigns the child view found with that id.
 */
package tiny.lib.misc.app;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import tiny.lib.log.Log2;
import tiny.lib.misc.annotation.FieldName;
import tiny.lib.misc.blob.ResourceUtils;
import tiny.lib.misc.context.ContextStrings;

/**
 * Holder stored in the tag of its view. Fields of subclasses annotated with
 * {@link FieldName} are filled with the child views whose id resource has that name.
 */
public class ViewHolder extends ContextStrings {

    @NonNull
    public final View itemView;
    private final Context viewContext;

    public ViewHolder(@NonNull View itemView) {
        super(itemView.getContext());
        this.viewContext = itemView.getContext();
        itemView.setTag(this);
        this.itemView = itemView;
        // This runs inside the base constructor, before subclass field initializers. An annotated
        // field that has its own initializer therefore ends up with that value instead of the
        // found view.
        initFields();
    }

    private static final ConcurrentHashMap<Class<?>, Constructor<?>> constructorCache = new ConcurrentHashMap<Class<?>, Constructor<?>>();

    @NonNull
    private static List<Field> collectFields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        // The loop stops at ViewHolder itself, so only subclass fields are scanned; for a plain
        // ViewHolder the list is empty.
        while (clazz != ViewHolder.class) {
            fields.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }
        return fields;
    }

    /**
     * @param view initialized view of the holder
     * @return extracted holder from it
     * @throws NullPointerException if the view has no tag
     */
    @NonNull
    public static <T extends ViewHolder> T getHolder(@NonNull View view) {
        final Object holder = view.getTag();
        if (holder == null) throw new NullPointerException("View does not have holder in tag");
        // The cast is unchecked, so a tag of another holder type fails with ClassCastException
        // where the caller uses the result.
        @SuppressWarnings("unchecked")
        final T res = (T) holder;
        return res;
    }

    private void initFields() {
        final List<Field> fields = collectFields(getClass());
        for (Field field : fields) {
            final FieldName ann = field.getAnnotation(FieldName.class);
            if (ann == null) {
                continue;
            }
            // resolve the resource
            final int id = ResourceUtils.getResourceIdFromPath(viewContext, ann.name());
            final View viewFound = findViewOf(id);
            try {
                field.setAccessible(true);
                field.set(this, viewFound);
            } catch (Exception e) {
                // A field that cannot take the view is logged and left unset, while the remaining
                // fields are still filled.
                Log2.error("ExViewHolder.initFields()", e);
            }
        }
    }


    @Deprecated
    @NonNull
    public <T extends View> T findViewDeprecated(int id) {
        return itemView.findViewById(id);
    }

    @NonNull
    public <T extends View> T findViewOf(int id) {
        return itemView.findViewById(id);
    }

}
