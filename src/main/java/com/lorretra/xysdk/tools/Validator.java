/*
 * Checks Chinese resident ID numbers: the format by regex, the birth date by strict parsing, and
 * for 18-character numbers the weighted check character.
 */
package com.lorretra.xysdk.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Validator {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CODES = "10X98765432";

    /**
     * A Chinese resident ID number: 18 characters (17 digits, a birth date yyyyMMdd at 7-14, then the
     * ISO 7064 check character 0-9 or X), or the old 15 digits (birth date yyMMdd at 7-12, 19xx).
     */
    public static boolean isIDCard(String id) {
        if (id == null) {
            return false;
        }
        if (id.matches("[1-9]\\d{14}")) {
            // The six date digits at positions 7-12 get 19 prefixed, so yyMMdd 491231 is checked
            // as 19491231; this form has no check character.
            return isBirthDate("19" + id.substring(6, 12));
        }
        if (!id.matches("[1-9]\\d{16}[0-9Xx]") || !isBirthDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Each of the first 17 digits is multiplied by the weight at its position, and the
            // products are summed.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // sum % 11 indexes CHECK_CODES: a remainder of 2 expects X in either case, and a remainder
        // of 0 expects 1.
        return CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static boolean isBirthDate(String yyyyMMdd) {
        // Non-lenient parsing rejects impossible dates such as 19990231 instead of rolling them
        // over.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            Date date = format.parse(yyyyMMdd);
            // The string comparison against "1900" rejects years before 1900, and dates after now
            // are rejected as well.
            return yyyyMMdd.compareTo("1900") >= 0 && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
