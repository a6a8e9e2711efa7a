package com.prilano.library.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Date and time helpers.
 */
public final class Times {

    private Times() {
    }

    /**
     * Re-formats a date text from one pattern to another; "" when it does not parse.
     */
    public static String formattedDateTimeStringFrom(Locale locale, String value, String inPattern, String outPattern) {
        if (value == null || value.isEmpty()) {
            return "";
        }
        try {
            SimpleDateFormat in = new SimpleDateFormat(inPattern, locale);
            in.setLenient(false);
            return new SimpleDateFormat(outPattern, locale).format(in.parse(value));
        } catch (ParseException | IllegalArgumentException e) {
            return "";
        }
    }
}
