/*
 * Parameter annotation giving a path name, retained at runtime so reflection can read it from Java
 * or Kotlin code.
 */
package mayo.mobile.cyclone.http.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

/**
 * Path could be used in methods parameters as input parameters
 */

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
@kotlin.annotation.Retention(AnnotationRetention.RUNTIME)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.VALUE_PARAMETER)
public @interface Path {
    /**
     * Required, since it has no default, so every use must supply the name.
     */
    String value();
    /**
     * False unless the use sets it.
     */
    boolean encoded() default false;
}
