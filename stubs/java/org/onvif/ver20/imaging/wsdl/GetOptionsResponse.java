// Stand-in for the ONVIF client library (timg: http://www.onvif.org/ver20/imaging/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver20.imaging.wsdl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.onvif.ver10.schema.ImagingOptions20;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetOptionsResponse {

    @JacksonXmlProperty(localName = "ImagingOptions")
    private ImagingOptions20 imagingOptions;

    public ImagingOptions20 getImagingOptions() {
        return imagingOptions;
    }
}
