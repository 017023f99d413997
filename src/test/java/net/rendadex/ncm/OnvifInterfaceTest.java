/*
 * Checks that OnvifInterface.getPosixSpecFor turns a Java TimeZone into a POSIX TZ string: zone
 * name, UTC offset with its sign flipped, and daylight-saving rules where the zone has them.
 */
package net.rendadex.ncm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class OnvifInterfaceTest
{
    @Test
    void posixSpecNegatesTheOffsetAndWritesTheTransitionRules()
    {
        // New York is UTC-5, so the POSIX offset reads +5; M3.2.0 is the second Sunday of March
        // and M11.1.0 the first Sunday of November.
        assertEquals("EST+5EDT,M3.2.0/02:00,M11.1.0/02:00", OnvifInterface.getPosixSpecFor(TimeZone.getTimeZone("America/New_York")));
        // Kolkata has no daylight saving, so only the name and the negated half-hour offset
        // appear.
        assertEquals("IST-5:30", OnvifInterface.getPosixSpecFor(TimeZone.getTimeZone("Asia/Kolkata")));
        // Last Sundays, at 01:00 UTC.
        assertEquals("CET-1CEST,M3.5.0/02:00,M10.5.0/03:00", OnvifInterface.getPosixSpecFor(TimeZone.getTimeZone("Europe/Berlin")));
        // A zero offset is still written, as +0.
        assertEquals("UTC+0", OnvifInterface.getPosixSpecFor(TimeZone.getTimeZone("UTC")));
    }
}
