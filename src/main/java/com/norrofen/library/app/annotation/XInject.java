/*
 * Runtime-retained marker annotation for fields, parameters or methods to be injected, with an
 * optional flag that defaults to false.
 */
package com.norrofen.library.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自动注入需要使用的annotation的标示
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD,
		ElementType.PARAMETER,
		ElementType.METHOD })
public @interface XInject {
	public boolean optional() default false;
}
