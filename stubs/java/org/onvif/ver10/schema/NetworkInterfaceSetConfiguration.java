// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NetworkInterfaceSetConfiguration {

    @JacksonXmlProperty(localName = "Enabled")
    private Boolean enabled;

    @JacksonXmlProperty(localName = "IPv4")
    private IPv4NetworkInterfaceSetConfiguration iPv4;

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public IPv4NetworkInterfaceSetConfiguration getIPv4() {
        return iPv4;
    }

    public void setIPv4(IPv4NetworkInterfaceSetConfiguration iPv4) {
        this.iPv4 = iPv4;
    }
}
