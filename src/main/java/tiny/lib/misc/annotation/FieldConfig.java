/*
 * Runtime-retained field annotation with a required name and three flags: required defaults to
 * true, while lazy and readOnly default to false.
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
@Target(ElementType.FIELD)
public @interface FieldConfig {

	@NonNull
	String name();

	boolean required() default true;

	boolean lazy() default false;

	boolean readOnly() default false;
}
