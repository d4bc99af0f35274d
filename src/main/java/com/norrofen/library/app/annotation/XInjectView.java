package com.norrofen.library.app.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 绑定View的ID Annotation标签
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface XInjectView {
	
	/** view的id */
	int id() default -1;

	/** OnClick事件函数名称 */
	String click() default "";

	/** LongClick事件函数名称 */
	String longClick() default "";

	/** OnKey事件函数名及按键值 */
	String key() default "";

	/** OnTouch事件函数名称 */
	String Touch() default "";

	/** OnFocusChange事件函数名及是否选中 */
	String focuschange() default "";

}
