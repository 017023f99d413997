// Stand-in for the ONVIF client library (tds: http://www.onvif.org/ver10/device/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.device.wsdl;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.onvif.ver10.schema.FactoryDefaultType;

public class SetSystemFactoryDefault {

    @JacksonXmlProperty(localName = "FactoryDefault")
    private FactoryDefaultType factoryDefault;

    public void setFactoryDefault(FactoryDefaultType factoryDefault) {
        this.factoryDefault = factoryDefault;
    }
}
