// Stand-in for the ONVIF client library (tt: http://www.onvif.org/ver10/schema), written from the
// project's calls and the ONVIF specification.
package org.onvif.ver10.schema;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

/**
 * VideoRateControl. EncodingInterval is kept only to be written back as read; a new one encodes
 * every frame (1).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class VideoRateControl {

    @JacksonXmlProperty(localName = "FrameRateLimit")
    private int frameRateLimit;

    @JacksonXmlProperty(localName = "EncodingInterval")
    private int encodingInterval = 1;

    @JacksonXmlProperty(localName = "BitrateLimit")
    private int bitrateLimit;

    public int getFrameRateLimit() {
        return frameRateLimit;
    }

    public void setFrameRateLimit(int frameRateLimit) {
        this.frameRateLimit = frameRateLimit;
    }

    public int getBitrateLimit() {
        return bitrateLimit;
    }

    public void setBitrateLimit(int bitrateLimit) {
        this.bitrateLimit = bitrateLimit;
    }
}
