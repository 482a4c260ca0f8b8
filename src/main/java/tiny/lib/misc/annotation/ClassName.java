/*
 * Runtime-retained annotation for types that carries one required name string, readable by
 * reflection while the program runs.
 */
package tiny.lib.misc.annotation;

import android.support.annotation.NonNull;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ClassName {

	@NonNull
	String name();
}
