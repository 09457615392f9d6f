/*
 * Holds the asset path of the custom font applied to screen titles and buttons.
 */
package com.dalbedex;

public class Constant {
	public static final String customFont ="fonts/OpenSans-CondBold.ttf";
}
