// Stand-in for the ONVIF client library (timg: http://www.onvif.org/ver20/imaging/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver20.imaging.wsdl;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.onvif.ver10.schema.ImagingSettings20;

public class SetImagingSettings {

    @JacksonXmlProperty(localName = "VideoSourceToken")
    private String videoSourceToken;

    @JacksonXmlProperty(localName = "ImagingSettings")
    private ImagingSettings20 imagingSettings;

    public SetImagingSettings(String videoSourceToken, ImagingSettings20 imagingSettings) {
        this.videoSourceToken = videoSourceToken;
        this.imagingSettings = imagingSettings;
    }
}
