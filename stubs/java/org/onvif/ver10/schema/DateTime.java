// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/** DateTime: Time comes before Date, as in the schema's sequence. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class DateTime {

    @JacksonXmlProperty(localName = "Time")
    private Time time;

    @JacksonXmlProperty(localName = "Date")
    private Date date;

    public void setTime(Time time) {
        this.time = time;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
