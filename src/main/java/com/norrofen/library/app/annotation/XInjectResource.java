/*
 * Runtime-retained annotation for fields, parameters or methods that names a resource id, which
 * defaults to -1 when not given.
 */
package com.norrofen.library.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 获取Resource中数值
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD,
		ElementType.PARAMETER,
		ElementType.METHOD })
public @interface XInjectResource {
	int id() default -1;
}
