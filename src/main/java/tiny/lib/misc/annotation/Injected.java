/*
 * Runtime-retained field annotation whose single required element names a Factory value for the
 * field.
 */
package tiny.lib.misc.annotation;

import android.support.annotation.NonNull;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Injected {
	@NonNull
	Factory factory();
}
