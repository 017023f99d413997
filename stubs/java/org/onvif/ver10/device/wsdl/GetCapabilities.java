// Stand-in for the ONVIF client library (tds: http://www.onvif.org/ver10/device/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.device.wsdl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/** GetCapabilities request, asking for every category. */
public class GetCapabilities {

    @JacksonXmlProperty(localName = "Category")
    private String category = "All";
}
