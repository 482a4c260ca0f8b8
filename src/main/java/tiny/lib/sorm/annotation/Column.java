package tiny.lib.sorm.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import tiny.lib.sorm.HiddenFormatter;
import tiny.lib.sorm.ValueFormatter;

/** Annotation for columns, used on fields of the data class */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** field name to use in database */
    String name() default "";

    /** whether the column is used in the table */
    boolean enabled() default false;

    /** type converter for the field value */
    Class<? extends ValueFormatter> converter() default HiddenFormatter.class;
}
