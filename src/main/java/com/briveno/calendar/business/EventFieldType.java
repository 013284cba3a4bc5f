/*
 * Runtime-retained field annotation that ties a field to an E_Key event field and marks its stored
 * form: 0 numeric by default, 1 string.
 */
package com.briveno.calendar.business;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.FIELD })
public @interface EventFieldType {
	
	/**
	 * 对应的日程字段
	 */
	public E_Key FieldType();

	/**
	 * 对应日程字段存储的类型<br />
	 * 0:数值 <br />
	 * 1:字符串
	 */
	public int DataType() default 0;
}
