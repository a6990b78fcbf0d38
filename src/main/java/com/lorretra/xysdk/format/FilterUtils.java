/*
 * Builds input filters for text fields.
 */
package com.lorretra.xysdk.format;

import android.text.InputFilter;
import android.text.Spanned;

public class FilterUtils {
    /** Accepts an edit only while the whole input stays a number from min to max (an empty input is allowed). */
    public static InputFilter getMaxNumFilter(final int max, final int min) {
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // This is the text as it would read after the edit: the part before, the new
                // characters, then the part after.
                String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                // Clearing the field is always allowed, even when min is above zero.
                if (result.isEmpty()) {
                    return null;
                }
                try {
                    int value = Integer.parseInt(result);
                    if (value >= min && value <= max) {
                        return null;
                    }
                } catch (NumberFormatException e) {
                    // not a number: refused below
                }
                // Returning the replaced text undoes the edit. For example, with min 1 and max
                // 100, typing "0" after "100" would give "1000", so it is refused. A number too
                // big for int or a lone "-" is refused the same way.
                return dest.subSequence(dstart, dend);
            }
        };
    }
}
