// Stand-in for the ONVIF client library (tds: http://www.onvif.org/ver10/device/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.device.wsdl;

import javax.xml.datatype.Duration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StartFirmwareUpgradeResponse {

    @JacksonXmlProperty(localName = "UploadUri")
    private String uploadUri;

    @JacksonXmlProperty(localName = "UploadDelay")
    private Duration uploadDelay;

    public String getUploadUri() {
        return uploadUri;
    }

    public Duration getUploadDelay() {
        return uploadDelay;
    }
}
