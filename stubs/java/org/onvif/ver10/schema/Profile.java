// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * Unlike the library class, only the token and video configurations are kept; other elements are
 * dropped.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile {

    @JacksonXmlProperty(localName = "token", isAttribute = true)
    private String token;

    @JacksonXmlProperty(localName = "VideoSourceConfiguration")
    private VideoSourceConfiguration videoSourceConfiguration;

    @JacksonXmlProperty(localName = "VideoEncoderConfiguration")
    private VideoEncoderConfiguration videoEncoderConfiguration;

    public String getToken() {
        return token;
    }

    public VideoSourceConfiguration getVideoSourceConfiguration() {
        return videoSourceConfiguration;
    }

    public VideoEncoderConfiguration getVideoEncoderConfiguration() {
        return videoEncoderConfiguration;
    }
}
