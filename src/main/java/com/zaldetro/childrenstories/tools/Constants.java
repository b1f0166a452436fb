/*
 * Holds six distinct integer keys, paired as inverse and clockwise for first, second and third.
 */
package com.zaldetro.childrenstories.tools;

public class Constants {

	/**
	 * Values run from 1 to 6 with no repeats.
	 */
	public static final int KEY_FIRST_INVERSE = 1;
	public static final int KEY_FIRST_CLOCKWISE = 2;

	public static final int KEY_SECOND_INVERSE = 3;
	public static final int KEY_SECOND_CLOCKWISE = 4;

	public static final int KEY_THIRD_INVERSE = 5;
	public static final int KEY_THIRD_CLOCKWISE = 6;

}
