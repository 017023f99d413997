// Stand-in for the ONVIF client library (timg: http://www.onvif.org/ver20/imaging/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver20.imaging.wsdl;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

public class GetOptions {

    @JacksonXmlProperty(localName = "VideoSourceToken")
    private String videoSourceToken;

    public GetOptions(String videoSourceToken) {
        this.videoSourceToken = videoSourceToken;
    }
}
