package net.rendadex.ncm;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class OnvifInterfaceTest
{
    @Test
    void posixSpecNegatesTheOffsetAndWritesTheTransitionRules()
    {
        assertEquals("EST+5EDT,M3.2.0/02:00,M11.1.0/02:00", OnvifInterface.getPosixSpecFor(TimeZone.getTimeZone("America/New_York")));
        assertEquals("IST-5.5", OnvifInterface.getPosixSpecFor(TimeZone.getTimeZone("Asia/Kolkata")));
        assertEquals("UTC+0", OnvifInterface.getPosixSpecFor(TimeZone.getTimeZone("UTC")));
    }
}
