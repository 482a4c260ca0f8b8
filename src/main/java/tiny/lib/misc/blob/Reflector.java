/*
 * Looks up methods, fields and classes by reflection and wraps each found member in a reference
 * object that records a found flag and makes the member accessible once at construction. Failed
 * method and field lookups return the shared NO_METHOD or NO_FIELD sentinels, except getMethod,
 * which throws. The references' helpers either log and swallow errors or propagate them.
 */
package tiny.lib.misc.blob;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import tiny.lib.log.Log2;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflector {

    public static
    class MethodRef {
        /**
         * found is fixed at construction as method != null, so checking it is the same as a null
         * check on method.
         */
        public final boolean found;
        @Nullable
        public final Method method;

        MethodRef(@Nullable Method method) {
            found = method != null;
            this.method = method;
            if (method != null) {
                method.setAccessible(true);
            }
        }

        /**
         * Invokes the underlying method by reflection and catch all exceptions.
         * In case of some error during invoking the method returned value
         * could be {@code null}.
         * If the referenced method does not exist then {@code null} will be returned.
         */
        @Nullable
        public <T> T invoke2(Object self, Object... args) {
            // Any exception, including an InvocationTargetException wrapping one thrown by the
            // target, is logged and turned into null, so a null result can't tell failure from a
            // real null or void return.
            if (!found) return null;
            try {
                return (T)method.invoke(self, args);
            } catch (Exception e) {
                Log2.error("Method.M(%s).invoke(%s): ", e, new Object[]{method != null ? method.getName() : null, self});
            }
            return null;
        }

        /**
         * Invokes the underlying method by reflection and propagates exceptions.
         * {@code null} is returned if the referenced method does not exist, if the called
         * method itself returned {@code null} or if it has {@code void} return type.
         */
        @Nullable
        public <T> T invokeOrThrow(Object self, Object... args)
                throws IllegalAccessException, InvocationTargetException {
            if(method == null) return null;
            return (T)method.invoke(self, args);
        }
    }

    public static
    class ConstructorRef {
        public final boolean found;
        @Nullable
        public final Constructor constructor;

        ConstructorRef(@Nullable Constructor constructor) {
            found = constructor != null;
            this.constructor = constructor;
            if (constructor != null) {
                constructor.setAccessible(true);
            }
        }
    }

    public static
    class FieldRef {
        public final boolean found;
        @Nullable
        public final Field field;

        public FieldRef(@Nullable Field field) {
            found = field != null;
            this.field = field;
            if (field != null) {
                field.setAccessible(true);
            }
        }

        /**
         * Returns 0 both when reading fails and when the field really holds 0; on NO_FIELD the
         * null field throws inside the try and is logged.
         */
        public int getInt2(Object self) {
            try {
                return field.getInt(self);
            } catch (Exception e) {
                Log2.error("Reflector.F(%s).getInt(%s)", e, new Object[]{field != null ? field.getName() : null, self});
            }
            return 0;
        }
    }

    /**
     * Shared sentinels returned on failed lookups; their found flag is false, so callers can test
     * found instead of comparing to null.
     */
    @NonNull
    public static final MethodRef NO_METHOD = new MethodRef(null);
    @NonNull
    public static final ConstructorRef NO_CONSTRUCTOR = new ConstructorRef(null);
    @NonNull
    public static final FieldRef NO_FIELD = new FieldRef(null);

    @NonNull
    public static MethodRef findMethod(@Nullable  Class<?> cls, @NonNull String methodName, Class<?>... params) {
        Method mt;
        Class<?> c = cls;
        // Tries cls, then each superclass up to and including Object; a null start, or an
        // interface whose superclass is null, makes getDeclaredMethod throw, which ends the loop
        // with NO_METHOD.
        while (true) {
            try {
                mt = c.getDeclaredMethod(methodName, params);
                break;
            } catch (Exception x) {
                if (c != null && c != Object.class) {
                    c = c.getSuperclass();
                    continue;
                }
                return NO_METHOD;
            }
        }
        return new MethodRef(mt);
    }

    @NonNull
    public static MethodRef getMethod(@Nullable Class<?> cls, @NonNull String methodName, Class<?>... params) throws NoSuchMethodException {
        Method mt;
        Class<?> c = cls;
        while (true) {
            try {
                mt = c.getDeclaredMethod(methodName, params);
                break;
            } catch (Exception x) {
                if (c != null && c != Object.class) {
                    c = c.getSuperclass();
                    continue;
                }
                // When this throws, c is where the search stopped, usually Object or null, so the
                // message doesn't name the class first passed in.
                throw new NoSuchMethodException(String.format("Method %s not found in class %s", methodName, c != null ? c.getSimpleName() : null));
            }
        }
        return new MethodRef(mt);
    }

    @NonNull
    public static FieldRef findField(@Nullable Class<?> cls, @NonNull String fieldName) {
        Field fld = null;
        Class<?> c = cls;
        // Object itself is never searched, because the loop breaks as soon as the superclass is
        // Object; a null cls skips the loop and yields NO_FIELD.
        while (c != null) {
            try {
                fld = c.getDeclaredField(fieldName);
                break;
            } catch (Exception x) {}
            c = c.getSuperclass();
            if (c == Object.class) break;
        }
        return fld != null ? new FieldRef(fld) : NO_FIELD;
    }

    @Nullable
    public static Class<?> classForName(@NonNull String path) {
        try {
            // Class.forName loads and initializes the class with the caller's loader; any failure,
            // such as ClassNotFoundException, gives null.
            return Class.forName(path);
        } catch (Exception x) {
            return null;
        }
    }

    @Nullable
    public static Class<?> classForName(@NonNull String pkg, @NonNull String className) {
        // Joins with a dot, so ("android.os", "Build") gives "android.os.Build"; a nested class
        // needs its binary name with '$' in className.
        return classForName(pkg + "." + className);
    }
}
