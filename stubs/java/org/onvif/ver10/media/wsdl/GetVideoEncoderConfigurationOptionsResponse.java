// Stand-in for the ONVIF client library (trt: http://www.onvif.org/ver10/media/wsdl), written from
// the project's calls and the ONVIF specification.
package org.onvif.ver10.media.wsdl;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import org.onvif.ver10.schema.VideoEncoderConfigurationOptions;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetVideoEncoderConfigurationOptionsResponse {

    @JacksonXmlProperty(localName = "Options")
    private VideoEncoderConfigurationOptions options;

    public VideoEncoderConfigurationOptions getOptions() {
        return options;
    }
}
