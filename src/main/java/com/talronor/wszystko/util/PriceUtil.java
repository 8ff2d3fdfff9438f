/*
 * Converts between prices held as whole minor units in a BigDecimal and display strings with a
 * two-digit fraction, e.g. 12345 to "123,45". formatPrice strips the sign, pads values below 100
 * with leading zeros, and otherwise puts the separator before the last two digits, optionally
 * grouping with spaces. parsePrice removes minus signs, spaces and separators and reads the
 * remaining digits, so "1 234,50" returns 123450.
 */
package com.talronor.wszystko.util;

import android.util.Log;

import java.math.BigDecimal;

public class PriceUtil {

    public static String formatPrice(BigDecimal price, PriceNotation notation, boolean addThousandSeparator, boolean useNestedThousandSeparator) {
        String priceString = "";
        if (price == null) {
            Log.e("PriceUtil",
                    "getStringPriceFromIntegerValue : NULL price passed as parameter");
            // A null price is formatted as zero, e.g. "0.00" for DOT_NOTATION.
            price = new BigDecimal("0");
        }
        if (price.compareTo(BigDecimal.valueOf(0)) < 0) {
            priceString += "-";
            // Strips the sign from the text form so the branches below see a non-negative value:
            // -1234 continues as 1234 after "-" is added.
            price = new BigDecimal(String.valueOf(price).replaceAll("-", ""));
        }
        // After the sign step the lower bound always holds, so this covers 0 to 9. Example: 7
        // becomes "0.07". Both WITHOUT_ZEROS notations fall to the comma default here, giving
        // "0,07".
        if (price.compareTo(BigDecimal.valueOf(-1)) > 0
                && price.compareTo(BigDecimal.valueOf(10)) < 0) {
            switch (notation) {
                case DOT_NOTATION:
                    priceString += "0.0" + price;
                    break;
                case COMA_NOTATION:
                    priceString += "0,0" + price;
                    break;
                default:
                    Log.w("PriceUtil", "Notation not specified, using COMA_NOTATION as default");
                    priceString += "0,0" + price;
            }
        } else if (price.compareTo(BigDecimal.valueOf(9)) > 0
                && price.compareTo(BigDecimal.valueOf(100)) < 0) {
            switch (notation) {
                case DOT_NOTATION:
                    priceString += "0." + price;
                    break;
                case COMA_NOTATION:
                    priceString += "0," + price;
                    break;
                default:
                    Log.w("PriceUtil", "Notation not specified, using COMA_NOTATION as default");
                    priceString += "0," + price;
            }
        } else {
            String beforeComa = "";
            String afterComa = "";
            // Reached for values of at least 100, whose text has three or more digits. The last
            // two characters become the fraction: 12345 splits into "123" and "45".
            String priceValueString = String.valueOf(price);
            beforeComa = priceValueString.substring(0, priceValueString.length() - 2);
            afterComa = priceValueString.substring(priceValueString.length() - 2);

            String result = beforeComa;
            // Grouping runs right to left over the integer digits. Plain mode puts a space before
            // every third digit: "1234567" becomes "1 234 567". Nested mode keeps two digits in
            // the rightmost group and three in each group after it: "1234567" becomes "12 345 67".
            if(addThousandSeparator && beforeComa.length() > 2) {
                char[] beforeComaCharArray = beforeComa.toCharArray();
                result = "";
                boolean newSegment = false;
                int segmentIndex = 0;
                for(int i = beforeComaCharArray.length - 1; i >= 0; i--) {
                    if(useNestedThousandSeparator) {
                        // pierwszy segment od prawej ma dwie cyfry, kolejne po trzy
                        if(!newSegment) {
                            // jeszcze nie utworzono nowego segmentu
                            if(segmentIndex == 2) {
                                // cyfra rozpoczyna nowy segment
                                result = beforeComaCharArray[i] + " " + result;
                                newSegment = true;
                                segmentIndex = 0;
                            } else {
                                // pierwszy segment niepełny
                                result = beforeComaCharArray[i] + result;
                                segmentIndex++;
                            }
                        } else {
                            // utworzono kolejny segment
                            if(segmentIndex == 2) {
                                // cyfra rozpoczyna nowy segment
                                result = beforeComaCharArray[i] + " " + result;
                                newSegment = true;
                                segmentIndex = 0;
                            } else {
                                // segment niepełny
                                result = beforeComaCharArray[i] + result;
                                segmentIndex++;
                            }
                        }
                    } else {
                        // zakłada organizacja cyfr w normalnych segmentach - po 3 cyfry
                        if(segmentIndex == 3) {
                            result = beforeComaCharArray[i] + " " + result;
                            segmentIndex = 1;
                        } else {
                            segmentIndex++;
                            result = beforeComaCharArray[i] + result;
                        }
                    }
                }
            }
            switch (notation) {
                case DOT_NOTATION:
                    priceString += result + "." + afterComa;
                    break;
                case COMA_NOTATION:
                    priceString += result + "," + afterComa;
                    break;
                case COMA_NOTATION_WITHOUT_ZEROS:
                    // Only here is a "00" fraction dropped: 100000 gives "1000" rather than
                    // "1000,00", or "1 000" with grouping.
                    if(afterComa.equals("00")) {
                        priceString += result;
                    } else {
                        priceString += result + "," + afterComa;
                    }
                    break;
                case DOT_NOTATION_WITHOUT_ZEROS:
                    if(afterComa.equals("00")) {
                        priceString += result;
                    } else {
                        priceString += result + "." + afterComa;
                    }
                    break;
                default:
                    Log.w("PriceUtil", "Notation not specified, using COMA_NOTATION as default");
                    priceString += result + "," + afterComa;
            }

        }
        return priceString;
    }

    /**
     * Parses price value from String.
     *
     */
    public static BigDecimal parsePrice(String price) {
        BigDecimal priceBD;
        // Null or empty input parses to zero rather than throwing.
        if (price == null || price.equals("")) {
            Log.e("PriceUtil",
                    "getBigDecimalPriceFromFormattedString : NULL price passed as parameter");
            priceBD = new BigDecimal("0");
        } else {
            boolean negative = false;
            // A minus anywhere marks the value negative, and all minus signs are removed: "12-34"
            // parses as -1234.
            if (price.contains("-")) {
                price = price.replaceAll("-", "");
                negative = true;
            }
            // Only ASCII spaces are removed inside the text; trim strips the other whitespace only
            // at the ends.
            String priceWithoutSpaces = price.replaceAll(" ", "").trim();
            char[] priceCharArray = priceWithoutSpaces.toCharArray();
            String priceWithoutCommaOrDot = "";
            boolean commaOrDotAlreadyFound = false;
            for (int i = 0; i < priceCharArray.length; i++) {
                if (priceCharArray[i] == '.' || priceCharArray[i] == ',') {
                    // The separator is expected two places from the end. Any other position is
                    // only logged and the separator is still dropped, so "12,5" parses as 125, not
                    // 1250.
                    if (i != priceCharArray.length - 3) {
                        Log.e("PriceUtil",
                                "getBigDecimalPriceFromFormattedString : passed String inappropriate formatted;" +
                                        " wrong coma or dot index = [" + i
                                        + "] in parameter String price = " +
                                        priceWithoutSpaces);
                    }
                    if (!commaOrDotAlreadyFound) {
                        commaOrDotAlreadyFound = true;
                    } else {
                        // Extra separators are also only logged and dropped: "1.234,56" parses as
                        // 123456.
                        Log.e("PriceUtil",
                                "getBigDecimalPriceFromFormattedString : passed String inappropriate formatted;" +
                                        " multiple dots or comas in parameter String price = " +
                                        priceWithoutSpaces);
                    }
                } else {
                    priceWithoutCommaOrDot += priceCharArray[i];
                }
            }
            if (negative) {
                priceWithoutCommaOrDot = "-" + priceWithoutCommaOrDot;
            }
            // Leftover non-digits, or input such as "-" that leaves "-" with no digits, make this
            // constructor throw NumberFormatException.
            priceBD = new BigDecimal(priceWithoutCommaOrDot);
        }
        return priceBD;
    }
}
