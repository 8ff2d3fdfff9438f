/*
 * A single-method callback; the configuration's default implementation ignores both codes.
 */
package com.talronor.cbeacon;

/**
 * Told when the automatic decoding of a secured beacon fails (DecodeException codes 7 and 8).
 */
public interface IDecryptionErrorListener {

    enum ERROR_CODE {
        INVALID_KEY_LENGTH, INVALID_KEY
    }

    void onDecryptionError(ERROR_CODE errorCode);
}
