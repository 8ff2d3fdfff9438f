/*
 * Carries a numeric error code beside the message, stored unchanged for getErrorCode to return.
 */
package com.talronor.cbeacon;

/**
 * Decoding of a secured beacon failed. Codes: 7 invalid key length, 8 decryption failed.
 */
public class DecodeException extends Exception {

    private final int mErrorCode;

    public DecodeException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
