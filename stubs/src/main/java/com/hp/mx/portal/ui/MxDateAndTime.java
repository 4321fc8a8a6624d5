// Stand-in for SIM's date and time formatting: short date, medium time, in the given zone.
package com.hp.mx.portal.ui;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MxDateAndTime {

    private final DateFormat myFormat;
    private final long myTime;

    public MxDateAndTime(Locale locale, TimeZone timezone, long time) {
        myFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, locale);
        myFormat.setTimeZone(timezone);
        myTime = time;
    }

    public String getDateTimeStringSIMFormat() {
        return myFormat.format(new Date(myTime));
    }
}
