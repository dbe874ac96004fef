/*
 * Holds two public compile-time boolean flags, DECRYPT and ENCRYPT, both true.
 */
package com.sylemex.module.common;

public class Constants {

	public static final boolean DECRYPT = true;
	public static final boolean ENCRYPT = true;
}
