// Stand-in for the ONVIF client library (trt: http://www.onvif.org/ver10/media/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.media.wsdl;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class GetVideoEncoderConfigurationOptions {

    @JacksonXmlProperty(localName = "ProfileToken")
    private String profileToken;

    public void setProfileToken(String profileToken) {
        this.profileToken = profileToken;
    }
}
