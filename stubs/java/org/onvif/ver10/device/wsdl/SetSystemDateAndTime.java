// Stand-in for the ONVIF client library (tds: http://www.onvif.org/ver10/device/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.device.wsdl;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.onvif.ver10.schema.DateTime;
import org.onvif.ver10.schema.SetDateTimeType;
import org.onvif.ver10.schema.TimeZone;

/**
 * Holds the four request fields that Jackson writes as XML; this stub has only setters, while the
 * generated ONVIF class also has getters.
 */
public class SetSystemDateAndTime {

    @JacksonXmlProperty(localName = "DateTimeType")
    private SetDateTimeType dateTimeType;

    @JacksonXmlProperty(localName = "DaylightSavings")
    private boolean daylightSavings;

    @JacksonXmlProperty(localName = "TimeZone")
    private TimeZone timeZone;

    @JacksonXmlProperty(localName = "UTCDateTime")
    private DateTime utcDateTime;

    public void setDateTimeType(SetDateTimeType dateTimeType) {
        this.dateTimeType = dateTimeType;
    }

    public void setDaylightSavings(boolean daylightSavings) {
        this.daylightSavings = daylightSavings;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public void setUTCDateTime(DateTime utcDateTime) {
        this.utcDateTime = utcDateTime;
    }
}
