/*
 * Runtime-retained field annotation carrying a required name and an optional flag that defaults to
 * false, both readable by reflection.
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
public @interface FieldName {
	@NonNull
	public String name();

    public boolean optional() default false;
}
