// Stand-in for the Dropbox Android SDK 1.x REST helper (com.dropbox.client2.l in the app's build):
// only its date parser, which reads back the "modified" strings the stand-in storage writes.
package com.dropbox.client2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class l {
    private static final String FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z";

    /** Parses a "modified" date string; null when it cannot be read. */
    public static Date a(String date) {
        if (date == null) {
            return null;
        }
        try {
            return newFormat().parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Writes a date in the form a(String) reads. */
    static String b(Date date) {
        return newFormat().format(date);
    }

    private static SimpleDateFormat newFormat() {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }
}
