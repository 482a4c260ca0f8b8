/*
 * Mutable box for one value of any type, with toString, equals and hashCode delegated to that
 * value.
 */
package tiny.lib.misc.reflect.box;

import android.support.annotation.NonNull;

public
class Holder<E> {

    public E value = null;

    public void setValue(E value) {
        this.value = value;
    }

    @Override
    @NonNull
    public String toString() {
        String s;
        if (value == null) {
            s = "null";
        } else {
            s = value.toString();
        }
        return s;
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof Holder) {
            Holder<?> that = (Holder<?>) object;
            // Two holders with null values are equal, matching hashCode's 0 for null; the type
            // parameter is not compared, so holders of equal values are equal whatever E was.
            return that.value == this.value
                    || this.value != null && this.value.equals(that.value);
        }
        return false;
    }

    @Override
    public int hashCode() {
        if (value == null) {
            return 0;
        }
        return value.hashCode();
    }
}
