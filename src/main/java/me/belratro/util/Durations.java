/*
 * Time spans in milliseconds: DAY is 24 × 60 × 60 × 1000 = 86,400,000.
 */
package me.belratro.util;

/** Durations in milliseconds. */
public class Durations {
	public static final long DAY = 24 * 60 * 60 * 1000L;
}
