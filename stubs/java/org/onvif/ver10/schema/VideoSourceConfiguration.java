// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * VideoSourceConfiguration. Name, UseCount and Bounds are kept only so that a configuration read
 * from the device goes back whole in SetVideoSourceConfiguration.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoSourceConfiguration {

    @JacksonXmlProperty(localName = "token", isAttribute = true)
    private String token;

    @JacksonXmlProperty(localName = "Name")
    private String name;

    @JacksonXmlProperty(localName = "UseCount")
    private Integer useCount;

    @JacksonXmlProperty(localName = "SourceToken")
    private String sourceToken;

    @JacksonXmlProperty(localName = "Bounds")
    private IntRectangle bounds;

    @JacksonXmlProperty(localName = "Extension")
    private VideoSourceConfigurationExtension extension;

    public String getToken() {
        return token;
    }

    public String getSourceToken() {
        return sourceToken;
    }

    public VideoSourceConfigurationExtension getExtension() {
        return extension;
    }

    public void setExtension(VideoSourceConfigurationExtension extension) {
        this.extension = extension;
    }
}
