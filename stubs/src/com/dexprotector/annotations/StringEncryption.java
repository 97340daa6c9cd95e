/*
 * Stand-in for the string encryption tool's annotation. The tool works at build time; here the
 * annotation only marks what it would encrypt and changes nothing.
 */
package com.dexprotector.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.TYPE, ElementType.METHOD, ElementType.CONSTRUCTOR, ElementType.FIELD})
public @interface StringEncryption {
}
