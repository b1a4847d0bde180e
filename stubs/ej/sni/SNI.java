/*
 * Stand-in for the device simulator's ej.sni.SNI, which loads this mock and is not available
 * here. It holds only the member that the mock calls.
 */
package ej.sni;

/**
 * Conversions between the data that native code holds and Java objects.
 */
public class SNI {

	private SNI() {
		// Static methods only
	}

	/**
	 * Converts a NUL-terminated byte array, as native code holds a string, to a String.
	 *
	 * @param nativeString
	 *            the bytes of the string, up to the first 0 (all of them where there is none)
	 * @return the String made of the bytes before the first 0
	 */
	public static String toJavaString(final byte[] nativeString) {
		int length = 0;
		while (length < nativeString.length && nativeString[length] != 0) {
			length++;
		}
		return new String(nativeString, 0, length);
	}
}
