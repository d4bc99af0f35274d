/*
 * Runtime-retained annotation for methods or fields that carries a name and a default value, both
 * empty strings unless set.
 */
package com.norrofen.library.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD,
		ElementType.FIELD })
public @interface XField {
	public String name() default "";
	public String defaultValue() default "";
}
