// Stand-in for the ONVIF client library (timg: http://www.onvif.org/ver20/imaging/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver20.imaging.wsdl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.onvif.ver10.schema.ImagingSettings20;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetImagingSettingsResponse {

    @JacksonXmlProperty(localName = "ImagingSettings")
    private ImagingSettings20 imagingSettings;

    public ImagingSettings20 getImagingSettings() {
        return imagingSettings;
    }
}
