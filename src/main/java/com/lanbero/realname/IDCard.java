/*
 * Checks a resident ID number in three stages that each return false on failure: the pattern, then
 * the birth date, then the check digit. The pattern requires 17 digits and then a digit or X in
 * either case, and the birth date must be a real day between 1900-01-01 and now. The check digit
 * is compared with the weighted sum of the first 17 digits taken mod 11.
 */
package com.lanbero.realname;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks a resident ID number: 18 characters, a real birth date that is not in the future, and
 * the check digit.
 */
public class IDCard {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";

    public static boolean IDCardValidate(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects impossible days such as 20230230 instead of rolling them
        // into the next month.
        format.setLenient(false);
        try {
            Date birthday = format.parse(id.substring(6, 14));
            if (birthday.after(new Date()) || birthday.before(format.parse("19000101"))) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < WEIGHTS.length; i++) {
            // The regex has already ensured that the first 17 characters are digits, so charAt(i)
            // - '0' is 0 to 9.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // The sum mod 11 indexes CHECK_DIGITS, so a sum of 23 gives 1 and expects '0'; the case is
        // normalized so that a lowercase x matches.
        return Character.toUpperCase(id.charAt(17)) == CHECK_DIGITS.charAt(sum % 11);
    }
}
