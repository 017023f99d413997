// Stand-in for the ONVIF client library (tds: http://www.onvif.org/ver10/device/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.device.wsdl;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.onvif.ver10.schema.NetworkInterfaceSetConfiguration;

public class SetNetworkInterfaces {

    @JacksonXmlProperty(localName = "InterfaceToken")
    private String interfaceToken;

    @JacksonXmlProperty(localName = "NetworkInterface")
    private NetworkInterfaceSetConfiguration networkInterface;

    public void setInterfaceToken(String interfaceToken) {
        this.interfaceToken = interfaceToken;
    }

    public void setNetworkInterface(NetworkInterfaceSetConfiguration networkInterface) {
        this.networkInterface = networkInterface;
    }
}
