/*
 * Output styles for formatPrice: a dot or comma before the last two digits. The WITHOUT_ZEROS
 * variants drop a "00" fraction, but only for values of 100 and above.
 */
package com.talronor.wszystko.util;

public enum PriceNotation {
    DOT_NOTATION,
    DOT_NOTATION_WITHOUT_ZEROS,
    COMA_NOTATION,
    COMA_NOTATION_WITHOUT_ZEROS
}
