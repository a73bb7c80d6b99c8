package com.dorrevik.antiaddiction.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the endpoint parameters that are signed after the common ones, in this order.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface SignKeys {
	/**
	 * Runtime retention lets the signer read the names by reflection.
	 */
	String[] value();
}
