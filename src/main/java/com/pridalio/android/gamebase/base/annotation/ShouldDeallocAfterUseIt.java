/*
 * Marker annotation for fields and local variables, kept in class files (CLASS retention) but not
 * readable by reflection at run time.
 */
package com.pridalio.android.gamebase.base.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.LOCAL_VARIABLE, ElementType.FIELD})
public @interface ShouldDeallocAfterUseIt {
}
