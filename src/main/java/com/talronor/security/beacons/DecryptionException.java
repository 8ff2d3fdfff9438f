/*
 * Exception carrying a numeric code that is also appended to the message, e.g. "Keys cannot be
 * null [2]".
 */
package com.talronor.security.beacons;

public class DecryptionException extends Exception {

	private int code = 0;

	public DecryptionException(String message, int code) {
		super(String.format("%s [%d]", message, code));
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}
}
