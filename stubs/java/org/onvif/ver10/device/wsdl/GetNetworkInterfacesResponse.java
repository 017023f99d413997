// Stand-in for the ONVIF client library (tds: http://www.onvif.org/ver10/device/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.device.wsdl;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.onvif.ver10.schema.NetworkInterface;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetNetworkInterfacesResponse {

    @JacksonXmlElementWrapper(useWrapping = false)
    @JacksonXmlProperty(localName = "NetworkInterfaces")
    private List<NetworkInterface> networkInterfaces = new ArrayList<>();

    public List<NetworkInterface> getNetworkInterfaces() {
        return networkInterfaces;
    }
}
