/*
 * Runtime-retained type annotation carrying a required name, with version defaulting to 0 and
 * group and alias defaulting to empty strings.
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
public @interface Component {

	@NonNull
	String name();

	int version() default 0;

	@NonNull
	String group() default "";

	@NonNull
	String alias() default "";
}
