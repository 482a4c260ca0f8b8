package fennevio.apps.undelete.storage.deep.analyzers.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import fennevio.apps.undelete.storage.FileType;

/** The file types an analyzer finds; read at run time by FileAnalyzer. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProvidesTypes {
    FileType[] value();
}
