/*
 * Hands back the given string exactly as passed, with no transformation.
 */
package cn.pelderix.meetoftuhao;

public class StringDecoder {
	public static String decode(String s) {
		return s;
	}
}
