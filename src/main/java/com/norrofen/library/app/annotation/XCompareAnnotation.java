package com.norrofen.library.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 供对比工具使用
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target( { ElementType.FIELD,
		ElementType.PARAMETER,
		ElementType.METHOD })
public @interface XCompareAnnotation {
	/** 排序方式（字符串按字典排序， 数字按大小排序） */
	int sortFlag() default 0;
}
