/*
 * Field annotation kept at runtime, so reflection can read the name string it carries.
 */
package com.zalrivio.cj.data;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention (RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface JSONValue
{
	// A name string that is required when the annotation is used.
	String field();
}
