// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/** NetworkHost: the required Type is set with the address. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NetworkHost {

    @JacksonXmlProperty(localName = "Type")
    private String type;

    @JacksonXmlProperty(localName = "IPv4Address")
    private String iPv4Address;

    public void setIPv4Address(String iPv4Address) {
        this.type = "IPv4";
        this.iPv4Address = iPv4Address;
    }
}
